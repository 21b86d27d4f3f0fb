/*
 * Returns the object's text with "token" replaced by "m_m" and "openid" by "iopen"; a null input
 * yields an empty string.
 */
package com.vivo.utils;

public class StringUtils
{
    public static String processUrl(Object url){
        String str = "";
        try{
            str = url.toString();
            str = str.replaceAll("token","m_m");
            str = str.replaceAll("openid","iopen");
        }catch (Exception e){
        }
        return str;
    }
}
