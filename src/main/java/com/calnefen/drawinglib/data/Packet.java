/*
 * Base packet that holds the decoded command, lengths and payload shared by command and event
 * packets. The layout on the wire is one command byte, then a four-byte total length, then the
 * data; parseHeader decodes that header for subclasses.
 */
package com.calnefen.drawinglib.data;

/**
 * 数据包
 */
public class Packet {

    public static final int TOTAL_SIZE_LENGTH = 4;
    public static final int CMD_LENGTH = 1;

    public static final int MTU_LENGTH = 20;
    /**
     * 20 - 4 - 1 = 15 payload bytes fit in one MTU.
     */
    public static final int DATA_MTU_LENGTH = MTU_LENGTH - TOTAL_SIZE_LENGTH - CMD_LENGTH;


    /**
     * 标记指令数据的命令
     */
    public int command;
    /**
     * 包的总长度（包括 命令 总字节数 以及 数据）
     */
    public int totalLength;

    /**
     * 包的头部信息
     */
    public byte[] heads = new byte[TOTAL_SIZE_LENGTH + CMD_LENGTH];

    /**
     * 包的数据长度 = totalSize - heads.length
     */
    public int dataLength;
    /**
     * 数据包的数据
     */
    public byte[] data;

    public int dataType;


    protected static int parseHeader(Packet packet, byte[] bytes) {
        if (bytes != null && bytes.length >= TOTAL_SIZE_LENGTH + CMD_LENGTH) {
            // heads gets a raw copy of the first five bytes only when the input is at least that
            // long.
            System.arraycopy(bytes, 0, packet.heads, 0, packet.heads.length);
        }
        packet.command = ByteUtils.toUnsignedInt(bytes[0]);

        byte[] totalSizeBytes = new byte[TOTAL_SIZE_LENGTH];
        System.arraycopy(bytes, 1, totalSizeBytes, 0, TOTAL_SIZE_LENGTH);
        packet.totalLength = (int)ByteUtils.bytesToUnsignedInt(totalSizeBytes);
        // For a total length of 12, dataLength is 12 - 1 - 4 = 7.
        packet.dataLength = packet.totalLength - CMD_LENGTH - TOTAL_SIZE_LENGTH;
        // Index where the payload starts, which callers use as the copy offset.
        return TOTAL_SIZE_LENGTH + CMD_LENGTH;
    }

}
