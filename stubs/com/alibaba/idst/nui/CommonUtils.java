// Stand-in for the Alibaba intelligent-speech SDK's helper (com.alibaba.idst.nui), which no registry
// serves. The SDK ships no model files here: the model folder is made empty under the app's files.
package com.alibaba.idst.nui;

import android.content.Context;

import java.io.File;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "asr_my").getAbsolutePath();
    }

    /** Makes the model folder (there are no model files to copy); false when it cannot be made. */
    public static boolean copyAssetsData(Context context) {
        File dir = new File(getModelPath(context));
        return dir.isDirectory() || dir.mkdirs();
    }
}
