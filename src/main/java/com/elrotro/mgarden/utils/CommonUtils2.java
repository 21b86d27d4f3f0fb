/*
 * Static helpers with no shared state: one turns a byte count into a megabyte string, one converts
 * dp to pixels using the system display density, and one builds a Chinese message for a numeric
 * SDK error code.
 */
package com.elrotro.mgarden.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class CommonUtils2 {


    /**
     * Divides by 1048576 (2^20) and keeps two decimals, so 1572864 bytes gives "1.50MB";
     * String.format uses the default locale, so the decimal separator may differ.
     */
    public static String formatSize(long size) {
        float size2 = ((float) size) / 1048576f;
        return String.format("%.2fMB", size2);
    }

    /**
     * 把dp换成px
     */
    public static int dpToPx(float dp) {
        // Resources.getSystem() needs no Context, but it reflects the system display metrics, not
        // any per-app configuration.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 is 27.5 + 0.5 = 28.0, giving 28.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * The result always begins with the code prefix plus the number; key only changes the text for
     * 240005, and any unlisted code gets the generic text.
     */
    public static String getErrorMessage(int i, String key) {
        String code = "错误码:" + i;
        switch (i) {
            case 140001:
                code += " 错误信息: 引擎未创建, 请检查是否成功初始化, 详情可查看运行日志.";
                break;
            case 140008:
                code += " 错误信息: 鉴权失败, 请关注日志中详细失败原因.";
                break;
            case 140011:
                code += " 错误信息: 当前方法调用不符合当前状态, 比如在未初始化情况下调用pause接口.";
                break;
            case 140013:
                code += " 错误信息: 当前方法调用不符合当前状态, 比如在未初始化情况下调用pause接口.";
                break;
            case 140900:
                code += " 错误信息: tts引擎创建失败, 请检查资源路径和资源文件是否正确.";
                break;
            case 140901:
                code += " 错误信息: tts引擎初始化失败, 请检查使用的SDK是否支持离线语音合成功能.";
                break;
            case 140903:
                code += " 错误信息: tts引擎创建失败, 请检查资源路径和资源文件是否正确.";
                break;
            case 140908:
                code += " 错误信息: 发音人资源无法获得正确采样率, 请检查发音人资源是否正确.";
                break;
            case 140910:
                code += " 错误信息: 发音人资源路径无效, 请检查发音人资源文件路径是否正确.";
                break;
            case 144003:
                code += " 错误信息: token过期或无效, 请检查token是否有效.";
                break;
            case 144006:
                code += " 错误信息: 云端返回未分类错误, 请看详细的错误信息.";
                break;
            case 170008:
                code += " 错误信息: 鉴权成功, 但是存储鉴权信息的文件路径不存在或无权限.";
                break;
            case 170806:
                code += " 错误信息: 请设置SecurityToken.";
                break;
            case 170807:
                code += " 错误信息: SecurityToken过期或无效, 请检查SecurityToken是否有效.";
                break;
            case 240005:
                // Calling equals on the literal keeps a null key from throwing; null falls to the
                // invalid-parameter text.
                if ("init".equals(key)) {
                    code += " 错误信息: 请检查appkey、akId、akSecret等初始化参数是否无效或空.";
                } else {
                    code += " 错误信息: 传入参数无效, 请检查参数正确性.";
                }
                break;
            case 240011:
                code += " 错误信息: SDK未成功初始化.";
                break;
            case 240068:
                code += " 错误信息: 403 Forbidden, token无效或者过期.";
                break;
            case 240070:
                code += " 错误信息: 鉴权失败, 请查看日志确定具体问题, 特别是关注日志 E/iDST::ErrMgr: errcode=.";
                break;
            case 999999:
                code += " 错误信息: 库加载失败, 可能是库不支持当前activity, 或库加载时崩溃, 可详细查看日志判断.";
                break;
            case 41010105:
                code += " 错误信息: 长时间未收到人声，触发静音超时.";
                break;
            // Unlisted codes, including ones near listed values, still return a message rather
            // than failing.
            default:
                code += " 未知错误信息, 请查看官网错误码和运行日志确认问题.";
                break;
        }
        return code;
    }
}
