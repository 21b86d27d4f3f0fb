/*
 * Loads the introduction for a class and course pair and exposes it through a LiveData owned by
 * each instance. Every request carries the stored user id and token.
 */
package com.elrotro.appstore.mhr.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.ClassDetailsResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ClassDetailsViewModel extends ViewModel {
    private SafeLiveData<ClassDetailsResponseBean> detailsLiveData = new SafeLiveData<>();

    public MutableLiveData<ClassDetailsResponseBean> getDetails() {
        return detailsLiveData;
    }

    public void loadDetails(String clzId, String csId) {
        // The user id and token are read at each call, so a new login is picked up without
        // recreating the view model. If calls overlap, each sets the LiveData, and the last
        // response to arrive wins.
        ApiClient.getInstance().service.findIntroductionByClzId(
                SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID"),
                SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"),
                clzId,
                csId).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<ClassDetailsResponseBean>() {
            @Override
            protected void onSuccess(ClassDetailsResponseBean response) {
                detailsLiveData.setValue(response);
            }
        });
    }
}
