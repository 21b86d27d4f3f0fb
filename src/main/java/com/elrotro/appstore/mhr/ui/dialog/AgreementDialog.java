/*
 * Shows a consent dialog with two text blocks in which every 《…》 title becomes a colored link that
 * opens the matching agreement page in CoursePlayActivity. onViewCreated sets each text and runs
 * it through linkifyAgreement, which scans the characters and uses the start field to remember the
 * last opening bracket. onStart sizes the window from the shorter screen side and stops outside
 * taps and keys from closing it, so the user leaves only through its two buttons. Showing and
 * hiding are reported by local broadcasts from onCreate and onDestroy, declining by another
 * broadcast, while acceptance is written to SecurePrefs.
 */
package com.elrotro.appstore.mhr.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.UserAgreementInfoBean;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;

public class AgreementDialog extends DialogFragment {
    /**
     * Used as the text color of every linked title; being static, it is shared by all instances.
     */
    static int highlightColor = Color.parseColor("#38BFB1");
    /**
     * Points first to the upper text view and is then reassigned to the lower one, so it only
     * matters during setup in onViewCreated.
     */
    private AppCompatTextView messageView;
    // 最近一个《的位置，-1 表示没有
    private int start = -1;

    public static void showAgreementWithData(FragmentManager fragmentManager, UserAgreementInfoBean data) {
        Bundle param = new Bundle();
        param.putParcelable("UserAgreementInfoBean", data);
        AgreementDialog dialog = new AgreementDialog();
        dialog.setArguments(param);
        dialog.show(fragmentManager, AgreementDialog.class.getSimpleName());
    }

    public static void showAgreementDialog(FragmentManager fragmentManager) {
        new AgreementDialog().show(fragmentManager, AgreementDialog.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_agreement_layoutt, container, false);
    }

    /**
     * Walks the text once: a 《 stores its index in start, and the next 》 turns the range from that
     * index through the 》 into a link. A 》 with no stored start is skipped, and a second 《 before
     * a closing 》 replaces the first. Example: in "和《A》" the 《 is at 1 and the 》 at 3, so end is 4
     * and the span covers "《A》", brackets included.
     */
    private void linkifyAgreement(SpannableString spannableMessage) {
        char READ_START = '《';
        char READ_END = '》';
        for (int i = 0; i < spannableMessage.length(); i++) {
            char c = spannableMessage.charAt(i);
            if (c == READ_START) {
                start = i;
                continue;
            }

            boolean isEnd = (c == READ_END);

            if (isEnd) {
                if (-1 == start || start >= i) {
                    start = -1;
                    continue;
                }
                int end = i + 1;
                String userAgreementName = spannableMessage.subSequence(start, end).toString();
                // Each link keeps its own title and picks its target when tapped. The checks run
                // in order and the first match wins, so a title containing 隐私政策 goes to the
                // privacy URL, and a title matching none of the three phrases, such as the user
                // agreement, falls through to userAgreementUrl.
                spannableMessage.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Uri uri;
                        if (userAgreementName.contains("隐私政策")) {
                            uri = Uri.parse(AppConfig.privacyUrl);
                        } else if (userAgreementName.contains("第三方收集个人信息的情况")) {
                            uri = Uri.parse(AppConfig.thirdPartyUrl);
                        } else if (userAgreementName.contains("儿童隐私保护指引")) {
                            uri = Uri.parse(AppConfig.childProtectionUrl);
                        } else {
                            uri = Uri.parse(AppConfig.userAgreementUrl);
                        }
                        // Every target gets the same three query parameters (platform, version
                        // code and package name), added to any query the configured URL already
                        // has.
                        uri = uri.buildUpon()
                                .appendQueryParameter("platForm", "android")
                                .appendQueryParameter("version", AppConfig.versionCode + "")
                                .appendQueryParameter("appNames", AppConfig.packageName)
                                .build();

                        CoursePlayActivity.startPortraitCoursePlay(getActivity(), uri.toString());
                    }
                }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Colors exactly the same range as the click span, so the colored text matches the
                // tappable area.
                spannableMessage.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Cleared so that a later 》 without its own 《 is not linked back to this opening.
                start = -1;
                continue;
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //放置协议内容
        messageView = view.findViewById(R.id.DialogText);
        messageView.setText("根据法律法规，我们发布了《晨星教育用户协议》和《晨星教育隐私政策》以及接入晨星教育儿童App中的《第三方收集个人信息的情况》。对于其中需要您注意的内容，我们已进行了标注。您点击" +
                "\"已阅读并同意\"代表您接受上述所有文件，我们建议您在操作前仔细阅读。\n\n保护您和/或您孩子的个人信息始终是我们工的作核心。我们会依法或依您的同意收集和使用您和/或您孩子的个人信息，并提供实现和管理个人信息权力的方式。如需了解更多儿童信息保护内容，详见《晨星教育儿童隐私保护指引》。");

        // The text is read back into a SpannableString so spans can be attached before it is set
        // again.
        SpannableString spannableMessage = new SpannableString(messageView.getText());
        linkifyAgreement(spannableMessage);
        messageView.setText(spannableMessage);

        //去除点击过去后出现的高亮选择框
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod, set just above, is what lets the ClickableSpans receive taps; the
        // transparent highlight hides the selection box left after a tap.
        messageView.setHighlightColor(Color.TRANSPARENT);

        // The lower text gets the same link treatment; its only title is the privacy policy.
        messageView = view.findViewById(R.id.DialogTextBottom);

        messageView.setText("您确认并承若您本人为使用晨星教育产品/服务之儿童监护人或使用晨星教育产品/服务的成年用户，您并同意晨星教育根据《晨星教育隐私政策》收集和使用您和/或您孩子的个人信息。");

        spannableMessage = new SpannableString(messageView.getText());
        linkifyAgreement(spannableMessage);
        messageView.setText(spannableMessage);

        //去除点击过去后出现的高亮选择框
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setHighlightColor(Color.TRANSPARENT);

        view.findViewById(R.id.OkButton).setOnClickListener(this::onConfirmClicked);
        view.findViewById(R.id.CancelButton).setOnClickListener(this::onDeclineClicked);
    }

