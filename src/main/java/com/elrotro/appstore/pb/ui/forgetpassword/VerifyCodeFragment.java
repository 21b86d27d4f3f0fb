/*
 * Second step of the reset flow: it shows the phone number, asks the server to send a verification
 * code, and waits for the code widget to report that entry is complete. The finished code is
 * stored on ForgetPasswordActivity, and after a short delay the activity is told to show the next
 * step. Resending is throttled by a class-level send time on CodeButton.
 */
package com.elrotro.appstore.pb.ui.forgetpassword;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.jkb.vcedittext.VerificationCodeEditText;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.appstore.pb.view.CodeButton;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VerifyCodeFragment extends BaseFragment implements com.jkb.vcedittext.VerificationAction.OnVerificationCodeChangedListener {

    private View rootView;

    private AppCompatTextView phoneText;

    private CodeButton codeButton;
    private VerificationCodeEditText codeInput;

    private String code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired and the first code is requested only when the view is first inflated, so
        // returning to this kept instance through goBack neither resends nor rebinds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register2, container, false);

            phoneText = rootView.findViewById(R.id.phoneNumber);
            codeButton = rootView.findViewById(R.id.codeButtonLayout);

            codeInput = rootView.findViewById(R.id.verificationCodeEditText);
            codeInput.setOnVerificationCodeChangedListener(this);

            sendVerificationCode();

            codeButton.getCodeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendVerificationCode();
                }
            });
        }
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setTitleText("验证手机");
            ((BaseActivity) getActivity()).setActionClickListener(null);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof ForgetPasswordActivity) {
            phoneText.setText(((ForgetPasswordActivity) getActivity()).phone);
        }
        // onInputCompleted unregisters the listener, so this re-registers it one second after each
        // view creation, which lets a user who came back from the next step enter a code again.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeInput.setOnVerificationCodeChangedListener(VerifyCodeFragment.this);
            }
        }, 1_000);


    }

    private void sendVerificationCode() {
        // Only one code may be requested per minute
        if (System.currentTimeMillis() - CodeButton.lastSendTime >= 60_000) {
            // The countdown starts before the request is made and does not wait for the server's
            // answer.
            codeButton.startCountdown();
            showLoading("发送验证码...");
            ApiClient.apiService.getVerificationCode(((ForgetPasswordActivity) getActivity()).phone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                        @Override
                        public void onResult(BaseResponseBean baseResponseBean) {
                            hideLoading();
                        }
                    });
        }
    }

    @Override
    public void onInputCompleted(CharSequence s) {
        // The code is read from the widget's full text, not from the argument.
        code = codeInput.getText().toString();
        ((ForgetPasswordActivity) getActivity()).verificationCode = code;
        // Input is disabled during the 300 ms delay so the code cannot be edited before the step
        // changes, then enabled again afterwards.
        codeInput.setEnabled(false);
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later, so it checks that the fragment is still attached to a
                // ForgetPasswordActivity before advancing.
                if (getActivity() != null && getActivity() instanceof ForgetPasswordActivity) {
                    ((ForgetPasswordActivity) getActivity()).showCurrentStep();
                }
                codeInput.setEnabled(true);
            }
        }, 300);
        // Removing the listener stops a second completion from advancing the flow twice before the
        // next step appears.
        codeInput.setOnVerificationCodeChangedListener(null);
    }

    /**
     * Per-character changes are ignored; only a completed code matters.
     */
    @Override
    public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

    }
}
