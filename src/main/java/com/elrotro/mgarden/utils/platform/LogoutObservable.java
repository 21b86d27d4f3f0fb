/*
 * A single shared observable that announces logout to its registered observers.
 */
package com.elrotro.mgarden.utils.platform;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

public class LogoutObservable extends ObservableSupport {
    /**
     * Eagerly created once, when the class loads, so getInstance never returns null.
     */
    private static LogoutObservable instance = new LogoutObservable();

    public static LogoutObservable getInstance() {
        return instance;
    }

    @Override
    public void notifyObservers() {
        // The change is marked before delegating, so callers need not mark it themselves.
        setChanged();
        super.notifyObservers();
    }
}
