/*
 * Packs the arguments of a content-provider query into a Parcelable: a target uri kept as a
 * String, the projection, the selection and its arguments, a sort order, and a queryUUID string
 * carried alongside. All fields are private, with plain getters and setters. The parcel code
 * writes and reads them in one fixed order, so a field added in one place must go at the same
 * position in the other.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DatabaseQuery implements Parcelable {

    public static final Creator<DatabaseQuery> CREATOR = new Creator<DatabaseQuery>() {
        @Override
        public DatabaseQuery createFromParcel(Parcel in) {
            return new DatabaseQuery(in);
        }

        @Override
        public DatabaseQuery[] newArray(int size) {
            return new DatabaseQuery[size];
        }
    };

    private String uri;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;
    private String queryUUID;

    public String getQueryUUID() {
        return queryUUID;
    }

    public void setQueryUUID(String queryUUID) {
        this.queryUUID = queryUUID;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String[] getProjection() {
        return projection;
    }

    /**
     * Keeps the caller's array reference, so edits to that array before writeToParcel runs show up
     * in the parcel.
     */
    public void setProjection(String[] projection) {
        this.projection = projection;
    }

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

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public DatabaseQuery() {
    }

    /**
     * createStringArray returns null when a null array was written, so an unset projection or
     * selectionArgs comes back through the round trip as null.
     */
    protected DatabaseQuery(Parcel in) {
        uri = in.readString();
        projection = in.createStringArray();
        selection = in.readString();
        selectionArgs = in.createStringArray();
        sortOrder = in.readString();
        queryUUID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeStringArray(projection);
        dest.writeString(selection);
        dest.writeStringArray(selectionArgs);
        dest.writeString(sortOrder);
        dest.writeString(queryUUID);
    }
}
