/*
 * An observable base whose subclasses decide whether learning is allowed and handle rest
 * notifications.
 */
package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;
import com.elrotro.mgarden.utils.ad.ObservableSupport;

public abstract class LearningControl extends ObservableSupport {
    /**
     * These abstract methods have package-private access, so only subclasses in this package can
     * implement them.
     */
    abstract void init(Application application);
    abstract void pause();
    abstract void active();
    abstract boolean canLearn();
    abstract void restReminderNotification();
    abstract void restNotification();
}
