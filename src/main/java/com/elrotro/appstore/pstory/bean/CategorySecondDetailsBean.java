/*
 * Adds the list of works for one second-level category to the fields of BaseResponseBean.
 */
package com.elrotro.appstore.pstory.bean;

import com.elrotro.appstore.pb.bean.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of /book/getWorksByCatsId: the works of a second-level category.
 */
public class CategorySecondDetailsBean extends BaseResponseBean {

    /**
     * Starts empty, so the list is never null unless a null is set explicitly.
     */
    private List<StoryListBean> info = new ArrayList<>();

    public List<StoryListBean> getInfo() {
        return info;
    }

    public void setInfo(List<StoryListBean> info) {
        this.info = info;
    }
}
