/*
 * Pairs a uri string with a map of named values and carries both through a Parcel.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class DatabaseInsert implements Parcelable {
    public static final Creator<DatabaseInsert> CREATOR = new Creator<DatabaseInsert>() {
        @Override
        public DatabaseInsert createFromParcel(Parcel in) {
            return new DatabaseInsert(in);
        }

        @Override
        public DatabaseInsert[] newArray(int size) {
            return new DatabaseInsert[size];
        }
    };
    private String uri;
    private HashMap<String, Object> values;

    public HashMap<String, Object> getValues() {
        return values;
    }

    public void setValues(HashMap<String, Object> values) {
        this.values = values;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public DatabaseInsert() {
    }

    protected DatabaseInsert(Parcel in) {
        uri = in.readString();
        // values goes through Java serialization, so every value in the map must be Serializable
        // or writing fails. The cast back to HashMap is unchecked, and a null map is written and
        // read back as null.
        values = (HashMap<String, Object>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeSerializable(values);
    }
}
