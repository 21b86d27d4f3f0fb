/*
 * A single shared observable whose notifyObservers marks itself changed before delegating, so
 * callers need not call setChanged themselves.
 */
package com.elrotro.mgarden.book.view;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

public class SharedModel extends ObservableSupport {

    public static SharedModel INSTANCE = new SharedModel();

    private SharedModel() {

    }

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
