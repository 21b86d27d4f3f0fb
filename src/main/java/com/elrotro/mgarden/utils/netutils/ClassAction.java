/*
 * Builds form-parameter maps for class catalog requests and sends them with NetAction.doPost, so
 * every result reaches the caller only through a NetAction.Callback. One request uses a relative
 * path under the shared prefix. The others post to absolute endpoints, choosing the test or live
 * host from either NetAction.urlPrefix or the platform debug flag. The two list methods wrap the
 * caller's callback in an adapter that turns the raw ClassListResponse into a ClassResult type,
 * copying status fields, paging and each item, and pass the three failure paths through unchanged.
 */
package com.elrotro.mgarden.utils.netutils;

import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassAction {

    /**
     * Relative path start that only getClassDirList joins with an endpoint name; the other
     * requests use absolute endpoints and ignore it.
     */
    private static String prefix = "myt_market/clazzAction_";


    /**
     * Sends only the credentials, and the callback gets the parsed response type directly with no
     * adapter, unlike the list methods below.
     */
    public static void getClassDirList(String uid, String token, final NetAction.Callback<ClassResult.ClassTypeResult> classTypeResultCallback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        // Yields "myt_market/clazzAction_getClassDirList.do", which is passed to doPost as it is.
        String url = prefix + "getClassDirList.do";
        NetAction.doPost(url, params, classTypeResultCallback);
    }

    /**
     * Posts the same paging fields as the list methods, but the response goes straight to the
     * caller's callback as a ClazzLockInfoResult.
     */
    public static void getClazzLockInfo(String uid, String token, int typeId, int currentPage, String clazzRecord, final NetAction.Callback<ClazzLockInfoResult> classListResultCallback) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("typeId", typeId + "");
        params.put("currentPage", currentPage + "");
        // Page size is fixed at 156 for every paged request in this class, so callers control only
        // currentPage.
        params.put("pageSize", "156");

        // A null or empty record is left out of the form entirely rather than sent as an empty
        // value.
        if (clazzRecord != null && !clazzRecord.isEmpty()) {
            params.put("clazzRecord", clazzRecord);
        }

        String url;
        // The host is picked by a substring test on NetAction.urlPrefix, while getClassListByType
        // checks the debug flag instead, so the two can point at different hosts.
        if (NetAction.urlPrefix.contains("test.portal.example")) {
            url = "http://10.0.1.73:7777/clazz/getOffLineClazzLockInfo";
        } else {
            url = "https://cloud.portal.example:7776/clazz/getOffLineClazzLockInfo";
        }
        NetAction.doPost(url, params, classListResultCallback);
    }

    /**
     * Asks for one page of classes of a type and converts the reply into a ClassListResult with
     * paging, common items, the class list and config info.
     */
    public static void getClassListByType(String uid, String token, int typeId, int currentPage, String clazzRecord, final NetAction.Callback<ClassResult.ClassListResult> cb) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("typeId", typeId + "");
        params.put("currentPage", currentPage + "");
        params.put("pageSize", "156");
        if (clazzRecord != null && !clazzRecord.isEmpty()) {
            params.put("clazzRecord", clazzRecord);
        }

        String url;

        // The endpoint name depends on the type. If typeId equals TempClassKind's typeId, the path
        // ends in getTempClassList; any other id ends in getClassList.
        if (Platform.get().getAppManager().isDebug()) {
        	url = String.format("http://10.0.1.73:7777/clazz/%s",
                    (typeId != ClassCache.ClassType.TempClassKind.typeId) ? "getClassList" : "getTempClassList");
        } else {
        	url = String.format("https://cloud.portal.example:7776/clazz/%s",
                    (typeId != ClassCache.ClassType.TempClassKind.typeId) ? "getClassList" : "getTempClassList");
        }
        // The adapter passes the caller's wait setting to the request and parses the body as
        // ClassListResponse before the mapping below runs.
        NetAction.doPost(url, params, new NetAction.Callback<ClassListResponse>(cb.getWait()) {
            @Override
            public void success(ClassListResponse result) {

                ClassResult.ClassListResult classResult = new ClassResult.ClassListResult();

                // Status fields are copied first so the caller sees the same result code, message
                // and server time as the raw reply.
                classResult.description = result.description;
                classResult.result = result.result;
                classResult.systemTime = result.systemTime;

                // isMore is treated as a flag: 0 gives hasNextPage false, and any other value,
                // such as 1 or 2, gives true.
                if (result.getInfo().getPage() != null) {
                    ClassResult.PageInfo pageInfo = new ClassResult.PageInfo();
                    classResult.setPage(pageInfo);
                    pageInfo.setCurrentPage(result.getInfo().getPage().getCurrentPage());
                    pageInfo.setHasNextPage(result.getInfo().getPage().getIsMore() == 0 ? false : true);
                } else {
                    ClassResult.PageInfo pageInfo = new ClassResult.PageInfo();
                    classResult.setPage(pageInfo);
                    pageInfo.setHasNextPage(false);
                    pageInfo.setCurrentPage(1);
                }
                // The common list and the class list come from separate fields of the same info
                // block and are mapped into different item types.
                List<Common> commonList = result.getInfo().getCommonList();
                // A null or empty list leaves the result's common list unset instead of setting an
                // empty one.
                if (commonList != null && commonList.size() != 0) {
                    List<ClassResult.CommonInfo> list = new ArrayList<ClassResult.CommonInfo>(commonList.size());
                    for (Common value : commonList) {
                        ClassResult.CommonInfo info = new ClassResult.CommonInfo();
                        info.setApk_name(value.getClassName());
                        // Numeric ids and versions are turned into strings here, so an id of 42
                        // becomes "42".
                        info.setClass_id(value.getClassId() + "");
                        info.setDescription(value.getDescription());
                        info.setZip_update(value.getIsUpdate());
                        info.setZip_url(value.getResUrl());
                        info.setZip_version(value.getClassVersion() + "");
                        info.setGame_cover(value.getClassCover());
                        info.setLessions(value.getLessions());
                        info.setTitle(value.getTitle());
                        info.setPkg_name(value.getPkgName());
                        info.setUpdateTime(value.getUpdateTime());
                        info.setClassResType(value.getClassResType());
                        info.setClassGameEngineType(value.getClassGameEngineType());
                        info.setPlayType(value.getPlayType());
                        info.setMinSuportVersion(value.getMinSuportVersion());
                        list.add(info);
                    }
                    classResult.setCommon(list);
                }
                // The class list is mapped like the common list above, plus the pay and free
                // flags.
                List<Common> classList = result.getInfo().getClassList();
                if (classList != null && classList.size() != 0) {
                    List<ClassResult.ClassInfo> list = new ArrayList<ClassResult.ClassInfo>(classList.size());
                    for (Common value : classList) {
                        ClassResult.ClassInfo info = new ClassResult.ClassInfo();
                        info.setApk_name(value.getClassName());
                        info.setClass_id(value.getClassId() + "");
                        info.setDescription(value.getDescription());
                        info.setZip_update(value.getIsUpdate());
                        info.setZip_url(value.getResUrl());
                        info.setZip_version(value.getClassVersion() + "");
                        info.setGame_cover(value.getClassCover());
                        info.setLessions(value.getLessions());
                        info.setTitle(value.getTitle());
                        info.setPkg_name(value.getPkgName());
                        // These two fields exist only on ClassInfo entries, not on CommonInfo
                        // entries.
                        info.setIs_pay(value.getIsPay());
                        info.setIs_free(value.isFree());
                        info.setUpdateTime(value.getUpdateTime());
                        info.setClassResType(value.getClassResType());
                        info.setClassGameEngineType(value.getClassGameEngineType());
                        info.setPlayType(value.getPlayType());
                        info.setMinSuportVersion(value.getMinSuportVersion());
                        list.add(info);
                    }
                    classResult.setList(list);
                }
                // Login/register config and lock info are passed through as the response objects
                // themselves, with no conversion.
                classResult.setLoginOrRegisterConfigInfo(result.getInfo().getLoginOrRegisterConfigInfo());
                classResult.setClassLockInfo(result.getInfo().getClassLockInfo());
                // The caller is notified only after every field has been filled, so it never sees
                // a partly built result.
                if(cb != null) cb.success(classResult);
            }

            // Each failure path forwards its argument to the same method on the caller's callback
            // without changing it.
            @Override
            public void failed(Throwable cause) {
                if(cb != null) cb.failed(cause);
            }
            @Override
            public void fail(NetResult result) {
                if(cb != null) cb.fail(result);
            }
            
            @Override
            public void error(NetResult result) {
                if(cb != null) cb.error(result);
            }
        });

    }


    /**
     * Fetches one page of a type and maps each class entry into a VideoInfo. The reply carries
     * only paging and the class list, with no common list or config data.
     */
    public static void getVideoClassListByType(String uid, String token, int typeId, int currentPage, String clazzRecord, final NetAction.Callback<ClassResult.VideoListResult> cb) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("typeId", typeId + "");
        params.put("currentPage", currentPage + "");
        params.put("pageSize", "156");
        if (clazzRecord != null && !clazzRecord.isEmpty()) {
            params.put("clazzRecord", clazzRecord);
        }

        String url;
        // The test host is chosen from NetAction.urlPrefix, as in getClazzLockInfo, and the path
        // always ends in getClassList whatever the typeId.
        if (NetAction.urlPrefix.contains("test.portal.example")) {
            url = "http://10.0.1.73:7777/clazz/getClassList";
        } else {
            url = "https://cloud.portal.example:7776/clazz/getClassList";
        }
        // The response is parsed as ClassListResponse, the same type used by getClassListByType.
        NetAction.doPost(url, params, new NetAction.Callback<ClassListResponse>(cb.getWait()) {
            @Override
            public void success(ClassListResponse result) {
                ClassResult.VideoListResult classResult = new ClassResult.VideoListResult();

                classResult.description = result.description;
                classResult.result = result.result;
                classResult.systemTime = result.systemTime;

                // A PageInfo is always attached. With no page block it reads page 1 with no next
                // page; otherwise isMore 0 means false and any other value means true.
                ClassResult.PageInfo pageInfo = new ClassResult.PageInfo();
                classResult.setPage(pageInfo);
                if (result.getInfo().getPage() != null) {
                    pageInfo.setCurrentPage(result.getInfo().getPage().getCurrentPage());
                    pageInfo.setHasNextPage(result.getInfo().getPage().getIsMore() == 0 ? false : true);
                } else {
                    pageInfo.setHasNextPage(false);
                    pageInfo.setCurrentPage(1);
                }
                List<Common> classList = result.getInfo().getClassList();
                // An empty or missing class list leaves the list unset on the result.
                if (classList != null && classList.size() != 0) {
                    List<ClassResult.VideoInfo> list = new ArrayList<ClassResult.VideoInfo>(classList.size());
                    for (Common value : classList) {
                        ClassResult.VideoInfo info = new ClassResult.VideoInfo();
                        // Unlike ClassInfo, ids and versions are passed on without converting them
                        // to strings.
                        info.setClass_id(value.getClassId());
                        info.setPkg_name(value.getPkgName());
                        info.setIs_pay(value.getIsPay());
                        info.setIs_free(value.isFree());
                        info.setUrl(value.getResUrl());
                        info.setUpdate(value.getIsUpdate());
                        info.setVersion(value.getClassVersion());
                        info.setClass_cover(value.getClassCover());
                        info.setClass_name(value.getClassName());
                        info.setDescription(value.getDescription());
                        info.setLessions(value.getLessions());
                        info.setTitle(value.getTitle());
                        info.setUpdateTime(value.getUpdateTime());
                        info.setClassResType(value.getClassResType());
                        info.setClassGameEngineType(value.getClassGameEngineType());
                        info.setPlayType(value.getPlayType());
                        info.setMinSuportVersion(value.getMinSuportVersion());
                        list.add(info);
                    }
                    classResult.setList(list);
                }
                // Success is reported only after paging and the list have been filled in.
                if(cb != null) cb.success(classResult);
            }

            // All three failure callbacks pass straight through to the caller's callback.
            @Override
            public void failed(Throwable cause) {
                if(cb != null) cb.failed(cause);
            }
            @Override
            public void fail(NetResult result) {
                if(cb != null) cb.fail(result);
            }
            
            @Override
            public void error(NetResult result) {
                if(cb != null) cb.error(result);
            }
        });

    }
}
