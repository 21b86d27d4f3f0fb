/*
 * Hosts a three-tab story screen and runs its sign-in flow around the preferences file elrotro_sp.
 * The uid, token and package name from the launching intent are saved first; then either the
 * one-tap login panel is shown, or the home page of stories is fetched once a stored user token is
 * more than a day from expiry. Token renewal goes requestUniqueId, then requestUserToken, which
 * stores the token and its expiry, switches to the main view and calls requestHomePage.
 * StoryFragment asks for further pages through onPageChanged, and the fragments are shown and
 * hidden rather than replaced.
 */
package com.elrotro.appstore.pstory;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pstory.bean.HomepageBean;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.elrotro.appstore.pstory.bean.UniqueIdBean;
import com.elrotro.appstore.pstory.bean.UserTokenBean;
import com.elrotro.appstore.pstory.common.SignUtils;
import com.elrotro.appstore.pstory.network.CloudApiClient;
import com.elrotro.appstore.pstory.network.OpenApiClient;
import com.elrotro.appstore.pstory.network.ResponseSubscriber;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the category, retry and paging callbacks so the three fragments can call back into
 * the request methods here.
 */
public class MainActivity extends AppCompatActivity implements CategoryFragment.CategoryListener, StoryFragment.OnRetryListener, StoryFragment.OnPageChangedListener {


    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Prefix joined with a uid to form the preference key that holds that uid's token expiry
     * string.
     */
    private static final String EXPIRE_TIME_KEY = "expire_time";

    @BindView(R.id.img_play_anim)
    ImageView imgPlayAnim;
    @BindView(R.id.layout_oauth_token)
    ConstraintLayout mOauthTokenView;
    @BindView(R.id.layout_constraint)
    ConstraintLayout mMainPageView;

    @BindView(R.id.img_back)
    ImageView mbtnBack;

    //底部导航栏
    @BindViews({R.id.rbn_story, R.id.rbn_category, R.id.rbn_mine})
    List<RadioButton> mRadioButtons;
    /**
     * Each bottom-bar button sits in its own RadioGroup, so the tab handlers clear the other two
     * groups by hand.
     */
    @BindView(R.id.rg_category)
    RadioGroup mRgCategory;
    @BindView(R.id.rg_main)
    RadioGroup mRgStory;
    @BindView(R.id.rg_mine)
    RadioGroup mRgMime;

    /**
     * Copied from the launching intent in onCreate; the request methods read the stored preference
     * copies instead.
     */
    String uid;
    String token;
    String packageName;
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    TelephonyManager telephonyManager;

    private Unbinder unbinder;

    @BindView(R.id.layout_play_state)
    ConstraintLayout playStateLayout;

    //fragment
    private FragmentManager fragmentManager;
    private CategoryFragment categoryFragment;

    private StoryFragment storyFragment;
    private MineFragment mineFragment;

    private AnimationDrawable animationDrawable;

    private MTPlayerManager playerManager;

    /**
     * Accumulates every page of stories returned by requestHomePage; it is appended to and never
     * cleared here.
     */
    private ArrayList<StoryListBean> storyList = new ArrayList<>();
    /**
     * One-based page number and page size sent to the home page request; onPageChanged advances
     * pageIndex.
     */
    private int pageSize=60;
    private int pageIndex=1;

    /**
     * Handles the LoginOut local broadcast, which this activity sends itself on missing identity
     * or a -1 home page result. It reads the current mt_uid to build the per-uid keys, removes the
     * login marker, the token and the package name, then finishes; mt_uid itself is left in place.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(MainActivity.this, "账号被登出，请重新登录", Toast.LENGTH_SHORT).show();
            editor.remove("mt_uid" + preferences.getString("mt_uid", "")).remove("mt_token").remove("package_name" + preferences.getString("mt_uid", "")).commit();
            MainActivity.this.finish();
        }
    };

    /**
     * Empty until readDeviceId or the permission callback fills it; requestUniqueId sends it and
     * signs with it.
     */
    public String deviceId = "";


