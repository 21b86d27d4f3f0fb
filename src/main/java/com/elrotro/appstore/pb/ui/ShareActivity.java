/*
 * Turns an incoming link's query string into ShareSDK share parameters plus a map of every
 * non-empty query value, then shows a ShareDialog for choosing a platform. Once a platform is
 * picked, the share runs through ShareSDK and a result callback shows a toast and dismisses the
 * dialog. Dismissing the dialog finishes the activity. The shareDialog2 field is the state that
 * onCreate, the share callbacks and onDestroy share.
 */
package com.elrotro.appstore.pb.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.ShareDialog;

import java.util.HashMap;
import java.util.Set;

/**
 * The activity sets no layout of its own, and its lifetime is tied to the dialog because any
 * dismissal calls finish.
 */
public class ShareActivity extends BaseActivity {

    /**
     * This field is null until showShareDialog runs and is replaced on each call; the callbacks
     * and onDestroy dismiss whichever dialog it holds.
     */
    private ShareDialog shareDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without link data, onCreate returns before any dialog exists, and finish is not called
        // here.
        if (uri == null) return;
        Set<String> paramsSet = uri.getQueryParameterNames();
        if (paramsSet.contains("shareType")) {
            final Platform.ShareParams shareParams = new Platform.ShareParams();
            int type;
            try {
                // An empty or non-numeric value, or a missing one (parseInt of null also throws
                // NumberFormatException), falls back to 0, which the mapping below turns into 4.
                type = Integer.parseInt(uri.getQueryParameter("shareType"));
            } catch (NumberFormatException e) {
                type = 0;
            }
            int shareType;
            // map the shareType query value to the ShareSDK share type
            if (3 == type) {
                shareType = 1;
            } else if (1 == type) {
                shareType = 4;
            } else if (2 == type) {
                shareType = 2;
            } else if (3 == type || 3 == type) {
                shareType = 1;
            } else if (4 == type) {
                shareType = 7;
            } else if (6 == type) {
                shareType = 6;
            } else if (7 == type) {
                shareType = 8;
            } else if (8 == type) {
                shareType = 9;
            } else if (9 == type) {
                shareType = 10;
            } else if (10 == type) {
                shareType = 11;
            } else {
                shareType = 4;
            }
            shareParams.setShareType(shareType);

            shareParams.setText(uri.getQueryParameter("content"));
            try {
                // The images parameter is read as a JSON array of strings. Any failure, such as a
                // missing or malformed value, is swallowed, and the image array then stays unset.
                JSONArray jsonArray = JSONObject.parseArray(uri.getQueryParameter("images"));
                shareParams.setImageArray(jsonArray.toArray(new String[jsonArray.size()]));
            } catch (Exception ignore) {
            }
            shareParams.setImageUrl(uri.getQueryParameter("image"));
            shareParams.setTitle(uri.getQueryParameter("title"));
            shareParams.setSiteUrl(uri.getQueryParameter("shareUrl"));
            // The map keeps every query parameter with a non-empty value under its own name. It is
            // handed to the dialog as extras next to the share params.
            HashMap<String, String> params = new HashMap<>(paramsSet.size());
            for (String key : paramsSet) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    params.put(key, value);
                }
            }

            showShareDialog(shareParams, params);

        } else {

            // Without shareType, no share type is set here, so it stays 0 until onSelect applies
            // the default.
            final Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setText(uri.getQueryParameter("content"));
            shareParams.setImageUrl(uri.getQueryParameter("image"));
            shareParams.setTitle(uri.getQueryParameter("title"));
            shareParams.setSiteUrl(uri.getQueryParameter("shareUrl"));
            HashMap<String, String> params = new HashMap<>(paramsSet.size());
            try {
                for (String key : paramsSet) {
                    String value = uri.getQueryParameter(key);
                    if (!TextUtils.isEmpty(value)) {
                        params.put(key, value);
                    }
                }
            } catch (Exception ignore) {
            }
            showShareDialog(shareParams, params);
        }
    }

    /**
     * Both arguments are captured by the listeners, and each selection changes the same
     * shareParams object.
     */
    void showShareDialog(final Platform.ShareParams shareParams, final HashMap<String, String> extras) {
        shareDialog2 = new ShareDialog(this);
        shareDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every path that closes the dialog ends here, including the result callbacks, the
                // user dismissing it and onDestroy.
                finish();
            }
        });
        shareDialog2.setOnShareSelectListener(new ShareDialog.OnShareSelectListener() {
            @Override
            public void onSelect(String platformName) {
                Platform platform = ShareSDK.getPlatform(platformName);
                try {
                    // A value of 0 means no type was chosen, as in the branch without shareType,
                    // so 4 is used, the same default as the parsing fallback. If reading the type
                    // throws, 4 is set as well.
                    if (shareParams.getShareType() == 0) {
                        shareParams.setShareType(4);
                    }
                } catch (Exception e) {
                    shareParams.setShareType(4);
                }
                // This copies the site URL into the url field, so the link is set in both fields
                // before sharing.
                shareParams.setUrl(shareParams.getSiteUrl());
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
                        String siteUrl = shareParams.getSiteUrl();
                        // A null site URL is parsed as an empty string, which gives a Uri with no
                        // query parameters instead of parsing null.
                        Uri uri = Uri.parse(siteUrl == null ? "" : siteUrl);
                        Log.i("shareActivity", "onComplete        uri " + uri);
                        HashMap<String, String> params = new HashMap<>();
                        if (extras != null && !extras.isEmpty()) {
                            // Extras go in first, so a site-URL query value with the same key
                            // overwrites them in the loop below.
                            params.putAll(extras);
                        }
                        try {
                            for (String key : uri.getQueryParameterNames()) {
                                String value = uri.getQueryParameter(key);
                                if (!TextUtils.isEmpty(value)) {
                                    params.put(key, value);
                                }
                            }
                        } catch (Exception ignore) {
                        }
                        // The toast and the dismissal are posted to the UI thread because this
                        // callback is not assumed to run there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("分享成功！");
                                shareDialog2.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, final Throwable throwable) {
                        Log.i("shareActivity", "onError         " + throwable.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("分享失敗：" + throwable.getMessage());
                                shareDialog2.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.i("shareActivity", "onCancel         ");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("取消分享！");
                                shareDialog2.dismiss();
                            }
                        });
                    }
                });
                // The listener is attached before share is called, so the result reaches one of
                // the three callbacks.
                platform.share(shareParams);
            }
        });
        shareDialog2.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("shareActivity", "onDestroy         ");
        // The null check covers the early return in onCreate, where no dialog was ever created.
        if (shareDialog2 != null) {
            shareDialog2.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }
}
