/*
 * Applies sync requests that arrive as service start intents, chosen by the "cmd" extra compared
 * without regard to case. "syncLogin" builds a new shared UserInfo from the LoginResponseBean in
 * "data", then saves its levels through LevelManager, and only then notifies observers with
 * "login", so observers see the user and levels already in place. "syncUser" edits the existing
 * UserInfo in place and does nothing when none has been set up; any other command is ignored.
 */
package com.elrotro.mgarden;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.netutils.UserInfo;

/**
 * 由Android service维护的游戏执行的服务
 * 通过intent，发送一个同步数据的请求
 *
 * cmd   具体同步的命令
 * data  同步的数据
 */
public class GameDataSyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work reaches this service only through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("syncLogin".equalsIgnoreCase(intent.getStringExtra("cmd"))) {
                LoginResponseBean bean = intent.getParcelableExtra("data");
                UserInfo info = new UserInfo();
                info.setUid(bean.getInfo().getUid());
                info.setToken(bean.getInfo().getToken());
                info.setAlias(bean.getInfo().getAlias());
                info.setSex(bean.getInfo().getSex());
                info.setBirthday(bean.getInfo().getBirthday());
                info.setPhone(bean.getInfo().getPhone());
                info.setCreateTime(bean.getInfo().getCreateTime());
                info.setOpenId(bean.getInfo().getOpenId());
                info.setLogin(bean.getInfo().isLogin());
                info.setHasPassword(bean.getInfo().isHasPassword());
                UserInfo.init(info);

                LevelManager.getInstance().saveLevels(bean.getLevel());

                SqljetDatabaseOpenHelper.getInstance().notifyObservers("login");
            } else if ("syncUser".equalsIgnoreCase(intent.getStringExtra("cmd"))) {
                UserInfo info = UserInfo.get();
                if (info != null) {
                    // Missing "birthday" or "sex" extras overwrite the stored values with 0.
                    // "alias" is replaced only when the extra is non-empty, so an absent alias
                    // keeps the old one.
                    info.setBirthday(intent.getLongExtra("birthday", 0));
                    info.setSex(intent.getIntExtra("sex", 0));
                    if (!TextUtils.isEmpty(intent.getStringExtra("alias"))) {
                        info.setAlias(intent.getStringExtra("alias"));
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
