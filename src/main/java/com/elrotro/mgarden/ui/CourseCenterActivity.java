/*
 * Hosts a web page in a WebView and turns links with custom schemes into native actions: payment
 * screens, share sheets, activity launches, dialing, and opening WeChat. The WebViewClient built
 * in the constructor is attached in onCreate. While a page loads it overlays two GIFs and a
 * colored cover, and it shows the inherited error view when the main frame fails. A share link
 * travels through downloadImage, which caches the thumbnail, then beginshare, which collects the
 * query parameters, then showShareDialog, which runs ShareSDK, and finally shareSucceed, which may
 * queue a background job. The outcome is reported back to the page as a code from 0 to 3 through
 * notifyWebShareSucceed.
 */
package com.elrotro.mgarden.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.charonchui.cyberlink.util.LogUtil;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.ma.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.ToastHelper;
import com.elrotro.media.utils.MD5Utils;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.GoodsBean;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ShareSuccessJob;
import com.elrotro.mgarden.pay.PayHelper;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.netutils.DownloadManager;
import com.elrotro.mgarden.utils.netutils.DownloadObservable;
import com.elrotro.mgarden.utils.netutils.DownloadObserver;
import com.elrotro.mgarden.utils.DeviceUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.widget.ShareDialog;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourseCenterActivity extends H5WebView {

    /**
     * Container for the two loading GIFs. It is created in onPageStarted and removed from mWebView
     * when the page finishes, fails or hits an SSL error; the reference stays set after removal.
     */
    private RelativeLayout linearLayout;

    /**
     * Full-size colored cover added over the WebView in onCreate when isShowLoadingDialog is set.
     * It is hidden (not removed) by the first onPageFinished.
     */
    private View webviewBackground;
    /**
     * Created once together with gifViewText; while this is non-null, onPageStarted skips building
     * the overlay again.
     */
    private GifView gifViewPic;
    private GifView gifViewText;

    /**
     * Last tel: link seen by shouldOverrideUrlLoading, kept so onRequestPermissionsResult can dial
     * it later; it stays null until a tel: link is followed.
     */
    private Uri uri;

    static final Pattern BROWSER_URI_SCHEMA = Pattern.compile("(?i)((?:http|https|file)://|(?:inline|data|about|chrome|javascript):)(.*)");

    public CourseCenterActivity() {
        // The client is created in the constructor, so it already exists when onCreate attaches it
        // to mWebView; its callbacks use the activity's inherited fields mWebView, loadErrorView
        // and isShowLoadingDialog.
        mH5WebViewClient = new WebViewClient() {
            // Tracks whether the current load failed, so onPageFinished knows whether to keep the
            // error view visible; one instance is shared by every load in this client.
            boolean hasError = false;

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Reset for each new navigation so an earlier failure does not keep the error view
                // up on a later page that succeeds.
                hasError = false;
                // Because gifViewPic is never set back to null, the overlay is built and shown
                // only for the first page load; later onPageStarted calls add nothing. Application
                // context is used for the views, not the activity.
                if (gifViewPic == null && isShowLoadingDialog) {
                    gifViewPic = new GifView(CourseCenterActivity.this.getApplicationContext());
                    gifViewText = new GifView(CourseCenterActivity.this.getApplicationContext());
                    try {
                        InputStream gifpic = CourseCenterActivity.this.getApplicationContext().getAssets().open("startLoading.gif");
                        gifViewPic.setGifStream(gifpic);
                        // The view needs an id so the RelativeLayout.BELOW rule on the text GIF
                        // can refer to it; without it the text would not sit below the picture.
                        gifViewPic.setId(1);

                        InputStream gifText = CourseCenterActivity.this.getApplicationContext().getAssets().open("textLoading.gif");
                        gifViewText.setGifStream(gifText);

                        // The overlay layout is built only after both asset streams have opened;
                        // if either open throws IOException, nothing is added to mWebView and the
                        // stack trace is printed.
                        linearLayout = new RelativeLayout(CourseCenterActivity.this.getApplicationContext());
                        RelativeLayout.LayoutParams gifViewPicParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        RelativeLayout.LayoutParams gifViewPicParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        gifViewPicParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                        linearLayout.addView(gifViewPic, gifViewPicParams1);

                        RelativeLayout.LayoutParams gifViewTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        gifViewTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        // Places the text GIF centered horizontally directly under the picture,
                        // which is itself centered in the container.
                        gifViewTextParams.addRule(RelativeLayout.BELOW, gifViewPic.getId());
                        linearLayout.addView(gifViewText, gifViewTextParams);

                        // The container fills the WebView with MATCH_PARENT on both axes, so it
                        // covers the page content while loading.
                        mWebView.addView(linearLayout, gifViewPicParams);
                        gifText.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // Only a main-frame failure marks the load as failed; errors on images or scripts
                // inside the page leave hasError unchanged.
                if (request.isForMainFrame()) {
                    hasError = true;
                    loadErrorView.setVisibility(View.VISIBLE);
                }

                // The overlay is removed on any reported error, main frame or subresource, so a
                // failing subresource also ends the loading animation early.
                if (linearLayout != null && isShowLoadingDialog) {
                    linearLayout.setVisibility(View.GONE);
                    mWebView.removeView(linearLayout);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling the handler stops the load for any certificate error; the page is not
                // loaded over the bad connection.
                if (handler != null) {
                    handler.cancel();
                }
                if (linearLayout != null && isShowLoadingDialog) {
                    linearLayout.setVisibility(View.GONE);
                    mWebView.removeView(linearLayout);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The WebView's own error page reports this data URL when it finishes, so it
                // counts as a failed load even if onReceivedError did not set the flag.
                if (url.equalsIgnoreCase("data:text/html,chromewebdata")) {
                    hasError = true;
                    loadErrorView.setVisibility(View.VISIBLE);
                }
                // The error view is cleared only when nothing failed since onPageStarted; for
                // example, a main-frame error followed by onPageFinished keeps it visible.
                if (!hasError) {
                    loadErrorView.setVisibility(View.GONE);
                }

                if (linearLayout != null && isShowLoadingDialog) {
                    linearLayout.setVisibility(View.GONE);
                    mWebView.removeView(linearLayout);
                }

                // The cover view is hidden but stays attached, so later loads do not show it
                // again.
                if (webviewBackground != null && isShowLoadingDialog) {
                    webviewBackground.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // An empty or null URL is left to the default handling.
                    if (TextUtils.isEmpty(url)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    Uri uri = Uri.parse(url);
                    if (TextUtils.equals(uri.getScheme(), "elrotro") && TextUtils.equals(uri.getHost(), "com.elrotro") && TextUtils.equals(uri.getPath(), "/link/payment")) {
                        // 将mytian://com.elrotro/link/payment转换为intent://com.elrotro.pay
                        uri = uri.buildUpon()
                                .scheme("intent")
                                .authority("com.elrotro.pay")
                                .build();
                    }
                    // intent: links are dispatched on their host. A null host throws on the equals
                    // call and lands in the outer catch, which shows a toast and returns true.
                    if (TextUtils.equals(uri.getScheme(), "intent")) {
                        // Payment branch; exactly one of three flows runs, chosen by device checks
                        // and per-flow disable flags in the query. It returns true whether or not
                        // the payment started.
                        if (uri.getHost().equals("com.elrotro.pay")) {

                            // Boolean.parseBoolean returns false for null or anything other than
                            // "true" (ignoring case), so a missing flag leaves that payment flow
                            // enabled.
                            boolean isDisableHuawei = false;
                            boolean isDisableXiaomi = false;
                            boolean isDisableVivo = false;
                            try {
                                isDisableHuawei = Boolean.parseBoolean(uri.getQueryParameter("isDisableHuaweiPay"));
                            } catch (Exception e) {
                                isDisableHuawei = false;
                            }
                            try {
                                isDisableXiaomi = Boolean.parseBoolean(uri.getQueryParameter("isDisableXiaomiPay"));
                            } catch (Exception e) {
                                isDisableXiaomi = false;
                            }
                            try {
                                isDisableVivo = Boolean.parseBoolean(uri.getQueryParameter("isDisableVivoPay"));
                            } catch (Exception e) {
                                isDisableVivo = false;
                            }

                            try {
                                // This flow runs on a device matched by DeviceUtils.isXiaomi
                                // unless isDisableXiaomiPay=true. It is tested first, so it wins
                                // over the next branch even if both device checks pass.
                                if (!isDisableXiaomi && DeviceUtils.isXiaomi(MGardenApplication.instance)) {
                                    HashMap<String, String> params = new HashMap<>();
                                    // The goods id goes in under the key kernelId first; the loop
                                    // below copies every non-empty query parameter and overwrites
                                    // kernelId only if the query itself has that name. If good_id
                                    // is absent, kernelId maps to null.
                                    params.put("kernelId", uri.getQueryParameter("good_id"));
                                    Set<String> sets = uri.getQueryParameterNames();
                                    Iterator<String> sIterator = sets.iterator();
                                    while (sIterator.hasNext()) {
                                        String param = sIterator.next();
                                        String paramValue = uri.getQueryParameter(param);
                                        if (!TextUtils.isEmpty(paramValue)) {
                                            params.put(param, paramValue);
                                        }
                                    }

                                    // Stores the goods id being paid for under this key, using an
                                    // empty string when kernelId is null, before the payment call
                                    // starts.
                                    SharedPrefs.saveString(MGardenApplication.instance,
                                            "SP_CURRENT_PAY_GOODS_ID", params.get("kernelId") != null ? params.get("kernelId") : "");
                                    PayHelper.payXiaomi(CourseCenterActivity.this, params);
                                    // Clears the inherited flag only after the payment call
                                    // returns; if it throws, the catch below runs and the flag is
                                    // left unchanged.
                                    flag = false;

                                } else if (DeviceUtils.isVivo(MGardenApplication.instance) && !isDisableVivo
                                        && !TextUtils.isEmpty(DeviceUtils.getVivoAppId(MGardenApplication.instance))) {
                                    // Second flow: requires DeviceUtils.isVivo, no
                                    // isDisableVivoPay=true, and a non-empty app id from
                                    // DeviceUtils.getVivoAppId. couponId is copied explicitly, but
                                    // the loop that follows would copy it as well whenever it is
                                    // non-empty.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("kernelId", uri.getQueryParameter("good_id"));
                                    if (uri.getQueryParameter("couponId") != null) {
                                        params.put("couponId", uri.getQueryParameter("couponId"));
                                    }
                                    Set<String> sets = uri.getQueryParameterNames();
                                    Iterator<String> sIterator = sets.iterator();
                                    while (sIterator.hasNext()) {
                                        String param = sIterator.next();
                                        String paramValue = uri.getQueryParameter(param);
                                        if (!TextUtils.isEmpty(paramValue)) {
                                            params.put(param, paramValue);
                                        }
                                    }

                                    Map<String, String> extraParams = new HashMap<>();
                                    extraParams.put("goodsID", params.get("kernelId"));
                                    extraParams.put("type", "vivoPay");
                                    extraParams.put("channel", DeviceUtils.getChannel(MGardenApplication.instance));
                                    ActionReporter.reportAction("" + ActionReporter.ACTION_START_PAY);

                                    SharedPrefs.saveString(MGardenApplication.instance,
                                            "SP_CURRENT_PAY_GOODS_ID", params.get("kernelId") != null ? params.get("kernelId") : "");
                                    // Same order as the first flow: record the goods id, hand the
                                    // parameters to PayHelper, then clear the flag.
                                    PayHelper.payWithOpenId(CourseCenterActivity.this, params);
                                    flag = false;

                                } else {
                                    // Fallback flow: packs the query into a GoodsBean and starts
                                    // an in-app activity whose action is the host
                                    // "com.elrotro.pay", restricted to this package. Any failure
                                    // here shows a toast and leaves the flag unchanged.
                                    try {
                                        Intent i = new Intent();
                                        GoodsBean goodsBean = new GoodsBean();
                                        goodsBean.setContent(uri.getQueryParameter("content"));
                                        goodsBean.setKernel_id(uri.getQueryParameter("good_id"));
                                        if (uri.getQueryParameter("couponId") != null) {
                                            goodsBean.setCouponId(uri.getQueryParameter("couponId"));
                                        }
                                        HashMap<String, String> params = new HashMap<>();
                                        Set<String> sets = uri.getQueryParameterNames();
                                        Iterator<String> sIterator = sets.iterator();
                                        while (sIterator.hasNext()) {
                                            String param = sIterator.next();
                                            String paramValue = uri.getQueryParameter(param);
                                            if (!TextUtils.isEmpty(paramValue)) {
                                                params.put(param, paramValue);
                                            }
                                        }
                                        goodsBean.setParams(params);
                                        goodsBean.setTitle(uri.getQueryParameter("title"));
                                        // price must parse as an integer, e.g. "990" becomes 990.
                                        // A missing or non-numeric value throws
                                        // NumberFormatException, so no activity starts and the
                                        // toast shows the message.
                                        goodsBean.setPrice(Integer.parseInt(uri.getQueryParameter("price")));

                                        i.putExtra("goods", goodsBean);
                                        i.setPackage(CourseCenterActivity.this.getPackageName());
                                        // setPackage limits resolution to this app's own
                                        // components, so only an activity in this package
                                        // declaring this action can receive the goods.
                                        i.setAction(uri.getHost());

                                        // Started for a result with request code 2184; the
                                        // start-pay action is reported only after the launch call
                                        // returns.
                                        startActivityForResult(i, 2184);
                                        ActionReporter.reportAction("" + ActionReporter.ACTION_START_PAY);
                                        flag = false;
                                    } catch (Exception e) {
                                        ToastUtils.showToast("异常：" + e.getMessage());
                                    }
                                }
                            } catch (Exception e) {
                                // Reached when a flow throws outside its own handler, such as a
                                // device check or a pay helper call. An http or https URL is
                                // handed back to the default handling; any other scheme, or a URL
                                // that cannot be examined, is consumed by returning true.
                                e.printStackTrace();
                                ToastUtils.showToast("异常:" + e.getMessage());
                                try {
                                    Uri mUri = Uri.parse(url);
                                    if (!mUri.getScheme().equalsIgnoreCase("http") && !mUri.getScheme().equalsIgnoreCase("https")) {
                                        return true;
                                    } else {
                                        return super.shouldOverrideUrlLoading(view, url);
                                    }
                                } catch (Exception exception) {
                                    return true;
                                }
                            }
                            // The payment link itself is never loaded in the WebView, even when no
                            // flow started.
                            return true;
                        } else if (uri.getHost().equals("com.elrotro.share")) {
                            // Share branch. With a shareType parameter, a WeChat mini-program card
                            // or a typed ShareSDK share is built; without one, a plain share with
                            // only text, title and URL is used.
                            Set<String> sets = uri.getQueryParameterNames();
                            if (sets.contains("shareType")) {
                                // The mini-program path needs a non-empty userName and shareType
                                // exactly 5. A non-numeric shareType makes parseInt throw, which
                                // the outer catch turns into a toast.
                                if (sets.contains("userName") && uri.getQueryParameter("userName") != null
                                        && !uri.getQueryParameter("userName").isEmpty() && uri.getQueryParameter("shareType") != null && Integer.parseInt(uri.getQueryParameter("shareType")) == 5) {
                                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                    miniProgramObj.webpageUrl = uri.getQueryParameter("shareUrl");
                                    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                                    miniProgramObj.userName = uri.getQueryParameter("userName");
                                    miniProgramObj.path = uri.getQueryParameter("path");
                                    final WXMediaMessage wxMediaMessage = new WXMediaMessage(miniProgramObj);
                                    wxMediaMessage.title = uri.getQueryParameter("title");
                                    wxMediaMessage.description = uri.getQueryParameter("content");
                                    // The loading indicator is posted to the UI thread before the
                                    // thumbnail fetch starts; each Fresco callback below hides it
                                    // again.
                                    CourseCenterActivity.this.runOnUiThread(() -> showSharingLoading());
                                    // The image parameter is URL-decoded before Fresco fetches it;
                                    // the decoded bitmap becomes the card's thumbnail.
                                    DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(Uri.decode(uri.getQueryParameter("image")))).build(), null);
                                    // Callbacks run on the UI thread through
                                    // UiThreadImmediateExecutorService, so the loading view and
                                    // the WX API can be used directly inside them.
                                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                        @Override
                                        protected void onNewResultImpl(final Bitmap bitmap) {
                                            hideLoading();
                                            wxMediaMessage.setThumbImage(bitmap);
                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            // The transaction tag is built from the current time
                                            // in milliseconds, e.g. "miniProgram#1700000000000",
                                            // so each request has its own value.
                                            req.transaction = String.format("miniProgram#%d", System.currentTimeMillis());
                                            req.message = wxMediaMessage;
                                            req.scene = 0;
                                            IWXAPI wxapi = WXAPIFactory.createWXAPI(CourseCenterActivity.this, AppInfoUtils.getWxAppId(CourseCenterActivity.this.getApplicationContext()));
                                            wxapi.sendReq(req);
                                        }

                                        // If the thumbnail cannot be fetched, nothing is sent and
                                        // the page is told the share failed with code 2.
                                        @Override
                                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                            hideLoading();
                                            notifyWebShareSucceed(2);
                                        }
                                    }, UiThreadImmediateExecutorService.getInstance());

                                    // Returns at once; the actual send happens later in the Fresco
                                    // callback.
                                    return true;
                                } else {
                                    final Platform.ShareParams shareParams = new Platform.ShareParams();
                                    int shareType = Integer.parseInt(uri.getQueryParameter("shareType"));
                                    // maps the page's share type to the ShareSDK share type
                                    int platformShareType;
                                    // Example: shareType 3 maps to 1, 1 maps to 4, and 8 maps to
                                    // 9. Any value not listed, such as 5 when userName is missing,
                                    // falls back to 4, the same value showShareDialog uses when no
                                    // type is set.
                                    if (3 == shareType) {
                                        platformShareType = 1;
                                    } else if (1 == shareType) {
                                        platformShareType = 4;
                                    } else if (2 == shareType) {
                                        platformShareType = 2;
                                    } else if (4 == shareType) {
                                        platformShareType = 7;
                                    } else if (6 == shareType) {
                                        platformShareType = 6;
                                    } else if (7 == shareType) {
                                        platformShareType = 8;
                                    } else if (8 == shareType) {
                                        platformShareType = 9;
                                    } else if (9 == shareType) {
                                        platformShareType = 10;
                                    } else if (10 == shareType) {
                                        platformShareType = 11;
                                    } else {
                                        platformShareType = 4;
                                    }
                                    shareParams.setShareType(platformShareType);
                                    shareParams.setText(uri.getQueryParameter("content"));
                                    try {
                                        // images must be a JSON array of strings. If it is missing
                                        // or malformed, the error is logged and the share
                                        // continues without an image array.
                                        JSONArray jsonArray = JSONObject.parseArray(uri.getQueryParameter("images"));
                                        shareParams.setImageArray(jsonArray.toArray(new String[jsonArray.size()]));
                                    } catch (Exception e) {
                                        LogUtil.e("share", e.toString());
                                    }
                                    shareParams.setTitle(uri.getQueryParameter("title"));
                                    shareParams.setSiteUrl(uri.getQueryParameter("shareUrl"));

                                    // The thumbnail download and the dialog happen asynchronously.
                                    // The full query-parameter name set is passed along so
                                    // beginshare can forward every value.
                                    downloadImage(Uri.decode(uri.getQueryParameter("image")), uri, shareParams, sets);
                                }
                            } else {
                                // Without shareType, no share type is set here; showShareDialog
                                // later replaces the default 0 with 4.
                                final Platform.ShareParams shareParams = new Platform.ShareParams();
                                shareParams.setText(uri.getQueryParameter("content"));
                                shareParams.setTitle(uri.getQueryParameter("title"));

                                shareParams.setSiteUrl(uri.getQueryParameter("shareUrl"));
                                downloadImage(Uri.decode(uri.getQueryParameter("image")), uri, shareParams, sets);
                            }

                            // Every share link is consumed; the WebView never navigates to it.
                            return true;
                        } else if (uri.getHost().equalsIgnoreCase("webView")) {
                            try {
                                Intent bIntent = new Intent();
                                bIntent.setAction("android.intent.action.VIEW");
                                Uri wUri = Uri.parse(uri.getQueryParameter("url"));
                                bIntent.setData(wUri);
                                startActivity(bIntent);
                                return true;
                            } catch (Exception e) {
                                view.loadUrl(uri.getQueryParameter("url"));
                                return false;
                            }
                        } else {
                            try {
                                Intent intent = new Intent();
                                intent.setPackage(CourseCenterActivity.this.getPackageName());
                                intent.setAction(uri.getHost());
                                try {
                                    Set<String> sets = uri.getQueryParameterNames();
                                    for (String param : sets) {
                                        String value = uri.getQueryParameter(param);
                                        if (!TextUtils.isEmpty(value)) {
                                            intent.putExtra(param, value);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // A failure to start, such as no matching activity in this
                                // package, is swallowed silently; the link is still consumed.
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    } else if (TextUtils.equals(uri.getScheme(), "back")) {
                        // A back: link navigates back through the inherited goBack instead of
                        // loading anything.
                        CourseCenterActivity.this.goBack();
                        return true;
                    } else if (uri.getScheme().equalsIgnoreCase("tel")) {
                        // The tel: URI is saved first so a later permission result can dial it;
                        // ACTION_VIEW opens the dialer without needing the call permission.
                        CourseCenterActivity.this.uri = uri;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showToast("无法进行拨号");
                        }
                        return true;
                    } else if (uri.getScheme().equalsIgnoreCase("weixin")) {
                        if (uri.toString().equals("weixin://")) {
                            try {
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                                startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast("未安装微信，请先安装微信");
                                return true;
                            }
                            return true;
                        }

                        // Any longer weixin: link is handed to whatever activity handles that URI;
                        // with none installed, the same toast appears.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showToast("未安装微信，请先安装微信");
                        }
                        return true;
                    } else if ("elrotro".equalsIgnoreCase(uri.getScheme())) {
                        // Other elrotro: links, i.e. those that are not the payment path, go to
                        // DeviceUtils.openUri with the original string; a false result shows the
                        // unsupported-operation toast.
                        if (!DeviceUtils.openUri(CourseCenterActivity.this, url)) {
                            ToastUtils.showToast("不支持该操作！");
                        }
                        return true;
                    }
                } catch (Exception e) {
                    // Catches exceptions raised while dispatching, e.g. a URL with no scheme makes
                    // getScheme() return null. In that case the retry below also throws, and the
                    // link is consumed by returning true.
                    e.printStackTrace();
                    ToastUtils.showToast("异常:" + e.getMessage());
                    try {
                        Uri mUri = Uri.parse(url);
                        if (!mUri.getScheme().equalsIgnoreCase("http") && !mUri.getScheme().equalsIgnoreCase("https")) {
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    } catch (Exception exception) {
                        return true;
                    }
                }


                // http, https and any scheme not matched above fall back to the default
                // WebViewClient behavior.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Wraps the inherited showLoading with the sharing label; it is called only through
            // runOnUiThread.
            private void showSharingLoading() {
                CourseCenterActivity.this.showLoading("分享...");
            }
        };
    }

    /**
     * Posts to the UI thread and then either shares straight away (empty image URL), reuses a
     * cached file, or downloads the image first. In every success path beginshare runs with the
     * image path set when there is one.
     */
    private void downloadImage(final String imageUrl, final Uri uri, final Platform.ShareParams shareParams, final Set<String> sets) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty image URL means no thumbnail; the share goes ahead without
                // setImagePath.
                if (imageUrl.isEmpty()) {
                    beginshare(shareParams, uri, sets);
                    return;
                }
                // The cache name is the MD5 of the URL plus ".jpg", so the same image URL always
                // maps to the same file; for example, two shares of one picture download it only
                // once.
                final String name = MD5Utils.MD5(imageUrl) + ".jpg";
                // The file lives in the app's external cache directory and is reused while it
                // exists, with no expiry check.
                final String savePath = AppContext.instance.getExternalCacheDir().getAbsolutePath() + File.separator + name;
                File file = new File(savePath);
                // Only a missing file triggers a download. The observer ties the result back to
                // this share's parameters.
                if (!file.exists()) {
                    DownloadManager manager = DownloadManager.getInstance();
                    DownloadObservable observable = new DownloadObservable(name, null, imageUrl, savePath);
                    manager.download(observable).addObserver(new DownloadObserver() {
                        @Override
                        public void onProgress(long downloadSize, long totalSize) {
                            Log.e("onProgress", downloadSize + "");
                        }

                        @Override
                        public void onState(int state) {
                            // On success the downloaded path is attached and the share continues.
                            // Cancel and error show a failure toast and stop; no result code is
                            // sent to the page on this path.
                            if (state == DownloadObserver.DOWNLOAD_STATE_OK) {
                                //下载成功
                                shareParams.setImagePath(savePath);
                                beginshare(shareParams, uri, sets);
                            } else if (state == DownloadObserver.DOWNLOAD_STATE_CANCEL || state == DownloadObserver.DOWNLOAD_STATE_ERROR) {
                                //下载失败
                                CourseCenterActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showToast("分享失败");
                                    }
                                });
                            }
                        }

                        @Override
                        public String getTag() {
                            return name;
                        }
                    });
                } else {
                    // Cache hit: the share continues synchronously on the UI thread with the
                    // existing file.
                    shareParams.setImagePath(savePath);
                    beginshare(shareParams, uri, sets);
                }
            }
        });

    }

    /**
     * Copies every non-empty query value, URL-decoded, into extraParams; these are later merged
     * into the success job's parameters. The dialog is then shown on the UI thread, since download
     * callbacks may arrive on another thread.
     */
    private void beginshare(final Platform.ShareParams shareParams, final Uri uri, Set<String> sets) {
        // Sized to the number of parameter names; empty values are skipped, so the map can hold
        // fewer.
        final HashMap<String, String> extraParams = new HashMap<>(sets.size());
        try {
            for (String param : sets) {
                String value = uri.getQueryParameter(param);
                if (!TextUtils.isEmpty(value)) {
                    extraParams.put(param, Uri.decode(value));
                }
            }
        } catch (Exception e) {
        }
        // If copying throws partway, the dialog is still shown with the entries gathered so far.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShareDialog(uri.getQueryParameter("activityId"), uri.getQueryParameter("orderId"), shareParams, extraParams);
            }
        });
    }


    /**
     * Handles request code 1 using the tel: URI saved in shouldOverrideUrlLoading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // A granted CALL_PHONE result places the call directly with ACTION_CALL, but only
                // when a tel: URI has been saved. A denial falls back to ACTION_VIEW, which opens
                // the dialer without dialing.
                if (grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (uri != null) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
                        // Re-checks the permission right before the call, so ACTION_CALL is never
                        // started without it.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(callIntent);
                    }
                } else {
                    // If uri is null or no dialer can handle it, a toast reports that the dial
                    // permission is not enabled.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showToast("未打开拨号权限");
                    }
                }
                break;
            }
        }
    }

    /**
     * super.onCreate must leave mWebView non-null, since the client and the cover view are
     * attached to it right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the client built in the constructor, so every later navigation goes through its
        // overrides.
        mWebView.setWebViewClient(mH5WebViewClient);

        // The cover view exists only when the loading overlay is enabled, matching the checks in
        // onPageFinished.
        if (isShowLoadingDialog) {
            webviewBackground = new View(CourseCenterActivity.this.getApplicationContext());
            webviewBackground.setBackgroundColor(getResources().getColor(R.color.toast_bg));
            webviewBackground.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWebView.addView(webviewBackground);
        }

    }


    /**
     * Shows the platform picker. Choosing a platform reports code 0 to the page, shares with
     * ShareSDK, and reports 1 on success, 2 on error or 3 on cancel, each on the UI thread.
     */
    void showShareDialog(final String activityId, final String orderId, final Platform.ShareParams shareParams, final HashMap<String, String> extraParams) {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialog.OnPlatformSelectedListener() {
            @Override
            public void onPlatformSelected(String name) {
                notifyWebShareSucceed(0);
                final Platform platform = ShareSDK.getPlatform(name);
                try {
                    // A share type of 0 means none was set, so the default 4 is used. If reading
                    // the type throws, 4 is set as well.
                    if (shareParams.getShareType() == 0) {
                        shareParams.setShareType(4);
                    }
                } catch (Exception e) {
                    shareParams.setShareType(4);
                }
                // The site URL doubles as the share URL, and its query later supplies uid and
                // orderId for the success job.
                shareParams.setUrl(shareParams.getSiteUrl());
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // ShareSDK callbacks may come from a worker thread, so toasts and page
                        // notifications are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.parse(shareParams.getSiteUrl());
                                HashMap<String, String> params = new HashMap<>();
                                // extraParams go in first, then the site URL's own query values
                                // overwrite any same-named keys; e.g. extra {uid=1} with a site
                                // URL carrying uid=7 ends with uid=7.
                                if (extraParams != null && !extraParams.isEmpty()) {
                                    params.putAll(extraParams);
                                }
                                try {
                                    Set<String> sets = uri.getQueryParameterNames();
                                    Iterator<String> sIterator = sets.iterator();
                                    while (sIterator.hasNext()) {
                                        String param = sIterator.next();
                                        String paramValue = uri.getQueryParameter(param);
                                        if (!TextUtils.isEmpty(paramValue)) {
                                            params.put(param, paramValue);
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                Logger.i(uri.toString());
                                // The page hears about success before the job is queued and the
                                // toast is shown.
                                notifyWebShareSucceed(1);
                                Logger.i(uri.getQueryParameter("uid") + "  ###  " + uri.getQueryParameter("orderId"));
                                // uid and orderId come only from the site URL, not from
                                // extraParams; an orderId present only in the original link's
                                // query does not reach the shareSucceed check.
                                shareSucceed(uri.getQueryParameter("uid"), uri.getQueryParameter("orderId"), params);
                                ToastUtils.showToast("分享成功！");
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, final Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("分享失敗：" + throwable.getMessage());
                                notifyWebShareSucceed(2);
                            }
                        });
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("取消分享！");
                                notifyWebShareSucceed(3);
                            }
                        });
                    }
                });
                // Starts the share with the listener already attached, so the result callbacks
                // always have a handler.
                platform.share(shareParams);
            }
        });
        shareDialog.show();
    }

    /**
     * Queues a ShareSuccessJob in the background only when uId is non-empty and orderId is empty;
     * e.g. uid=7 alone queues a job, while uid=7 with orderId=3 queues nothing.
     */
    void shareSucceed(String uId, String orderId, HashMap<String, String> params) {
        if (!TextUtils.isEmpty(uId) && TextUtils.isEmpty(orderId)) {
            ShareSuccessJob shareSuccessJob = new ShareSuccessJob(uId, orderId, params);
            MTJobManager jobManager = MTJobManager.getInstance(CourseCenterActivity.this.getApplicationContext());
            jobManager.addJobInBackground(shareSuccessJob);
        }
    }

    /**
     * Parses an intent-scheme URI and, unless launchTryingAll is false, starts it as a browsable
     * intent. The result is false when parsing fails, when a plain browser URI has no specialized
     * handler, or when no activity is found.
     */
    private static boolean startBrowsingIntent(Context context, String uri, boolean launchTryingAll) {
        Intent intent;
        try {
            // URI_INTENT_SCHEME accepts "intent:" URIs with extras as well as plain URIs; a
            // malformed one throws and yields false.
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            return false;
        }
        // For http, https, file and the like, a false result means the generic browsers are left
        // to the caller rather than launched here.
        Matcher matcher = BROWSER_URI_SCHEMA.matcher(uri);
        if (matcher.matches() && !isSpecializedHandlerAvailable(context, intent)) {
            return false;
        }
        // Adding BROWSABLE and clearing the component (on the selector as well) keeps the parsed
        // URI from naming a specific activity; only activities that accept browsable intents can
        // match.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        Intent selector = intent.getSelector();
        if (selector != null) {
            selector.addCategory(Intent.CATEGORY_BROWSABLE);
            selector.setComponent(null);
        }
        // Tags the intent with this app's package as the application id extra defined by
        // android.provider.Browser.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        // With launchTryingAll false, true only means the URI parsed and passed the handler check;
        // nothing is started.
        if (launchTryingAll) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when any resolved activity declares a filter with at least one data authority or data
     * path. Handlers that match only on scheme, like generic browsers, do not count.
     */
    private static boolean isSpecializedHandlerAvailable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // GET_RESOLVED_FILTER is needed so each ResolveInfo carries the filter that matched;
        // without it, filter would be null and every entry skipped.
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (handlers == null || handlers.size() == 0) {
            return false;
        }
        for (ResolveInfo resolveInfo : handlers) {
            IntentFilter filter = resolveInfo.filter;
            if (filter == null) continue;
            // A filter without authorities or paths accepts any URL of the scheme, so it is
            // skipped as a general browser.
            if (filter.countDataAuthorities() == 0 && filter.countDataPaths() == 0) continue;
            return true;
        }
        return false;
    }
}
