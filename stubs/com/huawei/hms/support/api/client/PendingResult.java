// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: the coming result of an HMS call; as no HMS is
// here, the result (a failure) is handed to the callback at once.
package com.huawei.hms.support.api.client;

import android.os.Looper;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void setResultCallback(Looper looper, ResultCallback<R> callback) {
        setResultCallback(callback);
    }
}
