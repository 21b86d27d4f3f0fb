/*
 * Shared broadcaster reached through the public instance field; its synchronized notifyObservers
 * overloads call setChanged before the superclass broadcast.
 */
package com.elrotro.mgarden.utils.ad;

public class NoticeHub extends ObservableSupport {

    public static NoticeHub instance = new NoticeHub();

    @Override
    public synchronized void notifyObservers(Object arg) {
        setChanged();

        super.notifyObservers(arg);
    }

    @Override
    public synchronized void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
