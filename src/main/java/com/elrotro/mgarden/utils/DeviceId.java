/*
 * Computes one device identifier per process, keeps it in the static deviceId field and stores it
 * in a private preferences file. The constructor uses a stored UUID if there is one. Otherwise it
 * derives a name-based UUID from the Android ID. For one fixed Android ID value it uses the
 * telephony device ID instead, or a random UUID if that is null, and then saves the result. The
 * emptiness check is repeated inside a lock on the class, so only one thread at a time runs the
 * computation.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备号
 **/
public class DeviceId{

    protected static final String PREFS_FILE_NAME = "device_id.xml";
    protected static final String KEY_DEVICE_ID = "device_id";
    
    public static String deviceId = "";

    public DeviceId(Context context){

        if (TextUtils.isEmpty(deviceId)) {
        	synchronized (DeviceId.class) {
                if (TextUtils.isEmpty(deviceId)){
					final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
                    final String id = prefs.getString(KEY_DEVICE_ID, null);
                    if (id != null) {
                    	// Parsing and reformatting means a stored value that is not in UUID form
                    	// throws IllegalArgumentException from the constructor.
                    	deviceId = UUID.fromString(id).toString();
                    } else {
                    	try {
							final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
							if (!"9774d56d682e549c".equals(androidId)) {
								// nameUUIDFromBytes returns the same UUID for the same bytes, so
								// deriving it again on this device gives the same identifier.
								deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf-8")).toString();
							} else {
								final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
								this.deviceId = (deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf-8")).toString() : UUID.randomUUID().toString());
							}
						} catch (UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						}
						// commit writes synchronously, so later constructions in a new process
						// find the value at the prefs lookup and skip derivation.
						prefs.edit().putString(KEY_DEVICE_ID, deviceId.toString()).commit();
					}
                }
			}
        }
    }
}
