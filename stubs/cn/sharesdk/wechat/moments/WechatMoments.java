// Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: the name of the WeChat moments share/sign-in target.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
