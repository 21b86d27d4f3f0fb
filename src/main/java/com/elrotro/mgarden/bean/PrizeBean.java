/*
 * Holds one pop-up activity the server sends so it can pass between components as a Parcelable.
 * The Parcel constructor and writeToParcel mirror each other field for field, after the fields of
 * the base class.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pop-up prize/activity the server answers (image, target url, open mode: 0/2 in the app's web view, 1 in a browser).
 */
public class PrizeBean extends BResponceBean {

    private String activityId;
    private String uid;
    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private int openMode;
    private String saveImgPath;

    public PrizeBean() {
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public String getSaveImgPath() {
        return saveImgPath;
    }

    public void setSaveImgPath(String saveImgPath) {
        this.saveImgPath = saveImgPath;
    }

    /**
     * The reads must match writeToParcel exactly: six strings, then openMode as an int, then
     * saveImgPath. Swapping two string fields on one side would not fail; it would silently
     * exchange their values.
     */
    protected PrizeBean(Parcel in) {
        super(in);
        activityId = in.readString();
        uid = in.readString();
        title = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        url = in.readString();
        openMode = in.readInt();
        saveImgPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(activityId);
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(url);
        // openMode is the only primitive here, so an unset mode is written and read back as 0.
        dest.writeInt(openMode);
        // saveImgPath is parcelled last, like the other fields, so a path set on the sender
        // survives the trip.
        dest.writeString(saveImgPath);
    }

    /**
     * Lets Android rebuild PrizeBean objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<PrizeBean> CREATOR = new Parcelable.Creator<PrizeBean>() {
        @Override
        public PrizeBean createFromParcel(Parcel source) {
            return new PrizeBean(source);
        }

        @Override
        public PrizeBean[] newArray(int size) {
            return new PrizeBean[size];
        }
    };
}
