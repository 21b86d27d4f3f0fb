/*
 * Command packets for sending: the Builder sets the inherited command and data, and toBytes writes
 * them as one command byte, a four-byte total length and the payload, the same layout
 * Packet.parseHeader reads back. Sequence, offset and label are stored here but toBytes does not
 * write them.
 */
package com.calnefen.drawinglib.data;

/**
 * 命令包
 */
public class CommandPacket extends Packet {

    private int sequence = -1;
    private int offset = -10000;
    private String label = "";

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public byte[] toBytes() {
        // The length counts header and payload together, e.g. 3 data bytes give 4 + 1 + 3 = 8, and
        // null data gives a 5-byte packet.
        int len = TOTAL_SIZE_LENGTH + CMD_LENGTH + ((data != null) ? data.length : 0);
        byte[] value = new byte[len];
        // Only the low 8 bits of command fit in this byte.
        value[0] = (byte)command;
        byte[] totalSize = ByteUtils.intToBytes(len);
        System.arraycopy(totalSize, 0, value, CMD_LENGTH, TOTAL_SIZE_LENGTH);
        if (data != null && data.length > 0) {
            System.arraycopy(data, 0, value, 1 + TOTAL_SIZE_LENGTH, data.length);
        }

        return value;
    }

    public static class Builder {

        CommandPacket packet;

        public Builder() {
            this.packet = new CommandPacket();
        }

        public CommandPacket build() {
            // Returns the same instance each time, so setters called after build still change that
            // packet.
            return this.packet;
        }

        public Builder setCommand(byte command) {
            this.packet.command = command;
            return this;
        }

        public Builder setData(byte[] data) {
            this.packet.data = data;
            return this;
        }

    }


}
