/*
 * Each constructor only forwards to LrcView, so this view behaves exactly like LrcView and lets
 * layouts refer to it under this package.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.util.AttributeSet;

import me.wcy.lrcview.LrcView;

/**
 * 歌词视图
 */
public class MTLrcView extends LrcView {


    public MTLrcView(Context context) {
        super(context);
    }

    public MTLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTLrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
