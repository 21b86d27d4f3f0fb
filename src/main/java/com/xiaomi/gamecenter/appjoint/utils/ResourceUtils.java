/*
 * Looks up resource IDs of several types by name against the context's package and, through
 * reflection on the generated R classes, styleable attribute arrays and indices. Every method
 * first passes its arguments to PatchProxy with changeQuickRedirect and a method-specific number,
 * returning the proxy's result when isSupported is set; only otherwise does its own lookup run.
 * The identifier lookups return 0 for unknown names, and the reflective ones return null or 0 on
 * any failure.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.reflect.Field;

public class ResourceUtils {
    /**
     * Passed to every PatchProxy.proxy call below; a method's own body runs only when the returned
     * result is not marked isSupported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static int getStringId(Context context, String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null , changeQuickRedirect, true, 1409, new Class[] {Context.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // getIdentifier searches only the package named by context.getPackageName(), so a resource
        // that exists only under another package resolves to 0.
        return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
    }
    public static int getDrawableId(Context context, String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null , changeQuickRedirect, true, 1410, new Class[] {Context.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }


    public static int getIdId(Context context, String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null , changeQuickRedirect, true, 1411, new Class[] {Context.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(name, "id",
                context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null , changeQuickRedirect, true, 1413, new Class[] {Context.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(name, "layout",
                context.getPackageName());
    }
    public static int getColorId(Context context, String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null , changeQuickRedirect, true, 1415, new Class[] {Context.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(name, "color",
                context.getPackageName());
    }
    public static int getAnimatorId(Context context,String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null , changeQuickRedirect, true, 1417, new Class[] {Context.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // The type must be exactly "animator"; a resource stored under the anim type does not
        // match, and 0 comes back.
        return context.getResources().getIdentifier(name, "animator",
                context.getPackageName());
    }

    public static int[] getStyleableArray(Context context,
                                          String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null , changeQuickRedirect, true, 1419, new Class[] {Context.class, String.class}, int[].class);
        if (result.isSupported) {
            return (int[]) result.result;
        }
        // Requires the generated R class to sit in a package equal to the runtime package name;
        // otherwise Class.forName throws, the Throwable is printed and null is returned.
        try {
            Class class1 = Class.forName(context
                    .getPackageName() + ".R$styleable");
            Field[] fields = class1.getFields();
            Field[] arrayOfField1 = fields;
            int i = arrayOfField1.length;
            // Linear scan over the public fields of R$styleable; the first field whose name equals
            // name exactly is read statically with get(null) and cast to int[], so passing the
            // name of an index field instead of an array field throws, and the catch turns that
            // into null.
            for (int j = 0; j < i; j++) {
                Field localField = arrayOfField1[j];
                if (localField.getName().equals(name))
                    return (int[]) localField.get(null);
            }
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
        // Reached both when no field matched and after any caught failure, so callers cannot tell
        // those two cases apart.
        return null;
    }

    public static int getStyleableId(Context context,
                                     String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name}, null , changeQuickRedirect, true, 1420, new Class[] {Context.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Unlike getStyleableArray, this walks R's nested classes and picks the one whose simple
        // name is styleable, reaching the same R$styleable by a different route.
        String packString = context.getPackageName() + ".R";
        try {
            Class rClass = Class.forName(packString);
            Class[] localClasses = rClass.getClasses();
            for (Class innerClass : localClasses) {
                if (!(innerClass.getSimpleName().equals("styleable")))
                    continue;
                Field[] localFields = innerClass.getFields();
                // The first matching field is returned as an Integer; if the match is an int[]
                // array field the cast throws, and the result falls through to 0.
                for (Field localField : localFields)
                    if (localField.getName().equals(name))
                        return (Integer) localField.get(null);
            }
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
        return 0;
    }
}
