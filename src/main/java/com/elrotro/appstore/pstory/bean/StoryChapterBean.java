/*
 * Holds one chapter's id, name, duration and two int flags. It is Parcelable, so chapters can
 * travel inside a story between screens.
 */
package com.elrotro.appstore.pstory.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter (audio) of a story work.
 */
public class StoryChapterBean implements Parcelable {

    private String audiosId;
    private String name;
    /**
     * The duration is kept as a String, so no arithmetic is done on it here.
     */
    private String duration;
    private int free;
    /**
     * StoryDetailsActivity sets this to 1 on every chapter once the story is recorded as bought.
     */
    private int buyed;

    public StoryChapterBean() {
    }

    public String getAudiosId() {
        return audiosId;
    }

    public void setAudiosId(String audiosId) {
        this.audiosId = audiosId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getBuyed() {
        return buyed;
    }

    /**
     * Changes the object in place, so anything holding the same instance, such as the chapter
     * adapter, sees the new value.
     */
    public void setBuyed(int buyed) {
        this.buyed = buyed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is audiosId, name, duration, free, buyed; the Parcel constructor reads
        // back in exactly that order.
        dest.writeString(this.audiosId);
        dest.writeString(this.name);
        dest.writeString(this.duration);
        dest.writeInt(this.free);
        dest.writeInt(this.buyed);
    }

    protected StoryChapterBean(Parcel in) {
        this.audiosId = in.readString();
        this.name = in.readString();
        this.duration = in.readString();
        // The ints are read after the three strings, matching writeToParcel; adding a field means
        // changing both methods at the same position.
        this.free = in.readInt();
        this.buyed = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild chapters from a Parcel, for example when a
     * story's chapter list is unparceled.
     */
    public static final Creator<StoryChapterBean> CREATOR = new Creator<StoryChapterBean>() {
        @Override
        public StoryChapterBean createFromParcel(Parcel source) {
            return new StoryChapterBean(source);
        }

        @Override
        public StoryChapterBean[] newArray(int size) {
            return new StoryChapterBean[size];
        }
    };
}
