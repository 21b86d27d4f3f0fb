// Stand-in for the CyberLink DLNA engine (com.charonchui.cyberlink), which no registry serves:
// the list of the media renderers found and the one chosen, with their listeners.
package com.charonchui.cyberlink.engine;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared registry (getInstance) holds renderers unique by UDN, compared ignoring case;
 * add, remove and clear tell the change listener (clear with null), and selection changes tell the
 * select listener, including the reset when the selected device is removed.
 */
public class DLNAContainer {

    public interface DeviceChangeListener {
        void onDeviceChange(Device device);
    }

    public interface DeviceSelectListener {
        void onDeviceSelect(Device device);
    }

    private static final DLNAContainer INSTANCE = new DLNAContainer();

    private final List<Device> devices = new ArrayList<>();
    private Device selectedDevice;
    private DeviceChangeListener deviceChangeListener;
    private DeviceSelectListener deviceSelectListener;

    private DLNAContainer() {
    }

    public static DLNAContainer getInstance() {
        return INSTANCE;
    }

    public synchronized void addDevice(Device device) {
        for (Device d : devices) {
            if (d.getUDN().equalsIgnoreCase(device.getUDN())) {
                return;
            }
        }
        devices.add(device);
        if (deviceChangeListener != null) {
            deviceChangeListener.onDeviceChange(device);
        }
    }

    public synchronized void removeDevice(Device device) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getUDN().equalsIgnoreCase(device.getUDN())) {
                devices.remove(i);
                if (selectedDevice != null && selectedDevice.getUDN().equalsIgnoreCase(device.getUDN())) {
                    setSelectedDevice(null);
                }
                if (deviceChangeListener != null) {
                    deviceChangeListener.onDeviceChange(device);
                }
                return;
            }
        }
    }

    public synchronized void clear() {
        devices.clear();
        selectedDevice = null;
        if (deviceChangeListener != null) {
            deviceChangeListener.onDeviceChange(null);
        }
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public Device getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(Device device) {
        selectedDevice = device;
        if (deviceSelectListener != null) {
            deviceSelectListener.onDeviceSelect(device);
        }
    }

    public void setDeviceChangeListener(DeviceChangeListener listener) {
        this.deviceChangeListener = listener;
    }

    public void setmDeviceSelectListener(DeviceSelectListener listener) {
        this.deviceSelectListener = listener;
    }
}
