/*
 * Wraps one page of works in InfoBean, which holds a total count and the StoryListBean list.
 */
package com.elrotro.appstore.pstory.bean;

import com.elrotro.appstore.pb.bean.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of /book/getAllWorks: one page of the home page's works.
 */
public class HomepageBean extends BaseResponseBean {

    /**
     * Has no default, so getInfo returns null until it is set.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        /**
         * The total is kept apart from the list, so its value need not equal the list's size.
         */
        private int total;
        private List<StoryListBean> list = new ArrayList<>();

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<StoryListBean> getList() {
            return list;
        }

        public void setList(List<StoryListBean> list) {
            this.list = list;
        }
    }
}
