// Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: the name of the QQ share/sign-in target.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
