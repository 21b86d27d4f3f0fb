/*
 * Opens a URL in the H5 web view screen in full screen with the title bar hidden. It pauses the
 * shared MTPlayerManager on every resume. start() adds common parameters to the URL and passes it
 * under the "url" extra.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.media.player.MTPlayerManager;

public class PictureBookPlayActivity extends H5WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window changes come before super.onCreate, because requestWindowFeature must be
        // called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // titleBar belongs to the base class and exists only after super.onCreate, so it is hidden
        // here.
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MTPlayerManager.getInstance(AppContext.instance).pause();// 会停止音频播放
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, PictureBookPlayActivity.class);
        // The URL is rewritten with common parameters before it is stored under the "url" extra.
        intent.putExtra("url", AppInfoUtils.buildUrlWithCommonParams(url));
        activity.startActivity(intent);
    }
}
