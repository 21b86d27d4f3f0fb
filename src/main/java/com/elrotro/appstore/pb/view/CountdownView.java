/*
 * Text view drawn over a red filled circle whose diameter is the view's width. It is kept square
 * by resizing its layout params to the larger side.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public class CountdownView extends AppCompatTextView {

    private Paint paint;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the size from the last layout pass, not the new measurement. An 80x40 view gets
        // 80x80 params and becomes square on the layout that setLayoutParams requests.
        if (getWidth() != getHeight()) {
            int len = Math.max(getWidth(), getHeight());
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = len;
            lp.width = len;
            setLayoutParams(lp);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn before super so the text appears on top of the circle.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        super.draw(canvas);
    }

    public void onCountdownStart() {

    }

    public void onCountdownEnd() {

    }
}
