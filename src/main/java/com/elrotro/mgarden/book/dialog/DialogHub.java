package com.elrotro.mgarden.book.dialog;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

/**
 * Signals that a lesson opened outside the game (the interior browser of the writing course)
 * has closed, so the level screens can save and refresh the lesson just studied.
 */
public class DialogHub extends ObservableSupport {

    private static final DialogHub instance = new DialogHub();

    private DialogHub() {
    }

    public static DialogHub getInstance() {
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
