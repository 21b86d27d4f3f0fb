package com.elrotro.appstore.pb.ui.h5;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.config.R;
import com.elrotro.mgarden.bean.GoodsBean;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.pay.PaymentHelper;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.ui.MoreActivity;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.ui.adapter.TitleAdapter;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;
import com.elrotro.appstore.pb.view.ShareDialog;
import com.elrotro.media.utils.MD5Utils;
import com.elrotro.mgarden.utils.netutils.DownloadManager;
import com.elrotro.mgarden.utils.netutils.DownloadObservable;
import com.elrotro.mgarden.utils.netutils.DownloadObserver;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is its own pull-to-refresh listener, so a pull on the refresh layout calls
 * onRefresh and reloads the page.
 */
public class H5WebViewFragment extends BaseFragment implements RecyclerRefreshLayout.OnRefreshListener {

    private ProgressBar mProgressBar;
    private RecyclerRefreshLayout mRecyclerRefreshLayout;
    private WebView mWebView;
    private View mView;
    private View mLoadErrorView;
    /**
     * Built in onCreateView with permissionReq and a logger, and closed in onDestroy.
     */
    private JsBridge          jsBridge;
    /**
     * Result of the last ReqCode request, set in onRequestPermissionsResult just before
     * PermissionCall runs. It is true only when no permission in that result was denied.
     */
    private boolean           HasPermission;
    /**
     * Last tel: URI seen by shouldOverrideUrlLoading, kept so that onRequestPermissionsResult can
     * dial it later.
     */
    private Uri               uri;
    /**
     * Pending continuation of permissionReq. There is one slot, so a second request made before
     * the first result arrives replaces the first callback. It is cleared after it runs.
     */
    private Runnable          PermissionCall;
    /**
     * Request code that ties requestPermissions in permissionReq to the branch of
     * onRequestPermissionsResult that runs PermissionCall.
     */
    private static final int  ReqCode = 123;
    /** Hosts (and their sub-domains) of the app's own pages, which may read and write the preferences through the bridge. */
    private static final String[] OWN_DOMAINS = {"shop.example", "store.example", "picturebook.example", "storybook.example"};
    /** The page shown, kept for the bridge (which runs off the UI thread). */
    private volatile String   mPageUrl;

