/*
 * Converts between big-endian byte arrays and numbers, with byte 0 the most significant; the
 * unsigned reads mask each byte, so results are never negative.
 */
package com.calnefen.drawinglib.data;

/**
 * 字节工具类
 */
public class ByteUtils {

    public static int bytesToUnsignedShort(byte[] bytes) {
        // {0x01, (byte)0xF4} gives 500.
        return ((bytes[1] & 0xff) | ((bytes[0] << 8) & 0xff00));
    }

    public static long bytesToUnsignedInt(byte[] bytes) {
        return (((bytes[3] & 0xff) | ((bytes[2] << 8) & 0xff00)
            | ((bytes[1] << 16) & 0xff0000) | ((bytes[0] << 24) & 0xff000000)) & 0xffffffffL);
    }

    public static int toUnsignedInt(byte x) {
        return ((int)x) & 0xff;
    }

    /**
     * 将一个整形数值按大端顺序转换成 4 个字节
     */
    public static byte[] intToBytes(int number) {
        byte[] src = new byte[4];
        src[0] = (byte)((number>>24) & 0xFF);
        src[1] = (byte)((number>>16) & 0xFF);
        src[2] = (byte)((number>>8) & 0xFF);
        src[3] = (byte)(number & 0xFF);

        return src;
    }



}
