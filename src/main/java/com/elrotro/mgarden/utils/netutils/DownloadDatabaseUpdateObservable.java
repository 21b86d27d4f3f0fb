/*
 * Process-wide observable that broadcasts a string map to its observers and keeps the most recent
 * map for later reads through getData.
 */
package com.elrotro.mgarden.utils.netutils;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

import java.util.HashMap;

public class DownloadDatabaseUpdateObservable extends ObservableSupport {
	
	private static DownloadDatabaseUpdateObservable instance=new DownloadDatabaseUpdateObservable();
	private DownloadDatabaseUpdateObservable(){  
		
	}  
	public static DownloadDatabaseUpdateObservable getInstance(){  
	    return instance;  
	} 
	
	
	private HashMap<String, String> data=new HashMap<String, String>();

	/**
	 * Returns the live map, not a copy, so changes made by a caller are visible to every other
	 * reader.
	 */
	public synchronized HashMap<String, String> getData() {
		return data;
	}

	@Override
	public synchronized void notifyObservers(Object arg) {
		// Stored before notifying, so observers calling getData see the new map. An argument that
		// is not a HashMap throws ClassCastException here, before any observer runs.
		this.data = (HashMap<String, String>) arg;
		this.setChanged();
		super.notifyObservers(arg);
	}
}
