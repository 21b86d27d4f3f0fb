/*
 * Presents the phone-and-password login form, limiting and checking input before calling the login
 * API. onViewCreated sets up the two SuperEditText fields, appends a length filter to each field's
 * existing filters, and wires the login and forgot-password buttons. A login tap validates the
 * input, shows a loading dialog and sends the credentials off the main thread. On result code 1 it
 * saves the user id, token and phone and restarts into MainActivity as a fresh task.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.RegisterResponseBean;
import com.elrotro.appstore.pb.ui.forgetpassword.ForgetPasswordActivity;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private SuperEditText userNameInput;
    private SuperEditText passwordInput;

    /**
     * Inflated once and reused, but onViewCreated still runs for it each time it is returned, so
     * the field setup runs again.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordInput = view.findViewById(R.id.password);
        // The password field shows an image label instead of a text label. The phone field hides
        // its show-password switch because it has nothing to reveal.
        passwordInput.getLabelImage().setVisibility(View.VISIBLE);
        passwordInput.getLabelText().setVisibility(View.GONE);

        userNameInput = view.findViewById(R.id.userName);
        userNameInput.getPasswordShowSwitch().setVisibility(View.GONE);
        // 限制长度

        InputFilter[] filters = Arrays.copyOf(userNameInput.getEditText().getFilters(), userNameInput.getEditText().getFilters().length + 1);
        filters[filters.length - 1] = new InputFilter.LengthFilter(11);

        userNameInput.getEditText().setFilters(filters);
        // The phone input type brings up a numeric keypad. The 11-character cap matches the
        // 11-character minimum in validateInput, so only exactly 11 characters pass.
        userNameInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        userNameInput.getEditText().setHint("输入11位手机号");

        filters = Arrays.copyOf(passwordInput.getEditText().getFilters(), passwordInput.getEditText().getFilters().length + 1);
        // Combined with the 6-character minimum in validateInput, accepted password lengths run
        // from 6 to 12.
        filters[filters.length - 1] = new InputFilter.LengthFilter(12);

        passwordInput.getEditText().setFilters(filters);
        passwordInput.getEditText().setHint("请输入密码");
        // The password is masked by default, and the switch icon is set to the hidden state to
        // match.
        passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.getPasswordShowSwitch().setImageResource(R.drawable.ic_password_hide);
        passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.forgetPassword).setOnClickListener(this);
    }

    /**
     * Checks lengths only. A phone under 11 characters or a password under 6 shows a toast,
     * focuses that field and returns false. The phone is checked first, so when both are wrong
     * only the phone message appears. Characters are not checked: "12345" fails, and any 11
     * characters pass.
     */
    private boolean validateInput() {
        String phone = userNameInput.getEditText().getText().toString();
        String password = passwordInput.getEditText().getText().toString();
        if (phone.length() < 11) {
            ToastUtils.showToast("手机号码格式错误");
            userNameInput.getEditText().requestFocus();
            return false;
        }
        if (password.length() < 6) {
            ToastUtils.showToast("密码太短");
            passwordInput.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Writes the same three keys as AccountFragment, then clears the task so MainActivity becomes
     * its only activity and back cannot return to login.
     */
    private void onLoginSuccess(RegisterResponseBean bean) {
        SharedPrefs.putString(AppContext.context, "SP_KEY_USER_ID", bean.getInfo().getUid());
        SharedPrefs.putString(AppContext.context, "SP_KEY_USER_TOKEN", bean.getInfo().getToken());
        SharedPrefs.putString(AppContext.context, "SP_KEY_USER_PHONE", bean.getInfo().getPhone());
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginButton) {
            if (validateInput()) {
                // Hidden again in onResult when the server replies.
                showLoading("登录中...");
                // The fields are read again at send time. They hold the values just validated,
                // since nothing runs in between on the main thread.
                ApiClient.apiService.login(userNameInput.getEditText().getText().toString(),
                        passwordInput.getEditText().getText().toString())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<RegisterResponseBean>(RegisterResponseBean.class) {
                            @Override
                            public void onResult(RegisterResponseBean data) {
                                hideLoading();
                                // With any other result code this handler only hides the dialog
                                // and shows no message.
                                if (1 == data.getResult()) {
                                    onLoginSuccess(data);
                                }
                            }
                        });
            }
        } else if (id == R.id.forgetPassword) {
            startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
        }
    }
}
