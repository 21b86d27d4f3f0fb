/*
 * Pairs the BaseResponseBean data with a nested UserBean and makes the pair Parcelable. The base
 * data goes first and the UserBean second. Writer and reader must stay in step, because Parcel has
 * no field names to match on.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterResponseBean extends BaseResponseBean {


    private UserBean info;

    public UserBean getInfo() {
        return info;
    }

    public void setInfo(UserBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base data; a null info is recorded as a null marker.
        dest.writeParcelable(this.info, flags);
    }

    public RegisterResponseBean() {
    }

    protected RegisterResponseBean(Parcel in) {
        super(in);
        // Reads the UserBean through its class loader. It returns null if writeToParcel stored a
        // null info.
        this.info = in.readParcelable(UserBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RegisterResponseBean> CREATOR = new Parcelable.Creator<RegisterResponseBean>() {
        @Override
        public RegisterResponseBean createFromParcel(Parcel source) {
            return new RegisterResponseBean(source);
        }

        @Override
        public RegisterResponseBean[] newArray(int size) {
            return new RegisterResponseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
