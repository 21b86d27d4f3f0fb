/*
 * Reads a public static field's value through reflection, given the class and field names.
 */
package com.vivo.utils;

import java.lang.reflect.Field;

public class ReflectionHelper
{
    public static Object getStaticProperty(String className , String propertyName )
            throws ClassNotFoundException  , IllegalAccessException , NoSuchFieldException
    {
        Class ownerClass = Class.forName(className);
        Field field =  ownerClass.getField(propertyName);
        // The receiver argument is ignored for a static field.
        return field.get(ownerClass);
    }
}
