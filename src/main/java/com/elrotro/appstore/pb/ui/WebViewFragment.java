/*
 * Shows a web page in a WebView inside a swipe-to-refresh layout, with a progress bar driven by
 * the page's load progress. onCreateView builds the view tree once and keeps it in rootView, so
 * later calls reuse the same loaded page instead of loading it again. A pull-down gesture calls
 * onRefresh, which reloads the page, and the chrome client hides the bar and stops the refresh
 * spinner when progress reaches 100. Downloads the page starts are handed to another app through a
 * view intent rather than saved here.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.BaseFragment;

public class WebViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    View                  rootView;
    SwipeRefreshLayout    refreshLayout;
    ProgressBar           progressBar;
    WebView               webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, wires the listeners and starts the load; later calls
        // return the cached view, so the page and its scroll and script state survive view
        // recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragmen_mly, container, false);
            refreshLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
            webView = rootView.findViewById(R.id.WebView);
            webView.setWebChromeClient(new ProgressChromeClient());
            progressBar = rootView.findViewById(R.id.ProgressBar);
            // Settings are applied before loadUrl so the first page already loads with JavaScript,
            // storage and the other options turned on.
            initWebSettings();
            webView.loadUrl("http://www.baidu.com");
            refreshLayout.setOnRefreshListener(this);
        }
        return rootView;
    }

    void initWebSettings() {
        WebSettings settings = webView.getSettings();
        webView.requestFocusFromTouch(); // 支持获取手势焦点

        // 监听来自网页的下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Failures are swallowed, for example when no app can handle the link and
                // startActivity throws, so a download attempt leaves the page as it is.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });

        // 不支持缩放
        settings.setSupportZoom(false);

        // 设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // API 19 及以上自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        // 是否允许webview支持js
        settings.setJavaScriptEnabled(true);

        // 支持JS打开新窗口 是否允许webview支持js弹出窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // WEB端数据库操作
        // 设置支持数据库 Enable Database
        settings.setDatabaseEnabled(true);

        settings.setDomStorageEnabled(true);

        // 设置缓存
        settings.setAppCacheEnabled(true);

        // The call exists only from API 17, hence the version guard; with it, media on the page
        // can start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh spinner stays on until onProgressChanged reports 100 for the reloaded page.
        webView.reload();
    }

    class ProgressChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A single zero pixel in ARGB_8888 is fully transparent, so videos show an empty 1x1
            // poster before playback.
            return Bitmap.createBitmap(new int[]{0}, 1, 1, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar shows the percentage, so 40 fills it 40 of 100; at 100 the bar is
            // hidden and any pull-to-refresh spinner is stopped.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming the alert and returning true means no dialog appears and the page's
            // script continues at once.
            result.confirm();
            return true;
        }
    }
}
