/*
 * Carries the app's id and key from a MiAppInfo, plus a host package and account kind set later,
 * across intents as a Parcelable. The parcel constructor and writeToParcel must handle the four
 * fields in the same order: id, key, package, account kind name.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.appjoint.utils.AccountType;

/** The app entry the SDK's requests carry: app id and key, host package and account kind. */
public class MiAppEntry implements Parcelable {
    private String newAppId;
    private String appKey;
    private String packageName;
    /**
     * Defaults to the Mi account kind, so an entry never changed parcels as AccountType_MI.
     */
    private AccountType accountType = AccountType.AccountType_MI;

    public MiAppEntry(MiAppInfo info) {
        // A null info leaves id and key null, and packageName stays null until setPackageName is
        // called.
        if (info != null) {
            newAppId = info.getAppId();
            appKey = info.getAppKey();
        }
    }

    protected MiAppEntry(Parcel in) {
        newAppId = in.readString();
        appKey = in.readString();
        packageName = in.readString();
        // The kind travels as its enum name and is rebuilt by valueOf, so a name unknown to
        // AccountType makes reading throw IllegalArgumentException.
        accountType = AccountType.valueOf(in.readString());
    }

    public String getNewAppId() {
        return newAppId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newAppId);
        dest.writeString(appKey);
        dest.writeString(packageName);
        // accountType must be non-null when parceled, since its name() is written.
        dest.writeString(accountType.name());
    }

    public static final Creator<MiAppEntry> CREATOR = new Creator<MiAppEntry>() {
        @Override
        public MiAppEntry createFromParcel(Parcel in) {
            return new MiAppEntry(in);
        }

        @Override
        public MiAppEntry[] newArray(int size) {
            return new MiAppEntry[size];
        }
    };
}
