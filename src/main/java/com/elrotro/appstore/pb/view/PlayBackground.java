/*
 * Background for the playback screen, built from stacked full-size children: a hidden back image,
 * a front image that shows the bitmap with center-crop, and a dark overlay on top. setImageBitmap
 * puts the bitmap in the front image and keeps a reference that draw checks. Nothing, the overlay
 * included, is drawn until a bitmap has been set, or while that bitmap is recycled.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 播放页的背景图片，上面盖一层半透明黑色
 */
public class PlayBackground extends FrameLayout {

    private ImageView frontImage;
    private ImageView backImage;
    Bitmap backgroundBitmap;

    public PlayBackground(Context context) {
        super(context);
        frontImage = new ImageView(getContext());
        backImage = new ImageView(getContext());
        frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // FrameLayout draws children in the order they were added, so the front image covers the
        // back one and the overlay added next covers both; -1 is MATCH_PARENT for width and
        // height.
        addView(backImage, new FrameLayout.LayoutParams(-1, -1));
        addView(frontImage, new FrameLayout.LayoutParams(-1, -1));
        View view = new View(getContext());
        // Alpha 0xB0 is 176 of 255, so the black overlay is about 69% opaque.
        view.setBackgroundColor(Color.parseColor("#B0000000"));
        addView(view, new FrameLayout.LayoutParams(-1, -1));
        backImage.setVisibility(GONE);
        frontImage.setVisibility(VISIBLE);
    }

    public PlayBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontImage = new ImageView(getContext());
        backImage = new ImageView(getContext());
        frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backImage, new FrameLayout.LayoutParams(-1, -1));
        addView(frontImage, new FrameLayout.LayoutParams(-1, -1));
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#B0000000"));
        addView(view, new FrameLayout.LayoutParams(-1, -1));
        backImage.setVisibility(GONE);
        frontImage.setVisibility(VISIBLE);
    }

    public PlayBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frontImage = new ImageView(getContext());
        backImage = new ImageView(getContext());
        frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backImage, new FrameLayout.LayoutParams(-1, -1));
        addView(frontImage, new FrameLayout.LayoutParams(-1, -1));
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#B0000000"));
        addView(view, new FrameLayout.LayoutParams(-1, -1));
        backImage.setVisibility(GONE);
        frontImage.setVisibility(VISIBLE);
    }

    /**
     * Passing null, or later recycling the bitmap, makes draw skip the whole view.
     */
    public void setImageBitmap(Bitmap bitmap) {
        frontImage.setVisibility(VISIBLE);
        backgroundBitmap = bitmap;
        frontImage.setImageBitmap(bitmap);
    }


    /**
     * Drawing an ImageView whose bitmap has been recycled throws at draw time, which this check
     * avoids.
     */
    @Override
    public void draw(Canvas canvas) {
        // Skip drawing until a usable bitmap has been set
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
            super.draw(canvas);
    }
}
