// Stand-in for SwipeBackLayout's Utils (me.imid.swipebacklayout), which no registry serves: translucency is left as it is.
package me.imid.swipebacklayout.lib;

import android.app.Activity;

public class Utils {

    private Utils() {
    }

    /**
     * Empty here, unlike SwipeBackLayout, which makes the activity translucent.
     */
    public static void convertActivityToTranslucent(Activity activity) {
    }

    public static void convertActivityFromTranslucent(Activity activity) {
    }
}
