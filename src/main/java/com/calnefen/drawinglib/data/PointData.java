/*
 * Decodes one 10-byte point record into a Point, reading x, y and pressure as big-endian unsigned
 * 16-bit values and the timestamp as an unsigned 32-bit value.
 */
package com.calnefen.drawinglib.data;

/**
 * 点数据类
 */
public class PointData extends Packet {

    /**
     * 时间位数
     */
    public static final int TIME_LENGTH = 4;
    /**
     * x y 坐标位数
     */
    public static final int COORDINATE_LENGTH = 2;


    /**
     * @param data（2+2+2+4=10）
     *               data[] 解析点数据
     *               data[0]-data[1] :uint16 x坐标
     *               data[2]-data[3] :uint16 y坐标
     *               data[4]-data[5] :uint16 压力值
     *               data[6]-data[9] :uint32 时间戳
     */
    public static Point parseData(byte[] data) {
        // Offsets come from the length constants: pressure starts at COORDINATE_LENGTH * 2 = 4 and
        // time at COORDINATE_LENGTH * 3 = 6, so data must hold at least 10 bytes.
        Point point = new Point();

        byte[] xByte = new byte[COORDINATE_LENGTH];
        System.arraycopy(data, 0, xByte, 0, COORDINATE_LENGTH);
        point.x = ByteUtils.bytesToUnsignedShort(xByte);

        byte[] yByte = new byte[COORDINATE_LENGTH];
        System.arraycopy(data, COORDINATE_LENGTH, yByte, 0, COORDINATE_LENGTH);
        point.y = ByteUtils.bytesToUnsignedShort(yByte);

        byte[] pressureByte = new byte[COORDINATE_LENGTH];
        System.arraycopy(data, COORDINATE_LENGTH * 2, pressureByte, 0, COORDINATE_LENGTH);
        point.pressure = ByteUtils.bytesToUnsignedShort(pressureByte);

        byte[] rawTime = new byte[TIME_LENGTH];
        System.arraycopy(data, COORDINATE_LENGTH * 3, rawTime, 0, TIME_LENGTH);
        point.time = ByteUtils.bytesToUnsignedInt(rawTime);

        return point;
    }

    public static class Point {
        public int x;
        public int y;
        /**
         * A long holds the whole unsigned 32-bit range, which an int cannot.
         */
        public long time;
        public int pressure;
    }

}
