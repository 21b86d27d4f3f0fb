/*
 * Adds an avatar URL to the base response and parcels it after the base class's result,
 * description and system time. The Parcel constructor calls super(in) first, and writeToParcel
 * calls the parent first, so both sides stay aligned.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AvatarBean extends BResponceBean {

	/**
	 * Its own CREATOR means unparcelling builds an AvatarBean and reads the URL, rather than going
	 * through the parent's CREATOR and building the base type.
	 */
	public static final Creator<AvatarBean> CREATOR = new Creator<AvatarBean>() {
		@Override
		public AvatarBean createFromParcel(Parcel in) {
			return new AvatarBean(in);
		}

		@Override
		public AvatarBean[] newArray(int size) {
			return new AvatarBean[size];
		}
	};

	private String headPortraitUrl;

	public AvatarBean() {
	}

	protected AvatarBean(Parcel in) {
		super(in);
		headPortraitUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getHeadPortraitUrl() {
		return headPortraitUrl;
	}

	public void setHeadPortraitUrl(String headPortraitUrl) {
		this.headPortraitUrl = headPortraitUrl;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(headPortraitUrl);
	}
}
