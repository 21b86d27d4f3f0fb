/*
 * Holds a uid string and a token string and parcels them as two strings, uid first and then token.
 * The Parcel constructor reads them back in the same order. If either side swapped them, the two
 * values would be silently exchanged, because both slots are strings and nothing checks which is
 * which.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyLoginInfoBean implements Parcelable {

    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        // Null is allowed for either value; readString hands it back as null.
        dest.writeString(this.token);
    }

    public ThirdPartyLoginInfoBean() {
    }

    protected ThirdPartyLoginInfoBean(Parcel in) {
        this.uid = in.readString();
        // Must be read second, matching the write order above.
        this.token = in.readString();
    }

    public static final Parcelable.Creator<ThirdPartyLoginInfoBean> CREATOR = new Parcelable
            .Creator<ThirdPartyLoginInfoBean>() {
        @Override
        public ThirdPartyLoginInfoBean createFromParcel(Parcel source) {
            return new ThirdPartyLoginInfoBean(source);
        }

        @Override
        public ThirdPartyLoginInfoBean[] newArray(int size) {
            return new ThirdPartyLoginInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
