package com.calnefen.drawinglib;

/**
 * Transfer options of the library.
 */
public final class TransferConfig {

    private TransferConfig() {
    }

    /**
     * When true, synced note pages are rebuilt into whole point frames
     * (BigDataPacket.createFullData) before they are handed out; otherwise the raw page is used.
     */
    public static volatile boolean fullDataEnabled = false;
}
