/*
 * Runs a phone-plus-verification-code login screen: two text watchers check an 11-character phone
 * and 4-character code to enable the send and login buttons, and clicks forward those values to
 * two view models whose LiveData results come back through onChanged (login) and sendCodeCallback
 * (send). The 60-second resend countdown is measured from the static
 * VerificationCodeViewModel.lastSendTime, so it carries across fragment instances; a main-thread
 * Runnable redraws it once per second, started in onResume and after a send result and removed in
 * onPause. The typed code is mirrored into four cell views, and the agreement text gets clickable
 * links and is hidden while the soft keyboard is open.
 */
package com.elrotro.appstore.mhr.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.net.bean.LoginResponseBean;
import com.elrotro.appstore.mhr.ui.BaseActivity;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.util.ToastUtils;

import java.util.ArrayList;

public class VerificationCodeLoginFragment extends BaseFragment
        implements TextWatcher, View.OnClickListener, Observer {

    private AppCompatEditText phoneEdit, codeEdit;
    private AppCompatCheckBox agreementCheckBox;
    private AppCompatTextView agreementText;
    private AppCompatButton loginButton;
    private AppCompatButton sendCodeButton;

    /**
     * Colour shared by every agreement link span built in linkifyAgreement.
     */
    private static int LINK_COLOR = Color.parseColor("#333333");

    /**
     * Observer for send-code results, kept as a field so it can be registered in onCreate.
     */
    private Observer<BaseResponseBean> sendCodeCallback = VerificationCodeLoginFragment.this::onSendCodeResult;

    /**
     * Sixty seconds in nanoseconds, compared against System.nanoTime differences so wall-clock
     * changes do not shift the countdown.
     */
    private static long COUNTDOWN_NANOS = 60000000000L;
    private Handler handler = new Handler(Looper.getMainLooper());

    private ArrayList<AppCompatTextView> codeCells = new ArrayList<>();

    /**
     * Each tick recomputes the remaining time instead of decrementing a counter. For example, 15.3
     * s after sending, dt is 44.7e9 ns, so the label reads "44 s" and the next tick comes in
     * min(1000, 44700) = 1000 ms; with 0.4e9 ns left it shows max(1, 0) = "1 s" and waits 400 ms,
     * landing just at expiry.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            long dt = COUNTDOWN_NANOS - (System.nanoTime() - VerificationCodeViewModel.lastSendTime);
            if (dt > 0) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(Math.max(1, dt / 1000000000) + " s");
                handler.postDelayed(this, Math.min(1000, dt / 1000000));
            } else {
                // Once the time is up the button is re-enabled here without the phone check in
                // onTextChanged.
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("点击获取您的验证码");
            }
        }
    };

    @Override
    public void onChanged(Object o) {
        onLoginResult((LoginResponseBean) o);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_code_login,
                container, false);
    }

    /**
     * Start index of the last unmatched opening bracket seen by linkifyAgreement, or -1 when none
     * is pending.
     */
    private int linkStart = -1;

    /**
     * Scans the agreement text for bracketed titles. Each opening bracket records its position;
     * the next closing bracket after it gets a click span and colour span covering both brackets,
     * then the start resets. For "《A》和《B》" this yields spans 0..3 and 4..7; a second opening
     * bracket before a close simply moves the start forward.
     */
    private void linkifyAgreement(final SpannableString ss) {
        for (int i = 0; i < ss.length(); i++) {
            char ch = ss.charAt(i);
            if ('《' == ch) {
                linkStart = i;
            } else if ('》' == ch && -1 != linkStart && linkStart < i) {
                final String clause = ss.subSequence(linkStart, i + 1).toString();
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The target page is picked from words in the bracketed title, with the
                        // user agreement as the fallback for any other title.
                        Uri baseUri;
                        if (clause.contains("隐私政策")) {
                            baseUri = Uri.parse(AppConfig.privacyUrl);
                        } else if (clause.contains("第三方收集个人信息的情况")) {
                            baseUri = Uri.parse(AppConfig.thirdPartyUrl);
                        } else if (clause.contains("儿童隐私保护")) {
                            baseUri = Uri.parse(AppConfig.childProtectionUrl);
                        } else {
                            baseUri = Uri.parse(AppConfig.userAgreementUrl);
                        }
                        // Platform, version code and package name are added as query parameters
                        // before the page opens in CoursePlayActivity.
                        Uri uri = baseUri.buildUpon()
                                .appendQueryParameter("platForm", "android")
                                .appendQueryParameter("version", "" + AppConfig.versionCode)
                                .appendQueryParameter("appNames", AppConfig.packageName)
                                .build();
                        CoursePlayActivity.startPortraitCoursePlay(
                                VerificationCodeLoginFragment.this.getActivity(),
                                uri.toString());
                    }
                }, linkStart, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(LINK_COLOR),
                        linkStart, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                linkStart = -1;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        loginButton = view.findViewById(R.id.Button_Login);
        loginButton.setOnClickListener(this);
        sendCodeButton = view.findViewById(R.id.Button_Send_VC);
        sendCodeButton.setOnClickListener(this);
        phoneEdit = view.findViewById(R.id.EditText_Phone);
        codeEdit = view.findViewById(R.id.EditText_VC);
        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        codeEdit.setOnLongClickListener(VerificationCodeLoginFragment::ignoreCodeLongClick);
        phoneEdit.setOnLongClickListener(VerificationCodeLoginFragment::ignorePhoneLongClick);
        agreementCheckBox = view.findViewById(R.id.AgreementCheckBox);
        agreementText = view.findViewById(R.id.AgreementText);
        // The layout's agreement string is copied into a SpannableString so spans can be attached;
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        SpannableString spannableString = new SpannableString(agreementText.getText());
        linkifyAgreement(spannableString);
        agreementText.setText(spannableString);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);


        // Every child of NumsLayout becomes a code cell; the watchers below index cells 0 to 3, so
        // the layout must supply at least four.
        ViewGroup numsLayout = view.findViewById(R.id.NumsLayout);
        for (int i = 0; i < numsLayout.getChildCount(); ++i) {
            codeCells.add((AppCompatTextView) numsLayout.getChildAt(i));
        }

        for (AppCompatTextView cell : codeCells) {
            cell.setText(null);
        }


        codeEdit.setOnFocusChangeListener(this::updateCodeCellsFocus);

        // The cursor is hidden, and the code is shown through the cells instead.
        codeEdit.setCursorVisible(false);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cell i shows the ith character and is enabled if filled or if it is the next one
                // to fill. With "37", cells 0 and 1 show digits, cell 2 is empty but enabled, and
                // cell 3 is disabled.
                String c = codeEdit.getText().toString();
                for (int i = 0; i < 4; ++i) {
                    codeCells.get(i).setText(i < c.length() ? "" + c.charAt(i) : "");
                    codeCells.get(i).setEnabled(i == c.length() || codeCells.get(i).getText().length() > 0);
                }

                // Hides the keyboard as soon as the fourth character arrives.
                if (4 == c.length()) {
                    InputMethodManager imm = (InputMethodManager) AppConfig.application.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final Rect r = new Rect();
        final View decorView = getActivity().getWindow().getDecorView().getRootView();
        final VerificationCodeLoginFragment fragment = this;
        // Layout changes of the window's root view, such as a resize when the keyboard opens or
        // closes, re-run the agreement visibility check.
        decorView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                fragment.updateAgreementVisibility(decorView, r, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        // The check box does not toggle on direct taps.
        agreementCheckBox.setClickable(false);
    }

    /**
     * Same enable rule as the code watcher, but all cells are disabled while the code field lacks
     * focus.
     */
    private void updateCodeCellsFocus(View v, boolean hasFocus) {
        String c = codeEdit.getText().toString();
        for (int i = 0; i < 4; ++i) {
            codeCells.get(i).setEnabled((i == c.length() || codeCells.get(i).getText().length() > 0) && hasFocus);
        }
    }

    private void updateAgreementVisibility(View decorView, Rect r, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        decorView.getWindowVisibleDisplayFrame(r);
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keyboardHeight = decorView.getHeight() - r.bottom;
        // Anything over 100 px below the visible frame is treated as the keyboard. For a 2340 px
        // root with r.bottom at 1500, the 840 px gap hides the agreement views.
        boolean isKeyboardShow = keyboardHeight > 100;
        agreementCheckBox.setVisibility(isKeyboardShow ? View.GONE : View.VISIBLE);
        agreementText.setVisibility(isKeyboardShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the tick only while a countdown is running; removing first avoids queuing two
        // copies of the Runnable.
        if (!isCountdownFinished()) {
            if (null != handler) {
                handler.removeCallbacks(countdownRunnable);
                handler.post(countdownRunnable);
            }
        }
        // Re-checks the button states, since the countdown may have ended or the fields changed
        // while paused.
        onTextChanged("", 0, 0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != handler) {
            handler.removeCallbacks(countdownRunnable);
        }
    }

    private void onSendCodeResult(BaseResponseBean result) {
        // Dismisses the loading indicator shown when the send was clicked.
        refreshHostActivity();

        // Starts the tick if the send set a new lastSendTime.
        if (!isCountdownFinished()) {
            handler.postDelayed(countdownRunnable, 0);
        }
    }

    /**
     * A lastSendTime of 0 means no code has been sent; otherwise the countdown is over when 60 s
     * or more have passed since it.
     */
    private static boolean isCountdownFinished() {
        return 0 == VerificationCodeViewModel.lastSendTime
                || 0 >= COUNTDOWN_NANOS - (System.nanoTime() - VerificationCodeViewModel.lastSendTime);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both observers use the fragment as lifecycle owner, so results are delivered only while
        // it is active.
        getFragmentHelper().get(VerificationCodeLoginViewModel.class)
                .getResult()
                .observe(this, this);
        getFragmentHelper().get(VerificationCodeViewModel.class)
                .getResult()
                .observe(this, sendCodeCallback);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (null != actionBar) {
                actionBar.setTitle("验证码登录");
            }
        }
    }

    /**
     * A result of 1 means success: the user fields are stored in SecurePrefs, a local
     * ACTION_LOGIN_OK broadcast is sent, and SaveUserInfoActivity opens when needComplementInfo is
     * 1. Any other result shows its description as a toast.
     */
    public void onLoginResult(LoginResponseBean result) {
        refreshHostActivity();

        if (1 == result.result) {
            SecurePrefs.putStrings(AppConfig.application,
                    "SP_KEY_UID", result.info.userInfo.uid,
                    "SP_KEY_TOKEN", result.info.userInfo.token,
                    "SP_KEY_PHONE", result.info.userInfo.phone);
            SecurePrefs.putString(AppConfig.application, "SP_KEY_ALIAS", result.info.userInfo.alias);
            SecurePrefs.putString(AppConfig.application, "SP_KEY_HEAD_THUMB", result.info.userInfo.headThumb);
            SecurePrefs.putLong(AppConfig.application, "SP_KEY_BIRTHDAY", result.info.userInfo.birthday);
            SecurePrefs.putInt(AppConfig.application, "SP_KEY_SEX", result.info.userInfo.sex);

            Intent intent = new Intent(AppConstants.ACTION_LOGIN_OK);
            LocalBroadcastManager.getInstance(AppConfig.application).sendBroadcast(intent);
            if (1 == result.info.needComplementInfo) {
                SaveUserInfoActivity.start(getActivity());
            }
        } else {
            ToastUtils.showToast(result.description);
        }
    }

    @Override
    public void notifyActivity(String content) {
        if (null != getActivity()
                && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(content);
        }
    }

    @Override
    public void refreshHostActivity() {
        if (null != getActivity()
                && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        String phn = phoneEdit.getText().toString();
        String vc = codeEdit.getText().toString();

        switch (v.getId()) {
            case R.id.Button_Login:
                notifyActivity("登录...");
                getFragmentHelper().get(VerificationCodeLoginViewModel.class)
                        .login(phn, vc);
                break;
            case R.id.Button_Send_VC:
                notifyActivity("发送验证码...");
                getFragmentHelper().get(VerificationCodeViewModel.class)
                        .sendCode(phn);
                break;
            default:

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phn = phoneEdit.getText().toString();
        String vc = codeEdit.getText().toString();
        // A wrong-length phone always disables the send button, even mid-countdown.
        if (TextUtils.isEmpty(phn) || 11 != phn.length()) {
            sendCodeButton.setEnabled(false);
        } else {
            // Only re-enable the send button once the countdown has finished.
            if (isCountdownFinished()) {
                sendCodeButton.setEnabled(true);
            }
        }

        // Login needs exactly 11 phone characters and 4 code characters.
        loginButton.setEnabled(!(TextUtils.isEmpty(phn) || TextUtils.isEmpty(vc))
                && 11 == phn.length() && 4 == vc.length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returning true consumes the long press, so the field's default long-press action does not
     * run.
     */
    private static boolean ignorePhoneLongClick(View v) {
        return true;
    }

    /**
     * Same as the phone handler, for the code field.
     */
    private static boolean ignoreCodeLongClick(View v) {
        return true;
    }
}
