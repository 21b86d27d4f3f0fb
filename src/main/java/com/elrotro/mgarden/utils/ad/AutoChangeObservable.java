/*
 * Singleton observable whose notify methods mark it changed first, so every call passes the change
 * check in the inherited notification logic.
 */
package com.elrotro.mgarden.utils.ad;

public class AutoChangeObservable extends ObservableSupport {
    static AutoChangeObservable instance = new AutoChangeObservable();

    public static AutoChangeObservable getInstance() {
        return instance;
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
