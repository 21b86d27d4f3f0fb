package com.elrotro.appstore.mhr.viewmodel;

import androidx.lifecycle.er;
import androidx.lifecycle.so;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.ClassDetailsResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ClassDetailsViewModel extends er {
    private SafeLiveData<ClassDetailsResponseBean> detailsLiveData = new SafeLiveData<>();

    public so<ClassDetailsResponseBean> getDetails() {
        return detailsLiveData;
    }

    public void loadDetails(String clzId, String csId) {
        ApiClient.getInstance().service.findIntroductionByClzId(
                SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID"),
                SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"),
                clzId,
                csId).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<ClassDetailsResponseBean>() {
            @Override
            protected void onSuccess(ClassDetailsResponseBean response) {
                detailsLiveData.if__6(response);
            }
        });
    }
}
