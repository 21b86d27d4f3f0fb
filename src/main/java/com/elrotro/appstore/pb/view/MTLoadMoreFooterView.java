package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.am.my;
import com.elrotro.appstore.config.R;

public class MTLoadMoreFooterView extends FrameLayout implements com.aspsine.swipetoloadlayout.an_2,
        com.aspsine.swipetoloadlayout.ax {

    SpinKitView loadingIndicator;

    public MTLoadMoreFooterView(Context context) {
        super(context);
    }

    public MTLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingIndicator = findViewById(R.id.SpinKitView);
        loadingIndicator.setIndeterminateDrawable(new my());
        loadingIndicator.getIndeterminateDrawable().stop();
    }

    @Override
    public void do__5(int status, boolean autoLoadMore, boolean enable) {
    }

    @Override
    public void if__4() {
        loadingIndicator.getIndeterminateDrawable().stop();
    }

    @Override
    public void am() {
        loadingIndicator.getIndeterminateDrawable().start();
    }

    @Override
    public void an() {
    }

    @Override
    public void at() {
        loadingIndicator.getIndeterminateDrawable().stop();
    }

    @Override
    public void do__6() {
        loadingIndicator.getIndeterminateDrawable().start();
    }
}
