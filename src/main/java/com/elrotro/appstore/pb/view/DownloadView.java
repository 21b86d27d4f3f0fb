/*
 * Circular download indicator driven by IDownload callbacks. Status codes 1 and 8 show the
 * ic_download and ic_downloaded drawables. Code 4 draws a grey track, an orange progress arc and
 * pause bars, code 2 draws the track and pause bars, and any other code draws the track with a
 * play triangle. onSizeChanged precomputes the geometry from the smaller side, and the notify
 * methods redraw through postInvalidate.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrotro.appstore.config.R;
import com.elrotro.media.network.IDownload;

import java.io.File;
import java.io.IOException;

public class DownloadView extends AppCompatImageView implements IDownload {
    /**
     * Kept in a field because setTag and getTag are overridden, so the tag is not stored in View's
     * own tag storage.
     */
    private Object tag;
    private Paint paint;
    private float progress, strokeWidth;
    private RectF progressRect = new RectF();
    private Path arrowPath = new Path(), pausePath = new Path();
    /**
     * Starts at 1, so onDraw shows the plain image until another status arrives.
     */
    private int status = 1;

    public DownloadView(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(0xffBBBBBB);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }


    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(0xffBBBBBB);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //状态 8 与 1 直接显示图片资源
        if (status == 8 || status == 1) {
            super.onDraw(canvas);
            return;
        }
        drawTrack(canvas);
        if (status == 4) {
            drawProgress(canvas);
            drawActiveIcon(canvas);
        } else if (status == 2) {
            drawActiveIcon(canvas);
        } else {
            drawIdleIcon(canvas);
        }
    }

    void drawTrack(Canvas canvas) {
        // The paint is shared with the icon methods, which switch it to fill and width 1, so
        // color, style and width are all reset on each call.
        paint.setColor(0xffBBBBBB);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    void drawProgress(Canvas canvas) {
        paint.setColor(0xffFF7656);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Starts at 12 o'clock and sweeps clockwise; a progress of 0.25 gives a 90-degree arc
        // ending at 3 o'clock.
        canvas.drawArc(progressRect, -90, progress * 360, false, paint);
    }

    void drawIdleIcon(Canvas canvas) {
        paint.setColor(0xffBBBBBB);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrowPath, paint);
    }

    void drawActiveIcon(Canvas canvas) {
        paint.setColor(0xffFF7656);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(pausePath, paint);
    }

    private float centerX, centerY, radius;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 120x120 view: div is 120, stroke is 10 and radius is 60 - 10 = 50. The arc
        // rectangle spans 10 to 110, so the arc lies on the track circle.
        int div = Math.min(w, h);
        centerX = w / 2;
        centerY = h / 2;
        strokeWidth = div / 12f;
        radius = div / 2 - strokeWidth;
        progressRect.top = (h - (div - strokeWidth * 2)) / 2f;
        progressRect.left = (w - (div - strokeWidth * 2)) / 2f;
        progressRect.bottom = progressRect.top + (div - strokeWidth * 2);
        progressRect.right = progressRect.left + (div - strokeWidth * 2);
        paint.setStrokeWidth(strokeWidth);

        //等边三角形, 边长约为div/3, 重心位于中心点
        arrowPath.moveTo((float) (centerX - Math.sqrt(3) * (div / 6) / 3), centerY - div / 6);
        arrowPath.lineTo((float) (centerX - Math.sqrt(3) * (div / 6) / 3), centerY + div / 6);
        arrowPath.lineTo((float) (centerX + Math.sqrt(3) * (div / 6) * 2 / 3), centerY);
        arrowPath.lineTo((float) (centerX - (div / 6) * Math.sqrt(3) / 3), centerY - div / 6);
        //两条竖条
        pausePath.moveTo(centerX - div * 3 / 20, centerY - div * 2 / 9);
        pausePath.lineTo(centerX - div * 3 / 20, centerY + div * 2 / 9);
        pausePath.lineTo(centerX - div * 3 / 20 + div / 10, centerY + div * 2 / 9);
        pausePath.lineTo(centerX - div * 3 / 20 + div / 10, centerY - div * 2 / 9);
        pausePath.lineTo(centerX - div * 3 / 20, centerY - div * 2 / 9);
        pausePath.moveTo(centerX + div * 3 / 20, centerY - div * 2 / 9);
        pausePath.lineTo(centerX + div * 3 / 20, centerY + div * 2 / 9);
        pausePath.lineTo(centerX + div * 3 / 20 - div / 10, centerY + div * 2 / 9);
        pausePath.lineTo(centerX + div * 3 / 20 - div / 10, centerY - div * 2 / 9);
        pausePath.lineTo(centerX + div * 3 / 20, centerY - div * 2 / 9);
    }

    @Override
    public void bindView(IDownload iDownload) {

    }

    @Override
    public void notifyProgress(final int max, final int pro) {
        // Uses float division, so 30 of 120 gives 0.25; a max of 0 yields infinity or NaN rather
        // than an exception.
        progress = pro * 1.0f / max;
        postInvalidate();
    }

    @Override
    public void notifyStatus(int status) {
        this.status = status;
        // Only these two codes swap the drawable; the others leave it unchanged and are painted by
        // onDraw.
        if (status == 8 || status == 1) {
            setImageResource(status == 8 ? R.drawable.ic_downloaded : R.drawable.ic_download);
        }
        postInvalidate();
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {

        return tag;
    }

    @Override
    public int getBeginStatus() {
        return 0;
    }

    @Override
    public void setUrl(String s) {

    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void onAsyncSucceed(Handler handler, File file) throws IOException {

    }
}
