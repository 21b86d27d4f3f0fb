// Stand-in for the SVGAPlayer library (com.opensource.svgaplayer), which no registry serves:
// the SVGA file parser. This stand-in has no SVGA decoder, so every parse reports onError().
package com.opensource.svgaplayer;

import android.content.Context;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Parses an asset name or a url. */
    public void parse(String assetsNameOrUrl, ParseCompletion callback) {
        if (callback != null) {
            callback.onError();
        }
    }
}
