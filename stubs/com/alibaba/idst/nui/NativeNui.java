// Stand-in for the Alibaba intelligent-speech SDK's engine (com.alibaba.idst.nui), which no registry
// serves. No speech engine is present: initialize answers 140001 (engine not created) and the other
// calls answer 140011 (call not allowed in this state) until an engine is initialized, which never
// happens here.
package com.alibaba.idst.nui;

public class NativeNui {

    public static final int SUCCESS = 0;
    public static final int ENGINE_NOT_CREATED = 140001;
    public static final int WRONG_STATE = 140011;

    private INativeNuiCallback callback;

    public int initialize(INativeNuiCallback callback, String parameters, Constants.LogLevel level, boolean saveLog) {
        this.callback = callback;
        return ENGINE_NOT_CREATED;
    }

    public int setParams(String params) {
        return WRONG_STATE;
    }

    public int startDialog(Constants.VadMode vadMode, String dialogParams) {
        return WRONG_STATE;
    }

    public int stopDialog() {
        return WRONG_STATE;
    }

    public int cancelDialog() {
        return WRONG_STATE;
    }

    public int release() {
        callback = null;
        return SUCCESS;
    }
}
