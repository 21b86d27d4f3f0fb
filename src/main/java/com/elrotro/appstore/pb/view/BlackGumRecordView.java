/*
 * Fresco SimpleDraweeView subclass that adds no behavior of its own. Every constructor passes its
 * arguments unchanged to the matching SimpleDraweeView constructor, and onDraw only calls the
 * superclass, so loading and drawing are those of the base view.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class BlackGumRecordView extends SimpleDraweeView {
    /**
     * Takes a hierarchy built in code instead of one read from XML attributes.
     */
    public BlackGumRecordView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public BlackGumRecordView(Context context) {
        super(context);
    }

    public BlackGumRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlackGumRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BlackGumRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
