/*
 * Loads the home data for the current user from the network and publishes it through one LiveData
 * held in a static field, so every instance shares the latest value. Each successful network
 * response is saved in a cache keyed "HomeData#" plus the user id. refreshHomeWithCache also reads
 * that cache and publishes the cached copy only when nothing usable has been shown yet. When the
 * stored user id changes, the next instance replaces the shared holder, so it starts empty and
 * holds no earlier user's data.
 */
package com.elrotro.appstore.mhr.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.CacheReadFunction;
import com.elrotro.appstore.mhr.net.CacheSaveFunction;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.HomeResponseBean;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HomeViewModel extends ViewModel {

    // Shared by all instances of this view model
    private static SafeLiveData<HomeResponseBean> homeData;
    /**
     * The user id that the shared LiveData was created for. It is compared on each construction.
     */
    private static String homeDataUserId;

    public HomeViewModel() {
        final String userId = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        // An empty id (logged out) counts as a user of its own, so logging in or out makes a new
        // holder.
        if (homeData == null || !userId.equals(homeDataUserId)) {
            homeData = new SafeLiveData<>();
            homeDataUserId = userId;
        }
    }

    public LiveData<HomeResponseBean> getHomeData() {
        return homeData;
    }

    public void fetchHome() {
        final String userId = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID");
        // The response passes through the cache-save step before being switched to the main
        // thread, where it is published.
        ApiClient.getInstance().service.getAppHome(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID"), SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"))
                .map(new CacheSaveFunction<HomeResponseBean>(String.format("HomeData#%s", userId)))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<HomeResponseBean>() {
            @Override
            public void onSuccess(HomeResponseBean responseBean) {
                // Published even when result is not 1, so observers always get a value that stops
                // their spinner, and a toast explains the failure.
                homeData.setValue(responseBean);
                if (1 != responseBean.result) {
                    ToastUtils.showToast(responseBean.getDescription());
                }
            }
        });
    }

    // Requests fresh data and shows the cached copy until a successful result is present
    public void refreshHomeWithCache() {
        fetchHome();
        // This read runs on the io scheduler in parallel with the fetch above, so either one may
        // finish first.
        Observable.just(String.format("HomeData#%s", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID"))).subscribeOn(Schedulers.io())
                .map(new CacheReadFunction<String, HomeResponseBean>() {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<HomeResponseBean>() {
                    @Override
                    protected void onSuccess(HomeResponseBean homeResponseBean) {
                        // The cached copy never replaces a successful network result. For example,
                        // if the network returns result 1 first, a later cache hit is ignored. A
                        // cached copy is only used when its own result is 1.
                        if ((homeData.getValue() == null || 1 != homeData.getValue().result) && 1 == homeResponseBean.result) {
                            homeData.setValue(homeResponseBean);
                        }
                    }
                });
    }
}
