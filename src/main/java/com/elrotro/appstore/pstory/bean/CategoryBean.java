/*
 * Adds the list of first-level categories to the response fields of BaseResponseBean.
 */
package com.elrotro.appstore.pstory.bean;

import com.elrotro.appstore.pb.bean.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of /book/getAllCats: the first-level categories.
 */
public class CategoryBean extends BaseResponseBean {

    /**
     * Starts empty instead of null.
     */
    private List<CategoryFirstBean> info = new ArrayList<>();

    public List<CategoryFirstBean> getInfo() {
        return info;
    }

    public void setInfo(List<CategoryFirstBean> info) {
        this.info = info;
    }
}
