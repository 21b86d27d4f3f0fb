/*
 * Requests free-class data for one display item and publishes the server response through LiveData
 * for the UI to observe. requestFreeClass sends the stored user id and token, the item's confId as
 * text and a fixed "0". It moves the result to the main thread and stores it only in onSuccess, so
 * this class never posts anything for a failed request.
 */
package com.elrotro.appstore.mhr.ui.home;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.AppDisplayInfoBean;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FreeClassViewModel extends ViewModel {

    /**
     * Exposed as MutableLiveData, so callers can also set values on it directly.
     */
    private SafeLiveData<BaseResponseBean> freeClassData = new SafeLiveData<>();

    public MutableLiveData<BaseResponseBean> getFreeClassData() {
        return freeClassData;
    }

    public void requestFreeClass(AppDisplayInfoBean item) {
        ApiClient.getInstance().service.getFreeClass(
                SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID"),
                SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"),
                String.format("%s", item.confId), "0")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponseBean>() {
                    @Override
                    protected void onSuccess(BaseResponseBean responseBean) {
                        freeClassData.setValue(responseBean);
                    }
                });
    }

}
