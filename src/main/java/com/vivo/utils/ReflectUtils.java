/*
 * Wraps reflection lookups and calls so that checked failures are logged at debug level and become
 * null or false instead of exceptions. Callers therefore cannot tell a failed lookup or call from
 * a method or field whose value is itself null.
 */
package com.vivo.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    public static Class getClass(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first successful lookup.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            VLog.d(TAG, className + "is not found!");
            return null;
        }
    }

    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            VLog.d(TAG, className + "is not found!");
            return false;
        }
    }

    public static Method getMethod(Class cls, String method, Class[] parTyps) {
        // getMethod finds public methods including inherited ones; getDeclaredMethod then finds
        // any access level, but only methods declared on cls itself.
        try {
            return cls.getMethod(method, parTyps);
        } catch (NoSuchMethodException e) {
            VLog.d(TAG, e.toString());
        }
        try {
            return cls.getDeclaredMethod(method, parTyps);
        } catch (NoSuchMethodException e) {
            VLog.d(TAG, e.toString());
        }
        return null;
    }

    public static Object invokeMethod(Object obj, Method m, Object... args) {
        try {
            // setAccessible lets non-public methods found through getDeclaredMethod be called;
            // pass null as obj for a static method. An exception thrown by the method itself
            // arrives as InvocationTargetException and also yields null.
            m.setAccessible(true);
            return m.invoke(obj, args);
        } catch (IllegalAccessException e) {
            VLog.d(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            VLog.d(TAG, e.toString());
        } catch (InvocationTargetException e) {
            VLog.d(TAG, e.toString());
        }
        return null;
    }

    public static Object getFieldValue(Class cls, Object obj, String fieldName) {
        try {
            Field field;
            try {
                field = cls.getField(fieldName);
            } catch (NoSuchFieldException e) {
                // not public: fall back to the declared field
                field = cls.getDeclaredField(fieldName);
            }
            field.setAccessible(true);
            return field.get(obj);
        } catch (NoSuchFieldException e) {
            VLog.d(TAG, e.toString());
        } catch (IllegalAccessException e) {
            VLog.d(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            VLog.d(TAG, e.toString());
        }
        return null;
    }
}
