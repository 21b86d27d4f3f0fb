/*
 * A lazily created shared observable that marks itself changed before delegating each
 * notification, so callers need not call setChanged first.
 */
package com.elrotro.mgarden.utils.ad;

public class ObservableNotifier extends ObservableSupport {

    static ObservableNotifier instance;

    public static ObservableNotifier getInstance() {
        if (instance == null) {
            synchronized (ObservableNotifier.class) {
                instance = new ObservableNotifier();
            }
        }
        return instance;
    }

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
