// Stand-in for the Alibaba intelligent-speech SDK (com.alibaba.idst.nui), which no registry serves:
// a recognition result (the JSON text of the result).
package com.alibaba.idst.nui;

public class AsrResult {
    public boolean finish;
    public int resultCode;
    public String asrResult;

    public AsrResult() {
    }

    public AsrResult(boolean finish, int resultCode, String asrResult) {
        this.finish = finish;
        this.resultCode = resultCode;
        this.asrResult = asrResult;
    }
}
