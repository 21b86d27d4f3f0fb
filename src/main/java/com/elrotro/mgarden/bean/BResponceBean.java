/*
 * Base server reply with a result code, a description and the server's system time, parcelled in
 * the order int, string, long.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: app服务器恢复数据对象
 * 
 */

public class BResponceBean implements Parcelable {
	public static final Creator<BResponceBean> CREATOR = new Creator<BResponceBean>() {
		@Override
		public BResponceBean createFromParcel(Parcel in) {
			return new BResponceBean(in);
		}

		@Override
		public BResponceBean[] newArray(int size) {
			return new BResponceBean[size];
		}
	};
	private int result;
	private String description;
	private long systemTime;

	public BResponceBean() {
	}

	/**
	 * Subclasses call this first and then read their own fields, so these three reads must stay
	 * first and in this order.
	 */
	protected BResponceBean(Parcel in) {
		result = in.readInt();
		description = in.readString();
		systemTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	public int getResult() {
		return result;
	}

	public long getSystemTime() {
		return systemTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}

	/**
	 * Subclasses call this before writing their own fields; a field added here must also be read
	 * at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(result);
		dest.writeString(description);
		dest.writeLong(systemTime);
	}
}
