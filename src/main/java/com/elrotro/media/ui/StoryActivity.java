/*
 * Shows a full-screen story page whose background is the current track's cover, blurred, taken
 * from the shared MTPlayerManager player. It is launched with uid, token and host extras, which
 * are kept across recreation through the saved-instance bundle. The activity registers itself as a
 * playback callback in onCreate and clears callbacks in onDestroy. Playback status changes refresh
 * the cover. Finishing reports a click event through a static method on the Application, found by
 * reflection.
 */
package com.elrotro.media.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.commit451.nativestackblur.NativeStackBlur;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoryActivity extends AppCompatActivity implements Playback.Callback {

    /**
     * Blurred cover view; its tag holds the URL last loaded, which showUrlBlur compares to skip
     * reloading.
     */
    SimpleDraweeView storyImage;

    public String uid;
    public String token;
    public String host;
    public String channel;
    /**
     * Defaults to 1, the same fallback onCreate uses when the extra or saved value is absent.
     */
    public int versionCode = 1; // 当前apk版本号

    /**
     * 适配 8.0 targetSdkVersion 26系统
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Only on devices reporting release 8.0.0, the app's targetSdkVersion in its
        // ApplicationInfo is overwritten with 26 right after the base context is attached.
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            getApplicationInfo().targetSdkVersion = 26;
        }
    }

    /**
     * Puts only uid, token and host, so an activity started this way reads channel as null and
     * versionCode as 1 in onCreate.
     */
    public static void launcherStory(Activity activity, String uid, String token, String host) {
        Intent intent = new Intent(activity, StoryActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("token", token);
        intent.putExtra("host", host);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh launch, so values come from the intent; otherwise they come
        // back under the same keys that onSaveInstanceState writes.
        if (null == savedInstanceState) {
            uid = getIntent().getStringExtra("uid");
            token = getIntent().getStringExtra("token");
            host = getIntent().getStringExtra("host");
            channel = getIntent().getStringExtra("channel");
            versionCode = getIntent().getIntExtra("versionCode", 1);
        } else {
            uid = savedInstanceState.getString("uid");
            token = savedInstanceState.getString("token");
            host = savedInstanceState.getString("host");
            channel = savedInstanceState.getString("channel");
            versionCode = savedInstanceState.getInt("versionCode", 1);
        }
        // Both singletons are built with the application context before any view work, so the
        // long-lived objects do not hold this activity.
        StoryContentProviderMapper.getInstance(getApplicationContext());//初始化数据库
        MTPlayerManager.getInstance(getApplicationContext());//初始化播放器组建

        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(lp);
        setContentView(R.layout.activity_story);
        setHideVirtualKey(getWindow());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        storyImage = findViewById(R.id.storyImage);
        // With no current track the image stays empty until a playback status change supplies one.
        Track track = MTPlayerManager.getInstance(getApplicationContext()).getCurTack();
        if (track != null) {
            showUrlBlur(storyImage, track.getClass_cover(), 5, 20);
        }
        // Paired with clearCallback in onDestroy.
        MTPlayerManager.getInstance(getApplicationContext()).addCallbacks(this);
    }

    @Override
    public void finish() {
        // super.finish runs first. The event is sent on every finish, not only when the back
        // button is tapped.
        super.finish();
        /**
         * 点返回点击模块事件
         */
        Map<String, String> props = new LinkedHashMap<>();
        props.put("page_name", "2级界面");
        props.put("module_type", "icon导航");
        props.put("module_index", "icon1");
        props.put("module_name", "返回");
        //通过反射,调用 Application 里的静态埋点方法
        try {
            // getDeclaredMethod searches only the concrete Application class, not its
            // superclasses. Invoking with a null receiver works only for a static method. Any
            // failure is printed and swallowed, so finishing is unaffected.
            Method method = getApplication().getClass().getDeclaredMethod("track", String.class, Map.class);
            method.setAccessible(true);
            method.invoke(null, "moduleClick", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showUrlBlur(final SimpleDraweeView draweeView, final String url, final int downsampleMultiple, final int blurRadius) {
        try {
            // The URL is compared with the tag, so repeated calls for the same cover, such as
            // several status changes on one track, do not rebuild the request. A null URL with a
            // non-null tag reaches Uri.parse and throws there, and the catch below absorbs it.
            if (draweeView.getTag() == null || !draweeView.getTag().equals(url)) {
                // 对源图做模糊处理后再交给 Fresco 绘制
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(new BasePostprocessor() {
                            @Override
                            public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
                                // The source is blurred with blurRadius (20 from both callers),
                                // and the base class then copies that result into destBitmap.
                                super.process(destBitmap, NativeStackBlur.process(sourceBitmap, blurRadius));
                            }
                        }).build();
                PipelineDraweeControllerBuilder controllerBuilder =
                        Fresco.newDraweeControllerBuilder().setOldController(draweeView.getController());
                DraweeController controller = controllerBuilder
                        .setImageRequest(request)
                        .build();
                draweeView.setController(controller);
                // The tag is set only after the controller is in place, so a failed build leaves
                // the old tag and the next call retries.
                draweeView.setTag(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uid", uid);
        outState.putString("token", token);
        outState.putString("host", host);
        outState.putString("channel", channel);
        outState.putInt("versionCode", versionCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are applied again on every resume so they are set whenever the
        // screen returns.
        setHideVirtualKey(getWindow());
    }


    @Override
    protected void onDestroy() {
        // Playback is paused only when the activity is really leaving, not when it is recreated
        // for a configuration change. Callbacks are cleared in both cases.
        if (isFinishing()) {
            MTPlayerManager.getInstance(getApplicationContext()).pause();
        }
        MTPlayerManager.getInstance(getApplicationContext()).clearCallback();
        super.onDestroy();

    }

    // 全面屏隐藏虚拟按键
    private void setHideVirtualKey(Window window) {
        int uiOptions = 0;
        // From KitKat, IMMERSIVE_STICKY lets the bars hide again after a swipe reveals them. Older
        // versions use LOW_PROFILE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * This screen reacts only to status changes; the other callbacks do nothing.
     */
    @Override
    public void onCompletion() {

    }

    @Override
    public void onPlaybackStatusChanged(String mediaId, int state) {
        // The current track is read again on each state change, and the tag check in showUrlBlur
        // makes this a no-op while the cover URL stays the same.
        Track track = MTPlayerManager.getInstance(getApplicationContext()).getCurTack();
        if (track != null) {
            showUrlBlur(storyImage, track.getClass_cover(), 5, 20);
        }
    }

    @Override
    public void updatePosition(int position, int duration) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void timedOffChanged(int counttime, int state) {

    }

    @Override
    public void playModeChanged(int mode) {

    }

    @Override
    public void onError(String error) {

    }
}
