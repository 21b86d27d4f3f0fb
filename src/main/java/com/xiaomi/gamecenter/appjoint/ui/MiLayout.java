/*
 * Base for SDK screens. The constructor finds the host Activity, reads the SDK's app info and the
 * DataAction from the intent, then asks the subclass for its body view and adds it. Subclasses
 * record the outcome with the setResult methods, which write into that same DataAction. MiActivity
 * later hands it to ActionTransfor.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;

/** One SDK screen shown by {@link MiActivity}: a root layout with a body the subclass creates. */
public abstract class MiLayout extends RelativeLayout {
    public final Activity activity;
    public final MiAppInfo appInfo;
    public final RelativeLayout rootView;
    public View bodyView;
    private final ActionTransfor.DataAction dataAction;

    public MiLayout(Context context, Intent data) {
        super(context);
        this.activity = findActivity(context);
        this.rootView = this;
        MiAppInfo info = null;
        try {
            // An IllegalStateException from getMiAppInfo leaves appInfo null, so subclasses must
            // allow for that.
            info = MiCommplatform.getInstance().getMiAppInfo();
        } catch (IllegalStateException ignored) {
        }
        this.appInfo = info;
        // Without the action extra, dataAction is null and every setResult variant does nothing.
        this.dataAction = data == null ? null : (ActionTransfor.DataAction) data.getParcelableExtra(ActionTransfor.EXTRA_ACTION);
        // Called from this constructor, so subclass field initialisers have not run yet when
        // createContentView executes.
        this.bodyView = createContentView();
        if (bodyView != null) {
            addView(bodyView, createLayoutParams());
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the wrapper chain through getBaseContext until it meets an Activity. A plain
        // Context, or a chain with no Activity, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public final ActionTransfor.DataAction getDataAction() {
        return dataAction;
    }

    public final void setResult(ActionTransfor.ActionResult result, int resultCode) {
        if (dataAction != null) {
            dataAction.result = result;
            dataAction.resultCode = resultCode;
        }
    }

    public final void setResult(int resultCode) {
        if (dataAction != null) {
            dataAction.resultCode = resultCode;
        }
    }

    public final void setActionResult(ActionTransfor.ActionResult result) {
        if (dataAction != null) {
            dataAction.result = result;
        }
    }

    /** Ends the host screen, handing the action back. */
    public static void finishActivity(Context context) {
        Activity host = findActivity(context);
        // A context with no Activity does nothing, and a host already finishing is not finished
        // again.
        if (host != null && !host.isFinishing()) {
            host.finish();
        }
    }

    public static void closeActivity(Activity activity) {
        finishActivity(activity);
    }

    public abstract void checkLoginOnResume();

    public abstract RelativeLayout.LayoutParams createLayoutParams();

    public abstract View createContentView();

    public abstract void hideBody();

    public abstract void release();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets MiActivity fall back to its default key handling.
        return false;
    }
}
