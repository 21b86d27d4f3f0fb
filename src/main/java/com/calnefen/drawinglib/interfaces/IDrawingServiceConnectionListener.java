package com.calnefen.drawinglib.interfaces;

/**
 * Connection callbacks of the drawing device
 */
public interface IDrawingServiceConnectionListener {
    void onNoDeviceFoundByMacError(String errMacAddress);

    void onDrawingServiceNotFoundError();

    void onConnectDeviceByNameTimeout(String bleName);

    /**
     * @param previousState BluetoothProfile.STATE_* before
     * @param newState      BluetoothProfile.STATE_* now
     */
    void onDrawingServiceStateChange(int previousState, int newState);

    void onDrawingServiceConnectError(int reason);
}
