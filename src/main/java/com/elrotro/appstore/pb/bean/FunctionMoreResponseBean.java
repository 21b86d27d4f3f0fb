/*
 * Wraps one page of categories in the common response shape. In the parcel, BaseResponseBean's own
 * fields come first, then the nested ListInfo with its last-page flag and its CategoryBean list.
 * The outer CREATOR rebuilds the response, which in turn has Parcel rebuild ListInfo through that
 * class's CREATOR.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of all categories.
 */
public class FunctionMoreResponseBean extends BaseResponseBean {
    private ListInfo info;

    public FunctionMoreResponseBean() {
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
        // The superclass writes first, and the Parcel constructor calls super(in) first, which
        // keeps both halves aligned.
        super.writeToParcel(dest, flags);
        // writeParcelable records the class name before the content. A null info is written as a
        // null marker and reads back as null.
        dest.writeParcelable(this.info, flags);
    }

    protected FunctionMoreResponseBean(Parcel in) {
        super(in);
        // The class loader lets Parcel find ListInfo by the class name written above.
        this.info = in.readParcelable(ListInfo.class.getClassLoader());
    }

    public static final Creator<FunctionMoreResponseBean> CREATOR = new Creator<FunctionMoreResponseBean>() {
        @Override
        public FunctionMoreResponseBean createFromParcel(Parcel source) {
            return new FunctionMoreResponseBean(source);
        }

        @Override
        public FunctionMoreResponseBean[] newArray(int size) {
            return new FunctionMoreResponseBean[size];
        }
    };

    public static class ListInfo implements Parcelable {
        private boolean isLastPage;
        private List<CategoryBean> list;

        public ListInfo() {
        }

        /**
         * The getter name doubles the prefix because the field itself is called isLastPage.
         */
        public boolean isIsLastPage() {
            return isLastPage;
        }

        public void setIsLastPage(boolean isLastPage) {
            this.isLastPage = isLastPage;
        }

        public List<CategoryBean> getList() {
            return list;
        }

        public void setList(List<CategoryBean> list) {
            this.list = list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.isLastPage ? (byte) 1 : (byte) 0);
            // writeTypedList stores the size and then each element. A null list is written as -1,
            // and createTypedArrayList returns null for it.
            dest.writeTypedList(this.list);
        }

        protected ListInfo(Parcel in) {
            this.isLastPage = in.readByte() != 0;
            this.list = in.createTypedArrayList(CategoryBean.CREATOR);
        }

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
