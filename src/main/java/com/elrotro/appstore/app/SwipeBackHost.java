/*
 * Methods a swipe-back host implements: setup, gesture toggle, finishing after a swipe.
 */
package com.elrotro.appstore.app;

public interface SwipeBackHost {

    void initSwipeBack();

    void setEnableGesture2(boolean enable);

    void finishAfterSwipe();
}
