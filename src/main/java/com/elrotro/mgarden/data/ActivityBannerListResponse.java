/*
 * Network result envelope that carries an ActivityBannerListInfoBean payload in its info field,
 * next to what NetResult holds.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class ActivityBannerListResponse extends NetResult {

    private ActivityBannerListInfoBean info;

    public ActivityBannerListInfoBean getInfo() {
        return info;
    }

    public void setInfo(ActivityBannerListInfoBean info) {
        this.info = info;
    }

}
