// Stand-in for SpinKit (com.github.ybq.android.spinkit), which no registry serves:
// the loading spinner, drawn as a plain indeterminate ProgressBar.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;

public class SpinKitView extends ProgressBar {
    private Sprite sprite;

    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    public void setIndeterminateDrawable(Sprite d) {
        sprite = d;
        super.setIndeterminateDrawable(d);
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        // Constructors here ignore the library's style and colour attributes; unset, a blank
        // Circle comes back.
        if (sprite == null) {
            sprite = new Circle();
        }
        return sprite;
    }
}
