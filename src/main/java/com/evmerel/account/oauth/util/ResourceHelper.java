/*
 * Resolves resource ids by name and type against the context's own package name, so the resources
 * must be packaged in that app.
 */
package com.evmerel.account.oauth.util;

import android.content.Context;

/** Looks up the SDK's resources by name in the host app's package. */
public class ResourceHelper {
    private final Context mContext;
    private final String mPackage;

    public ResourceHelper(Context context) {
        mContext = context;
        mPackage = context.getPackageName();
    }

    private int get(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so every getter
        // yields 0 rather than throwing.
        return mContext.getResources().getIdentifier(name, type, mPackage);
    }

    public int getId(String name) {
        return get(name, "id");
    }

    public int getLayoutId(String name) {
        return get(name, "layout");
    }

    public int getDrawableId(String name) {
        return get(name, "drawable");
    }

    public int getStringId(String name) {
        return get(name, "string");
    }

    public int getColorId(String name) {
        return get(name, "color");
    }

    public int getDimenId(String name) {
        return get(name, "dimen");
    }
}
