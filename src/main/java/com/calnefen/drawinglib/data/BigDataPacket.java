/*
 * Reassembles a payload that arrives in several chunks, then rebuilds the raw point stream as
 * uniform 10-byte frames. parse sizes data from dataLength and copies the first chunk. appendData
 * fills the rest, and filledLength drives isComplete and getProgress. createFullData trims the
 * stream to a frame start picked from the pressure field, then hands it to assembleFrames, which
 * writes its result back into data. headerAligned and retryCount are shared between createFullData
 * and extractPayload so that a failure can retry with the other trim.
 */
package com.calnefen.drawinglib.data;

import android.util.Log;

/**
 * 较大数据包，将数据分多次传输完成，抽象出 BigDataPacket 用来重新组装数据
 */
public class BigDataPacket extends Packet {

    /**
     * 已经填充的长度
     */
    private int filledLength = 0;

    /**
     * Set by extractPayload: true when the first point's pressure was zero and the simple trim was
     * used, so the fallback in createFullData tries the other trim.
     */
    boolean headerAligned = true;
    /**
     * Counts extractPayload passes on inputs of at least 6 bytes; the fallback runs only while it
     * is at most 1.
     */
    int retryCount = 0;

    /**
     * 开始时间
     */
    public long startTime;
    /**
     * 结束时间
     */
    public long endTime;


    public static BigDataPacket parse(byte[] bytes) {
        BigDataPacket packet = new BigDataPacket();
        packet.startTime = System.currentTimeMillis();
        if (bytes != null) {
            Log.e("BigData", "parseData: " + toHexString(bytes));
        }
        // The body starts at the offset parseHeader returns; for example offset 4, dataLength 100
        // and a 20-byte chunk copy 16 bytes, leaving 84 for appendData.
        int offset = parseHeader(packet, bytes);
        packet.data = new byte[packet.dataLength];
        int copyLength = Math.min(bytes.length - offset, packet.dataLength);
        System.arraycopy(bytes, offset, packet.data, 0, copyLength);
        packet.filledLength += copyLength;
        return packet;
    }

