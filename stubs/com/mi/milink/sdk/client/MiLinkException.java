// Stand-in for the Xiaomi MiLink long-connection SDK (com.mi.milink), which no registry serves.
package com.mi.milink.sdk.client;

public class MiLinkException extends Exception {
    public MiLinkException(String message) {
        super(message);
    }
}
