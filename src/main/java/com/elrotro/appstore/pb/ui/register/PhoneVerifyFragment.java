/*
 * Drives the phone-verification step of registration. It shows the phone number held by
 * RegisterActivity and requests an SMS code. Once the code input is full, it submits the phone and
 * code to the register endpoint. A successful result is saved to shared preferences, and the user
 * then goes either to the host's next step or into MainActivity on a fresh task. Code requests are
 * throttled by a send time kept on CodeButton.
 */
package com.elrotro.appstore.pb.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.jkb.vcedittext.VerificationCodeEditText;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.appstore.pb.bean.RegisterResponseBean;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.CodeButton;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Listens to its own code input; the listener is attached in onViewCreated and removed after a
 * successful registration.
 */
public class PhoneVerifyFragment extends BaseFragment implements com.jkb.vcedittext.VerificationAction.OnVerificationCodeChangedListener {

    private View rootView;
    private AppCompatTextView phoneText;
    private VerificationCodeEditText codeInput;
    private CodeButton codeButton;

    /**
     * Lives on the fragment rather than the view, so a recreated view is refilled with the last
     * completed code.
     */
    private String verificationCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the inflated view when the view is recreated, so the layout is inflated once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register2, container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseActivity host gets the title and cleared action listener; other hosts are
        // left unchanged.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setTitleText("验证手机");
            ((BaseActivity) getActivity()).setActionClickListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneText = view.findViewById(R.id.phoneNumber);
        codeButton = view.findViewById(R.id.codeButtonLayout);
        codeInput = view.findViewById(R.id.verificationCodeEditText);

        codeInput.setText(verificationCode);
        // Attaching the listener 10 ms later means the setText above runs while no listener is
        // set.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeInput.setOnVerificationCodeChangedListener(PhoneVerifyFragment.this);
            }
        }, 10);

        codeButton.getCodeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        if (getActivity() instanceof RegisterActivity) {
            phoneText.setText(((RegisterActivity) getActivity()).phone);
        }

        // Sends a code automatically only on an empty field, so a view refilled with a saved code
        // does not send again.
        if (codeInput.getText().length() == 0) {
            sendCode();
        }
    }

    private void sendCode() {
        // Throttle on the time of the last send: 60 * 1000 = 60000 ms. If the last send was 45 s
        // ago, 45000 < 60000, so neither the countdown nor the request happens.
        if (System.currentTimeMillis() - CodeButton.lastSendTime >= 60 * 1000) {
            //允许发验证码, 开始倒计时
            codeButton.startCountdown();
            // The number is read back from phoneText, so it must be filled in before this runs.
            showLoading("发送验证码...");
            ApiClient.apiService
                .getVerificationCode(phoneText.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                    @Override
                    public void onResult(BaseResponseBean result) {
                        // The loading indicator is hidden whatever the response contains.
                        hideLoading();
                    }
                });
        }
    }

    @Override
    public void onInputCompleted(CharSequence s) {
        //验证码已填写完毕
        verificationCode = codeInput.getText().toString();
        ((RegisterActivity) getActivity()).pendingPassword = verificationCode;
        // Blocks edits to the code while the registration request is prepared.
        codeInput.setEnabled(false);
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The host is checked again inside the runnable because it runs 300 ms later, when
                // the fragment may be detached.
                if (getActivity() != null && getActivity() instanceof RegisterActivity) {
                    showLoading("注册...");
                    ApiClient.apiService
                    .regisetr(phoneText.getText().toString(), verificationCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseSubscriber<RegisterResponseBean>(RegisterResponseBean.class) {
                        @Override
                        public void onResult(RegisterResponseBean response) {
                            hideLoading();
                            // Only a result of 1 stores the session and moves on; any other value
                            // just hides the loading indicator.
                            if (1 == response.getResult()) {
                                SharedPrefs.putString(AppContext.instance, "SP_KEY_USER_ID", response.getInfo().getUid());
                                SharedPrefs.putString(AppContext.instance, "SP_KEY_USER_PHONE", response.getInfo().getPhone());
                                SharedPrefs.putInt(AppContext.instance, "SP_KEY_NEED_COMPLEMENT_INFO", response.getInfo().getNeedComplementInfo());
                                SharedPrefs.putString(AppContext.instance, "SP_KEY_USER_TOKEN", response.getInfo().getToken());
                                // A flag of 1 keeps the user in RegisterActivity for its next
                                // step; any other value goes straight to MainActivity.
                                if (1 == response.getInfo().getNeedComplementInfo()) {
                                    //需要完善基本信息
                                    ((RegisterActivity) getActivity()).showStep();
                                } else {
                                    //直接进入主页
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so
                                    // Back from the main screen does not return to registration.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    // Passing 0 for both animations turns off the transition.
                                    getActivity().overridePendingTransition(0, 0);
                                }
                                // Detaching the listener stops further code completions from
                                // sending another registration.
                                codeInput.setOnVerificationCodeChangedListener(null);
                            }
                        }
                    });
                }
                // Runs right after the request is subscribed, not when its response arrives.
                codeInput.setEnabled(true);
            }
        }, 300);
    }

    /**
     * Left empty; only a completed code is acted on.
     */
    @Override
    public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

    }
}
