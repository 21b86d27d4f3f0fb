/*
 * Holds an integer conf id and a purchased flag, and parcels them as an int followed by one byte.
 * The Parcel constructor reads the same two slots in the same order, so CREATOR can rebuild the
 * bean.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseBean implements Parcelable {

    private int confId;
    private boolean isPurchased;

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.confId);
        // The boolean is stored as a single byte: 1 for true, 0 for false.
        dest.writeByte(this.isPurchased ? (byte) 1 : (byte) 0);
    }

    public PurchaseBean() {
    }

    protected PurchaseBean(Parcel in) {
        this.confId = in.readInt();
        // Any non-zero byte counts as true, so the 1 written for a purchased bean reads back as
        // true and 0 reads back as false.
        this.isPurchased = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PurchaseBean> CREATOR = new Parcelable.Creator<PurchaseBean>() {
        @Override
        public PurchaseBean createFromParcel(Parcel source) {
            return new PurchaseBean(source);
        }

        @Override
        public PurchaseBean[] newArray(int size) {
            return new PurchaseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