    /**
     * Dismisses, then stores the acceptance flag under SP_KEY_USER_IS_CONFIRM_AGREEMENT; no
     * broadcast is sent when the user accepts.
     */
    private void onConfirmClicked(View view) {
        this.dismiss();
        SecurePrefs.putBoolean(AppConfig.application, "SP_KEY_USER_IS_CONFIRM_AGREEMENT", true);
    }

    /**
     * Declining stores nothing. It dismisses and broadcasts ACTION_CANCEL_AGREEMENT, leaving the
     * reaction to whatever receiver is registered with LocalBroadcastManager.
     */
    private void onDeclineClicked(View btn) {
        this.dismiss();
        Intent intent = new Intent(AppConstants.ACTION_CANCEL_AGREEMENT);
        LocalBroadcastManager.getInstance(AppConfig.application).sendBroadcast(intent);
    }

    @Override
    public int getTheme() {
        return R.style.UpgradeDialogStyle;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Rect outSize = new Rect();
        windowManager.getDefaultDisplay().getRectSize(outSize);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // Example: on a 1080×2340 screen whose screen_type is neither large nor xlarge, the width
        // is (int)(1080 × 0.92) = 993 px; large uses 70% and xlarge 50% of the shorter side.
        float percent = 0.92f;
        String screenType = getResources().getString(R.string.screen_type);
        if (TextUtils.equals("large", screenType)) {
            percent = 0.7f;
        } else if (TextUtils.equals("xlarge", screenType)) {
            percent = 0.5f;
        }
        params.width = (int) (Math.min(outSize.width(), outSize.height()) * percent);
        NestedScrollView scrollView = dialog.getWindow().getDecorView().findViewById(R.id.NestedScrollView);
        ConstraintLayout.LayoutParams relayoutParams = (ConstraintLayout.LayoutParams)scrollView.getLayoutParams();
        scrollView.setLayoutParams(relayoutParams);


        dialog.getWindow().setAttributes(params);

        // Overrides the true set at the top of this method, so a tap outside never closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(AgreementDialog::consumeKeyEvent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the hide broadcast in onDestroy. Both follow the fragment's lifecycle, so a
        // recreated fragment sends another pair.
        Intent intent = new Intent(AppConstants.ACTION_SHOW_AGREEMENT);
        LocalBroadcastManager.getInstance(AppConfig.application).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(AppConstants.ACTION_HIDE_AGREEMENT);
        LocalBroadcastManager.getInstance(AppConfig.application).sendBroadcast(intent);
    }

    /**
     * Returns true for every key, marking each event as handled, so the back key cannot dismiss
     * the dialog.
     */
    static private boolean consumeKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
