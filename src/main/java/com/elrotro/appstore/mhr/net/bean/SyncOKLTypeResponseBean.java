/*
 * Wraps a reply whose info is a string-keyed map with values of any type, and carries it through a
 * Parcel after the base response fields.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class SyncOKLTypeResponseBean extends BaseResponseBean {

    /**
     * The map travels by Java serialization, so every value placed in it must be Serializable for
     * writeToParcel to succeed.
     */
    private HashMap<String, Object> info;

    public HashMap<String, Object> getInfo() {
        return info;
    }

    public void setInfo(HashMap<String, Object> info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.info);
    }

    public SyncOKLTypeResponseBean() {
    }

    protected SyncOKLTypeResponseBean(Parcel in) {
        super(in);
        // readSerializable rebuilds the map in one step; the cast checks only the HashMap type,
        // and a null written above comes back as null.
        this.info = (HashMap<String, Object>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SyncOKLTypeResponseBean> CREATOR = new Parcelable.Creator() {
        public SyncOKLTypeResponseBean createSyncOKLTypeResponse(Parcel in) {
            return new SyncOKLTypeResponseBean(in);
        }

        public SyncOKLTypeResponseBean[] newSyncOKLTypeResponseArray(int size) {
            return new SyncOKLTypeResponseBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createSyncOKLTypeResponse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newSyncOKLTypeResponseArray(size);
        }
    };
}
