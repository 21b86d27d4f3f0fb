// Stand-in for the Xiaomi MiLink long-connection SDK (com.mi.milink), which no registry serves.
package com.mi.milink.sdk.data;

public class ServerProfile {
    private final String serverIP;
    private final int serverPort;
    private final int serverType;
    private final int protocol;

    public ServerProfile(String serverIP, int serverPort, int serverType, int protocol) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.serverType = serverType;
        this.protocol = protocol;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getServerType() {
        return serverType;
    }

    public int getProtocol() {
        return protocol;
    }
}
