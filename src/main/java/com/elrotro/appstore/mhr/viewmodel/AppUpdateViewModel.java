/*
 * Asks the server whether an app update exists and publishes the response through a LiveData
 * shared by every instance. Once a response with result 1 is held, later checks re-emit it instead
 * of calling the server again.
 */
package com.elrotro.appstore.mhr.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.CheckAppUpdateResponseBean;
import com.elrotro.appstore.pb.util.AppInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppUpdateViewModel extends ViewModel {
    /**
     * Static, so every instance and every observer sees the same last response. The first
     * constructor call creates it.
     */
    public static SafeLiveData<CheckAppUpdateResponseBean> updateLiveData;

    public AppUpdateViewModel() {
        if (updateLiveData == null) {
            updateLiveData = new SafeLiveData<>();
        }
    }

    public MutableLiveData<CheckAppUpdateResponseBean> getUpdate() {
        return updateLiveData;
    }

    public void checkUpdate() {
        if (updateLiveData.getValue() != null && updateLiveData.getValue().result == 1) {
            // Setting the same value again notifies the current active observers, so a screen
            // opened later still receives the stored response.
            updateLiveData.setValue(updateLiveData.getValue());
        } else {
            // The current version code is sent as a decimal string. Only a successful response
            // updates the LiveData; failures are left to ResponseObserver.
            ApiClient.getInstance().service.checkAppUpdate(
                    AppInfoUtils.getVersionCode(AppConfig.application) + "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<CheckAppUpdateResponseBean>() {
                        @Override
                        protected void onSuccess(CheckAppUpdateResponseBean response) {
                            updateLiveData.setValue(response);
                        }
                    });
        }
    }
}
