/*
 * Carries the reply of an order call (a result code, a message and nested order data) alongside
 * four display fields for one goods line, which are set separately from the reply. Every member is
 * a plain field with a getter and setter and no checks.
 */
package com.elrotro.appstore.pstory.bean;

/**
 * Open API response of /outer/order/work (the order made for a work, result 0 = success),
 * also shown as one line of goods on the buy page.
 */
public class GoodsBean {

    private int result;
    private String msg;
    /**
     * May be null when never set; it holds the created order's ids, name and amount.
     */
    private DataBean data;

    private String goodsName;
    private String goodsDescribe;
    /**
     * Price kept as text for showing, unlike DataBean.amount, which is an integer count of fen, so
     * 1250 there means 12.50.
     */
    private String goodsPrice;
    /**
     * Stays 0 until set, as int fields default to zero.
     */
    private int goodsNum;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public void setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public static class DataBean {
        private int orderId;
        private int goodsId;
        /**
         * Separate from the outer goodsName; this class never copies one into the other.
         */
        private String goodsNameX;
        /** amount in fen */
        private int amount;

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodsNameX() {
            return goodsNameX;
        }

        public void setGoodsNameX(String goodsNameX) {
            this.goodsNameX = goodsNameX;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
