/*
 * Holds a user agreement for authorizing user information: app names, content, id, platform,
 * title, version and whether it can be cancelled. It moves these through a Parcel. Seven values
 * are written in a fixed order and read back in the same order, with the boolean carried as a
 * single byte.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息协议授权
 */
public class UserAgreementInfoBean implements Parcelable {
    public String appNames;
    public String content;
    public int id;
    public String platForm;
    public String title;
    public int version;
    public boolean isCanCancel;

    public boolean isCanCancel() {
        return isCanCancel;
    }

    public void setCanCancel(boolean canCancel) {
        isCanCancel = canCancel;
    }

    public String getAppNames() {
        return appNames;
    }

    public void setAppNames(String appNames) {
        this.appNames = appNames;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlatForm() {
        return platForm;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public UserAgreementInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appNames);
        dest.writeString(this.content);
        dest.writeInt(this.id);
        dest.writeString(this.platForm);
        dest.writeString(this.title);
        dest.writeInt(this.version);
        // true becomes byte 1 and false becomes byte 0; the reader treats any nonzero byte as
        // true, so 1 reads back as true.
        dest.writeByte(this.isCanCancel ? (byte) 1 : (byte) 0);
    }

    /**
     * The reads run String, String, int, String, String, int, byte, the same sequence as the
     * writes, so a new field must go in at the same spot on both sides.
     */
    protected UserAgreementInfoBean(Parcel in) {
        this.appNames = in.readString();
        this.content = in.readString();
        this.id = in.readInt();
        this.platForm = in.readString();
        this.title = in.readString();
        this.version = in.readInt();
        this.isCanCancel = in.readByte() != 0;
    }

    /**
     * Android locates this static field by name when unparceling; createFromParcel calls the
     * protected constructor, and newArray returns a typed array of the given size.
     */
    public static final Parcelable.Creator<UserAgreementInfoBean> CREATOR = new Parcelable.Creator() {
        public UserAgreementInfoBean createUserAgreementInfo(Parcel in) {
            return new UserAgreementInfoBean(in);
        }

        public UserAgreementInfoBean[] newUserAgreementInfoArray(int size) {
            return new UserAgreementInfoBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createUserAgreementInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newUserAgreementInfoArray(size);
        }
    };
}
