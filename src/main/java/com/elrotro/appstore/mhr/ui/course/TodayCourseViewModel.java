/*
 * Loads the user's current class-316 date info into a LiveData shared by every instance of this
 * view model. loadTodayInfoCached publishes the cached response saved under "<uid>#TodayPosition",
 * then calls loadTodayInfo. loadTodayInfo fetches from the network and caches under the same key;
 * for uid "42" the key is "42#TodayPosition". Only responses with result 1 are published.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.CacheReadFunction;
import com.elrotro.appstore.mhr.net.CacheSaveFunction;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.TodayInfoBean;
import com.elrotro.appstore.mhr.net.bean.TodayResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TodayCourseViewModel extends ViewModel {
    /**
     * Static, so all instances and observers share one value, and it outlives any single ViewModel
     * being cleared.
     */
    public static SafeLiveData<TodayInfoBean> todayInfoLiveData;

    public TodayCourseViewModel() {
        // Created by the first instance only; later instances reuse the existing LiveData and its
        // last value.
        if (null == todayInfoLiveData)
            todayInfoLiveData = new SafeLiveData<>();
    }

    public LiveData<TodayInfoBean> getTodayInfoLiveData() {
        return todayInfoLiveData;
    }

    public void loadTodayInfo() {
        final String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        String authToken = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN");


        // With no stored token no request is made, and the LiveData keeps its current value.
        if (TextUtils.isEmpty(authToken))
            return;

        ApiClient.getInstance().service.getAppClassDate(uid, authToken, "316")
                .map(new CacheSaveFunction<>(String.format("%s#TodayPosition", uid)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<TodayResponseBean>() {
                    @Override
                    protected void onSuccess(final TodayResponseBean todayResponseBean) {
                        if (1 == todayResponseBean.result) {
                            // The user id is stamped onto the network result before publishing;
                            // the cached path publishes info without this call.
                            todayResponseBean.info.setUid(uid);
                            todayInfoLiveData.setValue(todayResponseBean.info);
                        }
                    }
                });
    }

    public void loadTodayInfoCached() {
        String uid = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        final String key = String.format("%s#TodayPosition", uid);

        Observable.just(key)
                .subscribeOn(Schedulers.io())
                .map(new CacheReadFunction<String, TodayResponseBean>() {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<TodayResponseBean>() {
                    @Override
                    protected void onSuccess(TodayResponseBean todayResponseBean) {
                        if (1 == todayResponseBean.result)
                            todayInfoLiveData.setValue(todayResponseBean.info);
                        // The network request follows every cached read, whatever its result.
                        loadTodayInfo();
                    }
                });

    }
}
