/*
 * Holds a single shared observable whose notifyObservers marks it changed before notifying, so
 * callers need not call setChanged themselves.
 */
package com.elrotro.mgarden.album.classlist;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

public class GardenDataObservable extends ObservableSupport {
    private static GardenDataObservable instance = new GardenDataObservable();
    public static GardenDataObservable getInstance() {
        return instance;
    }

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
