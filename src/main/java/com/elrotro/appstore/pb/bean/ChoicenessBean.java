/*
 * Holds one entry of a featured list: display and detail URLs, a combo flag, an int price
 * alongside three float prices, a quantity, several ids and targeting strings, and an open mode.
 * Apart from the getters and setters, its only logic is Parcelable support, where writeToParcel
 * and the Parcel constructor must walk the twenty-four fields in the same order with matching
 * write and read calls.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChoicenessBean implements Parcelable {

    private String name;
    private String displayUrl;
    private boolean isCombo;
    /**
     * price is an int while the other three prices are floats, so each uses a different parcel
     * call; changing a field's type means changing both writeToParcel and the Parcel constructor.
     */
    private int price;
    private float vipPrice;
    private float realPrice;
    private float comboPirce;
    private int quantity;
    /**
     * discount is kept as a String, not a number, so it is written with writeString and may be
     * null.
     */
    private String discount;
    private int displayTypeId;
    private String detailUrl;
    private String verticalUrl;
    private String horizontalUrl;
    private int popupId;
    private String remark;
    private String skuName;
    private int popupIndex;
    private int timeLimit;
    /**
     * channelsId is an int, but the four ids after it are Strings; keep each parcel call matched
     * to its field's type when editing.
     */
    private int channelsId;
    private String addressesId;
    private String versionsId;
    private String appNamesId;
    private String deviceTypesId;
    private int openMode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    /**
     * The getter and setter drop the is prefix of the field, so the bean property is named combo.
     */
    public boolean isCombo() {
        return isCombo;
    }

    public void setCombo(boolean combo) {
        isCombo = combo;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public float getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(float vipPrice) {
        this.vipPrice = vipPrice;
    }

    public float getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(float realPrice) {
        this.realPrice = realPrice;
    }

    public float getComboPirce() {
        return comboPirce;
    }

    public void setComboPirce(float comboPirce) {
        this.comboPirce = comboPirce;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getDisplayTypeId() {
        return displayTypeId;
    }

    public void setDisplayTypeId(int displayTypeId) {
        this.displayTypeId = displayTypeId;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getVerticalUrl() {
        return verticalUrl;
    }

    public void setVerticalUrl(String verticalUrl) {
        this.verticalUrl = verticalUrl;
    }

    public String getHorizontalUrl() {
        return horizontalUrl;
    }

    public void setHorizontalUrl(String horizontalUrl) {
        this.horizontalUrl = horizontalUrl;
    }

    public int getPopupId() {
        return popupId;
    }

    public void setPopupId(int popupId) {
        this.popupId = popupId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public int getPopupIndex() {
        return popupIndex;
    }

    public void setPopupIndex(int popupIndex) {
        this.popupIndex = popupIndex;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getChannelsId() {
        return channelsId;
    }

    public void setChannelsId(int channelsId) {
        this.channelsId = channelsId;
    }

    public String getAddressesId() {
        return addressesId;
    }

    public void setAddressesId(String addressesId) {
        this.addressesId = addressesId;
    }

    public String getVersionsId() {
        return versionsId;
    }

    public void setVersionsId(String versionsId) {
        this.versionsId = versionsId;
    }

    public String getAppNamesId() {
        return appNamesId;
    }

    public void setAppNamesId(String appNamesId) {
        this.appNamesId = appNamesId;
    }

    public String getDeviceTypesId() {
        return deviceTypesId;
    }

    public void setDeviceTypesId(String deviceTypesId) {
        this.deviceTypesId = deviceTypesId;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the format read back by the Parcel constructor; inserting a
        // field in the middle without mirroring it shifts every later read.
        dest.writeString(this.name);
        dest.writeString(this.displayUrl);
        // The flag is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isCombo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.price);
        // Prices are written as raw floats, so a value such as 9.9 comes back with the same float
        // rounding it had before parcelling.
        dest.writeFloat(this.vipPrice);
        dest.writeFloat(this.realPrice);
        dest.writeFloat(this.comboPirce);
        dest.writeInt(this.quantity);
        dest.writeString(this.discount);
        dest.writeInt(this.displayTypeId);
        dest.writeString(this.detailUrl);
        dest.writeString(this.verticalUrl);
        dest.writeString(this.horizontalUrl);
        dest.writeInt(this.popupId);
        dest.writeString(this.remark);
        dest.writeString(this.skuName);
        dest.writeInt(this.popupIndex);
        dest.writeInt(this.timeLimit);
        dest.writeInt(this.channelsId);
        dest.writeString(this.addressesId);
        dest.writeString(this.versionsId);
        dest.writeString(this.appNamesId);
        dest.writeString(this.deviceTypesId);
        // openMode is the last field written, so a field added after it must also be read after
        // openMode.
        dest.writeInt(this.openMode);
    }

    public ChoicenessBean() {
    }

    /**
     * Reads the same twenty-four values in the same order writeToParcel wrote them.
     */
    protected ChoicenessBean(Parcel in) {
        this.name = in.readString();
        this.displayUrl = in.readString();
        // Any non-zero byte reads as true, so the 1 written for true and the 0 for false
        // round-trip exactly.
        this.isCombo = in.readByte() != 0;
        this.price = in.readInt();
        this.vipPrice = in.readFloat();
        this.realPrice = in.readFloat();
        this.comboPirce = in.readFloat();
        this.quantity = in.readInt();
        // A null discount written by writeString reads back as null, not as empty text.
        this.discount = in.readString();
        this.displayTypeId = in.readInt();
        this.detailUrl = in.readString();
        this.verticalUrl = in.readString();
        this.horizontalUrl = in.readString();
        this.popupId = in.readInt();
        this.remark = in.readString();
        this.skuName = in.readString();
        this.popupIndex = in.readInt();
        this.timeLimit = in.readInt();
        this.channelsId = in.readInt();
        this.addressesId = in.readString();
        this.versionsId = in.readString();
        this.appNamesId = in.readString();
        this.deviceTypesId = in.readString();
        this.openMode = in.readInt();
    }

    /**
     * Lets Parcel, and lists built with createTypedArrayList as in ChoicenessResponseBean, rebuild
     * instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ChoicenessBean> CREATOR = new Parcelable.Creator<ChoicenessBean>() {
        @Override
        public ChoicenessBean createFromParcel(Parcel source) {
            return new ChoicenessBean(source);
        }

        @Override
        public ChoicenessBean[] newArray(int size) {
            return new ChoicenessBean[size];
        }
    };
}
