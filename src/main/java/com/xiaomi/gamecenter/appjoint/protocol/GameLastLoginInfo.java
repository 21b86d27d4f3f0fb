/*
 * Holds the game's last login record and passes it through a Parcel. The fields are
 * package-private with no setters, so only code in this package can fill them.
 * GameLastLoginInfoCreator must read them in the order writeToParcel writes: type, uid, session,
 * nickname, time, extra.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/** The game's last login (type, uid, session, nickname, time) as kept between starts. */
public class GameLastLoginInfo implements Parcelable {
    int loginType;
    long uid;
    String session;
    String nickname;
    long lastLoginTime;
    String extra;

    public final int getLoginType() {
        return loginType;
    }

    public final long getUid() {
        return uid;
    }

    public final String getSession() {
        return session;
    }

    public final String getNickname() {
        return nickname;
    }

    public final long getLastLoginTime() {
        return lastLoginTime;
    }

    public final String getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(loginType);
        dest.writeLong(uid);
        dest.writeString(session);
        dest.writeString(nickname);
        dest.writeLong(lastLoginTime);
        dest.writeString(extra);
    }

    public static final Parcelable.Creator CREATOR = new GameLastLoginInfoCreator();
}
