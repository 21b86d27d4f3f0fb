// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: the base of an HMS call's result.
package com.huawei.hms.support.api.client;

public class Result {
    private Status status = new Status(Status.SERVICE_MISSING, "HMS is not available");

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
