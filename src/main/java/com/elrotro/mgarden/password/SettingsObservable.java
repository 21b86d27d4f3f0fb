/*
 * Package-visible singleton observable that marks itself changed every time notifyObservers is
 * called.
 */
package com.elrotro.mgarden.password;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

public class SettingsObservable extends ObservableSupport {
    static SettingsObservable INSTANCE = new SettingsObservable();

    @Override
    public void notifyObservers() {
        // Set here first so callers never need to call setChanged themselves.
        setChanged();
        super.notifyObservers();
    }


}
