/*
 * Hosts a WebView that loads the "url" argument, with a pull-to-refresh spinner tied to load
 * progress and an error overlay for main-frame failures. Navigation is intercepted in the
 * WebViewClient: the "weixin" scheme launches the WeChat package, the share host builds share
 * parameters and either sends a mini-program message after fetching a thumbnail or opens a share
 * dialog, and other non-HTTP schemes go to AppHelper. Share outcomes are reported back to the page
 * by calling its shareComplete function with a numeric code. Audio permission requests from the
 * page are resolved directly, through the requester lambda, or after a detour to app settings that
 * onResume completes. JavaScript alerts and downloads become confirmation dialogs, and onDestroy
 * closes the bridges before tearing down the WebView.
 */
package com.elrotro.appstore.mhr.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.h5.DatabaseJsBridge;
import com.elrotro.appstore.mhr.ui.h5.JsNativeInterface;
import com.elrotro.appstore.mhr.ui.h5.RecordAppJsBridge;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.view.ShareDialog;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

/**
 * Acts as its own refresh listener and as the log sink handed to RecordAppJsBridge.
 */
public class WebViewFragment extends BaseFragment  implements SwipeRefreshLayout.OnRefreshListener, RecordAppJsBridge.JsLogListener{
    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatButton button;
    private View rootView;
    private ProgressBar progressBar;
    private RecordAppJsBridge recordAppJsBridge;
    private JsNativeInterface nativeInterface;
    private DatabaseJsBridge databaseJsBridge;
    private View errorView;
    /**
     * Delegates to requestPermissionsThen; it is given to RecordAppJsBridge and is also used by
     * onPermissionRequest.
     */
    private RecordAppJsBridge.PermissionRequester permissionRequester = (permissions, grantAction, denyAction) -> requestPermissionsThen(permissions, grantAction, denyAction);
    /**
     * A page permission request held while the user is in the app settings screen; onResume
     * resolves it and then clears it.
     */
    private PermissionRequest pendingRequest;
    /**
     * Request code passed to requestPermissions when a runtime permission prompt is shown.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x0123;
    /**
     * Set to a closure that calls dispatchPermissionResult with the grant and deny actions
     * whenever a runtime prompt is issued.
     */
    private Runnable pendingPermissionAction;
    /**
     * Read by dispatchPermissionResult to choose between the grant action and the deny action.
     */
    private boolean permissionGranted;
    /**
     * Keeps the text zoom reduction from being applied more than once on this instance.
     */
    private boolean textZoomApplied;

