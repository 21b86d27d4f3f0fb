/*
 * Groups the content of a detail page: a free entry, a list of page entries, a purchase part and a
 * title, each its own Parcelable bean. writeToParcel and the Parcel constructor handle the four in
 * the same order, mixing class-tagged single objects with an untagged typed list.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DetailsInfoBean implements Parcelable{

    private EntityBean freeBook;
    private List<EntityBean> pageContent;
    private PurchaseBean purchase;
    private TitleBean title;

    public EntityBean getFreeBook() {
        return freeBook;
    }

    public void setFreeBook(EntityBean freeBook) {
        this.freeBook = freeBook;
    }

    public List<EntityBean> getPageContent() {
        return pageContent;
    }

    public void setPageContent(List<EntityBean> pageContent) {
        this.pageContent = pageContent;
    }

    public PurchaseBean getPurchase() {
        return purchase;
    }

    public void setPurchase(PurchaseBean purchase) {
        this.purchase = purchase;
    }

    public TitleBean getTitle() {
        return title;
    }

    public void setTitle(TitleBean title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name, so freeBook, purchase and title may each be null
        // or a subclass and still read back.
        dest.writeParcelable(this.freeBook, flags);
        dest.writeTypedList(this.pageContent);
        dest.writeParcelable(this.purchase, flags);
        dest.writeParcelable(this.title, flags);
    }

    public DetailsInfoBean() {
    }

    /**
     * Each readParcelable gets the owning class's loader so the stored class name can be resolved.
     */
    protected DetailsInfoBean(Parcel in) {
        this.freeBook = in.readParcelable(EntityBean.class.getClassLoader());
        // pageContent is read with EntityBean.CREATOR, so any subclass element is rebuilt as a
        // plain EntityBean.
        this.pageContent = in.createTypedArrayList(EntityBean.CREATOR);
        this.purchase = in.readParcelable(PurchaseBean.class.getClassLoader());
        this.title = in.readParcelable(TitleBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<DetailsInfoBean> CREATOR = new Parcelable.Creator<DetailsInfoBean>() {
        @Override
        public DetailsInfoBean createFromParcel(Parcel source) {
            return new DetailsInfoBean(source);
        }

        @Override
        public DetailsInfoBean[] newArray(int size) {
            return new DetailsInfoBean[size];
        }
    };
}
