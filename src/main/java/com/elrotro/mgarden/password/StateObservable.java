/*
 * Separate package-visible singleton observable, kept apart from the settings one, with the same
 * self-marking notifyObservers.
 */
package com.elrotro.mgarden.password;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

public class StateObservable extends ObservableSupport {
    static StateObservable INSTANCE = new StateObservable();

    @Override
    public void notifyObservers() {
        // Marking the change before delegating means every call goes through the inherited
        // notification path.
        setChanged();
        super.notifyObservers();
    }


}
