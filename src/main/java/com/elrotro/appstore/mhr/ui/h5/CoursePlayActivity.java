/*
 * Hosts a course web page in a WebView with a custom toolbar, pull-to-refresh and JavaScript
 * bridges, and turns special links from the page into native actions: opening WeChat, going back,
 * or sharing through ShareSDK or a WeChat mini program message. Callers start it through the
 * static starters, which copy the page URI and its clzId and lessions query values into Intent
 * extras. onCreate reads these back from the Intent, or from the saved Bundle after recreation,
 * builds the views, wires the WebViewClient and chromeClient, and loads the page. Microphone
 * access is negotiated in three places that share state: the page's WebView permission request,
 * the bridge's permissionRequester, and onRequestPermissionsResult. pendingPermissionAction and
 * pendingPermissionRequest carry a request across the system dialog or a trip to app settings.
 * Share outcomes go back to the page through its shareComplete function.
 */
package com.elrotro.appstore.mhr.ui.h5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.BaseActivity;
import com.elrotro.appstore.mhr.ui.dialog.UpgradeDialogFragment;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.util.UrlUtils;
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
 * JavaScript is enabled in showLoadingIfResumed, hence the suppression. The class implements the
 * record bridge's log listener, so messages logged by page scripts reach Logger.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CoursePlayActivity extends BaseActivity
        implements RecordAppJsBridge.JsLogListener {
    /**
     * These are static, so they hold the values of the most recently created instance and are
     * readable without a reference to it. onCreate replaces null with an empty string.
     */
    public static String courseClzId, lessionIds;

    //是否使用原始的参数
    private boolean useOriginalUri = false;

    /**
     * Default launch: not fullscreen, refresh enabled, no upfront recording permission, and common
     * params appended to the URI when it is loaded.
     */
    public static void startCoursePlay(Context context, String uri) {
        startCoursePlayWithOptions(context, uri, false, true, false, false);
    }

    public static void startCoursePlayWithOptions(Context context,
                                                  String uri,
                                                  boolean fullScreen,
                                                  boolean enableRefresh,
                                                  boolean isNeedRecode,
                                                  boolean isUseOriginalUri) {
        try {
            Intent playIntent = new Intent(context,
                    CoursePlayActivity.class);
            Uri videoUri = Uri.parse(uri);
            Set<String> queryKeys = videoUri.getQueryParameterNames();
            if (queryKeys != null && queryKeys.size() > 0) {
                if (queryKeys.contains("clzId")) {
                    playIntent.putExtra("EXTRA_KEY_CLZID",
                            videoUri.getQueryParameter("clzId"));
                }
                if (queryKeys.contains("lessions")) {
                    playIntent.putExtra("EXTRA_KEY_LESSIONS",
                            videoUri.getQueryParameter("lessions"));
                }
            }
            playIntent.putExtra("EXTRA_KEY_URI", uri);
            playIntent.putExtra("EXTRA_KEY_IS_USE_ORIGINAL_URI", isUseOriginalUri);
            playIntent.putExtra("EXTRA_KEY_FULLSCREEN", fullScreen);
            playIntent.putExtra("EXTRA_KEY_ENABLE_REFRESH", enableRefresh);
            playIntent.putExtra("EXTRA_KEY_IS_NEED_RECODE_AUDIO", isNeedRecode);
            // Starting an activity from a non-Activity context, such as the application, needs a
            // new task. From an Activity, the screen joins the caller's task.
            if (!(context instanceof Activity)) {
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(playIntent);
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
            ToastUtils.showToast(ex.getMessage());
        }
    }

    /**
     * Same query extraction as startCoursePlayWithOptions, but it targets
     * PortraitCoursePlayActivity and passes only the URI and the query-derived ids, with no option
     * flags.
     */
    public static void startPortraitCoursePlay(Context context, String uri) {
        try {
            Intent playIntent = new Intent(context,
                    PortraitCoursePlayActivity.class);
            Uri videoUri = Uri.parse(uri);
            Set<String> queryKeys = videoUri.getQueryParameterNames();
            if (queryKeys != null && queryKeys.size() > 0) {
                if (queryKeys.contains("clzId")) {
                    playIntent.putExtra("EXTRA_KEY_CLZID",
                            videoUri.getQueryParameter("clzId"));
                }
                if (queryKeys.contains("lessions")) {
                    playIntent.putExtra("EXTRA_KEY_LESSIONS",
                            videoUri.getQueryParameter("lessions"));
                }
            }
            playIntent.putExtra("EXTRA_KEY_URI", uri);
            if (!(context instanceof Activity)) {
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(playIntent);
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
            ToastUtils.showToast(ex.getMessage());
        }
    }

    /**
     * Page URL as passed in, without common params. It is saved in onSaveInstanceState and
     * compared against in onNewIntent.
     */
    private String url;
    private boolean fullscreen;
    /**
     * Initial enabled state of pull-to-refresh. The broadcasts handled by refreshReceiver change
     * the layout's state later without updating this field.
     */
    private boolean refreshEnabled;
    /**
     * When true, onCreate asks for RECORD_AUDIO up front with request code 1911.
     */
    private boolean needRecordAudio;
    private RecordAppJsBridge recordAppJsBridge;

    /**
     * Created on the first main-frame load error and reused for later errors; stays null until
     * then.
     */
    private View errorView;
    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatTextView titleView;

    /**
     * Code for requests made through requestRecordPermission. It differs from the 1911 code of the
     * upfront request in onCreate, so onRequestPermissionsResult can tell the two apart.
     */
    private static final int RECORD_PERMISSION_REQUEST_CODE = 291;

    /**
     * Outcome of the last 291 request, set just before pendingPermissionAction runs.
     */
    private boolean permissionGranted;
    /**
     * Holds at most one waiting callback. A second requestRecordPermission call before the result
     * arrives replaces the first.
     */
    private Runnable pendingPermissionAction;

    /**
     * A page's microphone request parked while the user is in app settings. onResume grants or
     * denies it on return and then clears it.
     */
    private PermissionRequest pendingPermissionRequest;

    private DatabaseJsBridge databaseJsBridge;
    private JsNativeInterface jsNativeInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered on the application-wide LocalBroadcastManager and
        // unregistered in onDestroy. The refresh receiver toggles pull-to-refresh; the finish
        // receiver closes this screen.
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_DISABLE_REFRESH);
        filter.addAction(AppConstants.ACTION_ENABLE_REFRESH);
        LocalBroadcastManager.getInstance(AppConfig.application).registerReceiver(refreshReceiver, filter);
        LocalBroadcastManager.getInstance(AppConfig.application).registerReceiver(finishH5Receiver,
                new IntentFilter(AppConstants.ACTION_FINISH_H5));
        // Each setting prefers the saved Bundle when the activity is recreated, so values written
        // by onSaveInstanceState win over the Intent. A default applies when a key is missing.
        courseClzId = savedInstanceState == null ? getIntent().getStringExtra("EXTRA_KEY_CLZID") :
                savedInstanceState.getString("EXTRA_KEY_CLZID", "");
        if (courseClzId == null) courseClzId = "";
        lessionIds = savedInstanceState == null ? getIntent().getStringExtra("EXTRA_KEY_LESSIONS") :
                savedInstanceState.getString("EXTRA_KEY_LESSIONS", "");
        if (lessionIds == null) lessionIds = "";
        useOriginalUri = savedInstanceState == null ? getIntent().getBooleanExtra("EXTRA_KEY_IS_USE_ORIGINAL_URI", false) :
                savedInstanceState.getBoolean("EXTRA_KEY_IS_USE_ORIGINAL_URI", false);
        fullscreen = (savedInstanceState == null ? getIntent().getBooleanExtra("EXTRA_KEY_FULLSCREEN", false) :
                savedInstanceState.getBoolean("EXTRA_KEY_FULLSCREEN", false));
        refreshEnabled = (savedInstanceState == null ? getIntent().getBooleanExtra("EXTRA_KEY_ENABLE_REFRESH", true) :
                savedInstanceState.getBoolean("EXTRA_KEY_ENABLE_REFRESH", true));
        needRecordAudio = (savedInstanceState == null ? getIntent().getBooleanExtra("EXTRA_KEY_IS_NEED_RECODE_AUDIO", false) :
                savedInstanceState.getBoolean("EXTRA_KEY_IS_NEED_RECODE_AUDIO", false));
        // Fullscreen hides the status and navigation bars with sticky immersive mode, so a swipe
        // shows them only transiently. The window flag keeps the status bar hidden as well.
        if (fullscreen) {
            //全屏
            ImmersionBar.with(this)
                    .init();
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide navigation bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Outside fullscreen the content still lays out under the bars and the navigation bar
            // is hidden, but dark status bar icons are requested to suit the white background.
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    );
        }

        setTransparentStatusBar(this);
        LinearLayout contentView = new LinearLayout(this);
        contentView.setBackgroundColor(Color.WHITE);
        // Fitting system windows only outside fullscreen pads the content below the status bar, so
        // the toolbar is not drawn under it.
        contentView.setFitsSystemWindows(!fullscreen);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // 顶部的Toolbar
        CardView topBar = new CardView(this);
        topBar.setCardBackgroundColor(Color.WHITE);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitleTextAppearance(this, R.style.CustomSettingsActionBarTextAppearance);
        toolbar.setBackgroundColor(Color.WHITE);
        topBar.addView(toolbar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        contentView.addView(topBar,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        // webview外套swiperefreshlayout
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        webView = new WebView(this);
        swipeRefreshLayout.addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(swipeRefreshLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(contentView);
        // 添加自定义的ActionBar
        setSupportActionBar(toolbar);
        // Showing only the custom view hides the Toolbar's own title. The title appears in
        // titleView instead, fed from onTitleChanged.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.layout_custom_actionbar);
        AppCompatImageView backButton = findViewById(R.id.CustomBackButton);
        backButton.setOnClickListener(this::onBackButtonClick);
        backButton.setImageResource(R.drawable.ic_back_gray);
        titleView = findViewById(R.id.CustomTitleView);
        // 确保标题一直滚动
        titleView.setSelected(true);
        titleView.setTextAppearance(this, R.style.CustomSettingsActionBarTextAppearance);
        // In fullscreen the toolbar is hidden but remains the support action bar, so titleView
        // still receives titles.
        toolbar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        // The URL must be set before the loadUrl call at the end of this method.
        url = savedInstanceState == null ? getIntent().getStringExtra("EXTRA_KEY_URI") : savedInstanceState.getString("EXTRA_KEY_URI");
        // The spinner starts on, and onProgressChanged turns it off when progress reaches 100.
        // Pulling to refresh reloads the page.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this::onLoadingTimeout);
        swipeRefreshLayout.setEnabled(refreshEnabled);
        // 创建JS Bridge
        databaseJsBridge = new DatabaseJsBridge(this, webView);
        recordAppJsBridge = new RecordAppJsBridge(this, webView, permissionRequester, CoursePlayActivity.this);
        jsNativeInterface = new JsNativeInterface(this.webView);
        // Applies the WebView settings and the download listener before the first load.
        showLoadingIfResumed();
        // Tracks errors per load in hasError. onPageStarted clears it, onReceivedError sets it,
        // and onPageFinished shows or hides the error overlay to match.
        webView.setWebViewClient(new WebViewClient() {
            private boolean hasError;

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error; the user is not prompted to
                // proceed.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures reach the overlay; failed subresources such as images
                // are ignored. This newer callback forwards to the older four-argument signature,
                // so both paths share one handler.
                if (request.isForMainFrame()) {
                    onReceivedError(view,
                            error.getErrorCode(),
                            String.valueOf(error.getDescription()),
                            request.getUrl().toString());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hasError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (errorView != null) {
                    errorView.setVisibility(hasError ? View.VISIBLE :
                            View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The overlay is inflated once and added as a child of the WebView, covering its
                // whole area. Making it clickable stops touches from reaching the page beneath.
                // Its reload button reloads the page, and the next onPageStarted clears hasError.
                if (errorView == null && webView != null) {
                    errorView = LayoutInflater.from(view.getContext())
                            .inflate(R.layout.layout_web_error, view, false);
                    webView.addView(errorView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    errorView.setClickable(true);
                    errorView.findViewById(R.id.ReloadButton)
                            .setOnClickListener(this::reloadPage);
                }
                hasError = true;
                // The toast joins the code and description with a hash: errorCode 7 with
                // description "abc" gives "7#abc".
                ToastUtils.showToast(String.format("%d#%s", errorCode, description));
            }

            private void reloadPage(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }

            // Checks run in this order: weixin scheme, back scheme, share host, then http or
            // https. Returning true means the app handled the URL and the WebView does not load
            // it. An empty URL skips every check and returns false, so the WebView loads it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        // Any weixin: link only launches the WeChat app by its package name; the
                        // link's path and query are not used.
                        if (TextUtils.equals(uri.getScheme(), "weixin")) {
                            Intent intent = CoursePlayActivity.this.getPackageManager()
                                    .getLaunchIntentForPackage("com.tencent.mm");
                            if (null != intent) {
                                CoursePlayActivity.this.startActivity(intent);
                            } else {
                                //未安装微信
                                ToastUtils.showToast("未安装微信");
                            }
                            return true;
                        }
                        if (TextUtils.equals(uri.getScheme(), "back")) {
                            CoursePlayActivity.this.onBackPressed();
                            return true;
                        }
                        // Share links are recognised by host alone, whatever their scheme. Query
                        // values are passed through Uri.decode before use.
                        if (TextUtils.equals(uri.getHost(), "com.elrotro.share")) {
                            Set<String> keys = uri.getQueryParameterNames();
                            Platform.ShareParams sp = new Platform.ShareParams();
                            if (keys.contains("shareType")) {
                                // A non-numeric shareType throws here and lands in the outer
                                // catch. That catch toasts the message and returns false only when
                                // the link's scheme is http or https.
                                int shareType = Integer.parseInt(uri.getQueryParameter("shareType"));
                                // Type 5 bypasses ShareSDK. It builds a mini program message,
                                // fetches the image parameter as a bitmap resized to 150 by 150,
                                // and sends only once the image pipeline reports back on the UI
                                // thread.
                                if (5 == shareType) {//微信小程序分享
                                    WXMiniProgramObject miniObj = new WXMiniProgramObject();
                                    miniObj.webpageUrl = uri.getQueryParameter("shareUrl");//小程序低版本兼容的网页url
                                    miniObj.miniprogramType = 0;
                                    miniObj.userName = uri.getQueryParameter("userName");//小程序原始id
                                    miniObj.path = uri.getQueryParameter("path");//小程序路径

                                    final WXMediaMessage mediaMessage = new WXMediaMessage(miniObj);
                                    mediaMessage.title = uri.getQueryParameter("title");
                                    mediaMessage.description = uri.getQueryParameter("content");
                                    CoursePlayActivity.this.runOnUiThread(this::showShareLoading);

                                    Fresco.getImagePipeline()
                                            .fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(Uri.decode(uri.getQueryParameter("image")))).setResizeOptions(ResizeOptions.forDimensions(150,
                                                    150)).build(), null)
                                            .subscribe(new BaseBitmapDataSubscriber() {
                                                // Sends to a chat session using the app id from
                                                // AppInfoUtils. The transaction tag embeds the
                                                // current time, so each request differs. The bitmap
                                                // may be null, and the message is sent either way.
                                                @Override
                                                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                                                    dismissLoading();
                                                    mediaMessage.setThumbImage(bitmap);
                                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                    req.transaction = String.format("miniProgram#%d", System.currentTimeMillis());
                                                    req.message = mediaMessage;
                                                    req.scene = SendMessageToWX.Req.WXSceneSession;
                                                    IWXAPI api = WXAPIFactory.createWXAPI(CoursePlayActivity.this,
                                                            AppInfoUtils.getWxAppId(CoursePlayActivity.this.getApplicationContext()));
                                                    api.sendReq(req);
                                                }

                                                // When the image fetch fails, no message is sent and
                                                // the page receives 2 through shareComplete.
                                                @Override
                                                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                                    dismissLoading();
                                                    notifyShareResult(2);
                                                }
                                            }, UiThreadImmediateExecutorService.getInstance());
                                    return true;
                                }
                                // 转换为ShareSDK的分享类型，未知类型按4处理
                                int platformShareType = 4;
                                // Examples: shareType 3 becomes 1, 4 becomes 7, and 7 becomes 8.
                                // Type 1, and any unlisted value such as 11, stays at 4.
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
                                }
                                sp.setShareType(platformShareType);
                                sp.setText(Uri.decode(uri.getQueryParameter("content")));
                                // images is read as a JSON array of strings. A missing or
                                // malformed value throws and is swallowed, leaving the image array
                                // unset.
                                try {
                                    String imagePath = Uri.decode(uri.getQueryParameter("images"));
                                    JSONArray imageArray = JSONObject.parseArray(imagePath);
                                    sp.setImageArray(imageArray.toArray(new String[imageArray.size()]));
                                } catch (Exception ex) {
                                }
                                sp.setImageUrl(Uri.decode(uri.getQueryParameter("image")));
                                sp.setTitle(Uri.decode(uri.getQueryParameter("title")));
                                sp.setSiteUrl(Uri.decode(uri.getQueryParameter("shareUrl")));
                                // Every non-empty query parameter, shareType included, is copied
                                // decoded into the extra params that travel with the dialog
                                // choice.
                                HashMap<String, String> params = new HashMap<>(keys.size());
                                for (String key : keys) {
                                    String value = uri.getQueryParameter(key);
                                    if (!TextUtils.isEmpty(value)) {
                                        params.put(key, Uri.decode(value));
                                    }
                                }
                                showShareDialog(sp, params);
                            } else {
                                sp.setText(Uri.decode(uri.getQueryParameter("content")));
                                sp.setImageUrl(Uri.decode(uri.getQueryParameter("image")));
                                sp.setTitle(Uri.decode(uri.getQueryParameter("title")));
                                sp.setSiteUrl(Uri.decode(uri.getQueryParameter("shareUrl")));
                                HashMap<String, String> params = new HashMap<>(keys.size());
                                try {
                                    for (String key : keys) {
                                        String value = uri.getQueryParameter(key);
                                        if (!TextUtils.isEmpty(value)) {
                                            params.put(key, Uri.decode(value));
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                                showShareDialog(sp, params);
                            }
                            return true;
                        }
                        // Any other http or https link loads in the WebView. Remaining schemes,
                        // such as tel:, go to AppHelper.openUri, whose return value decides
                        // whether loading is suppressed.
                        String scheme = uri.getScheme();
                        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                            return false;
                        }
                        return AppHelper.openUri(CoursePlayActivity.this, url);
                    }
                } catch (Exception ex) {
                    // Fallback after any failure above: it toasts the message, lets http or https
                    // load, and suppresses everything else. A URL with no scheme makes getScheme
                    // null; the inner catch then fires and true is returned.
                    try {
                        ToastUtils.showToast(ex.getMessage());
                        Uri uri = Uri.parse(url);
                        if(uri.getScheme().equalsIgnoreCase("http")){
                            return false;
                        }
                        if(uri.getScheme().equalsIgnoreCase("https")){
                            return false;
                        }
                        return true;
                    }catch (Exception ex1){
                        return true;
                    }
                }
                return false;
            }

            private void showShareLoading() {
                CoursePlayActivity.this.showLoading("分享...");
            }
        });
        // chromeClient is a field initialized when the activity is constructed, so it already
        // exists here.
        webView.setWebChromeClient(chromeClient);
        // Common params are appended unless the caller asked for the original URI.
        webView.loadUrl(useOriginalUri ? url: UrlUtils.appendCommonParams(url));
        //检查录音权限
        if (needRecordAudio) {
            // This upfront request uses code 1911, which only the settings prompt in
            // onRequestPermissionsResult handles. A page's later microphone request goes through
            // chromeClient instead.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // 请求录音权限，无法再次请求时在结果中提示到设置中开启
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        1911);
            }
        }
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    /**
     * Pull-to-refresh listener: reloads the current page, and onProgressChanged turns the spinner
     * off when loading completes.
     */
    private void onLoadingTimeout() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Positive button of the settings prompt. Opens this app's details screen in system settings;
     * a failure only prints a stack trace.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", CoursePlayActivity.this.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives titles set through setTitle, including the page title from onReceivedTitle, and
     * shows them in the scrolling custom title.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Posts to the WebView's queue, so the script runs on the UI thread whatever thread calls
     * this. Does nothing once onDestroy has nulled webView.
     */
    private void callShareCallback(WebView webView, String data) {
        if (this.webView != null) {
            this.webView.post(() -> CoursePlayActivity.this.evaluateShareCallback(data));
        }
    }

    /**
     * data is inserted as raw script text, so it must already be a valid JavaScript expression
     * such as a JSON literal. evaluateJavascript is used from KitKat on, and a javascript: URL
     * before that.
     */
    private void evaluateShareCallback(String data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(String.format("onShareCallback(%s)", data),
                    null);
        } else {
            webView.loadUrl(String.format("javascript:onShareCallback(%s)", data));
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @SuppressLint("InlinedApi")
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Only audio capture maps to an Android permission. A request for other resources
            // alone, such as video, is denied. A mixed request is granted or refused as a whole,
            // based on RECORD_AUDIO.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] resources = request.getResources();
                String permission = "";
                for (String item : resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(item)) {
                        permission = Manifest.permission.RECORD_AUDIO;
                    }
                }
                if (TextUtils.isEmpty(permission)) {
                    request.deny();
                } else if (ActivityCompat.checkSelfPermission(CoursePlayActivity.this, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Grants every requested resource, not just audio.
                    request.grant(resources);
                } else {
                    // Goes through requestRecordPermission, so the outcome arrives via
                    // onRequestPermissionsResult with code 291.
                    CoursePlayActivity.this.permissionRequester.Request(new String[]{permission},
                            () -> grantAndReload(request, resources),
                            () -> onPermissionDenied(request));
                }
            } else {
                request.grant(request.getResources());
            }
        }

        private void cancelPermissionRequest(PermissionRequest request, DialogInterface dialog, int which) {
            request.deny();
        }

        // The request is stored only after the settings screen has opened, so onResume settles it
        // when the user comes back.
        private void openPermissionSettings(PermissionRequest request, DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", CoursePlayActivity.this.getPackageName(), null);
                intent.setData(uri);
                CoursePlayActivity.this.startActivity(intent);
                CoursePlayActivity.this.pendingPermissionRequest = request;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reloads the page so it runs again now that access is granted.
        private void grantAndReload(PermissionRequest request, String[] resources) {
            request.grant(resources);
            if (webView != null) {
                webView.reload();
            }
        }

        private void denyPermission(PermissionRequest request) {
            request.deny();
        }

        // If Android would still show a rationale, the user can be asked again later, so the
        // request is simply denied. Otherwise the system will no longer prompt, and a dialog
        // offers a trip to settings; its cancel button denies the request.
        private void onPermissionDenied(PermissionRequest request) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(CoursePlayActivity.this,
                    Manifest.permission.RECORD_AUDIO)) {
                request.deny();
            } else {
                UpgradeDialogFragment.showUpgradeDialog(getSupportFragmentManager(), "提示",
                        "课程正常学习需要录音权限，您需要到设置中允许应用使用录音权限。",
                        (di, v) -> cancelPermissionRequest(request, di, v),
                        (di, v) -> openPermissionSettings(request, di, v));
            }
        }

        // Drives the refresh spinner: on while progress is below 100, off at 100.
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(newProgress < 100);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            setTitle(title);
        }

        // Shows page alerts in the app's dialog. Returning true tells the WebView that the result
        // will be completed through result: confirm on the positive button, cancel on the other.
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            UpgradeDialogFragment.showUpgradeDialog(getSupportFragmentManager(), "提示", message, (di, which) -> result.cancel(), (di, which) -> result.confirm());
            return true;
        }
    };

    /**
     * Settles a request parked by openPermissionSettings based on the permission as it stands now.
     * Runs on every resume but acts only while a request is pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingPermissionRequest != null) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                if (webView != null) {
                    webView.reload();
                }
            } else {
                pendingPermissionRequest.deny();
            }
            pendingPermissionRequest = null;
        }
    }

    /**
     * Blanks the page and clears history before detaching and destroying the WebView; a WebView
     * must be removed from its parent before destroy. Nulling webView makes the null-guarded
     * methods skip work afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(finishH5Receiver);
        LocalBroadcastManager.getInstance(AppConfig.application).unregisterReceiver(refreshReceiver);
        // Closes the three bridges created in onCreate.
        databaseJsBridge.close();
        recordAppJsBridge.close();
        jsNativeInterface.close();
        if (this.webView != null) {
            this.webView.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            this.webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Configures the WebView rather than showing anything. It first tries, by reflection, to load
     * a class by name and call its getInstance(Context) and showUpWebView(WebView) with this
     * WebView. If the class or a method is missing, the stack trace is printed and setup
     * continues.
     */
    @SuppressLint("InlinedApi")
    private void showLoadingIfResumed() {
        try {
            Class sensorClz = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");

            Method getInsMethod = sensorClz.getDeclaredMethod("getInstance", Context.class);
            getInsMethod.setAccessible(true);
            Object getIns = getInsMethod.invoke(null, getApplicationContext());

            Method showUpWebViewMethod = sensorClz.getDeclaredMethod("showUpWebView", WebView.class);
            showUpWebViewMethod.setAccessible(true);
            showUpWebViewMethod.invoke(getIns, webView);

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
        // Scales the current text zoom to 80 percent: the default of 100 becomes 80. It runs once
        // per WebView, so the scaling does not compound.
        webSettings.setTextZoom((int) (webSettings.getTextZoom() * 0.8));
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCachePath(getDir("AppCache", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        // Images load automatically only on KitKat and later.
        webSettings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start playing without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Downloads are not handled in the app. The user confirms, and the URL is handed to an
        // ACTION_VIEW Intent.
        webView.setDownloadListener(this::onDownloadRequested);
    }

    private void onDownloadRequested(String url,
                                     String userAgent,
                                     String contentDisposition,
                                     String mimeType,
                                     long contentLength) {
        // The negative button does nothing; the positive button opens the URL outside the app.
        UpgradeDialogFragment.showUpgradeDialog(getSupportFragmentManager(), "下载",
                "是否下载文件", CoursePlayActivity::ignoreDialogClick,
                (di, v) -> CoursePlayActivity.this.openDownloadUrl(url, di, v));
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * If no app can handle the URL, startActivity throws and the message is toasted.
     */
    private void openDownloadUrl(String url, DialogInterface dialog, int which) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            ToastUtils.showToast(ex.getMessage());
        }
    }

    /**
     * Saves every setting onCreate reads back from the Bundle, under the same keys as the Intent
     * extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_KEY_CLZID", courseClzId);
        outState.putString("EXTRA_KEY_LESSIONS", lessionIds);
        outState.putString("EXTRA_KEY_URI", url);
        outState.putBoolean("EXTRA_KEY_FULLSCREEN", fullscreen);
        outState.putBoolean("EXTRA_KEY_IS_USE_ORIGINAL_URI", useOriginalUri);
        outState.putBoolean("EXTRA_KEY_ENABLE_REFRESH", refreshEnabled);
        outState.putBoolean("EXTRA_KEY_IS_NEED_RECODE_AUDIO", needRecordAudio);
    }

    /**
     * Called when a launch is delivered to this existing instance. A non-empty URL that differs
     * from the current one, ignoring case, replaces url and loads with common params appended. The
     * static ids are not updated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newUri = intent.getStringExtra("EXTRA_KEY_URI");
        if (!TextUtils.isEmpty(newUri) && !url.equalsIgnoreCase(newUri)) {
            url = newUri;
            webView.loadUrl(UrlUtils.appendCommonParams(newUri));
        }
    }

    /**
     * Backs permissionRequester. Below Android M there are no runtime permissions, so onGranted
     * runs at once. Otherwise onGranted runs now only if every permission is already granted. If
     * any is missing, the callbacks wait in pendingPermissionAction until
     * onRequestPermissionsResult receives code 291.
     */
    @SuppressLint("InlinedApi")
    private void requestRecordPermission(String[] permissions,
                                         Runnable onGranted,
                                         Runnable onDenied) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            for (String p : permissions) {
                // The non-short-circuit & still checks every permission; granted stays true only
                // if all of them are granted.
                granted = granted & checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                onGranted.run();
            } else {
                pendingPermissionAction = () -> runPendingPermissionAction(onGranted, onDenied);
                requestPermissions(permissions, RECORD_PERMISSION_REQUEST_CODE);
            }
        } else {
            onGranted.run();
        }
    }

    /**
     * Reads permissionGranted, which onRequestPermissionsResult sets just before running this.
     */
    private void runPendingPermissionAction(Runnable onGranted, Runnable onDenied) {
        if (permissionGranted) {
            onGranted.run();
        } else {
            onDenied.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Answers only the upfront 1911 request. When the first result is denied and no rationale
        // would be shown, the user is pointed to settings; the dialog's negative button has no
        // action.
        if (requestCode == 1911 && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            // 提示用户到设置中开启权限
            UpgradeDialogFragment.showUpgradeDialog(getSupportFragmentManager(), "提示",
                    "课程正常学习需要录音权限，您需要到设置中允许应用使用录音权限。", null, (di, v) -> CoursePlayActivity.this.openAppSettings(di, v));
        }
        // Example: permissions [RECORD_AUDIO] with results [DENIED] give a non-empty list, so
        // permissionGranted is false and onDenied runs. If all permissions are granted, the list
        // stays empty and onGranted runs.
        if (requestCode == RECORD_PERMISSION_REQUEST_CODE && pendingPermissionAction != null) {
            StringBuilder permissionGroup = new StringBuilder();
            // 收集被拒绝的权限
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (permissionGroup.length() > 0) {
                        permissionGroup.append(",");
                    }
                    permissionGroup.append(permission);
                }
            }
            permissionGranted = permissionGroup.length() == 0;
            pendingPermissionAction.run();
            // Cleared after running, so a later 291 result with nothing pending is ignored.
            pendingPermissionAction = null;
        }
    }

    /**
     * Logs page messages as message==>data at info level; onJsLogError uses error level.
     */
    @Override
    public void onJsLogInfo(String message, String data) {
        Logger.i(String.format("%s==>%s", message, data));
    }

    @Override
    public void onJsLogError(String message, String data) {
        Logger.e(String.format("%s==>%s", message, data));
    }

    /**
     * Lets other components turn pull-to-refresh off or on through local broadcasts. The null
     * checks cover broadcasts that arrive before the layout exists.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ACTION_DISABLE_REFRESH.equals(intent.getAction())) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                }
            } else if (AppConstants.ACTION_ENABLE_REFRESH.equals(intent.getAction())) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        }
    };

    /**
     * Set by a field initializer before onCreate passes it to RecordAppJsBridge; forwards to
     * requestRecordPermission.
     */
    private RecordAppJsBridge.PermissionRequester permissionRequester = CoursePlayActivity.this::requestRecordPermission;

    /**
     * Closes this screen when ACTION_FINISH_H5 is broadcast locally.
     */
    private BroadcastReceiver finishH5Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ACTION_FINISH_H5.equals(intent.getAction())) {
                CoursePlayActivity.this.finish();
            }
        }
    };

    /**
     * Back moves through the page history first and leaves the screen only when there is no
     * history. The back: link scheme and the toolbar button both take this path.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls the page's shareComplete with the code. This class sends 0 when a share starts, 2 on
     * failure and 3 on cancel. The call uses a javascript: URL below M and evaluateJavascript from
     * M on; any exception is swallowed.
     */
    protected void notifyShareResult(int shareResult) {
        try {
            if (webView != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    webView.loadUrl("javascript:shareComplete(" + shareResult + ")");
                } else {
                    webView.evaluateJavascript("shareComplete(" + shareResult + ")", CoursePlayActivity::ignoreEvaluateResult);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void ignoreEvaluateResult(String ignore) {
    }

    //  显示分享对话框
    private void showShareDialog(final Platform.ShareParams sp, HashMap<String, String> extraParams) {
        // Each choice in the dialog passes its platform name to shareToPlatform with the same
        // params object, so a second choice sees the type and URL changes made by the first.
        ShareDialog dialog = new ShareDialog(this);
        dialog.setOnShareSelectListener(share -> shareToPlatform(sp, extraParams, share));
        dialog.show();
    }

    //  执行分享至平台
    private void shareToPlatform(final Platform.ShareParams shareParams, final HashMap extraParams, String shareTo) {
        // Reports 0 first, then normalises the type: 0, or a type that cannot be read, becomes 4.
        // The share link always comes from siteUrl. Each platform callback switches to the UI
        // thread via runOnUiThread before showing a toast or calling the page.
        notifyShareResult(0);
        Platform platform = ShareSDK.getPlatform(shareTo);
        try {
            if (shareParams.getShareType() == 0) {//若分享图片出现shareType=0的情况则设置为分享链接
                shareParams.setShareType(4);
            }
        } catch (Exception e) {//若未传入ShareType则设置为分享链接
            shareParams.setShareType(4);
        }
        //  使用siteUrl作为分享链接
        shareParams.setUrl(shareParams.getSiteUrl());
        platform.setPlatformActionListener(new PlatformActionListener() {
            // Merges the extra params with siteUrl's own query values, the latter winning on
            // shared keys. On success the page gets no shareComplete call, only a toast.
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                final Uri shareUri = Uri.parse(shareParams.getSiteUrl());
                final HashMap<String, String> shareData = new HashMap<>();
                if (extraParams != null && !extraParams.isEmpty()) {
                    shareData.putAll(extraParams);
                }
                try {
                    Set<String> keys = shareUri.getQueryParameterNames();
                    for (String key : keys) {
                        String value = shareUri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            shareData.put(key, value);
                        }
                    }
                } catch (Exception ex) {
                }
                CoursePlayActivity.this.runOnUiThread(this::showShareSuccess);
            }

            private void showShareSuccess() {
                ToastUtils.showToast("分享成功！");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                CoursePlayActivity.this.runOnUiThread(() -> showShareError(throwable));
            }

            private void showShareError(Throwable throwable) {
                ToastUtils.showToast("分享失敗：" + throwable.getMessage());
                notifyShareResult(2);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                CoursePlayActivity.this.runOnUiThread(this::showShareCancel);
            }

            private void showShareCancel() {
                ToastUtils.showToast("取消分享！");
                notifyShareResult(3);
            }
        });
        platform.share(shareParams);
    }
}
