// Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: hands out share targets by name.
package cn.sharesdk.framework;

public class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
