package com.elrotro.mgarden.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.elrotro.mgarden.MGardenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void deviceIdBecomesTheOaidOnceTheUserAgrees() {
        MGardenApplication app = MGardenApplication.instance;
        // Clears the cached id so the first read computes it from ANDROID_ID instead of returning
        // one kept earlier.
        ReflectionHelpers.setStaticField(SystemUtils2.class, "deviceId", null);
        String before = SystemUtils2.getDeviceId2(app); // from ANDROID_ID, before the agreement

        SystemUtils2.initSdks(app); // as AgreementDialog2 does on agreeing
        // no MSA id service here: OaidHelper keeps a random id as the OAID
        String oaid = SharedPrefs.getStringWithDefault(app, "OAID", "");
        assertFalse(oaid.isEmpty());
        // After initSdks the id must switch over: differ from the earlier value, sit in "mkb.xml"
        // too, and be what getDeviceId2 returns.
        assertNotEquals(before, oaid);
        assertEquals(oaid, app.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).getString("OAID", ""));
        assertEquals(oaid, SystemUtils2.getDeviceId2(app));
        assertFalse(DeviceUtils.isXiaomi(app) || DeviceUtils.isVivo(app)); // channel "gardenchannel"
    }
}
