// Stand-in for SwipeBackLayout (me.imid.swipebacklayout, ikew0ng), which no registry serves:
// a plain FrameLayout that remembers whether the swipe gesture is on; finishing by swipe just finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private Activity activity;
    private boolean enable = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnableGesture() {
        return enable;
    }

    public void scrollToFinishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
