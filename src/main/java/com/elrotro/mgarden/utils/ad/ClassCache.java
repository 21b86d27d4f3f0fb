/*
 * Keeps an in-memory catalogue of lesson and video packages for each ClassType, fills it from the
 * server, and mirrors it to libGDX Preferences. Each load runs on the single-thread executor.
 * buildClassJson first restores the user's cached map and collects the installed packages and
 * their versions into a JSON list. ClassAction then requests the list page by page with that JSON,
 * and the callback merges each page into classMaps or videoMaps. After the last page, the common
 * package info, login configs and lock info are taken from the response and the map is written
 * back to the cache. Per-package records written by saveClassInfo are checked by buildClassJson
 * against files under classesPath, and records whose files are gone are dropped.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.book.view.SharedModel;
import com.elrotro.mgarden.utils.GzipUtils;
import com.elrotro.mgarden.utils.netutils.ClassAction;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.ClassResult.ClassInfo;
import com.elrotro.mgarden.utils.netutils.ClassResult.ClassListResult;
import com.elrotro.mgarden.utils.netutils.ClassResult.PageInfo;
import com.elrotro.mgarden.utils.netutils.ClassResult.VideoInfo;
import com.elrotro.mgarden.utils.netutils.ClassResult.VideoListResult;
import com.elrotro.mgarden.utils.netutils.ClazzLockInfoResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton reached through getInstance. Its maps and lists are live and handed out directly, and
 * both executor tasks and network callbacks change them. Only getClassMap and getVideoMap are
 * synchronized, and that covers only the lookup itself, not later use of the returned map.
 */
public class ClassCache {
    /**
     * Chooses the storage and request path. lesson and lessonUnity share classMaps and the
     * class-list request, while video uses videoMaps and the video-list request. lessonUnity also
     * makes isUnityClass return true.
     */
    public enum LessonType {
        lesson, video, lessonUnity;
    }

    public enum ClassType {
        /**
         * Each constant pairs a LessonType with the numeric type id sent to the server. Ids are
         * not unique: XZ and PB both carry 105, EB and HH 106, PINYIN and NP 337, and EG and EGEN
         * 45, so code that needs the constant must keep the enum rather than the id. The
         * constant's name is also part of the cache keys (name plus uid) and of the iOS
         * package-name probes in buildClassJson.
         */
        UNKNOWN(LessonType.lesson, 0), STORY(LessonType.lesson, 42), PINYIN(LessonType.lesson, 337), EB(LessonType.lesson, 106), FZ(LessonType.lesson, 113), XZ(LessonType.lesson, 105), PB(LessonType.lesson, 105), PH(LessonType.lessonUnity, 111), MZ(LessonType.lessonUnity, 114), PZ(LessonType.lesson, 121), HZ(LessonType.lessonUnity, 115), HH(LessonType.lesson, 106), PM(LessonType.lesson, 801),

        RM(LessonType.lesson, 802), EM(LessonType.lesson, 803), HM(LessonType.lesson, 804), NM(LessonType.lesson, 108), ZM(LessonType.lesson, 107), HG(LessonType.lesson, 601), TZ(LessonType.lesson, 701), LZ(LessonType.lesson, 117), NE(LessonType.lesson, 119), RD(LessonType.lesson, 120), YB(LessonType.lesson, 125), ED(LessonType.lesson, 126), EA(LessonType.lesson, 321), GX(LessonType.lesson, 180), EE(LessonType.lesson, 122), EG(LessonType.video, 45), EGEN(LessonType.video, 45), EGZH(LessonType.video, 44), EN(LessonType.lesson, 101), MA(LessonType.lesson, 100),

        RZ(LessonType.lesson, 103), LO(LessonType.lesson, 102), SystemApp(LessonType.lesson, 211), CH(LessonType.video, 19), LI(LessonType.video, 20), SE(LessonType.video, 22), GE(LessonType.video, 27), HI(LessonType.video, 31), /** 拓展 */
        TUOZHAN(LessonType.lesson, 200), PY(LessonType.lesson, 444), NP(LessonType.lessonUnity, 337),

        MORECLASS(LessonType.lesson, 666),

        OTHERAPP(LessonType.lesson, 667),
        JTJY(LessonType.lesson, 668),
        XF(LessonType.lesson, 669),
        YF(LessonType.lesson, 670),
        XG(LessonType.lesson, 671),
        QZ(LessonType.lesson, 672),
        HB(LessonType.lesson, 673),

        HW(LessonType.lesson, 814),
        GUSHI(LessonType.lesson, 815),
        /** 临时课程（服务端 getTempClassList） */
        TempClassKind(LessonType.lesson, -1),

        ;

        /**
         * The constructor copies these two values once into typeIds and the map choice; requests
         * read typeIds, not this field.
         */
        public LessonType lessonType;
        public int typeId;

        private ClassType(LessonType lessonType, int typeId) {
            this.lessonType = lessonType;
            this.typeId = typeId;
        }
    }

    /** 静态工作线程 */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /** 单例对象 */
    private static ClassCache instance = new ClassCache();

    /**
     * Root for installed package files, computed once when the class initializes, so
     * Platform.get() must already work at that point. buildClassJson checks the layouts
     * <key>/<key>.dex, unity/<key>/<key>.dll and <key>/<key>.mp4; loadCommonEntries checks
     * common/common.dex and unity/common/common.dll.
     */
    private static final String classesPath = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;

    /**
     * Static lock strings by key. The lock-info response fills it under type name plus uid;
     * getLockInfo fills it lazily from the lock preferences under type name plus classId.
     */
    private static HashMap<String, String> lockInfos = new HashMap<>();

    /**
     * Shared map that getClassMap returns for types without a class map. It is a plain mutable
     * HashMap, so anything put into it is seen by every such caller.
     */
    private static HashMap<String, ClassInfo> emptyClassMap = new HashMap<>();

