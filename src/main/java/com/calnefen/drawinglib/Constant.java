package com.calnefen.drawinglib;

import java.util.UUID;

/**
 * Constants of the drawing device protocol.
 */
public final class Constant {

    private Constant() {
    }

    /**
     * Gatt service, characteristic and descriptor ids. The vendor's own ids are not part of this
     * source: these are the ids this build of the library uses, and a device (or its stand-in)
     * must offer the transfer service under them.
     */
    public static final class ServiceUUID {
        /** transfer service: commands, realtime points, small/big data and events */
        public static final UUID TRANSFER_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
        /** write: command packets */
        public static final UUID TRANSFER_CHARACTERISTIC_UUID_WRITE_CMD = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
        /** notify: realtime point data */
        public static final UUID TRANSFER_CHARACTERISTIC_UUID_REALTIME_DATA_NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
        /** notify: command responses (small data) */
        public static final UUID TRANSFER_CHARACTERISTIC_UUID_SMALL_DATA_NOTIFY = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
        /** notify: note sync (big data) */
        public static final UUID TRANSFER_CHARACTERISTIC_UUID_BIG_DATA_NOTIFY = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
        /** notify: pushed events (buttons, low power) */
        public static final UUID TRANSFER_CHARACTERISTIC_UUID_EVENT_NOTIFY = UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb");
        /** firmware update service (Nordic legacy DFU) */
        public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
        /** standard Client Characteristic Configuration descriptor */
        public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
