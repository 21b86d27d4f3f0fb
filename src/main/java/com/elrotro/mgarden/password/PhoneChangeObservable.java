/*
 * Shared observable for phone-number changes; notifyObservers sets the changed flag, then
 * delegates to the parent notification.
 */
package com.elrotro.mgarden.password;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

public class PhoneChangeObservable  extends ObservableSupport {
    public static PhoneChangeObservable instance = new PhoneChangeObservable();

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
