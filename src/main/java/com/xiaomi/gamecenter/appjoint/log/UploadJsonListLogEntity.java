/*
 * Wraps a mutable list of UploadJsonLogEntity items behind a getter and setter; the
 * package-private constructor leaves an empty ArrayList in place.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

import java.util.ArrayList;
import java.util.List;

public class UploadJsonListLogEntity {
    public static ChangeQuickRedirect changeQuickRedirect;
    protected List<UploadJsonLogEntity> logList = new ArrayList<>();

    UploadJsonListLogEntity() {
    }

    public List<UploadJsonLogEntity> getLogList() {
        return this.logList;
    }

    /**
     * Stores the caller's reference as given, so passing null makes getLogList return null.
     */
    public void setLogList(List<UploadJsonLogEntity> list) {
        this.logList = list;
    }
}
