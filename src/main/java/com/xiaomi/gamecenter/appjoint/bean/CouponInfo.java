/*
 * A voucher record that can be filled from a JSON object, rebuilt from a Parcel, or created empty
 * and filled through setters. The JSON constructor reads each key with opt methods, so a missing
 * key yields 0, an empty string or false instead of throwing. The Parcel constructor and
 * writeToParcel must handle the same fourteen fields in the same order, and CouponInfoCreator
 * calls the Parcel constructor when Android unmarshals the object. consumeRule, timeToExpired and
 * isValid have no setters, so they can only come from JSON or a Parcel.
 */
package com.xiaomi.gamecenter.appjoint.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 代金券属性封装类
 */
public class CouponInfo implements Parcelable {
    /**
     * Taken from the constructor argument rather than from the JSON, and only assigned when the
     * JSON object is not null.
     */
    private int errCode;    // 错误码

    private String personalCertId;
    private int productId;
    private String userId;
    private String certName;
    private int certAmount;
    private long effectiveTime;
    private long expireTime;
    private String consumeRuleDesc;
    private int personalCertState;
    private int canSettle;      // 用于标识该代金券是否通用
    private String consumeRule;
    private long timeToExpired;
    private boolean isValid;    // 该优惠券是否有效

    /**
     * 构造器，从JSON数据读取各字段。
     */
    public CouponInfo(int errCode, JSONObject object) {
        // A null object returns before anything is assigned, so even the passed errCode is
        // dropped: errCode stays 0, strings stay null and isValid stays false.
        if (object == null) {
            return;
        }
        this.errCode = errCode;
        // optString returns an empty string for a missing key, so JSON-built strings are not null
        // in that case, unlike those of an object built with the no-argument constructor.
        this.personalCertId = object.optString("personalCertId");
        // optInt returns 0 when the key is missing or its value cannot be read as a number.
        this.productId = object.optInt("productId");
        this.userId = object.optString("userId");
        this.certName = object.optString("certName");
        this.certAmount = object.optInt("certAmount");
        this.effectiveTime = object.optLong("effectiveTime");
        this.expireTime = object.optLong("expireTime");
        this.consumeRuleDesc = object.optString("consumeRuleDesc");
        this.personalCertState = object.optInt("personalCertState");
        this.canSettle = object.optInt("canSettle");
        this.consumeRule = object.optString("consumeRule");
        this.timeToExpired = object.optLong("timeToExpired");
        // The explicit false default is also what a missing or non-boolean value yields.
        this.isValid = object.optBoolean("isValid", false);
    }

    /**
     * 构造器，反序列化时使用。
     */
    public CouponInfo(Parcel in) {
        // Reads must follow writeToParcel exactly; swapping two reads of the same type, such as
        // productId and certAmount, would silently exchange their values without any error.
        errCode = in.readInt();
        personalCertId = in.readString();
        productId = in.readInt();
        userId = in.readString();
        certName = in.readString();
        certAmount = in.readInt();
        effectiveTime = in.readLong();
        expireTime = in.readLong();
        consumeRuleDesc = in.readString();
        personalCertState = in.readInt();
        canSettle = in.readInt();
        consumeRule = in.readString();
        timeToExpired = in.readLong();
        // The boolean travels as one byte: 1 for true and 0 for false, and any nonzero byte reads
        // as true.
        isValid = in.readByte() != 0;
    }

    /**
     * All fields keep Java defaults (0, null, false) until setters fill them.
     */
    public CouponInfo() {
    }

    /**
     * Android looks up a static field named CREATOR to unmarshal Parcelable objects, so this name
     * must not change.
     */
    public static final Creator<CouponInfo> CREATOR = new CouponInfoCreator();

    @Override
    public int describeContents() {
        // Zero means the written contents carry no file descriptors.
        return 0;
    }

    /**
     * 将该对象写入Parcel对象。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeInt(errCode);
        dest.writeString(personalCertId);
        dest.writeInt(productId);
        dest.writeString(userId);
        dest.writeString(certName);
        dest.writeInt(certAmount);
        dest.writeLong(effectiveTime);
        dest.writeLong(expireTime);
        dest.writeString(consumeRuleDesc);
        dest.writeInt(personalCertState);
        dest.writeInt(canSettle);
        dest.writeString(consumeRule);
        dest.writeLong(timeToExpired);
        // Encoded as a byte because the boolean is written as 1 or 0 here and decoded with a
        // nonzero test.
        dest.writeByte((byte) (isValid ? 1 : 0));
    }

    public int getCanSettle() {
        return canSettle;
    }

    public int getCertAmount() {
        return certAmount;
    }

    public String getCertName() {
        return certName;
    }

    public String getConsumeRule() {
        return consumeRule;
    }

    public String getConsumeRuleDesc() {
        return consumeRuleDesc;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public int getErrCode() {
        return errCode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getPersonalCertId() {
        return personalCertId;
    }

    public int getPersonalCertState() {
        return personalCertState;
    }

    public int getProductId() {
        return productId;
    }

    public long getTimeToExpired() {
        return timeToExpired;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reflects only what the JSON or Parcel supplied; nothing in this class compares effectiveTime
     * or expireTime with the current time.
     */
    public boolean isValid() {
        return isValid;
    }

    public void setCanSettle(int canSettle) {
        this.canSettle = canSettle;
    }

    public void setCertAmount(int certAmount) {
        this.certAmount = certAmount;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public void setConsumeRuleDesc(String consumeRuleDesc) {
        this.consumeRuleDesc = consumeRuleDesc;
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setPersonalCertId(String personalCertId) {
        this.personalCertId = personalCertId;
    }

    public void setPersonalCertState(int personalCertState) {
        this.personalCertState = personalCertState;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
