/*
 * Pairs the base response fields with a list of ChoicenessBean entries, parcelled after them.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChoicenessResponseBean extends BaseResponseBean {

    private List<ChoicenessBean> info;

    public List<ChoicenessBean> getInfo() {
        return info;
    }

    public void setInfo(List<ChoicenessBean> info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each entry is written by its own writeToParcel without a class name; a null list is
        // written as a marker and restored as null rather than empty.
        dest.writeTypedList(this.info);
    }

    public ChoicenessResponseBean() {
    }

    protected ChoicenessResponseBean(Parcel in) {
        super(in);
        // ChoicenessBean.CREATOR rebuilds every element, so entries always come back as plain
        // ChoicenessBean.
        this.info = in.createTypedArrayList(ChoicenessBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChoicenessResponseBean> CREATOR = new Parcelable.Creator<ChoicenessResponseBean>() {
        @Override
        public ChoicenessResponseBean createFromParcel(Parcel source) {
            return new ChoicenessResponseBean(source);
        }

        @Override
        public ChoicenessResponseBean[] newArray(int size) {
            return new ChoicenessResponseBean[size];
        }
    };
}
