/*
 * Holds one picture book or audio story in twenty-three fields and is Parcelable, so
 * HistoryResponseBean can write lists of it. Booleans travel as single bytes, the texts as
 * strings, createTime as a long and size as a float, the rest as ints. writeToParcel and the
 * Parcel constructor walk the fields in the same fixed order.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture book or an audio story (also a read-history entry).
 */
public class EntityBean implements Parcelable {
    private boolean free;
    private int bannerType;
    private int count;
    /**
     * Written with writeLong, so the full 64-bit value survives parceling.
     */
    private long createTime;
    private String description;
    /**
     * id is a String here, unlike the int ids of BannerBean and CategoryBean; historyId below is a
     * separate int.
     */
    private String id;
    private String imgUrl;
    private int lengthTime;
    private int numJoin;
    private int number;
    private int pointPraise;
    private String screen;
    /**
     * Written with writeFloat and read with readFloat, so changing the type means changing both
     * calls.
     */
    private float size;
    private int star;
    private int status;
    private String title;
    private String url;
    private String userId;
    private boolean voted;
    /**
     * numJoinStr and pointPraiseStr sit beside the ints numJoin and pointPraise. Nothing here
     * derives one from the other; each is stored and parceled on its own.
     */
    private String numJoinStr;
    private String pointPraiseStr;
    private int historyId;
    private String typeStr;

    /**
     * New instances have false booleans, zero numbers and null strings; nothing is filled in by
     * default.
     */
    public EntityBean() {
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getLengthTime() {
        return lengthTime;
    }

    public void setLengthTime(int lengthTime) {
        this.lengthTime = lengthTime;
    }

    public int getNumJoin() {
        return numJoin;
    }

    public void setNumJoin(int numJoin) {
        this.numJoin = numJoin;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPointPraise() {
        return pointPraise;
    }

    public void setPointPraise(int pointPraise) {
        this.pointPraise = pointPraise;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public String getNumJoinStr() {
        return numJoinStr;
    }

    public void setNumJoinStr(String numJoinStr) {
        this.numJoinStr = numJoinStr;
    }

    public String getPointPraiseStr() {
        return pointPraiseStr;
    }

    public void setPointPraiseStr(String pointPraiseStr) {
        this.pointPraiseStr = pointPraiseStr;
    }

    public int getHistoryId() {
        return historyId;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    /**
     * 0, since only plain values are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // true is written as byte 1 and false as 0. The reader treats any nonzero byte as true, so
        // a stream byte of 1 gives free = true.
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        dest.writeInt(this.bannerType);
        dest.writeInt(this.count);
        dest.writeLong(this.createTime);
        dest.writeString(this.description);
        dest.writeString(this.id);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.lengthTime);
        dest.writeInt(this.numJoin);
        dest.writeInt(this.number);
        dest.writeInt(this.pointPraise);
        dest.writeString(this.screen);
        dest.writeFloat(this.size);
        dest.writeInt(this.star);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.userId);
        dest.writeByte(this.voted ? (byte) 1 : (byte) 0);
        dest.writeString(this.numJoinStr);
        dest.writeString(this.pointPraiseStr);
        dest.writeInt(this.historyId);
        // typeStr is the last value; a new field appended here must also be read last in the
        // constructor.
        dest.writeString(this.typeStr);
    }

    protected EntityBean(Parcel in) {
        // Mirrors writeToParcel field by field: byte, int, int, long, string, and so on. Reading
        // an int where a long was written would consume only part of it and misplace every value
        // after it.
        this.free = in.readByte() != 0;
        this.bannerType = in.readInt();
        this.count = in.readInt();
        this.createTime = in.readLong();
        this.description = in.readString();
        this.id = in.readString();
        this.imgUrl = in.readString();
        // lengthTime, numJoin, number and pointPraise are four ints in a row. Swapping two of them
        // in only one method would still read without error, but would exchange their values.
        this.lengthTime = in.readInt();
        this.numJoin = in.readInt();
        this.number = in.readInt();
        this.pointPraise = in.readInt();
        this.screen = in.readString();
        this.size = in.readFloat();
        this.star = in.readInt();
        this.status = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.userId = in.readString();
        // voted is the second byte-encoded flag and uses the same nonzero test as free.
        this.voted = in.readByte() != 0;
        this.numJoinStr = in.readString();
        this.pointPraiseStr = in.readString();
        this.historyId = in.readInt();
        this.typeStr = in.readString();
    }

    /**
     * HistoryResponseBean.ListInfo uses this through createTypedArrayList to rebuild each list
     * element.
     */
    public static final Creator<EntityBean> CREATOR = new Creator<EntityBean>() {
        @Override
        public EntityBean createFromParcel(Parcel source) {
            return new EntityBean(source);
        }

        @Override
        public EntityBean[] newArray(int size) {
            return new EntityBean[size];
        }
    };
}
