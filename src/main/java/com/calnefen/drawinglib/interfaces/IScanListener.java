package com.calnefen.drawinglib.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Ble scan callbacks
 */
public interface IScanListener {
    void onLeScanStart();

    void onLeScanEnd();

    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * bluetooth adapter state change (BluetoothAdapter.STATE_*)
     */
    void onBluetoothConnectionStateChange(int previousState, int currentState);
}
