/*
 * Same shape as HomepageBean, but the page holds OrderDetailsBean entries.
 */
package com.elrotro.appstore.pstory.bean;

import com.elrotro.appstore.pb.bean.BaseResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of /store/order/findThirdSoList: one page of the user's orders.
 */
public class MineOrderBean extends BaseResponseBean {

    /**
     * Has no default, so callers must handle a null info.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private int total;
        /**
         * Starts empty, so a page with no orders gives an empty list, not null.
         */
        private List<OrderDetailsBean> list = new ArrayList<>();

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<OrderDetailsBean> getList() {
            return list;
        }

        public void setList(List<OrderDetailsBean> list) {
            this.list = list;
        }
    }
}
