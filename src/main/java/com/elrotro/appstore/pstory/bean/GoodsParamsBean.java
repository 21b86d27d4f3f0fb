package com.elrotro.appstore.pstory.bean;

/**
 * The goods' extra parameters sent with an order.
 */
public class GoodsParamsBean {

    private String[] paramsArray;

    public String[] getParamsArray() {
        return paramsArray;
    }

    public void setParamsArray(String[] paramsArray) {
        this.paramsArray = paramsArray;
    }
}
