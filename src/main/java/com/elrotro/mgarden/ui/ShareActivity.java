/*
 * Hosts a web page whose links can start native sharing or back navigation. The constructor
 * installs a WebViewClient that intercepts intent URLs with host com.elrotro.pay, copies their
 * content, image, shareUrl and title query values into ShareSDK share parameters, and opens a
 * platform picker via runOnUiThread. URLs with the back scheme call handleBackPress instead.
 * onCreate attaches this client to webView after super.onCreate. showShareDialog passes the chosen
 * platform name to ShareSDK and reports completion, failure or cancellation in a toast.
 */
package com.elrotro.mgarden.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.elrotro.mgarden.ui.web.WebViewActivity;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.widget.ShareDialog;

import java.util.HashMap;

public class ShareActivity extends WebViewActivity {

    public ShareActivity() {
        // Built in the constructor so the client already exists when onCreate attaches it.
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                boolean claimed = true;
                try {
                    if (!TextUtils.isEmpty(url)) {
                        final Uri uri = Uri.parse(url);

                        if (TextUtils.equals(uri.getScheme(), "intent")) {
                            String host = uri.getHost();
                            // An intent URL with any other or empty host returns false, leaving
                            // the WebView to handle it.
                            if (!TextUtils.isEmpty(host) && host.equals("com.elrotro.pay")) {
                                final Platform.ShareParams sp = new Platform.ShareParams();
                                sp.setText(uri.getQueryParameter("content"));
                                sp.setImageUrl(uri.getQueryParameter("image"));
                                sp.setSiteUrl(uri.getQueryParameter("shareUrl"));
                                sp.setTitle(uri.getQueryParameter("title"));
                                // Posted with runOnUiThread so the dialog is created on the main
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showShareDialog(uri.getQueryParameter("activityId"), uri.getQueryParameter("orderId"),sp);
                                    }
                                });
                                return claimed;
                            }
                            return false;

                        } else if (TextUtils.equals(uri.getScheme(), "back")) {
                            handleBackPress();
                            return claimed;
                        }
                    }
                } catch (Exception e) { }
                // Unclaimed URLs, such as a plain http link, are loaded here, and the base
                // client's answer becomes the return value.
                view.loadUrl(url);
                claimed = super.shouldOverrideUrlLoading(view, url);
                return claimed;
            }
        };
    }

    void showShareDialog( String activityId, String orderId, final Platform.ShareParams sp) {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialog.OnPlatformSelectedListener() {
            @Override
            public void onPlatformSelected(String platform) {
                // The platform name is whatever the dialog reported and is resolved through
                // ShareSDK.
                Platform sharePlatform = ShareSDK.getPlatform(platform);
                sharePlatform.setPlatformActionListener(new PlatformActionListener() {
                    @Override public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtils.showToast(platform.getName() + "分享成功！");
                    }

                    @Override public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.showToast(platform.getName() + "分享失敗！" + throwable.getMessage());
                    }

                    @Override public void onCancel(Platform platform, int i) {
                        ToastUtils.showToast(platform.getName() + "分享取消！");
                    }
                });
                sharePlatform.share(sp);
            }
        });
        shareDialog.show();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so webView is set up by the parent before the client is
        // attached.
        webView.setWebViewClient(webViewClient);
    }
}
