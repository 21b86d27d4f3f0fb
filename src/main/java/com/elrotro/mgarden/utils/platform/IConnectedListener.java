package com.elrotro.mgarden.utils.platform;

/**
 * did finish connection event
 */
public interface IConnectedListener {
	void onConnected();
}
