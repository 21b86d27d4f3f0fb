/*
 * Wraps a page of EntityBean entries under the common response fields. Parceling writes the
 * BaseResponseBean part first, then ListInfo through writeParcelable. ListInfo holds the last-page
 * flag and the entries, written as a typed list that EntityBean.CREATOR rebuilds element by
 * element.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of read history (or downloads).
 */
public class HistoryResponseBean extends BaseResponseBean {
    private ListInfo info;

    public HistoryResponseBean() {
    }

    public ListInfo getInfo() {
        return info;
    }

    public void setInfo(ListInfo info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay ahead of info, because the constructor reads the superclass part first through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    protected HistoryResponseBean(Parcel in) {
        super(in);
        // Returns null when info was null at write time.
        this.info = in.readParcelable(ListInfo.class.getClassLoader());
    }

    public static final Creator<HistoryResponseBean> CREATOR = new Creator<HistoryResponseBean>() {
        @Override
        public HistoryResponseBean createFromParcel(Parcel source) {
            return new HistoryResponseBean(source);
        }

        @Override
        public HistoryResponseBean[] newArray(int size) {
            return new HistoryResponseBean[size];
        }
    };

    public static class ListInfo implements Parcelable {
        private boolean isLastPage;
        private List<EntityBean> list;

        public ListInfo() {
        }

        public boolean isIsLastPage() {
            return isLastPage;
        }

        public void setIsLastPage(boolean isLastPage) {
            this.isLastPage = isLastPage;
        }

        public List<EntityBean> getList() {
            return list;
        }

        public void setList(List<EntityBean> list) {
            this.list = list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flag goes first as one byte, then the list. The constructor reads them in that
            // order and treats any nonzero byte as true.
            dest.writeByte(this.isLastPage ? (byte) 1 : (byte) 0);
            dest.writeTypedList(this.list);
        }

        protected ListInfo(Parcel in) {
            this.isLastPage = in.readByte() != 0;
            // Yields a new ArrayList of EntityBean, or null if a null list was written.
            this.list = in.createTypedArrayList(EntityBean.CREATOR);
        }

        /**
         * Each nested holder needs its own CREATOR, since readParcelable locates it by the class
         * name written in the stream.
         */
        public static final Creator<ListInfo> CREATOR = new Creator<ListInfo>() {
            @Override
            public ListInfo createFromParcel(Parcel source) {
                return new ListInfo(source);
            }

            @Override
            public ListInfo[] newArray(int size) {
                return new ListInfo[size];
            }
        };
    }
}
