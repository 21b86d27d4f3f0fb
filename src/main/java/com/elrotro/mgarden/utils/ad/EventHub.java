/*
 * Process-wide singleton broadcaster: both notifyObservers overloads call setChanged first and
 * then hand the optional argument to the ObservableSupport broadcast.
 */
package com.elrotro.mgarden.utils.ad;

public class EventHub extends ObservableSupport {

    private static EventHub instance = new EventHub();

    public static EventHub getInstance() {
        return instance;
    }

    private EventHub() {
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
