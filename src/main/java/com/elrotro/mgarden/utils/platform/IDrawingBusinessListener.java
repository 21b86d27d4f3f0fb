/*
 * Declares the callback reporting a drawing device's version details and battery state.
 */
package com.elrotro.mgarden.utils.platform;

public interface IDrawingBusinessListener {
    void onGetDeviceVersionResponse(int status, String hardwareVersion, String softwareVersion, int modelNumber, int protocolVersion);

    void onGetBatteryInfoResponse(int status, int powerPercent, int isCharging);
}
