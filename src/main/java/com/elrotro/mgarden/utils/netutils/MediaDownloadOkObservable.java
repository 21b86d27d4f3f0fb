package com.elrotro.mgarden.utils.netutils;

import com.elrotro.mgarden.utils.misc.PortraitDialog;

public class MediaDownloadOkObservable extends PortraitDialog {
    static MediaDownloadOkObservable instance = new MediaDownloadOkObservable();

    private MediaDownloadOkObservable() {
    }

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }

    public static MediaDownloadOkObservable getInstance() {
        return instance;
    }
}
