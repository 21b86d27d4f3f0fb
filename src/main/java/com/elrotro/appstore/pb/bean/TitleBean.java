/*
 * Carries the heading data of a category detail page as a Parcelable: id, texts, image, banner
 * type, book count, praise count with its display text, and whether the user has voted.
 * writeToParcel and the Parcel constructor walk the ten fields in the same order, and CREATOR
 * rebuilds the bean from a parcel.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The heading of a category's details page.
 */
public class TitleBean implements Parcelable {
    private int id;
    private String title;
    private String description;
    private String imgUrl;
    private String remark;
    private int bannerType;
    private int bookCount;
    /**
     * pointPraise holds the number and pointPraiseStr a separate text for it; each is set on its
     * own, and nothing here keeps the two in step.
     */
    private int pointPraise;
    private String pointPraiseStr;
    private boolean voted;

    public TitleBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public int getPointPraise() {
        return pointPraise;
    }

    public void setPointPraise(int pointPraise) {
        this.pointPraise = pointPraise;
    }

    public String getPointPraiseStr() {
        return pointPraiseStr;
    }

    public void setPointPraiseStr(String pointPraiseStr) {
        this.pointPraiseStr = pointPraiseStr;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ten fields in a fixed order; the three ints bannerType, bookCount and pointPraise sit side
     * by side, so putting them out of order in the constructor gives no error, only wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imgUrl);
        dest.writeString(this.remark);
        dest.writeInt(this.bannerType);
        dest.writeInt(this.bookCount);
        dest.writeInt(this.pointPraise);
        dest.writeString(this.pointPraiseStr);
        // voted is written as one byte, 1 for true and 0 for false, and the constructor turns it
        // back with != 0.
        dest.writeByte(this.voted ? (byte) 1 : (byte) 0);
    }

    protected TitleBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.imgUrl = in.readString();
        this.remark = in.readString();
        this.bannerType = in.readInt();
        this.bookCount = in.readInt();
        this.pointPraise = in.readInt();
        this.pointPraiseStr = in.readString();
        // Any non-zero byte reads as true, so only 0 means not voted.
        this.voted = in.readByte() != 0;
    }

    public static final Creator<TitleBean> CREATOR = new Creator<TitleBean>() {
        @Override
        public TitleBean createFromParcel(Parcel source) {
            return new TitleBean(source);
        }

        @Override
        public TitleBean[] newArray(int size) {
            return new TitleBean[size];
        }
    };
}
