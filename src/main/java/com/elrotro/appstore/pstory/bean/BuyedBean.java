/*
 * Holds the result code, message and a list of bought work ids; each DataBean carries only a
 * workId.
 */
package com.elrotro.appstore.pstory.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Open API response of /outer/work/auth: the works the user has bought (result 0 = success).
 */
public class BuyedBean {

    private int result;
    private String msg;
    /**
     * Starts empty, so getData returns an empty list rather than null when nothing sets it.
     */
    private List<DataBean> data = new ArrayList<>();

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * The workId is a String, matching the String workId in BuyedWorksDetailsBean, so ids from
     * here can be matched against work details.
     */
    public static class DataBean {
        private String workId;

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }
    }
}