    /**
     * Runs before onCreate and changes the application's targetSdkVersion to 26 only when the
     * release string is exactly "8.0.0".
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            getApplicationInfo().targetSdkVersion = 26;
        }
    }

    /**
     * Decides which panel to show and whether to start a request, using these preference keys:
     * mt_uid holds the current uid, "mt_uid"+uid marks that uid as authorized, "user_token"+uid
     * holds the token and "expire_time"+uid holds its expiry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate----------------------");
        setContentView(R.layout.pstory_activity_main);
        unbinder = ButterKnife.bind(this);

        Fresco.initialize(this);

        adjustBackButton(mbtnBack);
        adjustPlayState(playStateLayout);

        // Registered before the identity check below, so the LoginOut broadcast sent there reaches
        // this same activity and finishes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.elrotro.appstore.LoginOut"));
        preferences = getSharedPreferences("elrotro_sp", MODE_PRIVATE);
        editor = preferences.edit();
        Intent mIntent = getIntent();
        uid = mIntent.getStringExtra("uid");
        token = mIntent.getStringExtra("token");
        packageName = mIntent.getStringExtra("package_name");

        Log.i(TAG, "uid from mgarden        " + uid);
        Log.i(TAG, "token from mgarden       ***");
        Log.i(TAG, "package from mgarden      " + packageName);
        // The intent values are written before they are validated, so even an empty or missing
        // value replaces the previous login's mt_uid and mt_token.
        editor.putString("mt_uid", uid)
                .putString("mt_token", token)
                .putString("package_name" + uid, packageName)
                .commit();

        if (uid == null || token == null || packageName == null || uid.equals("") || token.equals("") || packageName.equals("")) {
            Toast.makeText(this, "uid或token为空", Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("com.elrotro.appstore.LoginOut"));
        } else {

            // The marker is written only by oauthLoginClick, so an unknown uid gets the login
            // panel and waits for that click.
            String accessedId = preferences.getString("mt_uid" + uid, "");
            if (accessedId.equals("")) {
                mOauthTokenView.setVisibility(View.VISIBLE);
                mMainPageView.setVisibility(View.INVISIBLE);
            } else {
                //判断是否过期
                String expireTime = preferences.getString(EXPIRE_TIME_KEY + uid, "");
                if (!expireTime.equals("")) {
                    long nowTime = System.currentTimeMillis();
                    // A missing, unparsable or past expiry gives 0 or less, so renewal is chosen
                    // in every case except a remaining time of two or more whole days.
                    int remainTime = getTokenRemainDays(nowTime, expireTime);
                    if (remainTime <= 1) {
                        requestUniqueId();
                    } else {
                        //未过期
                        String hasToken = preferences.getString("user_token" + uid, "");
                        // With no stored token the visibility is left as the layout sets it, and
                        // no request is made here.
                        if (!hasToken.equals("")) {
                            Log.i(TAG, "token have geted      ***");
                            mOauthTokenView.setVisibility(View.INVISIBLE);
                            mMainPageView.setVisibility(View.VISIBLE);
                            String mgardenUid = preferences.getString("mt_uid", "");
                            String mgardenToken = preferences.getString("mt_token", "");
                            String accessed_uid = preferences.getString("mt_uid" + mgardenUid, "");
                            Log.i(TAG, "token have geted    mgardenUid  " + mgardenUid);
                            Log.i(TAG, "token have geted    accessed_uid  " + accessed_uid);
                            Log.i(TAG, "token have geted    mgardenToken  ***");
                            requestHomePage(pageIndex,pageSize);
                        }
                    }
                } else {
                    requestUniqueId();
                }
            }
        }

        // Starts the player with an empty list at index 0; onResume hides the play state bar while
        // the list stays empty.
        ArrayList<Track> playList = new ArrayList<>();
        playerManager = MTPlayerManager.getInstance(getApplicationContext());
        playerManager.init(playList, 0);

        //fragment
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // After a restore the FragmentManager has already recreated the fragments, so they are
        // picked up here instead of being added a second time to the same container.
        if (savedInstanceState != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof StoryFragment) {
                    storyFragment = (StoryFragment) fragment;
                } else if (fragment instanceof CategoryFragment) {
                    categoryFragment = (CategoryFragment) fragment;
                } else if (fragment instanceof MineFragment) {
                    mineFragment = (MineFragment) fragment;
                }
            }
        }
        if (categoryFragment == null) {
            categoryFragment = CategoryFragment.newInstance();
            transaction.add(R.id.fragment_container, categoryFragment);
        }
        if (mineFragment == null) {
            mineFragment = MineFragment.newInstance();
            transaction.add(R.id.fragment_container, mineFragment);
        }
        if (storyFragment == null) {
            storyFragment = StoryFragment.newInstance(storyList);
            transaction.add(R.id.fragment_container, storyFragment);
        }
        // Listeners are set again on every creation because restored fragments do not keep
        // references to the new activity.
        storyFragment.setRetryListener(this);
        storyFragment.setPageListener(this);
        categoryFragment.setListener(this);
        // Story is the visible start tab; the other two are added but hidden until their radio
        // button is checked.
        transaction.hide(categoryFragment).hide(mineFragment);
        transaction.commit();

        LocalBroadcastManager.getInstance(this).registerReceiver(paymentSuccessReceiver, new IntentFilter("com.elrotro.payment_success"));
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentFailReceiver, new IntentFilter("com.elrotro.payment_fail"));

    }

    /**
     * 返回键点击事件
     */
    @OnClick(R.id.btn_back)
    public void oauthBackClick() {
        finish();
    }

