/*
 * Activity base that adds swipe-to-go-back by handing the work to a SwipeBackActivityHelper. The
 * helper is built in onCreate and completes its setup in onPostCreate. It then serves view lookup,
 * gesture toggling and the animated finish, so getSwipeBackLayout and its callers need onCreate to
 * have run first.
 */
package com.elrotro.appstore.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * 侧滑返回
 */
public class SwipeBackActivity extends AppCompatActivity implements SwipeBackActivityBase {

    private SwipeBackActivityHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        // Only when the activity's own view tree lacks the id does lookup fall back to the helper;
        // the null check covers calls made before onCreate assigns it.
        if (v == null && swipeBackHelper != null) {
            return (T) swipeBackHelper.findViewById(id);
        }
        return v;
    }

    /**
     * @return 滑动返回布局控件
     */
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    /**
     * @param enable true 启用滑动返回功能
     *               false 禁用滑动返回功能
     */
    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * 滑动关闭当前页面
     */
    @Override
    public void scrollToFinishActivity() {
        // The window is made translucent first so the activity beneath shows through while the
        // layout slides away and finishes.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
