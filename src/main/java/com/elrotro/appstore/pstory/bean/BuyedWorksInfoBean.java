/*
 * Holds the result code, message and a list of BuyedWorksDetailsBean, one per requested work.
 */
package com.elrotro.appstore.pstory.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Open API response of /outer/work: details of the given works (result 0 = success).
 */
public class BuyedWorksInfoBean {

    private int result;
    private String msg;
    /**
     * Starts empty, so callers can iterate it without a null check when no data is set.
     */
    private List<BuyedWorksDetailsBean> data = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<BuyedWorksDetailsBean> getData() {
        return data;
    }

    public void setData(List<BuyedWorksDetailsBean> data) {
        this.data = data;
    }
}
