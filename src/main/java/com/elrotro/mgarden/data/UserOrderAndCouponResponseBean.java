/*
 * Extends NetResult with an info field carrying the UserOrderAndCouponInfoBean payload, null until
 * setInfo is called.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class UserOrderAndCouponResponseBean extends NetResult {

    private UserOrderAndCouponInfoBean info;

    public UserOrderAndCouponInfoBean getInfo() {
        return info;
    }

    public void setInfo(UserOrderAndCouponInfoBean info) {
        this.info = info;
    }
}
