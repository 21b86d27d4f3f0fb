/*
 * Declares callbacks for drawing-service state changes and failures: service missing, connect
 * error, name-connection timeout, and unknown MAC.
 */
package com.elrotro.mgarden.utils.platform;

/**
 * drawing service connection related event
 */
public interface IDrawingServiceConnectionListener {
	void onDrawingServiceStateChange(int status, int msgCode);
	void onDrawingServiceNotFoundError();
	void onDrawingServiceConnectError(int execCode);
	void onConnectDeviceByNameTimeout(String deviceName);
	void onNoDeviceFoundByMacError(String deviceMac);
}
