/*
 * Caches per-user class counts for the names "NE" and "LZ", fetched from a remote openClass
 * endpoint, in settings preferences, and reads them back. Each fetch posts the current uid, token
 * and class name in the background; its callback stores the response info as a JSON string under a
 * uid-keyed preference. The getters read that cached string, and when it is absent they start a
 * fetch and return 0, so the count appears only on a later call once the response has been saved.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.OpenClassInfoResponse;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ChannelConfig {
    public static void fetchNeOpenClass() {

        final Map<String, String> params = new HashMap<>();

        // The className value and the preference key are the only differences between this method
        // and fetchLzOpenClass.
        params.put("className", "NE");
        params.put("uid", UserInfo.get().getUid());
        params.put("token", UserInfo.get().getToken());
        // A configured prefix containing the test host selects the plain http test server on port
        // 7777; any other prefix uses the https server on port 7776.
        String url = NetAction.urlPrefix.contains("test.lessons.example") ?
                "http://test.lessons.example:7777" : "https://cloud.lessons.example:7776";

        NetAction.doPostBackground(url+ "/common/openClass/getClassNum", params,
                new NetAction.Callback<OpenClassInfoResponse>() {

                    @Override
                    public void success(OpenClassInfoResponse data) {
                        saveClassNum(data);
                    }

                    public void saveClassNum(OpenClassInfoResponse data) {
                        try {
                            // The key uses the uid captured in params when the request was built,
                            // not the user current when the response arrives. Any exception while
                            // serializing or writing is swallowed, so the key stays unset and the
                            // next getNeClassNum call fetches again.
                            PreferenceStore.getSettingsPreferences().putString(params.get("uid") + "#UserOpenClassInfoByNe",
                                    JSONObject.toJSONString(data.getInfo())).flush();
                        } catch (Exception e) {
                        }
                    }
                });
    }


    public static void fetchLzOpenClass() {

        final Map<String, String> params = new HashMap<>();

        params.put("className", "LZ");
        params.put("uid", UserInfo.get().getUid());
        params.put("token", UserInfo.get().getToken());
        String url = NetAction.urlPrefix.contains("test.lessons.example") ?
                "http://test.lessons.example:7777" : "https://cloud.lessons.example:7776";

        NetAction.doPostBackground(url+ "/common/openClass/getClassNum", params,
                new NetAction.Callback<OpenClassInfoResponse>() {

                    @Override
                    public void success(OpenClassInfoResponse data) {
                        saveClassNum(data);
                    }

                    public void saveClassNum(OpenClassInfoResponse data) {
                        try {
                            // This key has no suffix; getLzClassNum reads exactly this key.
                            PreferenceStore.getSettingsPreferences().putString(params.get("uid") + "#UserOpenClassInfo",
                                    JSONObject.toJSONString(data.getInfo())).flush();
                        } catch (Exception e) {
                        }
                    }
                });
    }

    public static int getLzClassNum() {
        try {
            // Without a uid there is no cache key to read, so this returns 0 without starting a
            // fetch.
            if (UserInfo.get() == null || UserInfo.get().getUid() == null) {
                return 0;
            }

            String userInfo = PreferenceStore.getSettingsPreferences().getString(UserInfo.get().getUid() + "#UserOpenClassInfo", null);
            if (userInfo == null) {
                // The fetch runs in the background, so this call still falls through and returns
                // 0.
                fetchLzOpenClass();
            } else {
                // Example: a stored value of ["{\"LZ\":3}"] parses to an array whose first element
                // is a string; reparsing that string gives an object containing LZ, so 3 is
                // returned. Elements that are not strings are skipped.
                Object object = JSONObject.parse(userInfo);
                if (object instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) object).size(); i++) {
                        Object object1 = ((JSONArray) object).get(i);
                        if (object1 instanceof String) {
                            Object object2 = JSONObject.parse((String)object1);
                            if (object2 instanceof JSONObject) {
                                if (((JSONObject) object2).containsKey("LZ")) {

                                    // The first element holding the key wins; later elements are
                                    // not examined.
                                    return ((JSONObject)object2).getInteger("LZ");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Reached when the cache is missing, the stored text is not an array, no element holds the
        // key, or parsing threw.
        return 0;
    }

    public static int getNeClassNum() {
        try {
            if (UserInfo.get() == null || UserInfo.get().getUid() == null) {
                return 0;
            }

            // Reads the "#UserOpenClassInfoByNe" key written by fetchNeOpenClass and looks up "NE"
            // with the same nested parsing as getLzClassNum.
            String userInfo = PreferenceStore.getSettingsPreferences().getString(UserInfo.get().getUid() + "#UserOpenClassInfoByNe", null);
            if (userInfo == null) {
                fetchNeOpenClass();
            } else {
                Object object = JSONObject.parse(userInfo);
                if (object instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) object).size(); i++) {
                        Object object1 = ((JSONArray) object).get(i);
                        if (object1 instanceof String) {
                            Object object2 = JSONObject.parse((String)object1);
                            if (object2 instanceof JSONObject) {
                                if (((JSONObject) object2).containsKey("NE")) {

                                    return ((JSONObject)object2).getInteger("NE");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return 0;
    }




}
