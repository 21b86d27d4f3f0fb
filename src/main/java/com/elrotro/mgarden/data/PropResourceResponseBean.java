/*
 * Extends NetResult with an info field carrying the PropResourceInfoBean payload; info is null
 * until set.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/**
 * 获取道具使用次数，道具资源更新包，返回的数据
 */
public class PropResourceResponseBean extends NetResult {

    private PropResourceInfoBean info;

    public PropResourceInfoBean getInfo() {
        return info;
    }

    public void setInfo(PropResourceInfoBean info) {
        this.info = info;
    }
}
