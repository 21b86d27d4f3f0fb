/*
 * Collects a nickname, a birthday and a sex, and sends them with a uid and token to the user-info
 * endpoint. On a reply with result 1 it copies the values into the login response (when one was
 * given), into the "user" preferences, and then either into the in-process UserInfo singleton or,
 * from any other process, into an intent for GameDataSyncService. The birthday lives as a Calendar
 * in the birthday view's tag; the constructor, the date picker and the submit step all read and
 * write that one object. Every dismissal calls saveLoginInfo with the login response if one is
 * held.
 */
package com.elrotro.mgarden.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrotro.appstore.ma.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.mgarden.GameDataSyncService;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BabyInfoDialog extends BaseDialog implements View.OnClickListener {

    private EditText nicknameEdit;
    private TextView birthdayView;
    private RadioGroup sexGroup;
    /**
     * Optional. When non-null it supplies the credentials for the request, is updated on success,
     * and is handed to saveLoginInfo on dismiss. When null, credentials come from shared
     * preferences and only the preferences and the singleton or service are updated.
     */
    private LoginResponseBean loginResponse;

    /**
     * The field is set after the delegated constructor has registered the dismiss listener. This
     * works because the listener reads the field only when the dialog is dismissed.
     */
    public BabyInfoDialog(Context context, LoginResponseBean loginResponseBean) {
        this(context);
        this.loginResponse = loginResponseBean;
    }

    public BabyInfoDialog(Context context) {
        super(context, R.style.LoginDialog);
        setContentView(R.layout.dialog_babyinfo);
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        // The nickname is prefilled, so an untouched field still sends an alias.
        nicknameEdit.setText("麦麦");
        birthdayView = (TextView) findViewById(R.id.birthdayText);
        sexGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(com.elrotro.xmct.R.id.button).setOnClickListener(this);
        findViewById(R.id.closeButton).setVisibility(View.INVISIBLE);

        // clear() zeroes the time-of-day fields, so getTimeInMillis() later gives local midnight
        // of the chosen day. The Calendar is stored as the view's tag because onClick and
        // dismissDialog both read it from there.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, 2015);
        calendar.set(Calendar.MONTH, Calendar.AUGUST);
        calendar.set(Calendar.DAY_OF_MONTH, 18);
        birthdayView.setTag(calendar);
        // Calendar.MONTH is zero-based, so 1 is added for display; for example, AUGUST is 7 and is
        // shown as 8.
        birthdayView.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");

        setOnDismissListener((dialog) -> {
            handleDismiss(dialog);
        });
    }

    /**
     * This also runs after a successful save, because onSuccess ends with dismiss().
     */
    private void handleDismiss(DialogInterface dialog) {
        if (loginResponse != null) {
            saveLoginInfo(loginResponse, 2);
        }
    }

    /**
     * The override does not call super, so the back key cannot close the dialog; only its buttons
     * can.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.elrotro.xmct.R.id.button) {
            dismissDialog();
        } else if (id == R.id.closeButton) {
            dismiss();
        } else if (id == R.id.layout3) {
            // The picker opens on the stored date and edits that same Calendar in place, so the
            // submit step sees the new date without another lookup.
            final Calendar calendar = (Calendar) birthdayView.getTag();
            new DatePickerDialog(getContext(), R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Clearing first keeps stale time fields out of the new timestamp.
                    calendar.clear();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    birthdayView.setTag(calendar);
                    birthdayView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    private void dismissDialog() {
        String nickname = nicknameEdit.getText().toString();
        // The birthday is sent as an epoch-millisecond string.
        final long birthdayValue = ((Calendar) birthdayView.getTag()).getTimeInMillis();
        // Only the boy radio button maps to 1. Any other choice, including no selection
        // (getCheckedRadioButtonId returns -1), maps to 0.
        final int sexValue = sexGroup.getCheckedRadioButtonId() == R.id.sexBoy ? 1 : 0;

        Map<String, String> map = new HashMap<>();
        // Credentials from the login response win; otherwise the stored SP_UID_KEY and
        // SP_TOKEN_KEY values are used.
        if (loginResponse != null) {
            map.put("uid", loginResponse.getInfo().getUid());
            map.put("token", loginResponse.getInfo().getToken());
        } else {
            map.put("uid", SharedPrefs.getString(getContext(), "SP_UID_KEY"));
            map.put("token", SharedPrefs.getString(getContext(), "SP_TOKEN_KEY"));
        }
        // An empty nickname leaves out the alias key here, and every later update also skips the
        // alias.
        if (!TextUtils.isEmpty(nickname)) {
            map.put("alias", nickname);
        }
        map.put("sex", sexValue + "");
        map.put("birthday", birthdayValue + "");
        showLoading("保存用户信息...");
        // This copy exists because the anonymous callback can capture only effectively final
        // locals.
        final String alias = nickname;
        ApiClient.postAsync(ApiUrls.updateUserInfoUrl, map, new JsonCallback<BResponceBean>(BResponceBean.class) {
            @Override
            public void onSuccess(BResponceBean bean) {
                hideLoading();
                // Only result 1 counts as success. Any other result shows the server's description
                // and leaves the dialog open.
                if (1 == bean.getResult()) {
                    if (loginResponse != null) {
                        loginResponse.getInfo().setBirthday(birthdayValue);
                        loginResponse.getInfo().setSex(sexValue);
                        if(!TextUtils.isEmpty(alias)){
                            loginResponse.getInfo().setAlias(alias);
                        }
                        // The nested user info is updated only when it is present.
                        if (loginResponse.getInfo().getUserInfo() != null) {
                            loginResponse.getInfo().getUserInfo().setBirthday(birthdayValue);
                            loginResponse.getInfo().getUserInfo().setSex(sexValue);
                            if(!TextUtils.isEmpty(alias)){
                                loginResponse.getInfo().getUserInfo().setAlias(alias);
                            }
                        }
                    }
                    // commit() writes synchronously, so the preferences are on disk before the
                    // process check below runs.
                    SharedPreferences.Editor editor = MGardenApplication.instance.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                    editor.putLong("birthday", birthdayValue).putInt("sex", sexValue);
                    if(!TextUtils.isEmpty(alias)){
                        editor.putString("alias", alias);
                    }
                    editor.commit();
                    // Android processes do not share memory. In the main-package process the
                    // UserInfo singleton is updated directly and observers are notified; in any
                    // other process the values travel in a "syncUser" intent instead.
                    if (TextUtils.equals("com.elrotro.appstore.ma", SystemUtils2.getProcessName(getContext()))
                            ) {
                        if (UserInfo.get() != null) {
                            UserInfo.get().setBirthday(birthdayValue);
                            UserInfo.get().setSex(sexValue);
                            if(!TextUtils.isEmpty(alias)){
                                UserInfo.get().setAlias(alias);
                            }
                            AutoChangeObservable.getInstance().notifyObservers();
                        }
                    } else {
                        // The service is started from the application context, not from the
                        // dialog's context.
                        Intent intent = new Intent(AppContext.appContext, GameDataSyncService.class);
                        intent.putExtra("cmd", "syncUser");
                        intent.putExtra("birthday", birthdayValue);
                        intent.putExtra("sex", sexValue);
                        if(!TextUtils.isEmpty(alias)){
                            intent.putExtra("alias", alias);
                        }
                        MGardenApplication.instance.startService(intent);
                    }
                    // Dismissing here fires handleDismiss, so saveLoginInfo runs after the local
                    // copies are updated.
                    dismiss();
                    ToastUtils.showToast("保存成功");
                } else {
                    ToastUtils.showToast(bean.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                // A network failure only clears the spinner, shows no message, and leaves the
                // dialog open for a retry.
                hideLoading();
            }
        });
    }
}
