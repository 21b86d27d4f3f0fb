/*
 * Receives the answers to the commands sent through IConnectionManager.getBatteryInfo and
 * getDeviceDescInfo.
 */
package com.calnefen.drawinglib.interfaces;

/**
 * Answers to the device information commands
 */
public interface IDrawingBusinessListener {
    void onGetBatteryInfoResponse(int rc, int powerLevel, int powerState);

    void onGetDeviceVersionResponse(int deviceType, String deviceName, String version,
                                    int formatFlag, int firmwareCode);
}
