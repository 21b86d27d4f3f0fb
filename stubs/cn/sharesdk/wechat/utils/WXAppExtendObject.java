// Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: app data inside a WeChat message.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
