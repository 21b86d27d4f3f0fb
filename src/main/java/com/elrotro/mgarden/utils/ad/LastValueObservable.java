/*
 * Singleton observable that keeps the last notification sent while no observer is registered and
 * replays it to the next observer added. Both overrides hold the instance lock, so storing and
 * replaying cannot interleave.
 */
package com.elrotro.mgarden.utils.ad;

import java.util.Observer;

public class LastValueObservable extends ObservableSupport {
    private static LastValueObservable instance = new LastValueObservable();
    private Object lastValue;

    private LastValueObservable() {
    }

    public static LastValueObservable getInstance() {
        return instance;
    }

    @Override
    public synchronized void notifyObservers(Object arg) {
        setChanged();
        if (countObservers() == 0) { //no observers, store last value
            // Each later call overwrites it, and it is stored as text, so a null arg becomes
            // "null".
            lastValue = arg + "";
        }
        super.notifyObservers(arg);
    }


    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        if (observer != null){
            if (lastValue != null) {//if there is lastValue, deliver it now that an observer exists
                notifyObservers(lastValue);
                // Cleared after replay so that observers added later do not get it again.
                lastValue = null;
            }
        }
    }
}
