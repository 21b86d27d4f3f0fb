/*
 * Base class for the app's modal dialogs, providing window sizing, fullscreen system UI, deferred
 * dismissal and the shared login handling. On start, most subclasses get a window with a fixed
 * width-to-height ratio of 1458:1209, while the login-type dialogs listed in onStart keep their
 * own layout size. After a successful login, saveLoginInfo stores the response in preferences and
 * publishes it to the current process or to the sync service. It then calls saveLevelSettings and
 * syncClassInfo, which write per-class levels and queue the channel/class sync job. Loading
 * indicators are not drawn here but forwarded to whichever known host activity the dialog wraps.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.GameDataSyncService;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.job.ChannelClassSyncJob;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ProgressFetchJob;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.utils.GameActivity;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseDialog extends Dialog {


    /**
     * Bound to the main looper, so a dismissal posted through it always runs on the UI thread,
     * whichever thread called dismiss().
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by dismiss() and onDetachedFromWindow(), so the same instance can be both posted and
     * removed.
     */
    private Runnable dismissRunnable;

    /**
     * Set from the display height only in onStart, and only for dialogs that pass the subclass
     * filter there; for the excluded login dialogs it stays 0.
     */
    protected float screenHeight;
    protected Button confirmButton;

    {
        // An instance initializer runs before every constructor body, so the runnable exists no
        // matter which constructor built the dialog.
        dismissRunnable = () -> dismissDialog();
    }


    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Only the themed constructor applies ImmersionBar, and only when the context is an Activity;
     * any exception it throws is swallowed so dialog creation still succeeds.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        try {
            if (context instanceof Activity) {
                ImmersionBar.with((Activity) context, this)
                        .init();
            }
        } catch (Exception e) {

        }

    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setMessage(String message) {
        // findViewById searches the dialog's content, so this needs a layout with this id to be
        // set first; otherwise the lookup yields null and setText throws.
        TextView tv_message = (TextView) findViewById(R.id.TextView);
        tv_message.setText(message);
    }

    public void setMessage(int resId) {
        TextView tv_title = (TextView) findViewById(R.id.TextView);
        tv_title.setText(resId);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive flags are applied at creation and again on every start, so each showing of
        // the dialog is fullscreen.
        hideSystemUi(getWindow());
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideSystemUi(getWindow());
        // The login, password and birthday dialogs are skipped entirely, so their window keeps the
        // size from their own layout and theme.
        if (!(this instanceof LoginDialog2)
                && !(this instanceof OneKeyLoginDialog) && !(this instanceof PasswordResetDialog)
                && !(this instanceof PasswordLoginDialog)
                && !(this instanceof BirthdayDialog)
        ) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

            int srceenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int srceenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            screenHeight = srceenHeight;

            // Landscape case: the height is 90% of the screen, capped at 1350 px, and the width
            // follows from the ratio. For a 2340x1080 screen, 1080*0.9 = 972 stays under the cap,
            // and the width becomes 972*1458/1209 ≈ 1172.
            if (srceenWidth > srceenHeight) {
                if (this instanceof OneKeyLoginDialog) {
                    layoutParams.width = (int) (srceenWidth * 0.55f);
                } else {
                    layoutParams.height = (int) (srceenHeight * 0.9);
                    layoutParams.height = (int) Math.min(layoutParams.height, 1350);
                    layoutParams.width = (int) (layoutParams.height * 1458 / 1209f);
                }
            } else {
                // Portrait case: the width is 95% of the screen and the height follows from the
                // same ratio. For a 1080-wide screen, the width is 1026 and the height is
                // 1026*1209/1458 ≈ 850.
                layoutParams.width = (int) (srceenWidth * 0.95f);
                if (!(this instanceof OneKeyLoginDialog)) {
                    layoutParams.height = (int) (layoutParams.width * 1209f / 1458);
                }
            }
            // Only the computed attributes are written back; the window's other attributes are
            // left as they were.
            getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Works as a throttle: while the shared countdown is still running, the call returns without
     * sending anything.
     */
    void sendVerifyCode(String phone) {
        if (!VerifyCodeCountdown.getInstance().isExpired())
            return;
        // The countdown starts before the request is sent, so a second tap in the meantime is
        // rejected even if the first request has not returned yet.
        VerifyCodeCountdown.getInstance().start(0, phone);
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        ApiClient.postAsync(ApiUrls.verificationCodeUrl, map, new JsonCallback<BResponceBean>(BResponceBean.class) {
            @Override
            public void onSuccess(BResponceBean bResponceBean) {
                // Only success is overridden here: the server's description is shown as a toast.
                ToastUtils.showToast(bResponceBean.getDescription());
            }


        });


    }


    /**
     * Unwraps one ContextThemeWrapper layer to reach the host and forwards to the first of the
     * three known host types it matches. With any other host, nothing is shown.
     */
    protected final void showLoading(String text) {
        if (getContext() != null && getContext() instanceof ContextThemeWrapper) {
            if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof AndroidLauncher) {
                ((AndroidLauncher) ((ContextThemeWrapper) getContext()).getBaseContext()).showLoading(text);
            } else if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof BaseActivity) {
                ((BaseActivity) ((ContextThemeWrapper) getContext()).getBaseContext()).showLoading(text);
            } else if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof GameActivity) {
                ((GameActivity) ((ContextThemeWrapper) getContext()).getBaseContext()).showLoading(text);
            }
        }
    }


    /**
     * Same dispatch as showLoading(String), passing the timeout through unchanged to the host.
     */
    protected final void showLoading(String text, int timeoutMills) {
        if (getContext() != null && getContext() instanceof ContextThemeWrapper) {
            if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof AndroidLauncher) {
                ((AndroidLauncher) ((ContextThemeWrapper) getContext()).getBaseContext()).showLoading(text, timeoutMills);
            } else if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof BaseActivity) {
                ((BaseActivity) ((ContextThemeWrapper) getContext()).getBaseContext()).showLoading(text, timeoutMills);
            } else if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof GameActivity) {
                ((GameActivity) ((ContextThemeWrapper) getContext()).getBaseContext()).showLoading(text, timeoutMills);
            }
        }
    }

    /**
     * Uses the same host dispatch as showLoading, so a hide reaches the host that showed the
     * indicator.
     */
    protected final void hideLoading() {
        if (getContext() != null && getContext() instanceof ContextThemeWrapper) {
            if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof AndroidLauncher) {
                ((AndroidLauncher) ((ContextThemeWrapper) getContext()).getBaseContext()).hideLoading();
            } else if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof BaseActivity) {
                ((BaseActivity) ((ContextThemeWrapper) getContext()).getBaseContext()).hideLoading();
            } else if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof GameActivity) {
                ((GameActivity) ((ContextThemeWrapper) getContext()).getBaseContext()).hideLoading();
            }
        }
    }

    // Fullscreen with hidden navigation; sticky immersive mode from API 19 on, low profile before.
    public void hideSystemUi(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * In the process whose name matches that string, in-process observers get a "login"
     * notification; any other process signals a content URI change instead. In both cases the
     * channel and class lists are then queued as a background job keyed by the new and old user
     * ids.
     */
    public static void syncClassInfo(ArrayList<HashMap<String, String>> channelList, ArrayList<HashMap<String, String>> classList, String oldUid, String user_id) {

        if (TextUtils.equals("com.elrotro.appstore.ma", SystemUtils2.getProcessName(MGardenApplication.instance))) {

            SqljetDatabaseOpenHelper.getInstance().notifyObservers("login");


        } else {
            MGardenApplication.instance.getContentResolver().notifyChange((Uri.parse("content://com.elrotro.appstore.ma.provider").buildUpon().appendPath("saveClsAndCh").build()), null);

        }

        ChannelClassSyncJob channelClassSyncJob = new ChannelClassSyncJob(user_id, oldUid, channelList, classList);
        MTJobManager.getInstance(MGardenApplication.instance).addJobInBackground(channelClassSyncJob);
    }

    /**
     * Synchronized on the dialog instance, so two calls on the same dialog cannot interleave their
     * preference writes.
     */
    public synchronized void saveLevelSettings(LoginResponseBean loginResponseBean) {
        if (loginResponseBean != null) {
            ArrayList<HashMap<String, String>> level = loginResponseBean.getLevel();
            // A null response or an empty level list writes nothing, but the "level" notification
            // below is still sent.
            if (level != null && level.size() != 0) {
                SharedPreferences levelSharedPreferences = AppContext.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = levelSharedPreferences.edit();

                for (HashMap<String, String> map : level) {

                    // For class type MA, the levels "1", "2" and "3" all map to CODE_11, and any
                    // other value is parsed as an int. A non-numeric level makes Integer.parseInt
                    // throw NumberFormatException, and a missing "level" entry throws on
                    // equalsIgnoreCase.
                    if (ClassCache.ClassType.MA.name().equalsIgnoreCase(map.get("class_type"))) {
                        edit.putInt(PreferenceStore.LEVEL_KEY + map.get("class_type") + loginResponseBean.getInfo().getUid(),
                                (!map.get("level").equalsIgnoreCase("1") && !map.get("level").equalsIgnoreCase("2") && !map.get("level").equalsIgnoreCase("3")) ?
                                        Integer.parseInt(map.get("level")) : PreferenceStore.CODE_11
                        );
                    } else {
                        // For every other class type, "1" maps to CODE_1 and "2" to FLAG_BIT_1;
                        // any other value, "3" included, falls through to FLAG_BIT_2.
                        edit.putInt(
                                PreferenceStore.LEVEL_KEY + map.get("class_type") + loginResponseBean.getInfo().getUid(),
                                map.get("level").equalsIgnoreCase("1") ?
                                        PreferenceStore.CODE_1 : map.get("level").equalsIgnoreCase("2") ? PreferenceStore.FLAG_BIT_1 : PreferenceStore.FLAG_BIT_2
                        );
                    }
                    // The key order here is key prefix, uid, then class type, the reverse of the
                    // level key above; readers must build the key in this same order.
                    edit.putBoolean(
                            PreferenceStore.MAIN_SELECT_KEY + loginResponseBean.getInfo().getUid() + map.get("class_type")
                            , true
                    );


                }
                // commit() writes synchronously, so the levels are stored before the notification
                // below is sent.
                edit.commit();
            }
        }
        if (TextUtils.equals("com.elrotro.appstore.ma", SystemUtils2.getProcessName(MGardenApplication.instance)))
            SqljetDatabaseOpenHelper.getInstance().notifyObservers("level");
    }

    /**
     * A type of 1 additionally marks the stored user as logged in and as having a password. The
     * steps run in a fixed order: read the old uid, overwrite the preferences, take the lists off
     * the bean, then publish and sync.
     */
    protected void saveLoginInfo(LoginResponseBean loginResponseBean, int type) {
        if (loginResponseBean != null) {

            // The progress fetch job is queued first, using the uid and token from the response.
            ProgressFetchJob job = new ProgressFetchJob(loginResponseBean.getInfo().getUid(), loginResponseBean.getInfo().getToken());
            MTJobManager.getInstance(MGardenApplication.instance).addJobInBackground(job);


            // Fields from the nested user info override the top-level ones, and the later copies
            // into preferences and UserInfo read these overridden values.
            if (loginResponseBean.getInfo().getUserInfo() != null) {
                loginResponseBean.getInfo().setCreateTime(loginResponseBean.getInfo().getUserInfo().getCreateTime());
                loginResponseBean.getInfo().setAlias(loginResponseBean.getInfo().getUserInfo().getAlias());
                loginResponseBean.getInfo().setBirthday(loginResponseBean.getInfo().getUserInfo().getBirthday());
                loginResponseBean.getInfo().setSex(loginResponseBean.getInfo().getUserInfo().getSex());
                loginResponseBean.getInfo().setStatus(loginResponseBean.getInfo().getUserInfo().getStatus());
                loginResponseBean.getInfo().setOpenId(loginResponseBean.getInfo().getUserInfo().getOpenId());
                loginResponseBean.getInfo().setHeadThumb(loginResponseBean.getInfo().getUserInfo().getHeadThumb());
            }

            String oldUid = "";

            if (SharedPrefs.getStringWithDefault(getContext(), "SP_PHONE_KEY", "").startsWith("8")) {
                oldUid = SharedPrefs.getString(getContext(), "SP_UID_KEY");
            }

            SharedPrefs.saveString(getContext(), "SP_UID_KEY", loginResponseBean.getInfo().getUid());
            SharedPrefs.saveString(getContext(), "SP_TOKEN_KEY", loginResponseBean.getInfo().getToken());
            SharedPrefs.saveString(getContext(), "SP_PHONE_KEY", loginResponseBean.getInfo().getPhone());

            SharedPrefs.saveLong(getContext(), "SP_CREATE_TIME", loginResponseBean.getInfo().getCreateTime());

            if (1 == type) {
                loginResponseBean.getInfo().setLogin(true);
                loginResponseBean.getInfo().setHasPassword(true);
            }

            // Round-tripping through fastjson turns the info bean into a key/value map, whose
            // field names become the preference keys.
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(loginResponseBean.getInfo()));

            SharedPreferences sharedPreferences = AppContext.context.getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
            // Only Boolean, Integer, Long, String and Float values are stored. Nulls and any other
            // value types, such as nested objects, are skipped, so stale keys from a previous
            // login are not removed.
            for (Map.Entry<String, Object> entry : entrySet) {
                if (entry.getValue() != null) {
                    if (entry.getValue() instanceof Boolean) {
                        editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                    } else if (entry.getValue() instanceof Integer) {
                        editor.putInt(entry.getKey(), (Integer) entry.getValue());
                    } else if (entry.getValue() instanceof Long) {
                        editor.putLong(entry.getKey(), (Long) entry.getValue());
                    } else if (entry.getValue() instanceof String) {
                        editor.putString(entry.getKey(), (String) entry.getValue());
                    } else if (entry.getValue() instanceof Float) {
                        editor.putFloat(entry.getKey(), (Float) entry.getValue());
                    }
                }
            }
            editor.apply();

            // The lists are captured here because the else branch below sets them to null on the
            // bean, while syncClassInfo still needs them afterward.
            ArrayList<HashMap<String, String>> channelList = loginResponseBean.getCh();
            ArrayList<HashMap<String, String>> classList = loginResponseBean.getCls();

            // In the process matching this name, the global UserInfo is initialized directly and
            // the levels are saved through LevelManager.
            if (TextUtils.equals("com.elrotro.appstore.ma", SystemUtils2.getProcessName(AppContext.context))) {
                UserInfo login = new UserInfo();

                com.elrotro.mgarden.utils.netutils.UserInfo info = login;

                info.setUid(loginResponseBean.getInfo().getUid());
                info.setToken(loginResponseBean.getInfo().getToken());
                info.setAlias(loginResponseBean.getInfo().getAlias());
                info.setSex(loginResponseBean.getInfo().getSex());
                info.setBirthday(loginResponseBean.getInfo().getBirthday());
                info.setPhone(loginResponseBean.getInfo().getPhone());
                info.setCreateTime(loginResponseBean.getInfo().getCreateTime());
                info.setLogin(loginResponseBean.getInfo().isLogin());
                info.setHasPassword(loginResponseBean.getInfo().isHasPassword());
                info.setOpenId(loginResponseBean.getInfo().getOpenId());
                info.setHeadThumb(loginResponseBean.getInfo().getHeadThumb());

                com.elrotro.mgarden.utils.netutils.UserInfo.init(login);
                LevelManager.getInstance().saveLevels(loginResponseBean.getLevel());
            } else {
                // In other processes, the login is handed to the sync service with the channel and
                // class lists stripped, so a smaller parcel crosses processes, and a restart
                // broadcast is then sent.
                Intent syncIntent = new Intent(AppContext.context, GameDataSyncService.class);
                syncIntent.putExtra("cmd", "syncLogin");
                loginResponseBean.setCh(null);
                loginResponseBean.setCls(null);
                syncIntent.putExtra("data", loginResponseBean);
                AppContext.context.startService(syncIntent);
                Intent restartIntent = new Intent("com.elrotro.appstore.rz.restart_app");
                AppContext.context.sendBroadcast(restartIntent);
            }

            // Runs after the preferences are written in both branches, so a "level" observer sees
            // the new uid already stored.
            saveLevelSettings(loginResponseBean);
            syncClassInfo(channelList, classList, oldUid, loginResponseBean.getInfo().getUid());
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are relative to the dialog's window, so a negative value or one past
        // the window's width or height means the touch landed outside it. Such a touch hides the
        // keyboard before the default handling runs.
        if (event.getX() < 0 || event.getY() < 0 || event.getX() > getWindow().getAttributes().width || event.getY() > getWindow().getAttributes().height)
            hideSoftInput(getContext(), getWindow().getDecorView());
        return super.onTouchEvent(event);
    }

    /**
     * Hides the keyboard only when the input method is active. Any exception, for example from a
     * null view, is swallowed, so callers never see a failure.
     */
    public static void hideSoftInput(Context context, View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Calls Dialog.dismiss() directly, bypassing the deferred override below; this is the only
     * path that actually closes the window.
     */
    private void dismissDialog() {
        super.dismiss();
    }

    // Dismissal is deferred by 50 ms; repeated calls restart the delay.
    @Override
    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 50);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a pending dismissal, so a queued super.dismiss() does not run after the window
        // is gone.
        handler.removeCallbacks(dismissRunnable);
    }

    /**
     * The returned watcher enables the view only while the text is non-empty. It reacts only to
     * changes, so the view keeps whatever enabled state it had until the first edit.
     */
    public TextWatcher createInputWatcher(View view) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every change is checked, so clearing the field disables the view again.
                if (s.toString().equals("")) {
                    view.setEnabled(false);
                } else {
                    view.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return textWatcher;
    }
}
