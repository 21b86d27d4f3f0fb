/*
 * Describes one purchase the host asks the cashier to pay for, and moves it into the cashier
 * screen as a Parcelable. A purchase is priced either by feeValue or by a productCode with a
 * count. isValid checks that one of those is present along with the CP order id. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, with the boolean sent
 * as an int.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/** One purchase: the CP's order id and user info, the fee in fen (or a product code and count). */
public class MiBuyInfo implements Parcelable {
    private String cpOrderId;
    private String cpUserInfo;
    private int feeValue;
    private String productCode;
    private int count;
    private String purchaseName;
    private boolean subscribe;
    /**
     * Parcel format marker with no setter, so it stays 1 unless a parcel carries another value.
     */
    private int miBuyInfoVersion = 1;

    public MiBuyInfo() {
    }

    protected MiBuyInfo(Parcel in) {
        cpOrderId = in.readString();
        cpUserInfo = in.readString();
        feeValue = in.readInt();
        productCode = in.readString();
        count = in.readInt();
        purchaseName = in.readString();
        // subscribe is written as 1 or 0, and any non-zero int reads back as true.
        subscribe = in.readInt() != 0;
        miBuyInfoVersion = in.readInt();
    }

    /** An order id and either a positive fee or a product code. */
    public boolean isValid() {
        // Example: cpOrderId "A1" with feeValue 0 and productCode null gives false. The same with
        // feeValue 100 gives true, as does feeValue 0 with productCode "p1". count is not checked.
        return !TextUtils.isEmpty(cpOrderId) && (feeValue > 0 || !TextUtils.isEmpty(productCode));
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpUserInfo() {
        return cpUserInfo;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public int getFeeValue() {
        return feeValue;
    }

    public void setFeeValue(int feeValue) {
        this.feeValue = feeValue;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPurchaseName() {
        return purchaseName;
    }

    public void setPurchaseName(String purchaseName) {
        this.purchaseName = purchaseName;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public int getMiBuyInfoVersion() {
        return miBuyInfoVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpOrderId);
        dest.writeString(cpUserInfo);
        dest.writeInt(feeValue);
        dest.writeString(productCode);
        dest.writeInt(count);
        dest.writeString(purchaseName);
        dest.writeInt(subscribe ? 1 : 0);
        // Must stay last, matching the final read in the parcel constructor; a new field has to be
        // added at the same spot in both.
        dest.writeInt(miBuyInfoVersion);
    }

    public static final Creator<MiBuyInfo> CREATOR = new Creator<MiBuyInfo>() {
        @Override
        public MiBuyInfo createFromParcel(Parcel in) {
            return new MiBuyInfo(in);
        }

        @Override
        public MiBuyInfo[] newArray(int size) {
            return new MiBuyInfo[size];
        }
    };

    @Override
    public String toString() {
        // purchaseName, subscribe and the version are left out of this text.
        return "MiBuyInfo{cpOrderId=" + cpOrderId + ", feeValue=" + feeValue + ", productCode=" + productCode + ", count=" + count
                + ", cpUserInfo=" + cpUserInfo + "}";
    }
}
