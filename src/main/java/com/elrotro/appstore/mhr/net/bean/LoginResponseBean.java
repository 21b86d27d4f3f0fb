/*
 * Holds a login or registration reply, made of the base response fields plus a
 * LoginResponseInfoBean, and copies it through a Parcel. writeToParcel and the Parcel constructor
 * mirror each other, base fields first and then info, so changing only one side would misalign
 * every later read.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResponseBean extends BaseResponseBean {
    public LoginResponseInfoBean info;

    public LoginResponseInfoBean getInfo() {
        return info;
    }

    public void setInfo(LoginResponseInfoBean info) {
        this.info = info;
    }

    public LoginResponseBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    protected LoginResponseBean(Parcel in) {
        super(in);
        this.info = in.readParcelable(LoginResponseInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name when unparceling; createFromParcel goes through
     * the protected constructor, and newArray makes a typed array of the requested size.
     */
    public static final Parcelable.Creator<LoginResponseBean> CREATOR = new Parcelable.Creator() {
        public LoginResponseBean createLoginResponse(Parcel in) {
            return new LoginResponseBean(in);
        }

        public LoginResponseBean[] newLoginResponseArray(int size) {
            return new LoginResponseBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createLoginResponse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newLoginResponseArray(size);
        }
    };
}
