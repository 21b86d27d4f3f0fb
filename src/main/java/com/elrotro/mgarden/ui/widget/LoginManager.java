package com.elrotro.mgarden.ui.widget;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

/**
 * Tells the home screen that a web page signed the user in (the JS bridge's {@code syncOK});
 * the argument is the page's {@code UserResult.LoginResult}.
 */
public class LoginManager extends ObservableSupport {
    static LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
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
