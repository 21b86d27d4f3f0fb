/*
 * Runnable for a cancelled login: it cancels the pending OAuth future if authorization has not
 * finished, then always tells the layout that the login was cancelled.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import com.xiaomi.account.auth.XiaomiOAuthFutureImpl;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

/**
 * 用户取消登录后处理类
 */
public final class LoginCancelRunnable implements Runnable {

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public final void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1150, new Class[0], Void.TYPE).isSupported) {
            return;
        }
       // Any exception here, including a failed cast of oauthFuture, is only logged, so that
       // onLoginCanceled below still runs.
       try {
         // 授权尚未完成时取消等待中的授权请求
         if(!this.layout.isOAuthCompleted()) {
              ((XiaomiOAuthFutureImpl) this.layout.oauthFuture).cancel(true);
        }
          
    } catch(Exception e) {
         Logger.debug(Logger.getStackTraceString(e));
    }
        
     this.layout.onLoginCanceled();
    }
    
    final ViewLoginLayout layout;
    
    LoginCancelRunnable(ViewLoginLayout layout) {
       this.layout = layout;
    }

}
