/*
 * Response wrapper that adds a list of ExperienceInfoBean to the fields of BaseResponseBean. The
 * base fields are parceled first, then the list.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ExperienceResponseBean extends BaseResponseBean {

    public static final Creator<ExperienceResponseBean> CREATOR = new Creator<ExperienceResponseBean>() {
        @Override
        public ExperienceResponseBean createFromParcel(Parcel in) {
            return new ExperienceResponseBean(in);
        }

        @Override
        public ExperienceResponseBean[] newArray(int size) {
            return new ExperienceResponseBean[size];
        }
    };
    /**
     * Has a getter but no setter, so it is filled by the parcel constructor or by assigning the
     * public field.
     */
    public List<ExperienceInfoBean> info;

    public List<ExperienceInfoBean> getInfo() {
        return info;
    }

    public ExperienceResponseBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.info);
    }

    /**
     * super(in) consumes the base fields before the list is read. A null list written by
     * writeTypedList comes back as null.
     */
    protected ExperienceResponseBean(Parcel in) {
        super(in);
        this.info = in.createTypedArrayList(ExperienceInfoBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
