/*
 * Describes a content-provider style update as a Parcelable: a target uri string, a selection with
 * its arguments, and a map of column names to new values. The map is written with Java
 * serialization inside the parcel, while the other fields use plain Parcel writes. Both sides
 * handle the fields in the same order.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class DatabaseUpdate implements Parcelable {
    public static final Creator<DatabaseUpdate> CREATOR = new Creator<DatabaseUpdate>() {
        @Override
        public DatabaseUpdate createFromParcel(Parcel in) {
            return new DatabaseUpdate(in);
        }

        @Override
        public DatabaseUpdate[] newArray(int size) {
            return new DatabaseUpdate[size];
        }
    };
    private String uri;
    private String selection;
    private String[] selectionArgs;
    /**
     * Every value must be Serializable, because writeSerializable serializes the whole map; a
     * value that is not makes writeToParcel throw.
     */
    private HashMap<String, Object> values;

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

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

    public DatabaseUpdate() {
    }

    protected DatabaseUpdate(Parcel in) {
        uri = in.readString();
        selection = in.readString();
        selectionArgs = in.createStringArray();
        // The cast is unchecked. A null map written by writeSerializable reads back as null.
        values = (HashMap<String, Object>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(selection);
        dest.writeStringArray(selectionArgs);
        dest.writeSerializable(values);
    }


}
