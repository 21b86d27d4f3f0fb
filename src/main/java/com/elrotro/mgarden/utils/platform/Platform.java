/*
 * Holds one process-wide Platform that carries the AppManager and an optional keyboard listener.
 * init replaces it, get reads it, and onDestroy clears it. get returns null before init and after
 * a matching onDestroy.
 */
package com.elrotro.mgarden.utils.platform;

public class Platform {

    private static Platform instance;

    public static void init(AppManager appManager) {
        synchronized (Platform.class) {
            // The old instance's fields are cleared so any caller still holding it sees nulls, not
            // a stale AppManager.
            if (instance != null) {
                instance.appManager = null;
                instance.keyboardChangeListener = null;
            }
            // The new instance starts without a keyboard listener, so the listener must be set
            // again after every init.
            instance = new Platform();
            instance.appManager = appManager;
        }
    }

    public static Platform get() {
        return instance;
    }

    /*
     * 平台相关依赖
     */
    private AppManager appManager;
    private OnKeyboardChangeListener keyboardChangeListener;


    public AppManager getAppManager() {
        return appManager;
    }

    public OnKeyboardChangeListener getKeyboardChangeListener() {
        return keyboardChangeListener;
    }

    public void setKeyboardChangeListener(OnKeyboardChangeListener keyboardChangeListener) {
        this.keyboardChangeListener = keyboardChangeListener;
    }

    public static void onDestroy(Platform platform) {
        // Returns early without locking when nothing is registered or the argument is null.
        if (null == instance || null == platform) {
            return;
        }
        synchronized (Platform.class) {
            // A Platform that init has already replaced is ignored, so destroying an old reference
            // cannot clear the current one.
            if (instance == platform) {
                platform.keyboardChangeListener = null;
                platform.appManager = null;
                instance = null;
            }
        }
    }
}
