/*
 * Caches three kinds of promotional content per user (launch-screen ads, popup ads and coupons)
 * and hands callers one randomly chosen entry that is ready to show. Each entry is stored as JSON
 * in its own libGDX Preferences store under the key uid + id. The request methods POST to the
 * server, the save methods merge the reply into the stores, and the download methods then fetch
 * any missing image over HTTP and notify observers. When a request fails or there is no uid, the
 * download step runs straight over whatever is already cached. On iOS the keys are also listed as
 * JSON arrays under "launch", "popup" and "activity" in the ad-id store, and are read from there
 * instead of from Preferences.get(). Preference reads, merges and the load filtering run as tasks
 * on one shared single-thread executor, so they run in the order they were queued.
 */
package com.elrotro.mgarden.utils.ads;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that extends java.util.Observable. Observers receive the updated entry object after
 * each image download finishes. The two-minute timer also sends them a popup entry once the popup
 * time has passed.
 */
public class AdManager extends Observable {
    /**
     * Created eagerly during class initialisation. The constructor therefore reads the settings
     * preferences and starts its timer the first time AdManager is touched, so PreferenceStore
     * must be usable by then.
     */
    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * This one worker thread runs every load, save-triggered download and key enumeration. Because
     * it is single-threaded, a downloadX task queued by saveX runs after any earlier queued task
     * and sees the merged entries.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Epoch milliseconds before which no popup is offered. The timer task, loadPopupAd and
     * saveNextPopupTime all share it. loadPopupAd reloads it from the "next_popup_ad_time" setting
     * before each check.
     */
    public static long nextPopupAdTime = System.currentTimeMillis();
    /**
     * Shared libGDX HTTP client for image downloads. NetJavaImpl runs its requests on its own
     * thread pool, so the response handlers below run outside executor.
     */
    public static NetJavaImpl httpClient = new NetJavaImpl();

    /**
     * Fallback passed to AdCallback when no cached launch ad qualifies. It is null unless
     * loadLaunchAd has copied defaultLaunchAd into it, so callbacks can receive null.
     */
    static LaunchADResponse.LaunchADInfo currentLaunchAd = null;
    /**
     * Built once in the static block below. It describes a bundled image, not a downloaded one,
     * and the chosen platform hook can select it in loadLaunchAd.
     */
    static LaunchADResponse.LaunchADInfo defaultLaunchAd = new LaunchADResponse.LaunchADInfo();

    static {
        // The end time is a fixed offset past class initialisation and the start time is 0. An ad
        // window check therefore passes from startup until that offset has elapsed.
        defaultLaunchAd.setEnd_time(System.currentTimeMillis() + 1094004736L);
        defaultLaunchAd.setStart_time(0L);
        // A relative path joined with the platform separator, for example "ad/issue.jpg" on
        // Unix-like systems. Unlike downloaded ads, this is not an absolute file in the storage
        // directory.
        defaultLaunchAd.setLocalPath("ad" + File.separator + "issue.jpg");
        defaultLaunchAd.setLaunchPage(true);
        defaultLaunchAd.setAd_url("http://item.jd.com/3267858.html#");
        // The default flag is set here together with the launch-page flag. Only the code that
        // displays the ad can tell this entry apart from a server-sent one.
        defaultLaunchAd.setDefaultAD(true);
        defaultLaunchAd.setOpen_mode(1);
    }

    /**
     * Popup entries found by the most recent loadPopupAd task. It is replaced with a new Array on
     * every run and is read by the timer task. It stays null until the first popup load runs past
     * its guards.
     */
    Array<PopupADResponse.PopupADInfo> popupAds;

