/*
 * Holds a fixed set of Android permission name strings, filled once when the class is first
 * loaded, so callers can test whether a permission string is a member.
 */
package com.elrotro.appstore.pb.util;

import android.Manifest;

import java.util.HashSet;

/**
 * 危险权限列表
 */
public class PermissionList {
    /**
     * Only the static set is used, so the class is never instantiated.
     */
    private PermissionList() {
    }
    /**
     * Public and a plain HashSet, so callers can change its contents, and lookups compare the
     * exact permission string.
     */
    public static final HashSet<String> dangerousPermissions =
            new HashSet();

    static {
        dangerousPermissions.add(Manifest.permission.READ_CALENDAR);
        dangerousPermissions.add(Manifest.permission.WRITE_CALENDAR);
        dangerousPermissions.add(Manifest.permission.CAMERA);
        dangerousPermissions.add(Manifest.permission.WRITE_CONTACTS);
        dangerousPermissions.add(Manifest.permission.GET_ACCOUNTS);
        dangerousPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        dangerousPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        dangerousPermissions.add(Manifest.permission.RECORD_AUDIO);
        dangerousPermissions.add(Manifest.permission.READ_PHONE_STATE);
        dangerousPermissions.add(Manifest.permission.CALL_PHONE);
        dangerousPermissions.add(Manifest.permission.READ_CALL_LOG);
        dangerousPermissions.add(Manifest.permission.WRITE_CALL_LOG);
        dangerousPermissions.add(Manifest.permission.ADD_VOICEMAIL);
        dangerousPermissions.add(Manifest.permission.USE_SIP);
        dangerousPermissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        dangerousPermissions.add(Manifest.permission.BODY_SENSORS);
        dangerousPermissions.add(Manifest.permission.RECEIVE_SMS);
        dangerousPermissions.add(Manifest.permission.RECEIVE_WAP_PUSH);
        dangerousPermissions.add(Manifest.permission.RECEIVE_MMS);
        // Added as a literal string rather than a Manifest constant, so it must match the
        // platform's permission name exactly.
        dangerousPermissions.add("android.permission.READ_CELL_BROADCASTS");
        dangerousPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        dangerousPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