    /** 各类型课程对应的类型Id */
    private HashMap<ClassType, Integer> typeIds = new HashMap<>();
    /** 缓存的可用的客户端LIBGDX公共课程包信息 */
    private ClassResult.CommonInfo libgdxCommon;
    /** 缓存的可用的客户端Unity公共课程包信息 */
    private ClassResult.CommonInfo unityCommon;

    /** 各类型课程包数据列表 */
    private HashMap<ClassType, LinkedHashMap<String, ClassInfo>> classMaps = new HashMap<>();
    /** 各类型微课数据列表 */
    private HashMap<ClassType, HashMap<String, VideoInfo>> videoMaps = new HashMap<>();

    /**
     * Filled only for the EA type, from list responses and from the EA preferences restored in
     * buildClassJson. The getter hands out this live list.
     */
    private ArrayList<ClassInfo> experienceClasses = new ArrayList<>();

    /** 课程包 ID 对应的登录页面列表 */
    final HashMap<String, HashMap<String, String>> loginConfigs = new HashMap<String, HashMap<String, String>>();

    /**
     * Raw lock string from the most recent class-list load of any type to reach its final page.
     * Each such load overwrites it, possibly with null.
     */
    private String classLockInfo;

    /**
     * Gives every ClassType exactly one container. lesson and lessonUnity types get an
     * insertion-ordered map in classMaps, and video types get a map in videoMaps. As a result,
     * getVideoMap returns null for non-video types, and getClassMap falls back to emptyClassMap
     * for video types.
     */
    private ClassCache() {
        for (ClassType type : ClassType.values()) {
            typeIds.put(type, type.typeId);

            LessonType lessonType = type.lessonType;
            if (LessonType.lesson == lessonType || LessonType.lessonUnity == lessonType) {
                classMaps.put(type, new LinkedHashMap<String, ClassInfo>());
            } else if (type.lessonType == LessonType.video) {
                videoMaps.put(type, new HashMap<String, VideoInfo>());
            }
        }

    }

    /**
     * Returns the live list, not a copy, so callers see later clears and refills.
     */
    public ArrayList<ClassInfo> getExperienceClasses() {
        return experienceClasses;
    }

    /** 获取单例 */
    public static ClassCache getInstance() {
        return instance;
    }

    /** 课程包 ID 对应的登录页面列表 */
    public HashMap<String, HashMap<String, String>> getLoginConfigs() {
        // Live map that every completed class load clears and refills, keyed by lowercased
        // classId, so it holds only the configs from the last completed load.
        return loginConfigs;
    }

