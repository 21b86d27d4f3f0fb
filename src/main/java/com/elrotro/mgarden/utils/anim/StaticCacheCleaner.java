package com.elrotro.mgarden.utils.anim;

import com.elrotro.mgarden.chapter.CourseDownloadView;

/** Drops what the older version's screens keep in static fields when the game is disposed. */
public final class StaticCacheCleaner {
    private StaticCacheCleaner() {
    }

    public static void clear() {
        CourseDownloadView.cancelAll();
        if (CourseDownloadView.font != null) {
            CourseDownloadView.font.dispose();
            CourseDownloadView.font = null;
        }
    }
}
