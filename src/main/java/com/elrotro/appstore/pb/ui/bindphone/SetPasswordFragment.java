/*
 * Final step of phone binding: the user enters a password, and the account is bound. Pressing next
 * with a trimmed password of at least 6 characters sends a bindPhone request. It carries the uid,
 * token, phone, code, openId and thirdPath already stored on the host BPActivity, plus the
 * password. A result of 1 saves the returned user id, token and phone to shared preferences and
 * restarts MainActivity as a fresh task. The request runs on the IO scheduler and delivers its
 * response on the main thread, so the callback can update the UI.
 */
package com.elrotro.appstore.pb.ui.bindphone;

import android.content.Context;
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
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.OtherLoginResponseBean;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private SuperEditText passwordInput;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again on later calls, while the field setup
        // runs in onViewCreated.
        if(rootView==null)
            rootView = inflater.inflate(R.layout.fragment_register3, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity()!=null&&getActivity() instanceof BaseActivity){
            ((BaseActivity)(getActivity())).setTitleText("填写密码");
            ((BaseActivity)(getActivity())).setActionClickListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field is configured for password entry: the label image replaces the label text, the
        // show/hide switch is visible, and the text is masked. The hide icon is used because input
        // starts masked.
        passwordInput = view.findViewById(R.id.password);
        passwordInput.getLabelImage().setVisibility(View.VISIBLE);
        passwordInput.getLabelText().setVisibility(View.GONE);
        passwordInput.getPasswordShowSwitch().setVisibility(View.VISIBLE);
        passwordInput.getEditText().setHint("输入6-12位数字或字母密码");
        // The existing filters are kept by copying them into a longer array and appending
        // LengthFilter(12). This caps raw input at 12 characters, spaces included.
        InputFilter[] filters2 = passwordInput.getEditText().getFilters();
        filters2 = Arrays.copyOf(filters2, filters2.length + 1);
        filters2[filters2.length - 1] = new InputFilter.LengthFilter(12);
        passwordInput.getEditText().setFilters(filters2);
        passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.getPasswordShowSwitch().setImageResource(R.drawable.ic_password_hide);
        passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        view.findViewById(R.id.nextButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.nextButton){
            // The text is trimmed before the length check. For example, " abc12 " becomes "abc12",
            // which has length 5, so it gets the too-short toast.
            String password = passwordInput.getEditText().getText().toString().trim();
            if(password.length()>=6){
                showLoading("绑定手机...");
                // Every value except the password is cast from the host activity and must have
                // been set by the earlier steps. Here the activity is cast to BPActivity without a
                // type check.
                ApiClient.apiService
                        .bindPhone(((BPActivity)getActivity()).uid,((BPActivity)getActivity()).token, ((BPActivity) getActivity()).phone,
                        ((BPActivity)getActivity()).code,password,((BPActivity)getActivity()).openId, ((BPActivity) getActivity()).thirdPath)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<OtherLoginResponseBean>(OtherLoginResponseBean.class) {
                            @Override
                            public void onResult(OtherLoginResponseBean response) {
                                hideLoading();
                                // Only result 1 leads on. For any other result, the only effect is
                                // that the loading indicator is hidden.
                                if(1==response.getResult()) {
                                    ToastUtils.showToast(response.getDescription());
                                    saveLoginAndGoHome(response);
                                }
                            }
                        });
            }else{
                ToastUtils.showToast("密码太短!");
            }
        }

    }

    /**
     * The stored id, token and phone come from the response's info object, not from the values the
     * user entered.
     */
    private void saveLoginAndGoHome(OtherLoginResponseBean response) {

        SharedPrefs.putString(AppContext.context, "SP_KEY_USER_ID",response.getInfo().getUid());
        SharedPrefs.putString(AppContext.context, "SP_KEY_USER_TOKEN",response.getInfo().getToken());
        SharedPrefs.putString(AppContext.context, "SP_KEY_USER_PHONE",response.getInfo().getPhone());

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes the existing task's activities, so Back from
        // MainActivity cannot return to the binding screens. overridePendingTransition(0,0) then
        // suppresses the switch animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(0,0);
    }
}
