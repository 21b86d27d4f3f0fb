/*
 * Holds one page of TopicBean items plus a last-page flag, parcelled as a typed list followed by a
 * flag byte. The Parcel constructor mirrors that order exactly, so CREATOR can rebuild the page.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SpecialTopInfoBean implements Parcelable {

    private boolean isLastPage;
    private List<TopicBean> list;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<TopicBean> getList() {
        return list;
    }

    public void setList(List<TopicBean> list) {
        this.list = list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores each element's contents without its class name, which is why the
        // reader must be handed TopicBean.CREATOR. A null list is written as a length of -1.
        dest.writeTypedList(this.list);
        // The flag goes after the list as byte 1 or 0; the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.isLastPage ? (byte) 1 : (byte) 0);
    }

    public SpecialTopInfoBean() {
    }

    protected SpecialTopInfoBean(Parcel in) {
        // Rebuilds each element through TopicBean.CREATOR into an ArrayList. For the -1 length of
        // a null list it returns null, not an empty list.
        this.list = in.createTypedArrayList(TopicBean.CREATOR);
        this.isLastPage = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SpecialTopInfoBean> CREATOR = new Parcelable.Creator<SpecialTopInfoBean>() {
        @Override
        public SpecialTopInfoBean createFromParcel(Parcel source) {
            return new SpecialTopInfoBean(source);
        }

        @Override
        public SpecialTopInfoBean[] newArray(int size) {
            return new SpecialTopInfoBean[size];
        }
    };
}
