/*
 * Shows a consent dialog whose body text is built from HTML, with every bracketed document title
 * turned into a tappable link that opens a web page in CourseCenterActivity with fixed query
 * parameters. Pressing OK stores the acceptance flag, initializes SDKs and runs the caller's
 * callback; if notifications are off, an alert about notifications appears first and the callback
 * runs when that alert closes. A static counter shared by all instances keeps show() from opening
 * this dialog while another instance is attached to a window.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.config.AppConstants;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.utils.CommonUtils2;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AgreementDialog2 extends Dialog implements View.OnClickListener {

    /**
     * Shared by every instance; it is raised on attach and lowered on detach, so show() can tell
     * whether any instance is currently on screen.
     */
    private static AtomicInteger attachedCount = new AtomicInteger();
    private static int linkColor = Color.parseColor("#1F5171");
    /**
     * Public and mutable; the checks below test it for one fixed id to decide whether to rename
     * text and rewrite link file names.
     */
    public static final HashSet<String> whitelistedPackages = new HashSet<>();
    private Context context;
    private Runnable onConfirm;

    /**
     * Holds the index of the most recent opening bracket during a scan, or -1 when none is open;
     * it is a field, so its value stays set after a scan.
     */
    private int pendingLinkStart = -1;

    static {
        whitelistedPackages.add("com.elrotro.children.en");
        whitelistedPackages.add("com.tiantian.appstore.ma");
        whitelistedPackages.add("com.tiantian.appstore.lo");
        whitelistedPackages.add("com.elrotro.appstore.rz01");
        whitelistedPackages.add("com.elrotro.pinyin01");
    }

    public AgreementDialog2(Context context, Runnable onConfirm) {
        super(context, R.style.loadingDialog);

        // ImmersionBar only gets an Activity here, and any failure is swallowed so the dialog
        // still builds.
        try {
            if (context instanceof Activity) {
                ImmersionBar.with((Activity)context, this).init();
            }
        } catch (Exception e) {
            // immersive styling is optional
        }

        this.context = context;
        this.onConfirm = onConfirm;

        setContentView(R.layout.dialog_agreement);

        AppCompatTextView dialogTitle = (AppCompatTextView) findViewById(R.id.DialogTitle);
        if (whitelistedPackages.contains("com.elrotro.appstore.ma")) {
            String title = dialogTitle.getText().toString();
            dialogTitle.setText(title.replaceAll("禾苗", "云溪乐学"));
        }

        AppCompatTextView dialogText = (AppCompatTextView) findViewById(R.id.DialogText);
        // Html.fromHtml turns the br and b tags into line breaks and bold spans; the
        // SpannableString copy made below keeps those spans.
        dialogText.setText(Html.fromHtml("欢迎来到禾苗儿童APP。<br/>根据法律法规，我们发布了《禾苗用户协议》和《禾苗个人隐私政策》以及接入禾苗儿童App中的《第三方收集个人信息的情况》。<br/>(1)《禾苗个人隐私政策》关于个人设备用户信息收集和使用说明。<br/>(2)《第三方收集个人信息的情况》中与第三方sdk类服务商数据共享、相关信息收集和使用说明。<br/>对于其中需要您注意的内容，我们已进行了标注。<br/><b>手机号码：用于账户注册登录，保存学习进度。</b><br/><b>行为信息：孩子学习时间控制，防止长时间使用。</b><br/><b>设备信息、IMEI、MAC地址：对机型、操作系统、分辨率来改善不同设备的体验,IMEI和MAC地址用于防止一个账号在多台设备上登录以及防止外部恶意调用接口。</b><br/><b>存储信息：提供给课程的下载和缓存。</b><br/><b>WiFi状态：提供给课程的下载和缓存。</b><br/><b>移动网络信息：用于一键登录功能。</b><br/><b>收集软件安装列表：用于应用内打开同系列app。</b><br/><b>收集传感器：为了更健康地学习。</b><br/>请您在使用禾苗儿童APP服务之前，建议务必认真阅读。您点击\"已阅读并同意\"代表您接受上述所有文件，我们建议您在操作前仔细阅读。<br/>保护您和/或您孩子的个人信息始终是我们工的作核心。我们会依法或依您的同意收集和使用您和/或您孩子的个人信息，并提供实现和管理个人信息权力的方式。如需了解更多儿童信息保护内容，详见《禾苗儿童隐私保护指引》。"));

        if (whitelistedPackages.contains("com.elrotro.appstore.ma")) {
            String title = dialogText.getText().toString();
            dialogText.setText(title.replaceAll("禾苗", "云溪乐学"));
        }

        // Links are added after any renaming because setText with a plain String drops spans, so
        // linking earlier would lose the links.
        SpannableString spannableString1 = new SpannableString(dialogText.getText());
        linkifyBookTitles(spannableString1);
        dialogText.setText(spannableString1);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod; the
        // transparent highlight hides the tap background.
        dialogText.setMovementMethod(LinkMovementMethod.getInstance());
        dialogText.setLineSpacing(1.0f, 1.5f);
        dialogText.setHighlightColor(Color.TRANSPARENT);

        AppCompatTextView dialogTextBottom = (AppCompatTextView) findViewById(R.id.DialogTextBottom);
        dialogTextBottom.setText("您确认并承诺您本人为使用禾苗产品/服务之儿童监护人或使用禾苗产品/服务的成年用户，您并同意禾苗根据《禾苗个人隐私政策》收集和使用您和/或您孩子的个人信息。");

        if (whitelistedPackages.contains("com.elrotro.appstore.ma")) {
            String bottom = dialogTextBottom.getText().toString();
            dialogTextBottom.setText(bottom.replaceAll("禾苗", "云溪乐学"));
        }

        SpannableString spannableString2 = new SpannableString(dialogTextBottom.getText());
        linkifyBookTitles(spannableString2);
        dialogTextBottom.setText(spannableString2);
        dialogTextBottom.setLineSpacing(1.0f, 1.5f);
        dialogTextBottom.setMovementMethod(LinkMovementMethod.getInstance());
        dialogTextBottom.setHighlightColor(Color.TRANSPARENT);

        findViewById(R.id.OkButton).setOnClickListener(this);
        findViewById(R.id.CancelButton).setOnClickListener(this);
    }

    // Turns every 《...》 title into a styled link to the matching document page
    private void linkifyBookTitles(final SpannableString spannableString) {
        // A span covers both brackets: in "ab《X》" the opening bracket is at 2 and the closing one
        // at 4, so the span runs from 2 to 5. A second opening bracket before a closing one moves
        // the start, and a closing bracket with no open start links nothing but still resets it.
        for (int i = 0; i < spannableString.length(); i++) {
            char mark = spannableString.charAt(i);
            if (mark == 0x300a) {
                pendingLinkStart = i;
            } else if (mark == 0x300b) {
                if (-1 != pendingLinkStart
                        && pendingLinkStart < i) {
                    // The whole bracketed title, brackets included, is captured for the click
                    // handler, which picks the URL from it.
                    final String title = spannableString.subSequence(pendingLinkStart, i + 1).toString();
                    ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // The checks run in order and the first match wins; any title matching
                            // none of the three phrases opens the user agreement URL.
                            Uri uri = Uri.parse(title.contains("隐私政策") ? AppConstants.PRIVACY_URL
                                    : title.contains("第三方收集个人信息的情况") ? AppConstants.THIRD_PARTY_URL
                                    : title.contains("儿童隐私保护指引") ? AppConstants.CHILD_PROTECTION_URL
                                    : AppConstants.USER_AGREEMENT_URL);
                            if (whitelistedPackages.contains("com.elrotro.appstore.ma")) {
                                // Strips ".html" from the last path segment and appends a suffix
                                // to each match of that name in the URL, so ".../privacy.html"
                                // becomes ".../privacy_qiumai.html". replaceAll reads the name as
                                // a regex and also replaces any other match in the URL.
                                String fileName = uri.getLastPathSegment().replaceAll("\\.html", "");
                                uri = Uri.parse(uri.toString().replaceAll(fileName, String.format("%s%s", fileName, "_qiumai")));
                            }

                            CourseCenterActivity.launcher(AgreementDialog2.this.context,
                                    uri.buildUpon()
                                            .appendQueryParameter("platForm", "android")
                                            .appendQueryParameter("version", "134")
                                            .appendQueryParameter("appNames", "com.elrotro.appstore.ma")
                                            .build().toString(),
                                    CourseCenterActivity.class);
                        }
                    };


                    // All three spans share the same range, so colour, size and click area match
                    // exactly.
                    spannableString.setSpan(clickableSpan,
                            pendingLinkStart, i + 1, Spanned.SPAN_MARK_MARK);
                    spannableString.setSpan(new ForegroundColorSpan(linkColor),
                            pendingLinkStart, i + 1, Spanned.SPAN_MARK_MARK);
                    // AbsoluteSizeSpan takes pixels when given one argument, so the 15dp value is
                    // converted first.
                    spannableString.setSpan(new AbsoluteSizeSpan(CommonUtils2.dpToPx(15.0f)),
                            pendingLinkStart, i + 1, Spanned.SPAN_MARK_MARK);
                }

                // Reset after every closing bracket, matched or not, so one pair never takes part
                // in the next.
                pendingLinkStart = -1;
            }
        }
    }

    @Override
    public void show() {
        // Does nothing while any instance is attached; the dialog keeps its state and can be shown
        // later.
        if (attachedCount.get() <= 0) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // Window size is a fraction of the screen: a 1080x1920 display gives a 756x1536
            // window.
            attributes.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7f);
            attributes.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f);
            getWindow().setAttributes(attributes);

            setOnKeyListener((di, i, event) -> onDialogKey(di, i, event));
            super.show();
        }
    }

    /**
     * Handles Back in place of onBackPressed. With Cancel hidden, both the down and up events call
     * dismiss; with Cancel visible, only the up event runs the Cancel path, so one press acts
     * once. Returning true consumes every Back event.
     */
    private boolean onDialogKey(DialogInterface di, int i, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            View cancelButton = findViewById(R.id.CancelButton);
            if (cancelButton.getVisibility() != View.VISIBLE) {
                dismiss();
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                onClick(cancelButton);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedCount.incrementAndGet();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedCount.decrementAndGet();
    }

    @Override
    public void onBackPressed() {
        // back key is handled by onDialogKey
    }

    /**
     * show() runs first, so the view changes below apply even if show() returned early.
     */
    public void showSingleButton() {
        show();
        View cancelButton = findViewById(R.id.CancelButton);
        cancelButton.setVisibility(View.GONE);

        View okButton = findViewById(R.id.OkButton);
        // A value of 0 is ConstraintLayout's parent id, so OK is centered horizontally and pinned
        // to the bottom of the layout.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        layoutParams.bottomToBottom = 0;
        okButton.setLayoutParams(layoutParams);

        // With Cancel gone, a tap outside the dialog gives a second way to close it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before any branch runs, so the notification alert appears on its own.
        dismiss();
        switch (v.getId()) {
            case R.id.OkButton:
                // The flag is stored before the notification check, so acceptance is kept
                // whichever path follows.
                SharedPrefs.saveBoolean(MGardenApplication.instance, "USER_AGREEMENT_STATUS", true);
                if (NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                    SystemUtils2.initSdks(MGardenApplication.instance);
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                } else {
                    // The dismiss listener runs onConfirm when the alert closes, whichever button
                    // was pressed; both buttons also initialize SDKs.
                    new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                            .setTitle("提示")
                            .setMessage("(*^_^*)为了给您提供更优质的服务体验，希望您能够打开应用的推送通知功能！")
                            .setOnDismissListener(di -> onAgreementDismissed(di))
                            .setPositiveButton("同意", (di, i) -> openNotificationSettings(di, i))
                            .setNegativeButton("拒绝", (di, i) -> SystemUtils2.initSdks(MGardenApplication.instance))
                            .show();
                }
                break;
            case R.id.CancelButton:
                new AgreementDialog(context).setOnAgreeAction(onConfirm);
                break;
        }

        Map<String, Boolean> reportMap = new HashMap<>();
        reportMap.put("ResultType", v.getId() == R.id.OkButton);
    }

    /**
     * Called on every dismissal of the notification alert, so the caller's callback runs once on
     * that path.
     */
    private void onAgreementDismissed(DialogInterface di) {
        if (onConfirm != null) {
            onConfirm.run();
        }
    }

    private void openNotificationSettings(DialogInterface di, int i) {
        try {
            SystemUtils2.initSdks(MGardenApplication.instance);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
            // NEW_TASK lets startActivity work when the dialog's context is not an Activity; any
            // exception is printed, and the SDKs are already initialized by then.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
