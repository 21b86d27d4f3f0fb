/*
 * Contract behind RyDrawingManager, which forwards each call to a DrawingConnectionManager. It
 * covers scanning (for drawing devices or all LE devices, optionally for a given period),
 * connecting by device or by name, state and size queries, and commands whose answers come back
 * through the listener setters. It also parses raw bytes into pen points.
 */
package com.calnefen.drawinglib.interfaces;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.calnefen.drawinglib.data.PointData;

import java.util.List;

/**
 * Scan, connection and commands of the drawing device
 */
public interface IConnectionManager {
    void init(Context context);

    void destroy();

    void disconnectDevice();

    int getRyConnectionState();

    /**
     * The int overloads take a scan period; the no-argument forms leave the period to the
     * implementation.
     */
    boolean startScanRyDrawingDevice();

    boolean startScanRyDrawingDevice(int scanPeriod);

    void stopLeScan();

    boolean startScanAllLeDevice();

    boolean startScanAllLeDevice(int scanPeriod);

    void connectDeviceByName(String deviceName, int connectTimeout);

    boolean isLeScanning();

    void connectDevice(BluetoothDevice device);

    boolean isSupportBle();

    boolean isBluetoothEnable();

    void getBatteryInfo();

    void getDeviceDescInfo();

    BluetoothDevice getConnectedDevice();

    void setPushEventListener(IPushEventListener pushEventListener);

    void setDrawingBusinessListener(IDrawingBusinessListener businessListener);

    void setLeScanListener(IScanListener scanListener);

    void setDrawingDataListener(IDrawingDataListener dataListener);

    void setRyDrawingServiceConnectionListener(IDrawingServiceConnectionListener connectionListener);

    boolean setCouldUserUuidFilter(boolean enable);

    List<PointData.Point> parseRawDataToPointList(byte[] bytes);

    int getDeviceWidth();

    int getDeviceHeight();

    void prepareDevice();
}
