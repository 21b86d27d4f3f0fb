package com.elrotro.appstore.mhr.viewmodel;

import androidx.lifecycle.er;
import androidx.lifecycle.so;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.CheckAppUpdateResponseBean;
import com.elrotro.appstore.pb.util.AppInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppUpdateViewModel extends er {
    public static SafeLiveData<CheckAppUpdateResponseBean> updateLiveData;

    public AppUpdateViewModel() {
        if (updateLiveData == null) {
            updateLiveData = new SafeLiveData<>();
        }
    }

    public so<CheckAppUpdateResponseBean> getUpdate() {
        return updateLiveData;
    }

    public void checkUpdate() {
        if (updateLiveData.if__7() != null && updateLiveData.if__7().result == 1) {
            updateLiveData.if__6(updateLiveData.if__7());
        } else {
            ApiClient.getInstance().service.checkAppUpdate(
                    AppInfoUtils.getVersionCode(AppConfig.application) + "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<CheckAppUpdateResponseBean>() {
                        @Override
                        protected void onSuccess(CheckAppUpdateResponseBean response) {
                            updateLiveData.if__6(response);
                        }
                    });
        }
    }
}
