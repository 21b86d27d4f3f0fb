/*
 * Carries one activity lifecycle event so it can be written to a Parcel and rebuilt from it: the
 * package and activity, the kind of callback, an optional Bundle, and whether the activity is the
 * main one. writeToParcel and CREATOR.createFromParcel share a fixed field order, store the enum
 * as its ordinal and store the flag as 1 or 0. toString, writeToParcel and the CREATOR methods
 * first call PatchProxy.proxy and return its result when it reports the call as supported.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class LifecycleInfo implements Parcelable {
    /**
     * Passed to the PatchProxy.proxy calls in toString and writeToParcel; the CREATOR keeps its
     * own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private String packageName;
    private String activity;
    private Bundle bundle;
    /**
     * Written as its ordinal, so it must be set before writeToParcel; a null type makes
     * getType().ordinal() throw NullPointerException.
     */
    private LifecycleType type;
    private boolean isMainAcitivity;

    public String getActivity() {
        return activity;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getPackageName() {
        return packageName;
    }

    public LifecycleType getType() {
        return type;
    }

    public boolean isMainAcitivity() {
        return isMainAcitivity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setIsMainAcitivity(boolean isMainAcitivity) {
        this.isMainAcitivity = isMainAcitivity;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(LifecycleType type) {
        this.type = type;
    }

    /**
     * The constant order is part of the parcel format because ordinals are written, e.g.
     * onActivityPaused travels as 3; reordering or inserting constants changes what a stored int
     * decodes to.
     */
    public enum LifecycleType {
        onActivityCreated,
        onActivityStarted,
        onActivityResumed,
        onActivityPaused,
        onActivityStopped,
        onActivityDestroyed,
        onActivitySaveInstanceState;

        public static ChangeQuickRedirect changeQuickRedirect;
    }


    @Override
    public String toString() {
        // When the proxy reports the call as supported, its result replaces the string built
        // below; 598 is this method's own number among the proxied calls.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 598, new Class[0], String.class);
        if (result.isSupported)
            return (String) result.result;
        return "LifecycleInfo{" +
                "packageName='" + packageName + '\'' +
                ", activity='" + activity + '\'' +
                ", bundle=" + bundle +
                ", type=" + type +
                ", isMainAcitivity=" + isMainAcitivity +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are flagged, hence 0.
        return 0;
    }

    /**
     * Rebuilds instances by reading the fields in exactly the order writeToParcel writes them.
     */
    public static final Creator<LifecycleInfo> CREATOR = new Creator<LifecycleInfo>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public LifecycleInfo createFromParcel(Parcel parcel) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 599, new Class[]{Parcel.class}, LifecycleInfo.class);
            if (result.isSupported)
                return (LifecycleInfo) result.result;
            LifecycleInfo info = new LifecycleInfo();
            info.setPackageName(parcel.readString());
            info.setActivity(parcel.readString());
            info.setBundle(parcel.readBundle());
            // Maps the written ordinal back through values(); an int outside 0 to 6 makes the
            // array index throw.
            info.setType(LifecycleType.values()[parcel.readInt()]);
            // Only 1 decodes as true; any other int, including 0, gives false.
            info.setIsMainAcitivity(parcel.readInt() == 1);
            return info;
        }

        @Override
        public LifecycleInfo[] newArray(int size) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{size}, this, changeQuickRedirect, false, 600, new Class[]{int.class}, Object[].class);
            if (result.isSupported)
                return (LifecycleInfo[]) result.result;
            return new LifecycleInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A supported proxy result skips this body, so nothing is written to the parcel here.
        if (PatchProxy.proxy(new Object[]{parcel, flags}, this, changeQuickRedirect, false, 597, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        parcel.writeString(getPackageName());
        parcel.writeString(getActivity());
        parcel.writeBundle(getBundle());
        // Example: onActivityResumed is stored as 2 and read back by values()[2].
        parcel.writeInt(getType().ordinal());
        parcel.writeInt(isMainAcitivity() ? 1 : 0);
    }
}
