/*
 * Holds study-process data for the profile screen as LiveData, filled from a network request and
 * from a per-user cache. loadStudyProcess starts the network fetch and also reads the cached copy.
 * A network success replaces the value unconditionally, while the cached copy is used only when
 * nothing better has arrived. Both paths switch to the main thread before setValue.
 */
package com.elrotro.appstore.mhr.ui.profile;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.CacheReadFunction;
import com.elrotro.appstore.mhr.net.CacheSaveFunction;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.StudyProcessResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class StudyProcessViewModel extends ViewModel {
    private SafeLiveData<StudyProcessResponseBean> studyProcessData = new SafeLiveData<>();

    public LiveData<StudyProcessResponseBean> getStudyProcess() {
        return studyProcessData;
    }

    public void fetchStudyProcess() {
        // Uid and token are read on each call, so the cache key follows whichever user is
        // currently stored.
        String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        String token = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN");
        String cacheKey = "StudyProcess@" + uid;
        Observable<StudyProcessResponseBean> observable =
                ApiClient.getInstance().service
                        .getStudyProcess(uid, token, "CD")
                        .map(new CacheSaveFunction<>(cacheKey))
                        .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new ResponseObserver<StudyProcessResponseBean>() {
            @Override
            protected void onSuccess(StudyProcessResponseBean responseBean) {
                studyProcessData.setValue(responseBean);
            }
        });
    }

    public void loadStudyProcess() {
        fetchStudyProcess();
        String cacheKey = "StudyProcess@" + SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        Observable<StudyProcessResponseBean> observable =
                Observable.just(cacheKey)
                        .subscribeOn(Schedulers.io())
                        .map(new CacheReadFunction<String, StudyProcessResponseBean>() {})
                        .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new ResponseObserver<StudyProcessResponseBean>() {
            @Override
            protected void onSuccess(StudyProcessResponseBean responseBean) {
                // The cached copy is applied only if no value is held or the held one lacks result
                // 1, and the cached copy itself has result 1. For example, if the network already
                // delivered result 1, a later cache read is dropped.
                if ((null == studyProcessData.getValue() || 1 != studyProcessData.getValue().result)
                    && 1 == responseBean.result) {
                    studyProcessData.setValue(responseBean);
                }
            }
        });
    }
}
