// Stand-in for the CyberLink DLNA engine (com.charonchui.cyberlink), which no registry serves:
// the service that searched the network for media renderers. No UPnP search runs here; renderers
// are put into DLNAContainer (addDevice) by whoever knows them.
package com.charonchui.cyberlink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DLNAService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
