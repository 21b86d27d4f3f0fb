// Stand-in for the Xiaomi MiLink long-connection SDK (com.mi.milink), which no registry serves.
// There is no MiLink channel here: every send fails with MiLinkException, and the SDK falls back to HTTP.
package com.mi.milink.sdk.client;

import com.mi.milink.sdk.aidl.PacketData;

public class MiLinkChannelClientCompat {
    public PacketData sendSync(PacketData packet, int timeoutMillis) throws MiLinkException {
        throw new MiLinkException("no MiLink channel for " + (packet == null ? null : packet.getCommand()));
    }
}
