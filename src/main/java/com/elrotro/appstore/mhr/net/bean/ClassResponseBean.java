/*
 * Response wrapper that adds one nested ClassResponseInfoBean to the fields of BaseResponseBean.
 * When parceled, the base fields go first and the nested object follows them.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassResponseBean extends BaseResponseBean {

    public static final Creator<ClassResponseBean> CREATOR = new Creator<ClassResponseBean>() {
        @Override
        public ClassResponseBean createFromParcel(Parcel in) {
            return new ClassResponseBean(in);
        }

        @Override
        public ClassResponseBean[] newArray(int size) {
            return new ClassResponseBean[size];
        }
    };

    public ClassResponseInfoBean info;

    public ClassResponseInfoBean getInfo() {
        return info;
    }

    public void setInfo(ClassResponseInfoBean info) {
        this.info = info;
    }

    public ClassResponseBean() {
    }

    /**
     * super(in) must run first to consume the base fields written by super.writeToParcel. A null
     * info written by writeParcelable reads back as null.
     */
    protected ClassResponseBean(Parcel in) {
        super(in);
        info = in.readParcelable(ClassResponseInfoBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
