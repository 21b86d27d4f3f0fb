/*
 * Response bean that adds a CheckAppUpdateInfoBean to the common response fields, parcelling the
 * base fields first and the info object after them.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;

public class CheckAppUpdateResponseBean extends BaseResponseBean {

    public CheckAppUpdateInfoBean info;

    public CheckAppUpdateInfoBean getInfo() {
        return info;
    }

    public void setInfo(CheckAppUpdateInfoBean info) {
        this.info = info;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public CheckAppUpdateResponseBean() {
    }

    /**
     * super(in) must run first to consume the five base fields; readParcelable then uses
     * CheckAppUpdateInfoBean's class loader to rebuild info.
     */
    protected CheckAppUpdateResponseBean(Parcel in) {
        super(in);
        this.info = in.readParcelable(CheckAppUpdateInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This CREATOR hides the base class's one, so unparcelling as this type yields a
     * CheckAppUpdateResponseBean with info restored.
     */
    public static final Creator<CheckAppUpdateResponseBean> CREATOR = new Creator<CheckAppUpdateResponseBean>() {
        @Override
        public CheckAppUpdateResponseBean createFromParcel(Parcel source) {
            return new CheckAppUpdateResponseBean(source);
        }

        @Override
        public CheckAppUpdateResponseBean[] newArray(int size) {
            return new CheckAppUpdateResponseBean[size];
        }
    };
}