    /**
     * 按类型向服务器获取课程包信息并缓存到ClassCache中
     * @param type 课程包类型
     * @param onDone 所有课程包信息获取完成后执行的操作, 可以是null，没有执行操作。
     */
    public void loadClasses(final ClassType type, final Runnable onDone) {
        // All the work, including the cache read, runs on the executor. buildClassJson must run
        // first: it restores the cached map that the responses then merge into, and it builds the
        // installed-package JSON sent with every page request.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String classAdditionalInfoStr = buildClassJson(type);
                // onDone is posted before any request, so callers get a first call that reflects
                // the restored cache. It can run again after the last page or a failure, and again
                // when lock info arrives, so it must tolerate repeated calls.
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (onDone != null) onDone.run();
                    }
                });
                // One callback instance handles every page, because it passes itself into each
                // next-page request together with the same installed-package JSON.
                NetAction.Callback listCallback = new NetAction.Callback(false) {
                    /** 请求处理函数，由子类覆盖实现 */
                    @Override
                    public void success(NetResult result) {
                        // The cast assumes the class-list request delivers a ClassListResult to
                        // this callback.
                        handleList((ClassListResult) result);
                    }

                    public void handleList(ClassListResult result) {
                        List<ClassInfo> list = result.getList();

                        // On each EA page, experienceClasses is cleared and refilled with that
                        // page's list. The loop below then marks the same objects and puts them in
                        // the map, so both views share them.
                        if (type == ClassType.EA) {
                            experienceClasses.clear();
                            experienceClasses.addAll(list);
                        }

                        for (ClassInfo ci : list) {
                            if (type == ClassType.EA) {
                                ci.setExperienceClass(true);
                            }
                            // The map key is the last dot segment of the package name; for
                            // example, a.b.l00ma006 gives l00ma006.
                            String packageName = getLastSegment(ci.getPkg_name());

                            // These nine ids get is_pay set to 1, whatever the server sent.
                            if (packageName.toLowerCase().equalsIgnoreCase("l00ma006")
                                    || packageName.toLowerCase().equalsIgnoreCase("l00ma011")
                                    || packageName.toLowerCase().equalsIgnoreCase("l00ma016")
                                    || packageName.toLowerCase().equalsIgnoreCase("l00ma020")
                                    || packageName.toLowerCase().equalsIgnoreCase("l00ma024")
                                    || packageName.toLowerCase().equalsIgnoreCase("l00ma029")
                                    || packageName.toLowerCase().equalsIgnoreCase("l00ma033")
                                    || packageName.toLowerCase().equalsIgnoreCase("l00lo013")
                                    || packageName.toLowerCase().equalsIgnoreCase("l00lo025")
                            ) {
                                ci.setIs_pay(1);
                            }
                            // A package whose last segment is mypets is stored under l00hg001, and
                            // mypets in its package name is replaced as well. buildClassJson
                            // reverses this when it reports installed packages, sending l00hg001
                            // back as mypets.
                            if (packageName.equalsIgnoreCase("mypets")) {
                                ci.setPkg_name(ci.getPkg_name().replaceAll("mypets", "l00hg001"));
                                packageName = "l00hg001";
                            }
                            // clazzId mirrors the map key, so it reflects the renaming above.
                            ci.setClazzId(packageName);
                            // put overwrites by key. Entries restored from the cache that the
                            // server no longer lists are not removed here.
                            getClassMap(type).put(packageName, ci);
                        }

                        PageInfo page = result.getPage();
                        // Example: a page with currentPage 2 and hasNextPage asks for page 3. Only
                        // the final page, or a response without a page object, runs the completion
                        // block below.
                        if (page != null && page.isHasNextPage()) { // 还有下页，继续获取下页数据
                            ClassAction.getClassListByType(UserInfo.get().getUid(), UserInfo.get().getToken(), typeIds.get(type), page.getCurrentPage() + 1, classAdditionalInfoStr, this);
                        } else {
                            // If several common entries share an engine type, the last one wins.
                            // Engine types other than LIBGDX and U3D are ignored, and a missing or
                            // empty list leaves the earlier values untouched.
                            if (result.getCommon() != null && result.getCommon().size() != 0) {
                                for (ClassResult.CommonInfo commonInfo : result.getCommon()) {
                                    if ("LIBGDX".equalsIgnoreCase(commonInfo.getClassGameEngineType())) {
                                        libgdxCommon = commonInfo;
                                    } else if ("U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType())) {
                                        unityCommon = commonInfo;
                                    }
                                }
                            }

                            // 课程包 ID 对应的登录页面列表
                            loginConfigs.clear();
                            // Entries with no classId key, or with a null classId, are dropped.
                            // The key is lowercased, so lookups must lowercase too.
                            if (result.getLoginOrRegisterConfigInfo() != null) {
                                for (HashMap<String, String> loginConfig : result.getLoginOrRegisterConfigInfo()) {
                                    if (!loginConfig.containsKey("classId")) {
                                        continue;
                                    }
                                    if (loginConfig.get("classId") != null) {
                                        loginConfigs.put(loginConfig.get("classId").toLowerCase(), loginConfig);
                                    }
                                }
                            }
                            // 锁定与激活课程信息
                            classLockInfo = result.getClassLockInfo();
                            // Persisting is queued back on the single worker, so it runs after the
                            // tasks already queued there and off this callback. Failures are only
                            // printed.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Preferences p = PreferenceStore.getCacheClassPreferences();
                                        // The cache key is type name plus uid, the same key
                                        // buildClassJson reads on the next load. The map is stored
                                        // as gzip-compressed JSON.
                                        p.putString(type.name() + UserInfo.get().getUid(), GzipUtils.compress(JSONObject.toJSONString(getClassMap(type))));
                                        p.flush();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    if (type == ClassType.EA && experienceClasses != null) {
                                        try {
                                            Preferences p = PreferenceStore.getEaClassInfosPreferences();
                                            p.putString(type.name() + UserInfo.get().getUid(), GzipUtils.compress(JSONObject.toJSONString(experienceClasses)));
                                            p.flush();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                            // This call can happen before the queued persist has run.
                            if (onDone != null) onDone.run();
                        }
                    }

                    @Override
                    public void fail(NetResult result) {
                        // On failure the map keeps whatever was restored from the cache or merged
                        // from earlier pages.
                        if (onDone != null) onDone.run();
                    }
                };
                // With no user, no request is made, and the only onDone call is the one posted
                // earlier.
                if (UserInfo.get() != null) {
                    String uid = UserInfo.get().getUid();
                    String token = UserInfo.get().getToken();
                    // typeIds.get is unboxed; the constructor puts every ClassType into typeIds,
                    // so the lookup never yields null.
                    int type1 = typeIds.get(type);
                    String classAdditionalInfoStr1 = classAdditionalInfoStr;
                    ClassAction.getClassListByType(uid, token, type1, 1, classAdditionalInfoStr1, listCallback);

                    // Lock info is requested alongside page 1 of the list without waiting for it,
                    // so the two answers may arrive in either order.
                    ClassAction.getClazzLockInfo(uid, UserInfo.get().getToken(), typeIds.get(type), 1, classAdditionalInfoStr1, new NetAction.Callback() {
                        @Override
                        public void success(NetResult result) {
                            handleLockInfo((ClazzLockInfoResult) result);
                        }

                        public void handleLockInfo(ClazzLockInfoResult result) {
                            // A missing info object leaves memory and preferences unchanged and
                            // skips onDone.
                            if (result.getInfo() == null) {
                                return;
                            }
                            String key = type.name() + uid;
                            lockInfos.put(key, result.getInfo().getClassLockInfo());
                            Preferences preferences = PreferenceStore.getClazzLockPreferences();
                            // A null lock string deletes the stored preference key instead of
                            // storing null. The memory map still keeps the null entry.
                            if (lockInfos.get(key) == null) {
                                preferences.remove(key);
                            } else {
                                preferences.putString(key, lockInfos.get(key));
                            }
                            preferences.flush();
                            if (onDone != null) onDone.run(); // the list may have come first and been shown with the old locks
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up type name plus classId. A key that memory has never held is read from the lock
     * preferences and cached only when a value is found, so absent keys go to preferences on every
     * call. A key held in memory with a null value returns null without checking preferences.
     * Returns null if either argument is null.
     */
    public static String getLockInfo(ClassType type, String classId) {
        if (type != null && classId != null) {
            String key = type.name() + classId;
            if (!lockInfos.containsKey(key)) {
                String lock = PreferenceStore.getClazzLockPreferences().getString(key, null);
                if (lock != null)
                    lockInfos.put(key, lock);
            }
            return lockInfos.get(key);
        }

        return null;
    }

    /**
     * 按类型向服务器获取微课包信息并缓存到ClassCache中
     * @param type 课程包类型
     * @param onDone 所有课程包信息获取完成后执行的操作, 可以是null，没有执行操作。
     */
    public void loadVideoClasses(final ClassType type, final Runnable onDone) {
        // Follows the same sequence as loadClasses but fills videoMaps. There is no early onDone
        // post, no lock request, and no common, login or lock data. onDone runs only after the
        // last page or a failure, and never when there is no user.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String classAdditionalInfoStr = buildClassJson(type);
                NetAction.Callback listCallback = new NetAction.Callback(false) {
                    /** 请求处理函数，由子类覆盖实现 */
                    @Override
                    public void success(NetResult result) {
                        // The cast assumes the video-list request delivers a VideoListResult here.
                        handleVideoList((VideoListResult) result);
                    }

                    public void handleVideoList(VideoListResult result) {
                        List<VideoInfo> list = result.getList();

                        for (VideoInfo vi : list) {
                            // Keyed by the last package segment, with no renaming or flag changes.
                            // getVideoMap(type) is null for non-video types, so type must use
                            // LessonType.video.
                            String packageName = getLastSegment(vi.getPkg_name());
                            getVideoMap(type).put(packageName, vi);
                        }

                        PageInfo page = result.getPage();
                        // Each page with hasNextPage requests currentPage + 1 with this same
                        // callback and JSON.
                        if (page.isHasNextPage()) { // 还有下页，继续获取下页数据
                            ClassAction.getVideoClassListByType(UserInfo.get().getUid(), UserInfo.get().getToken(), typeIds.get(type), page.getCurrentPage() + 1, classAdditionalInfoStr, this);
                        } else {
                            // Written under type name plus uid in the same preferences as lesson
                            // maps. The key stays distinct because each type follows only one of
                            // the two paths.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Preferences p = PreferenceStore.getCacheClassPreferences();
                                        p.putString(type.name() + UserInfo.get().getUid(), GzipUtils.compress(JSONObject.toJSONString(getVideoMap(type))));
                                        p.flush();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            if (onDone != null) {
                                onDone.run();
                            }
                        }
                    }

                    @Override
                    public void fail(NetResult result) {
                        // A failure only logs the description; the video map keeps its restored
                        // and earlier-page entries.
                        NetAction.log("getClassList failed :", result.getDescription());

                        if (onDone != null) onDone.run();
                    }
                };
                if (UserInfo.get() != null) {
                    ClassAction.getVideoClassListByType(UserInfo.get().getUid(), UserInfo.get().getToken(), typeIds.get(type), 1, classAdditionalInfoStr, listCallback);
                }
            }
        });
    }

    /**
     * 保存单个课程包信息, 覆盖或删除。
     * @param type 课程包类型
     * @param packageName 课程包或微课包名。
     * @param remove true ：删除, false：更新
     */
    public void saveClassInfo(final ClassType type, final String packageName, final boolean remove) {
        // Runs on the executor. The per-package record is written or removed only when the package
        // is in the in-memory map; otherwise that record is left alone, but the whole-map cache is
        // still rewritten.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Per-type preferences keyed by package name. buildClassJson later validates these
                // records against installed files.
                Preferences p = PreferenceStore.getInstance().getClassPreferences(type);
                if (LessonType.lesson == type.lessonType || LessonType.lessonUnity == type.lessonType) {

                    ClassInfo ci = getClassMap(type).get(packageName);
                    System.out.println("saveClassInfo" + type + packageName);
                    if (ci != null) {
                        if (remove) {
                            p.remove(packageName);
                        } else {
                            try {
                                // Stored gzip-compressed. If compression throws, plain JSON is
                                // stored instead, which readers accept because they only
                                // decompress values that start with H4s.
                                p.putString(packageName, GzipUtils.compress(JSON.toJSONString(ci)));
                            } catch (IOException e) {
                                p.putString(packageName, JSON.toJSONString(ci));
                            }
                        }
                        p.flush();
                    }
                    try {
                        Preferences p1 = PreferenceStore.getCacheClassPreferences();
                        // Also refreshes the whole-map cache so the next buildClassJson restores
                        // the current state. UserInfo.get() must be non-null here; otherwise the
                        // exception is only printed.
                        p1.putString(type.name() + UserInfo.get().getUid(), GzipUtils.compress(JSONObject.toJSONString(getClassMap(type))));
                        p1.flush();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The EA type also rewrites its experienceClasses snapshot, which
                    // buildClassJson restores alongside the map.
                    if (type == ClassType.EA) {
                        try {
                            Preferences p1 = PreferenceStore.getEaClassInfosPreferences();
                            p1.putString(type.name() + UserInfo.get().getUid(), GzipUtils.compress(JSONObject.toJSONString(experienceClasses)));
                            p1.flush();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Observers are notified after the writes, and only for lesson types; the
                    // video branch does not notify.
                    SharedModel.INSTANCE.notifyObservers();
                } else if (type.lessonType == LessonType.video) {
                    // Videos follow the same record rules, stored in the type's own preferences.
                    VideoInfo vi = getVideoMap(type).get(packageName);
                    if (vi != null) {
                        if (remove) {
                            p.remove(packageName);
                        } else {
                            try {
                                p.putString(packageName, GzipUtils.compress(JSON.toJSONString(vi)));
                            } catch (IOException e) {
                                p.putString(packageName, JSON.toJSONString(vi));
                            }
                        }
                        p.flush();
                    }
                    try {
                        Preferences p1 = PreferenceStore.getCacheClassPreferences();
                        p1.putString(type.name() + UserInfo.get().getUid(), GzipUtils.compress(JSONObject.toJSONString(getVideoMap(type))));
                        p1.flush();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * True when the engine type is U3D, when the type is lessonUnity, or when the id starts with
     * l00lz and its last three characters form a number above 52. For example, l00lz053 gives true
     * and l00lz052 gives false. A non-numeric tail throws NumberFormatException, which the
     * buildClassJson loops catch.
     */
    static boolean isUnityClass(ClassType type, String classId, ClassInfo classInfo) {
        return "U3D".equalsIgnoreCase(classInfo.getClassGameEngineType()) || type.lessonType == LessonType.lessonUnity || (classId.toLowerCase().startsWith("l00lz") && Integer.parseInt(classId.substring(classId.length() - 3)) > 52);
    }

    /**
     * Returns the text after the last dot, the whole string when there is no dot, and an empty
     * string for null; for example, com.x.l00ma006 gives l00ma006.
     */
    public static final String getLastSegment(String pkgName) {
        if (pkgName != null) {
            String[] segments = pkgName.split("\\.");
            if (segments != null) {
                return segments[segments.length - 1];
            }
        }
        return "";
    }

    /**
     * @param type 课程包或微课包名类型
     * @return json字符串, 包含所有完整的课程包或微课包名及版本信息
     */
    @SuppressWarnings("unchecked")
    private String buildClassJson(ClassType type) {
        // Part one restores the user's cached map for this type into classMaps or videoMaps. It
        // replaces the current container only when a non-empty cache exists. Any error, including
        // a missing user, is printed, and the method still goes on to part two.
        try {
            Preferences classPreferences = PreferenceStore.getCacheClassPreferences();
            String result = "";

            if (LessonType.lesson == type.lessonType || LessonType.lessonUnity == type.lessonType) {
                if (classPreferences.contains(type.name() + UserInfo.get().getUid())) {
                    result = classPreferences.getString(type.name() + UserInfo.get().getUid(), "");
                    if (result != null && result.length() > 0) {
                        // Values starting with H4s are passed through GzipUtils.decompress;
                        // anything else is parsed as plain JSON.
                        if (result.startsWith("H4s")) {
                            result = GzipUtils.decompress(result);
                        }
                        HashMap<String, JSONObject> jsonCache = JSONObject.parseObject(result, HashMap.class);
                        LinkedHashMap<String, ClassInfo> classInfos = new LinkedHashMap<String, ClassInfo>();
                        // A fresh map replaces the old one, so entries merged by earlier loads
                        // give way to the cached snapshot.
                        classMaps.put(type, classInfos);
                        // The EA type also restores experienceClasses from its own preferences.
                        // The list is cleared first, so any failure in that block leaves it empty
                        // and is swallowed.
                        if (type == ClassType.EA) {
                            experienceClasses.clear();
                            try {
                                {
                                    Preferences p1 = PreferenceStore.getEaClassInfosPreferences();
                                    String s = p1.getString(type.name() + UserInfo.get().getUid(), "");
                                    if (s != null && s.length() > 0 && s.startsWith("H4s")) {
                                        s = GzipUtils.decompress(s);
                                    }
                                    experienceClasses.addAll(JSONObject.parseArray(s, ClassInfo.class));
                                }
                            } catch (Exception ex) {
                            }

                        }
                        for (String key : jsonCache.keySet()) {
                            // Null values are skipped rather than converted.
                            if (jsonCache.get(key) != null) {
                                classInfos.put(key, jsonCache.get(key).toJavaObject(ClassInfo.class));
                            }
                        }
                    }
                }
            } else if (type.lessonType == LessonType.video) {
                if (classPreferences.contains(type.name() + UserInfo.get().getUid())) {
                    result = classPreferences.getString(type.name() + UserInfo.get().getUid(), "");
                    if (result != null && result.length() > 0) {
                        if (result.startsWith("H4s")) {
                            result = GzipUtils.decompress(result);
                        }
                        HashMap<String, JSONObject> jsonCache = JSONObject.parseObject(result, HashMap.class);
                        HashMap<String, VideoInfo> classInfos = new HashMap<String, VideoInfo>();
                        videoMaps.put(type, classInfos);
                        for (String key : jsonCache.keySet()) {
                            classInfos.put(key, jsonCache.get(key).toJavaObject(VideoInfo.class));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 以上为使用本地缓存的方式，以下为将数据结构重新整理，向服务器发起请求时传递课程包名及版本信息的方式。
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Part two builds one entry per installed package, holding classId, classPkgName and, when
        // known, classVersion. Records whose files are missing are deleted from the per-type
        // preferences along the way, so this call also prunes stale records.
        Preferences p = PreferenceStore.getInstance().getClassPreferences(type);
        // The EA type mixes engine types. LIBGDX and U3D records are checked like lessons, VIDEO
        // records by their mp4 file, and any other engine type is skipped without pruning.
        if (type == ClassType.EA) {
            Map<String, ?> map = p.get();
            for (String key : map.keySet()) {
                // currentPlay is not a package record and is skipped in every key scan.
                if (key.equalsIgnoreCase("currentPlay")) {
                    continue;
                }
                Object o = map.get(key);
                // Non-string or empty values are ignored, not pruned.
                if (o == null || !(o instanceof String) || ((String) o).length() <= 0) {
                    continue;
                }

                ClassInfo temp;
                try {
                    String _o = (String) o;
                    if (_o.startsWith("H4s")) {
                        o = GzipUtils.decompress((String) o);
                    }
                    temp = JSON.parseObject((String) o, ClassInfo.class);
                    if ("LIBGDX".equalsIgnoreCase(temp.getClassGameEngineType()) || "U3D".equalsIgnoreCase(temp.getClassGameEngineType())) {
                        boolean isFileExisted;
                        // Files are checked in order. The l00hg001 record first looks for
                        // unity/mypets/mypets.dll. Any Unity-class record still unfound then looks
                        // for unity/<key>/<key>.dll, and every record still unfound looks for
                        // <key>/<key>.dex. The record survives if any of these files exists.
                        if (key.equalsIgnoreCase("l00hg001")) {
                            String zipFilePath = classesPath + "unity" + File.separator + "mypets" + File.separator + "mypets.dll";
                            if (!new File(zipFilePath).exists()) {
                                isFileExisted = false;
                            } else {
                                isFileExisted = true;
                            }
                        } else {
                            isFileExisted = false;
                        }

                        if (!isFileExisted && isUnityClass(type, key, temp)) { // Unity版本
                            String zipFilePath = classesPath + "unity" + File.separator + key + File.separator + key + ".dll";
                            if (!new File(zipFilePath).exists()) {
                                isFileExisted = false;
                            } else {
                                isFileExisted = true;
                            }
                        }
                        if (!isFileExisted) { // libgdx版本，需要判断已经解压
                            String zipFilePath = classesPath + key + File.separator + key + ".dex";
                            if (!new File(zipFilePath).exists()) {
                                isFileExisted = false;
                            } else {
                                isFileExisted = true;
                            }
                        }

                        // A record with no file is deleted and flushed immediately, one flush per
                        // pruned key.
                        if (!isFileExisted) {
                            p.remove(key);
                            p.flush();
                            continue;
                        }
                    } else if ("VIDEO".equalsIgnoreCase(temp.getClassGameEngineType())) {
                        String zipFilePath = classesPath + key + File.separator + key + ".mp4";
                        if (!new File(zipFilePath).exists()) {
                            p.remove(key);
                            p.flush();
                            continue;
                        }
                        HashMap<String, Object> classPkg = new HashMap<String, Object>();
                        classPkg.put("classId", getLastSegment(temp.getPkg_name()));
                        classPkg.put("classPkgName", temp.getPkg_name());
                        // Here classVersion is parsed without an empty check, so an empty
                        // zip_version throws and the catch below skips the entry.
                        classPkg.put("classVersion", Integer.parseInt(temp.getZip_version()));
                        list.add(classPkg);
                        continue;
                    } else {
                        continue;
                    }
                    HashMap<String, Object> classPkg = new HashMap<String, Object>();
                    classPkg.put("classId", getLastSegment(temp.getPkg_name()));
                    classPkg.put("classPkgName", temp.getPkg_name());
                    classPkg.put("classVersion", Integer.parseInt(temp.getZip_version()));
                    // l00hg001 is reported back under the mypets id and package name, matching the
                    // renaming done when the list is received.
                    if (("" + classPkg.get("classId")).equalsIgnoreCase("l00hg001")) {
                        classPkg.put("classId", "mypets");
                        classPkg.put("classPkgName", "com.elrotro.mypets");
                    }
                    list.add(classPkg);
                } catch (Exception ex) {
                    // Any parse or file error skips this key silently and without pruning it,
                    // unless the record was already removed.
                    continue;
                }
            }
        } else if (LessonType.lesson == type.lessonType || LessonType.lessonUnity == type.lessonType) {
            // On iOS the stored keys are not enumerated. Instead, 300 candidate names are probed:
            // l0, then i from 0 to 2, then the type name (np for PINYIN), then a three-digit
            // position from 1 to 100. Example: i 0, MA, position 7 gives l00ma007.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                for (int i = 0; i < 3; i++) {
                    for (int position = 1; position <= 100; position++) {
                        StringBuffer strBuf = new StringBuffer();
                        strBuf.append("l0");
                        strBuf.append(i);
                        if (type.name().equalsIgnoreCase("pinyin")) {
                            strBuf.append("np");
                        } else {
                            strBuf.append(type.name());
                        }
                        // Pads the position to three digits: 7 becomes 007, 42 becomes 042, and
                        // 100 stays 100.
                        strBuf.append(position < 10 ? "00" : (position < 100 ? "0" : ""));
                        strBuf.append(position);
                        String packageName = strBuf.toString().toLowerCase();
                        // Only probed names are seen, so on iOS, records stored under other names
                        // are neither reported nor pruned.
                        if (p.contains(packageName)) {
                            try {
                                String s = p.getString(packageName);
                                if (s.startsWith("H4s")) {
                                    s = GzipUtils.decompress(s);
                                }
                                ClassInfo temp = JSON.parseObject(s, ClassInfo.class);

                                boolean isFileExisted;
                                // Uses the same three-step file check as the EA branch: the mypets
                                // dll, then the Unity dll, then the dex.
                                if (packageName.equalsIgnoreCase("l00hg001")) {
                                    String zipFilePath = classesPath + "unity" + File.separator + "mypets" + File.separator + "mypets.dll";
                                    if (!new File(zipFilePath).exists()) {
                                        isFileExisted = false;
                                    } else {
                                        isFileExisted = true;
                                    }
                                } else {
                                    isFileExisted = false;
                                }
                                if (!isFileExisted && isUnityClass(type, packageName, temp)) { // Unity版本
                                    String zipFilePath = classesPath + "unity" + File.separator + packageName + File.separator + packageName + ".dll";
                                    if (!new File(zipFilePath).exists()) {
                                        isFileExisted = false;
                                    } else {
                                        isFileExisted = true;
                                    }
                                }
                                if (!isFileExisted) { // libgdx版本，需要判断已经解压
                                    String zipFilePath = classesPath + packageName + File.separator + packageName + ".dex";
                                    if (!new File(zipFilePath).exists()) {
                                        isFileExisted = false;
                                    } else {
                                        isFileExisted = true;
                                    }
                                }

                                if (!isFileExisted) {
                                    p.remove(packageName);
                                    p.flush();
                                    continue;
                                }

                                HashMap<String, Object> classPkg = new HashMap<String, Object>();
                                classPkg.put("classId", getLastSegment(temp.getPkg_name()));
                                classPkg.put("classPkgName", temp.getPkg_name());
                                // An empty zip_version leaves classVersion out rather than
                                // failing. A null one throws, and the catch prints it and skips
                                // the entry.
                                if (!temp.getZip_version().isEmpty())
                                    classPkg.put("classVersion", Integer.parseInt(temp.getZip_version()));

                                // l00hg001 按 mypets 的包名上报
                                if (("" + classPkg.get("classId")).equalsIgnoreCase("l00hg001")) {
                                    classPkg.put("classId", "mypets");
                                    classPkg.put("classPkgName", "com.elrotro.mypets");
                                }

                                list.add(classPkg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Off iOS, every stored key of the per-type preferences is scanned, with the same
                // file checks, pruning and mypets reporting as the iOS probe.
                Map<String, ?> map = p.get();
                for (String key : map.keySet()) {
                    if (key.equalsIgnoreCase("currentPlay")) {
                        continue;
                    }
                    Object o = map.get(key);
                    if (o == null || !(o instanceof String) || ((String) o).length() <= 0) {
                        continue;
                    }

                    try {
                        if (((String) o).startsWith("H4s")) {
                            o = GzipUtils.decompress((String) o);
                        }
                        ClassInfo temp = JSON.parseObject((String) o, ClassInfo.class);

                        boolean isFileExisted;
                        if (key.equalsIgnoreCase("l00hg001")) {
                            String zipFilePath = classesPath + "unity" + File.separator + "mypets" + File.separator + "mypets.dll";
                            if (!new File(zipFilePath).exists()) {
                                isFileExisted = false;
                            } else {
                                isFileExisted = true;
                            }
                        } else {
                            isFileExisted = false;
                        }
                        if (!isFileExisted && isUnityClass(type, key, temp)) { // Unity版本
                            String zipFilePath = classesPath + "unity" + File.separator + key + File.separator + key + ".dll";
                            if (!new File(zipFilePath).exists()) {
                                isFileExisted = false;
                            } else {
                                isFileExisted = true;
                            }
                        }
                        if (!isFileExisted) { // libgdx版本，需要判断已经解压
                            String zipFilePath = classesPath + key + File.separator + key + ".dex";
                            if (!new File(zipFilePath).exists()) {
                                isFileExisted = false;
                            } else {
                                isFileExisted = true;
                            }
                        }

                        if (!isFileExisted) {
                            p.remove(key);
                            p.flush();
                            continue;
                        }

                        // l00hg001 按 mypets 的包名上报
                        HashMap<String, Object> classPkg = new HashMap<String, Object>();
                        classPkg.put("classId", getLastSegment(temp.getPkg_name()));
                        classPkg.put("classPkgName", temp.getPkg_name());
                        if (!temp.getZip_version().isEmpty())
                            classPkg.put("classVersion", Integer.parseInt(temp.getZip_version()));
                        if (("" + classPkg.get("classId")).equalsIgnoreCase("l00hg001")) {
                            classPkg.put("classId", "mypets");
                            classPkg.put("classPkgName", "com.elrotro.mypets");
                        }
                        list.add(classPkg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (type.lessonType == LessonType.video) {
            // On iOS, EGZH and EGEN probe s0 plus i plus sozh or soen, for example s00sozh001.
            // Other video types probe l0 plus i plus the type name, for example l00ch012.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                for (int i = 0; i < 3; i++) {
                    for (int position = 1; position <= 100; position++) {
                        StringBuffer strBuf = new StringBuffer();
                        if (type.name().equalsIgnoreCase("egzh") || type.name().equalsIgnoreCase("egen")) {
                            strBuf.append("s0");
                            strBuf.append(i);
                            strBuf.append(type.name().equalsIgnoreCase("egzh") ? "sozh" : "soen");
                        } else {
                            strBuf.append("l0");
                            strBuf.append(i);
                            strBuf.append(type.name());
                        }
                        strBuf.append(position < 10 ? "00" : (position < 100 ? "0" : ""));
                        strBuf.append(position);
                        String packageName = strBuf.toString().toLowerCase();
                        if (p.contains(packageName)) {
                            try {
                                String s = p.getString(packageName);
                                if (s.startsWith("H4s")) {
                                    s = GzipUtils.decompress(s);
                                }
                                VideoInfo temp = JSON.parseObject(s, VideoInfo.class);
                                // A video counts as installed only if <name>/<name>.mp4 exists;
                                // otherwise its record is removed.
                                String zipFilePath = classesPath + packageName + File.separator + packageName + ".mp4";
                                if (!new File(zipFilePath).exists()) {
                                    p.remove(packageName);
                                    p.flush();
                                } else {
                                    HashMap<String, Object> classPkg = new HashMap<String, Object>();
                                    // classId is left out when pkg_name is empty, and classVersion
                                    // comes straight from getVersion without parsing.
                                    if (!temp.getPkg_name().isEmpty())
                                        classPkg.put("classId", getLastSegment(temp.getPkg_name()));
                                    classPkg.put("classPkgName", temp.getPkg_name());
                                    classPkg.put("classVersion", temp.getVersion());
                                    list.add(classPkg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Off iOS, every stored video record except currentPlay is checked for its mp4,
                // using the same reporting rules as the iOS probe.
                Map<String, ?> map = p.get();
                for (String key : map.keySet()) {
                    if (key.equalsIgnoreCase("currentPlay")) {
                        continue;
                    }
                    Object o = map.get(key);
                    if (o == null || !(o instanceof String) || ((String) o).length() <= 0) {
                        continue;
                    }

                    try {
                        if (((String) o).startsWith("H4s")) {
                            o = GzipUtils.decompress((String) o);
                        }
                        VideoInfo temp = JSON.parseObject((String) o, VideoInfo.class);
                        String zipFilePath = classesPath + key + File.separator + key + ".mp4";
                        if (!new File(zipFilePath).exists()) {
                            p.remove(key);
                            p.flush();
                        } else {
                            HashMap<String, Object> classPkg = new HashMap<String, Object>();
                            if (!temp.getPkg_name().isEmpty())
                                classPkg.put("classId", getLastSegment(temp.getPkg_name()));
                            classPkg.put("classPkgName", temp.getPkg_name());
                            classPkg.put("classVersion", temp.getVersion());
                            list.add(classPkg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Common package entries are appended for every type, video types included. A null from
        // loadCommonEntries after an error is treated as no entries.
        List<HashMap<String, Object>> commonList = loadCommonEntries(type);
        if (commonList != null && commonList.size() != 0) {
            list.addAll(commonList);
        }

        // The result is a JSON array of these maps, or [] when nothing is installed and no common
        // record qualifies.
        return JSON.toJSONString(list);
    }

    /**
     * Builds at most two entries, both with classId common, from the records saveCommonInfo stored
     * in the class preferences. Each entry is reported only when its file exists. Any error drops
     * both entries and returns null.
     */
    private List<HashMap<String, Object>> loadCommonEntries(ClassType type) {
        try {
            Preferences preferences = Gdx.app.getPreferences("class");
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

            // libGDX getString without a default returns an empty string for a missing key, which
            // the length check treats as not stored.
            String commonUnityStr = preferences.getString("commonUnity");
            if (commonUnityStr != null && commonUnityStr.length() != 0) {
                String zipFilePath = classesPath + "unity" + File.separator + "common" + File.separator + "common.dll";
                if (new File(zipFilePath).exists()) {
                    HashMap<String, Object> classPkg = new HashMap<>(3);
                    ClassResult.CommonInfo commonInfo = JSON.parseObject(commonUnityStr, ClassResult.CommonInfo.class);
                    classPkg.put("classId", "common");
                    classPkg.put("classPkgName", commonInfo.getPkg_name());
                    // A Unity common record whose package name equals the base common name is
                    // reported with .ph appended.
                    if ("com.elrotro.common".equalsIgnoreCase("" + classPkg.get("classPkgName"))) {
                        classPkg.put("classPkgName", "com.elrotro.common.ph");
                    }
                    if (!commonInfo.getZip_version().isEmpty())
                        classPkg.put("classVersion", Integer.parseInt(commonInfo.getZip_version()));

                    list.add(classPkg);
                }
            }

            String commonStr = preferences.getString("common");
            if (commonStr != null && commonStr.length() != 0) {
                String zipFilePath = classesPath + "common" + File.separator + "common.dex";
                if (new File(zipFilePath).exists()) {
                    HashMap<String, Object> classPkg = new HashMap<String, Object>(3);
                    ClassResult.CommonInfo commonInfo = JSON.parseObject(commonStr, ClassResult.CommonInfo.class);
                    classPkg.put("classId", "common");
                    classPkg.put("classPkgName", commonInfo.getPkg_name());
                    if (!commonInfo.getZip_version().isEmpty())
                        classPkg.put("classVersion", Integer.parseInt(commonInfo.getZip_version()));

                    list.add(classPkg);
                }
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 返回classType缓存的所有课程包信息列表
     * @param classType 课程包类型
     */
    public synchronized Map<String, ClassInfo> getClassMap(ClassType classType) {
        // Never returns null: a type without a class map, or with a null one, gets the shared
        // emptyClassMap. The returned map is the live one.
        if (classMaps.containsKey(classType)) {
            Map<String, ClassInfo> result = classMaps.get(classType);
            return result == null ? emptyClassMap : result;
        }
        return emptyClassMap;
    }

    /**
     * 返回classType缓存的所有微课包信息列表
     * @param classType 微课包类型
     */
    public synchronized HashMap<String, VideoInfo> getVideoMap(ClassType classType) {
        // Returns null for lesson and lessonUnity types, which have no video map.
        return videoMaps.get(classType);
    }

    /** 获取缓存的可用的客户端LIBGDX公共课程包信息 */
    public ClassResult.CommonInfo getLibgdxCommon() {
        // Set by the most recent completed class load whose response carried a LIBGDX common
        // entry; null until then.
        return libgdxCommon;
    }

    /** 获取缓存的可用的客户端Unity公共课程包信息 */
    public ClassResult.CommonInfo getUnityCommon() {
        // Set by the most recent completed class load whose response carried a U3D common entry;
        // null until then.
        return unityCommon;
    }

    /** 持久化公共课程包信息 */
    public void saveCommonInfo() {
        // A common record is persisted only when both its zip_update and its dex_update are 0.
        // Those stored records are what loadCommonEntries reports on later requests. Nothing
        // happens before a class load has set the fields.
        if (libgdxCommon != null && libgdxCommon.getZip_update() == 0 && libgdxCommon.getDex_update() == 0) {
            Preferences preferences = Gdx.app.getPreferences("class");
            preferences.putString("common", JSON.toJSONString(libgdxCommon));
            preferences.flush();

        }
        if (unityCommon != null && unityCommon.getZip_update() == 0 && unityCommon.getDex_update() == 0) {
            Preferences preferences = Gdx.app.getPreferences("class");
            preferences.putString("commonUnity", JSON.toJSONString(unityCommon));
            preferences.flush();
        }
    }

    /**
     * Returns the value from the most recent class load of any type to reach its final page,
     * possibly null.
     */
    public String getClassLockInfo() {
        return classLockInfo;
    }

    /**
     * True only when classResType equals LINK, ignoring case. A null classInfo or a null resource
     * type gives false.
     */
    public static final boolean isLinkClass(ClassInfo classInfo) {
        if (classInfo != null) {
            String classInfoType = classInfo.getClassResType();
            if (classInfoType != null) {
                return "LINK".equalsIgnoreCase(classInfoType);
            }
        }
        return false;
    }

    /**
     * Returns 2 for Unity packages and 1 otherwise. A non-empty engine type decides alone: U3D
     * gives 2, and LIBGDX or anything else gives 1. Without one, the package id decides.
     * Containing mz, hz or ph gives 2 (l00ph003 gives 2). Containing lz with a last-three-digit
     * number above 52 gives 2 (l00lz060 gives 2, l00lz012 gives 1), and a non-numeric tail there
     * throws. A null classInfo gives 1.
     */
    public static final int getRuntimeVersion(ClassInfo classInfo) {
        if (classInfo != null) {
            String classInfoType = classInfo.getClassGameEngineType();
            if (classInfoType != null && classInfoType.length() != 0) {
                if ("LIBGDX".equalsIgnoreCase(classInfoType)) {
                    return 1;
                }
                if ("U3D".equalsIgnoreCase(classInfoType)) {
                    return 2;
                }
                return 1;
            }
            String name = getLastSegment(classInfo.getPkg_name()).toLowerCase();
            if (name.contains("mz") || name.contains("hz") || name.contains("ph")) {
                return 2;
            } else if (name.contains("lz") && Integer.parseInt(name.substring(name.length() - 3)) > 52) {
                return 2;
            } else {
                return 1;
            }
        }
        return 1;
    }

}
