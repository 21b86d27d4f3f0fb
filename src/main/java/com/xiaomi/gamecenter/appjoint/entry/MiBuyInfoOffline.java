/*
 * Holds an order id, a product code and a purchase count, checks them with isValid, and writes
 * them to a Parcel that MiBuyInfoOfflineCreator reads back. The proxied methods first call
 * PatchProxy.proxy; when its result reports isSupported, that result stands in for the local
 * logic.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 非实时充值使用信息
 */
public class MiBuyInfoOffline implements Parcelable {
    /**
     * Handed to each PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * CP 订单号
     */
    private String cpOrderId;
    // 商品代码
    private String productCode;
    // 购买数量，有效范围为 1 到 9999
    private int count;

    public boolean isValid() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 631, new Class[]{}, Boolean.TYPE);
        // Fails if either string is null or empty, since TextUtils.isEmpty counts null as empty.
        // For example, count 0 or 10000 gives false, while count 9999 with both strings set gives
        // true.
        return proxy.isSupported ? ((Boolean) proxy.result).booleanValue() : (TextUtils.isEmpty(this.productCode) || TextUtils.isEmpty(this.cpOrderId) || this.count <= 0 || this.count > 9999) ? false : true;
    }

    public String getCpOrderId() {
        return this.cpOrderId;
    }

    public void setCpOrderId(String str) {
        this.cpOrderId = str;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public void setProductCode(String str) {
        this.productCode = str;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // If the proxy reports the call as handled, nothing is written here.
        if (PatchProxy.proxy(new Object[]{parcel, new Integer(i)}, this, changeQuickRedirect, false, 632, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The write order is cpOrderId, productCode, count, and createFromParcel2 must read in
        // that same order.
        parcel.writeString(getCpOrderId());
        parcel.writeString(getProductCode());
        parcel.writeInt(getCount());
    }

    /**
     * Android finds this field by name when it rebuilds instances from a Parcel.
     */
    public static final Parcelable.Creator<MiBuyInfoOffline> CREATOR = new MiBuyInfoOfflineCreator();
}
