/*
 * Extends NetResult with an info field of the nested ReceiveBeginRewardInfo type, which holds two
 * URL strings, imgUrl and lingUrl.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class ReceiveBeginRewardResponse extends NetResult {
    private ReceiveBeginRewardInfo info;

    public ReceiveBeginRewardInfo getInfo() {
        return info;
    }

    public void setInfo(ReceiveBeginRewardInfo info) {
        this.info = info;
    }

    /**
     * Static nested, so it can be created without a ReceiveBeginRewardResponse instance; both
     * strings stay null until set.
     */
    public static class ReceiveBeginRewardInfo{
        private String imgUrl;
        private String lingUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLingUrl() {
            return lingUrl;
        }

        public void setLingUrl(String lingUrl) {
            this.lingUrl = lingUrl;
        }
    }
}
