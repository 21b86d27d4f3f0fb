/*
 * Reads the vivo ROM version from system properties through reflection on
 * android.os.SystemProperties, parses it to a float and caches it in a static field.
 * isAtLeastVersion3 and isVersion251 both go through getOsVersion. A value of -1 means unknown:
 * either nothing has been read yet, or the property was missing or could not be parsed.
 * setOsVersion overwrites the cached value, and getOsVersion returns any positive value without
 * reading the properties again.
 */
package com.vivo.frameworksupportLib.util;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoOsVersion {
    /**
     * -1 marks the version as not known. Any positive value counts as cached and is returned
     * directly.
     */
    private static float osVersion = -1.0f;

    public static boolean isAtLeastVersion3() {
        return getOsVersion() >= 3.0f;
    }
    
    public static boolean isVersion251() {
        // Exact float equality holds because 2.51 arrives either as the 2.51f literal below or
        // through setOsVersion(2.51f).
        return getOsVersion() == 2.51f;
    }

    public static float getOsVersion() {
        if (osVersion > 0.0f) {
            return osVersion;
        }

        String version = getSystemProperty("ro.vivo.os.version", null);
        String displayId = getSystemProperty("ro.vivo.os.build.display.id", null);
        if (!TextUtils.isEmpty(version)) {
            // A base version of "2.5" whose display id ends in "2.5.1" is reported as 2.51. This
            // result is not stored in osVersion, so later calls read both properties again.
            if ("2.5".equals(version) && !TextUtils.isEmpty(displayId) && displayId.endsWith("2.5.1")) {
                return 2.51f;
            }
			
            try {
                // If parsing fails, osVersion keeps its previous value, which is -1 on first use,
                // so callers see a negative version.
                osVersion = Float.parseFloat(version);
            } catch (Exception e) {
            }
        }
        return osVersion;
    }

    /**
     * 覆盖缓存的系统版本号
     * @param osVersion 要设定的Rom版本号
     */
    public static void setOsVersion(float osVersion) {
        VivoOsVersion.osVersion = osVersion;
    }
    
    /**
     * 调用android.os.SystemProperties的get方法获得系统属性
     * 
     * @param key
     *            要获取的属性，如ro.vivo.os.version
     * @param def
     *            值为空时取的默认值
     * @return 正确获取属性则返回对应属性，否则为空串
     */
    private static String getSystemProperty(String key, String def) {
        // The empty string is returned whenever the class or method cannot be found or the call
        // fails. def is only passed on to SystemProperties.get.
        String value = "";
        Class<?> systemPropertiesClass = null;
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (systemPropertiesClass == null) {
            return value;
        }
        Method get = null;
        try {
            get = systemPropertiesClass.getDeclaredMethod("get", new Class[] { String.class, String.class });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (get != null) {
            try {
                value = (String) (get.invoke(null, key, def));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
