/*
 * Holds one story work and its chapter list and carries it between Android components as a
 * Parcelable. writeToParcel writes seven values in a fixed order and the Parcel constructor reads
 * them back in that same order, so a field added to one must be added to the other at the same
 * position. CREATOR is the hook the platform uses to rebuild instances and arrays from a Parcel.
 */
package com.elrotro.appstore.pstory.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A story work (album) with its chapters, as listed on the home page and in categories.
 */
public class StoryListBean implements Parcelable {

    private String worksId;
    private String name;
    private String icon;
    private String description;
    private String terms;
    private int price;
    /**
     * Starts as an empty list so a bean built with the no-argument constructor can be iterated at
     * once; setAudioList stores the caller's list itself, so later changes to that list show here.
     */
    private List<StoryChapterBean> audioList = new ArrayList<>();

    public StoryListBean() {
    }

    public String getWorksId() {
        return worksId;
    }

    public void setWorksId(String worksId) {
        this.worksId = worksId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    /** price in fen (1/100 yuan) */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public List<StoryChapterBean> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<StoryChapterBean> audioList) {
        this.audioList = audioList;
    }

    @Override
    public String toString() {
        // Only worksId, name and price are printed; icon, description, terms and the chapters are
        // left out.
        return "StoryListBean{worksId='" + worksId + "', name='" + name + "', price=" + price + '}';
    }

    @Override
    public int describeContents() {
        // 0 means no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.worksId);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.description);
        dest.writeString(this.terms);
        dest.writeInt(this.price);
        // Chapters go last and are read back with StoryChapterBean.CREATOR, so StoryChapterBean
        // must stay Parcelable for this to work.
        dest.writeTypedList(this.audioList);
    }

    /**
     * Reads must follow the write order exactly; reading terms before description, for example,
     * would swap the two strings and shift nothing else.
     */
    protected StoryListBean(Parcel in) {
        this.worksId = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.description = in.readString();
        this.terms = in.readString();
        this.price = in.readInt();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.audioList = in.createTypedArrayList(StoryChapterBean.CREATOR);
    }

    /**
     * newArray only sizes the array; every slot starts as null.
     */
    public static final Creator<StoryListBean> CREATOR = new Creator<StoryListBean>() {
        @Override
        public StoryListBean createFromParcel(Parcel source) {
            return new StoryListBean(source);
        }

        @Override
        public StoryListBean[] newArray(int size) {
            return new StoryListBean[size];
        }
    };
}