    public WebViewFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated hierarchy is cached, so a later onCreateView returns the same views and
        // WebView instead of inflating a new layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_webview_mhr, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = rootView.findViewById(R.id.WebView);
        swipeRefreshLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
        progressBar = rootView.findViewById(R.id.ProgressBar);
        swipeRefreshLayout.setOnRefreshListener(this);
        // IS_SHOW defaults to true when the key is absent; false turns pull-to-refresh off
        // entirely, otherwise the spinner shows at once and onProgressChanged clears it.
        if (getArguments() != null && !getArguments().getBoolean("IS_SHOW", true)) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Settings, clients and the JS bridges must be in place before the first loadUrl below, or
        // the first page would load without them.
        initWebSettings();
        recordAppJsBridge = new RecordAppJsBridge(getActivity(), webView, permissionRequester, this);
        nativeInterface = new JsNativeInterface(webView);
        webView.setBackgroundColor(getResources().getColor(R.color.translucent_background));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Arguments are dereferenced here without a null check, so the fragment needs an arguments
        // bundle whose "url" value is the first page loaded.
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh has already set the spinner; this check only matters when onRefresh is
        // called directly.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // The spinner is turned off again by onProgressChanged once progress reaches 100.
        webView.reload();
    }

    private void initWebSettings() {
        // 通过反射把 WebView 交给 SensorsDataManager
        try {
            Class<?> helperClass = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");
            Method getInstanceMethod = helperClass.getDeclaredMethod("getInstance", Context.class);
            // getInstance is invoked with a null receiver because it is looked up as a static
            // factory taking the application context.
            getInstanceMethod.setAccessible(true);
            Object helperInstance = getInstanceMethod.invoke(null, getActivity().getApplicationContext());
            Method showUpWebViewMethod = helperClass.getDeclaredMethod("showUpWebView", WebView.class);
            showUpWebViewMethod.setAccessible(true);
            showUpWebViewMethod.invoke(helperInstance, webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Scales the current zoom to 80 percent once, for example 100 becomes 80; without the flag
        // a second call would shrink it again to 64.
        if (!textZoomApplied) {
            webSettings.setTextZoom((int)(webSettings.getTextZoom()*0.8));
            textZoomApplied = true;
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Both directories are app-private, created by getDir with mode 0; without an activity the
        // paths are left at their defaults.
        if (getActivity() != null) {
            webSettings.setAppCachePath(getActivity().getDir("AppCache", 0).getPath());
            webSettings.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());
        }
        // Images load automatically only on KitKat and later; older versions get false.
        webSettings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets pages start audio or video without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        /**
         * 下载监听事件
         */
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType,contentLength)->{onDownloadStart(url,userAgent,contentDisposition,mimeType,contentLength);});
    }

    /**
     * errorShown is a per-load flag: cleared when a page starts, set by a main-frame error, and
     * applied to the overlay when the page finishes.
     */
    WebViewClient webViewClient  = new WebViewClient() {
        private boolean errorShown;

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request instead of proceeding with the load.
            if (handler != null) {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures reach the overlay; failing images or scripts are ignored.
            // Appending "" turns the CharSequence description into a String.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription() + "", request.getUrl().toString());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared on every navigation, so a successful reload after an error hides the overlay
            // again.
            errorShown = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // errorView stays null until the first error; its visibility is settled here from the
            // flag rather than at the moment of the error.
            if (errorView != null) {
                errorView.setVisibility(errorShown ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The overlay is inflated once, added as a full-size child of the WebView and reused;
            // making it clickable keeps taps from reaching the page underneath.
            if (errorView == null && webView != null) {
                errorView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_web_error, view, false);
                webView.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                errorView.setClickable(true);
                errorView.findViewById(R.id.ReloadButton).setOnClickListener(v -> reloadPage(v));
            }
            errorShown = true;
            // For example, errorCode 404 with description "Not Found" shows the toast "404#Not
            // Found".
            ToastUtils.showToast(String.format("%d#%s", errorCode, description));
        }

        // Reloading fires onPageStarted, which clears errorShown so the overlay hides if the load
        // succeeds.
        private void reloadPage(View v) {
            if (webView != null) {
                webView.reload();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true without an activity stops the WebView from loading the URL itself.
            if (getActivity() == null) {
                return true;
            }
            try {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    // The package's launch intent is started, so nothing from the URL beyond its
                    // scheme is passed on; the URL is consumed whether or not the package is
                    // installed.
                    if (TextUtils.equals(uri.getScheme(), "weixin")) {
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            ToastUtils.showToast("未安装微信");
                        }
                        return true;
                    }
                    // A link to this host is never loaded; its query parameters describe a share,
                    // and both branches return true.
                    if (TextUtils.equals(uri.getHost(), "com.elrotro.share")) {
                        Set<String> paramNames = uri.getQueryParameterNames();
                        Platform.ShareParams shareParams = new Platform.ShareParams();
                        if (paramNames.contains("shareType")) {
                            // A non-numeric shareType throws NumberFormatException, which lands in
                            // the outer catch.
                            int shareType = Integer.parseInt(uri.getQueryParameter("shareType"));
                            // Type 5 bypasses the share dialog and sends a mini-program message
                            // straight to a chat session.
                            if (5 == shareType) {
	                            //微信小程序分享
                                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                miniProgramObj.webpageUrl = uri.getQueryParameter("shareUrl");
                                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                                miniProgramObj.userName = uri.getQueryParameter("userName");     // 小程序原始id
                                miniProgramObj.path = uri.getQueryParameter("path");            //小程序页面路径，如index?key=value
                                WXMediaMessage miniProgramMsg = new WXMediaMessage(miniProgramObj);
                                miniProgramMsg.title = uri.getQueryParameter("title");                    // 小程序消息title
                                miniProgramMsg.description = uri.getQueryParameter("content");               // 小程序消息desc
                                getActivity().runOnUiThread(()->showSharingHint());
                                // The "image" parameter is decoded and fetched through Fresco,
                                // resized to 150x150, with callbacks run on the UI thread; success
                                // attaches the bitmap and sends the request, failure reports code
                                // 2 to the page.
                                Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(Uri.decode(uri.getQueryParameter("image")))).setResizeOptions(ResizeOptions.forDimensions(150, 150)).build(), null).
                                        subscribe(new BaseBitmapDataSubscriber() {
                                            @Override
                                            protected void onNewResultImpl(Bitmap bitmap) {
                                                refreshHostActivity();
                                                miniProgramMsg.setThumbImage(bitmap);
                                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                // Tags the request with "miniProgram#" followed by
                                                // the current time in milliseconds.
                                                req.transaction = String.format("miniProgram#%d", System.currentTimeMillis());
                                                req.message = miniProgramMsg;
                                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(),
                                                        AppInfoUtils.getWxAppId(getActivity().getApplicationContext()));
                                                api.sendReq(req);
                                            }

                                            @Override
                                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                                refreshHostActivity();
                                                notifyShareComplete(2);
                                            }
                                        }, UiThreadImmediateExecutorService.getInstance());
                                // Returns before the thumbnail arrives; the message is sent later
                                // from the subscriber.
                                return true;
                            }
                            // Translates the page's shareType into the value given to ShareParams;
                            // 1 and any unlisted value keep 4. For example 3 gives 1, 4 gives 7
                            // and 11 gives 4.
                            int shareReqType = 4;
                            if (3 == shareType) {
                                shareReqType = 1;
                            } else if (1 == shareType) {
                                shareReqType = 4;
                            } else if (2 == shareType) {
                                shareReqType = 2;
                            } else if (4 == shareType) {
                                shareReqType = 7;
                            } else if (6 == shareType) {
                                shareReqType = 6;
                            } else if (7 == shareType) {
                                shareReqType = 8;
                            } else if (8 == shareType) {
                                shareReqType = 9;
                            } else if (9 == shareType) {
                                shareReqType = 10;
                            } else if (10 == shareType) {
                                shareReqType = 11;
                            }
                            shareParams.setShareType(shareReqType);
                            shareParams.setText(Uri.decode(uri.getQueryParameter("content")));
                            // "images" is expected to be a JSON array of strings; if parsing or
                            // conversion throws, the image array is simply left unset.
                            try {
                                JSONArray jsonArray = JSONObject.parseArray(Uri.decode(uri.getQueryParameter("images")));
                                shareParams.setImageArray(jsonArray.toArray(new String[jsonArray.size()]));
                            } catch (Exception ex) {

                            }
                            shareParams.setImageUrl(Uri.decode(uri.getQueryParameter("image")));
                            shareParams.setTitle(Uri.decode(uri.getQueryParameter("title")));
                            shareParams.setSiteUrl(Uri.decode(uri.getQueryParameter("shareUrl")));
                            // Every non-empty query value, decoded and keyed by its parameter name
                            // (shareType included), is carried into the extras map.
                            HashMap<String, String> extras = new HashMap<>(paramNames.size());
                            for (String key : paramNames) {
                                String val = uri.getQueryParameter(key);
                                if (!TextUtils.isEmpty(val)) {
                                    extras.put(key, Uri.decode(val));
                                }
                            }
                            showShareDialog(shareParams, extras);
                        } else {
                            // Without shareType no share type is set here, so shareToPlatform
                            // substitutes 4 when the type reads 0 or reading it throws.
                            shareParams.setText(Uri.decode(uri.getQueryParameter("content")));
                            shareParams.setImageUrl(Uri.decode(uri.getQueryParameter("image")));
                            shareParams.setTitle(Uri.decode(uri.getQueryParameter("title")));
                            shareParams.setSiteUrl(Uri.decode(uri.getQueryParameter("shareUrl")));
                            HashMap<String, String> extras = new HashMap<>(paramNames.size());
                            try {
                                for (String key : paramNames) {
                                    String val = uri.getQueryParameter(key);
                                    if (!TextUtils.isEmpty(val)) {
                                        extras.put(key, Uri.decode(val));
                                    }
                                }
                            } catch (Exception ex) {

                            }
                            showShareDialog(shareParams, extras);
                        }
                        return true;
                    }
                    String scheme = uri.getScheme();
                    // Any other non-HTTP(S) scheme, including a null one, goes to
                    // AppHelper.openUri, whose result decides whether the WebView skips the URL;
                    // http and https return false so the WebView loads them.
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        return AppHelper.openUri(getActivity(), url);
                    } else {
                        return false;
                    }
                } else {
                    // An empty URL is left to the WebView.
                    return false;
                }
            } catch (Exception e) {
                // After toasting the error, the scheme decides again: http or https still loads,
                // anything else is consumed, and a null scheme throws into the inner catch, which
                // also returns true.
                try {
                    ToastUtils.showToast(e.getMessage());
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (Exception ignore) {
                    return true;
                }
            }
        }

        private void showSharingHint() {
            notifyActivity("分享...");
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            final Bundle arguments = getArguments();
            // With IS_SHOW false the spinner is never driven by progress, matching its disabled
            // state from onViewCreated.
            if (arguments != null && !getArguments().getBoolean("IS_SHOW", true)) {
                return;
            }
            if (swipeRefreshLayout != null) {
                // The spinner shows while progress is below 100 and clears at 100.
                swipeRefreshLayout.setRefreshing(newProgress < 100);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells the WebView the alert is handled here; the page's script waits
            // until the JsResult is confirmed or cancelled by one of the two dialog callbacks.
            UpgradeDialogFragment.showUpgradeDialog(getChildFragmentManager(),
                    "提示",
                    message,
                    (dialog, which) -> {
                        cancelDialog(result, dialog, which);
                    }, (dialog, which) -> {
                        confirmDialog(result, dialog, which);
                    });
            return true;
        }

        private static void confirmDialog(JsResult result, DialogInterface dialog, int which) {
            result.confirm();
        }

        private static void cancelDialog(JsResult result, DialogInterface dialog, int which) {
            result.cancel();
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (getActivity() == null)
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final String[] resources = request.getResources();
                String permission = "";
                // Only audio capture maps to an Android permission; a request for any other
                // resources leaves permission empty and the whole request is denied.
                for (String resource : resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                        permission = Manifest.permission.RECORD_AUDIO;
                    }
                }
                if (TextUtils.isEmpty(permission)) {
                    request.deny();
                } else if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    request.grant(resources);
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    UpgradeDialogFragment.showUpgradeDialog(getChildFragmentManager(), "提示", "课程正常学习需要录音权限，您需要到设置中允许应用使用录音权限。",
                            (dialog, which) -> {
                                denyRequest(request, dialog, which);
                            }, (dialog, which) -> {
                                openAppSettings(request, dialog, which);
                            });
                } else {
                    // The requester runs grantAndReload once permission is granted and denies the
                    // request otherwise.
                    permissionRequester.Request(new String[]{permission}, () -> grantAndReload(request, resources), () -> denyPermission(request));
                }
            } else {
                // Below Lollipop every requested resource is granted without a check.
                request.grant(request.getResources());
            }
        }

        private static void denyRequest(PermissionRequest request, DialogInterface dialog, int which) {
            request.deny();
        }

        private void openAppSettings(PermissionRequest request, DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);
                // The request is stored only after the settings screen was started, so onResume
                // can resolve it when the user returns.
                pendingRequest = request;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The page is reloaded after granting so it can retry the capture it asked for.
        private void grantAndReload(PermissionRequest request, String[] resources) {
            request.grant(resources);
            if (webView != null) {
                webView.reload();
            }
        }

        private static void denyPermission(PermissionRequest request) {
            request.deny();
        }
    };

    /**
     * The dialog's first callback does nothing and the second opens the download URL in another
     * app; userAgent, mimeType and the other details are not used.
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        /**
         * 弹出下载提示框
         */
        UpgradeDialogFragment.showUpgradeDialog(getChildFragmentManager(), "下载",
                "是否下载文件", (dialog,which)->{ignoreDialogConfirm(dialog,which);},(dialog,which)->{openExternalUrl(url,dialog,which);});
    }

    private static void ignoreDialogConfirm(DialogInterface dialog, int which) {

    }

    /**
     * Failures such as no app handling the URL are shown as a toast.
     */
    private void openExternalUrl(String url,DialogInterface dialog, int which) {

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    /**
     * Calls the page's global shareComplete function; this file passes 0 when a platform is
     * chosen, 2 on failure and 3 on cancel. Before Marshmallow a javascript: URL is loaded, after
     * it the return value is discarded, and any exception is swallowed.
     */
    protected void notifyShareComplete(int result) {
        try {
            if (webView != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    webView.loadUrl("javascript:shareComplete(" + result + ")");
                } else {
                    webView.evaluateJavascript("shareComplete(" + result + ")", value -> ignoreResult(value));
                }
            }
        } catch (Exception e) {

        }
    }

    private static void ignoreResult(String s) {

    }

    /**
     * On Marshmallow and later every permission is checked, and one missing permission triggers a
     * prompt for the whole array; without an activity the checks are skipped and the array counts
     * as granted. For example, an already granted RECORD_AUDIO runs grantAction synchronously.
     * Below Marshmallow grantAction runs at once.
     */
    private void requestPermissionsThen(String[] permissions, Runnable grantAction, Runnable denyAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasGrantedAll = true;
            for (String permission : permissions) {
                if (getActivity() != null && getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    hasGrantedAll = false;
                }
            }
            if (hasGrantedAll) {
                grantAction.run();
            } else {
                pendingPermissionAction = () -> dispatchPermissionResult(grantAction, denyAction);
                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            }
        } else {
            grantAction.run();
        }
    }

    /**
     * Chooses exactly one of the two actions from the current value of permissionGranted.
     */
    private void dispatchPermissionResult(Runnable grantAction, Runnable denyAction) {
        if (permissionGranted) {
            grantAction.run();
        } else {
            denyAction.run();
        }
    }

    /**
     * The dialog reports the chosen platform name, which shareToPlatform looks up in ShareSDK.
     */
    private void showShareDialog(Platform.ShareParams shareParams, HashMap<String, String> extras) {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.setOnShareSelectListener(platform -> shareToPlatform(shareParams, extras, platform));
        shareDialog.show();
    }

    private void shareToPlatform(Platform.ShareParams params, HashMap extras, String platform) {
        // Code 0 is sent to the page as soon as a platform is picked, before the share is
        // attempted.
        notifyShareComplete(0);
        Platform subPlatform = ShareSDK.getPlatform(platform);
        try {
            if (params.getShareType() == 0) {
                params.setShareType(4);
            }
        } catch (Exception ex) {
            params.setShareType(4);
        }
        // The share URL is copied from the site URL set by shouldOverrideUrlLoading.
        params.setUrl(params.getSiteUrl());
        subPlatform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Merges the page extras with the site URL's own query values; a query value
                // overrides an extra with the same key and is taken undecoded.
                Uri uri = Uri.parse(params.getSiteUrl());
                final HashMap finalExtras = new HashMap();
                if (extras != null && !extras.isEmpty()) {
                    finalExtras.putAll(extras);
                }
                try {
                    Set<String> params = uri.getQueryParameterNames();
                    for (String key : params) {
                        String val = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(val)) {
                            finalExtras.put(key, val);
                        }
                    }
                } catch (Exception ex) {

                }
                // Each listener callback posts its toast to the UI thread through the activity and
                // is skipped if the fragment is detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showShareSuccess());
                }
            }

            private static void showShareSuccess() {
                ToastUtils.showToast("分享成功！");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showShareError(throwable));
                }
            }

            private void showShareError(Throwable throwable) {
                ToastUtils.showToast("分享失敗：" + throwable.getMessage());
                notifyShareComplete(2);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showShareCancel());
                }
            }

            private void showShareCancel() {
                ToastUtils.showToast("取消分享！");
                notifyShareComplete(3);
            }
        });
        subPlatform.share(params);
    }

    /**
     * Any exception is swallowed, including the one raised when webView is null before
     * onViewCreated or after onDestroy.
     */
    public void loadUrl(String url) {
        try {
            webView.loadUrl(url);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from the settings screen the held request is granted and the page reloaded if
        // RECORD_AUDIO is now held, otherwise denied; clearing it afterwards means it is resolved
        // only once.
        if (pendingRequest != null && getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                pendingRequest.grant(pendingRequest.getResources());
                if (webView != null) {
                    webView.reload();
                }
            } else {
                pendingRequest.deny();
            }
            pendingRequest = null;
        }
    }

    @Override
    public void onJsLogInfo(String className, String msg) {
        // Lines are logged as "className==>msg"; onJsLogError below uses the same format at error
        // level.
        Logger.i(String.format("%s==>%s", className, msg));
    }

    @Override
    public void onJsLogError(String className, String msg) {
        Logger.e(String.format("%s==>%s", className, msg));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            // Loading stops when the fragment is no longer visible; nothing here restarts it in
            // onStart.
            webView.stopLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bridges are closed before the WebView they were built with is destroyed.
        recordAppJsBridge.close();
        nativeInterface.close();
        if (webView != null) {
            // A blank page replaces the content, history and child views (the error overlay among
            // them) are cleared, and the nulled field makes later null checks in reloadPage,
            // notifyShareComplete and grantAndReload skip their work.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
