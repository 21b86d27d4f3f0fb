/*
 * Keeps per-category catalogues of lessons and videos in memory, keyed by the last dot-separated
 * segment of each item's package name, and fills them from a per-user cache and from a paged list
 * service. fetchLessons and fetchVideos run on the shared single-thread executor. Each one first
 * reloads the cache and builds a JSON summary of the items whose files are on disk. It passes that
 * summary as the etag of the page-1 request, merges each returned page, and asks for the next page
 * while one exists. After the last page the merged map is written back, compressed, to the cache
 * preferences under the category name plus the user id. saveLesson stores one item's record in the
 * category's content preferences, and loadCachedInfos later checks those records against files
 * under the classes directory.
 */
package com.elrotro.mgarden.utils.ads;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.CodecUtils;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.ClassListApi;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClassManager {
    /**
     * Each category carries its content kind and a numeric id. The kind decides whether the
     * category's items live in lessonInfos or in videoInfos.
     */
    public static enum ClassType {
        STORY(ContentType.lesson, 0),
        PINYIN(ContentType.lesson,104),
        EGEN(ContentType.video, 45),
        EGZH(ContentType.video,44),
        EN(ContentType.lesson, 101),
        MA(ContentType.lesson, 100),
        RZ(ContentType.lesson, 103),
        LO(ContentType.lesson, 102),
        SystemApp(ContentType.lesson,211),
        CH(ContentType.video,19),
        LI(ContentType.video,20),
        SE(ContentType.video,22),
        GE(ContentType.video,27),
        HI(ContentType.video,31),
        ;
        public ContentType kind;
        public int id;
        ClassType(ContentType kind, int id) {
            this.kind = kind;
            this.id = id;
        }
    }

    public static enum ContentType {
        lesson,
        video
    }

    /**
     * Eager singleton created when the class loads, so the constructor reads PreferenceStore at
     * that moment.
     */
    private static ClassManager instance = new ClassManager();

    /**
     * Returns the text after the last dot. For example "a.b.l00ma013" gives "l00ma013", and a
     * string with no dot comes back whole.
     */
    public static final String lastSegment(String path) {
        String[] segs = path.split("\\.");
        return segs[segs.length - 1];
    }

    public static ClassManager getInstance() {
        return instance;
    }

    /**
     * Category to the id sent to the list service. fetchLessons and fetchVideos read their ids
     * from this map, not from the enum's id field.
     */
    private HashMap<ClassType, Integer> classIds = new HashMap<ClassType, Integer>();
    /**
     * Per-category item maps, keyed by the last package segment. The constructor seeds an empty
     * map for every lesson-kind category, so getLessonInfos never returns null for those.
     */
    private HashMap<ClassType, HashMap<String, ClassResult.ClassInfo>> lessonInfos = new HashMap<ClassType, HashMap<String, ClassResult.ClassInfo>>();
    private HashMap<ClassType, HashMap<String, ClassResult.VideoInfo>> videoInfos = new HashMap<ClassType, HashMap<String, ClassResult.VideoInfo>>();
    private ClassResult.CommonInfo commonInfo;
    private Preferences preferences;
    /**
     * Root folder for downloaded items. Each item is expected at classes/<key>/<key>.dex or
     * classes/<key>/<key>.mp4, and the shared common item at classes/common/common.dex.
     */
    private static final String classDir = AppPaths.getInstance().getStorage().getRootPath() + "classes" + File.separator;

    /**
     * Puts an empty map for every category into whichever of the two maps matches its kind, so
     * that later put calls on the getLessonInfos and getVideoInfos results have a target.
     */
    public ClassManager() {
        preferences = PreferenceStore.getInstance().classPrefs;
        classIds.put(ClassType.MA, 100);
        classIds.put(ClassType.EN, 101);
        classIds.put(ClassType.LO, 102);
        classIds.put(ClassType.RZ, 103);
        classIds.put(ClassType.CH, 19);
        classIds.put(ClassType.LI, 20);
        classIds.put(ClassType.SE, 22);
        classIds.put(ClassType.GE, 27);
        classIds.put(ClassType.HI, 31);
        classIds.put(ClassType.EGEN,45);
        classIds.put(ClassType.EGZH,44);
        classIds.put(ClassType.PINYIN,104);
        classIds.put(ClassType.SystemApp,211);
        for (ClassType classType : ClassType.values()) {
            if (classType.kind == ContentType.lesson) {
                lessonInfos.put(classType, new HashMap<String, ClassResult.ClassInfo>());
            } else if (classType.kind == ContentType.video) {
                videoInfos.put(classType, new HashMap<String, ClassResult.VideoInfo>());
            }
        }
    }

    /**
     * Does two jobs. It replaces the in-memory map for the category with the copy cached for the
     * current user, then builds a JSON array describing the items whose files exist; the fetch
     * methods send that array as the etag. It returns null when neither an item nor the common
     * entry qualifies. As a side effect it removes, and flushes away, content entries whose file
     * is missing.
     */
    private String loadCachedInfos(ClassType classType){
        try {
            Preferences cachePref = PreferenceStore.getCacheClassPrefs();
            if (classType.kind == ContentType.lesson) {
                String classInfoCache = null;
                // The cache key is the category name followed by the uid, the same key that
                // saveLesson and the last fetched page write. If UserInfo.get() is null, the outer
                // catch absorbs the exception and the method goes on to build the summary.
                if (cachePref.contains(classType.name() + UserInfo.get().getUid())) {
                    classInfoCache = cachePref.getString(classType.name() + UserInfo.get().getUid(), "");
                    if (classInfoCache != null && classInfoCache.length() > 0) {
                        //兼容旧没压缩的缓存数据
                        try {
                            // Values starting with "H4s" go through CodecUtils.decompress; any
                            // other value is parsed as plain JSON, as older caches were stored.
                            // The new map is installed before it is filled, so a failure partway
                            // through the loop leaves a partly filled map in place.
                            Map<String, Object> map = JSONObject.parseObject(classInfoCache.startsWith("H4s") ? CodecUtils.decompress(classInfoCache) : classInfoCache, HashMap.class);
                            HashMap<String, ClassResult.ClassInfo> classMap = new HashMap<String, ClassResult.ClassInfo>();
                            lessonInfos.put(classType, classMap);
                            for (String key : map.keySet()) {
                                JSONObject js = (JSONObject) map.get(key);
                                classMap.put(key, js.toJavaObject(ClassResult.ClassInfo.class));
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                }
            } else if (classType.kind == ContentType.video) {
                if (cachePref.contains(classType.name() + UserInfo.get().getUid())) {
                    String classInfoCache = cachePref.getString(classType.name() + UserInfo.get().getUid(), "");
                    if (classInfoCache != null && classInfoCache.length() > 0) {
                        try {
                            Map<String, Object> map = JSONObject.parseObject(classInfoCache.startsWith("H4s") ? CodecUtils.decompress(classInfoCache) : classInfoCache, HashMap.class);
                            HashMap<String, ClassResult.VideoInfo> classMap = new HashMap<String, ClassResult.VideoInfo>();
                            videoInfos.put(classType, classMap);
                            for (String key : map.keySet()) {
                                JSONObject js = (JSONObject) map.get(key);
                                classMap.put(key, js.toJavaObject(ClassResult.VideoInfo.class));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each lesson entry holds class_id, dex_version, zip_version and status "0". Each video
        // entry holds only class_id and version.
        List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
        Preferences contentPref = PreferenceStore.getInstance().getClassPrefs(classType);
        if (classType.kind == ContentType.lesson) {
            // On iOS the content preferences are probed with generated keys instead of being
            // enumerated. A key is "l0", then i (0 to 2), then the category name, then j (1 to
            // 100) padded to three digits, all lowercased. For example i=0, MA, j=7 gives
            // "l00ma007", and j=13 gives "l00ma013", for 300 probes per category.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {//ios特殊处理
                for (int i=0;i<3;i++) {
                    for (int j=1;j<=100;j++) {
                        String key = new StringBuffer().append("l0").append(i).
                                append(classType.name()).append(j < 10?"00":j < 100?"0":"").append(j).toString().toLowerCase();
                        if (contentPref.contains(key)) {
                            try {
                                String json = contentPref.getString(key);
                                json = json.startsWith("H4s") ? CodecUtils.decompress(json) : json;
                                ClassResult.ClassInfo classInfo = JSON.parseObject(json, ClassResult.ClassInfo.class);
                                // An entry is reported only when its .dex file exists. Otherwise
                                // the preference entry is removed and flushed, so it is neither
                                // reported nor checked again.
                                if (new File(classDir + key + File.separator + key + ".dex").exists()) {
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    item.put("class_id", lastSegment(classInfo.getPkg_name()));
                                    item.put("dex_version", classInfo.getDex_version());
                                    item.put("zip_version", classInfo.getZip_version());
                                    item.put("status", "0");
                                    list.add(item);
                                } else {
                                    contentPref.remove(key);
                                    contentPref.flush();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }else{
                // Other platforms walk every stored key. They skip "currentPlay" and any value
                // that is null, not a String, or empty; the file check below matches the iOS
                // branch.
                Map<String, ?> contentMap = contentPref.get();
                Set<String> keys = contentMap.keySet();
                for (String key : keys) {
                    if(key.equalsIgnoreCase("currentPlay"))continue;
                    Object value = contentMap.get(key);
                    try {
                        if (value == null || ! (value instanceof String) || ((String) value).length() <= 0) continue;
                        String json = ((String) value).startsWith("H4s") ? CodecUtils.decompress((String) value) : (String) value;
                        ClassResult.ClassInfo classInfo = JSON.parseObject(json, ClassResult.ClassInfo.class);
                        if (new File(classDir + key + File.separator + key + ".dex").exists()) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("class_id", lastSegment(classInfo.getPkg_name()));
                            item.put("dex_version", classInfo.getDex_version());
                            item.put("zip_version", classInfo.getZip_version());
                            item.put("status", "0");
                            list.add(item);
                        } else {
                            contentPref.remove(key);
                            contentPref.flush();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } else if (classType.kind == ContentType.video) {
            // Uses the same key scheme as lessons, but the file checked is <key>.mp4.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {//ios特殊处理
                for (int i=0;i<3;i++) {
                    for (int j=1;j<=100;j++) {
                        String key = new StringBuffer().append("l0").append(i).
                                append(classType.name()).append(j < 10?"00":j < 100?"0":"").append(j).toString().toLowerCase();
                        if (contentPref.contains(key)) {
                            try {
                                String json = contentPref.getString(key);
                                json = json.startsWith("H4s") ? CodecUtils.decompress(json) : json;
                                ClassResult.VideoInfo classInfo = JSON.parseObject(json, ClassResult.VideoInfo.class);
                                if (new File(classDir + key + File.separator + key + ".mp4").exists()) {
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    item.put("class_id", lastSegment(classInfo.getPkg_name()));
                                    item.put("version", classInfo.getVersion() + "");
                                    list.add(item);
                                } else {
                                    contentPref.remove(key);
                                    contentPref.flush();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }else{
                Map<String, ?> contentMap = contentPref.get();
                Set<String> keys = contentMap.keySet();
                for (String key : keys) {
                    if(key.equalsIgnoreCase("currentPlay"))continue;
                    Object value = contentMap.get(key);
                    try {
                        if (value == null || ! (value instanceof String) || ((String) value).length() <= 0) continue;
                        String json = ((String) value).startsWith("H4s") ? CodecUtils.decompress((String) value) : (String) value;
                        ClassResult.VideoInfo classInfo = JSON.parseObject(json, ClassResult.VideoInfo.class);
                        if (new File(classDir + key + File.separator + key + ".mp4").exists()) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("class_id", lastSegment(classInfo.getPkg_name()));
                            item.put("version", classInfo.getVersion() + "");
                            list.add(item);
                        } else {
                            contentPref.remove(key);
                            contentPref.flush();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        //common
        HashMap<String, String> item = buildCommonInfo();
        // The common entry, when there is one, is appended after all category items.
        if(item != null){
            list.add(item);
        }
        // An empty list yields null, so the page-1 request then carries a null etag.
        return list.size() <1 ? null : JSON.toJSONString(list);
    }

    /**
     * Reads the saved "common" record and, as a side effect, stores the parsed result in
     * commonInfo. It returns a summary entry only when classes/common/common.dex exists. A
     * missing, empty or unparseable record, or a missing file, gives null.
     */
    private HashMap<String, String> buildCommonInfo() {
        try {
            String json = preferences.getString("common");
            if (json != null && json.length() > 0) {
                commonInfo = JSON.parseObject(json, ClassResult.CommonInfo.class);
                if (new File(classDir + "common" + File.separator + "common.dex").exists()) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("class_id", "common");
                    item.put("dex_version", commonInfo.getDex_version());
                    item.put("zip_version", commonInfo.getZip_version());
                    item.put("status", "0");
                    return item;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Single worker thread shared by saves, fetches and cache writes. Tasks therefore run one at a
     * time in the order they were submitted.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Returns the live shared map itself, which callers then mutate; the lock covers only the
     * lookup.
     */
    public synchronized HashMap<String, ClassResult.ClassInfo> getLessonInfos(ClassType classType) {
        return lessonInfos.get(classType);
    }

    /**
     * Queues persistence of one item. Its record goes into the category's content preferences
     * under its key: compressed, or as plain JSON if compression throws. The whole category map is
     * then re-cached for the current user. If the item is not in the map, only the cache rewrite
     * happens.
     */
    public void saveLesson(final ClassType classType, final String lesson) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Preferences prefs = PreferenceStore.getInstance().getClassPrefs(classType);
                if (classType.kind == ContentType.lesson) {
                    ClassResult.ClassInfo info = getLessonInfos(classType).get(lesson);
                    if (info != null) {
                        try {
                            String json = JSON.toJSONString(info);
                            prefs.putString(lesson, CodecUtils.compress(json));
                        }catch (Exception e){
                            String json = JSON.toJSONString(info);
                            prefs.putString(lesson, json);
                        }
                        prefs.flush();
                    }
                    //写缓存信息
                    try {
                        Preferences cachePref = PreferenceStore.getCacheClassPrefs();
                        cachePref.putString(classType.name() + UserInfo.get().getUid(), CodecUtils.compress(JSONObject.toJSONString(getLessonInfos(classType))));
                        cachePref.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (classType.kind == ContentType.video) {
                    ClassResult.VideoInfo info = getVideoInfos(classType).get(lesson);
                    if (info != null) {
                        try {
                            String json = JSON.toJSONString(info);
                            prefs.putString(lesson, CodecUtils.compress(json));
                        }catch (Exception e){
                            String json = JSON.toJSONString(info);
                            prefs.putString(lesson, json);
                        }
                        prefs.flush();
                    }
                    try {
                        Preferences cachePref = PreferenceStore.getCacheClassPrefs();
                        cachePref.putString(classType.name() + UserInfo.get().getUid(), CodecUtils.compress(JSONObject.toJSONString(getVideoInfos(classType))));
                        cachePref.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reloads the cache, then posts onFinish so the caller can show cached data, then requests
     * page 1 with the etag. onFinish can run again later, on failure or after the last page,
     * directly on whatever thread delivers the callback.
     */
    public void fetchLessons(final ClassType classType, final Runnable onFinish) {
        Gdx.app.log("classManager", "调用getClassList");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String etag = loadCachedInfos(classType);
                // postRunnable runs onFinish on the libGDX application thread rather than on the
                // executor thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            Gdx.app.log("classManager", "调用onFinish.run");
                            onFinish.run();
                        }
                    }
                });
                NetHelper.ResultCallback2 callback = new NetHelper.ResultCallback2(false) {
                    @Override
                    public void success(NetResult result) {
                        handleClassList((ClassResult.ClassListResult)result);
                    }

                    @Override
                    public void fail(NetResult result) {
                        if(onFinish != null){
                            onFinish.run();
                        }
                    }

                    // Merges one page into the shared map, replacing any existing entry with the
                    // same key.
                    public void handleClassList(ClassResult.ClassListResult dataObj) {
                        List<ClassResult.ClassInfo> list = dataObj.getList();
                        for (ClassResult.ClassInfo classInfo : list) {
                            String pkg_name = lastSegment(classInfo.getPkg_name());
                            // Before storing, these four keys always get is_pay set to 1, whatever
                            // the server sent.
                            if(pkg_name.toLowerCase().equalsIgnoreCase("l00ma013") ||
                                    pkg_name.toLowerCase().equalsIgnoreCase("l00ma025")||
                                    pkg_name.toLowerCase().equalsIgnoreCase("l00lo013") ||
                                    pkg_name.toLowerCase().equalsIgnoreCase("l00lo025")){
                                classInfo.setIs_pay(1);
                            }
                            getLessonInfos(classType).put(pkg_name, classInfo);
                        }
                        ClassResult.PageInfo pageInfo = dataObj.getPage();
                        // The next page is requested with the same etag and the same callback
                        // object, so handling repeats page by page until hasNextPage is false.
                        if (pageInfo.isHasNextPage()) {
                            ClassListApi.loadClassList(UserInfo.get().getUid(), UserInfo.get().getToken(), classIds.get(classType), pageInfo.getCurrentPage() + 1, etag, this);
                        } else {
                            // Reads element 0, so the last page must carry at least one common
                            // entry.
                            commonInfo = dataObj.getCommon().get(0);
                            // The cache write is queued on the executor rather than done inline,
                            // so it runs after any task already waiting there.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Preferences cachePref = PreferenceStore.getCacheClassPrefs();
                                        cachePref.putString(classType.name() + UserInfo.get().getUid(), CodecUtils.compress(JSONObject.toJSONString(getLessonInfos(classType))));
                                        cachePref.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            if(onFinish != null){
                                onFinish.run();
                            }
                        }
                    }
                };
                // With no logged-in user nothing is requested, and onFinish runs only once, from
                // the posted runnable.
                if (UserInfo.get() != null) {
                    ClassListApi.loadClassList(UserInfo.get().getUid(), UserInfo.get().getToken(), classIds.get(classType), 1, etag, callback);
                }
            }
        });
    }

    /**
     * Set by buildCommonInfo or by the last lesson page; null until one of them runs.
     */
    public ClassResult.CommonInfo getCommonInfo() {
        return commonInfo;
    }

    /**
     * Returns null for lesson-kind categories, since only video-kind categories have maps here.
     */
    public synchronized HashMap<String, ClassResult.VideoInfo> getVideoInfos(ClassType classType) {
        return videoInfos.get(classType);
    }

    /**
     * Pages exactly like fetchLessons. The difference is that onFinish is not posted after the
     * cache load, so it runs only on failure or after the last page.
     */
    public void fetchVideos(final ClassType classType, final Runnable onFinish) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String etag = loadCachedInfos(classType);
                NetHelper.ResultCallback2 callback = new NetHelper.ResultCallback2(false) {
                    @Override
                    public void success(NetResult result) {
                        handleVideoList((ClassResult.VideoListResult)result);
                    }

                    @Override
                    public void fail(NetResult result) {
                        Gdx.app.log("getClassList failed :", result.getDescription());
                        if(onFinish != null){
                            onFinish.run();
                        }
                    }

                    public void handleVideoList(ClassResult.VideoListResult dataObj) {
                        List<ClassResult.VideoInfo> list = dataObj.getList();
                        for (ClassResult.VideoInfo videoInfo : list) {
                            getVideoInfos(classType).put(lastSegment(videoInfo.getPkg_name()), videoInfo);
                        }
                        ClassResult.PageInfo pageInfo = dataObj.getPage();
                        if (pageInfo.isHasNextPage()) {
                            ClassListApi.loadVideoList(UserInfo.get().getUid(), UserInfo.get().getToken(), classIds.get(classType), pageInfo.getCurrentPage() + 1, etag, this);
                        } else {
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Preferences cachePref = PreferenceStore.getCacheClassPrefs();
                                        cachePref.putString(classType.name() + UserInfo.get().getUid(), CodecUtils.compress(JSONObject.toJSONString(getVideoInfos(classType))));
                                        cachePref.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            if(onFinish != null){
                                onFinish.run();
                            }
                        }
                    }
                };
                if (UserInfo.get() != null) {
                    ClassListApi.loadVideoList(UserInfo.get().getUid(), UserInfo.get().getToken(), classIds.get(classType), 1, etag, callback);
                }
            }
        });
    }

    /**
     * Writes commonInfo as uncompressed JSON under "common", the key buildCommonInfo reads back.
     * Does nothing while commonInfo is null.
     */
    public void saveCommonInfo() {
        if(commonInfo != null) {
            preferences.putString("common", JSON.toJSONString(commonInfo));
            preferences.flush();
        }
    }
}
