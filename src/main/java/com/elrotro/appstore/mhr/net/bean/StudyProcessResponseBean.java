/*
 * Wraps the reply for study details: the base response fields plus one StudyProcessInfoBean,
 * carried through a Parcel. The writer puts the base fields first and the nested bean second, and
 * the Parcel constructor reads them back in the same order.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取学习详情返回数据
 */
public class StudyProcessResponseBean extends BaseResponseBean {
    public StudyProcessInfoBean info;

    public StudyProcessInfoBean getInfo() {
        return info;
    }

    public void setInfo(StudyProcessInfoBean info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The nested bean writes its own fields inside this call, including its two serialized
        // maps.
        dest.writeParcelable(this.info, flags);
    }

    public StudyProcessResponseBean() {
    }

    protected StudyProcessResponseBean(Parcel in) {
        super(in);
        this.info = in.readParcelable(StudyProcessInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this static CREATOR by name; createFromParcel delegates to the protected
     * constructor, and newArray returns a typed array.
     */
    public static final Parcelable.Creator<StudyProcessResponseBean> CREATOR = new Parcelable.Creator() {
        public StudyProcessResponseBean createStudyProcessResponse(Parcel in) {
            return new StudyProcessResponseBean(in);
        }

        public StudyProcessResponseBean[] newStudyProcessResponseArray(int size) {
            return new StudyProcessResponseBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createStudyProcessResponse(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newStudyProcessResponseArray(size);
        }
    };
}
