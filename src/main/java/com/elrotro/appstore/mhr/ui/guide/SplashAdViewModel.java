/*
 * Provides the splash ad through a LiveData that all instances of this view model share. It is
 * filled first from a cache and then from the network. loadSplashAd reads the cached "SplashAd"
 * response on an IO thread and handles it on the main thread. The network request is made from
 * inside that handler's onSuccess, and its response goes through CacheSaveFunction with the same
 * key. Each step publishes only when result is 1 and info is non-null, so a valid network ad
 * replaces the cached one.
 */
package com.elrotro.appstore.mhr.ui.guide;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.CacheReadFunction;
import com.elrotro.appstore.mhr.net.CacheSaveFunction;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.SplashAdInfoBean;
import com.elrotro.appstore.mhr.net.bean.SplashAdResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SplashAdViewModel extends ViewModel {
    /**
     * Static, so every instance and observer sees the same ad. It is created lazily by the first
     * constructor.
     */
    private static SafeLiveData<SplashAdInfoBean> splashAdLiveData;

    public SplashAdViewModel() {
        // The class lock stops two instances built at the same time from each creating a LiveData.
        synchronized (SplashAdViewModel.class) {
            if (null == splashAdLiveData) {
                splashAdLiveData = new SafeLiveData<>();
            }
        }
    }

    /**
     * This returns the shared static, so a setValue from any holder reaches all observers.
     */
    public MutableLiveData<SplashAdInfoBean> getSplashAd() {
        return splashAdLiveData;
    }

    public void loadSplashAd() {

        // The key string becomes the input that CacheReadFunction maps to a cached response.
        Observable.just("SplashAd")
                .subscribeOn(Schedulers.io())
                .map(new CacheReadFunction<String, SplashAdResponseBean>() {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<SplashAdResponseBean>() {
                    @Override
                    public void onSuccess(SplashAdResponseBean splashAdResponseBean) {
                        if (1 == splashAdResponseBean.result) {
                            if (null != splashAdResponseBean.info) {
                                // LiveData.setValue must run on the main thread, which the earlier
                                // observeOn guarantees.
                                splashAdLiveData.setValue(splashAdResponseBean.info);
                            }
                        }

                        // No subscribeOn is set here, and observeOn brings the result back to the
                        // main thread for setValue. This request runs even when the cached
                        // response was unusable.
                        ApiClient.getInstance().service
                                .findCoverByPop("")
                                .map(new CacheSaveFunction<>("SplashAd"))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ResponseObserver<SplashAdResponseBean>() {
                                    @Override
                                    public void onSuccess(SplashAdResponseBean splashAdResponseBean) {
                                        if (1 == splashAdResponseBean.result && null != splashAdResponseBean.info) {
                                            splashAdLiveData.setValue(splashAdResponseBean.info);
                                            // Stores a "SplashAd" flag in SecurePrefs only after a
                                            // valid network ad arrives.
                                            SecurePrefs.putBoolean(AppConfig.application, "SplashAd", true);
                                        }
                                    }
                                });
                    }
                });
    }
}
