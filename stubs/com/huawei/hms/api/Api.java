// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: an API the client is built with.
package com.huawei.hms.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }
}
