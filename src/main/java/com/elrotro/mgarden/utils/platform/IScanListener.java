/*
 * Declares callbacks for BLE scan start and end, each found device, and Bluetooth connection-state
 * changes.
 */
package com.elrotro.mgarden.utils.platform;

import java.util.HashMap;

public interface IScanListener {
	void onLeScanStart();
	void onLeScanEnd();
	void onDeviceFound(HashMap<String, String> macMap, int rssi, byte[] record);
	void onBluetoothConnectionStateChange(int oldState, int newState);
}
