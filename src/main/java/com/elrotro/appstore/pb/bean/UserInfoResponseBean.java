/*
 * Wraps the signed-in user's details in a server answer. The parent BaseResponseBean part comes
 * first in the parcel, and the nested UserInfo follows as a Parcelable of its own. writeToParcel
 * calls the parent writer before writing info, and the Parcel constructor calls super(in) before
 * reading it, which keeps both sides aligned. UserInfo has its own field order and CREATOR, and
 * readParcelable relies on them.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The signed-in user's details.
 */
public class UserInfoResponseBean extends BaseResponseBean {
    private UserInfo info;

    public UserInfoResponseBean() {
    }

    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super.writeToParcel must run before info is written because the constructor reads the
     * parent's part first; writeParcelable also stores the class name, and a null info is written
     * as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    protected UserInfoResponseBean(Parcel in) {
        super(in);
        // The UserInfo class loader is passed so the nested class can be found when the parcel is
        // read; readParcelable then rebuilds the object through UserInfo.CREATOR.
        this.info = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public static final Creator<UserInfoResponseBean> CREATOR = new Creator<UserInfoResponseBean>() {
        @Override
        public UserInfoResponseBean createFromParcel(Parcel source) {
            return new UserInfoResponseBean(source);
        }

        @Override
        public UserInfoResponseBean[] newArray(int size) {
            return new UserInfoResponseBean[size];
        }
    };

    /**
     * The user's profile and counts; gender, age, couponNum and pointNum are plain ints, stored as
     * received.
     */
    public static class UserInfo implements Parcelable {
        private String uid;
        private String phone;
        private String petName;
        private String imgUrl;
        private int gender;
        private int age;
        private int couponNum;
        private int pointNum;

        public UserInfo() {
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPetName() {
            return petName;
        }

        public void setPetName(String petName) {
            this.petName = petName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getCouponNum() {
            return couponNum;
        }

        public void setCouponNum(int couponNum) {
            this.couponNum = couponNum;
        }

        public int getPointNum() {
            return pointNum;
        }

        public void setPointNum(int pointNum) {
            this.pointNum = pointNum;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Four strings then four ints; the constructor below reads them in this order, and gender,
         * age, couponNum and pointNum would swap quietly if only one side changed.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.phone);
            dest.writeString(this.petName);
            dest.writeString(this.imgUrl);
            dest.writeInt(this.gender);
            dest.writeInt(this.age);
            dest.writeInt(this.couponNum);
            dest.writeInt(this.pointNum);
        }

        protected UserInfo(Parcel in) {
            this.uid = in.readString();
            this.phone = in.readString();
            this.petName = in.readString();
            this.imgUrl = in.readString();
            this.gender = in.readInt();
            this.age = in.readInt();
            this.couponNum = in.readInt();
            this.pointNum = in.readInt();
        }

        /**
         * The outer class's readParcelable uses this to rebuild info.
         */
        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel source) {
                return new UserInfo(source);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }
}
