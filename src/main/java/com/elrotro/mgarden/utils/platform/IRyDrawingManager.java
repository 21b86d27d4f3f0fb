package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;

import java.util.HashMap;

public interface IRyDrawingManager {
    void init();

    /**
     * start scanning ry drawing devices
     *
     * @return a flag whether the operation is successful
     */
    boolean startScanRyDrawingDevice();

    /**
     * start scanning ry drawing devices
     *
     * @param scanPeriod the scanning duration
     */
    boolean startScanRyDrawingDevice(int scanPeriod);

    boolean startScanAllLeDevice();

    void connectDevice(HashMap<String, String> connMap);

    void disconnectDevice();

    void setLeScanListener(IScanListener listener);

    /**
     * get scan state
     *
     * @return whether is scanning
     */
    boolean isLeScanning();

    void connectDeviceByName(String deviceName, int timeout);

    void stopLeScan();

    boolean startScanAllLeDevice(int scanPeriod);

    boolean isSupportBle();

    boolean isBluetoothEnable();

    void setRyDrawingServiceConnectionListener(IDrawingServiceConnectionListener listener);

    void setPushEventListener(IPushEventListener listener);

    /**
     * inquire ry device battery power percent
     */
    void getBatteryInfo();

    void prepareDevice();

    void destroy();

    HashMap<String, String> getConnectedDevice();

    int getRyConnectionState();

    void getDeviceDescInfo();

    void setDrawingBusinessListener(IDrawingBusinessListener listener);

    void setDrawingDataListener(IDrawingDataListener listener);

    boolean setCouldUserUuidFilter(boolean filter);

    void showConnectDialog(Application app);

    void showParentConnectDialog(Application app);

    void didFinishConnect(IConnectedListener listener);

    int getDeviceWidth();

    int getDeviceHeight();
}
