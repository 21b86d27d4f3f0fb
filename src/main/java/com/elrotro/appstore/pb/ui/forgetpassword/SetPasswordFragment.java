/*
 * Last step of the reset flow: it sets up a masked password field, checks the length, and sends
 * the phone, the new password and the stored verification code to the reset endpoint. On a success
 * result it shows the server's message and closes the whole host activity. The phone and code come
 * from fields that earlier steps left on ForgetPasswordActivity, so this fragment only works
 * inside that host.
 */
package com.elrotro.appstore.pb.ui.forgetpassword;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private SuperEditText passwordInput;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The inflated view is cached, so recreating this fragment's view returns the same
            // hierarchy with its typed text.
            rootView = inflater.inflate(R.layout.fragment_register3, container, false);
        }
        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the toolbar title for this step and clears any action click listener an earlier
        // step installed.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setTitleText("填写密码");
            ((BaseActivity) getActivity()).setActionClickListener(null);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        passwordInput = view.findViewById(R.id.password);
        passwordInput.getLabelImage().setVisibility(View.VISIBLE);
        passwordInput.getLabelText().setVisibility(View.GONE);
        passwordInput.getPasswordShowSwitch().setVisibility(View.VISIBLE);
        passwordInput.getEditText().setHint("输入6-12位数字或字母密码");

        // The 12-character limit is appended to the field's existing filters instead of replacing
        // them; with 2 filters already set, the copy has 3 and index 2 gets the length filter.
        InputFilter[] filters = passwordInput.getEditText().getFilters();
        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = new InputFilter.LengthFilter(12);
        passwordInput.getEditText().setFilters(filters);

        passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.getPasswordShowSwitch().setImageResource(R.drawable.ic_password_hide);
        // The text input type with password variation is set together with the transformation
        // method so the characters stay masked.
        passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        view.findViewById(R.id.nextButton).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextButton){
            String password = passwordInput.getEditText().getText().toString().trim();
            // Only the 6-character minimum is checked here because the filter already caps input
            // at 12; trimming means "  abc12 " counts as 5 and is rejected.
            if (password.length() >= 6){
                showLoading("保存密码...");
                // The cast assumes the host is ForgetPasswordActivity, since phone and
                // verificationCode are read straight from it.
                ApiClient.apiService.forgetUserPassword(((ForgetPasswordActivity)getActivity()).phone, password,((ForgetPasswordActivity)getActivity()).verificationCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                            @Override
                            public void onResult(BaseResponseBean baseResponseBean) {
                                hideLoading();
                                // Any result other than 1 just hides the loading dialog and leaves
                                // the user on this step with no message from this code.
                                if (1 == baseResponseBean.getResult()){
                                    ToastUtils.showToast(baseResponseBean.getDescription());
                                    getActivity().finish();
                                }
                            }
                        });

            }else {
                ToastUtils.showToast("密码太短!");
            }
        }
    }
}
