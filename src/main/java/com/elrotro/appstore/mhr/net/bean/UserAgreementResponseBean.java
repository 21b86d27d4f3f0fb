/*
 * Wraps the user agreement reply: the base response fields plus one UserAgreementInfoBean, written
 * to and read from a Parcel in that order.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息协议授权返回数据的封装
 */
public class UserAgreementResponseBean extends BaseResponseBean {
    public UserAgreementInfoBean info;

    public UserAgreementInfoBean getInfo() {
        return info;
    }

    public void setInfo(UserAgreementInfoBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null info is written as a null marker, and the constructor reads it back as null.
        dest.writeParcelable(this.info, flags);
    }

    public UserAgreementResponseBean() {
    }

    protected UserAgreementResponseBean(Parcel in) {
        super(in);
        // The class loader lets the Parcel resolve UserAgreementInfoBean when rebuilding it; this
        // read must stay after super(in) to match the writer.
        this.info = in.readParcelable(UserAgreementInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name; createFromParcel delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<UserAgreementResponseBean> CREATOR = new Parcelable.Creator() {
        public UserAgreementResponseBean createUserAgreementResponse(Parcel in) {
            return new UserAgreementResponseBean(in);
        }

        public UserAgreementResponseBean[] newUserAgreementResponseArray(int size) {
            return new UserAgreementResponseBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createUserAgreementResponse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newUserAgreementResponseArray(size);
        }
    };
}
