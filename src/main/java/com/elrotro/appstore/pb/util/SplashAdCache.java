package com.elrotro.appstore.pb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.pb.bean.SplashAdBean;
import com.elrotro.appstore.pb.bean.SplashAdResponseBean;
import com.google.gson.Gson;

import rx.schedulers.Schedulers;

/**
 * The launch (splash) advertisement: the last one the server gave is kept in the preferences
 * and shown on the next launch while it is in its time window; each call fetches a fresh one.
 */
public class SplashAdCache {

    private static final String PREFS = "splash_ad";
    private static final String KEY = "ad";
    private static SplashAdCache instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private long lastFetch;

    private SplashAdCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SplashAdCache getInstance(Context context) {
        if (instance == null) {
            instance = new SplashAdCache(context);
        }
        return instance;
    }

    /** @return the kept advertisement when it may be shown now, else null (a fresh one is fetched) */
    public SplashAdBean getCachedSplashAd() {
        refresh();
        String json = prefs.getString(KEY, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            SplashAdBean ad = gson.fromJson(json, SplashAdBean.class);
            long now = System.currentTimeMillis();
            if (ad == null || TextUtils.isEmpty(ad.getImgUrl())
                    || (ad.getStartTime() > 0 && now < ad.getStartTime())
                    || (ad.getEndTime() > 0 && now > ad.getEndTime())) {
                return null;
            }
            return ad;
        } catch (Exception e) {
            return null;
        }
    }

    public void save(SplashAdBean ad) {
        if (ad == null) {
            prefs.edit().remove(KEY).apply();
        } else {
            prefs.edit().putString(KEY, gson.toJson(ad)).apply();
        }
    }

    /** Fetches the current advertisement (at most once a minute). */
    public synchronized void refresh() {
        if (System.currentTimeMillis() - lastFetch < 60 * 1000L) {
            return;
        }
        lastFetch = System.currentTimeMillis();
        ApiClient.apiService.findCoverByPop("android")
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<SplashAdResponseBean>(SplashAdResponseBean.class) {
                    @Override
                    public void handleResult(SplashAdResponseBean bean) {
                        // no toast for the background fetch
                        onResult(bean);
                    }

                    @Override
                    public void onResult(SplashAdResponseBean bean) {
                        if (bean != null && 1 == bean.getResult()) {
                            save(bean.getInfo());
                        }
                    }
                });
    }
}
