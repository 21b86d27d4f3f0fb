/*
 * Plays a GIF decoded from a stream with Movie. setGifStream decodes it and resets the clock,
 * onMeasure sizes the view to the GIF, and onDraw picks the frame from the elapsed uptime and asks
 * for another draw, so the GIF loops while the view is drawn.
 */
package com.elrotro.mgarden.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF (the web pages' loading animation), decoded with {@link Movie}.
 */
public class GifView extends View {
    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifStream(InputStream stream) {
        movie = Movie.decodeStream(stream);
        // A start of 0 means "not started"; the next onDraw sets it to the current uptime.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A duration of 0 counts as a 1000 ms loop, so the modulo never divides by zero; for
        // example, 2500 ms elapsed shows time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, 0, 0);
        postInvalidateOnAnimation();
    }
}
