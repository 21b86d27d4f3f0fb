package com.elrotro.appstore.pstory.bean;

import com.elrotro.appstore.pb.bean.BaseResponseBean;

/**
 * Response of /user/getElrotroOpenId: the user's unique (open) id in info.
 */
public class UniqueIdBean extends BaseResponseBean {

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
