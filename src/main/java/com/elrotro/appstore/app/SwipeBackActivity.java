package com.elrotro.appstore.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.do_.am_2;
import me.imid.swipebacklayout.lib.do_.if__2;

/**
 * 侧滑返回
 */
public class SwipeBackActivity extends AppCompatActivity implements if__2 {

    private am_2 swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new am_2(this);
        swipeBackHelper.do__5();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.if__4();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.do__6(id);
        }
        return v;
    }

    /**
     * @return 滑动返回布局控件
     */
    @Override
    public SwipeBackLayout by() {
        return swipeBackHelper.am();
    }

    /**
     * @param enable true 启用滑动返回功能
     *               false 禁用滑动返回功能
     */
    @Override
    public void if__4(boolean enable) {
        by().setEnableGesture(enable);
    }

    /**
     * 滑动关闭当前页面
     */
    @Override
    public void go() {
        me.imid.swipebacklayout.lib.if__2.if__4(this);
        by().do__9();
    }
}
