/*
 * Parses incoming event packets: Packet.parseHeader decodes the header, and the payload is copied
 * only if it fits in one MTU's data part.
 */
package com.calnefen.drawinglib.data;

import android.util.Log;

/**
 * 事件包
 */
public class EventPacket extends Packet {

    public static EventPacket parse(byte[] bytes) {
        EventPacket packet = new EventPacket();
        int offset = parseHeader(packet, bytes);

        // 15 equals DATA_MTU_LENGTH (20 - 4 - 1); a longer payload makes parse return null.
        if (packet.dataLength > 15) {
            Log.e("Event", "parseData: Warning!! Event data length bigger than the data mtu size " + "" +
                "" + "" + "" + "" + "" + "" + ""
                + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "" + "15");
            return null;
        }

        packet.data = new byte[packet.dataLength];
        System.arraycopy(bytes, offset, packet.data, 0, packet.dataLength);
        return packet;
    }

}
