/*
 * Singleton broadcaster with a private constructor: each notifyObservers overload calls setChanged
 * first, then passes the optional argument to the ObservableSupport broadcast.
 */
package com.elrotro.mgarden.utils.ad;

public class SignalHub extends ObservableSupport {

    private static SignalHub instance = new SignalHub();

    private SignalHub() {
    }

    public static SignalHub getInstance() {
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
