/*
 * Gives the app one process-wide object for the pen. getInstance builds it once, lazily, around a
 * DrawingConnectionManager. Every IConnectionManager method here passes its arguments straight to
 * that object and returns its result unchanged. This class holds no state of its own beyond that
 * reference, so any rules about calling order are those of the wrapped manager. Commands that
 * return void, such as the battery and device info requests, have their answers delivered later
 * through the listeners that are set here.
 */
package com.calnefen.drawinglib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.calnefen.drawinglib.data.PointData;
import com.calnefen.drawinglib.interfaces.IConnectionManager;
import com.calnefen.drawinglib.interfaces.IDrawingBusinessListener;
import com.calnefen.drawinglib.interfaces.IDrawingDataListener;
import com.calnefen.drawinglib.interfaces.IDrawingServiceConnectionListener;
import com.calnefen.drawinglib.interfaces.IPushEventListener;
import com.calnefen.drawinglib.interfaces.IScanListener;

import java.util.List;

/**
 * Entry point of the drawing library: one manager per process, over the connection manager
 * (DrawingConnectionManager) that talks to the pen through Bluetooth LE.
 */
public class RyDrawingManager implements IConnectionManager {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * manager, not a reference published before its constructor finished.
     */
    private static volatile RyDrawingManager instance;

    /**
     * Fixed for the life of the singleton. destroy forwards to it but clears neither this field
     * nor the instance, so a later getInstance returns the same manager and the same wrapped
     * object.
     */
    private final IConnectionManager connectionManager;

    private RyDrawingManager(IConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * inside the lock stops two threads that both saw null from each building a connection
     * manager.
     */
    public static RyDrawingManager getInstance() {
        if (instance == null) {
            synchronized (RyDrawingManager.class) {
                if (instance == null) {
                    instance = new RyDrawingManager(new DrawingConnectionManager());
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        connectionManager.init(context);
    }

    @Override
    public void destroy() {
        connectionManager.destroy();
    }

    @Override
    public void disconnectDevice() {
        connectionManager.disconnectDevice();
    }

    @Override
    public int getRyConnectionState() {
        return connectionManager.getRyConnectionState();
    }

    @Override
    public boolean startScanRyDrawingDevice() {
        return connectionManager.startScanRyDrawingDevice();
    }

    @Override
    public boolean startScanRyDrawingDevice(int scanPeriod) {
        return connectionManager.startScanRyDrawingDevice(scanPeriod);
    }

    @Override
    public void stopLeScan() {
        connectionManager.stopLeScan();
    }

    @Override
    public boolean startScanAllLeDevice() {
        return connectionManager.startScanAllLeDevice();
    }

    @Override
    public boolean startScanAllLeDevice(int scanPeriod) {
        return connectionManager.startScanAllLeDevice(scanPeriod);
    }

    /**
     * connectTimeout is passed through unchanged. IDrawingServiceConnectionListener offers
     * onConnectDeviceByNameTimeout, which carries the name that was asked for.
     */
    @Override
    public void connectDeviceByName(String deviceName, int connectTimeout) {
        connectionManager.connectDeviceByName(deviceName, connectTimeout);
    }

    @Override
    public boolean isLeScanning() {
        return connectionManager.isLeScanning();
    }

    @Override
    public void connectDevice(BluetoothDevice device) {
        connectionManager.connectDevice(device);
    }

    @Override
    public boolean isSupportBle() {
        return connectionManager.isSupportBle();
    }

    @Override
    public boolean isBluetoothEnable() {
        return connectionManager.isBluetoothEnable();
    }

    /**
     * Returns at once. The result is delivered later through
     * IDrawingBusinessListener.onGetBatteryInfoResponse as a result code, power level and power
     * state.
     */
    @Override
    public void getBatteryInfo() {
        connectionManager.getBatteryInfo();
    }

    /**
     * Returns at once. The result is delivered later through
     * IDrawingBusinessListener.onGetDeviceVersionResponse with type, name, version, format flag
     * and firmware code.
     */
    @Override
    public void getDeviceDescInfo() {
        connectionManager.getDeviceDescInfo();
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connectionManager.getConnectedDevice();
    }

    @Override
    public void setPushEventListener(IPushEventListener pushEventListener) {
        connectionManager.setPushEventListener(pushEventListener);
    }

    @Override
    public void setDrawingBusinessListener(IDrawingBusinessListener businessListener) {
        connectionManager.setDrawingBusinessListener(businessListener);
    }

    @Override
    public void setLeScanListener(IScanListener scanListener) {
        connectionManager.setLeScanListener(scanListener);
    }

    @Override
    public void setDrawingDataListener(IDrawingDataListener dataListener) {
        connectionManager.setDrawingDataListener(dataListener);
    }

    @Override
    public void setRyDrawingServiceConnectionListener(IDrawingServiceConnectionListener connectionListener) {
        connectionManager.setRyDrawingServiceConnectionListener(connectionListener);
    }

    @Override
    public boolean setCouldUserUuidFilter(boolean enable) {
        return connectionManager.setCouldUserUuidFilter(enable);
    }

    @Override
    public List<PointData.Point> parseRawDataToPointList(byte[] bytes) {
        return connectionManager.parseRawDataToPointList(bytes);
    }

    @Override
    public int getDeviceWidth() {
        return connectionManager.getDeviceWidth();
    }

    @Override
    public int getDeviceHeight() {
        return connectionManager.getDeviceHeight();
    }

    @Override
    public void prepareDevice() {
        connectionManager.prepareDevice();
    }
}
