/*
 * Share screen that reads a parameter map from the "shareParamsM" extra, lets the user pick a
 * platform in a dialog, and shares through ShareSDK. A "studyReportUrl" key selects the image
 * dialog built from that URL; otherwise the plain share dialog is used, and both attach the same
 * result handling. On success the parameters are recorded as a background job for the stored user
 * id. Every outcome shows a toast and publishes a content change under the share URI. A dismissed
 * dialog, a touch on the activity, or a missing extra finishes the activity.
 */
package com.elrotro.mgarden;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ShareSuccessJob;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.widget.ShareDialog;
import com.elrotro.mgarden.widget.ShareImageDialog;

import java.io.Serializable;
import java.util.HashMap;

/**分享界面*/
public class WhitespaceActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            /**
             * Android 8.0.0上将targetSdkVersion设为26
             */
            ApplicationInfo applicationInfo = getApplicationInfo();
            applicationInfo.targetSdkVersion = 26;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built only on first creation; an activity recreated from saved state shows
        // none.
        if (savedInstanceState == null) {
            Serializable shareParamsSerializable = getIntent().getSerializableExtra("shareParamsM");
            if (shareParamsSerializable != null) {
                // The extra must be a HashMap or this cast throws ClassCastException; the key and
                // value types are not checked here.
                final HashMap<String, Object> shareParams = (HashMap<String, Object>)shareParamsSerializable;
                // Observers of this URI learn the outcome from the appended path: "share" then
                // "ok" after a completed share, and "share" then "fail" after an error or a
                // cancel.
                final Uri shareUri = Uri.parse("content://com.elrotro.appstore.ma" + BuildConfig.DB_AUTHORITY_SUFFIX);
                // 有studyReportUrl字段则显示学习报告分享图片对话框，否则显示默认分享对话框
                boolean shareReportOrNot = shareParams.containsKey("studyReportUrl");
                if (shareReportOrNot) {
                    final ShareImageDialog shareDialogImage = new ShareImageDialog(this, "" + shareParams.get("studyReportUrl"));
                    // Removing the key after the URL is handed to the dialog keeps it out of the
                    // ShareParams built from this map and out of the recorded share parameters.
                    shareParams.remove("studyReportUrl");//解析之后删除原数据
                    shareDialogImage.setListener(new ShareDialog.OnPlatformSelectedListener() {
                        @Override
                        public void onPlatformSelected(String platformName) {
                            // The chosen platform name selects the ShareSDK platform, and
                            // ShareParams is built from the whole remaining map that the caller
                            // supplied.
                            Platform platform = ShareSDK.getPlatform(platformName);
                            Platform.ShareParams sp = new Platform.ShareParams(shareParams);
                            platform.setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                                    // Every value is turned into text by string concatenation, so
                                    // a null value becomes "null". A missing "orderId" likewise
                                    // becomes "null" below.
                                    HashMap<String, String> stringStringHashMap = new HashMap<String, String>(shareParams.size());
                                    for (HashMap.Entry<String, Object> entry : shareParams.entrySet()) {
                                        stringStringHashMap.put(entry.getKey(), "" + entry.getValue());
                                    }
                                    // The record is submitted on the callback's own thread before
                                    // the UI work is posted; submitShareRecord skips it when no
                                    // user id is stored.
                                    submitShareRecord(SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY"), shareParams.get("orderId") + "", stringStringHashMap);
                                    // runOnUiThread runs the toast and notification at once if
                                    // already on the UI thread, and queues them otherwise.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("分享成功！");
                                            MGardenApplication.instance.getContentResolver().notifyChange(shareUri.buildUpon().appendPath("share").appendPath("ok").build(), null);
                                        }
                                    });
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("分享失败：" + throwable.getMessage());
                                            MGardenApplication.instance.getContentResolver().notifyChange(shareUri.buildUpon().appendPath("share").appendPath("fail").build(), null);
                                        }
                                    });
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("取消分享！");
                                            // A cancelled share uses the same "fail" path as an
                                            // error, so observers cannot tell the two apart; only
                                            // the toast differs.
                                            MGardenApplication.instance.getContentResolver().notifyChange(shareUri.buildUpon().appendPath("share").appendPath("fail").build(), null);
                                        }
                                    });
                                }
                            });
                            // The listener is set before share is called, so results come back
                            // through the callbacks above.
                            platform.share(sp);
                        }
                    });
                    // Dismissing the dialog, for any reason, finishes this activity.
                    shareDialogImage.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    shareDialogImage.show();
                } else {
                    // Same platform selection and result handling as the report branch, but with
                    // the plain dialog and the parameter map left unchanged.
                    final ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.setListener(new ShareDialog.OnPlatformSelectedListener() {
                        @Override
                        public void onPlatformSelected(String platformName) {
                            Platform platform = ShareSDK.getPlatform(platformName);
                            Platform.ShareParams sp = new Platform.ShareParams(shareParams);
                            platform.setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                                    HashMap<String, String> stringStringHashMap = new HashMap<String, String>(shareParams.size());
                                    for (HashMap.Entry<String, Object> entry : shareParams.entrySet()) {
                                        stringStringHashMap.put(entry.getKey(), "" + entry.getValue());
                                    }
                                    submitShareRecord(SharedPrefs.getString(getApplicationContext(), "SP_UID_KEY"), shareParams.get("orderId") + "", stringStringHashMap);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("分享成功！");
                                            MGardenApplication.instance.getContentResolver().notifyChange(shareUri.buildUpon().appendPath("share").appendPath("ok").build(), null);
                                        }
                                    });
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("分享失败：" + throwable.getMessage());
                                            MGardenApplication.instance.getContentResolver().notifyChange(shareUri.buildUpon().appendPath("share").appendPath("fail").build(), null);
                                        }
                                    });
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("取消分享！");
                                            MGardenApplication.instance.getContentResolver().notifyChange(shareUri.buildUpon().appendPath("share").appendPath("fail").build(), null);
                                        }
                                    });
                                }
                            });
                            platform.share(sp);
                        }
                    });
                    shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    shareDialog.show();
                }
            } else {
                // Without share parameters there is nothing to show, so the activity closes at
                // once.
                finish();
            }
        }

    }

    /**
     * Queues a ShareSuccessJob in the background through MTJobManager. A null or empty uid drops
     * the record without notice, and orderId and the parameters are passed as given.
     */
    void submitShareRecord(String uid, String orderId, HashMap<String, String> shareParams) {
        if (!TextUtils.isEmpty(uid)) {
            MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new ShareSuccessJob(uid, orderId, shareParams));
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down that reaches the activity closes it; the event still goes on to the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
