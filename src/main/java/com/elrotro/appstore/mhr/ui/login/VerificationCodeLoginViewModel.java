/*
 * Handles login by verification code. login sends the phone and code to the API service, moves
 * delivery onto the Android main thread and stores each successful response in the LiveData that
 * getResult returns.
 */
package com.elrotro.appstore.mhr.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.LoginResponseBean;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class VerificationCodeLoginViewModel extends ViewModel {

    private SafeLiveData<LoginResponseBean> result = new SafeLiveData<>();

    /**
     * Returns the same instance on every call, so all observers see each response that login
     * stores.
     */
    public MutableLiveData<LoginResponseBean> getResult() {
        return result;
    }

    public void login(String phone, String verificationCode) {
        ApiClient.getInstance().service
                .verificationCodeLogin(phone, verificationCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<LoginResponseBean>() {
                    @Override
                    public void onSuccess(LoginResponseBean loginResponseBean) {
                        // setValue must run on the main thread, which the observeOn step before
                        // subscribe ensures.
                        result.setValue(loginResponseBean);
                    }
                });
    }
}