    /**
     * 一键登录 点击事件
     */
    @OnClick(R.id.btn_oauth_login)
    public void oauthLoginClick() {
        // Turns the stored mt_uid into an authorized user by writing the "mt_uid"+uid marker that
        // onCreate checks, then starts token retrieval.
        String mgardenUid = preferences.getString("mt_uid", "");
        String mgardenToken = preferences.getString("mt_token", "");
        String packageName = preferences.getString("package_name" + mgardenUid, "");
        editor.putString("mt_uid" + mgardenUid, mgardenUid)
                .putString("package_name" + mgardenUid, packageName)
                .commit();
        Log.i(TAG, "oauthLoginClick        uid     " + mgardenUid);
        Log.i(TAG, "oauthLoginClick        token     ***");
        Log.i(TAG, "oauthLoginClick        package name     " + packageName);
        requestUniqueId();
    }

    /**
     * 小喇叭页面跳转 点击事件
     */
    @OnClick(R.id.img_play_anim)
    public void animClicked() {
        startActivity(new Intent(this, StoryPlayActivity.class));
    }

    /**
     * 返回键点击事件
     */
    @OnClick(R.id.img_back)
    public void backClick() {
        finish();
    }

    /**
     * 主页
     *
     * @param compoundButton
     * @param b
     */
    @OnCheckedChanged(R.id.rbn_story)
    public void onstoryCheckedChanged(RadioButton compoundButton, boolean b) {
        // A transaction is begun on every change, but it is committed only for the button that
        // became checked; the uncheck event does nothing.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (b) {
            // check(-1) clears the selection of the other two groups, so only one bottom button
            // looks selected.
            mRgCategory.check(-1);
            mRgMime.check(-1);
            transaction.show(storyFragment).hide(categoryFragment).hide(mineFragment).commit();
        }
    }

    /**
     * 类别
     *
     * @param compoundButton
     * @param b
     */
    @OnCheckedChanged(R.id.rbn_category)
    public void oncategoryCheckedChanged(RadioButton compoundButton, boolean b) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (b) {
            mRgStory.check(-1);
            mRgMime.check(-1);
            transaction.show(categoryFragment).hide(storyFragment).hide(mineFragment).commit();
        }
    }

    /**
     * 我的
     *
     * @param compoundButton
     * @param b
     */
    @OnCheckedChanged(R.id.rbn_mine)
    public void onmineCheckedChanged(RadioButton compoundButton, boolean b) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (b) {
            mRgStory.check(-1);
            mRgCategory.check(-1);
            transaction.show(mineFragment).hide(categoryFragment).hide(storyFragment).commit();
        }
    }

    /**
     * Hides all three fragments after state is saved, using commitAllowingStateLoss because a
     * plain commit is not allowed at that point. onResume and onRestart then find all of them
     * hidden and re-show the checked tab.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.hide(storyFragment).hide(categoryFragment).hide(mineFragment).commitAllowingStateLoss();

        Log.i(TAG, "onSaveInstanceState----------------------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume----------------------");
        // A null track list leaves the bar as it was; an empty list hides it and a non-empty one
        // shows it.
        MTPlayerManager tPlayer = MTPlayerManager.getInstance(getApplicationContext());
        if (tPlayer.getCurTrackList() != null) {
            if (MTPlayerManager.getInstance(getApplicationContext()).getCurTrackList().size() == 0) {
                playStateLayout.setVisibility(View.INVISIBLE);
            } else {
                playStateLayout.setVisibility(View.VISIBLE);
            }
        }
        // These fallbacks create new fragments without adding them, so they only keep the isHidden
        // checks below from failing on null.
        if (storyFragment == null) {
            storyFragment = StoryFragment.newInstance(storyList);
        }

        if (categoryFragment == null) {
            categoryFragment = CategoryFragment.newInstance();
        }
        if (mineFragment == null) {
            mineFragment = MineFragment.newInstance();
        }
        // Runs only when no fragment is visible, as after onSaveInstanceState; whichever bottom
        // button is still checked decides the fragment that gets shown again.
        if (storyFragment.isHidden() && categoryFragment.isHidden() && mineFragment.isHidden()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (RadioButton rbnItem : mRadioButtons) {
                if (rbnItem.isChecked()) {
                    int id = rbnItem.getId();

                    if (id == R.id.rbn_story) {
                        transaction.show(storyFragment).commitAllowingStateLoss();
                    } else if (id == R.id.rbn_category) {
                        transaction.show(categoryFragment).commitAllowingStateLoss();
                    } else if (id == R.id.rbn_mine) {
                        transaction.show(mineFragment).commitAllowingStateLoss();
                    }

                }
            }
        }

    }

    /**
     * Repeats the onResume restore for the restart path, so a stop and restart without a resume in
     * between still shows a tab.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart----------------------");

        if (storyFragment == null) {
            storyFragment = StoryFragment.newInstance(storyList);
        }
        if (categoryFragment == null) {
            categoryFragment = CategoryFragment.newInstance();
        }
        if (mineFragment == null) {
            mineFragment = MineFragment.newInstance();
        }
        if (storyFragment.isHidden() && categoryFragment.isHidden() && mineFragment.isHidden()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (RadioButton rbnItem : mRadioButtons) {
                if (rbnItem.isChecked()) {
                    int id = rbnItem.getId();
                    if (id == R.id.rbn_story) {
                        transaction.show(storyFragment).commitAllowingStateLoss();
                    } else if (id == R.id.rbn_category) {
                        transaction.show(categoryFragment).commitAllowingStateLoss();
                    } else if (id == R.id.rbn_mine) {
                        transaction.show(mineFragment).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState-------------protected---------");
    }

    /**
     * Unbinds the views, clears player callbacks and unregisters the three local receivers
     * registered in onCreate. Tracks are paused and removed only if something is playing at that
     * moment.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy            ");
        unbinder.unbind();
        if (playerManager.isPlaying()) {
            playerManager.pause();
            for (Track track : playerManager.getCurTrackList()) {
                playerManager.removeTrackToPlayList(track);
            }
        }
        playerManager.clearCallback();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentFailReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentSuccessReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause            ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop            ");

    }

    /**
     * Returns whole days from lastReqTime to the parsed expiry, truncated toward zero. For
     * example, an expiry 36 hours ahead gives 129600000 / 86400000 = 1, which onCreate treats as
     * due for renewal. If parsing throws, 0 is returned.
     */
    private int getTokenRemainDays(long lastReqTime, String timeStr) {
        int remainTime = 0;
        // The quoted Z is matched as a literal letter, so the timestamp is read in the device's
        // default time zone rather than as UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            Date toDate = simpleDateFormat.parse(timeStr);
            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTime(toDate);
            long toTimeMillis = toCalendar.getTimeInMillis();
            remainTime = (int) ((toTimeMillis - lastReqTime) / (24 * 60 * 60 * 1000));
            Log.i(TAG, "getTokenRemainTime        remainTime   " + remainTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remainTime;
    }

    /**
     * 请求唯一ID
     */
    public void requestUniqueId() {

        deviceId = readDeviceId();

        editor.putString("device_id", deviceId).commit();

        CloudApiClient.getService(getApplicationContext()).getUniqueId().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<UniqueIdBean>(UniqueIdBean.class) {
            @Override
            public void onResult(UniqueIdBean uniqueIdBean) {
                Log.i(TAG, "onNext      get uniqueId      getResult  " + uniqueIdBean.getResult());
                Log.i(TAG, "onNext            uniqueId  " + uniqueIdBean.getInfo());
                Log.i(TAG, "onNext            deviceId  " + deviceId);
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("uniqueId", uniqueIdBean.getInfo());
                if (1 == uniqueIdBean.getResult()) {
                    // The deviceId field is read when the response arrives, so a permission grant
                    // handled before then can still supply the id.
                    if (!deviceId.equals("")) {
                        String sign = SignUtils.generateSign(MainActivity.this, deviceId, timestamp, paramsMap);
                        Log.i("test", "onNext      get uniqueId      sign  " + sign);
                        //请求user token
                        requestUserToken(timestamp, sign, uniqueIdBean.getInfo());
                    } else {
                        Toast.makeText(MainActivity.this, "deviceId为空,请检查手机权限", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    editor.remove("mt_uid" + preferences.getString("mt_uid", "")).remove("mt_token").remove("package_name" + preferences.getString("mt_uid", "")).commit();
                }
            }
        });
    }

    /**
     * Tries the telephony device id and falls back to ANDROID_ID when it is null. Without
     * READ_PHONE_STATE it returns an empty string and, on API 23 and above, starts a request with
     * code 2, which onRequestPermissionsResult handles later. Below API 23 nothing is requested
     * and the empty string is returned.
     */
    private String readDeviceId() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            Log.i(TAG, "getDeviceId             " + deviceId);
        } else {
            Log.i(TAG, "getDeviceId           请求权限  ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            }
        }
        return deviceId;
    }

    /**
     * 获取用户token，返回结果为0表示成功，其它为失败
     *
     * @param timestamp  时间戳
     * @param strSign    签名
     * @param uniqueInfo 返回的唯一ID
     */
    private void requestUserToken(int timestamp, String strSign, String uniqueInfo) {
        // Sends the same deviceId and timestamp used in the signature, so they must stay unchanged
        // between signing and this call. A transport error shows a toast and finishes the
        // activity.
        OpenApiClient.service.getUserToken("YOUR_APP_ID", deviceId, timestamp, strSign, AppInfoUtils.getUmengChannel(MainActivity.this), uniqueInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.i("test", "onNext        get user token   e  " + e.getMessage());
                Toast.makeText(MainActivity.this, "请求token错误", Toast.LENGTH_SHORT).show();
                MainActivity.this.finish();
            }

            @Override
            public void onNext(Object o) {
                handleUserToken((UserTokenBean) o);
            }


            // Here success is result 0, unlike the 1 used by the unique id and home page
            // responses. On success with a non-null token it stores the token and its expiry under
            // the current mt_uid, shows the main view, loads the home page and reloads the
            // category fragment. A non-zero result clears the login keys and finishes.
            public void handleUserToken(UserTokenBean userTokenBean) {
                Log.i(TAG, "onNext        get user token    result   " + userTokenBean.getResult());
                Log.i(TAG, "onNext        get user token    msg   " + userTokenBean.getMsg());
                if (userTokenBean.getResult() == 0) {
                    if (userTokenBean.getData().getToken() != null) {
                        String mgardenUid = preferences.getString("mt_uid", "");
                        String token1 = preferences.getString("mt_token", "");
                        String mgardenPackage = preferences.getString("package_name", "");
                        editor.putString("user_token" + mgardenUid, userTokenBean.getData().getToken())
                                .putString(EXPIRE_TIME_KEY + mgardenUid, userTokenBean.getData().getExpireAt()).commit();

                        mOauthTokenView.setVisibility(View.INVISIBLE);
                        mMainPageView.setVisibility(View.VISIBLE);

                        // Uses the current pageIndex, so when a paged session renews its token,
                        // loading resumes at the page already reached rather than at page one.
                        requestHomePage(pageIndex,pageSize);
                        categoryFragment.reload();
                    }
                } else {
                    editor.remove("mt_uid" + preferences.getString("mt_uid", "")).remove("mt_token").remove("package_name" + preferences.getString("mt_uid", "")).commit();
                    Toast.makeText(MainActivity.this, "授权失败！" + userTokenBean.getMsg(), Toast.LENGTH_SHORT).show();
                    MainActivity.this.finish();
                }
            }
        });
    }

    /**
     * 获取首页故事
     *
     * @param pageIndex
     * @param pageSize
     */
    private void requestHomePage(int pageIndex, int pageSize) {

        SharedPreferences preferences = getSharedPreferences("elrotro_sp", MODE_PRIVATE);
        String mgardenUid = preferences.getString("mt_uid", "");
        String mgardenToken = preferences.getString("mt_token", "");
        CloudApiClient.getService(getApplicationContext()).getHomePage(mgardenUid, mgardenToken, pageIndex + "", pageSize + "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {


            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "getHomePageStories       onError   e    " + e.getMessage());
                if (e instanceof UnknownHostException) {
                    Log.i(TAG, "onError           网络未连接，请检查网络连接   ");
                    // With nothing loaded yet, the fragment shows its offline view; once stories
                    // are shown, only a toast appears so the list stays visible.
                    if (storyList != null && storyList.size() == 0) {

                        storyFragment.showNetDisconnect();

                    } else {
                        Toast.makeText(getApplicationContext(), "网络未连接，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.i(TAG, "onError           网络连接异常，请检查网络连接！   ");
                    storyFragment.showGetFailed();
                }

            }

            @Override
            public void onNext(Object o) {
                handleHomePage((HomepageBean) o);
            }

            public void handleHomePage(HomepageBean homepageBean) {
                if (homepageBean.getResult() == 1) {

                    Log.i(TAG, "getHomePageStories       onNext   homepageBean    " + homepageBean.getInfo().getList().size());
                    if (homepageBean.getInfo().getList().size() != 0) {
                        storyFragment.hideAllStatus();
                        storyList.addAll(homepageBean.getInfo().getList());
                        storyFragment.refreshAdapter();
                        int total = homepageBean.getInfo().getTotal();
                        storyFragment.updatePageCount(total);
                    } else {
                        storyFragment.showGetFailed();
                    }
                } else if (homepageBean.getResult() == -1) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.elrotro.appstore.LoginOut"));

                }
            }
        });
    }


    /**
     * Handles code 2 from readDeviceId. On a grant it reads the device id again, also falling back
     * to ANDROID_ID on an empty string, and saves it. No request is restarted here, so the id is
     * used by the next requestUniqueId or by a response still in flight.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("test", "onRequestPermissionsResult                  ");
                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    deviceId = telephonyManager.getDeviceId();
                    if (deviceId == null || deviceId.equals("")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    editor.putString("device_id", deviceId).commit();
                    Log.i(TAG, "getDeviceId             " + deviceId);

                }
            }
        }

    }

    /**
     * Both payment outcomes resume playback if the player is idle; the success and failure
     * receivers act the same way.
     */
    private BroadcastReceiver paymentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive           支付成功广播接收   ");
            if (!playerManager.isPlaying()) {
                playerManager.play();
            }
        }
    };

    private BroadcastReceiver paymentFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive           支付失败广播接收   ");
            if (!playerManager.isPlaying()) {
                playerManager.play();
            }
        }
    };

    //分类回调
    @Override
    public void onChanged() {
        String mgardenUid = preferences.getString("mt_uid", "");
        String mgardenToken = preferences.getString("mt_token", "");
        String accessedId = preferences.getString("mt_uid" + mgardenUid, "");
        requestHomePage(pageIndex,pageSize);
    }

    /**
     * Posted so it runs after layout, when the window position is known. If the button's left edge
     * is at or below 10 pixels, it moves right by the dimen plus the absolute offset; for example,
     * backX of -4 adds the dimen plus 4.
     */
    private void adjustBackButton(View view){
        view.post(new Runnable() {
            @Override
            public void run() {
                int[] location=new int[2];
                int locationX=location[0];
                int locationY=location[1];
                view.getLocationInWindow(location);
                int backX=location[0];
                int backY=location[1];
                Log.i(TAG, "setBackLocation-----------backX             " + backX);
                Log.i(TAG, "setBackLocation-----------backY             " + backY);
                if (backX<=10){
                    view.setX(view.getLeft()+getResources().getDimension(R.dimen.activity_main_back_x)+Math.abs(backX));
                }
            }
        });
    }

    /**
     * After layout, when the bar's right edge reaches or passes the window width, it is moved left
     * by the overflow plus the dimen. For example, with a width of 1080, x of 900 and a view width
     * of 200, the overflow is 20, so x becomes left minus 20 minus the dimen.
     */
    private void adjustPlayState(View view){
        view.post(new Runnable() {
            @Override
            public void run() {
                int windowWidth=getWindowManager().getDefaultDisplay().getWidth();
                Log.i(TAG, "setPlayState-----------windowWidth             " + windowWidth);
                int[] location=new int[2];
                int locationX=location[0];
                int locationY=location[1];
                view.getLocationInWindow(location);
                int playStateX=location[0];
                if (view.getWidth()+playStateX>=windowWidth){
                    int totalDistance=(playStateX+view.getWidth())-windowWidth;
                    view.setX(view.getLeft()-totalDistance-getResources().getDimension(R.dimen.activity_main_back_x));
                }
            }
        });
    }


    /**
     * 加载剧目滚动监听
     */
    @Override
    public void onPageChanged(int currentItem) {
        if ((pageIndex*pageSize/6-currentItem)<3){
            Log.i(TAG, "onPageSelectedMore                ");
            pageIndex++;
            requestHomePage(pageIndex,pageSize);
        }
    }

}