    /**
     * Two uppercase digits per byte, zero-padded: {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static final String toHexString(byte[] b) {
        if (b == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        String str = "";
        for (int i = 0; i < b.length; i++) {
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() == 1) {
                str += "0" + s;
            } else {
                str += s;
            }
        }
        return str.toUpperCase();
    }

    /**
     * 拼接多一个包的数据
     */
    public boolean appendData(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            int remainSize = dataLength - filledLength;
            int len = bytes.length;
            // Copies at most the remaining space, so surplus bytes in the last chunk are dropped
            // and data is never overrun.
            if (remainSize <= len) {
                System.arraycopy(bytes, 0, data, filledLength, remainSize);
                filledLength += remainSize;
            } else {
                System.arraycopy(bytes, 0, data, filledLength, len);
                filledLength += len;
            }

            return isComplete();
        } else {
            // With no bytes, this returns true while data is still outstanding, not whether the
            // packet is complete.
            return (dataLength - filledLength) > 0 ? true : false;
        }
    }

    public boolean isComplete() {
        // An unsized packet is never complete, although getProgress reports 100 for it.
        if (dataLength == 0) {
            return false;
        }
        return (dataLength - filledLength <= 0);
    }

    public void markEnd() {
        this.endTime = System.currentTimeMillis();
    }

    public long getElapsedTime() {
        return this.endTime - this.startTime;
    }

    /**
     * Null or empty input comes back unchanged. A Throwable from the first attempt triggers one
     * retry with the other trim, chosen by headerAligned; once retryCount exceeds 1 the result is
     * null, and a failure inside the retry propagates.
     */
    public byte[] createFullData(byte[] data) {
        if (data != null && data.length != 0) {
            try {
                byte[] cleanData = extractPayload(data);
                return assembleFrames(cleanData);
            } catch (Throwable e) {
                Log.e("BigData", "createFullData: ", e);
                if (retryCount <= 1) {
                    if (headerAligned) {
                        return assembleFrames(trimToFrameStart(data));
                    } else {
                        return assembleFrames(trimToFrameStartSimple(data));
                    }
                } else {
                    return null;
                }
            }
        }

        return data;
    }

    private byte[] extractPayload(byte[] data) {
        if (data.length < 6) {
            return data;
        }

        retryCount++;

        // A positive first pressure means the stream starts mid-stroke, so the full trim skips
        // ahead to the next point whose pressure rises from zero.
        int currentP = readPValue(data);
        if (currentP > 0) {
            headerAligned = false;
            return trimToFrameStart(data);
        } else {
            headerAligned = true;
            return trimToFrameStartSimple(data);
        }
    }

    /**
     * Unsigned big-endian add of 8: 0x00000064 becomes 0x0000006C, and 0xFFFFFFFC wraps to
     * 0x00000004 through the int cast.
     */
    private byte[] addEightToLength(byte[] lengthBytes) {
        long length = 0;
        length = ByteUtils.bytesToUnsignedInt(lengthBytes);

        length = length + 8;

        return ByteUtils.intToBytes((int)length);
    }

    /**
     * Big-endian uint16 at offsets 4 and 5, the pressure slot of the point layout; needs at least
     * 6 bytes.
     */
    private int readPValue(byte[] data) {
        byte[] pBytes = new byte[PointData.COORDINATE_LENGTH];
        System.arraycopy(data, 4, pBytes, 0, PointData.COORDINATE_LENGTH);
        return ByteUtils.bytesToUnsignedShort(pBytes);
    }

    /**
     * Steps through pressure slots 6 bytes apart and cuts 4 bytes before the first positive
     * pressure that follows a zero, so x and y are kept. With pressure 0 at offset 4 and 50 at
     * offset 10, a 16-byte input keeps its last 10 bytes. If nothing matches, the loop runs out
     * and null is returned.
     */
    private byte[] trimToFrameStart(byte[] data) {
        byte[] pBytes = new byte[PointData.COORDINATE_LENGTH];
        int i = 4;
        int firstZero = 0;
        int currentP = 0;
        for (; i + PointData.COORDINATE_LENGTH <= data.length; i += 6) {
            System.arraycopy(data, i, pBytes, 0, PointData.COORDINATE_LENGTH);
            currentP = ByteUtils.bytesToUnsignedShort(pBytes);

            if (currentP == 0) {
                firstZero = 1;
            } else if (currentP > 0) {

                if (firstZero == 1) {
                    i = i - 4;
                    break;
                }

            }

        }
        if (i + PointData.COORDINATE_LENGTH > data.length) {
            return null;
        }
        byte[] cleanData = new byte[data.length - i];
        System.arraycopy(data, i, cleanData, 0, cleanData.length);
        return cleanData;
    }

    /**
     * Same cut as trimToFrameStart, but at the first positive pressure, with no zero needed before
     * it.
     */
    private byte[] trimToFrameStartSimple(byte[] data) {
        byte[] pBytes = new byte[PointData.COORDINATE_LENGTH];
        int i = 4;
        int currentP = 0;
        for (; i + PointData.COORDINATE_LENGTH <= data.length; i += 6) {
            System.arraycopy(data, i, pBytes, 0, PointData.COORDINATE_LENGTH);
            currentP = ByteUtils.bytesToUnsignedShort(pBytes);

            if (currentP > 0) {
                i = i - 4;
                break;
            }

        }
        if (data.length < i + PointData.COORDINATE_LENGTH) {
            return null;
        }
        byte[] cleanData = new byte[data.length - i];
        System.arraycopy(data, i, cleanData, 0, cleanData.length);
        return cleanData;
    }


    /**
     * 重新组装点帧：每帧 10 字节，只有 6 字节的点用上一帧的时间戳加 8 补齐
     */
    byte[] assembleFrames(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        byte[] cbFrameBytes = null;

        int len = data.length;

        // One 10-byte frame per 6 input bytes plus one frame; each frame consumes at least 6
        // bytes, so a 26-byte input gets 50 bytes and fills at most 40.
        cbFrameBytes = new byte[(int)(len / 6.0f + 1) * 10];

        byte[] tempBytes = new byte[10];


        byte[] pBytes = new byte[PointData.COORDINATE_LENGTH];
        byte[] timeBytes = new byte[PointData.TIME_LENGTH];


        // The first 10 bytes are taken as a full frame, and its timestamp seeds timeBytes.
        System.arraycopy(data, 0, tempBytes, 0, tempBytes.length);
        System.arraycopy(tempBytes, 4, pBytes, 0, PointData.COORDINATE_LENGTH);
        System.arraycopy(tempBytes, 6, timeBytes, 0, timeBytes.length);

        int pValue = ByteUtils.bytesToUnsignedShort(pBytes);

        System.arraycopy(tempBytes, 0, cbFrameBytes, 0, tempBytes.length);

        //总j：标记拷贝原始字节中的位移
        int j = 10;
        // 数组下标
        int seq = 10;
        while (j < len) {

            //后续的帧无法形成时
            if (len - j < 10) {
                // On a short tail only len - j bytes are refreshed; the rest of tempBytes keeps
                // the previous step's bytes.
                System.arraycopy(data, j, tempBytes, 0, len - j);
            } else {
                System.arraycopy(data, j, tempBytes, 0, 10);

            }

            int currentP = readPValue(tempBytes);
            Log.e("BigData", "createFullData: pValue = " + currentP);

            //当前点压力值大于 0 且前一个点压力值不大于 0 时
            if (currentP > 0 && pValue <= 0) {
                System.arraycopy(tempBytes, 6, timeBytes, 0, timeBytes.length);
                System.arraycopy(tempBytes, 0, cbFrameBytes, seq, tempBytes.length);
                //完整帧，位移 10 字节
                j += 10;
            } else {

                // Any other point is 6 bytes, and its time is the previous time plus 8. A frame
                // with pressure 30 and time 100, followed by points with pressure 40 and 45,
                // yields times 108 and 116: 22 input bytes become 30.
                timeBytes = addEightToLength(timeBytes);

                System.arraycopy(timeBytes, 0, tempBytes, 6, timeBytes.length);

                System.arraycopy(tempBytes, 0, cbFrameBytes, seq, tempBytes.length);

                //时间戳由上一帧补齐，位移 6 字节，即下一个点
                j += 6;
            }
            seq += 10;

            pValue = currentP;


        }

        if (seq <= cbFrameBytes.length) {
            this.data = new byte[seq];
            System.arraycopy(cbFrameBytes, 0, this.data, 0, seq);
            return this.data;
        }

        return null;
    }

    public int getProgress() {
        if (filledLength - dataLength >= 0) {
            return 100;
        }

        // For example 300 of 1000 bytes gives 30; a zero dataLength returns 100 above, so it never
        // divides by zero.
        return (int)((filledLength + 0.0f) / dataLength * 100);
    }

    public int getFilledLength() {
        return filledLength;
    }
}
