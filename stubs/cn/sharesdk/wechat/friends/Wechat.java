// Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: the name of the WeChat share/sign-in target.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
