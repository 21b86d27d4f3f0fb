// Stand-in for the Chuanglan (ShanYan) one-key login SDK, which no registry serves: the one-key login result.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