    /**
     * Runs onGranted at once when every permission is already held, or below Android M where no
     * runtime request applies. Otherwise it stores a PermissionCall that chooses onGranted or
     * onDenied from HasPermission and asks the system. ChromeClient uses it for the microphone,
     * and JsBridge receives it too.
     */
    private JsBridge.PermissionRequester permissionReq = new JsBridge.PermissionRequester() {
        //请求权限
        @Override
        public void request(String[] permisssions, Runnable onGranted, Runnable onDenied) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean has = true;
                for (String p : permisssions) {
                    // With no attached activity the check is skipped, so that permission counts as
                    // held.
                    if (getActivity() != null) {
                        if (getActivity().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                            has = false;
                        }
                    }
                }
                if (has) {//有权限直接执行
                    onGranted.run();
                }
                else {
                    // Runs later from onRequestPermissionsResult, after HasPermission has been set
                    // from that result.
                    PermissionCall = new Runnable() { //回调，请求权限的回调
                        @Override
                        public void run() {
                            if (HasPermission) {
                                onGranted.run();
                            }
                            else {
                                onDenied.run();
                            }
                        }
                    };
                    //申请权限
                    if (getActivity() != null) {
                        // If the activity is gone at this point, no request is made, and
                        // PermissionCall waits for whichever ReqCode result comes next.
                        getActivity().requestPermissions(permisssions, ReqCode);
                    }
                }
            }
            else {
                onGranted.run();//无需授权
            }
        }
    };

    protected WebViewClient mH5WebViewClient = new WebViewClient() {

        private boolean playClickSound = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the URL whose host JsInterface.isOwnPage checks. It is updated whenever a
            // load starts.
            mPageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only an H5WebViewActivity host gets the page title copied into its title bar.
            if (getActivity() != null && getActivity() instanceof H5WebViewActivity) {
                ((H5WebViewActivity) getActivity()).setTitleText(view.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Fallback for kernelId when the URL has no good_id. It stays empty, so kernelId
            // becomes "" in that case.
            String good_id = "";
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                if (url.startsWith("elrotro://")) {
                    AppInfoUtils.openUri(getActivity(), url);
                }
                else {
                    //跳转到新的webView页面
                    url = AppInfoUtils.buildUrlWithCommonParams(url);
                    H5WebViewActivity.launch(getActivity(), url);
                }
                return true;
            }

            // With the fragment detached, the navigation is swallowed, since every branch below
            // needs an activity.
            if (getActivity() == null) {
                return true;
            }

            try {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    // intent URLs carry the command in the host. A null host makes the equals
                    // calls below throw, and the catch at the end then blocks the load because the
                    // scheme is not http or https.
                    if (TextUtils.equals(uri.getScheme(), "intent")) {
                        // Payment command. The channel from getUmengChannel picks the route. An
                        // isDisableVivoPay or isDisableXiaomiPay value of "true", in any case,
                        // sends that channel to the generic pay page instead.
                        if (uri.getHost().equals("com.elrotro.pay")) { //支付
                            try {
                                uri.getQueryParameter("isDisableHuaweiPay");
                            }
                            catch (Exception ex) {

                            }

                            String isDisableVivoPay = "";
                            try {
                                isDisableVivoPay = uri.getQueryParameter("isDisableVivoPay");
                            }
                            catch (Exception ex) {

                            }

                            String isDisableXiaomiPay = "";
                            try {
                                isDisableXiaomiPay = uri.getQueryParameter("isDisableXiaomiPay");
                            }
                            catch (Exception ex) {

                            }

                            // 使用 vivo openId 支付模式
                            if ("vivoco".equalsIgnoreCase(AppInfoUtils.getUmengChannel(AppContext.instance))
                                    && !"true".equalsIgnoreCase(isDisableVivoPay) && !TextUtils.isEmpty(AppInfoUtils.getVivoAppId(AppContext.instance))) {

                                // Example: ?good_id=7&couponId=c1 gives {kernelId=7, couponId=c1,
                                // good_id=7}. The copy loop runs afterwards, so a query key named
                                // kernelId or couponId overrides the values set here.
                                HashMap<String, String> paymentParams = new HashMap<String, String>();
                                paymentParams.put("kernelId", TextUtils.isEmpty(uri.getQueryParameter("good_id")) ? good_id : uri.getQueryParameter("good_id"));
                                if (uri.getQueryParameter("couponId") != null) {
                                    paymentParams.put("couponId", uri.getQueryParameter("couponId"));
                                }
                                Set<String> queryParameterNames = uri.getQueryParameterNames();
                                for (String key : queryParameterNames) {
                                    String queryParameter = uri.getQueryParameter(key);
                                    if (!TextUtils.isEmpty(queryParameter)) {
                                        paymentParams.put(key, queryParameter);
                                    }
                                }

                                PaymentHelper.payVivoWithOpenId((BaseActivity) getActivity(), paymentParams);
                            }
                            else if ("xiaomico".equalsIgnoreCase(AppInfoUtils.getUmengChannel(AppContext.instance))
                                    && !"true".equalsIgnoreCase(isDisableXiaomiPay)) {
                                // Builds the same map as the "vivoco" branch and hands it to
                                // payXiaomi.
                                HashMap<String, String> paymentParams = new HashMap<String, String>();
                                paymentParams.put("kernelId", TextUtils.isEmpty(uri.getQueryParameter("good_id")) ? good_id : uri.getQueryParameter("good_id"));
                                if (uri.getQueryParameter("couponId") != null) {
                                    paymentParams.put("couponId", uri.getQueryParameter("couponId"));
                                }
                                Set<String> queryParameterNames = uri.getQueryParameterNames();
                                for (String key : queryParameterNames) {
                                    String queryParameter = uri.getQueryParameter(key);
                                    if (!TextUtils.isEmpty(queryParameter)) {
                                        paymentParams.put(key, queryParameter);
                                    }
                                }
                                PaymentHelper.payXiaomi((BaseActivity) getActivity(), paymentParams);
                            }
                            else {
                                // 通过支付页面支付
                                try {
                                    // Generic route. A GoodsBean carrying content, good_id,
                                    // couponId, title, price and every non-empty query value goes
                                    // to the activity answering action com.elrotro.mbk.pay inside
                                    // this package. It is started for a result with request code
                                    // 0x888.
                                    Intent intent = new Intent();
                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setContent(uri.getQueryParameter("content"));
                                    goodsBean.setKernel_id(uri.getQueryParameter("good_id"));
                                    if (uri.getQueryParameter("couponId") != null) {
                                        goodsBean.setCouponId(uri.getQueryParameter("couponId"));
                                    }

                                    HashMap<String, String> paymentParams = new HashMap<String, String>();
                                    Set<String> queryParameterNames = uri.getQueryParameterNames();
                                    for (String key : queryParameterNames) {
                                        String queryParameter = uri.getQueryParameter(key);
                                        if (!TextUtils.isEmpty(queryParameter)) {
                                            paymentParams.put(key, queryParameter);
                                        }
                                    }
                                    goodsBean.setParams(paymentParams);

                                    goodsBean.setTitle(uri.getQueryParameter("title"));
                                    // price must be a decimal integer. A missing or non-numeric
                                    // value throws NumberFormatException, the catch below shows it
                                    // as a toast, and no activity starts.
                                    goodsBean.setPrice(Integer.parseInt(uri.getQueryParameter("price")));
                                    intent.putExtra("goods", goodsBean);
                                    intent.setPackage(AppContext.instance.getPackageName());
                                    intent.setAction("com.elrotro.mbk.pay");
                                    startActivityForResult(intent, 0x888);
                                }
                                catch (Exception ex) {
                                    ToastUtils.showToast("异常：" + ex.getMessage());
                                }
                            }
                            // Payment URLs are consumed whichever route ran.
                            return true;
                        }
                        else if (uri.getHost().equals("com.elrotro.share")) { //分享
                            Set<String> shareQueryParameterNames = uri.getQueryParameterNames();
                            // With shareType present, the page chooses the content type and may
                            // pass an images JSON array. Without it, only text, title, link and
                            // image are set, and showShareDialog later uses type 4 when
                            // getShareType() reads 0 or throws.
                            if (shareQueryParameterNames.contains("shareType")) {
                                ShareParams shareParams = new ShareParams();
                                // A non-numeric shareType throws here. The outer catch then
                                // returns true because the scheme is intent, so nothing is shared.
                                int shareType = Integer.parseInt(uri.getQueryParameter("shareType"));
                                // Maps the page's shareType to the value given to setShareType:
                                // 3→1, 1→4, 2→2, 4→7, 6→6, 7→8, 8→9, 9→10, 10→11, and anything
                                // else (for example 5) →4. The initial 2 is overwritten in every
                                // branch.
                                int type = 2;
                                if (3 == shareType) {
                                    type = 1;
                                }
                                else if (1 == shareType) {
                                    type = 4;
                                }
                                else if (2 == shareType) {
                                    type = 2;
                                }
                                else if (4 == shareType) {
                                    type = 7;
                                }
                                else if (6 == shareType) {
                                    type = 6;
                                }
                                else if (7 == shareType) {
                                    type = 8;
                                }
                                else if (8 == shareType) {
                                    type = 9;
                                }
                                else if (9 == shareType) {
                                    type = 10;
                                }
                                else if (10 == shareType) {
                                    type = 11;
                                }
                                else {
                                    type = 4;
                                }
                                shareParams.setShareType(type);
                                shareParams.setText(Uri.decode(uri.getQueryParameter("content")));

                                try {
                                    // images is a URL-encoded JSON array of strings. A missing or
                                    // malformed value is ignored, and the share goes ahead without
                                    // an image array.
                                    JSONArray imageArray = JSONObject.parseArray(Uri.decode(uri.getQueryParameter("images")));
                                    shareParams.setImageArray(imageArray.toArray(new String[imageArray.size()]));
                                }
                                catch (Exception ex) {
                                }

                                shareParams.setTitle(Uri.decode(uri.getQueryParameter("title")));
                                shareParams.setSiteUrl(Uri.decode(uri.getQueryParameter("shareUrl")));

                                String image = Uri.decode(uri.getQueryParameter("image"));
                                // downloadImage sets a local image path when image is non-empty,
                                // then continues to beginshare and the dialog.
                                downloadImage(image, uri, shareParams, shareQueryParameterNames);
                            }
                            else {
                                ShareParams shareParams = new ShareParams();
                                shareParams.setText(Uri.decode(uri.getQueryParameter("content")));
                                shareParams.setTitle(Uri.decode(uri.getQueryParameter("title")));
                                shareParams.setSiteUrl(Uri.decode(uri.getQueryParameter("shareUrl")));
                                String image = Uri.decode(uri.getQueryParameter("image"));
                                downloadImage(image, uri, shareParams, shareQueryParameterNames);
                            }
                            return true;
                        }
                        else if (uri.getHost().equalsIgnoreCase("webView")) { //webView
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri newuri = Uri.parse(uri.getQueryParameter("url"));
                                intent.setData(newuri);
                                startActivity(intent);
                                return true;
                            }
                            catch (Exception ex) {
                                //兼容处理
                                view.loadUrl(uri.getQueryParameter("url"));
                                return false;
                            }
                        }
                        else {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(uri.getHost());
                                intent.setPackage(AppContext.instance.getPackageName());
                                try {
                                    Set<String> queryParameterNames = uri.getQueryParameterNames();
                                    for (String key : queryParameterNames) {
                                        String queryParameter = uri.getQueryParameter(key);
                                        if (!TextUtils.isEmpty(queryParameter)) {
                                            intent.putExtra(key, queryParameter);
                                        }
                                    }
                                }
                                catch (Exception ex) {

                                }
                                startActivity(intent);
                            }
                            catch (Exception ex) {
                            }
                            return true;
                        }
                    }
                    else {
                        // TextUtils.equals keeps a null scheme safe here. The equalsIgnoreCase
                        // calls below throw on a null scheme, which lands in the outer catch and
                        // blocks the URL.
                        if (TextUtils.equals(uri.getScheme(), "back")) {
                            onBackPressed();
                            return true;
                        }
                        else if (uri.getScheme().equalsIgnoreCase("tel")) {
                            // Stored for onRequestPermissionsResult. ACTION_VIEW on a tel: URI
                            // opens the dialer with the number filled in rather than placing the
                            // call.
                            H5WebViewFragment.this.uri = uri;
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                            catch (Exception ex) {
                                ToastUtils.showToast("无法进行拨号");
                            }
                            return true;
                        }
                        else if (uri.getScheme().equalsIgnoreCase("weixin")) {
                            if (uri.toString().equals("weixin://")) {
                                /**
                                 * @brief 启动微信
                                 */
                                try {
                                    startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                                }
                                catch (Exception ex) {
                                    try {
                                        ToastUtils.showToast("未安装微信，请先安装微信");
                                    }
                                    catch (Exception ex1) {

                                    }
                                }
                            }
                            else {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                                catch (Exception ex) {
                                    try {
                                        ToastUtils.showToast("未安装微信，请先安装微信");
                                    }
                                    catch (Exception ex1) {

                                    }
                                }
                            }
                            return true;
                        }
                        else if (uri.getScheme().equalsIgnoreCase("elrotro") && uri.getHost().equalsIgnoreCase("com.elrotro.appstore.pb")) {
                            AppInfoUtils.openUri(getActivity(), url);
                            return true;
                        }
                        else if (uri.getScheme().equalsIgnoreCase("market")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                            catch (Exception ex) {
                                ToastUtils.showToast("无法启动链接地址");
                            }
                            return true;
                        }
                    }
                }
            }
            catch (Exception ex) {
                //兼容处理，只放行 http/https
                try {
                    // Reached only on an exception. Loading continues only for http or https, and
                    // a URL whose scheme cannot be read is blocked.
                    Uri uri = Uri.parse(url);
                    if (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https")) {
                        return true;
                    }
                }
                catch (Exception ex1) {
                    return true;
                }
            }

            // http, https and unmatched schemes end here. The default returns false, so the
            // WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Makes sure a local copy of image exists before sharing. The file name is the MD5 of the
     * image URL plus .jpg in the external cache dir, so the same URL always maps to the same file
     * and a repeated share skips the download. An empty image string goes straight to beginshare
     * without an image path.
     */
    private void downloadImage(final String image, final Uri uri, final ShareParams shareParams, final Set<String> shareQueryParameterNames) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!image.isEmpty()) {
                    final String name = MD5Utils.MD5(image) + ".jpg";
                    final String fileName = AppContext.instance.getExternalCacheDir().getAbsolutePath() + File.separator + name;
                    if (!new File(fileName).exists()) {
                        // The observer's onState decides the next step. State 16 sets the image
                        // path and continues to beginshare. States 4 or 8 post a failure toast to
                        // the UI thread. Other states do nothing.
                        DownloadManager.getInstance().download(new DownloadObservable(name, null, image, fileName)).addObserver(new DownloadObserver() {

                            @Override
                            public void onProgress(long currentSize, long totalSize) {
                                Log.e("onProgress", "" + currentSize);
                            }

                            @Override
                            public void onState(int state) {
                                if (state == 16) {
                                    shareParams.setImagePath(fileName);
                                    beginshare(shareParams, uri, shareQueryParameterNames);
                                }
                                else if (state == 4 || state == 8) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("分享失败");
                                        }
                                    });
                                }
                            }

                            @Override
                            public String getTag() {
                                return name;
                            }
                        });
                    }
                    else {
                        shareParams.setImagePath(fileName);
                        beginshare(shareParams, uri, shareQueryParameterNames);
                    }
                }
                else {
                    beginshare(shareParams, uri, shareQueryParameterNames);
                }
            }
        });
    }

    /**
     * Copies every non-empty query value of the share URL, URL-decoded, into shareValues, which
     * showShareDialog later merges into the success parameters. It then opens the dialog on the UI
     * thread, because the call can come from a download callback. activityId and orderId are read
     * from the share URL itself.
     */
    private void beginshare(final ShareParams shareParams, final Uri uri, final Set<String> shareQueryParameterNames) {
        final HashMap<String, String> shareValues = new HashMap<String, String>(shareQueryParameterNames.size());
        try {
            for(String key: shareQueryParameterNames) {
                String queryParameter = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(queryParameter)) {
                    shareValues.put(key, Uri.decode(queryParameter));
                }
            }
        }
        catch (Exception ex) {

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShareDialog(uri.getQueryParameter("activityId"), uri.getQueryParameter("orderId"), shareParams, shareValues);
            }
        });
    }

    /**
     * Builds the view only once and returns the cached mView afterwards, so the WebView and its
     * page survive view recreation. Arguments with a "url" string are required. Settings and the
     * nativeAndroid interface are in place before loadUrl, so the first page can use them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragmen_web_view, container, false);
            mLoadErrorView = mView.findViewById(R.id.online_error_btn_retry);
            // Kept hidden from the start. Tapping it calls onRefresh.
            mLoadErrorView.setVisibility(View.GONE);
            mWebView = (WebView) mView.findViewById(R.id.WebView);
            mRecyclerRefreshLayout = (RecyclerRefreshLayout) mView.findViewById(R.id.RecyclerRefreshLayout);
            // The layout values -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            mRecyclerRefreshLayout.setRefreshView(new MTRefreshHeaderView2(AppContext.instance), new ViewGroup.LayoutParams(-1, -2));
            mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBar);
            setupWebView();
            JsInterface jsInterface = new JsInterface();
            mWebView.addJavascriptInterface(jsInterface, "nativeAndroid");
            mWebView.loadUrl(getArguments().getString("url"));
            mWebView.setWebChromeClient(new ChromeClient());

            mRecyclerRefreshLayout.setOnRefreshListener(this);
            mLoadErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
            mWebView.setWebViewClient(mH5WebViewClient);
            // Routes bridge messages to android.util.Log, at info and error level.
            jsBridge = new JsBridge(AppContext.instance, mWebView, permissionReq, new JsBridge.JsLogger() {

                @Override
                public void info(String tag, String message) {
                    Log.i(tag, message);
                }

                @Override
                public void error(String tag, String message) {
                    Log.e(tag, message);
                }

            });
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh follows the isEnableRefresh argument, which defaults to true, and is
        // forced off inside PictureBookPlayActivity. JsInterface.enableRefresh and disableRefresh
        // can change it later.
        mRecyclerRefreshLayout.setEnabled(getArguments().getBoolean("isEnableRefresh", true));
        if (getActivity() instanceof PictureBookPlayActivity) {
            mRecyclerRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and reloads. ChromeClient.onProgressChanged stops the spinner once
        // progress reaches 100. The error view and onBackPressed, when there is no history, also
        // call this.
        mRecyclerRefreshLayout.setRefreshing(true);
        mWebView.reload();
    }

    /**
     * Calls the page's global vivoOauthCallback with openId inside single quotes. Below Android M
     * it uses a javascript: URL, and from M on it uses evaluateJavascript with the result ignored.
     * Any exception is swallowed, so a page without that function produces no error here.
     */
    protected void notifyWebVivoOauthSucceed(String openId) {
        try {
            if (null != mWebView) {
                if (android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    mWebView.loadUrl("javascript:vivoOauthCallback('"+openId+"')");
                }
                else {
                    mWebView.evaluateJavascript("vivoOauthCallback('"+openId+"')", new ValueCallback() {

                        @Override
                        public void onReceiveValue(Object value) {
                            handleValue((String)value);
                        }

                        public void handleValue(String value) {
                        }
                    });
                }
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Hooks the WebView into SensorsDataManager by reflection, calling getInstance(Context) and
     * then showUpWebView(WebView). If the class or either method is missing, the stack trace is
     * printed and the settings below still apply.
     */
    private void setupWebView() {
        // 神策外部webview监控
        try {
            Class<?> sensorsDataManagerClass = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");
            Method getInstance = sensorsDataManagerClass.getDeclaredMethod("getInstance", new Class[]{Context.class});
            getInstance.setAccessible(true);
            Object invoke = getInstance.invoke(null, mView.getContext());
            Method showUpWebView = sensorsDataManagerClass.getDeclaredMethod("showUpWebView", new Class[] {WebView.class});
            showUpWebView.setAccessible(true);
            showUpWebView.invoke(invoke, mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        // Downloads are not handled in-app. The URL goes to ACTION_VIEW so another app fetches it,
        // and failures are ignored.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch (Exception ex) {

                }
            }
        });

        webSettings.setJavaScriptEnabled(true);
        // Scripts may open windows without a user gesture, and the page is laid out to the wide
        // viewport and zoomed out to fit; zoom controls are off.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        }
        else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Only channels whose name contains "xiaomi" get an explicit app cache path, and only when
        // external storage offers a cache dir.
        if (AppInfoUtils.getUmengChannel(AppContext.instance).contains("xiaomi") && AppContext.instance.getExternalCacheDir() != null) {
            webSettings.setAppCachePath(AppContext.instance.getExternalCacheDir().getAbsolutePath());
        }
        webSettings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false); //音频
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 兼容模式加载不安全资源
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Drives the progress bar, ends pull-to-refresh when loading completes, and answers page
     * requests for capture devices.
     */
    class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar shows the current percentage. At 100 it hides and the refresh
            // spinner started by onRefresh stops.
            if (newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setMax(100);
                mProgressBar.setProgress(newProgress);
            }
            else {
                mProgressBar.setVisibility(View.GONE);
                mRecyclerRefreshLayout.setRefreshing(false);
            }
        }

        /**
         * Only audio capture is supported. If any requested resource is RESOURCE_AUDIO_CAPTURE,
         * the app asks for RECORD_AUDIO, and on grant all requested resources are granted
         * together; for example, an audio-plus-video request passes in full once the microphone
         * permission is held. Requests without audio are denied at once.
         */
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final String[] resources = request.getResources(); //获得资源类型
                String permission = "";
                for (String r : resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) { // 麦克风权限
                        permission = Manifest.permission.RECORD_AUDIO;
                    }
                }
                if (permission.length() == 0) {
                    request.deny();
                    return;
                }

                //这里还需要处理权限请求，安卓6.0之后，需要在运行时请求权限，即在用户点击允许按钮一瞬间开始请求权限，需要手动编码实现。
                permissionReq.request(new String[]{permission}, new Runnable() {

                    @Override
                    public void run() {
                        //请求授权
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            request.grant(resources);
                        }
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        //请求失败，拒绝授权
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            request.deny();
                        }
                    }
                });
            }
        }
    }

    /**
     * Exposed to pages as window.nativeAndroid. The WebView calls these methods on a background
     * thread rather than the UI thread, so view and activity work is posted through runOnUiThread
     * or View.post. mPageUrl is volatile for the same reason.
     */
    private class JsInterface {

        /** Whether the page shown is one of the app's own (or of the configured server). */
        private boolean isOwnPage() {
            // Example: shop.example matches exactly and m.shop.example matches by suffix, but
            // othershop.example does not, because the suffix test includes the dot. A host outside
            // the list still passes when it equals the host from the system property
            // ApiClient.BASE_URL_PROPERTY, or from the Retrofit base URL when that property is
            // unset. With no page started yet, or a URL without a host, the result is false.
            String host = mPageUrl == null ? null : Uri.parse(mPageUrl).getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            host = host.toLowerCase();
            for (String domain : OWN_DOMAINS) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
            return host.equalsIgnoreCase(Uri.parse(System.getProperty(ApiClient.BASE_URL_PROPERTY, ApiClient.retrofit.baseUrl().toString())).getHost());
        }

        /**
         * Returns a preference value as text through string concatenation, or "" when the page is
         * not its own or the key is absent. The name "user" is an alias: it switches to the
         * preferences named mkb.xml and maps uid, token and phone to SP_KEY_USER_ID,
         * SP_KEY_USER_TOKEN and SP_KEY_USER_PHONE. So getValue("user","token") reads
         * SP_KEY_USER_TOKEN there, and other keys pass through unchanged.
         */
        @JavascriptInterface
        public String getValue(String name, String key) {
            if (!isOwnPage()) {
                return "";
            }
            if (name.equals("user")) {
                if (key.equals("uid")) {
                    key = "SP_KEY_USER_ID";
                }
                if (key.equals("token")) {
                    key = "SP_KEY_USER_TOKEN";
                }
                if (key.equals("phone")) {
                    key = "SP_KEY_USER_PHONE";
                }
                name = "mkb.xml";
            }
            Map<String, ?> all = AppContext.instance.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
            if (all.containsKey(key)) {
                return "" + all.get(key);
            }
            return "";
        }

        /**
         * Writes a string with commit(), which returns only after the write is done, and reports
         * "true" or "false". Pages that are not the app's own get "false", and nothing is written.
         */
        @JavascriptInterface
        public String putValue(String name, String key, String value) {
            if (!isOwnPage()) {
                return "false";
            }
            SharedPreferences sp = AppContext.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sp.edit().putString(key, value).commit() ? "true" : "false";
        }

        /**
         * Reads a static field of com.elrotro.mgarden.BuildConfig by name and returns it as text.
         * An unknown name, a missing class or a null value gives "".
         */
        @JavascriptInterface
        public String getBuildConfig(String fieldName) {
            String value = "";
            try {
                Class<?> aClass = Class.forName("com.elrotro.mgarden.BuildConfig");
                Field declaredField = aClass.getDeclaredField(fieldName);
                declaredField.setAccessible(true);
                Object obj = declaredField.get(null);
                if (obj != null) {
                    value = "" + obj;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        }

        /**
         * Decodes the argument once and opens it with ACTION_VIEW. It returns 1 whenever no
         * exception occurs, which includes the detached case where nothing starts, and 0 when
         * starting throws, for instance because no app handles the URI.
         */
        @JavascriptInterface
        public int launcherMarket(String uri) {
            try {
                if (getActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(Uri.decode(uri)));
                    startActivity(intent);
                }
                return 1;
            }
            catch (Exception ex) {

            }

            return 0;
        }

        /**
         * Only shows message as a toast, posted to the UI thread.
         */
        @JavascriptInterface
        public void logout(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(message);
                }
            });
        }

        @JavascriptInterface
        public String getVivoSdkVersion() {
            return AppInfoUtils.getVivoUnionSdk(AppContext.instance);
        }

        /**
         * deviceType is matched ignoring case. Any value other than IMEI or MAC returns "".
         */
        @JavascriptInterface
        public String getDeviceInfo(String deviceType) {
            if(deviceType.equalsIgnoreCase("IMEI")) {
                return AppInfoUtils.getDeviceId(AppContext.instance);
            }
            else if(deviceType.equalsIgnoreCase("MAC")) {
                return AppInfoUtils.getMacAddress();
            }
            return "";
        }

        /**
         * Closes the host activity through finish() below.
         */
        @JavascriptInterface
        public void login(final String phone) {
            finish();
        }

        /**
         * These helpers return absolute paths in the application's storage. getDatabasePath gives
         * the path whether or not the file exists.
         */
        @JavascriptInterface
        public String getDatabasePath(final String name) {
            return AppContext.instance.getDatabasePath(name).getAbsolutePath();
        }

        @JavascriptInterface
        public String getExternalFilesDir(final String type) {
            return AppContext.instance.getExternalFilesDir(type).getAbsolutePath();
        }

        @JavascriptInterface
        public String getFilesDir() {
            return AppContext.instance.getFilesDir().getAbsolutePath();
        }

        @JavascriptInterface
        public String getCacheDir() {
            return AppContext.instance.getCacheDir().getAbsolutePath();
        }

        /**
         * Posted to the UI thread. It does nothing once the fragment is detached.
         */
        @JavascriptInterface
        public void finish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }

        /**
         * The toolbar calls act only when the host is a BaseActivity.
         */
        @JavascriptInterface
        public void hideToolbar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).hideToolbar();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToolbar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).showToolbar();
                    }
                }
            });
        }

        /**
         * 打开更多（分类列表）页面
         */
        @JavascriptInterface
        public void launcherMore() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getActivity() instanceof BaseActivity) {
                        MoreActivity.startActivity(getActivity(), TitleAdapter.SectionType.THIS_WEEK_THE_PROJECTS, MoreActivity.categories);
                    }
                }
            });
        }

        @JavascriptInterface
        public void wxLaunchMiniProgram(String userName, String path, String miniProgramType, String extData) {
            if (getActivity() != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a WXLaunchMiniProgram.Req from the non-empty arguments and sends
                        // it through an IWXAPI created with the app id from
                        // AppInfoUtils.getWxAppId. Without the app installed, only a toast shows.
                        IWXAPI api = WXAPIFactory.createWXAPI(getActivity().getApplicationContext(), AppInfoUtils.getWxAppId(getActivity().getApplicationContext()));

                        if (api.isWXAppInstalled()) {
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            if (!TextUtils.isEmpty(path)) {
                                req.path = path;
                            }

                            //小程序的原始ID
                            if (!TextUtils.isEmpty(userName)) {
                                req.userName = userName;
                            }

                            //要打开小程序版本。0为正式版、1为测试版、2为体验版。
                            if (!TextUtils.isEmpty(miniProgramType)) {
                                try {
                                    req.miniprogramType = Integer.parseInt(miniProgramType);
                                    // Out-of-range values are reset: "5" becomes 0. A non-numeric
                                    // value throws before this check and leaves the request's
                                    // default untouched.
                                    if (req.miniprogramType < 0 || 2 < req.miniprogramType) {
                                        req.miniprogramType = 0;
                                    }
                                }
                                catch (Exception ex) {

                                }
                            }

                            // 携带额外的关联数据
                            if (!TextUtils.isEmpty(extData)) {
                                req.extData = extData;
                            }
                            api.sendReq(req);
                        }
                        else {
                            ToastUtils.showToast("/(ㄒoㄒ)/~~先安装微信");
                        }
                    }
                });
            }
        }

        /**
         * Lists pay methods as a JSON array by probing SDK classes. Class.forName either returns
         * the class or throws, so each entry depends only on whether that class is present.
         * xiaomiPay is always last; with only com.alipay.sdk.app.PayTask present, the result is
         * ["aliPay","xiaomiPay"].
         */
        @JavascriptInterface
        public String getPayTypes() {
            ArrayList payTypes = new ArrayList<String>(4);
            try {
                Class<?> aliAPI = Class.forName("com.alipay.sdk.app.PayTask");
                if (aliAPI != null) {
                    payTypes.add("aliPay");
                }
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            try {
                Class<?> wechatAPI = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
                if (wechatAPI != null) {
                    payTypes.add("wxPay");
                }
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            try {
                Class<?> vivoUnionSDK = Class.forName("com.vivo.unionsdk.open.VivoUnionSDK");
                Class<?> oauth = Class.forName("com.evmerel.account.oauth.Oauth");
                if (vivoUnionSDK != null && oauth != null) {
                    payTypes.add("vivoPay2");
                }
            }
            catch (ClassNotFoundException e) {

            }

            payTypes.add("xiaomiPay");

            return JSONObject.toJSONString(payTypes);
        }

        /**
         * Same probe with other names, vivoPay and miPay, and a different class for wxPay,
         * com.tencent.mm.sdk.openapi.WXAPIFactory. When only the com.tencent.mm.opensdk package is
         * present, getPayTypes lists wxPay but this method does not.
         */
        @JavascriptInterface
        public String getPayChannel() {
            ArrayList payTypes = new ArrayList<String>(4);
            try {
                Class<?> aliAPI = Class.forName("com.alipay.sdk.app.PayTask");
                if (aliAPI != null) {
                    payTypes.add("aliPay");
                }
            }
            catch (ClassNotFoundException e) {

            }
            try {
                Class<?> wechatAPI = Class.forName("com.tencent.mm.sdk.openapi.WXAPIFactory");
                if (wechatAPI != null) {
                    payTypes.add("wxPay");
                }
            }
            catch (ClassNotFoundException e) {

            }


            try {
                Class<?> vivoUnionSDK = Class.forName("com.vivo.unionsdk.open.VivoUnionSDK");
                Class<?> oauth = Class.forName("com.evmerel.account.oauth.Oauth");
                if (vivoUnionSDK != null && oauth != null) {
                    payTypes.add("vivoPay");
                }
            }
            catch (ClassNotFoundException e) {

            }

            payTypes.add("miPay");
            return JSONObject.toJSONString(payTypes);
        }

        /**
         * Does nothing unless an activity is attached and payType and orderInfo are non-empty.
         * goodsId, when given, is saved as SP_CURRENT_PAY_GOODS_ID before dispatch, even when
         * payType matches no branch. Names from both pay lists are accepted, ignoring case, and
         * the matching PaymentHelper call runs on the UI thread with the host cast to
         * BaseActivity.
         */
        @JavascriptInterface
        public void pay(final String payType, final String orderInfo, final String goodsId) {
            if(getActivity() != null) {
                if (!TextUtils.isEmpty(payType)) {
                    if ( !TextUtils.isEmpty(orderInfo) ) {
                        if (goodsId != null && !TextUtils.isEmpty(goodsId) ) {
                            SharedPrefs.putString(AppContext.instance, "SP_CURRENT_PAY_GOODS_ID", goodsId);
                        }
                        if ("wxPay".equalsIgnoreCase(payType)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PaymentHelper.payWechatOrder((BaseActivity) getActivity(), orderInfo);
                                }
                            });
                        }
                        else if ("aliPay".equalsIgnoreCase(payType)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PaymentHelper.payAlipayOrder((BaseActivity) getActivity(), orderInfo);
                                }
                            });
                        }
                        else if ("vivoPay2".equalsIgnoreCase(payType) || "vivoPay".equalsIgnoreCase(payType)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PaymentHelper.payVivoOrder((BaseActivity) getActivity(), orderInfo);
                                }
                            });
                        }
                        else if ("xiaomiPay".equalsIgnoreCase(payType) || "miPay".equalsIgnoreCase(payType)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PaymentHelper.payXiaomiOrder((BaseActivity) getActivity(), orderInfo);
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * postDelayed with a delay of 0 moves setEnabled onto the UI thread, because this method
         * is called on the bridge thread.
         */
        @JavascriptInterface
        public void enableRefresh() {
            if (mRecyclerRefreshLayout != null) {
                mRecyclerRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerRefreshLayout != null) {
                            mRecyclerRefreshLayout.setEnabled(true);
                        }
                    }
                }, 0);
            }
        }

        /**
         * Counterpart of enableRefresh. Later pulls do nothing until refresh is enabled again.
         */
        @JavascriptInterface
        public void disableRefresh() {
            if (mRecyclerRefreshLayout != null) {
                mRecyclerRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerRefreshLayout != null) {
                            mRecyclerRefreshLayout.setEnabled(false);
                        }
                    }
                }, 0);
            }
        }

        @JavascriptInterface
        public void vivoOauth() {
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                PaymentHelper.authorizeVivo((BaseActivity) getActivity(), new PaymentHelper.OpenIdCallback() {
                    @Override
                    public void onOpenId(String openId) {
                        SharedPrefs.putString(AppContext.instance, SharedPrefs.getString(AppContext.instance, "SP_KEY_USER_ID")+"@openID", openId);
                        notifyWebVivoOauthSucceed(openId);
                    }
                });
            }
        }

        /**
         * getApplicationInfo throws NameNotFoundException for an unknown package; that is caught
         * and logged, giving "false". The GET_UNINSTALLED_PACKAGES flag also counts packages that
         * were removed but kept their data. With mWebView null, the answer is "false".
         */
        @JavascriptInterface
        public String checkAppInstalled(String packageName) {
            Logger.i("checkAppInstalled-->" + packageName);
            if (null != mWebView) {
                try {
                    ApplicationInfo info = AppContext.instance.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (null != info) {
                        return "true";
                    }
                }
                catch (Exception ex) {
                    Logger.e(ex, ex.getMessage());
                }
            }

            return "false";
        }

        /**
         * "true" means a launch intent exists and the start was posted to the WebView's thread,
         * not that the app actually opened. FLAG_ACTIVITY_NEW_TASK is needed because the start
         * goes through the application context.
         */
        @JavascriptInterface
        public String openApp(String packageName) {
            Logger.i("openApp-->" + packageName);
            if (null != mWebView) {
                try {
                    final Intent intent = AppContext.instance.getPackageManager().getLaunchIntentForPackage(packageName);
                    if(null != intent) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                AppContext.instance.startActivity(intent);
                            }
                        });
                        return "true";
                    }
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
            }

            return "false";
        }

        /**
         * Opens marketUrl in the app named by packageName; if either is empty, the answer is
         * "false". As with openApp, "true" only means the start was posted, so a failure to start
         * happens later, outside this call.
         */
        @JavascriptInterface
        public String launchAppMarket(String packageName, String marketUrl) {
            Logger.i("launchAppMarket-->" + packageName + " " + marketUrl);
            if (null != mWebView) {
                try {
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(marketUrl)) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(packageName);
                        intent.setData(Uri.parse(marketUrl));
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                AppContext.instance.startActivity(intent);
                            }
                        });
                        return "true";
                    }
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
            }

            return "false";
        }

        /**
         * Looks up SensorsDataManager.getInstance(Context) and getmCommonParams() by reflection
         * once, caches them in the static fields at the end of the class, and returns the common
         * params as text. A null result becomes "null" through string concatenation. Any failure,
         * including having no attached activity, gives "".
         */
        @JavascriptInterface
        public String getSDataCommonParams() {
            String commParamsString = "";
            // 神策h5页面公共参数
            try {
                if (sensorsDataManagerClass == null) {
                    sensorsDataManagerClass = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");
                }
                if (getInstanceM == null) {
                    getInstanceM = sensorsDataManagerClass.getDeclaredMethod("getInstance", Context.class);
                    getInstanceM.setAccessible(true);
                }
                Object invoke = getInstanceM.invoke(null, getActivity().getApplicationContext());
                if (getmCommonParamsM == null) {
                    getmCommonParamsM = sensorsDataManagerClass.getDeclaredMethod("getmCommonParams");
                    getmCommonParamsM.setAccessible(true);
                }
                Object invoke1 = getmCommonParamsM.invoke(invoke);
                commParamsString = invoke1 + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return commParamsString;
        }
    }

    /**
     * Choosing a platform in the dialog first reports code 0 to the page, then shares through
     * ShareSDK. Type 4 is used when getShareType() reads 0 or throws, and the url field is copied
     * from siteUrl. Results come back through the PlatformActionListener: success merges the
     * values and shows a toast, an error reports 2 and a cancel reports 3.
     */
    void showShareDialog(final String activityId, final String orderId, final ShareParams shareParams, final HashMap<String, String> shareValues) {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.setOnShareSelectListener(new ShareDialog.OnShareSelectListener() {
            @Override
            public void onSelect(String name) {
                notifyWebShareSucceed(0);
                Platform platform = ShareSDK.getPlatform(name);
                try {
                    if (shareParams.getShareType() == 0) {
                        shareParams.setShareType(4);
                    }
                }
                catch (Exception ex) {
                    shareParams.setShareType(4);
                }
                shareParams.setUrl(shareParams.getSiteUrl());
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Uri uri = Uri.parse(shareParams.getSiteUrl());
                        HashMap<String, String> params = new HashMap<String, String>();
                        if(null != shareValues && !shareValues.isEmpty()) {
                            params.putAll(shareValues);
                        }

                        // siteUrl query values are put after shareValues, so on a shared key the
                        // link wins. For example, shareValues orderId=a with siteUrl ?orderId=b
                        // gives orderId=b.
                        try {
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            for(String key: queryParameterNames) {
                                String queryParameter = uri.getQueryParameter(key);
                                if(!TextUtils.isEmpty(queryParameter)) {
                                    params.put(key, queryParameter);
                                }
                            }
                        }
                        catch (Exception ex) {

                        }

                        // uid and orderId come from the shared link, not from the share command
                        // URL.
                        shareSucceed(uri.getQueryParameter("uid"), uri.getQueryParameter("orderId"), params);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast("分享成功！");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Platform platform, final int i, final Throwable throwable) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast("分享失敗：" + throwable.getMessage());
                                    notifyWebShareSucceed(2);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast("取消分享！");
                                    notifyWebShareSucceed(3);
                                }
                            });
                        }
                    }
                });
                platform.share(shareParams);
            }
        });
        shareDialog.show();
    }

    /**
     * Empty here. It is package-private, so a subclass in this package can act on a completed
     * share.
     */
    void shareSucceed(String uid, String orderId, HashMap<String, String> shareValues) {

    }

    /**
     * Calls the page's global shareComplete with the numeric code, as set by showShareDialog.
     * Below Android M it uses a javascript: URL, otherwise evaluateJavascript with the result
     * ignored. Exceptions are swallowed.
     */
    protected void notifyWebShareSucceed(final int code) {
        try {
            if (null != mWebView) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mWebView.loadUrl("javascript:shareComplete(" + code + ")");
                }
                else {
                    mWebView.evaluateJavascript("shareComplete(" + code + ")", new ValueCallback() {

                        @Override
                        public void onReceiveValue(Object value) {
                            handleValue((String) value);
                        }

                        public void handleValue(String value) {
                        }
                    });
                }
            }
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 handles calling. If CALL_PHONE is the first permission and was granted,
        // the number in uri is dialled with ACTION_CALL after the permission is checked again.
        // Otherwise the dialer opens with ACTION_VIEW, or a toast shows when that throws.
        if (1 == requestCode) { //拨号权限
            if (grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            }
            else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch (Exception ex) {
                    ToastUtils.showToast("未打开拨号权限");
                }
            }
        }

        // Completes a permissionReq request. s collects the denied permissions, separated by
        // commas: for [RECORD_AUDIO, CAMERA] with CAMERA denied, s is android.permission.CAMERA
        // and HasPermission is false. Empty result arrays leave s empty, so HasPermission becomes
        // true.
        if (requestCode == ReqCode && PermissionCall != null) {
            String s = "";
            for (int i = 0; i < permissions.length; i++) {
                String p = permissions[i];
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) { //这里把授权失败的权限弹出提示
                    if (s.length() > 0) {
                        s += ",";
                    }
                    s += p;
                }
            }
            HasPermission = s.length() > 0 ? false : true;
            if (!HasPermission) {
                Toast.makeText(getActivity(), "请给app权限:" + s, Toast.LENGTH_LONG).show();
            }
            PermissionCall.run();//权限检查结束回调
            PermissionCall = null;//尽早释放
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Silently drops action when the fragment is detached, so every call routed through here does
     * nothing in that state.
     */
    void runOnUiThread(Runnable action) {
        if (getActivity() != null && action != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * Returns true when it consumed the back press by going back in the WebView history. With no
     * history it reloads the page and still returns false, so the caller handles the back press;
     * the back: URL scheme also ends here.
     */
    public boolean onBackPressed() {
        if (null != mWebView) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
            else {
                onRefresh();
            }
        }
        return false;
    }

    /**
     * Loads a new URL in the existing WebView. Exceptions, such as a null mWebView before
     * onCreateView has run, are swallowed.
     */
    public void reloadUrl(String url) {
        try {
            mWebView.loadUrl(url);
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy(), and the bridge is closed afterwards.
        if (null != mWebView) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        jsBridge.close();
    }

    /**
     * Reflection lookups cached by getSDataCommonParams. They are static, so all instances share
     * them, and they are filled on first use.
     */
    private static Class<?> sensorsDataManagerClass;
    private static Method getInstanceM;
    private static Method getmCommonParamsM;
}
