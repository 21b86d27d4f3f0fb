/*
 * Wraps a DetailsInfoBean payload in the base response fields and parcels it after them.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailsResponseBean extends BaseResponseBean {

    private DetailsInfoBean info;

    public DetailsInfoBean getInfo() {
        return info;
    }

    public void setInfo(DetailsInfoBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the base fields so the Parcel constructor, which calls super(in) first,
        // finds it next.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public DetailsResponseBean() {
    }

    protected DetailsResponseBean(Parcel in) {
        super(in);
        // A null info was written as a null class name and is read back as null.
        this.info = in.readParcelable(DetailsInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed so that reading by class name builds a DetailsResponseBean instead of the inherited
     * base CREATOR's type.
     */
    public static final Parcelable.Creator<DetailsResponseBean> CREATOR = new Parcelable.Creator<DetailsResponseBean>() {
        @Override
        public DetailsResponseBean createFromParcel(Parcel source) {
            return new DetailsResponseBean(source);
        }

        @Override
        public DetailsResponseBean[] newArray(int size) {
            return new DetailsResponseBean[size];
        }
    };
}
