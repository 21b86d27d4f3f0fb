/*
 * Sends a user-profile update and publishes the server's reply through a LiveData for the UI. The
 * caller's form fields are sent together with the stored uid and token.
 */
package com.elrotro.appstore.mhr.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class UserInfoViewModel extends ViewModel {

    private SafeLiveData<BaseResponseBean> result = new SafeLiveData<>();

    public MutableLiveData<BaseResponseBean> getResult() {
        return result;
    }

    public void saveUserInfo(Map<String, String> formData) {
        // Writes into the caller's map, so the map must be mutable and the caller sees these keys
        // afterward. Any uid or token the caller already set is replaced.
        formData.put("uid", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID"));
        formData.put("token", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"));
        // observeOn makes the callback, and so result.setValue, run on the main thread.
        ApiClient
                .getInstance()
                .service
                .updateUserInfo(formData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponseBean>() {

                    @Override
                    protected void onSuccess(BaseResponseBean response) {
                        // Every reply is passed on as it is, whatever its result code.
                        result.setValue(response);
                    }
                });
    }

}
