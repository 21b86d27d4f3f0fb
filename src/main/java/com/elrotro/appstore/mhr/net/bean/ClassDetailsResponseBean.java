/*
 * Response bean that adds a ClassDetailsInfoBean to the common response fields, parcelling the
 * base fields first and info after them, and reading them back the same way.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;

public class ClassDetailsResponseBean extends BaseResponseBean {

    public ClassDetailsInfoBean info;

    public ClassDetailsInfoBean getInfo() {
        return info;
    }

    public void setInfo(ClassDetailsInfoBean info) {
        this.info = info;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public ClassDetailsResponseBean() {
    }

    /**
     * super(in) consumes the five base fields before info is read; the ClassDetailsInfoBean class
     * loader lets readParcelable locate that class and its CREATOR.
     */
    protected ClassDetailsResponseBean(Parcel in) {
        super(in);
        this.info = in.readParcelable(ClassDetailsInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassDetailsResponseBean> CREATOR = new Creator<ClassDetailsResponseBean>() {
        @Override
        public ClassDetailsResponseBean createFromParcel(Parcel source) {
            return new ClassDetailsResponseBean(source);
        }

        @Override
        public ClassDetailsResponseBean[] newArray(int size) {
            return new ClassDetailsResponseBean[size];
        }
    };
}
