/*
 * Holds order and coupon state for a user: two booleans plus coupon and points maps, all plain
 * get/set with no checks.
 */
package com.elrotro.mgarden.data;

import java.util.HashMap;

public class UserOrderAndCouponInfoBean {

    private boolean needPayOrder;//是否需要订单支付

    private boolean hasAddr;

    /**
     * Maps each key to a Long; the setter stores the given map reference and the getter returns
     * it, null until set.
     */
    private HashMap<String,Long> coupon;

    private HashMap<String,Object> points;

    public boolean isNeedPayOrder() {
        return needPayOrder;
    }

    public void setNeedPayOrder(boolean b) {
        this.needPayOrder = b;
    }

    public boolean isHasAddr() {
        return hasAddr;
    }

    public void setHasAddr(boolean hasAddr) {
        this.hasAddr = hasAddr;
    }

    public HashMap<String, Long> getCoupon() {
        return coupon;
    }

    public void setCoupon(HashMap<String, Long> coupon) {
        this.coupon = coupon;
    }

    public HashMap<String, Object> getPoints() {
        return points;
    }

    public void setPoints(HashMap<String, Object> points) {
        this.points = points;
    }
}
