/*
 * Static client for the book endpoints. Each request method builds a form map with the user's uid
 * and token plus its own fields, posts it through NetAction.doPost, and wraps the caller's
 * callback so that success is forwarded, and for some endpoints is also written to a disk cache.
 * The category-title and element-list requests also send a stored resVersion. After a success they
 * store the server's new version in the settings preferences and in resVersions. saveResponseCache
 * and loadResponseCache both run on ClassCache.executor against one lazily computed responseCache
 * directory, using fastjson for the file contents.
 */
package com.elrotro.mgarden.album.classlist;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.data.AddShareInfo;
import com.elrotro.mgarden.data.AlbumResponseBean;
import com.elrotro.mgarden.data.CategoryTitleResponse;
import com.elrotro.mgarden.data.ClassResponseBean;
import com.elrotro.mgarden.data.ElementResponse;
import com.elrotro.mgarden.data.WxShareResponse;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.Call;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class BookApi {

    /**
     * Holds the latest resVersion per preference key. It is filled only from successful title and
     * element-list responses, and the preferences, not this map, supply the value sent with the
     * next request.
     */
    private static HashMap<String, Integer> resVersions = new HashMap<String, Integer>();
    private static String baseUrl;
    private static String cacheDir;

    /**
     * MD5 hex of fixed strings gives fixed cache file names. categoryTitleKey is used as is, while
     * elementListKey is extended with uid and titleId in getElementList.
     */
    public static String categoryTitleKey = Md5Utils.md5Hex("GETCATEGORYTITLELIST");
    public static String elementListKey = Md5Utils.md5Hex("GETELEMENTLIST");

    /**
     * The URL is chosen from the debug flag on the first call and then cached, so a later change
     * of that flag has no effect on the URL.
     */
    public static String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = Platform.get().getAppManager().isDebug() ? "http://test.api.example:7777" : "https://cloud.api.example:7776";
        }
        return baseUrl;
    }

    /**
     * Returns at once; serialization and writing happen later on the executor. The key is used
     * verbatim as a file name under cacheDir. Any exception is only printed, so callers get no
     * signal that the write failed.
     */
    public static <T extends NetResult> void saveResponseCache(final String key, final T netResult) {
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cacheDir == null) {
                        cacheDir = Platform.get().getAppManager().getAbsPath() + "responseCache" + File.separator;
                    }
                    File file = new File(cacheDir + key);
                    // Creates the responseCache directory on first use; without it, opening the
                    // sink would fail for a missing directory.
                    file.getParentFile().mkdirs();
                    // Okio.sink on a File opens it without append, so a new response replaces the
                    // previous one for the same key.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.write(JSONObject.toJSONBytes(netResult)).flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the whole file as UTF-8, the charset fastjson's toJSONBytes writes by default.
     */
    private static String readCacheFile(File file) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readString(Charset.forName("utf-8"));
        }
    }

    /**
     * Reports one of three outcomes through the callback: the parsed object if the file exists,
     * FileNotFoundException if it does not, or the caught exception if reading or parsing fails.
     * The key must be the same string that was given to saveResponseCache, including any MD5 step
     * the request method applied.
     */
    public static <T extends NetResult> void loadResponseCache(final String key, final NetAction.Callback<T> callback, final Class<T> cls) {
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cacheDir == null) {
                        cacheDir = Platform.get().getAppManager().getAbsPath() + "responseCache" + File.separator;
                    }
                    System.out.println("key == " + key);
                    File file = new File(cacheDir + key);
                    if (file.exists()) {
                        if (callback != null) {
                            // Parsing happens on the executor thread, and only the delivery of the
                            // result is handed to NetAction.postRunnable. With a null callback the
                            // file is not read at all.
                            final T netResult = JSONObject.parseObject(readCacheFile(file), cls);
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.success(netResult);
                                    }
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.failed(new FileNotFoundException());
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.failed(e);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * resVersion defaults to 0 when nothing is stored. For example, if the stored value is 0 and
     * the response's info carries 5, the preference becomes 5 and the next request sends "5".
     * Nothing is returned, so the request cannot be cancelled by the caller.
     */
    public static void getCategoryTitleList(final NetAction.Callback<CategoryTitleResponse> callback) {

        HashMap<String, String> netMap = new HashMap<String, String>();
        netMap.put("uid", UserInfo.get().getUid());
        netMap.put("token", UserInfo.get().getToken());
        netMap.put("resVersion", Integer.toString(PreferenceStore.getSettingsPreferences().getInteger("getCategoryTitleList", 0)));
        NetAction.doPost(BookApi.getBaseUrl() + "/book/getCategoryTitleList", netMap
                , new NetAction.Callback() {
                    @Override
                    public void success(NetResult result) {
                        handleResponse((CategoryTitleResponse) result);
                    }

                    public void handleResponse(CategoryTitleResponse result) {
                        // The caller's success runs first, then the version is recorded and the
                        // response is cached, so both happen only after the caller has already
                        // seen the result.
                        callback.success(result);
                        resVersions.put("getCategoryTitleList", result.getInfo().getResVersion());
                        PreferenceStore.getSettingsPreferences().putInteger("getCategoryTitleList", resVersions.get("getCategoryTitleList")).flush();
                        saveResponseCache(categoryTitleKey, result);
                    }

                    @Override
                    public void fail(NetResult result) {
                        callback.fail(result);
                    }

                    @Override
                    public void failed(Throwable throwable) {
                        callback.failed(throwable);
                    }
                });
    }

    public static Call getElementList(NetAction.Callback<ElementResponse> callback, String titleId) {
        // For uid "42" and titleId "7" the key is elementListKey + "42@7". That same string is the
        // preference key for resVersion and the cache file name, with no further MD5, unlike the
        // other cached endpoints.
        final String cacheKey = String.format("%s@%s", elementListKey + UserInfo.get().getUid(), titleId);
        HashMap<String, String> netMap = new HashMap<String, String>();
        netMap.put("uid", UserInfo.get().getUid());
        netMap.put("token", UserInfo.get().getToken());
        netMap.put("titleId", titleId);
        netMap.put("resVersion", Integer.toString(PreferenceStore.getSettingsPreferences().getInteger(cacheKey, 0)));
        // finalCallback keeps the caller's callback, because the parameter is reassigned to the
        // wrapper below and the wrapper must forward to the original.
        final NetAction.Callback<ElementResponse> finalCallback = callback;
        callback = new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleResponse((ElementResponse) result);
            }

            public void handleResponse(ElementResponse result) {
                finalCallback.success(result);
                // The version is stored per uid and titleId, so each title's list advances
                // independently.
                resVersions.put(cacheKey, result.getInfo().getResVersion());
                PreferenceStore.getSettingsPreferences().putInteger(cacheKey, resVersions.get(cacheKey)).flush();
                saveResponseCache(cacheKey, result);
            }

            @Override
            public void fail(NetResult result) {
                finalCallback.fail(result);
            }

            @Override
            public void failed(Throwable throwable) {
                finalCallback.failed(throwable);
            }
        };
        return NetAction.doPost(BookApi.getBaseUrl() + "/book/getElementList", netMap, callback);
    }

    /**
     * No resVersion is sent. The categoryId argument goes out under the field name elementId.
     */
    public static void getSecondPageList(NetAction.Callback<AlbumResponseBean> callback, String categoryId) {
        // The cache file name is md5Hex of this string, so anyone reading it back through
        // loadResponseCache must hash the same text.
        final String cacheKey = "getSecondPageList@" + categoryId;
        HashMap<String, String> netMap = new HashMap<String, String>();
        netMap.put("uid", UserInfo.get().getUid());
        netMap.put("token", UserInfo.get().getToken());
        netMap.put("elementId", "" + categoryId);
        final NetAction.Callback<AlbumResponseBean> finalCallback = callback;
        callback = new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleResponse((AlbumResponseBean) result);
            }

            public void handleResponse(AlbumResponseBean result) {
                finalCallback.success(result);
                saveResponseCache(Md5Utils.md5Hex(cacheKey), result);
            }

            @Override
            public void fail(NetResult result) {
                finalCallback.fail(result);
            }

            @Override
            public void failed(Throwable throwable) {
                finalCallback.failed(throwable);
            }
        };
        // The Call is discarded here, unlike the other request methods, so this request cannot be
        // cancelled by the caller.
        NetAction.doPost(BookApi.getBaseUrl() + "/book/getSecondPageList", netMap, callback);
    }

    /**
     * Argument names differ from the wire fields: elementId is sent as classType and sequenceBy as
     * categoryId.
     */
    public static Call getClassContentList(NetAction.Callback<ClassResponseBean> callback, String elementId, boolean onlyClass, int sequenceBy,String clazzRecord) {
        // For elementId "A", onlyClass true, sequenceBy 2 and uid "42" this is
        // "getClassContentList@A@true@2@42", which is then MD5-hashed as the file name.
        // clazzRecord is not part of the key, so responses that differ only in clazzRecord share
        // one cache file.
        final String cacheKey = "getClassContentList@" + elementId + "@" + onlyClass + "@" + sequenceBy + "@" + UserInfo.get().getUid();
        HashMap<String, String> netMap = new HashMap<String, String>();
        netMap.put("uid", UserInfo.get().getUid());
        netMap.put("token", UserInfo.get().getToken());
        netMap.put("classType", elementId);
        netMap.put("onlyClass", Boolean.toString(onlyClass));
        netMap.put("categoryId", Integer.toString(sequenceBy));
        netMap.put("clazzRecord", clazzRecord);
        final NetAction.Callback<ClassResponseBean> finalCallback = callback;
        callback = new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleResponse((ClassResponseBean) result);
            }

            public void handleResponse(ClassResponseBean result) {
                finalCallback.success(result);
                saveResponseCache(Md5Utils.md5Hex(cacheKey), result);
            }

            @Override
            public void fail(NetResult result) {
                finalCallback.fail(result);
            }

            @Override
            public void failed(Throwable throwable) {
                finalCallback.failed(throwable);
            }
        };
        return NetAction.doPost(BookApi.getBaseUrl() + "/book/getClassContentList", netMap, callback);
    }

    /**
     * Sends shareType "31" with the class id and forwards the result without caching or storing a
     * version.
     */
    public static Call addShareInfo(NetAction.Callback<AddShareInfo> callback, String classId) {
        HashMap<String, String> netMap = new HashMap<String, String>();
        netMap.put("uid", UserInfo.get().getUid());
        netMap.put("token", UserInfo.get().getToken());
        netMap.put("shareType", "31");
        netMap.put("classId", classId);
        final NetAction.Callback<AddShareInfo> finalCallback = callback;
        callback = new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleResponse((AddShareInfo) result);
            }

            public void handleResponse(AddShareInfo result) {
                finalCallback.success(result);
            }

            @Override
            public void fail(NetResult result) {
                finalCallback.fail(result);
            }

            @Override
            public void failed(Throwable throwable) {
                finalCallback.failed(throwable);
            }
        };
        return NetAction.doPost(BookApi.getBaseUrl() + "/book/addShareInfo", netMap, callback);
    }

    /**
     * Same fields as addShareInfo plus markType; the response is passed straight through and not
     * cached.
     */
    public static Call getWxShareConfig(NetAction.Callback<WxShareResponse> callback, String classId) {
        HashMap<String, String> netMap = new HashMap<String, String>();
        netMap.put("uid", UserInfo.get().getUid());
        netMap.put("token", UserInfo.get().getToken());
        netMap.put("shareType", "31");
        netMap.put("classId", classId);
        // markType is "ST" when the upper-cased classId contains "ST" anywhere, otherwise "SOEX".
        // For example, "abst9" becomes "ABST9" and yields "ST". A null classId throws here before
        // any request is made.
        netMap.put("markType", classId.toUpperCase().contains("ST") ? "ST" : "SOEX");
        final NetAction.Callback<WxShareResponse> finalCallback = callback;
        callback = new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleResponse((WxShareResponse) result);
            }

            public void handleResponse(WxShareResponse result) {
                finalCallback.success(result);
            }

            @Override
            public void fail(NetResult result) {
                finalCallback.fail(result);
            }

            @Override
            public void failed(Throwable throwable) {
                finalCallback.failed(throwable);
            }
        };
        return NetAction.doPost(BookApi.getBaseUrl() + "/book/getWxShareConfig", netMap, callback);
    }
}
