/*
 * Handles a successful OAuth login by posting a single Runnable through NetAction.postRunnable.
 * When it runs, the returned JSON becomes the signed-in user's info, the login type is saved to
 * settings, and channel data is stored. The login stage then fades into LoginGame's overlay stage.
 * The old stage is disposed and loadedStage is cleared once the fade ends.
 */
package com.elrotro.mgarden.ui.login;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.AppManager;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;

class HuaweiLoginCallback implements AppManager.OAuthLoginSucceedCallback {
    final LevelListFragment fragment;

    HuaweiLoginCallback(LevelListFragment fragment) {
        this.fragment = fragment;
    }

    public void onLoginSucceed(HashMap<String, String> params, final String json) {
        NetAction.postRunnable(new Runnable() {
            public void run() {
                // A fragment that has left its stage before the runnable runs has no stage to fade
                // from, so the whole hand-off is skipped.
                if (fragment.getStage() != null) {
                    final UserResult.LoginResult result = JSONObject.parseObject(json, UserResult.LoginResult.class);
                    UserInfo.init(result.getInfo());
                    Preferences p = PreferenceStore.getSettingsPreferences();
                    p.putInteger("otherTypeLoginType", 3);
                    // flush writes the new login type through to storage at once instead of
                    // leaving it pending in the Preferences object.
                    p.flush();
                    // saveClsAndCh receives the ch and cls fields of the parsed result and is
                    // handed to AdManager.executor instead of being called inline.
                    AdManager.executor.execute(new Runnable() {
                        public void run() {
                            Platform.get().getAppManager().saveClsAndCh(result.getCh(), result.getCls());
                        }
                    });
                    // On the first login, overlayStage is built from the app helper for this
                    // package and registered with sharedResources, and the fade targets
                    // sharedResources. On later logins the fade goes straight to the existing
                    // overlayStage.
                    if (LoginGame.getInstance().overlayStage == null) {
                        LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                        LoginGame.getInstance().sharedResources.setAppHelper(LoginGame.getInstance().overlayStage);
                        Transitions.fadeTransition((BaseStage)fragment.getStage(), LoginGame.getInstance().sharedResources, new Runnable() {
                            public void run() {
                                fragment.getStage().dispose();
                                fragment.loadedStage = null;
                            }
                        });
                    } else {
                        Transitions.fadeTransition((BaseStage)fragment.getStage(), LoginGame.getInstance().overlayStage, new Runnable() {
                            public void run() {
                                fragment.getStage().dispose();
                                fragment.loadedStage = null;
                            }
                        });
                    }
                }

            }
        });
    }
}
