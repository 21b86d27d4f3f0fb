/*
 * Holds device identifiers (IMEI, its MD5, MAC, IMSI, user agent) and a unionId as plain strings,
 * and makes them Parcelable so they can be passed across process or component boundaries. Setters
 * fill the fields, writeToParcel flattens them in a fixed sequence, and CREATOR rebuilds an
 * instance by reading that same sequence back through the setters. Both serialization paths first
 * call PatchProxy and skip their own body when it reports the call as supported.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 服务器需要的辅助信息
 */
public class ServiceInfo implements Parcelable {
    /**
     * Passed to PatchProxy in writeToParcel; the anonymous Creator declares its own separate field
     * of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    // 设备的imei码
    private String imei;
    // 设备的imei md5Id
    private String imeiMd5;
    // 设备的mac
    private String mac;
    // 设备的imsi
    private String imsi;
    // 设备的userAgent
    private String ua;
    private String unionId;


    public String getImei() {
        return imei;
    }

    public String getImeiMd5() {
        return imeiMd5;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMac() {
        return mac;
    }

    public String getUa() {
        return ua;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImeiMd5(String imeiMd5) {
        this.imeiMd5 = imeiMd5;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written; all six values are strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (PatchProxy.proxy(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 653, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Write order is imei, imsi, mac, imeiMd5, ua, unionId, not declaration order;
        // createFromParcel reads by position, so any reordering or added field must be mirrored
        // there or values land in the wrong fields.
        dest.writeString(this.imei);
        dest.writeString(this.imsi);
        dest.writeString(this.mac);
        dest.writeString(this.imeiMd5);
        dest.writeString(this.ua);
        dest.writeString(this.unionId);
    }

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        public ServiceInfo createFromParcel(Parcel source) {
            // If the proxy reports supported, its result is cast and returned instead of an object
            // read from the parcel.
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false, 654, new Class[]{Parcel.class}, ServiceInfo.class);
            if (proxy.isSupported) {
                return (ServiceInfo) proxy.result;
            } else {
                ServiceInfo serviceInfo = new ServiceInfo();
                // Reads must follow writeToParcel's order exactly; a null string written there
                // comes back as null here.
                serviceInfo.setImei(source.readString());
                serviceInfo.setImsi(source.readString());
                serviceInfo.setMac(source.readString());
                serviceInfo.setImeiMd5(source.readString());
                serviceInfo.setUa(source.readString());
                serviceInfo.setUnionId(source.readString());
                return serviceInfo;
            }
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            // The returned array holds only null slots for the caller to fill.
            return new ServiceInfo[size];
        }
    };
}
