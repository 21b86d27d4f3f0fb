/*
 * Process-wide broadcaster for items whose download has completed.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.Observable;

public class MediaDownloadOkObservable extends Observable {
    static MediaDownloadOkObservable instance = new MediaDownloadOkObservable();

    private MediaDownloadOkObservable() {
    }

    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable notifies only when its changed flag is set, so the flag is set
        // before every broadcast.
        setChanged();
        super.notifyObservers(data);
    }

    public static MediaDownloadOkObservable getInstance() {
        return instance;
    }
}
