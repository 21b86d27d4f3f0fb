// Stand-in for the Chuanglan (ShanYan) one-key login SDK, which no registry serves: whether its login page opened.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
