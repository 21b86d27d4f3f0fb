/*
 * Handles an OAuth-style login for the store. On creation it saves the uid, token and package name
 * passed in the intent to the "elrotro_sp" preferences and initialises the media player with an
 * empty track list. A login tap reuses a stored user token when its expiry is more than a day
 * away. Otherwise it reads the device id, which may first require READ_PHONE_STATE, fetches a
 * unique id, signs it with the device id and a timestamp, and requests a user token. A successful
 * token is saved with its expiry before MainActivity opens, and a granted permission re-enters the
 * same fetch.
 */
package com.elrotro.appstore.pstory;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elrotro.appstore.pstory.bean.UniqueIdBean;
import com.elrotro.appstore.pstory.bean.UserTokenBean;
import com.elrotro.appstore.pstory.common.SignUtils;
import com.elrotro.appstore.pstory.network.CloudApiClient;
import com.elrotro.appstore.pstory.network.OpenApiClient;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OauthLoginActivity extends AppCompatActivity {

    private static final String SERVER_URL = "https://open-api.example";
    private static final String DEBUG_SERVER_URL = "http://10.0.1.73:7777";

    /**
     * The preferences key for the token's expiry string, which getRemainingDays parses in the form
     * yyyy-MM-dd'T'HH:mm:ss'Z'.
     */
    private static final String EXPIRE_TIME_KEY = "expire_time";

    private static final String TAG = OauthLoginActivity.class.getSimpleName();


    public String uid = "";


    private Unbinder unbinder;
    /**
     * Both are created in onCreate, and all later writes go through this single editor, so
     * onCreate must run before any click or network callback.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        super.attachBaseContext(newBase);
        // On Android 8.0.0 the app reports target SDK 26
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            getApplicationInfo().targetSdkVersion = 26;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pstory_activity_oauth_login);
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        // A missing extra yields null, and putString with null acts as a removal of that key.
        String uid = intent.getStringExtra("uid");
        String token = intent.getStringExtra("token");
        String packageName = intent.getStringExtra("package_name");
        sharedPreferences = this.getSharedPreferences("elrotro_sp", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // commit writes synchronously on the calling (main) thread.
        editor
                .putString("mt_uid", uid)
                .putString("mt_token", token).putString("package_name", packageName)
                .commit();
        ArrayList<Track> trackList = new ArrayList<>();
        // The player starts with an empty list at index 0.
        MTPlayerManager.getInstance(getApplicationContext()).init(trackList, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings made in onCreate.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_back)
    public void backClick() {
        finish();
    }


    @OnClick(R.id.btn_oauth_login)
    public void oauthLoginClick() {
        // An empty string means no expiry has been stored yet, which sends the flow to
        // fetchUniqueId at the else branch.
        String expireAt = sharedPreferences.getString(EXPIRE_TIME_KEY, "");
        if (!expireAt.equals("")) {
            // Token expires within a day: fetch a new one
            if (getRemainingDays(System.currentTimeMillis(), expireAt) <= 1) {
                fetchUniqueId();
            } else {
                String token = sharedPreferences.getString("user_token", "");
                // If an expiry exists but no token is stored, the tap does nothing.
                if (!token.equals("")) {
                    Log.i(TAG, "oauthLoginClick         token have geted");
                    startActivity(new Intent(OauthLoginActivity.this, MainActivity.class));
                }
            }
        } else {
            fetchUniqueId();
        }


    }

    /**
     * Shared between fetchUniqueId and fetchUserToken; it is rewritten on every fetch.
     */
    public String deviceId = "";

    public void fetchUniqueId() {
        // readDeviceId returns an empty id and starts a permission request when access is missing;
        // the empty value is still saved, and the check below stops the flow until
        // onRequestPermissionsResult calls back in.
        deviceId = readDeviceId();
        editor.putString("device_id", deviceId).commit();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The request runs on the io scheduler and callbacks run on the main thread, so the toasts
        // and startActivity calls happen on the UI thread.
        CloudApiClient.getService(getApplicationContext()).getUniqueId().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UniqueIdBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the user sees no message and nothing retries.
                Log.i("test", "onError         Throwable  " + e.getMessage());
            }

            @Override
            public void onNext(UniqueIdBean uniqueIdBean) {
                onUniqueIdLoaded(uniqueIdBean);
            }

            public void onUniqueIdLoaded(UniqueIdBean uniqueIdBean) {
                Log.i("test", "onNext      get uniqueId      getResult  " + uniqueIdBean.getResult());
                Log.i("test", "onNext      get uniqueId      getDescription  " + uniqueIdBean.getDescription());
                Log.i("test", "onNext            uniqueIdBean  " + uniqueIdBean.getInfo());
                // Seconds since the epoch, cast to int.
                int ts = (int) (System.currentTimeMillis() / 1000);
                Log.i("test", "onNext            ts  " + ts);
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("uniqueId", uniqueIdBean.getInfo());
                // The sign covers the device id, this timestamp and the unique id, so the same ts
                // value must be sent alongside it in fetchUserToken.
                String sign = SignUtils.generateSign(OauthLoginActivity.this, deviceId, ts, paramMap);
                fetchUserToken(ts, sign, uniqueIdBean.getInfo());
            }
        });
    }


    private void fetchUserToken(int timeStamp, String sign, String uniqueId) {
        OpenApiClient.service.getUserToken("YOUR_APP_ID", deviceId, timeStamp, sign, "android", uniqueId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserTokenBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.i("test", "onNext        get user token   e  " + e.getMessage());

            }

            @Override
            public void onNext(UserTokenBean userTokenBean) {
                onUserTokenLoaded(userTokenBean);
            }

            public void onUserTokenLoaded(UserTokenBean userTokenBean) {
                Log.i("test", "onNext        get user token    s   " + userTokenBean.getResult());
                // A result of 0 means success; any other value shows the authorization-failed
                // toast, and a 0 result with a null token does nothing.
                if (userTokenBean.getResult() == 0) {
                    if (userTokenBean.getData().getToken() != null) {
                        // Token and expiry are saved together, so the next tap's expiry check
                        // applies to this token.
                        editor.putString("user_token", userTokenBean.getData().getToken())
                                .putString(EXPIRE_TIME_KEY, userTokenBean.getData().getExpireAt())
                                .commit();
                        Toast.makeText(OauthLoginActivity.this, "get user token successed", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(OauthLoginActivity.this, MainActivity.class));
                    }
                } else {
                    Toast.makeText(OauthLoginActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns whole days until the given expiry, truncated toward zero, so an expiry 30 hours past
     * gives -1; a parse error leaves the result at 0.
     */
    private int getRemainingDays(long currentTime, String dateFormat) {
        int remainTime = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date fomartDate = sdf.parse(dateFormat);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fomartDate);
            // A day is 86,400,000 ms, so an expiry 200,000,000 ms ahead gives 2.
            remainTime = (int) ((calendar.getTimeInMillis() - currentTime) / (1000 * 60 * 60 * 24));
            Log.i(TAG, "getTokenRemainTime        remainTime   " + remainTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remainTime;
    }


    TelephonyManager telephonyManager;

    /**
     * Returns "" when READ_PHONE_STATE is not granted, after asking for it with request code 2.
     */
    private String readDeviceId() {
        String deviceId = "";
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();
            Log.i("test", "getDeviceId             " + deviceId);
        } else {
            Log.i("test", "getDeviceId           请求权限  ");
            // The result arrives in onRequestPermissionsResult, matched by the same code 2.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
        }
        return deviceId;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 with its first permission granted restarts the fetch.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("test", "onRequestPermissionsResult                  ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fetchUniqueId();
            }
        }
    }
}
