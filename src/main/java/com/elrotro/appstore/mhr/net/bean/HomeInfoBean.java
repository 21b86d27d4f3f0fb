/*
 * Groups an AppDisplayInfoBean and a BannerConfigInfoBean into one Parcelable. Each is written as
 * a nested Parcelable, appDisplay first, and read back in the same order.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeInfoBean implements Parcelable {

    public static final Creator<HomeInfoBean> CREATOR = new Creator<HomeInfoBean>() {
        @Override
        public HomeInfoBean createFromParcel(Parcel in) {
            return new HomeInfoBean(in);
        }

        @Override
        public HomeInfoBean[] newArray(int size) {
            return new HomeInfoBean[size];
        }
    };

    public AppDisplayInfoBean appDisplay;
    public BannerConfigInfoBean rollTimeConfigCommand;

    public AppDisplayInfoBean getAppDisplay() {
        return appDisplay;
    }

    public void setAppDisplay(AppDisplayInfoBean appDisplay) {
        this.appDisplay = appDisplay;
    }

    public BannerConfigInfoBean getRollTimeConfigCommand() {
        return rollTimeConfigCommand;
    }

    public void setRollTimeConfigCommand(BannerConfigInfoBean rollTimeConfigCommand) {
        this.rollTimeConfigCommand = rollTimeConfigCommand;
    }

    public HomeInfoBean() {
    }

    /**
     * Rebuilds each nested object with its own class's loader so Parcel can find its CREATOR.
     * Reads follow the order writeToParcel uses, and a null written for either field reads back as
     * null.
     */
    protected HomeInfoBean(Parcel in) {
        appDisplay = in.readParcelable(AppDisplayInfoBean.class.getClassLoader());
        rollTimeConfigCommand = in.readParcelable(BannerConfigInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the parcel constructor: appDisplay, then
        // rollTimeConfigCommand.
        dest.writeParcelable(this.appDisplay, flags);
        dest.writeParcelable(this.rollTimeConfigCommand, flags);
    }
}
