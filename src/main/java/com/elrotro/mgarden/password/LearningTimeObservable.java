/*
 * Shared observable for learning-time changes that sets the changed flag before each notification
 * is handed to the parent.
 */
package com.elrotro.mgarden.password;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

public class LearningTimeObservable extends ObservableSupport{
    public static LearningTimeObservable instance = new LearningTimeObservable();

    @Override
    public void notifyObservers() {
        this.setChanged();
        super.notifyObservers();
    }
}
