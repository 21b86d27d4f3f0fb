/*
 * Asks for a birthday on a wheel date picker and posts it, with uid and token, to the user-info
 * update endpoint. Saving stays disabled until the picker reports a date, and back is ignored, so
 * the dialog closes only through skip or a successful save. On success the birthday is written to
 * the login bean and to the "user" preferences. It is also either set on the in-process UserInfo
 * or handed to GameDataSyncService. Whenever a login bean was supplied through show(), dismissing
 * by either route saves it and notifies AutoChangeObservable observers.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameDataSyncService;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BirthdayDialog extends BaseDialog implements View.OnClickListener, WheelDatePicker.OnDateSelectedListener {

    /**
     * Starts at the current time and then holds the last picked date. The save button is enabled
     * only from onDateSelected, so the posted value is always a picked date.
     */
    private Calendar calendar = Calendar.getInstance();
    private AppCompatImageView saveButton;
    /**
     * Null when the dialog is built through the constructor alone; credentials then come from
     * shared preferences.
     */
    private LoginResponseBean userInfo;
    private WheelDatePicker datePicker;

    public BirthdayDialog(Context context) {
        super(context, R.style.LoginDialog);
        setContentView(R.layout.mt_layout_bithday);
        datePicker = (WheelDatePicker) findViewById(R.id.mt_date_picker);
        datePicker.setCurtain(true);
        datePicker.setCyclic(true);
        datePicker.setItemTextColor(Color.parseColor("#5E8AA7"));
        //初始化虚幻
        datePicker.setAtmospheric(true);
        //初始选中项文字颜色
        datePicker.setSelectedItemTextColor(Color.parseColor("#1F5171"));
        //初始化卷曲
        datePicker.setCurved(true);
        datePicker.setCurtain(false);
        // Hides the picker's text labels and gives each wheel 10 dp of horizontal margin, which is
        // 30 px per side at density 3.0. This needs the first child to be a LinearLayout;
        // otherwise nothing is adjusted.
        View child = datePicker.getChildAt(0);
        if (child instanceof LinearLayout) {
            for (int i = 0; i < ((LinearLayout) child).getChildCount(); i++) {
                View v = ((LinearLayout) child).getChildAt(i);
                if (v instanceof TextView) {
                    v.setVisibility(View.INVISIBLE);
                } else if (v instanceof WheelPicker) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                    lp.leftMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
                    lp.rightMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
                    v.setLayoutParams(lp);
                }
            }
        }
        saveButton = (AppCompatImageView) findViewById(R.id.mt_save_button);
        findViewById(R.id.mt_button_skip).setOnClickListener(this);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        datePicker.setOnDateSelectedListener(this);
        setOnDismissListener(di -> onDismissed(di));
    }

    /**
     * Runs after both skip and a successful save. After a save the bean already carries the new
     * birthday, so the updated bean is what gets saved with argument 2.
     */
    private void onDismissed(DialogInterface dialog) {
        if (userInfo != null) {
            saveLoginInfo(userInfo, 2);
            AutoChangeObservable.getInstance().notifyObservers();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Height is set to the full screen height in pixels and width to match parent, so the
        // dialog covers the screen.
        attributes.height = getContext().getResources().getDisplayMetrics().heightPixels;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    /**
     * userInfo is assigned before show(), so both the save request and the dismiss listener see
     * it.
     */
    public static void show(Context context, LoginResponseBean userInfo) {
        BirthdayDialog dialog = new BirthdayDialog(context);
        dialog.userInfo = userInfo;
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // disable back
    }

    @Override
    public void onDateSelected(WheelDatePicker picker, Date date) {
        calendar.setTime(date);
        // Save becomes possible only from here, and the enabled image replaces the initial one at
        // the same moment.
        saveButton.setEnabled(true);
        saveButton.setImageResource(R.drawable.mt_btn_keep);
    }
    private void dismissDialog() {
        Map<String, String> params = new HashMap<>();
        if (userInfo != null) {
            params.put("uid", userInfo.getInfo().getUid());
            params.put("token", userInfo.getInfo().getToken());
        }else{
            params.put("uid", SharedPrefs.getString(getContext(), "SP_UID_KEY"));
            params.put("token", SharedPrefs.getString(getContext(), "SP_TOKEN_KEY"));
        }
        // Sent as epoch milliseconds in decimal text. The same final value is reused in the
        // callback so the local copies match what the server received.
        final long birthday = calendar.getTimeInMillis();
        params.put("birthday", birthday + "");
        showLoading("保存用户信息...");
        ApiClient.postAsync(ApiUrls.updateUserInfoUrl, params, new JsonCallback<BResponceBean>(BResponceBean.class) {
            @Override
            public void onSuccess(BResponceBean bean) {
                hideLoading();
                if (1 == bean.getResult()) {
                    // The birthday is set on the info object and, when present, on its nested user
                    // info, so the later saveLoginInfo in onDismissed persists it.
                    if (userInfo != null) {
                        userInfo.getInfo().setBirthday(birthday);
                        if (userInfo.getInfo().getUserInfo() != null) {
                            userInfo.getInfo().getUserInfo().setBirthday(birthday);
                        }
                    }

                    MGardenApplication.instance.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putLong("birthday", birthday).apply();

                    // In the process named after the app package, UserInfo is updated directly. In
                    // any other process the change goes to GameDataSyncService as a syncUser
                    // command carrying the birthday.
                    if(TextUtils.equals("com.elrotro.appstore.ma",
                            SystemUtils2.getProcessName(BirthdayDialog.this.getContext()))){
                        if (UserInfo.get() != null){
                            UserInfo.get().setBirthday(birthday);
                        }
                    }else {
                        Intent intent = new Intent(AppContext.context, GameDataSyncService.class);
                        intent.putExtra("cmd", "syncUser");
                        intent.putExtra("birthday", birthday);
                        MGardenApplication.instance.startService(intent);
                    }

                    // Dismissal triggers onDismissed, which saves the already-updated bean.
                    dismiss();
                    ToastUtils.showToast("保存成功!");
                } else {
                    // A non-1 result keeps the dialog open and shows the server's description.
                    ToastUtils.showToast(bean.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException ex) {
                // A network failure only hides the loading indicator, leaving the picked date in
                // place for another attempt.
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skip closes without any request, but onDismissed still saves a supplied login bean.
            case R.id.mt_button_skip:
                dismiss();
                break;
            case R.id.mt_save_button:
                dismissDialog();
                break;
            default:
                break;
        }
    }
}
