package com.elrotro.mgarden.login;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

/**
 * Carries a login request from the web pages (the JS bridge's {@code login(text)}) to the
 * login stage, which observes it.
 */
public class LoginEventBus extends ObservableSupport {
    static LoginEventBus instance = new LoginEventBus();

    public static LoginEventBus getInstance() {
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
