/*
 * Holds the order fields as plain properties that a serializer reads through the getters.
 */
package com.elrotro.appstore.pstory.bean;

/**
 * The order parameters sent (as fastjson "map") to /pay/buyGoods.
 */
public class PayBean {

    /**
     * Strings left null are skipped with fastjson's default settings, so only set fields are sent.
     */
    private String uid;
    /**
     * Primitive ints are always written, as 0 when unset, so couponId, integeralNum, payChannel
     * and thirdPathId always appear in the output.
     */
    private int couponId;
    private int integeralNum;
    private int payChannel;
    /**
     * appChannel and pkgName are independent strings; nothing here fills or checks them.
     */
    private String appChannel;
    private String pkgName;
    /**
     * Both outTradeNo and openId are plain strings with no format enforced here.
     */
    private String outTradeNo;
    private String openId;
    /**
     * addressId is a String, unlike the numeric couponId.
     */
    private String addressId;
    /**
     * Boxed Integer, so it can be null and then be left out of the output, unlike the int fields.
     */
    private Integer thirdPathTradeNo;
    private String thirdPathGoodsDesc;
    /**
     * Also a boxed Integer, so an unset amount differs from 0.
     */
    private Integer thirdPathAmount;
    private int thirdPathId;
    /**
     * A single string; this class has no link to the array in GoodsParamsBean.
     */
    private String goodParamString;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getIntegeralNum() {
        return integeralNum;
    }

    public void setIntegeralNum(int integeralNum) {
        this.integeralNum = integeralNum;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public Integer getThirdPathTradeNo() {
        return thirdPathTradeNo;
    }

    public void setThirdPathTradeNo(Integer thirdPathTradeNo) {
        this.thirdPathTradeNo = thirdPathTradeNo;
    }

    public String getThirdPathGoodsDesc() {
        return thirdPathGoodsDesc;
    }

    public void setThirdPathGoodsDesc(String thirdPathGoodsDesc) {
        this.thirdPathGoodsDesc = thirdPathGoodsDesc;
    }

    public Integer getThirdPathAmount() {
        return thirdPathAmount;
    }

    public void setThirdPathAmount(Integer thirdPathAmount) {
        this.thirdPathAmount = thirdPathAmount;
    }

    public int getThirdPathId() {
        return thirdPathId;
    }

    public void setThirdPathId(int thirdPathId) {
        this.thirdPathId = thirdPathId;
    }

    public String getGoodParamString() {
        return goodParamString;
    }

    public void setGoodParamString(String goodParamString) {
        this.goodParamString = goodParamString;
    }
}
