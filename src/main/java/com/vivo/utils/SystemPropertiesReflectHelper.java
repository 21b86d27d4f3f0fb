/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties.get(key,
 * default) through reflection.
 */
package com.vivo.utils;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesReflectHelper
{
    public final static String PROP_MODEL = "ro.product.model";
    public final static String PROP_VERSION = "ro.build.version.bbk";

    /**
     * 返回机型信息
     */
    public static String getModelNum()
    {
        // Falls back to Build.MODEL when the model property is unset.
        return getValue(PROP_MODEL, Build.MODEL);
    }

    /**
     * 通过反射获得系统属性
     */
    public static String getValue(String key, String defaultValue)
    {
        // An empty string, not defaultValue, is returned when the class cannot be loaded or the
        // reflective call fails; defaultValue applies only when SystemProperties itself finds the
        // key unset.
        String value = "";
        Class<?> c = null;
        try
        {
            c = Class.forName("android.os.SystemProperties");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (c == null)
        {
            return "";
        }

        try
        {
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, key, defaultValue));
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    public final static String KEY_VIVO_LOG_CTRL = "persist.sys.log.ctrl";
}
