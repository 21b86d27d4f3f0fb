package com.elrotro.mgarden.utils.platform;

/** Holds the {@link AppApi} the Android side set (the older form of {@link Platform}). */
public class PlatformHelper {

    private static final PlatformHelper instance = new PlatformHelper();

    private AppApi platform;

    public static PlatformHelper getInstance() {
        return instance;
    }

    public AppApi getPlatform() {
        return platform;
    }

    public void setPlatform(AppApi platform) {
        this.platform = platform;
    }
}
