// Stand-in for the Chuanglan (ShanYan) one-key login SDK's manager, which no registry serves.
// No operator one-key login is available here: listeners are only kept and dropped.
package com.chuanglan.shanyan_sdk;

public class OneKeyLoginManager {

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void removeAllListener() {
    }

    public void setAuthThemeConfig(com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig portrait, com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig landscape) {
    }

    /** The login page cannot open here: answers the open listener with a failure (code 1023). */
    public void openLoginAuth(boolean finishOnSuccess, com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener openListener,
                              com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener loginListener) {
        if (openListener != null) {
            openListener.getOpenLoginAuthStatus(1023, "{\"innerDesc\":\"one-key login is not available\"}");
        }
    }

    public void finishAuthActivity() {
    }
}
