/*
 * Extends the list log entity with a MonitorData field, and the public constructor sets both the
 * list and the monitor data. The list accessors call PatchProxy.proxy first and fall back to the
 * parent's getter or setter when isSupported is false. The monitor accessors read and write the
 * field directly.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.List;

public class UploadJsonPayMonitorEntity extends UploadJsonListLogEntity {
    public static ChangeQuickRedirect changeQuickRedirect;
    private MonitorData monitorInfo;

    public UploadJsonPayMonitorEntity(List<UploadJsonLogEntity> list, MonitorData monitorData) {
        // Replaces the empty list that the parent constructor created with the caller's list,
        // which may be null.
        this.logList = list;
        this.monitorInfo = monitorData;
    }

    @Override
    public List getLogList() {
        // Returns the proxy's result when isSupported is true; otherwise returns the inherited
        // list.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 738, new Class[0], List.class);
        if (proxy.isSupported) {
            return (List) proxy.result;
        }
        return super.getLogList();
    }

    @Override
    public void setLogList(List list) {
        // The parent setter runs only when the proxy reports no support, so a supported proxy
        // leaves logList unchanged.
        if (!PatchProxy.proxy(new Object[]{list}, this, changeQuickRedirect, false, 737, new Class[]{List.class}, Void.TYPE).isSupported) {
            super.setLogList(list);
        }
    }

    public MonitorData getMonitorInfo() {
        return this.monitorInfo;
    }

    public void setMonitorInfo(MonitorData monitorData) {
        this.monitorInfo = monitorData;
    }
}
