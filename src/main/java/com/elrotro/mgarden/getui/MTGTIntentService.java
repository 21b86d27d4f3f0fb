/*
 * Handles Getui push SDK callbacks. When a client id arrives, it attaches three fixed tags to the
 * device through PushManager and logs a message chosen by the returned code. When a transmitted
 * message's payload text is exactly "main", it finds a launcher activity in package
 * com.elrotro.appstore.ma and starts it in a new task. The other callbacks have empty bodies.
 */
package com.elrotro.mgarden.getui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.orhanobut.logger.Logger;

import java.util.List;

public class MTGTIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int i) {
    }

    @Override
    public void onReceiveClientId(Context context, String cid) {
        //这里表示设置标签
        if (!TextUtils.isEmpty(cid)) {
            String[] TAGS = {"baiduMa", "release", "57"};
            Tag[] tagParam = new Tag[TAGS.length];
            for (int i = 0; i < TAGS.length; i++) {
                Tag tag = new Tag();
                tag.setName(TAGS[i]);
                tagParam[i] = tag;
            }
            // The third argument is the current time in milliseconds as a decimal string; the
            // returned int picks the log text below, e.g. 0 selects the success text.
            int ret = PushManager.getInstance().setTag(context, tagParam, System.currentTimeMillis() + "");
            // Stays as the logged text for any return code not listed in the switch.
            String tagResult = "设置标签失败,未知异常";
            switch (ret) {
                case 0:
                    tagResult = "设置标签成功";
                    break;
                case 20003:
                    tagResult = "设置标签失败, 标签重复";
                    break;
                case 20001:
                    tagResult = "设置标签失败, tag数量过大, 最大不能超过200个";
                    break;
                case 20002:
                    tagResult = "设置标签失败, 频率过快, 两次间隔应大于1s";
                    break;
                case 20006:
                    tagResult = "设置标签失败, tag 为空";
                    break;
                case 20004:
                    tagResult = "设置标签失败, 服务未初始化成功";
                    break;
                case 20008:
                    tagResult = "还未登陆成功";
                    break;
                case 20005:
                    tagResult = "设置标签失败, 未知异常";
                    break;
                case 20009:
                    tagResult = "该应用已经在黑名单中,请联系售后支持!";
                    break;    
                case 20010:
                    tagResult = "已存 tag 超过限制";
                    break;    
                default:
                    break;
            }
            Logger.i(tagResult);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Payload bytes are decoded with the platform default charset, and the comparison is exact
        // and case-sensitive, so "Main" or "main " start nothing.
        String data = new String(msg.getPayload());
        if (TextUtils.equals(data, "main")) {

            try {
                //直接打开启动页面
                PackageManager packageManager = context.getPackageManager();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setPackage("com.elrotro.appstore.ma");
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(i, PackageManager.MATCH_ALL);
                // If the package is not installed or has no launcher activity, the list is empty
                // and nothing is started.
                if (resolveInfos != null && resolveInfos.size() != 0) {
                    ResolveInfo info = resolveInfos.get(0);
                    // A fresh intent targets the first match by explicit component;
                    // FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from a
                    // service context rather than an activity.
                    i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    i.setComponent(cn);
                    context.startActivity(i);
                }
            } catch (Exception e) {
                // Any failure during lookup or launch is printed and dropped, so the push callback
                // itself returns normally.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }
}
