/*
 * Holds one home-page topic (id, title, description, image address, link address and an open-model
 * number) and makes it Parcelable so it can be handed to another screen. Writing and reading
 * follow one field order, and CREATOR is the factory Android uses.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A topic (special) of the home page.
 */
public class TopicBean implements Parcelable {
    private int id;
    private String title;
    private String description;
    private String imgUrl;
    private String url;
    /**
     * openModel is stored as a plain int, with no range check here.
     */
    private int openModel;

    public TopicBean() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOpenModel() {
        return openModel;
    }

    public void setOpenModel(int openModel) {
        this.openModel = openModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, then the four strings title, description, imgUrl and url, then openModel; the
     * strings are read back only by position, so their order here and in the constructor must stay
     * the same.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeInt(this.openModel);
    }

    protected TopicBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.openModel = in.readInt();
    }

    public static final Creator<TopicBean> CREATOR = new Creator<TopicBean>() {
        @Override
        public TopicBean createFromParcel(Parcel source) {
            return new TopicBean(source);
        }

        @Override
        public TopicBean[] newArray(int size) {
            return new TopicBean[size];
        }
    };
}
