/*
 * Keeps a per-user local cache of launch ads, popup ads, activity coupons, beginner rewards and
 * fission popups. Request methods post to the server and pass the parsed response to a save
 * method, which merges it with the stored JSON record and starts that category's image-download
 * scan; the failure paths start the scan directly. Scans and load methods share one single-thread
 * executor, and each finished download records the file path and notifies observers. On iOS a
 * category's keys come from a JSON list in the ad-id preferences; other platforms scan all
 * entries. The persisted nextPopupAdTime throttles popup ads.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.data.BeginnerRewardResponse;
import com.elrotro.mgarden.data.FissionResponse;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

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
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Observers registered through ObservableSupport receive a record after each successful image
 * download, and also the popup picked by the periodic timer. Nearly all state is static, so every
 * caller shares the same executor, HTTP client, throttle time and default launch ad, whatever
 * instance it reaches.
 */
public class AdManager extends ObservableSupport {
    /**
     * Created lazily inside getInstance under the class lock; building it also starts the popup
     * timer, so the first getInstance call is what begins periodic popup notifications.
     */
    private static AdManager instance;

    /**
     * A single worker thread: load tasks and download scans run one at a time in submission order.
     * A scan only sends its requests, and the images arrive later through NetJavaImpl listeners,
     * so a load queued after a scan does not wait for those downloads to finish.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Epoch milliseconds before which no popup ad is offered. It starts at class-load time, is
     * replaced from settings by the constructor and by loadPopupAd, and is written back only by
     * saveNextPopupTime.
     */
    public static long nextPopupAdTime = System.currentTimeMillis();

    /**
     * Shared HTTP client for every image download in this class; each request's listener receives
     * the response, and the listeners are where files are written, records updated and observers
     * notified.
     */
    public static NetJavaImpl netImpl = new NetJavaImpl();

    // 保存下次弹窗时间到 Preferences
    public static void saveNextPopupTime() {
        // The value is stored under the key "next_popup_ad_time", the same key the constructor and
        // loadPopupAd read, and flushed so it survives a restart; any exception is swallowed, so
        // the new time then holds in memory for this run only.
        try {
            Preferences preferences = PreferenceStore.getSettingsPreferences();
            preferences.putLong("next_popup_ad_time", nextPopupAdTime);
            preferences.flush();
        } catch (Exception ex) {
        }
    }

    /**
     * Popup candidates for the current user, replaced by each eligible loadPopupAd on the executor
     * thread and read by the timer task. It stays null until such a load runs, and while it is
     * null or empty the timer never notifies.
     */
    Array<PopupADResponse.PopupADInfo> popupAds;

