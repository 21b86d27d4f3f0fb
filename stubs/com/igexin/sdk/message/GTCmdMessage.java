// Stand-in for the GeTui push SDK (com.igexin.sdk.message), which no registry serves: the result of a
// push command (for example setting tags).
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
