/*
 * Holds a signed-in account's numeric uid, session id, nickname, head image and union id, and
 * moves them through a Parcel. The Parcel constructor and writeToParcel use the same order, a long
 * followed by four strings, and CREATOR.createFromParcel simply delegates to that constructor.
 * writeToParcel, getUid and the CREATOR methods first call PatchProxy.proxy and return its result
 * when it reports the call as supported.
 */
package com.xiaomi.gamecenter.appjoint.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class MiAccountInfo implements Parcelable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Kept as a long but exposed by getUid only as its decimal string.
     */
    private long uid;
    private String sessionId;
    private String nickName;
    private String headImg;
    private String unionId;

    public MiAccountInfo() {
    }

    /**
     * Delegates with unionId set to an empty string rather than left null.
     */
    public MiAccountInfo(long uid, String sessionId, String nickName, String headImg) {
        this(uid, sessionId, nickName, headImg, "");
    }

    public MiAccountInfo(long uid, String sessionId, String nickName, String headImg, String unionId) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.nickName = nickName;
        this.headImg = headImg;
        this.unionId = unionId;
    }


    /**
     * Reads in exactly the order writeToParcel writes: the long uid first, then sessionId,
     * nickName, headImg and unionId; any change on one side must be mirrored on the other.
     */
    public MiAccountInfo(Parcel in) {
        uid = in.readLong();
        sessionId = in.readString();
        nickName = in.readString();
        headImg = in.readString();
        unionId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // When the proxy reports the call as supported, the body is skipped and nothing is
        // written.
        if (PatchProxy.proxy(new Object[]{parcel, i}, this, changeQuickRedirect, false, 609, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        parcel.writeLong(uid);
        parcel.writeString(sessionId);
        parcel.writeString(nickName);
        parcel.writeString(headImg);
        parcel.writeString(unionId);
    }

    public static final Creator<MiAccountInfo> CREATOR = new Creator<MiAccountInfo>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public MiAccountInfo createFromParcel(Parcel in) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{in}, this, changeQuickRedirect, false, 611, new Class[]{Parcel.class}, MiAccountInfo.class);
            if (result.isSupported)
                return (MiAccountInfo) result.result;
            // All field reading is delegated to the Parcel constructor.
            return new MiAccountInfo(in);
        }

        @Override
        public MiAccountInfo[] newArray(int size) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{size}, this, changeQuickRedirect, false, 612, new Class[]{int.class}, Object[].class);
            if (result.isSupported)
                return (MiAccountInfo[]) result.result;
            return new MiAccountInfo[size];
        }
    };

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Example: uid 1234567 gives "1234567"; a negative long keeps its minus sign.
     */
    public String getUid() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 610, new Class[0], String.class);
        if (result.isSupported)
            return (String) result.result;
        return String.valueOf(uid);
    }

    public String getUnionId() {
        return unionId;
    }

}
