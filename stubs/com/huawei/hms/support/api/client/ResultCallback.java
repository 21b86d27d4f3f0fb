// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: receives the result of an HMS call.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
