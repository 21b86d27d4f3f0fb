// Stand-in for the SVGAPlayer library (com.opensource.svgaplayer), which no registry serves:
// an ImageView that plays an SVGADrawable; here it only keeps the animating flag.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private boolean isAnimating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        isAnimating = true;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    private SVGACallback callback;

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void stopAnimation() {
        if (isAnimating) {
            isAnimating = false;
            if (callback != null) {
                callback.onFinished();
            }
        }
    }
}
