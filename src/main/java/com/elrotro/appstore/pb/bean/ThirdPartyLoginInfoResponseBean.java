/*
 * Wraps a ThirdPartyLoginInfoBean in BaseResponseBean data and makes the pair Parcelable. The base
 * data is written and read first, then the nested login bean. CREATOR depends on that shared order
 * to rebuild the object.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyLoginInfoResponseBean extends BaseResponseBean {


    private ThirdPartyLoginInfoBean info;

    public ThirdPartyLoginInfoBean getInfo() {
        return info;
    }

    public void setInfo(ThirdPartyLoginInfoBean info) {
        this.info = info;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the ThirdPartyLoginInfoBean class name and then its uid and
        // token; a null info is stored as a null marker.
        dest.writeParcelable(this.info, flags);
    }

    public ThirdPartyLoginInfoResponseBean() {
    }

    protected ThirdPartyLoginInfoResponseBean(Parcel in) {
        super(in);
        // Passing the class loader lets Parcel find the nested class and its CREATOR. The result
        // is null when a null info was written.
        this.info = in.readParcelable(ThirdPartyLoginInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ThirdPartyLoginInfoResponseBean> CREATOR = new Parcelable
            .Creator<ThirdPartyLoginInfoResponseBean>() {
        @Override
        public ThirdPartyLoginInfoResponseBean createFromParcel(Parcel source) {
            return new ThirdPartyLoginInfoResponseBean(source);
        }

        @Override
        public ThirdPartyLoginInfoResponseBean[] newArray(int size) {
            return new ThirdPartyLoginInfoResponseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
