/*
 * Base activity that builds a full-screen, title-less window around content supplied by a
 * subclass. onCreate reads the "app" parcelable extra into appEntry and stores screen size and
 * density in static fields shared by every instance. It then builds a transparent RelativeLayout
 * root that holds a hidden title bar and, below it, the view returned by createContentView, and
 * installs that root. Each concrete method first asks PatchProxy whether a replacement is
 * supported, and if so returns without running its own body.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public abstract class BaseMiActivity extends Activity {
    public static ChangeQuickRedirect changeQuickRedirect;
    protected MiAppEntry appEntry;
    protected Context context;
    protected static int screenWidth;
    protected static int screenHeight;
    protected Intent intent;
    protected RelativeLayout rootLayout;
    protected RelativeLayout titleBar;
    public static float density;
    public static DisplayMetrics displayMetrics;
    private static final String TAG = Logger.defaultTag + ".BaseMiActivity";

    /**
     * Called once from initView during onCreate, after density and the screen size are set;
     * appEntry is still null here if the intent carried no extras.
     */
    public abstract View createContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 954, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Logger.debugWithTag(TAG, "onCreate");
        changeStatusBar(true);
        this.context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // These static fields are overwritten by each activity created, and initView reads density
        // to size the title bar, so they must be set before initView runs.
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        density = displayMetrics.density;
        this.intent = getIntent();
        if (this.intent.getExtras() != null) {
            this.appEntry = (MiAppEntry) this.intent.getExtras().getParcelable("app");
        }
        // The order matters: initView creates rootLayout, and setContentView below would get null
        // if initView were skipped or reordered.
        initParams();
        initView();
        setContentView(this.rootLayout, createContentViewParams());
    }

    @Override
    public void onStart() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 961, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A zero resource id sets no animation style for this window.
        getWindow().setWindowAnimations(0);
        super.onStart();
    }

    private void changeStatusBar(boolean fullScreen) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(fullScreen ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 957, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (fullScreen) {
            // Because the value equals the mask, setFlags turns that bit on; passing false changes
            // nothing, so this never clears the flag.
            getWindow().setFlags(1024, 1024);
        }
    }

    private void initParams() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 955, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Pixel sizes of the default display, stored in static fields shared by all subclasses.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    }

    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 956, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setBackgroundColor(Color.TRANSPARENT);
        this.titleBar = new RelativeLayout(this);
        // The bar's id is its hash code so the BELOW rule on the content can refer to it; the two
        // values must stay the same.
        this.titleBar.setId(this.titleBar.hashCode());
        this.titleBar.setFocusable(true);
        this.titleBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        this.titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // The bar starts GONE, so it takes no space and the content sits at the top of the root.
        setTitleBarVisible(false);
        // title bar height in dp, scaled by screen density
        this.rootLayout.addView(this.titleBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (density * 50.666668F)));
        // With density 2.0 the bar above gets (int) 101.33 = 101 px, which is used only if it is
        // made visible.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, this.titleBar.hashCode());
        this.rootLayout.addView(createContentView(), contentParams);
    }

    private void setTitleBarVisible(boolean visible) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(visible ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 960, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // GONE rather than INVISIBLE, so a hidden bar does not reserve its height.
        this.titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private RelativeLayout.LayoutParams createContentViewParams() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 959, new Class[0], RelativeLayout.LayoutParams.class);
        // Unless a patch supplies a result, the root fills the window in both directions.
        return result.isSupported ? (RelativeLayout.LayoutParams) result.result : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
}
