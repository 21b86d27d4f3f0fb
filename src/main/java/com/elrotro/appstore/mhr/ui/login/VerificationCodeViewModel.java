/*
 * Checks a phone number and either requests a verification code for it or reports a format error.
 * The server reply, or a locally built failure, is published through a LiveData for the UI. The
 * time of the last accepted send is kept in a static field.
 */
package com.elrotro.appstore.mhr.ui.login;

import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class VerificationCodeViewModel extends ViewModel {

    /**
     * Static, so it is shared across all instances. It holds a System.nanoTime reading, which only
     * means something when compared with another nanoTime reading in the same process.
     */
    public static long lastSendTime;

    /**
     * The same object is returned by getResult.
     */
    public SafeLiveData<BaseResponseBean> result = new SafeLiveData<>();

    public MutableLiveData<BaseResponseBean> getResult() {
        return result;
    }

    public void sendCode(String phone) {
        // Accepts only 11-character strings that start with 1. For example, 13800001111 passes and
        // 23800001111 fails.
        if (phone.startsWith("1") && phone.length() == 11) {
            // Recorded before the request is sent, so it is updated even if the request later
            // fails.
            lastSendTime = System.nanoTime();
            ApiClient
                    .getInstance()
                    .service
                    .sendVerificationCode(phone)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<BaseResponseBean>() {
                        @Override
                        public void onSuccess(BaseResponseBean bean) {
                            result.setValue(bean);
                        }
                    });
        } else {
            // Both shows a toast and publishes a bean with result -1000, so observers get a value
            // without any request being made.
            Toast.makeText(AppConfig.application, "手机号格式错误", Toast.LENGTH_SHORT).show();
            BaseResponseBean bean = new BaseResponseBean();
            bean.setResult(-1000);
            bean.setDescription("手机号格式错误");
            result.setValue(bean);
        }
    }

}