    /**
     * Restores the throttle from settings, defaulting to the current time when the key is absent,
     * then schedules the popup check to run first 60 000 ms after construction and then every 120
     * 000 ms (2 × 60 × 1000).
     */
    private AdManager() {
        nextPopupAdTime = PreferenceStore.getSettingsPreferences().getLong("next_popup_ad_time", System.currentTimeMillis());

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fires only when the throttle time has passed and loadPopupAd has produced at
                // least one candidate. It does not advance nextPopupAdTime, so while that time
                // stays in the past each two-minute tick notifies observers again.
                if (nextPopupAdTime < System.currentTimeMillis() && popupAds != null && popupAds.size > 0) {
                    // Shuffling before first() makes each tick offer a randomly chosen candidate
                    // rather than always the same one.
                    popupAds.shuffle();
                    setChanged();
                    notifyObservers(popupAds.first());
                }
            }
        },new Date(System.currentTimeMillis()+60*1000), 2*60*1000);
    }

    /**
     * Lazy singleton guarded by the class monitor, so concurrent first calls still construct
     * exactly one instance and start exactly one timer.
     */
    public static AdManager getInstance() {
        synchronized (AdManager.class) {
            if (instance == null)
                instance = new AdManager();

            return instance;
        }
    }

    /**
     * 加载弹窗广告
     *
     * @param callback
     */
    public void loadPopupAd(final PopupAdCallback callback, String uid) {
        // Keys are matched by uid prefix, so without a uid nothing can match; the callback is
        // answered with null at once on the calling thread and no task is queued.
        if (uid == null || uid.length() == 0) {
            if (callback != null)
                callback.onLoaded(null);
            return;
        }
        // Re-reads the persisted throttle on every call instead of trusting the in-memory value.
        // The default of now − 10 ms makes a user with no saved time eligible at once: with now =
        // 1000 the default is 990, and 990 ≤ current.
        nextPopupAdTime = PreferenceStore.getSettingsPreferences().getLong("next_popup_ad_time", System.currentTimeMillis() - 10);
        final long current = System.currentTimeMillis();

        // When the throttle has not expired the callback gets null synchronously; otherwise the
        // selection and the callback both run later on the executor thread.
        if (nextPopupAdTime <= current) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // iOS takes candidate keys from the JSON list stored under "popup" in the
                    // ad-id preferences, which savePopupAds maintains; other platforms walk every
                    // entry of the popup preferences.
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        String popupIds = PreferenceStore.getAdIdPreferences().getString("popup");
                        if (popupIds == null || popupIds.length() == 0) {
                            if (callback != null)
                                callback.onLoaded(null);
                            return;
                        }

                        // 取出来该用户的弹窗广告
                        Preferences popupAdPrefs = PreferenceStore.getPopupAdPreferences();
                        List<String> keyList = null;
                        // Each key is uid followed by the ad id, as built in savePopupAds, so
                        // startsWith(uid) keeps this user's records; uid "u42" with ad id 7 gives
                        // the key "u427".
                        keyList = JSONObject.parseArray(popupIds, String.class);
                        // Replaces the list the timer task reads, so after this load the timer
                        // offers only the candidates found here for this user.
                        popupAds = new Array<>();
                        try {
                            for (String key : keyList) {
                                if (key.startsWith(uid)) {
                                    // A key can be listed but absent from the popup preferences;
                                    // such keys are passed over instead of parsed.
                                    if (popupAdPrefs.contains(key)) {
                                        PopupADResponse.PopupADInfo popupADInfo = JSONObject.parseObject(popupAdPrefs.getString(key), PopupADResponse.PopupADInfo.class);
                                        // A candidate needs status 1 and an image file that
                                        // already exists on disk; records still waiting for
                                        // downloadPopupAds to store a path are left out until a
                                        // later load.
                                        if (1 == popupADInfo.getStatus() && popupADInfo.getLocalPath() != null && popupADInfo.getLocalPath().length() > 0 && new File(popupADInfo.getLocalPath()).exists()) {
                                            popupAds.add(popupADInfo);
                                        }
                                    }
                                }
                            }

                            // Random order, so first() below yields a random eligible popup rather
                            // than the first listed one.
                            popupAds.shuffle();

                            if (popupAds.size > 0) {
                                // The throttle only advances when a callback is supplied; with a
                                // null callback the next popup time stays where it was.
                                if (callback != null) {
                                    PopupADResponse.PopupADInfo popupADInfo = popupAds.first();
                                    callback.onLoaded(popupADInfo);

                                    // The interval is treated as minutes: interval_time 30 gives
                                    // 30 × 60 × 1000 = 1 800 000 ms, so the next popup is allowed
                                    // half an hour after this one is handed out.
                                    nextPopupAdTime = System.currentTimeMillis() + popupADInfo.getInterval_time() * 60 * 1000;
                                    // Persisting here is what makes the throttle hold across
                                    // restarts, since the constructor and the next loadPopupAd
                                    // read the saved value.
                                    saveNextPopupTime();
                                }
                            } else {
                                if (callback != null)
                                    callback.onLoaded(null);
                            }
                        } catch (Exception e) {
                            // A stored record that fails to parse, or any other exception inside
                            // this try, still answers the callback, with null.
                            e.printStackTrace();
                            if (callback != null)
                                callback.onLoaded(null);
                        }
                    } else {
                        // Preferences.get() returns every stored entry, so records of all users
                        // are visited and filtered by the uid prefix below.
                        Map<String, ?> map = PreferenceStore.getPopupAdPreferences().get();
                        popupAds = new Array<>();
                        try {
                            for (String key : map.keySet()) {
                                if (key.startsWith(uid)) {
                                    // The cast expects each value to be a JSON string, which is
                                    // how savePopupAds writes popup records.
                                    PopupADResponse.PopupADInfo popupADInfo = JSONObject.parseObject((String) map.get(key), PopupADResponse.PopupADInfo.class);
                                    // Same eligibility as the iOS branch: status 1 plus an
                                    // existing local image file.
                                    if (1 == popupADInfo.getStatus() && popupADInfo.getLocalPath() != null && popupADInfo.getLocalPath().length() > 0 && new File(popupADInfo.getLocalPath()).exists()) {
                                        popupAds.add(popupADInfo);
                                    }
                                }
                            }

                            popupAds.shuffle();

                            // As on iOS, an empty candidate list answers null and leaves the
                            // throttle untouched.
                            if (popupAds.size > 0) {
                                if (callback != null) {
                                    PopupADResponse.PopupADInfo popupADInfo = popupAds.first();
                                    callback.onLoaded(popupADInfo);

                                    // Same minute-to-millisecond conversion as the iOS branch,
                                    // e.g. interval_time 5 gives 300 000 ms.
                                    nextPopupAdTime = System.currentTimeMillis() + popupADInfo.getInterval_time() * 60 * 1000;
                                    saveNextPopupTime();
                                }
                            } else {
                                if (callback != null)
                                    callback.onLoaded(null);
                            }
                        } catch (Exception e) {
                            // A parse failure on any user's record lands here, because every entry
                            // is visited before the uid check can exclude it only for non-matching
                            // keys.
                            if (callback != null)
                                callback.onLoaded(null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            if (callback != null)
                callback.onLoaded(null);
        }

    }

    /**
     * Receives the chosen popup ad, or null when the uid is empty, the throttle is active, nothing
     * is eligible or reading failed; depending on the case it is called on the caller's thread or
     * on the executor thread.
     */
    public interface PopupAdCallback {
        void onLoaded(PopupADResponse.PopupADInfo popupADInfo);
    }

    /**
     * 加载活动优惠券
     *
     * @param callback
     * @param uid
     */
    public void loadActivityCoupon(final ActivityCouponCallback callback, String uid) {
        // Without a uid no coupon key can match, so null is returned synchronously.
        if (uid == null || uid.length() == 0) {
            if (callback != null)
                callback.onLoaded(null);
            return;
        }

        // All selection happens on the executor thread, and the callback is invoked from there.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                    Preferences couponPrefs = PreferenceStore.getCouponPreferences();
                    // JSON array of coupon keys that saveActivityCoupon maintains on iOS.
                    String activityIds = adIdPrefs.getString("activity");

                    if (activityIds != null && activityIds.length() != 0) {
                        try {
                            List<String> keyList = JSONObject.parseArray(activityIds, String.class);
                            Array<ActivityResponse.CouponBean> couponBeens = new Array<>();
                            for (String key : keyList) {
                                // Keys are uid followed by the coupon id, as built in
                                // saveActivityCoupon, so the prefix test keeps this user's
                                // coupons.
                                if (key.startsWith(uid)) {
                                    ActivityResponse.CouponBean couponBean = JSONObject.parseObject(couponPrefs.getString(key), ActivityResponse.CouponBean.class);
                                    // The empty first branch drops coupons whose image file is not
                                    // on disk yet; among the rest only unclaimed ones, with isGet
                                    // equal to 0, become candidates.
                                    if(couponBean.getLocalImgPath() == null || couponBean.getLocalImgPath().length() <=0 || !(new File(couponBean.getLocalImgPath()).exists())){
                                    }else if(couponBean.getIsGet() == 0){
                                        couponBeens.add(couponBean);
                                    }
                                }
                            }
                            // Shuffle so that when several coupons are valid the one offered is
                            // random.
                            couponBeens.shuffle();

                            // One timestamp is taken for the whole pass, so every candidate is
                            // judged against the same moment.
                            long currentTime = System.currentTimeMillis();
                            if (couponBeens.size > 0) {
                                boolean isHaveCoupon = false;
                                for (ActivityResponse.CouponBean couponBean : couponBeens) {
                                    // Time-window rule: an end_time of 0 means open-ended,
                                    // otherwise the coupon must not have ended, and start_time
                                    // must not lie in the future. With now = 6000, start 0 and end
                                    // 0 passes, while end 5000 is skipped.
                                    if ((0 != couponBean.getEnd_time() && couponBean.getEnd_time() < currentTime) ||
                                            couponBean.getStart_time() > currentTime ) continue;
                                    if (couponBean.getIsGet() != 0) continue;
                                    isHaveCoupon = true;
                                    if (callback != null)
                                        callback.onLoaded(couponBean);
                                    break;
                                }
                                // Reached when every shuffled candidate fell outside its time
                                // window; the callback still gets exactly one answer, null.
                                if (!isHaveCoupon) {
                                    if (callback != null)
                                        callback.onLoaded(null);
                                }
                            } else {
                                if (callback != null)
                                    callback.onLoaded(null);
                            }
                        } catch (Exception e) {
                            // Covers parse failures of the key list and of any listed record,
                            // answering null.
                            if (callback != null)
                                callback.onLoaded(null);
                            e.printStackTrace();
                        }
                    } else {
                        // No coupon key list is stored yet, so there is nothing to offer.
                        if (callback != null)
                            callback.onLoaded(null);
                    }
                } else {
                    Preferences couponPrefs = PreferenceStore.getCouponPreferences();

                    // Every coupon entry of every user is visited here, rather than a key list.
                    Map<String, ?> map = couponPrefs.get();
                    Array<ActivityResponse.CouponBean> couponBeens = new Array<>();
                    try {
                        for (String key : map.keySet()) {
                            // Each value is parsed before the uid check, so one stored entry that
                            // fails to parse, from any user, ends the scan in the catch and the
                            // callback gets null.
                            ActivityResponse.CouponBean couponBean = JSONObject.parseObject((String) map.get(key), ActivityResponse.CouponBean.class);
                            // One condition combines the checks that the iOS branch spreads over
                            // several steps: uid prefix, an existing local image and isGet equal
                            // to 0.
                            if (key.startsWith(uid) && couponBean.getLocalImgPath() != null && couponBean.getLocalImgPath().length() > 0 && new File(couponBean.getLocalImgPath()).exists() && couponBean.getIsGet() == 0) {
                                couponBeens.add(couponBean);
                            }
                        }
                        couponBeens.shuffle();

                        long currentTime = System.currentTimeMillis();
                        if (couponBeens.size > 0) {
                            boolean isHaveCoupon = false;
                            for (ActivityResponse.CouponBean couponBean : couponBeens) {
                                // Same open-ended end_time rule and start check as the iOS branch.
                                if ((0 != couponBean.getEnd_time() && couponBean.getEnd_time() < currentTime) ||
                                        couponBean.getStart_time() > currentTime ) continue;
                                if (couponBean.getIsGet() != 0) continue;
                                isHaveCoupon = true;

                                if (callback != null)
                                    callback.onLoaded(couponBean);
                                break;
                            }
                            if (!isHaveCoupon) {
                                if (callback != null)
                                    callback.onLoaded(null);
                            }
                        } else {
                            if (callback != null)
                                callback.onLoaded(null);
                        }
                    } catch (Exception e) {
                        // Any exception while scanning answers null, so a caller waiting on this
                        // callback still hears back.
                        if (callback != null)
                            callback.onLoaded(null);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Receives one unclaimed, in-window coupon whose image is already on disk, or null; it is
     * called on the caller's thread only when the uid is empty.
     */
    public interface ActivityCouponCallback {
        void onLoaded(ActivityResponse.CouponBean couponBean);
    }

    /**
     * 取到开机广告   没有返回默认的
     */
    public void loadLaunchAd(final LaunchAdCallback callback) {
        // defaultLaunchAd refers to the same object as defaultLaunchAdInfo, so the local path set
        // below changes the shared default seen by later calls as well.
        defaultLaunchAd = defaultLaunchAdInfo;
        // When isFirstIssue reports false, the default ad shows the bundled logo image instead of
        // the issue image set in the static block.
        if( !Platform.get().getAppManager().isFirstIssue(Gdx.app) ){
            defaultLaunchAd.setLocalPath("logo"+File.separator+"mt_logo.png");
        }
        // The uid is read from the user preferences, not passed in; without one the default ad is
        // delivered synchronously and nothing is queued.
        final String uid = PreferenceStore.getUserPreferences().getString("uid");
        if (uid == null || uid.length() == 0) {
            if (callback != null)
                callback.onLoaded(defaultLaunchAd);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The outer try ensures the default still reaches the callback if something
                // outside the inner tries throws, for example while opening the preferences.
                try {
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                        // JSON array of launch keys that saveLaunchAd maintains on iOS.
                        String launchIds = adIdPrefs.getString("launch");
                        if (launchIds == null || launchIds.length() == 0) {
                            if (callback != null)
                                callback.onLoaded(defaultLaunchAd);
                            return;
                        }

                        Preferences launcherAdPrefs = PreferenceStore.getLauncherAdPreferences();
                        List<String> keyList = null;
                        try {
                            // Parsing the list inside the inner try means a malformed list yields
                            // the default ad instead of ending the task silently.
                            keyList = JSONObject.parseArray(launchIds, String.class);
                            Array<LaunchADResponse.LaunchADInfo> launchADInfos = new Array<>();
                            for (String key : keyList) {
                                // Keys are uid followed by the launch ad id, as saveLaunchAd
                                // builds them.
                                if (key.startsWith(uid)) {
                                    LaunchADResponse.LaunchADInfo launchADInfo = JSONObject.parseObject(launcherAdPrefs.getString(key), LaunchADResponse.LaunchADInfo.class);
                                    // Only records whose image file exists are kept; the others
                                    // wait for downloadLaunchImages to store a path.
                                    if (launchADInfo.getLocalPath() == null || launchADInfo.getLocalPath().length() <= 0 || !(new File(launchADInfo.getLocalPath()).exists())) {
                                    } else {
                                        launchADInfos.add(launchADInfo);
                                    }
                                }
                            }
                            // Random order so that among several active launch ads a random one is
                            // shown.
                            launchADInfos.shuffle();

                            long currentTime = System.currentTimeMillis();
                            if (launchADInfos.size > 0) {
                                boolean isHaveLaunchAd = false;
                                for (LaunchADResponse.LaunchADInfo launchADInfo : launchADInfos) {
                                    // Launch ads have no open-ended case: end_time must be at
                                    // least now and start_time at most now, so an end_time of 0 is
                                    // always skipped. Status must also be 1 for the ad to be
                                    // chosen.
                                    if (launchADInfo.getEnd_time() < currentTime || launchADInfo.getStart_time() > currentTime) continue;
                                    if (1 == launchADInfo.getStatus()) {
                                        isHaveLaunchAd = true;

                                        if (callback != null)
                                            callback.onLoaded(launchADInfo);
                                        break;
                                    }
                                }
                                // No shuffled candidate was active and in its window, so the
                                // default ad is used.
                                if (!isHaveLaunchAd) {
                                    if (callback != null)
                                        callback.onLoaded(defaultLaunchAd);
                                }
                            } else {
                                // No stored launch record for this user has its image on disk yet,
                                // so the default ad is used.
                                if (callback != null)
                                    callback.onLoaded(defaultLaunchAd);
                            }
                        } catch (Exception e) {
                            if (callback != null)
                                callback.onLoaded(defaultLaunchAd);
                            e.printStackTrace();
                        }
                    } else {
                        Preferences launcherAdPrefs = PreferenceStore.getLauncherAdPreferences();
                        // Every launch entry of every user is visited on non-iOS platforms.
                        Map<String, ?> map = launcherAdPrefs.get();
                        Array<LaunchADResponse.LaunchADInfo> launchADInfos = new Array<>();

                        try {
                            for (String key : map.keySet()) {
                                // Parsed before the uid check, so an unparsable entry of any user
                                // ends the scan and the default ad is sent from the catch.
                                LaunchADResponse.LaunchADInfo launchADInfo = JSONObject.parseObject((String) map.get(key), LaunchADResponse.LaunchADInfo.class);
                                if (key.startsWith(uid) && launchADInfo.getLocalPath() != null && launchADInfo.getLocalPath().length() > 0 && new File(launchADInfo.getLocalPath()).exists()) {
                                    launchADInfos.add(launchADInfo);
                                }
                            }
                            launchADInfos.shuffle();

                            long currentTime = System.currentTimeMillis();
                            if (launchADInfos.size > 0) {
                                boolean isHaveLaunchAd = false;
                                for (LaunchADResponse.LaunchADInfo launchADInfo : launchADInfos) {
                                    if (launchADInfo.getEnd_time() < currentTime || launchADInfo.getStart_time() > currentTime) continue;
                                    // Same window and status rules as the iOS branch: both time
                                    // bounds are checked with no zero exemption, and status must
                                    // be 1.
                                    if (1 == launchADInfo.getStatus()) {
                                        isHaveLaunchAd = true;

                                        if (callback != null)
                                            callback.onLoaded(launchADInfo);
                                        break;
                                    }
                                }
                                if (!isHaveLaunchAd) {
                                    if (callback != null)
                                        callback.onLoaded(defaultLaunchAd);
                                }
                            } else {
                                if (callback != null)
                                    callback.onLoaded(defaultLaunchAd);
                            }
                        } catch (Exception e) {
                            if (callback != null)
                                callback.onLoaded(defaultLaunchAd);
                            e.printStackTrace();
                        }
                    }
                } catch( Exception e ){
                    // Last fallback: any exception that escaped the inner handlers still delivers
                    // the default ad.
                    if (callback != null)
                        callback.onLoaded(defaultLaunchAd);
                }
            }
        });
    }

    /**
     * Receives a stored launch ad or the default one built in the static block; it is called
     * synchronously when no uid is stored and on the executor thread otherwise.
     */
    public interface LaunchAdCallback {
        void onLoaded(LaunchADResponse.LaunchADInfo launchADInfo);
    }

    /**
     * Assigned from defaultLaunchAdInfo at the start of each loadLaunchAd and null before the
     * first call.
     */
    static LaunchADResponse.LaunchADInfo defaultLaunchAd = null;
    /**
     * Built once in the static initializer below and handed out whenever no stored launch ad
     * qualifies.
     */
    static LaunchADResponse.LaunchADInfo defaultLaunchAdInfo;
    static {
        defaultLaunchAdInfo = new LaunchADResponse.LaunchADInfo();
        // End time is class-load time plus a fixed millisecond offset, so the default passes an
        // end-time check only until that moment.
        defaultLaunchAdInfo.setEnd_time(System.currentTimeMillis() + 1094004736L);
        // A start time of 0 places the start at the epoch, so the default never fails a start-time
        // check.
        defaultLaunchAdInfo.setStart_time(0);
        // Relative path under an "ad" folder; loadLaunchAd may replace it with the logo path.
        defaultLaunchAdInfo.setLocalPath("ad"+ File.separator +"issue.jpg");
        defaultLaunchAdInfo.setLaunchPage(true);
        //  跳转到活动
        defaultLaunchAdInfo.setAd_url((Platform.get().getAppManager().isDebug() ? "http://test.kidscloud.example:83":"https://www.kidsgarden.example")+"/myhtml/change_app/activity/html/activityDetail/ae165f46.html");
        defaultLaunchAdInfo.setDefaultAD(true);
        // Open mode and launch-page flags are taken as they are by whatever displays the ad; this
        // class does not read them itself.
        defaultLaunchAdInfo.setOpen_mode(1);
    }

    /**
     *
     * @param model 开机广告
     */
    void saveLaunchAd(final LaunchADResponse model, final String uid) {
        // Only a response carrying an info part whose id is not −1 is stored; in every case the
        // launch download scan still runs at the end.
        if (model != null && model.getInfo() != null && -1 != model.getInfo().getId()) {
            // The uid is set on the info before serialization so the stored JSON carries its
            // owner.
            model.getInfo().setUid(uid);
            Preferences launcherAdPrefs = PreferenceStore.getLauncherAdPreferences();

            // Key is uid followed by the launch id, e.g. uid "u42" and id 7 give "u427";
            // loadLaunchAd finds it with startsWith(uid).
            if (!launcherAdPrefs.contains(uid + model.getInfo().getId())) {
                //  直接保存
                launcherAdPrefs.putString(uid + model.getInfo().getId(), JSONObject.toJSONString(model.getInfo()));
                launcherAdPrefs.flush();
            } else {
                try {
                    //  key 已有   里面的  imgUrl 比较
                    LaunchADResponse.LaunchADInfo launchADInfo = JSONObject.parseObject(launcherAdPrefs.getString(uid + model.getInfo().getId()), LaunchADResponse.LaunchADInfo.class);
                    // When the image URL is unchanged, the already downloaded file is reused by
                    // copying its local path into the new record, so downloadLaunchImages does not
                    // fetch it again; when the URL changed, the new record keeps its own path and
                    // is downloaded again if that path has no file.
                    if (launchADInfo.getImg_url().equals(model.getInfo().getImg_url())) {
                        if (launchADInfo.getLocalPath() != null && launchADInfo.getLocalPath().length() != 0)
                            model.getInfo().setLocalPath(launchADInfo.getLocalPath());
                    }
                    //  直接保存
                    launcherAdPrefs.putString(uid + model.getInfo().getId(), JSONObject.toJSONString(model.getInfo()));
                    launcherAdPrefs.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On iOS the key is also added, once, to the JSON list under "launch", which the iOS
            // load and download paths use to find launch records.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {

                Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                String adIds = adIdPrefs.getString("launch");

                List<String> adIdsList = null;
                if (adIds != null && adIds.length() != 0) {
                    try {
                        // An unparsable list stays null here and is replaced below by a new list
                        // holding only this key.
                        adIdsList = JSONObject.parseArray(adIds, String.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (adIdsList == null) {
                    adIdsList = new LinkedList<>();
                    adIdsList.add(uid + model.getInfo().getId());
                } else {
                    // The contains check keeps each key in the list at most once across repeated
                    // saves.
                    if (!adIdsList.contains(uid + model.getInfo().getId()))
                        adIdsList.add(uid + model.getInfo().getId());
                }

                adIdPrefs.putString("launch", JSONObject.toJSONString(adIdsList));
                adIdPrefs.flush();
            }
        }
        // Runs even when nothing was saved, so images of earlier records that are still missing
        // get fetched.
        downloadLaunchImages();
    }

    /**
     * Scans launch records for missing image files and fetches each one asynchronously; a record
     * is updated and observers are told only after a 200 response, so any other outcome leaves it
     * to be retried on the next scan.
     */
    void downloadLaunchImages(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    try {
                        Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                        String adIds = adIdPrefs.getString("launch");

                        if (adIds != null && adIds.length() != 0) {
                            List<String> adIdsList = JSONObject.parseArray(adIds, String.class);
                            if (adIdsList != null && adIdsList.size() > 0) {
                                Preferences launcherAdPrefs = PreferenceStore.getLauncherAdPreferences();

                                for (String key : adIdsList) {
                                    // Listed keys without a stored record are passed over.
                                    if (launcherAdPrefs.contains(key)) {
                                        LaunchADResponse.LaunchADInfo launchADInfo = JSONObject.parseObject(launcherAdPrefs.getString(key), LaunchADResponse.LaunchADInfo.class);
                                        long current = System.currentTimeMillis();
                                        // iOS skips ended or inactive records; the non-iOS branch
                                        // below downloads for every record that lacks a file,
                                        // without these checks.
                                        if (launchADInfo.getEnd_time() < current || 1 != launchADInfo.getStatus()) continue;
                                        if (launchADInfo.getLocalPath() == null || launchADInfo.getLocalPath().length() == 0 || !(new File(launchADInfo.getLocalPath()).exists())) {
                                            // Plain GET to the image URL, following redirects,
                                            // with a 60 000 ms timeout.
                                            Net.HttpRequest req = new Net.HttpRequest("GET");
                                            req.setUrl(launchADInfo.getImg_url());
                                            req.setFollowRedirects(true);
                                            req.setTimeOut(60 * 1000);
                                            netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                                                @Override
                                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                                    // Only status 200 saves anything; other codes, and
                                                    // the empty failed and cancelled handlers, leave the
                                                    // record unchanged so a later scan requests it
                                                    // again.
                                                    if (httpResponse.getStatus().getStatusCode() == 200) {    //  下载成功
                                                        // 保存文件
                                                        InputStream in = httpResponse.getResultAsStream();
                                                        FileOutputStream fout = null;
                                                        try {
                                                            // Each download gets a fresh random file name in a
                                                            // launchAd folder under the app's absolute path, so
                                                            // a changed image does not overwrite the earlier
                                                            // file.
                                                            File file = new File(Platform.get().getAppManager().getAbsPath() + "launchAd" + File.separator + UUID.randomUUID());
                                                            // Creates the folder on first use; FileOutputStream
                                                            // below would fail if the parent directory did not
                                                            // exist.
                                                            if (!file.getParentFile().exists()) {
                                                                file.getParentFile().mkdirs();
                                                            }
                                                            fout = new FileOutputStream(file);
                                                            byte[] buffer = new byte[2048];
                                                            int len;
                                                            // Copies the body in 2048-byte chunks until read
                                                            // returns −1.
                                                            while (-1 != (len = in.read(buffer))) {
                                                                fout.write(buffer, 0, len);
                                                            }
                                                            fout.flush();

                                                            // The path is recorded only after the whole body has
                                                            // been written, so a file left partial by an
                                                            // exception is not referenced by the record.
                                                            launchADInfo.setLocalPath(file.getAbsolutePath());
                                                            // Writes the updated record back under the same key;
                                                            // launcherAdPrefs and key come from the enclosing
                                                            // scan.
                                                            launcherAdPrefs.putString(key, JSONObject.toJSONString(launchADInfo));
                                                            launcherAdPrefs.flush();

                                                            // Observers receive the updated record, now carrying
                                                            // its local path.
                                                            setChanged();
                                                            notifyObservers(launchADInfo);
                                                        } catch (FileNotFoundException e1) {
                                                            e1.printStackTrace();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            // The two streams are closed separately so a failure
                                                            // closing one still lets the other close.
                                                            if (null != in) {
                                                                try {
                                                                    in.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            if (null != fout) {
                                                                try {
                                                                    fout.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }   //  handleHttpResponse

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
                } else {
                    Preferences launcherAdPrefs = PreferenceStore.getLauncherAdPreferences();
                    // Non-iOS platforms visit every stored launch entry of every user.
                    Map<String, ?> map = launcherAdPrefs.get();

                    for (String key : map.keySet()) {
                        // This loop has no surrounding try, so a value that fails to parse throws
                        // out of the task and stops the rest of the scan.
                        LaunchADResponse.LaunchADInfo launchADInfo = JSONObject.parseObject((String) map.get(key), LaunchADResponse.LaunchADInfo.class);
                        long current = System.currentTimeMillis();
                        // A record is fetched whenever its path is empty or its file is gone,
                        // regardless of status or end time.
                        if (launchADInfo.getLocalPath() == null || launchADInfo.getLocalPath().length() == 0 || !(new File(launchADInfo.getLocalPath()).exists())) {
                            Net.HttpRequest req = new Net.HttpRequest("GET");
                            req.setUrl(launchADInfo.getImg_url());
                            req.setFollowRedirects(true);
                            req.setTimeOut(60 * 1000);
                            netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                                @Override
                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                    if (httpResponse.getStatus().getStatusCode() == 200) {    //  下载成功
                                        // 保存文件
                                        InputStream in = httpResponse.getResultAsStream();
                                        FileOutputStream fout = null;
                                        try {
                                            // Same naming scheme as the iOS branch: a random name
                                            // in the launchAd folder.
                                            File file = new File(Platform.get().getAppManager().getAbsPath() + "launchAd" + File.separator + UUID.randomUUID());
                                            if (!file.getParentFile().exists()) {
                                                file.getParentFile().mkdirs();
                                            }
                                            fout = new FileOutputStream(file);
                                            byte[] buffer = new byte[2048];
                                            int len;
                                            while (-1 != (len = in.read(buffer))) {
                                                fout.write(buffer, 0, len);
                                            }
                                            fout.flush();

                                            // Path stored only after a complete write, as in the
                                            // iOS branch.
                                            launchADInfo.setLocalPath(file.getAbsolutePath());
                                            launcherAdPrefs.putString(key, JSONObject.toJSONString(launchADInfo));
                                            launcherAdPrefs.flush();
                                            // 下载完成，通知观察者
                                            setChanged();
                                            notifyObservers(launchADInfo);
                                        } catch (FileNotFoundException e1) {
                                            e1.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (null != in) {
                                                try {
                                                    in.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (null != fout) {
                                                try {
                                                    fout.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }   //  handleHttpResponse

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
        });
    }

    /**
     *
     * @param model 活动优惠券
     */
    public void saveActivityCoupon(final ActivityResponse.CouponBean model, final String uid) {
        // A null coupon stores nothing, but the coupon download scan below still runs.
        if (model != null) {
            // The uid is set on the coupon before serialization.
            model.setUid(uid);
            Preferences couponPrefs = PreferenceStore.getCouponPreferences();

            // Key is uid followed by the coupon id, matching the prefix test in
            // loadActivityCoupon.
            if (!couponPrefs.contains(uid + model.getId())) {
                //  直接保存
                couponPrefs.putString(uid + model.getId(), JSONObject.toJSONString(model));
                couponPrefs.flush();
            } else {
                try {
                    //  key 已有   里面的  img_url 比较
                    ActivityResponse.CouponBean couponInfo = JSONObject.parseObject(couponPrefs.getString(uid + model.getId()), ActivityResponse.CouponBean.class);
                    // An unchanged image URL reuses the already downloaded file's path so the scan
                    // does not fetch it again; an exception here, such as a stored record without
                    // img_url, keeps the old record.
                    if (couponInfo.getImg_url().equals(model.getImg_url())) {
                        if (couponInfo.getLocalImgPath() != null && couponInfo.getLocalImgPath().length() != 0)
                            model.setLocalImgPath(couponInfo.getLocalImgPath());
                    }
                    //  直接保存
                    couponPrefs.putString(uid + model.getId(), JSONObject.toJSONString(model));
                    couponPrefs.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // iOS also records the key, once, in the JSON list under "activity", which the iOS
            // load and download paths read.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {

                Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                String adIds = adIdPrefs.getString("activity");

                List<String> adIdsList = null;
                if (adIds != null && adIds.length() != 0) {
                    try {
                        // An unparsable list is treated as absent and replaced by a list holding
                        // only this key.
                        adIdsList = JSONObject.parseArray(adIds, String.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (adIdsList == null) {
                    adIdsList = new LinkedList<>();
                    adIdsList.add(uid + model.getId());
                } else {
                    if (!adIdsList.contains(uid + model.getId()))
                        adIdsList.add(uid + model.getId());
                }

                adIdPrefs.putString("activity", JSONObject.toJSONString(adIdsList));
                adIdPrefs.flush();
            }
        }
        // Always triggered, whether or not anything was stored.
        downloadActivityCoupons();
    }

    /**
     * 请求新手奖励
     * @param uid
     * @param token
     */
    public void requestBeginnerReward(final String uid, String token) {
        // A missing uid or token skips the request but still starts the activity coupon scan, the
        // same scan that also runs after a request is sent.
        if (uid == null || uid.length() == 0) {
            downloadActivityCoupons();
            return;
        }
        if (token == null || token.length() == 0) {
            downloadActivityCoupons();
            return;
        }

        // Request parameters: user credentials plus the app's package name, version code as a
        // string, channel and device type from the platform app manager.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        params.put("appNames", Platform.get().getAppManager().getPackageName());
        params.put("versions", "" + Platform.get().getAppManager().versionCode());
        params.put("channels", Platform.get().getAppManager().getChannel());
        params.put("deviceTypes", Platform.get().getAppManager().deviceType());

        // getUrlPrefix is called before NetAction.urlPrefix is read on the next line.
        NetAction.getUrlPrefix();
        // The endpoint is chosen by whether urlPrefix contains one fixed host name, picking one of
        // two full addresses; this request uses doPostBackground while the popup and launch
        // requests use doPost.
        NetAction.doPostBackground((NetAction.urlPrefix.contains("www.kidsgarden.example") ? "https://cloud.kidscloud.example:7776/store/begin/getBeginnerReward" : "http://test.kidscloud.example:7777/store/begin/getBeginnerReward"), params, new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                // The cast expects NetAction to have parsed the reply as a BeginnerRewardResponse.
                handleResponse((BeginnerRewardResponse) result);
            }

            public void handleResponse(BeginnerRewardResponse response) {
                // saveBeginnerReward stores the coupon and then starts the beginner-reward image
                // scan.
                saveBeginnerReward(response.getCoupon(), uid);
            }

            @Override
            public void fail(NetResult result) {
                // Without a new record, the stored beginner rewards still get their missing images
                // fetched.
                downloadBeginnerRewardImages();
            }

            @Override
            public void failed(Throwable t) {
                downloadBeginnerRewardImages();
            }

        });

        // Runs right after posting, without waiting for the reply, so the activity coupon scan
        // starts whatever the beginner-reward request returns.
        downloadActivityCoupons();
    }

    /**
     *
     * @param model 新手奖励优惠券
     */
    public void saveBeginnerReward(final BeginnerRewardResponse.CouponBean model, final String uid) {
        // A null coupon stores nothing, but the beginner-reward download scan still runs.
        if (model != null) {
            model.setUid(uid);
            Preferences beginnerRewardPrefs = PreferenceStore.getBeginnerRewardPreferences();

            // Key is uid + id + resultType, e.g. uid "u42", id 5 and resultType 2 give "u4252", so
            // one coupon id can have a separate record for each result type.
            if (!beginnerRewardPrefs.contains(uid + model.getId() + model.getResultType())) {
                //  直接保存
                beginnerRewardPrefs.putString(uid + model.getId() + model.getResultType(), JSONObject.toJSONString(model));
                beginnerRewardPrefs.flush();
            } else {
                try {
                    //  key 已有   里面的  imgUrl 比较
                    BeginnerRewardResponse.CouponBean beginnerRewardInfo = JSONObject.parseObject(beginnerRewardPrefs.getString(uid + model.getId() + model.getResultType()), BeginnerRewardResponse.CouponBean.class);
                    // The main image and the success image are compared separately, so when only
                    // one URL changed the other image's downloaded file is kept.
                    if ( beginnerRewardInfo.getImgUrl().equals(model.getImgUrl()) ) {
                        if (beginnerRewardInfo.getLocalImgPath() != null && beginnerRewardInfo.getLocalImgPath().length() != 0)
                            model.setLocalImgPath(beginnerRewardInfo.getLocalImgPath());
                    }
                    // As with the main image, an exception here, such as a stored record without
                    // successUrl, leaves the old record in place.
                    if ( beginnerRewardInfo.getSuccessUrl().equals(model.getSuccessUrl()) ) {
                        if (beginnerRewardInfo.getLocalsuccessPath() != null && beginnerRewardInfo.getLocalsuccessPath().length() != 0)
                            model.setLocalsuccessPath(beginnerRewardInfo.getLocalsuccessPath());
                    }
                    //  直接保存
                    beginnerRewardPrefs.putString(uid + model.getId() + model.getResultType(), JSONObject.toJSONString(model));
                    beginnerRewardPrefs.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // iOS also keeps the key, once, in the JSON list under "BeginnerReward".
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {

                Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                String adIds = adIdPrefs.getString("BeginnerReward");

                List<String> adIdsList = null;
                if (adIds != null && adIds.length() != 0) {
                    try {
                        // An unparsable list is treated as absent and replaced by a list holding
                        // only this key.
                        adIdsList = JSONObject.parseArray(adIds, String.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (adIdsList == null) {
                    adIdsList = new LinkedList<>();
                    adIdsList.add(uid + model.getId() + model.getResultType());
                } else {
                    if (!adIdsList.contains(uid + model.getId() + model.getResultType()))
                        adIdsList.add(uid + model.getId() + model.getResultType());
                }

                adIdPrefs.putString("BeginnerReward", JSONObject.toJSONString(adIdsList));
                adIdPrefs.flush();
            }
        }
        // Always triggered, whether or not anything was stored.
        downloadBeginnerRewardImages();
    }


    /**
     * Fetches the main image and then the success image for unexpired beginner-reward records
     * whose main image file is missing; observers receive a record once both files are recorded.
     */
    public void downloadBeginnerRewardImages(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                    String adIds = adIdPrefs.getString("BeginnerReward");

                    if (adIds != null && adIds.length() != 0) {
                        try {
                            List<String> adIdsList = JSONObject.parseArray(adIds, String.class);
                            if (adIdsList != null && adIdsList.size() > 0) {
                                Preferences beginnerRewardPrefs = PreferenceStore.getBeginnerRewardPreferences();

                                for (String key : adIdsList) {
                                    // Listed keys without a stored record are passed over.
                                    if (beginnerRewardPrefs.contains(key)) {
                                        BeginnerRewardResponse.CouponBean model = JSONObject.parseObject(beginnerRewardPrefs.getString(key), BeginnerRewardResponse.CouponBean.class);
                                        long current = System.currentTimeMillis();
                                        // An end time of 0 means open-ended; otherwise records
                                        // past their end are skipped. Start time is not checked
                                        // here.
                                        if (0 != model.getEndTime() && model.getEndTime() < current) continue;
                                        // 只在主图片缺失时下载
                                        if (model.getLocalImgPath() == null || model.getLocalImgPath().length() == 0 || !(new File(model.getLocalImgPath()).exists())) {
                                            if( model.getImgUrl() == null || model.getImgUrl().length() == 0 ) {
                                                break;
                                            }
                                            // Same GET setup as the other downloads: redirects
                                            // followed and a 60 000 ms timeout.
                                            Net.HttpRequest req = new Net.HttpRequest("GET");
                                            req.setUrl(model.getImgUrl());
                                            req.setFollowRedirects(true);
                                            req.setTimeOut(60 * 1000);
                                            netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                                                @Override
                                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                                    if (httpResponse.getStatus().getStatusCode() == 200) {
                                                        // Set when the main image has been saved but the
                                                        // success image file is missing, so a second
                                                        // download is chained after this one completes.
                                                        boolean isSuccessNeedDownload = false;
                                                        // 保存文件
                                                        InputStream in = httpResponse.getResultAsStream();
                                                        FileOutputStream fout = null;
                                                        try {
                                                            // Files go to a BeginnerReward folder under the
                                                            // app's absolute path, each with a random name.
                                                            File file = new File(Platform.get().getAppManager().getAbsPath() + "BeginnerReward" + File.separator + UUID.randomUUID());
                                                            if (!file.getParentFile().exists()) {
                                                                file.getParentFile().mkdirs();
                                                            }
                                                            fout = new FileOutputStream(file);
                                                            byte[] buffer = new byte[2048];
                                                            int len;
                                                            while (-1 != (len = in.read(buffer))) {
                                                                fout.write(buffer, 0, len);
                                                            }
                                                            fout.flush();

                                                            // The main image path is saved before the success
                                                            // image is requested, so a later failure of that
                                                            // request keeps the main image recorded.
                                                            model.setLocalImgPath(file.getAbsolutePath());
                                                            beginnerRewardPrefs.putString(key, JSONObject.toJSONString(model));
                                                            beginnerRewardPrefs.flush();

                                                            // If the success image already exists, the record is
                                                            // complete and observers are told now; otherwise
                                                            // notification waits for the chained download.
                                                            if( model.getLocalsuccessPath() == null || model.getLocalsuccessPath().length() == 0 || !( new File(model.getLocalsuccessPath()).exists() ) ){
                                                                isSuccessNeedDownload = true;
                                                            }else{
                                                                setChanged();
                                                                notifyObservers(model);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            if (null != in) {
                                                                try {
                                                                    in.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            if (null != fout) {
                                                                try {
                                                                    fout.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        // The chained request starts only after the main
                                                        // image streams are closed, and only when a success
                                                        // URL exists; with none, observers are not notified
                                                        // for this record from this path.
                                                        if(isSuccessNeedDownload && model.getSuccessUrl() != null && model.getSuccessUrl().length() != 0){
                                                            Net.HttpRequest successRequest = new Net.HttpRequest("GET");
                                                            successRequest.setUrl(model.getSuccessUrl());
                                                            successRequest.setFollowRedirects(true);
                                                            successRequest.setTimeOut(60 * 1000);
                                                            // Uses the same shared client; its listener captures
                                                            // the record and key from the outer scope.
                                                            netImpl.sendHttpRequest(successRequest, new Net.HttpResponseListener() {
                                                                @Override
                                                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                                                    if (httpResponse.getStatus().getStatusCode() == 200) {
                                                                        // 保存文件
                                                                        InputStream in = httpResponse.getResultAsStream();
                                                                        FileOutputStream fout = null;
                                                                        try {
                                                                            File file = new File(Platform.get().getAppManager().getAbsPath() + "BeginnerReward" + File.separator + UUID.randomUUID());
                                                                            if (!file.getParentFile().exists()) {
                                                                                file.getParentFile().mkdirs();
                                                                            }
                                                                            fout = new FileOutputStream(file);
                                                                            byte[] buffer = new byte[2048];
                                                                            int len;
                                                                            while (-1 != (len = in.read(buffer))) {
                                                                                fout.write(buffer, 0, len);
                                                                            }
                                                                            fout.flush();

                                                                            // With both paths recorded, the record can now pass
                                                                            // the file checks in loadBeginnerReward.
                                                                            model.setLocalsuccessPath(file.getAbsolutePath());
                                                                            beginnerRewardPrefs.putString(key, JSONObject.toJSONString(model));
                                                                            beginnerRewardPrefs.flush();

                                                                            // Observers are notified only here, after both
                                                                            // images exist, matching the early notification
                                                                            // above when the success file was already present.
                                                                            setChanged();
                                                                            notifyObservers(model);
                                                                        } catch (Exception e) {
                                                                        } finally {
                                                                            if (null != in) {
                                                                                try {
                                                                                    in.close();
                                                                                } catch (IOException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                            if (null != fout) {
                                                                                try {
                                                                                    fout.close();
                                                                                } catch (IOException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }   //  handleHttpResponse

                                                                @Override
                                                                public void failed(Throwable t) {
                                                                }

                                                                @Override
                                                                public void cancelled() {
                                                                }
                                                            });
                                                        }
                                                    }
                                                }   //  handleHttpResponse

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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Preferences beginnerRewardPrefs = PreferenceStore.getBeginnerRewardPreferences();
                    // Non-iOS platforms visit every stored beginner-reward entry of every user.
                    Map<String, ?> map = beginnerRewardPrefs.get();

                    for (String key : map.keySet()) {
                        // No try surrounds this loop, so a value that fails to parse throws out of
                        // the task and stops the scan.
                        BeginnerRewardResponse.CouponBean model = JSONObject.parseObject((String) map.get(key), BeginnerRewardResponse.CouponBean.class);
                        long current = System.currentTimeMillis();
                        // Same open-ended end time rule as the iOS branch; start time is not
                        // checked.
                        if (0 != model.getEndTime() && model.getEndTime() < current) continue;
                        // 只在主图片缺失时下载
                        if (model.getLocalImgPath() == null || model.getLocalImgPath().length() == 0 || !(new File(model.getLocalImgPath()).exists())) {
                            if( model.getImgUrl() == null || model.getImgUrl().length() == 0 ) {
                                break;
                            }
                            Net.HttpRequest req = new Net.HttpRequest("GET");
                            req.setUrl(model.getImgUrl());
                            req.setFollowRedirects(true);
                            req.setTimeOut(60 * 1000);
                            netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                                @Override
                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                    if (httpResponse.getStatus().getStatusCode() == 200) {
                                        // Same two-step flow as on iOS: main image first, success
                                        // image chained when its file is missing.
                                        boolean isSuccessNeedDownload = false;
                                        // 保存文件
                                        InputStream in = httpResponse.getResultAsStream();
                                        FileOutputStream fout = null;
                                        try {
                                            File file = new File(Platform.get().getAppManager().getAbsPath() + "BeginnerReward" + File.separator + UUID.randomUUID());
                                            if (!file.getParentFile().exists()) {
                                                file.getParentFile().mkdirs();
                                            }
                                            fout = new FileOutputStream(file);
                                            byte[] buffer = new byte[2048];
                                            int len;
                                            while (-1 != (len = in.read(buffer))) {
                                                fout.write(buffer, 0, len);
                                            }
                                            fout.flush();

                                            // Main image path saved before the success image
                                            // request, as on iOS.
                                            model.setLocalImgPath(file.getAbsolutePath());
                                            beginnerRewardPrefs.putString(key, JSONObject.toJSONString(model));
                                            beginnerRewardPrefs.flush();

                                            // A record whose success file already exists is
                                            // complete, so observers are notified immediately.
                                            if( model.getLocalsuccessPath() == null || model.getLocalsuccessPath().length() == 0 || !( new File(model.getLocalsuccessPath()).exists() ) ){
                                                isSuccessNeedDownload = true;
                                            }else{
                                                setChanged();
                                                notifyObservers(model);
                                            }
                                        } catch (FileNotFoundException e1) {
                                            e1.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (null != in) {
                                                try {
                                                    in.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (null != fout) {
                                                try {
                                                    fout.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        // The chained success download runs only after the first
                                        // response's streams are closed.
                                        if( isSuccessNeedDownload && model.getSuccessUrl() != null && model.getSuccessUrl().length() != 0 ){
                                            Net.HttpRequest successRequest = new Net.HttpRequest("GET");
                                            successRequest.setUrl(model.getSuccessUrl());
                                            successRequest.setFollowRedirects(true);
                                            successRequest.setTimeOut(60 * 1000);
                                            netImpl.sendHttpRequest(successRequest, new Net.HttpResponseListener() {
                                                @Override
                                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                                    if (httpResponse.getStatus().getStatusCode() == 200) {
                                                        // 保存文件
                                                        InputStream in = httpResponse.getResultAsStream();
                                                        FileOutputStream fout = null;
                                                        try {
                                                            File file = new File(Platform.get().getAppManager().getAbsPath() + "BeginnerReward" + File.separator + UUID.randomUUID());
                                                            if (!file.getParentFile().exists()) {
                                                                file.getParentFile().mkdirs();
                                                            }
                                                            fout = new FileOutputStream(file);
                                                            byte[] buffer = new byte[2048];
                                                            int len;
                                                            while (-1 != (len = in.read(buffer))) {
                                                                fout.write(buffer, 0, len);
                                                            }
                                                            fout.flush();

                                                            // The record is stored again with both paths, then
                                                            // observers are notified.
                                                            model.setLocalsuccessPath(file.getAbsolutePath());
                                                            beginnerRewardPrefs.putString(key, JSONObject.toJSONString(model));
                                                            beginnerRewardPrefs.flush();

                                                            setChanged();
                                                            notifyObservers(model);
                                                        } catch (Exception e) {
                                                        } finally {
                                                            if (null != in) {
                                                                try {
                                                                    in.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            if (null != fout) {
                                                                try {
                                                                    fout.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }   //  handleHttpResponse

                                                @Override
                                                public void failed(Throwable t) {
                                                }

                                                @Override
                                                public void cancelled() {
                                                }
                                            });
                                        }
                                    }
                                }   //  handleHttpResponse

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
        });
    }

    /**
     * Posts uid and token to a relative action path; the coupon in the reply is stored by
     * saveActivityCoupon, and every failure outcome rescans the existing coupons instead.
     */
    public void requestActivityCoupon(String uid, String token) {
        // Without a uid or token no request is made, but images of stored coupons are still
        // fetched.
        if (uid == null || uid.length() == 0) {
            downloadActivityCoupons();
            return;
        }
        if (token == null || token.length() == 0) {
            downloadActivityCoupons();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);

        NetAction.doPostBackground("myt_activity/couponAction_getBeginnerCoupon.do", params, new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                // The cast expects NetAction to have parsed the reply as an ActivityResponse.
                handleResponse((ActivityResponse) result);
            }

            public void handleResponse(ActivityResponse response) {
                // saveActivityCoupon then starts the coupon image scan, so success also ends in a
                // download pass.
                saveActivityCoupon(response.getCoupon(), uid);
            }

            @Override
            public void fail(NetResult result) {
                // Each failure variant leads to the same rescan, so stored coupons still get their
                // images whatever the request's outcome.
                downloadActivityCoupons();
            }

            @Override
            public void error(NetResult result) {
                downloadActivityCoupons();
            }

            @Override
            public void failed(Throwable t) {
                downloadActivityCoupons();
            }

            @Override
            public void cancelled() {
                downloadActivityCoupons();
            }
        });
    }

    /**
     * Downloads the image of each unexpired coupon whose file is missing, records the path and
     * notifies observers once the file is written.
     */
    public void downloadActivityCoupons(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                    String adIds = adIdPrefs.getString("activity");

                    if (adIds != null && adIds.length() != 0) {
                        try {
                            List<String> adIdsList = JSONObject.parseArray(adIds, String.class);
                            if (adIdsList != null && adIdsList.size() > 0) {
                                Preferences couponPrefs = PreferenceStore.getCouponPreferences();

                                for (String key : adIdsList) {
                                    // Keys listed without a stored coupon are passed over.
                                    if (couponPrefs.contains(key)) {
                                        ActivityResponse.CouponBean couponInfo = JSONObject.parseObject(couponPrefs.getString(key), ActivityResponse.CouponBean.class);
                                        long current = System.currentTimeMillis();
                                        // An end_time of 0 means open-ended; otherwise ended
                                        // coupons are not downloaded.
                                        if (0 != couponInfo.getEnd_time() && couponInfo.getEnd_time() < current)
                                            continue;
                                        // The empty first branch means the image still needs
                                        // downloading; coupons whose file exists skip the request
                                        // through the continue.
                                        if (couponInfo.getLocalImgPath() == null || couponInfo.getLocalImgPath().length() == 0 || !(new File(couponInfo.getLocalImgPath()).exists())) {
                                        } else {
                                            continue;
                                        }
                                        // Same GET setup as the other downloads: redirects
                                        // followed and a 60 000 ms timeout.
                                        Net.HttpRequest req = new Net.HttpRequest("GET");
                                        req.setUrl(couponInfo.getImg_url());
                                        req.setFollowRedirects(true);
                                        req.setTimeOut(60 * 1000);
                                        netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                                            @Override
                                            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                                if (httpResponse.getStatus().getStatusCode() == 200) {    //  下载成功
                                                    // 保存文件
                                                    InputStream in = httpResponse.getResultAsStream();
                                                    FileOutputStream fout = null;
                                                    try {
                                                        // Files go to an activityCoupon folder under the
                                                        // app's absolute path, each with a random name.
                                                        File file = new File(Platform.get().getAppManager().getAbsPath() + "activityCoupon" + File.separator + UUID.randomUUID());
                                                        if (!file.getParentFile().exists()) {
                                                            file.getParentFile().mkdirs();
                                                        }
                                                        fout = new FileOutputStream(file);
                                                        byte[] buffer = new byte[2048];
                                                        int len;
                                                        while (-1 != (len = in.read(buffer))) {
                                                            fout.write(buffer, 0, len);
                                                        }
                                                        fout.flush();

                                                        // The path is recorded only after a complete write,
                                                        // so loadActivityCoupon can offer the coupon from
                                                        // then on.
                                                        couponInfo.setLocalImgPath(file.getAbsolutePath());
                                                        couponPrefs.putString(key, JSONObject.toJSONString(couponInfo));
                                                        couponPrefs.flush();

                                                        // Observers receive the coupon with its new local
                                                        // path.
                                                        setChanged();
                                                        notifyObservers(couponInfo);
                                                    } catch (FileNotFoundException e1) {
                                                        e1.printStackTrace();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        if (null != in) {
                                                            try {
                                                                in.close();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        if (null != fout) {
                                                            try {
                                                                fout.close();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }   //  handleHttpResponse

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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Preferences couponPrefs = PreferenceStore.getCouponPreferences();
                    // Non-iOS platforms visit every stored coupon entry of every user.
                    Map<String, ?> map = couponPrefs.get();

                    for (String key : map.keySet()) {
                        // No try surrounds this loop, so a value that fails to parse throws out of
                        // the task and stops the scan.
                        ActivityResponse.CouponBean couponInfo = JSONObject.parseObject((String) map.get(key), ActivityResponse.CouponBean.class);
                        long current = System.currentTimeMillis();
                        // Same open-ended end_time rule as the iOS branch.
                        if (0 != couponInfo.getEnd_time() && couponInfo.getEnd_time() < current)
                            continue;
                        if (couponInfo.getLocalImgPath() == null || couponInfo.getLocalImgPath().length() == 0 || !(new File(couponInfo.getLocalImgPath()).exists())) {
                        } else {
                            continue;
                        }
                        Net.HttpRequest req = new Net.HttpRequest("GET");
                        req.setUrl(couponInfo.getImg_url());
                        req.setFollowRedirects(true);
                        req.setTimeOut(60 * 1000);
                        netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                            @Override
                            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                if (httpResponse.getStatus().getStatusCode() == 200) {    //  下载成功
                                    // 保存文件
                                    InputStream in = httpResponse.getResultAsStream();
                                    FileOutputStream fout = null;
                                    try {
                                        File file = new File(Platform.get().getAppManager().getAbsPath() + "activityCoupon" + File.separator + UUID.randomUUID());
                                        if (!file.getParentFile().exists()) {
                                            file.getParentFile().mkdirs();
                                        }
                                        fout = new FileOutputStream(file);
                                        byte[] buffer = new byte[2048];
                                        int len;
                                        while (-1 != (len = in.read(buffer))) {
                                            fout.write(buffer, 0, len);
                                        }
                                        fout.flush();

                                        // Recorded after a full write, as in the iOS branch.
                                        couponInfo.setLocalImgPath(file.getAbsolutePath());
                                        couponPrefs.putString(key, JSONObject.toJSONString(couponInfo));
                                        couponPrefs.flush();

                                        setChanged();
                                        notifyObservers(couponInfo);
                                    } catch (FileNotFoundException e1) {
                                        e1.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (null != in) {
                                            try {
                                                in.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (null != fout) {
                                            try {
                                                fout.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }   //  handleHttpResponse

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
        });
    }

    // 请求裂变弹窗信息
    public void requestFissionPopup() {
        // The uid comes from the user preferences; without one the request is skipped and only
        // stored fission records are rescanned.
        final String uid = PreferenceStore.getUserPreferences().getString("uid");
        if (uid == null || uid.length() == 0) {
            downloadFissionImages();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The token defaults to an empty string when none is stored, and the request is sent
        // anyway.
        params.put("token", PreferenceStore.getUserPreferences().getString("token", ""));

        // The endpoint depends on isDebug.
        NetAction.doPost(Platform.get().getAppManager().isDebug() ? "http://10.0.1.73:7777/book/getPointsPop" : "https://cloud.kidscloud.example:7776/book/getPointsPop", params, new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                // The cast expects NetAction to have parsed the reply as a FissionResponse.
                handleResponse((FissionResponse) result);
            }

            public void handleResponse(FissionResponse response) {
                // saveFission stores the info and then starts the fission image scan.
                saveFission(response, uid);
            }

            @Override
            public void fail(NetResult result) {
                // Every failure outcome rescans the stored fission records so their missing images
                // are still fetched.
                downloadFissionImages();
            }

            @Override
            public void error(NetResult result) {
                downloadFissionImages();
            }

            @Override
            public void failed(Throwable t) {
                downloadFissionImages();
            }

            @Override
            public void cancelled() {
                downloadFissionImages();
            }
        });
    }

    /**
     * @param model 裂变弹窗信息
     */
    void saveFission(FissionResponse model, String uid){
        // A response without info stores nothing, but the stored records are still rescanned
        // before returning.
        if(model!=null && model.getInfo()!=null) {
            model.getInfo().setUid(uid);
        }else{
            downloadFissionImages();
            return ;
        }

        Preferences fissionPrefs = PreferenceStore.getFissionPreferences();

        // Keyed by uid alone, so each user has at most one fission record and every new response
        // replaces it.
        if(!fissionPrefs.contains(uid)){
            fissionPrefs.putString( uid, JSONObject.toJSONString(model.getInfo()));
            fissionPrefs.flush();
        }else{
            try {
                FissionResponse.FissionInfo fissionInfo = JSONObject.parseObject( fissionPrefs.getString(uid), FissionResponse.FissionInfo.class);
                // An unchanged image URL reuses the downloaded file's path; a stored record
                // without imgUrl throws, is caught, and stays unchanged.
                if( fissionInfo.getImgUrl().equals(model.getInfo().getImgUrl()) ){
                    if( fissionInfo.getLocalPath()!=null && fissionInfo.getLocalPath().length() !=0 )
                        model.getInfo().setLocalPath(fissionInfo.getLocalPath());
                }
                //  直接保存
                fissionPrefs.putString(uid, JSONObject.toJSONString(model.getInfo()));
                fissionPrefs.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after either branch so a new or changed image is fetched.
        downloadFissionImages();
    }

    /**
     * Same download pattern as the other categories but with no platform branch: every stored
     * fission record lacking a file is fetched into a fission folder, with no status or time
     * checks.
     */
    void downloadFissionImages(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Preferences fissionPrefs = PreferenceStore.getFissionPreferences();
                Map<String, ?> map = fissionPrefs.get();

                for (String key : map.keySet()) {
                    // No try surrounds this loop, so a value that fails to parse throws out of the
                    // task and stops the scan.
                    FissionResponse.FissionInfo fissionInfo = JSONObject.parseObject((String) map.get(key), FissionResponse.FissionInfo.class);
                    // Records whose file already exists are skipped, so each image is downloaded
                    // at most once while its file remains.
                    if ( null!=fissionInfo.getLocalPath() && fissionInfo.getLocalPath().length() != 0 && new File(fissionInfo.getLocalPath()).exists()) {
                        continue;
                    }
                    Net.HttpRequest req = new Net.HttpRequest("GET");
                    req.setUrl(fissionInfo.getImgUrl());
                    req.setFollowRedirects(true);
                    req.setTimeOut(60 * 1000);
                    netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                        @Override
                        public void handleHttpResponse(Net.HttpResponse httpResponse) {
                            if (httpResponse.getStatus().getStatusCode() == 200) {    //  下载成功
                                // 保存文件
                                InputStream in = httpResponse.getResultAsStream();
                                FileOutputStream fout = null;
                                try {
                                    // Each file gets a random name in the fission folder under the
                                    // app's absolute path.
                                    File file = new File(Platform.get().getAppManager().getAbsPath() + "fission" + File.separator + UUID.randomUUID());
                                    if (!file.getParentFile().exists()) {
                                        file.getParentFile().mkdirs();
                                    }
                                    fout = new FileOutputStream(file);
                                    byte[] buffer = new byte[2048];
                                    int len;
                                    while (-1 != (len = in.read(buffer))) {
                                        fout.write(buffer, 0, len);
                                    }
                                    fout.flush();

                                    // Path recorded and saved only after the whole body is
                                    // written, then observers get the updated info.
                                    fissionInfo.setLocalPath(file.getAbsolutePath());
                                    fissionPrefs.putString(key, JSONObject.toJSONString(fissionInfo));
                                    fissionPrefs.flush();

                                    setChanged();
                                    notifyObservers(fissionInfo);
                                } catch (FileNotFoundException e1) {
                                    e1.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (null != in) {
                                        try {
                                            in.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (null != fout) {
                                        try {
                                            fout.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }   //  handleHttpResponse

                        @Override
                        public void failed(Throwable t) {
                        }

                        @Override
                        public void cancelled() {
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取开机广告信息
     */
    public void requestPopupAd() {
        // Fetches launch-ad data for the stored uid: the reply is cast to LaunchADResponse and
        // stored by saveLaunchAd, and the fallbacks run downloadLaunchImages.
        final String uid = PreferenceStore.getUserPreferences().getString("uid");
        if (uid == null || uid.length() == 0) {
            downloadLaunchImages();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // A fixed extCondition1 value is sent with every request, alongside the uid.
        params.put("extCondition1", "7");

        // The endpoint depends on isDebug.
        NetAction.doPost(Platform.get().getAppManager().isDebug() ? "http://10.0.1.73:7777/book/anon/findCoverByPop" : "https://cloud.kidscloud.example:7776/book/anon/findCoverByPop", params, new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleResponse((LaunchADResponse) result);
            }

            public void handleResponse(LaunchADResponse response) {
                // saveLaunchAd stores the record under uid + id and then runs the launch image
                // scan.
                saveLaunchAd(response, uid);
            }

            @Override
            public void fail(NetResult result) {
                // Each failure variant rescans stored launch records so their missing images are
                // still fetched.
                downloadLaunchImages();
            }

            @Override
            public void error(NetResult result) {
                downloadLaunchImages();
            }

            @Override
            public void failed(Throwable t) {
                downloadLaunchImages();
            }

            @Override
            public void cancelled() {
                downloadLaunchImages();
            }
        });
    }

    /**
     * @param model 弹窗广告 bean
     */
    void savePopupAds(PopupADResponse model, String uid) {

        // An empty or missing banner list stores nothing but still rescans the stored popup
        // records.
        if( model.getBanner_list() == null || model.getBanner_list().size() <= 0 ){
            downloadPopupAds();
            return;
        }

        // Collects this user's stored popup records by key so each incoming banner can be compared
        // with its stored version.
        Map<String, PopupADResponse.PopupADInfo > map = new HashMap();
        Preferences popupAdPrefs = PreferenceStore.getPopupAdPreferences();
        Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
        List<String> popupIds = null;
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            try {
                // On iOS the existing key list is parsed once and kept in popupIds so new keys can
                // be appended below.
                String string = adIdPrefs.getString("popup");
                if (string != null && string.length() != 0) {
                    popupIds = JSONObject.parseArray(string, String.class);
                    for (String s : popupIds) {
                        if (s.startsWith(uid)) {
                            map.put(s, JSONObject.parseObject(popupAdPrefs.getString(s), PopupADResponse.PopupADInfo.class));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure here only means some banners are not found in map and are handled as
                // new below.
                e.printStackTrace();
            }
        } else {
            Map<String, ?> map_ = popupAdPrefs.get();

            for (String s : map_.keySet()) {
                try {
                    // Per-entry try: one unparsable record skips only itself rather than the whole
                    // pass.
                    if (s.startsWith(uid)) {
                        map.put(s, JSONObject.parseObject((String) map_.get(s), PopupADResponse.PopupADInfo.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Each banner is stamped with the uid and written under uid + id, the key form loadPopupAd
        // matches by prefix.
        for(PopupADResponse.PopupADInfo info : model.getBanner_list()){
            info.setUid(uid);
            try {

                // New key: on iOS it is appended to the popup list, which is written back at once;
                // on other platforms the entry written below is all later scans need.
                if (!map.containsKey(uid + info.getId())) {
                    //  直接保存  ios 保存到 adids
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        try {
                            if (popupIds != null) {
                                if (!popupIds.contains(uid + info.getId()))
                                    popupIds.add(uid + info.getId());
                            } else {
                                popupIds = new LinkedList<>();
                                popupIds.add(uid + info.getId());
                            }
                            adIdPrefs.putString("popup", JSONObject.toJSONString(popupIds));
                            adIdPrefs.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //  key 已有   里面的  imgUrl 比较
                    if (info.getImg_url().equals(map.get(uid + info.getId()).getImg_url())) {
                        // Same image URL: the stored local path is copied over whatever it is, so
                        // an empty or stale path still leads downloadPopupAds to fetch the image.
                        info.setLocalPath(map.get(uid + info.getId()).getLocalPath());
                    }
                }

                //  保存
                popupAdPrefs.putString(uid + info.getId(), JSONObject.toJSONString(info));
                // Each banner is written and flushed inside its own try, so a failure on one
                // banner does not stop the others.
                popupAdPrefs.flush();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always ends with a scan so images of new or changed banners are fetched.
        downloadPopupAds();
    }

    /**
     * Downloads the image of each status-1 popup record whose file is missing into a popupAd
     * folder; loadPopupAd and the timer only offer a record once this has stored its path.
     */
    void downloadPopupAds(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                    String adIds = adIdPrefs.getString("popup");

                    if (adIds != null && adIds.length() != 0) {
                        Preferences popupAdPrefs = PreferenceStore.getPopupAdPreferences();
                        // Parsing the list is not guarded here, so an unparsable list throws out
                        // of the task before any download starts.
                        List<String> adIdsList = JSONObject.parseArray(adIds, String.class);

                        for (String key : adIdsList) {
                            // Listed keys without a stored value, or with an empty one, are passed
                            // over instead of parsed.
                            if (!popupAdPrefs.contains(key)) continue;
                            String s = popupAdPrefs.getString(key);
                            if (s == null || s.length() == 0) continue;
                            PopupADResponse.PopupADInfo popupADInfo = JSONObject.parseObject(s, PopupADResponse.PopupADInfo.class);
                            // Inactive records are never downloaded, matching the status check in
                            // loadPopupAd.
                            if (1 != popupADInfo.getStatus()) continue;

                            // The empty branch means the file already exists and nothing is
                            // fetched.
                            if (popupADInfo.getLocalPath() != null && popupADInfo.getLocalPath().length() != 0 && new File(popupADInfo.getLocalPath()).exists()) {
                            } else {

                                Net.HttpRequest req = new Net.HttpRequest("GET");
                                req.setUrl(popupADInfo.getImg_url());
                                req.setFollowRedirects(true);
                                req.setTimeOut(60 * 1000);
                                netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                                    @Override
                                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                        if (httpResponse.getStatus().getStatusCode() == 200) {    //  下载成功
                                                // 保存文件
                                                InputStream in = httpResponse.getResultAsStream();
                                                FileOutputStream fout = null;
                                                try {
                                                    // Each file gets a random name in the popupAd folder
                                                    // under the app's absolute path.
                                                    File file = new File(Platform.get().getAppManager().getAbsPath() + "popupAd" + File.separator + UUID.randomUUID());
                                                    if (!file.getParentFile().exists()) {
                                                        file.getParentFile().mkdirs();
                                                    }
                                                    fout = new FileOutputStream(file);
                                                    byte[] buffer = new byte[2048];
                                                    int len;
                                                    while (-1 != (len = in.read(buffer))) {
                                                        fout.write(buffer, 0, len);
                                                    }
                                                    fout.flush();

                                                    // The record is updated and saved only after a
                                                    // complete write, then observers receive it.
                                                    popupADInfo.setLocalPath(file.getAbsolutePath());
                                                    popupAdPrefs.putString(key, JSONObject.toJSONString(popupADInfo));
                                                    popupAdPrefs.flush();

                                                    setChanged();
                                                    notifyObservers(popupADInfo);
                                                } catch (FileNotFoundException e1) {
                                                    e1.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    if (null != in) {
                                                        try {
                                                            in.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    if (null != fout) {
                                                        try {
                                                            fout.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                    }   //  handleHttpResponse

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
                } else {
                    Preferences popupAdPrefs = PreferenceStore.getPopupAdPreferences();
                    // Non-iOS platforms visit every stored popup entry of every user.
                    Map<String, ?> map = popupAdPrefs.get();
                    for (String key : map.keySet()) {
                        // No try surrounds this loop, so a value that fails to parse throws out of
                        // the task and stops the scan.
                        PopupADResponse.PopupADInfo popupADInfo = JSONObject.parseObject((String) map.get(key), PopupADResponse.PopupADInfo.class);
                        if (1 != popupADInfo.getStatus()) continue;

                        if (popupADInfo.getLocalPath() != null && popupADInfo.getLocalPath().length() != 0 && new File(popupADInfo.getLocalPath()).exists()) {
                        } else {

                            Net.HttpRequest req = new Net.HttpRequest("GET");
                            req.setUrl(popupADInfo.getImg_url());
                            req.setFollowRedirects(true);
                            req.setTimeOut(60 * 1000);
                            netImpl.sendHttpRequest(req, new Net.HttpResponseListener() {
                                @Override
                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                    if (httpResponse.getStatus().getStatusCode() == 200) {    //  下载成功
                                            // 保存文件
                                            InputStream in = httpResponse.getResultAsStream();
                                            FileOutputStream fout = null;
                                            try {
                                                // Same folder and naming scheme as the iOS branch.
                                                File file = new File(Platform.get().getAppManager().getAbsPath() + "popupAd" + File.separator + UUID.randomUUID());
                                                if (!file.getParentFile().exists()) {
                                                    file.getParentFile().mkdirs();
                                                }
                                                fout = new FileOutputStream(file);
                                                byte[] buffer = new byte[2048];
                                                int len;
                                                while (-1 != (len = in.read(buffer))) {
                                                    fout.write(buffer, 0, len);
                                                }
                                                fout.flush();

                                                // Path recorded after a full write, as in the iOS
                                                // branch.
                                                popupADInfo.setLocalPath(file.getAbsolutePath());
                                                popupAdPrefs.putString(key, JSONObject.toJSONString(popupADInfo));
                                                popupAdPrefs.flush();

                                                setChanged();
                                                notifyObservers(popupADInfo);
                                            } catch (FileNotFoundException e1) {
                                                e1.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (null != in) {
                                                    try {
                                                        in.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (null != fout) {
                                                    try {
                                                        fout.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                }   //  handleHttpResponse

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
        });
    }

    /**
     * Requests popup ads for the user from UserInfo; with no UserInfo nothing happens at all, and
     * with an empty uid only the stored popup records are rescanned.
     */
    public void loadScreenAds() {
        if (UserInfo.get() == null) {
            return;
        }
        String uid = UserInfo.get().getUid();
        if (uid == null || uid.length() == 0) {
            downloadPopupAds();
            return;
        }
        // Final copy so the anonymous callback below can capture the uid.
        final String uid_ = uid;

        Map<String, String> params = new HashMap<>();
        // A fixed type value is sent with the uid.
        params.put("type", "1");
        params.put("uid", uid);

        NetAction.doPost("myt_file/gameAction_adScreen.do", params, new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                // The cast expects NetAction to have parsed the reply as a PopupADResponse.
                handleResponse((PopupADResponse) result);
            }

            public void handleResponse(PopupADResponse response) {
                // savePopupAds merges the banners with the stored records and then runs the popup
                // image scan.
                savePopupAds(response, uid_);
            }

            @Override
            public void error(NetResult result) {
                // Each failure variant rescans stored popup records so their missing images are
                // still fetched.
                downloadPopupAds();
            }

            @Override
            public void fail(NetResult result) {
                downloadPopupAds();
            }

            @Override
            public void failed(Throwable t) {
                downloadPopupAds();
            }

            @Override
            public void cancelled() {
                downloadPopupAds();
            }
        });
    }

    /**
     * 加载新手奖励
     *
     * @param callback
     */
    public void loadBeginnerReward(final AdManager.BeginnerRewardCallback callback, final String uid) {
        // Without a uid no key can match, so null is returned synchronously.
        if (uid == null || uid.length() == 0) {
            if (callback != null)
                callback.onLoaded(null);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adIdPrefs = PreferenceStore.getAdIdPreferences();
                    Preferences beginnerRewardPrefs = PreferenceStore.getBeginnerRewardPreferences();
                    // JSON array of beginner-reward keys that saveBeginnerReward maintains on iOS.
                    String beginnerReward = adIdPrefs.getString("BeginnerReward");

                    if (beginnerReward == null || beginnerReward.length() == 0) {
                        if (callback != null)
                            callback.onLoaded(null);
                        return ;
                    }

                    try {
                        List<String> keyList = JSONObject.parseArray(beginnerReward, String.class);
                        Array<BeginnerRewardResponse.CouponBean> couponBeens = new Array<>();
                        for (String key : keyList) {
                            // Keys are uid + id + resultType, so the prefix test keeps this user's
                            // records.
                            if (key.startsWith(uid)) {
                                BeginnerRewardResponse.CouponBean couponBean = JSONObject.parseObject(beginnerRewardPrefs.getString(key), BeginnerRewardResponse.CouponBean.class);
                                // Chain of empty branches: a record is kept only when both its
                                // main and success image files exist and isGet is 0.
                                if (couponBean.getLocalImgPath() == null || couponBean.getLocalImgPath().length() <= 0 || !(new File(couponBean.getLocalImgPath()).exists())) {
                                } else if(couponBean.getLocalsuccessPath() == null || couponBean.getLocalsuccessPath().length() <= 0 || !(new File(couponBean.getLocalsuccessPath()).exists())) {
                                }else if (couponBean.getIsGet() == 0) {
                                    couponBeens.add(couponBean);
                                }
                            }
                        }
                        // Random order, so among several valid rewards the one offered is random.
                        couponBeens.shuffle();

                        long currentTime = System.currentTimeMillis();
                        if (couponBeens.size > 0) {
                            boolean isHaveCoupon = false;
                            for (BeginnerRewardResponse.CouponBean couponBean : couponBeens) {
                                // Same window rule as the coupons: an end time of 0 is open-ended,
                                // otherwise ended records are skipped, and records that have not
                                // started yet are skipped too.
                                if( (0 != couponBean.getEndTime() && couponBean.getEndTime() < currentTime) ||
                                        couponBean.getStartTime() > currentTime ) continue;
                                isHaveCoupon = true;
                                if (callback != null)
                                    callback.onLoaded(couponBean);
                                break;
                            }
                            // Every candidate fell outside its window, so the callback gets null.
                            if (!isHaveCoupon) {
                                if (callback != null)
                                    callback.onLoaded(null);
                            }
                        } else {
                            if (callback != null)
                                callback.onLoaded(null);
                        }
                    } catch (Exception e) {
                        // A parse failure of the list or of any listed record answers null.
                        if (callback != null)
                            callback.onLoaded(null);
                        e.printStackTrace();
                    }
                } else {
                    Preferences beginnerRewardPrefs = PreferenceStore.getBeginnerRewardPreferences();

                    // Every beginner-reward entry is visited, but only keys with this uid's prefix
                    // are parsed.
                    Map<String, ?> map = beginnerRewardPrefs.get();
                    Array<BeginnerRewardResponse.CouponBean> couponBeens = new Array<>();
                    try {
                        for (String key : map.keySet()) {
                            if (key.startsWith(uid)) {
                                // The value is read by key after the uid check, so other users'
                                // entries are never parsed here.
                                BeginnerRewardResponse.CouponBean couponBean = JSONObject.parseObject(beginnerRewardPrefs.getString(key), BeginnerRewardResponse.CouponBean.class);
                                // Same eligibility as the iOS branch, written as one condition:
                                // both image files present and isGet equal to 0.
                                if (couponBean.getLocalImgPath() != null && couponBean.getLocalImgPath().length() > 0 && new File(couponBean.getLocalImgPath()).exists()
                                        && couponBean.getLocalsuccessPath() != null && couponBean.getLocalsuccessPath().length() > 0 && new File(couponBean.getLocalsuccessPath()).exists()
                                        && couponBean.getIsGet() == 0) {
                                    couponBeens.add(couponBean);
                                }
                            }
                        }
                        couponBeens.shuffle();

                        long currentTime = System.currentTimeMillis();
                        if (couponBeens.size > 0) {
                            boolean isHaveCoupon = false;
                            for (BeginnerRewardResponse.CouponBean couponBean : couponBeens) {
                                // Same time-window rule as the iOS branch.
                                if( (0 != couponBean.getEndTime() && couponBean.getEndTime() < currentTime) ||
                                        couponBean.getStartTime() > currentTime ) continue;
                                isHaveCoupon = true;

                                if (callback != null)
                                    callback.onLoaded(couponBean);
                                break;
                            }
                            if (!isHaveCoupon) {
                                if (callback != null)
                                    callback.onLoaded(null);
                            }
                        } else {
                            if (callback != null)
                                callback.onLoaded(null);
                        }
                    } catch (Exception e) {
                        // Any exception while scanning answers null.
                        if (callback != null)
                            callback.onLoaded(null);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Receives one unclaimed, in-window beginner reward with both images on disk, or null; it is
     * called on the caller's thread only when the uid is empty.
     */
    public interface BeginnerRewardCallback {
        void onLoaded(BeginnerRewardResponse.CouponBean couponBean);
    }
}
