/*
 * Verification step of phone binding. When its view is first created, it requests an SMS code for
 * the phone stored on the host BPActivity. It then listens for the code input to be completed. On
 * completion, the code is stored on the host, the field is disabled briefly, and after 300 ms the
 * host is asked to show its current fragment. The resend button reuses the same request path, and
 * that path allows a send only when at least 60 seconds have passed since the time recorded in
 * CodeButton's static field.
 */
package com.elrotro.appstore.pb.ui.bindphone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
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
    private VerificationCodeEditText codeInput;
    private CodeButton codeButton;
    /**
     * Holds the last completed code, which is also copied to the host's code field.
     */
    private String codeText;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_register2, container, false);
            phoneText = rootView.findViewById(R.id.phoneNumber);
            codeButton = rootView.findViewById(R.id.codeButtonLayout);
            codeInput = rootView.findViewById(R.id.verificationCodeEditText);
            codeInput.setOnVerificationCodeChangedListener(this);
            // Because this call sits inside the one-time inflation block, a code is requested
            // automatically only the first time the view is built. Later sends go through the
            // resend button.
            requestVerificationCode();
            codeButton.getCodeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestVerificationCode();
                }
            });
        }
        return rootView;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity()!=null&&getActivity() instanceof BaseActivity){
            ((BaseActivity)(getActivity())).setTitleText("验证手机");
            ((BaseActivity)(getActivity())).setActionClickListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation, so the displayed number always reflects the host's
        // current phone value.
        if(getActivity() instanceof BPActivity)
            phoneText.setText(((BPActivity)getActivity()).phone);
        // Re-registers the completion listener one second after the view is created. This restores
        // it after onInputCompleted has removed it.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeInput.setOnVerificationCodeChangedListener(VerifyCodeFragment.this);
            }
        },1000);
    }

    private void requestVerificationCode() {
        // Only one request per 60 seconds
        if(System.currentTimeMillis()-CodeButton.lastSendTime>=60*1000){
            codeButton.startCountdown();
            showLoading("发送验证码...");
            // The activity is cast to BPActivity without a check, and its phone must already have
            // been set by the phone-input step.
            ApiClient.apiService
                    .getVerificationCode(((BPActivity)getActivity()).phone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                        @Override
                        public void onResult(BaseResponseBean response) {
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * Per-character changes are ignored; only a completed code is acted on.
     */
    @Override
    public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onInputCompleted(CharSequence s) {
        // The code is read from the widget's full text, not from the callback argument.
        codeText=codeInput.getText().toString();
        ((BPActivity)getActivity()).code = codeText;
        // Disabling the field during the 300 ms delay prevents edits between storing the code and
        // moving to the next step.
        codeInput.setEnabled(false);
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null&&getActivity() instanceof BPActivity){
                    ((BPActivity)getActivity()).showCurrentFragment();
                }
                codeInput.setEnabled(true);
            }
        },300);
        // Removing the listener stops further completion events from advancing again. The listener
        // stays removed until onViewCreated re-adds it.
        codeInput.setOnVerificationCodeChangedListener(null);
    }
}
