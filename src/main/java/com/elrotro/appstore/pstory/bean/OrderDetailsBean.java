/*
 * Holds an order's id, remark, price and two separate status codes.
 */
package com.elrotro.appstore.pstory.bean;

/**
 * One order (or one bought work shown as an order).
 */
public class OrderDetailsBean {

    private String orderId;
    private String remark;
    /**
     * The price is an int; nothing here converts or formats it.
     */
    private int actualPrice;
    /**
     * Kept separate from paymentStatus; the two are set and read independently, and this class
     * assigns no meaning to status.
     */
    private int status;
    /** 0 unpaid, 1 completed, 2 bought (playable) */
    private int paymentStatus;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }
}
