// Stand-in for the SVGAPlayer library (com.opensource.svgaplayer), which no registry serves:
// what an SVGAImageView reports while it plays.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
