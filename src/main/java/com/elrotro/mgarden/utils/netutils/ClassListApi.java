/*
 * Builds the form parameters for paged class and video list requests and posts them through
 * NetHelper to an endpoint under one shared path prefix. Both methods send the same fields and
 * choose the endpoint from class_type alone. Results reach the caller only through the typed
 * callback it passes in, so nothing is returned here.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.HashMap;

public class ClassListApi {
    private static String classUrlPrefix = "myt_market/clazzAction_";

    /**
     * Posts one page of the class list; uid and token are sent as given, with no check for null.
     */
    public static void loadClassList(String uid, String token, int class_type,
                                     int currentPage, String clazzRecord, NetHelper.ResultCallback2<ClassResult.ClassListResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // Numbers are sent as decimal strings, so class_type 104 becomes "104" and page 2 becomes
        // "2".
        params.put("class_type", class_type + "");
        params.put("currentPage", currentPage + "");
        // A null or empty clazzRecord leaves the key out entirely rather than sending an empty
        // value.
        if (clazzRecord != null && !clazzRecord.isEmpty()) {
            params.put("clazzRecord", clazzRecord);
        }
        // class type 104 has its own list endpoint
        if (class_type == 104) {
            NetHelper.doPost(classUrlPrefix + "getPyClassListByType.do", params, callback);
        } else {
            NetHelper.doPost(classUrlPrefix + "getClassListByType.do", params, callback);
        }
    }

    /**
     * Same parameters as loadClassList, but the answer is parsed as a VideoListResult.
     */
    public static void loadVideoList(String uid, String token, int class_type,
                                     int currentPage, String clazzRecord, NetHelper.ResultCallback2<ClassResult.VideoListResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("class_type", class_type + "");
        params.put("currentPage", currentPage + "");
        if (clazzRecord != null && !clazzRecord.isEmpty()) {
            params.put("clazzRecord", clazzRecord);
        }
        // class types 44 and 45 are served by the song list endpoint
        if (class_type == 44 || class_type == 45) {
            NetHelper.doPost(classUrlPrefix + "getSongClassListByType.do", params, callback);
        } else {
            NetHelper.doPost(classUrlPrefix + "getVideoClassListByType.do", params, callback);
        }
    }
}
