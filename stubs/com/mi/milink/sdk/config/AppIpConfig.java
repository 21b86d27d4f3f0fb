// Stand-in for the Xiaomi MiLink long-connection SDK (com.mi.milink), which no registry serves.
package com.mi.milink.sdk.config;

import com.mi.milink.sdk.data.ServerProfile;

public class AppIpConfig {
    private final String host;
    private final ServerProfile[] servers;

    public AppIpConfig(String host, ServerProfile[] servers) {
        this.host = host;
        this.servers = servers;
    }

    public String getHost() {
        return host;
    }

    public ServerProfile[] getServers() {
        return servers;
    }
}