    /**
     * Restores the persisted next-popup time, defaulting to now so a first run counts as due. It
     * then schedules the popup timer: first run 60 000 ms after construction, then every 2 * 60 *
     * 1000 = 120 000 ms.
     */
    private AdManager() {

        nextPopupAdTime = PreferenceStore.getSettingsPrefs().getLong("next_popup_ad_time", System.currentTimeMillis());
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                // The timer never moves nextPopupAdTime forward itself. Once the time has passed,
                // it keeps notifying every two minutes until loadPopupAd delivers a popup to a
                // callback and sets a later time.
                if (nextPopupAdTime < System.currentTimeMillis()) {
                    if (popupAds != null && popupAds.size > 0) {
                        // Shuffles in place so that first() is a random pick. This also reorders
                        // the array loadPopupAd built.
                        popupAds.shuffle();
                        // java.util.Observable only delivers notifyObservers when setChanged was
                        // called first. Each notify call resets the flag, so every publish in this
                        // class pairs the two calls.
                        setChanged();
                        notifyObservers(popupAds.first());
                    }
                }
            }
        }, new Date(System.currentTimeMillis() + 60000), 2 * 60 * 1000L);
    }

    /**
     * Writes the shared next-popup time to the settings store and flushes it, so the wait survives
     * a restart. Any exception is swallowed, which leaves the earlier stored value in place.
     */
    public static void saveNextPopupTime() {
        try {
            Preferences preferences = PreferenceStore.getSettingsPrefs();
            preferences.putLong("next_popup_ad_time", nextPopupAdTime);
            preferences.flush();
        } catch (Exception e) {
        }
    }

    /**
     * Merges one coupon into the coupon store under uid + id and then always queues
     * downloadCoupons, even when bean is null. The uid is written into the bean first, so the
     * stored JSON carries its owner.
     */
    public void saveCoupon(ActivityResponse.CouponBean bean, String uid) {
        if (null != bean) {
            bean.setUid(uid);
            Preferences preferences = PreferenceStore.getCouponPrefs();
            // First sighting: store the coupon as is. Its image path is still empty, so
            // downloadCoupons will fetch the image.
            if (!preferences.contains(uid + bean.getId())) {
                preferences.putString(uid + bean.getId(), JSONObject.toJSONString(bean));
                preferences.flush();
            } else {
                try {
                    // A stored copy exists. Its downloaded image path is kept only when the image
                    // URL is unchanged; a new URL leaves the path empty so the image is fetched
                    // again. If parsing or the comparison throws, the catch skips the write and
                    // the stored entry stays as it was.
                    ActivityResponse.CouponBean savedBean = JSONObject.parseObject(preferences.getString(uid + bean.getId()), ActivityResponse.CouponBean.class);
                    if (savedBean.getImg_url().equals(bean.getImg_url())) {
                        // Only a non-empty saved path is carried over, so a stored copy without a
                        // download does not overwrite anything.
                        if (null != savedBean.getLocalImgPath() && 0 != savedBean.getLocalImgPath().length()) {
                            bean.setLocalImgPath(savedBean.getLocalImgPath());
                        }
                    }
                    // The new bean replaces the stored one in every case that reaches this line,
                    // so server-side changes such as times or isGet take effect.
                    preferences.putString(uid + bean.getId(), JSONObject.toJSONString(bean));
                    preferences.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On iOS the coupon key is also recorded in the JSON id list under "activity".
            // loadCoupon and downloadCoupons enumerate coupons from that list there, instead of
            // from Preferences.get().
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                Preferences idPreferences = PreferenceStore.getAdIdPrefs();
                String jsonStr = idPreferences.getString("activity");
                List<String> ids = null;
                // A missing or empty list and an unparsable one both end as null and are rebuilt.
                // After a parse failure, the rebuilt list holds only this one key.
                if (null == jsonStr || 0 == jsonStr.length()) {
                    ids = null;
                } else {
                    try {
                        ids = JSONObject.parseArray(jsonStr, String.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ids = null;
                    }
                }
                if (null == ids) {
                    ids = new LinkedList<String>();
                    ids.add(uid + bean.getId());
                } else {
                    // Appends only unseen keys, so saving the same coupon again does not grow the
                    // list.
                    if (!ids.contains(uid + bean.getId())) {
                        ids.add(uid + bean.getId());
                    }
                }
                idPreferences.putString("activity", JSONObject.toJSONString(ids));
                idPreferences.flush();
            }
        }
        // Runs for null beans and for failed merges as well, so any cached coupon whose image is
        // missing still gets fetched.
        downloadCoupons();
    }

    /**
     * Merges the launch-ad reply into the launcher store, then always queues downloadLaunchAds. A
     * null response, a null info or an id of -1 skips the merge, and only the download pass runs.
     */
    void saveLaunchAd(LaunchADResponse response, String uid) {
        if (null != response && null != response.getInfo() && -1 != response.getInfo().getId()) {
            response.getInfo().setUid(uid);
            Preferences preferences = PreferenceStore.getLauncherAdPrefs();
            // New key: stored as received, with an empty local path, so downloadLaunchAds fetches
            // its image.
            if (!preferences.contains(uid + response.getInfo().getId())) {
                preferences.putString(uid + response.getInfo().getId(), JSONObject.toJSONString(response.getInfo()));
                preferences.flush();
            } else {
                try {
                    // Same merge rule as for coupons. The old local path survives only when the
                    // old and new image URLs are equal and the path is non-empty. An exception
                    // while parsing or comparing skips the write.
                    LaunchADResponse.LaunchADInfo old = JSONObject.parseObject(preferences.getString(uid + response.getInfo().getId()), LaunchADResponse.LaunchADInfo.class);
                    if (old.getImg_url().equals(response.getInfo().getImg_url())) {
                        if (null != old.getLocalPath() && 0 != old.getLocalPath().length()) {
                            response.getInfo().setLocalPath(old.getLocalPath());
                        }
                    }
                    // The fresh server data replaces the stored entry, which updates status and
                    // times while keeping the reused image path.
                    preferences.putString(uid + response.getInfo().getId(), JSONObject.toJSONString(response.getInfo()));
                    preferences.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On iOS the key also goes into the "launch" id list that loadLaunchAd and
            // downloadLaunchAds read on that platform.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                Preferences idPreferences = PreferenceStore.getAdIdPrefs();
                String jsonStr = idPreferences.getString("launch");
                List<String> ids = null;
                // An empty or unreadable list is treated as absent and restarted with just this
                // key.
                if (null == jsonStr || 0 == jsonStr.length()) {
                    ids = null;
                } else {
                    try {
                        ids = JSONObject.parseArray(jsonStr, String.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ids = null;
                    }
                }
                if (null == ids) {
                    ids = new LinkedList<String>();
                    ids.add(uid + response.getInfo().getId());
                } else {
                    if (!ids.contains(uid + response.getInfo().getId())) {
                        ids.add(uid + response.getInfo().getId());
                    }
                }
                // The whole list is rewritten as a JSON array of strings each time.
                idPreferences.putString("launch", JSONObject.toJSONString(ids));
                idPreferences.flush();
            }
        }
        // Runs even when the reply carried no usable ad, so images for entries already cached
        // still get completed.
        downloadLaunchAds();

    }

    /**
     * Merges every banner in the popup reply into the popup store, then queues downloadPopupAds.
     * response itself is used without a null check, so callers pass a non-null reply. An empty or
     * null banner list skips the merge but still runs the download pass.
     */
    void savePopupAds(PopupADResponse response, String uid) {

        if (null != response.getBanner_list() && response.getBanner_list().size() > 0) {
            // Holds this user's previously stored popups, keyed by uid + id, so each incoming
            // banner can be compared with its stored copy.
            Map<String, PopupADResponse.PopupADInfo> adMap = new HashMap<String, PopupADResponse.PopupADInfo>();
            Preferences preferences = PreferenceStore.getPopupAdPrefs();
            Preferences idPreferences = PreferenceStore.getAdIdPrefs();
            List<String> ids = null;
            // On iOS the stored keys come from the "popup" id list. One exception anywhere in this
            // block ends the gathering early, and the loop below then sees fewer known entries.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                try {
                    String jsonStr = idPreferences.getString("popup");
                    if (null == jsonStr || 0 == jsonStr.length()) {
                        ids = null;
                    } else {
                        ids = JSONObject.parseArray(jsonStr, String.class);
                        for (String id : ids) {
                            // Prefix match on the uid selects this user's keys from the shared
                            // list.
                            if (id.startsWith(uid)) {
                                adMap.put(id, JSONObject.parseObject(preferences.getString(id), PopupADResponse.PopupADInfo.class));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Elsewhere every key in the popup store is enumerated. A bad entry is skipped on
                // its own because the try sits inside the loop.
                Map<String, ?> adMap1 = preferences.get();
                for (String key : adMap1.keySet()) {
                    try {
                        if (key.startsWith(uid)) {
                            adMap.put(key, JSONObject.parseObject((String) adMap1.get(key), PopupADResponse.PopupADInfo.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each banner is tagged with the uid and written back, overwriting its stored copy.
            // Stored popups that are missing from this reply are not removed.
            for (PopupADResponse.PopupADInfo info : response.getBanner_list()) {
                info.setUid(uid);
                try {
                    if (adMap.containsKey(uid + info.getId())) {
                        // Same URL: the stored local path is carried over as is, even if it is
                        // null or empty, in which case downloadPopupAds fetches the image.
                        if (info.getImg_url().equals(adMap.get(uid + info.getId()).getImg_url())) {
                            info.setLocalPath(adMap.get(uid + info.getId()).getLocalPath());
                        }
                    } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        try {
                            if (null != ids) {
                                if (!ids.contains(uid + info.getId())) {
                                    ids.add(uid + info.getId());
                                }
                            } else {
                                ids = new LinkedList<String>();
                                ids.add(uid + info.getId());
                            }
                            idPreferences.putString("popup", JSONObject.toJSONString(ids));
                            idPreferences.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The write happens for both known and new banners. An exception for one
                    // banner is logged and the loop moves on to the next.
                    preferences.putString(uid + info.getId(), JSONObject.toJSONString(info));
                    preferences.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both branches end in the same download pass, so a reply without banners still
            // completes images for popups already cached.
            downloadPopupAds();
        } else {
            downloadPopupAds();
        }
    }


    /**
     * Picks one claimable coupon for the user and reports it through callback, or reports null
     * when there is none. A null or empty uid answers null right away on the caller's thread.
     * Otherwise the answer comes from the executor thread.
     */
    public void loadCoupon(CouponCallback callback, String uid) {
        if (null != uid && 0 != uid.length()) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // On iOS the candidate keys come from the "activity" id list. An empty list
                    // answers null straight away.
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        Preferences idPreferences = PreferenceStore.getAdIdPrefs();
                        Preferences preferences = PreferenceStore.getCouponPrefs();

                        String jsonStr = idPreferences.getString("activity");
                        if (null == jsonStr || 0 == jsonStr.length()) {
                            if (null != callback) {
                                callback.onLoaded(null);
                            }
                        } else {
                            try {
                                List<String> ids = JSONObject.parseArray(jsonStr, String.class);
                                Array<ActivityResponse.CouponBean> couponBeans = new Array<ActivityResponse.CouponBean>();
                                for (String id : ids) {
                                    // Only keys that begin with this uid are read. Each must also
                                    // have a downloaded image file that still exists on disk and
                                    // an isGet of 0.
                                    if (id.startsWith(uid)) {
                                        ActivityResponse.CouponBean bean = JSONObject.parseObject(preferences.getString(id), ActivityResponse.CouponBean.class);
                                        if (null != bean.getLocalImgPath() && bean.getLocalImgPath().length() > 0 && new File(bean.getLocalImgPath()).exists() && bean.getIsGet() == 0) {
                                            couponBeans.add(bean);
                                        }
                                    }
                                }
                                // A random order means repeated calls can return different coupons
                                // when several qualify.
                                couponBeans.shuffle();
                                long now = System.currentTimeMillis();
                                if (couponBeans.size > 0) {
                                    boolean found = false;
                                    for (ActivityResponse.CouponBean bean : couponBeans) {
                                        // The time window: an end_time of 0 means the coupon never
                                        // ends. For example, start 1000, end 0 and now 5000
                                        // qualifies, while start 1000, end 4000 and now 5000 does
                                        // not. The first shuffled coupon inside its window wins.
                                        if ((0 == bean.getEnd_time() || bean.getEnd_time() >= now) && bean.getStart_time() <= now && bean.getIsGet() == 0) {
                                            found = true;
                                            if (null != callback) {
                                                callback.onLoaded(bean);
                                            }
                                            break;
                                        }
                                    }
                                    // Candidates existed, but none fell inside its time window.
                                    if (!found && null != callback) {
                                        callback.onLoaded(null);
                                    }
                                } else {
                                    if (null != callback) {
                                        callback.onLoaded(null);
                                    }
                                }
                            } catch (Exception e) {
                                if (null != callback) {
                                    callback.onLoaded(null);
                                }
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Elsewhere the coupon store is enumerated directly through
                        // Preferences.get().
                        Preferences ad = PreferenceStore.getCouponPrefs();
                        Map<String, ?> adMap = ad.get();
                        Array<ActivityResponse.CouponBean> couponBeans = new Array<ActivityResponse.CouponBean>();
                        try {
                            for (String key : adMap.keySet()) {
                                // Every entry is parsed before the uid check. So an unreadable
                                // entry belonging to any user sends control to the catch, and the
                                // callback gets null.
                                ActivityResponse.CouponBean bean = JSONObject.parseObject((String) adMap.get(key), ActivityResponse.CouponBean.class);
                                if (key.startsWith(uid)) {
                                    // Uses the same readiness rule as the iOS branch: the image is
                                    // on disk and the coupon is not yet claimed.
                                    if (null != bean.getLocalImgPath() && bean.getLocalImgPath().length() > 0 && new File(bean.getLocalImgPath()).exists() && bean.getIsGet() == 0) {
                                        couponBeans.add(bean);
                                    }
                                }
                            }
                            couponBeans.shuffle();
                            long now = System.currentTimeMillis();
                            if (couponBeans.size > 0) {
                                boolean found = false;
                                for (ActivityResponse.CouponBean bean : couponBeans) {
                                    // The same window rule, with 0 as an open end time.
                                    if ((0 == bean.getEnd_time() || bean.getEnd_time() >= now) && bean.getStart_time() <= now && bean.getIsGet() == 0) {
                                        found = true;
                                        if (null != callback) {
                                            callback.onLoaded(bean);
                                        }
                                        break;
                                    }
                                }
                                if (!found && null != callback) {
                                    callback.onLoaded(null);
                                }
                            } else {
                                if (null != callback) {
                                    callback.onLoaded(null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != callback) {
                                callback.onLoaded(null);
                            }
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onLoaded(null);
            }
        }
    }

    /**
     * Chooses the launch ad to show and reports it through callback. When no cached ad qualifies,
     * or there is no stored uid, the callback gets currentLaunchAd, which may be null. The uid is
     * read from the user preferences, not passed in.
     */
    public void loadLaunchAd(AdCallback callback) {
        // The platform hook decides whether the bundled default becomes the fallback.
        // currentLaunchAd is only ever set here, so it keeps that value for the rest of the
        // process.
        if (AppPaths.getInstance().getPlatform().useDefaultLaunchAd(Gdx.app)) {
            currentLaunchAd = defaultLaunchAd;
        }
        final String uid = PreferenceStore.getInstance().userPrefs.getString("uid");
        if (null != uid && 0 != uid.length()) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // On iOS the candidates come from the "launch" id list, filtered by uid
                        // prefix.
                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                            Preferences idPreferences = PreferenceStore.getAdIdPrefs();
                            Preferences preferences = PreferenceStore.getLauncherAdPrefs();

                            String jsonStr = idPreferences.getString("launch");
                            if (null == jsonStr || 0 == jsonStr.length()) {
                                if (null != callback) {
                                    callback.onLoaded(currentLaunchAd);
                                }
                            } else {
                                try {
                                    List<String> ids = JSONObject.parseArray(jsonStr, String.class);
                                    Array<LaunchADResponse.LaunchADInfo> adInfos = new Array<LaunchADResponse.LaunchADInfo>();
                                    for (String id : ids) {
                                        if (id.startsWith(uid)) {
                                            LaunchADResponse.LaunchADInfo bean = JSONObject.parseObject(preferences.getString(id), LaunchADResponse.LaunchADInfo.class);
                                            // Only ads whose image file has been downloaded and
                                            // still exists are considered. Entries still waiting
                                            // for a download fall back to currentLaunchAd.
                                            if (null != bean.getLocalPath() && bean.getLocalPath().length() > 0 && new File(bean.getLocalPath()).exists()) {
                                                adInfos.add(bean);
                                            }
                                        }
                                    }
                                    // Shuffled so that, among several valid ads, each launch may
                                    // show a different one.
                                    adInfos.shuffle();
                                    long now = System.currentTimeMillis();
                                    if (adInfos.size > 0) {
                                        boolean found = false;
                                        for (LaunchADResponse.LaunchADInfo info : adInfos) {
                                            // Unlike coupons, an end_time of 0 is not treated as
                                            // open here. The ad must satisfy start ≤ now ≤ end and
                                            // have status 1. For example, start 0, end 9000 and
                                            // now 5000 with status 1 qualifies.
                                            if (info.getEnd_time() >= now && info.getStart_time() <= now && 1 == info.getStatus()) {
                                                found = true;
                                                if (null != callback) {
                                                    callback.onLoaded(info);
                                                }
                                                break;
                                            }
                                        }
                                        if (!found && null != callback) {
                                            callback.onLoaded(currentLaunchAd);
                                        }
                                    } else {
                                        if (null != callback) {
                                            callback.onLoaded(currentLaunchAd);
                                        }
                                    }
                                } catch (Exception e) {
                                    if (null != callback) {
                                        callback.onLoaded(currentLaunchAd);
                                    }
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Elsewhere all launcher-store entries are parsed, and only keys
                            // starting with uid are kept.
                            Preferences ad = PreferenceStore.getLauncherAdPrefs();
                            Map<String, ?> adMap = ad.get();
                            Array<LaunchADResponse.LaunchADInfo> adInfos = new Array<LaunchADResponse.LaunchADInfo>();
                            try {
                                for (String key : adMap.keySet()) {
                                    // Each entry is parsed before the uid check, so one unreadable
                                    // entry of any user leads to the fallback answer.
                                    LaunchADResponse.LaunchADInfo info = JSONObject.parseObject((String) adMap.get(key), LaunchADResponse.LaunchADInfo.class);
                                    if (key.startsWith(uid)) {
                                        if (null != info.getLocalPath() && info.getLocalPath().length() > 0 && new File(info.getLocalPath()).exists()) {
                                            adInfos.add(info);
                                        }
                                    }
                                }
                                adInfos.shuffle();
                                long now = System.currentTimeMillis();
                                if (adInfos.size > 0) {
                                    boolean found = false;
                                    for (LaunchADResponse.LaunchADInfo info : adInfos) {
                                        if (info.getEnd_time() >= now && info.getStart_time() <= now && 1 == info.getStatus()) {
                                            found = true;
                                            if (null != callback) {
                                                callback.onLoaded(info);
                                            }
                                            break;
                                        }
                                    }
                                    if (!found && null != callback) {
                                        callback.onLoaded(currentLaunchAd);
                                    }
                                } else {
                                    if (null != callback) {
                                        callback.onLoaded(currentLaunchAd);
                                    }
                                }
                            } catch (Exception e) {
                                if (null != callback) {
                                    callback.onLoaded(currentLaunchAd);
                                }
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        if (null != callback) {
                            callback.onLoaded(currentLaunchAd);
                        }
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onLoaded(currentLaunchAd);
            }
        }
    }

    /**
     * Offers one popup ad when the popup time has passed. Otherwise, or when uid is empty, it
     * answers null right away on the caller's thread. When an ad is delivered to a non-null
     * callback, the popup time moves forward by that ad's interval.
     */
    public void loadPopupAd(PopupCallback callback, String uid) {
        if (null != uid && 0 != uid.length()) {
            // The default is now minus 10 ms, so a missing setting counts as already due.
            nextPopupAdTime = PreferenceStore.getSettingsPrefs().getLong("next_popup_ad_time", System.currentTimeMillis() - 10);
            long currentTime = System.currentTimeMillis();
            // Due only when the stored time is at or before now. For example, stored 1000 and now
            // 1000 passes.
            if (nextPopupAdTime <= currentTime) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                            Preferences idPreferences = PreferenceStore.getAdIdPrefs();
                            String jsonStr = idPreferences.getString("popup");
                            if (null == jsonStr || 0 == jsonStr.length()) {
                                if (null != callback) {
                                    callback.onLoaded(null);
                                }
                            } else {
                                Preferences preferences = PreferenceStore.getPopupAdPrefs();

                                // Parsed outside the try block below. The popupAds array is only
                                // replaced after this parse succeeds.
                                List<String> ids = JSONObject.parseArray(jsonStr, String.class);
                                // A fresh array replaces the one the timer task reads, so the
                                // timer works from the latest filtered set.
                                popupAds = new Array<PopupADResponse.PopupADInfo>();
                                try {
                                    for (String id : ids) {
                                        if (id.startsWith(uid)) {
                                            // The id list can name keys with no stored entry, so
                                            // each key is checked before parsing.
                                            if (preferences.contains(id)) {
                                                PopupADResponse.PopupADInfo info = JSONObject.parseObject(preferences.getString(id), PopupADResponse.PopupADInfo.class);
                                                // Eligible popups have status 1 and a downloaded
                                                // image file on disk. Popups have no start or end
                                                // time check here.
                                                if (1 == info.getStatus() && null != info.getLocalPath() && info.getLocalPath().length() > 0
                                                        && new File(info.getLocalPath()).exists()) {
                                                    popupAds.add(info);
                                                }
                                            }
                                        }
                                    }
                                    // The random order decides which eligible popup is shown, and
                                    // it also decides what the timer's first() returns until the
                                    // next shuffle.
                                    popupAds.shuffle();
                                    if (popupAds.size > 0) {
                                        if (null != callback) {
                                            PopupADResponse.PopupADInfo info = popupAds.first();
                                            callback.onLoaded(info);
                                            long now = System.currentTimeMillis();
                                            // interval_time is taken as minutes. For example, an
                                            // interval of 30 gives now + 30 * 60 * 1000 = now + 1
                                            // 800 000 ms. This line is reached only when a
                                            // callback exists.
                                            nextPopupAdTime = now + info.getInterval_time() * 60 * 1000;
                                            // Persisting the time keeps the gap across restarts.
                                            // It also stops the timer from publishing until the
                                            // new time has passed.
                                            saveNextPopupTime();
                                        }
                                    } else {
                                        if (null != callback) {
                                            callback.onLoaded(null);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (null != callback) {
                                        callback.onLoaded(null);
                                    }
                                }
                            }
                        } else {
                            // Elsewhere the popup store is enumerated, and each key is checked
                            // against the uid before it is parsed.
                            Preferences ad = PreferenceStore.getPopupAdPrefs();
                            Map<String, ?> adMap = ad.get();
                            popupAds = new Array<PopupADResponse.PopupADInfo>();
                            try {
                                for (String key : adMap.keySet()) {
                                    if (key.startsWith(uid)) {
                                        PopupADResponse.PopupADInfo info = JSONObject.parseObject((String) adMap.get(key), PopupADResponse.PopupADInfo.class);
                                        if (1 == info.getStatus() && null != info.getLocalPath() && info.getLocalPath().length() > 0 && new File(info.getLocalPath()).exists()) {
                                            popupAds.add(info);
                                        }
                                    }
                                }
                                popupAds.shuffle();
                                if (popupAds.size > 0) {
                                    if (null != callback) {
                                        PopupADResponse.PopupADInfo info = popupAds.first();
                                        callback.onLoaded(info);
                                        long now = System.currentTimeMillis();
                                        // The same minutes-to-milliseconds step as on iOS.
                                        nextPopupAdTime = now + info.getInterval_time() * 60 * 1000;
                                        saveNextPopupTime();
                                    }
                                } else {
                                    if (null != callback) {
                                        callback.onLoaded(null);
                                    }
                                }
                            } catch (Exception e) {
                                if (null != callback) {
                                    callback.onLoaded(null);
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                if (null != callback) {
                    callback.onLoaded(null);
                }
            }
        } else {
            if (null != callback) {
                callback.onLoaded(null);
            }
        }
    }


    /**
     * Asks the server for the beginner coupon for this user, in the background. Both uid and token
     * must be non-empty; otherwise only the local download pass runs. A successful reply flows
     * through saveCoupon, which then downloads images. Every other outcome goes straight to
     * downloadCoupons.
     */
    public void getBeginnerCoupon(final String uid, String token) {
        System.out.println("getBackgroundActivity");
        if (null != uid && 0 != uid.length() && null != token && 0 != token.length()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("uid", uid);
            // The relative endpoint path and the parameter names "token" and "uid" are the request
            // contract. NetHelper supplies the base address and parses the reply.
            NetHelper.doPostBackground("myt_activity/couponAction_getBeginnerCoupon.do", params, new NetHelper.ResultCallback2() {

                @Override
                public void success(NetResult response) {
                    // The reply is cast to ActivityResponse, so NetHelper must produce that type
                    // for this endpoint; another subtype would throw ClassCastException here.
                    handleResponse((ActivityResponse) response);
                }

                @Override
                public void fail(NetResult response) {
                    // fail, failed, cancelled and error all take the same route, so cached coupons
                    // can still get their images when the server cannot be reached.
                    AdManager.this.downloadCoupons();
                }

                @Override
                public void failed(Throwable throwable) {
                    AdManager.this.downloadCoupons();
                }

                @Override
                public void cancelled() {
                    AdManager.this.downloadCoupons();
                }

                @Override
                public void error(NetResult response) {
                    AdManager.this.downloadCoupons();
                }

                // Passes the final uid captured from the outer call, so the coupon is stored under
                // the user that made the request.
                public void handleResponse(ActivityResponse response) {
                    saveCoupon(response.getCoupon(), uid);
                }
            });
        } else {
            downloadCoupons();
        }
    }

    /**
     * Fetches the image for each stored launch ad that has not ended, has status 1 and has no
     * usable local file. Each image is written to storage, the entry's local path is updated, and
     * observers are told. A start time in the future does not block the download, so images arrive
     * before the ad's window opens.
     */
    void downloadLaunchAds() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences idPreferences = PreferenceStore.getAdIdPrefs();
                    String jsonStr = idPreferences.getString("launch");
                    // With no iOS id list there is nothing to enumerate, and the task ends.
                    if (null == jsonStr || 0 == jsonStr.length()) {
                    } else {
                        try {
                            List<String> ids = JSONObject.parseArray(jsonStr, String.class);
                            if (null != ids && ids.size() > 0) {
                                Preferences preferences = PreferenceStore.getLauncherAdPrefs();
                                for (String id : ids) {
                                    // Listed keys with no stored entry are skipped.
                                    if (preferences.contains(id)) {
                                        LaunchADResponse.LaunchADInfo info = JSONObject.parseObject(preferences.getString(id), LaunchADResponse.LaunchADInfo.class);
                                        long curTime = System.currentTimeMillis();
                                        if (info.getEnd_time() >= curTime && (1 == info.getStatus())) {
                                            // An entry needs a download if its path is null or
                                            // empty, or if the file it names no longer exists on
                                            // disk.
                                            if (null == info.getLocalPath() || 0 == info.getLocalPath().length() || !new File(info.getLocalPath()).exists()) {
                                                HttpRequest request = new HttpRequest(Net.HttpMethods.GET);
                                                request.setUrl(info.getImg_url());
                                                request.setFollowRedirects(true);
                                                // A 60 000 ms timeout, with redirects followed so
                                                // that moved image URLs still resolve.
                                                request.setTimeOut(60000);
                                                httpClient.sendHttpRequest(request, new HttpResponseListener() {
                                                    @Override
                                                    public void handleHttpResponse(HttpResponse httpResponse) {
                                                        InputStream inputStream = null;
                                                        FileOutputStream fileOutputStream = null;
                                                        try {
                                                            // Only a 200 response is saved. Any other status
                                                            // leaves the entry unchanged, so a later download
                                                            // pass tries again.
                                                            if (httpResponse.getStatus().getStatusCode() == 200) {
                                                                inputStream = httpResponse.getResultAsStream();
                                                                // Each download gets a random UUID file name under
                                                                // "launchAd", so it never writes over a file another
                                                                // entry points to. getStorageDir() is joined by
                                                                // plain string concatenation, so it must end with a
                                                                // path separator.
                                                                File file = new File(AppPaths.getInstance().getPlatform().getStorageDir() + "launchAd" + File.separator + UUID.randomUUID());
                                                                // Creates the folder on first use.
                                                                if (!file.getParentFile().exists()) {
                                                                    file.getParentFile().mkdirs();
                                                                }
                                                                fileOutputStream = new FileOutputStream(file);
                                                                byte[] buffer = new byte[2048];
                                                                int len = 0;
                                                                // Copies the image in 2048-byte chunks until read
                                                                // returns -1, which marks the end of the stream.
                                                                while ((len = inputStream.read(buffer)) != -1) {
                                                                    fileOutputStream.write(buffer, 0, len);
                                                                }
                                                                fileOutputStream.flush();
                                                                // The new path is recorded only after the whole body
                                                                // has been written. If an exception occurs before
                                                                // this point, the stored entry still lacks a path,
                                                                // and the image is fetched again on the next pass.
                                                                info.setLocalPath(file.getAbsolutePath());
                                                                // The entry is written back from the HTTP client
                                                                // thread under the same key it was read from.
                                                                preferences.putString(id, JSONObject.toJSONString(info));
                                                                preferences.flush();
                                                                // Observers receive the updated info, so a screen
                                                                // waiting for this image can show it as soon as it
                                                                // exists.
                                                                setChanged();
                                                                notifyObservers(info);
                                                            }
                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            // Both streams are closed in finally whether the
                                                            // copy worked or not. A failed close is only logged.
                                                            if (null != inputStream) {
                                                                try {
                                                                    inputStream.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            if (null != fileOutputStream) {
                                                                try {
                                                                    fileOutputStream.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Transport failures and cancellations are ignored.
                                                    // The entry keeps its empty path, which makes it a
                                                    // candidate again on the next pass.
                                                    @Override
                                                    public void failed(Throwable t) {

                                                    }

                                                    @Override
                                                    public void cancelled() {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Elsewhere every launcher-store key is enumerated with no uid filter, so
                    // images are fetched for every user's cached ads.
                    Preferences ad = PreferenceStore.getLauncherAdPrefs();
                    Map<String, ?> adMap = ad.get();
                    for (String key : adMap.keySet()) {
                        LaunchADResponse.LaunchADInfo info = JSONObject.parseObject((String) adMap.get(key), LaunchADResponse.LaunchADInfo.class);
                        long curTime = System.currentTimeMillis();
                        // Uses the same eligibility rule as iOS: not ended and status 1.
                        if (info.getEnd_time() >= curTime && (1 == info.getStatus())) {
                            if (null == info.getLocalPath() || 0 == info.getLocalPath().length() || !new File(info.getLocalPath()).exists()) {
                                HttpRequest request = new HttpRequest(HttpMethods.GET);
                                request.setUrl(info.getImg_url());
                                request.setFollowRedirects(true);
                                request.setTimeOut(60000);
                                httpClient.sendHttpRequest(request, new HttpResponseListener() {
                                    @Override
                                    public void handleHttpResponse(HttpResponse httpResponse) {
                                        InputStream inputStream = null;
                                        FileOutputStream fileOutputStream = null;
                                        try {
                                            if (httpResponse.getStatus().getStatusCode() == 200) {
                                                inputStream = httpResponse.getResultAsStream();
                                                // Each download gets a random file name under
                                                // "launchAd" in the storage directory.
                                                File file = new File(AppPaths.getInstance().getPlatform().getStorageDir() + "launchAd" + File.separator + UUID.randomUUID());
                                                if (!file.getParentFile().exists()) {
                                                    file.getParentFile().mkdirs();
                                                }
                                                fileOutputStream = new FileOutputStream(file);
                                                byte[] buffer = new byte[2048];
                                                int len = 0;
                                                while ((len = inputStream.read(buffer)) != -1) {
                                                    fileOutputStream.write(buffer, 0, len);
                                                }
                                                fileOutputStream.flush();
                                                info.setLocalPath(file.getAbsolutePath());
                                                // Written back through the same preference object
                                                // and key, from the HTTP client thread.
                                                ad.putString(key, JSONObject.toJSONString(info));
                                                ad.flush();
                                                // Observers get the entry with its new absolute
                                                // path.
                                                setChanged();
                                                notifyObservers(info);
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (null != inputStream) {
                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (null != fileOutputStream) {
                                                try {
                                                    fileOutputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void failed(Throwable t) {

                                    }

                                    @Override
                                    public void cancelled() {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches images for stored coupons that have not ended and whose local image is missing. Each
     * image is written under "activityCoupon", the entry's localImgPath is updated, and observers
     * are notified. Unlike launch and popup ads, there is no status check.
     */
    public void downloadCoupons() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences idPreferences = PreferenceStore.getAdIdPrefs();
                    String jsonStr = idPreferences.getString("activity");
                    // With no "activity" id list on iOS, nothing is downloaded.
                    if (null == jsonStr || 0 == jsonStr.length()) {
                    } else {
                        try {
                            List<String> ids = JSONObject.parseArray(jsonStr, String.class);
                            if (null != ids && ids.size() > 0) {
                                Preferences preferences = PreferenceStore.getCouponPrefs();
                                for (String id : ids) {
                                    // Keys with no stored entry are skipped.
                                    if (preferences.contains(id)) {
                                        ActivityResponse.CouponBean info = JSONObject.parseObject(preferences.getString(id), ActivityResponse.CouponBean.class);
                                        long curTime = System.currentTimeMillis();
                                        // An end_time of 0 counts as open-ended, matching
                                        // loadCoupon. For example, end 0 is fetched at any time,
                                        // and end 4000 is fetched only while now ≤ 4000.
                                        if ((0 == info.getEnd_time() || info.getEnd_time() >= curTime)) {
                                            // A download is needed if the path is empty or the
                                            // file has been deleted from disk.
                                            if (null == info.getLocalImgPath() || 0 == info.getLocalImgPath().length() || !new File(info.getLocalImgPath()).exists()) {
                                                HttpRequest request = new HttpRequest(Net.HttpMethods.GET);
                                                request.setUrl(info.getImg_url());
                                                request.setFollowRedirects(true);
                                                request.setTimeOut(60000);
                                                httpClient.sendHttpRequest(request, new HttpResponseListener() {
                                                    @Override
                                                    public void handleHttpResponse(HttpResponse httpResponse) {
                                                        InputStream inputStream = null;
                                                        FileOutputStream fileOutputStream = null;
                                                        try {
                                                            // Non-200 responses are dropped without changes, so
                                                            // the coupon is retried on the next pass.
                                                            if (httpResponse.getStatus().getStatusCode() == 200) {
                                                                inputStream = httpResponse.getResultAsStream();
                                                                // The random UUID name under "activityCoupon" keeps
                                                                // separate downloads from colliding.
                                                                File file = new File(AppPaths.getInstance().getPlatform().getStorageDir() + "activityCoupon" + File.separator + UUID.randomUUID());
                                                                if (!file.getParentFile().exists()) {
                                                                    file.getParentFile().mkdirs();
                                                                }
                                                                fileOutputStream = new FileOutputStream(file);
                                                                byte[] buffer = new byte[2048];
                                                                int len = 0;
                                                                // Chunked copy until end of stream.
                                                                while ((len = inputStream.read(buffer)) != -1) {
                                                                    fileOutputStream.write(buffer, 0, len);
                                                                }
                                                                fileOutputStream.flush();
                                                                // The path is set only after a complete copy, and it
                                                                // is the absolute path that loadCoupon later checks
                                                                // with File.exists().
                                                                info.setLocalImgPath(file.getAbsolutePath());
                                                                preferences.putString(id, JSONObject.toJSONString(info));
                                                                preferences.flush();
                                                                // Observers learn that this coupon is now ready to
                                                                // display.
                                                                setChanged();
                                                                notifyObservers(info);
                                                            }
                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            if (null != inputStream) {
                                                                try {
                                                                    inputStream.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            if (null != fileOutputStream) {
                                                                try {
                                                                    fileOutputStream.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Failures are ignored. The coupon keeps its missing
                                                    // path and is fetched again on the next pass.
                                                    @Override
                                                    public void failed(Throwable t) {

                                                    }

                                                    @Override
                                                    public void cancelled() {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Elsewhere all coupon-store entries, for every user, are checked.
                    Preferences ad = PreferenceStore.getCouponPrefs();
                    Map<String, ?> adMap = ad.get();
                    for (String key : adMap.keySet()) {
                        ActivityResponse.CouponBean info = JSONObject.parseObject((String) adMap.get(key), ActivityResponse.CouponBean.class);
                        long curTime = System.currentTimeMillis();
                        // The same open-ended rule for an end_time of 0.
                        if ((0 == info.getEnd_time() || info.getEnd_time() >= curTime)) {
                            if (null == info.getLocalImgPath() || 0 == info.getLocalImgPath().length() || !new File(info.getLocalImgPath()).exists()) {
                                HttpRequest request = new HttpRequest(HttpMethods.GET);
                                request.setUrl(info.getImg_url());
                                request.setFollowRedirects(true);
                                request.setTimeOut(60000);
                                httpClient.sendHttpRequest(request, new HttpResponseListener() {
                                    @Override
                                    public void handleHttpResponse(HttpResponse httpResponse) {
                                        InputStream inputStream = null;
                                        FileOutputStream fileOutputStream = null;
                                        try {
                                            if (httpResponse.getStatus().getStatusCode() == 200) {
                                                inputStream = httpResponse.getResultAsStream();
                                                // Files go to the same "activityCoupon" folder as on
                                                // iOS.
                                                File file = new File(AppPaths.getInstance().getPlatform().getStorageDir() + "activityCoupon" + File.separator + UUID.randomUUID());
                                                if (!file.getParentFile().exists()) {
                                                    file.getParentFile().mkdirs();
                                                }
                                                fileOutputStream = new FileOutputStream(file);
                                                byte[] buffer = new byte[2048];
                                                int len = 0;
                                                while ((len = inputStream.read(buffer)) != -1) {
                                                    fileOutputStream.write(buffer, 0, len);
                                                }
                                                fileOutputStream.flush();
                                                info.setLocalImgPath(file.getAbsolutePath());
                                                // Written back under the enumerated key, from the
                                                // HTTP client thread.
                                                ad.putString(key, JSONObject.toJSONString(info));
                                                ad.flush();
                                                setChanged();
                                                notifyObservers(info);
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (null != inputStream) {
                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (null != fileOutputStream) {
                                                try {
                                                    fileOutputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void failed(Throwable t) {

                                    }

                                    @Override
                                    public void cancelled() {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server for this user's launch ad, with type "0", using the uid from user
     * preferences. A successful reply is merged by saveLaunchAd, which then downloads. Failure,
     * error or cancellation, like a missing uid, runs only the download pass over the cache.
     */
    public void requestLaunchAd() {
        final String uid = PreferenceStore.getInstance().userPrefs.getString("uid");
        if (null != uid && 0 != uid.length()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "0");
            params.put("uid", uid);
            // The relative endpoint path and the parameters "type" and "uid" form the request
            // contract. The reply is expected as a LaunchADResponse.
            NetHelper.doPost("myt_file/gameAction_startScreen.do", params, new NetHelper.ResultCallback2() {

                @Override
                public void success(NetResult response) {
                    handleResponse((LaunchADResponse) response);
                }

                @Override
                public void fail(NetResult response) {
                    // Every non-success outcome still completes images for cached launch ads.
                    AdManager.this.downloadLaunchAds();
                }

                @Override
                public void failed(Throwable throwable) {
                    AdManager.this.downloadLaunchAds();
                }

                @Override
                public void cancelled() {
                    AdManager.this.downloadLaunchAds();
                }

                @Override
                public void error(NetResult response) {
                    AdManager.this.downloadLaunchAds();
                }

                // Saves under the uid captured when the request was made.
                public void handleResponse(LaunchADResponse response) {
                    saveLaunchAd(response, uid);
                }
            });
        } else {
            downloadLaunchAds();
        }
    }

    /**
     * Fetches the image for each stored popup with status 1 and no usable local file. The file
     * goes under "popupAd", the entry is updated, and observers are notified. Popups have no time
     * fields to check here, so status and image state alone decide.
     */
    void downloadPopupAds() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences idPreferences = PreferenceStore.getAdIdPrefs();
                    String jsonStr = idPreferences.getString("popup");
                    if (null == jsonStr || 0 == jsonStr.length()) {
                    } else {
                        Preferences ad = PreferenceStore.getPopupAdPrefs();
                        // Parsed without a try block. The loop below then visits every listed key
                        // regardless of uid.
                        List<String> ids = JSONObject.parseArray(jsonStr, String.class);
                        for (String id : ids) {
                            // Listed keys must still have a stored entry.
                            if (ad.contains(id)) {
                                String adJsonStr = ad.getString(id);
                                // An empty stored string is skipped rather than parsed.
                                if (null != adJsonStr && 0 != adJsonStr.length()) {
                                    PopupADResponse.PopupADInfo info = JSONObject.parseObject(adJsonStr, PopupADResponse.PopupADInfo.class);
                                    // Only active popups (status 1) are downloaded, matching the
                                    // filter in loadPopupAd.
                                    if (1 == info.getStatus()) {
                                        if (null == info.getLocalPath() || 0 == info.getLocalPath().length() || !new File(info.getLocalPath()).exists()) {
                                            HttpRequest request = new HttpRequest(Net.HttpMethods.GET);
                                            request.setUrl(info.getImg_url());
                                            request.setFollowRedirects(true);
                                            request.setTimeOut(60000);
                                            httpClient.sendHttpRequest(request, new HttpResponseListener() {
                                                @Override
                                                public void handleHttpResponse(HttpResponse httpResponse) {
                                                    InputStream inputStream = null;
                                                    FileOutputStream fileOutputStream = null;
                                                    try {
                                                        // Only a 200 response produces a file.
                                                        if (httpResponse.getStatus().getStatusCode() == 200) {
                                                            inputStream = httpResponse.getResultAsStream();
                                                            // Each download gets a unique file name under
                                                            // "popupAd".
                                                            File file = new File(AppPaths.getInstance().getPlatform().getStorageDir() + "popupAd" + File.separator + UUID.randomUUID());
                                                            if (!file.getParentFile().exists()) {
                                                                file.getParentFile().mkdirs();
                                                            }
                                                            fileOutputStream = new FileOutputStream(file);
                                                            byte[] buffer = new byte[2048];
                                                            int len = 0;
                                                            while ((len = inputStream.read(buffer)) != -1) {
                                                                fileOutputStream.write(buffer, 0, len);
                                                            }
                                                            fileOutputStream.flush();
                                                            // The path is recorded only after the full copy.
                                                            // loadPopupAd requires this file to exist before it
                                                            // offers the popup.
                                                            info.setLocalPath(file.getAbsolutePath());
                                                            ad.putString(id, JSONObject.toJSONString(info));
                                                            ad.flush();
                                                            // Observers can show the popup as soon as its image
                                                            // is available.
                                                            setChanged();
                                                            notifyObservers(info);
                                                        }
                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        if (null != inputStream) {
                                                            try {
                                                                inputStream.close();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        if (null != fileOutputStream) {
                                                            try {
                                                                fileOutputStream.close();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }

                                                // Errors and cancellations leave the entry without a
                                                // path, so it is fetched again on the next pass.
                                                @Override
                                                public void failed(Throwable t) {

                                                }

                                                @Override
                                                public void cancelled() {

                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Elsewhere every popup-store entry, across all users, is checked.
                    Preferences ad = PreferenceStore.getPopupAdPrefs();
                    Map<String, ?> adMap = ad.get();
                    for (String key : adMap.keySet()) {
                        PopupADResponse.PopupADInfo info = JSONObject.parseObject((String) adMap.get(key), PopupADResponse.PopupADInfo.class);
                        // The same status 1 requirement as on iOS.
                        if (1 == info.getStatus()) {
                            if (null == info.getLocalPath() || 0 == info.getLocalPath().length() || !new File(info.getLocalPath()).exists()) {
                                HttpRequest request = new HttpRequest(HttpMethods.GET);
                                request.setUrl(info.getImg_url());
                                request.setFollowRedirects(true);
                                request.setTimeOut(60000);
                                httpClient.sendHttpRequest(request, new HttpResponseListener() {
                                    @Override
                                    public void handleHttpResponse(HttpResponse httpResponse) {
                                        InputStream inputStream = null;
                                        FileOutputStream fileOutputStream = null;
                                        try {
                                            if (httpResponse.getStatus().getStatusCode() == 200) {
                                                inputStream = httpResponse.getResultAsStream();
                                                // Files go to the same "popupAd" folder.
                                                File file = new File(AppPaths.getInstance().getPlatform().getStorageDir() + "popupAd" + File.separator + UUID.randomUUID());
                                                if (!file.getParentFile().exists()) {
                                                    file.getParentFile().mkdirs();
                                                }
                                                fileOutputStream = new FileOutputStream(file);
                                                byte[] buffer = new byte[2048];
                                                int len = 0;
                                                while ((len = inputStream.read(buffer)) != -1) {
                                                    fileOutputStream.write(buffer, 0, len);
                                                }
                                                fileOutputStream.flush();
                                                info.setLocalPath(file.getAbsolutePath());
                                                // Written back from the HTTP thread under the
                                                // enumerated key.
                                                ad.putString(key, JSONObject.toJSONString(info));
                                                ad.flush();
                                                setChanged();
                                                notifyObservers(info);
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (null != inputStream) {
                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (null != fileOutputStream) {
                                                try {
                                                    fileOutputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void failed(Throwable t) {

                                    }

                                    @Override
                                    public void cancelled() {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server for popup ads, with type "1", using the uid from the current UserInfo. A
     * successful reply flows through savePopupAds and then downloadPopupAds. Other outcomes, and
     * an empty uid, run only the download pass. When UserInfo.get() is null, nothing is queued at
     * all.
     */
    public void requestPopupAd() {
        if (null != UserInfo.get()) {
            final String uid = UserInfo.get().getUid();
            if (null != uid && 0 != uid.length()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "1");
                params.put("uid", uid);
                // The relative endpoint path and the parameters "type" and "uid" form the request
                // contract. The reply is expected as a PopupADResponse.
                NetHelper.doPost("myt_file/gameAction_adScreen.do", params, new NetHelper.ResultCallback2() {

                    @Override
                    public void success(NetResult response) {
                        handleResponse((PopupADResponse) response);
                    }

                    @Override
                    public void fail(NetResult response) {
                        // Every non-success outcome falls back to downloading images for
                        // already-cached popups.
                        AdManager.this.downloadPopupAds();
                    }

                    @Override
                    public void failed(Throwable throwable) {
                        AdManager.this.downloadPopupAds();
                    }

                    @Override
                    public void cancelled() {
                        AdManager.this.downloadPopupAds();
                    }

                    @Override
                    public void error(NetResult response) {
                        AdManager.this.downloadPopupAds();
                    }

                    // The captured uid tags and keys every banner in the reply.
                    public void handleResponse(PopupADResponse response) {
                        savePopupAds(response, uid);
                    }
                });
            } else {
                downloadPopupAds();
            }
        }
    }

    /**
     * Receives the chosen launch ad. The argument can be currentLaunchAd, which is null unless the
     * default ad was selected.
     */
    public interface AdCallback {

        void onLoaded(LaunchADResponse.LaunchADInfo info);
    }

    /**
     * Receives one claimable coupon, or null when none is ready, in its time window and unclaimed.
     */
    public interface CouponCallback {

        void onLoaded(ActivityResponse.CouponBean info);
    }

    /**
     * Receives one ready popup, or null when none is due or available. The value is delivered once
     * per loadPopupAd call.
     */
    public interface PopupCallback {

        void onLoaded(PopupADResponse.PopupADInfo info);
    }

}
