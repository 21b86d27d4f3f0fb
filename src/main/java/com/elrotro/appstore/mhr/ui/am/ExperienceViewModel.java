/*
 * Keeps the latest experience-lesson response in a LiveData for ExperienceFragment.
 * loadExperiences fetches from the network and passes the response through CacheSaveFunction under
 * the key "ExpandList@" plus the stored uid. loadExperienceIfAbsent starts that fetch and also
 * reads the same key through CacheReadFunction on an IO thread. The cached value is posted only
 * while the LiveData holds no response with result 1. Both subscriptions deliver on the main
 * thread before calling setValue.
 */
package com.elrotro.appstore.mhr.ui.am;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.CacheReadFunction;
import com.elrotro.appstore.mhr.net.CacheSaveFunction;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.ExperienceResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 体验课对应的viewModel
 */
public class ExperienceViewModel extends ViewModel {
    private SafeLiveData<ExperienceResponseBean> resultLiveData = new SafeLiveData<>();

    public LiveData<ExperienceResponseBean> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * 在线请求体验课
     */
    public void loadExperiences() {
        String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        String token = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN");
        // Must match the key read in loadExperienceIfAbsent; each uid gets its own cache entry.
        String cacheKey = "ExpandList@" + uid;
        // Each response passes through CacheSaveFunction, then moves to the main thread for
        // onSuccess, where setValue is called.
        ApiClient.getInstance().service.getExtListByPopId(uid, token)
                .map(new CacheSaveFunction<>(cacheKey))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<ExperienceResponseBean>() {
                    @Override
                    protected void onSuccess(ExperienceResponseBean responseBean) {
                        // Whatever reaches onSuccess replaces the value, including a result other
                        // than 1, which the fragment then shows as a toast.
                        resultLiveData.setValue(responseBean);
                    }
                });
    }

    /**
     * 在线请求体验课，同时读取缓存；在线结果未成功时展示缓存
     */
    public void loadExperienceIfAbsent() {
        // 总是请求，尽早开始网络请求
        loadExperiences();

        String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");

        // The cache read starts after the network request is dispatched, so which one reaches the
        // main thread first depends on timing. The check below decides which value is kept.
        Observable.just("ExpandList@" + uid)
                .subscribeOn(Schedulers.io())
                .map(new CacheReadFunction<String, ExperienceResponseBean>() {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<ExperienceResponseBean>() {
                    @Override
                    protected void onSuccess(ExperienceResponseBean responseBean) {
                        // 在线成功了就不要取缓存了
                        ExperienceResponseBean value = resultLiveData.getValue();
                        // If the online result arrives first as 0 and the cache holds 1,
                        // value.result is 0, so the cache replaces it. If the online result was 1,
                        // the cache is ignored. If the cache lands first and the network later
                        // succeeds, loadExperiences overwrites it.
                        if ((value == null || 1 != value.result) && 1 == responseBean.result) {
                            resultLiveData.setValue(responseBean);
                        }
                    }
                });
    }
}
