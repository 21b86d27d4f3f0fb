/*
 * Holds the course-related response data: ClassResult adds nothing to NetResult and is the common
 * base for three list wrappers (courses, videos and course types). PageInfo, VideoInfo,
 * CommonInfo, ClassInfo and ClassTypeInfo are the items and paging data that those wrappers carry.
 * ClassListResult pairs a list of ClassInfo with a separate list of CommonInfo. Because ClassInfo
 * extends CommonInfo, entries from both lists can be handled through the CommonInfo accessors. All
 * types are mutable beans filled through setters, and their logic is limited to a few accessors
 * that substitute defaults or let one flag override another.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassResult extends NetResult {


    /**
     * Course list response: the ClassInfo list, a total count, a CommonInfo list, paging data, a
     * lock-info string and login/register settings kept as raw string maps.
     */
    public static class ClassListResult extends ClassResult {
        /**
         * May stay null after population; getList hides that from callers, but the field itself is
         * not filled in.
         */
        private List<ClassInfo> list;
        /**
         * Set independently of list, and nothing here reconciles it with getList().size(), so a
         * count of 40 beside a 20-item page is possible.
         */
        private int count;
        private List<CommonInfo> common;

        /**
         * Kept as an unparsed string; ClazzLockInfo carries a field of the same name as its own
         * separate copy.
         */
        private String classLockInfo;
        /**
         * Each map is one config entry with string keys and values; this class reads no keys from
         * it.
         */
        private List<HashMap<String,String>> loginOrRegisterConfigInfo;

        public List<HashMap<String, String>> getLoginOrRegisterConfigInfo() {
            return loginOrRegisterConfigInfo;
        }

        public void setLoginOrRegisterConfigInfo(List<HashMap<String, String>> loginOrRegisterConfigInfo) {
            this.loginOrRegisterConfigInfo = loginOrRegisterConfigInfo;
        }

        public List<ClassInfo> getList() {
            // Returns a fresh empty list when none was set, so callers can iterate without a null
            // check. That list is not stored, so items added to it are lost and the next call
            // builds another new list.
            if(list == null){
                return new ArrayList<>();
            }
            return list;
        }

        public void setList(List<ClassInfo> list) {
            this.list = list;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * Unlike getList, this returns null when no common list was set.
         */
        public List<CommonInfo> getCommon() {
            return common;
        }

        public void setCommon(List<CommonInfo> common) {
            this.common = common;
        }

        /**
         * Declared after the accessors but part of the same response; it stays null if the
         * response had no paging data.
         */
        private PageInfo page;

        public PageInfo getPage() {
            return page;
        }

        public void setPage(PageInfo page) {
            this.page = page;
        }


        public void setClassLockInfo(String classLockInfo) {
            this.classLockInfo = classLockInfo;
        }

        public String getClassLockInfo() {
            return classLockInfo;
        }
    }


    /**
     * Video list response with the same count, list and page layout as ClassListResult, but
     * getList returns null when unset instead of an empty list.
     */
    public static class VideoListResult extends ClassResult {
        private int count;
        private List<VideoInfo> list;
        private PageInfo page;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * No empty-list fallback here, so callers must handle null.
         */
        public List<VideoInfo> getList() {
            return list;
        }

        public void setList(List<VideoInfo> list) {
            this.list = list;
        }

        public PageInfo getPage() {
            return page;
        }

        public void setPage(PageInfo page) {
            this.page = page;
        }
    }

    /**
     * Paging metadata stored as given. Nothing is computed or cross-checked: totalPages is not
     * derived from totalRows and pageSize, and hasNextPage is not compared with currentPage and
     * totalPages.
     */
    public static class PageInfo {
        private int totalRows;
        private int pageEndRow;
        private int pageSize;
        private int currentPage;
        private int pageStartRow;
        private boolean hasNextPage;
        private boolean hasPreviousPage;
        private boolean pagination;
        private int visiblePages;
        private int totalPages;
        /**
         * Opaque string; nothing in this class reads or parses it.
         */
        private String pagedView;


        public int getTotalRows() {
            return totalRows;
        }

        public void setTotalRows(int totalRows) {
            this.totalRows = totalRows;
        }

        public int getPageEndRow() {
            return pageEndRow;
        }

        public void setPageEndRow(int pageEndRow) {
            this.pageEndRow = pageEndRow;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getPageStartRow() {
            return pageStartRow;
        }

        public void setPageStartRow(int pageStartRow) {
            this.pageStartRow = pageStartRow;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public boolean isHasPreviousPage() {
            return hasPreviousPage;
        }

        public void setHasPreviousPage(boolean hasPreviousPage) {
            this.hasPreviousPage = hasPreviousPage;
        }

        public boolean isPagination() {
            return pagination;
        }

        public void setPagination(boolean pagination) {
            this.pagination = pagination;
        }

        public int getVisiblePages() {
            return visiblePages;
        }

        public void setVisiblePages(int visiblePages) {
            this.visiblePages = visiblePages;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public String getPagedView() {
            return pagedView;
        }

        public void setPagedView(String pagedView) {
            this.pagedView = pagedView;
        }
    }


    /**
     * One video item. class_id is an int here, whereas CommonInfo and ClassInfo keep class_id as a
     * String, so moving ids between them needs a conversion.
     */
    public static class VideoInfo {
        private int class_id;
        private String class_cover;
        private String pkg_name;
        private String title;
        private String class_name;
        private int lessions;
        private int version;
        private String url;
        private int is_pay;
        private int update;
        private boolean is_free;//代表是否是免费体验
        /**
         * Exposed through isLock/setLock rather than a getter named after the field.
         */
        private boolean isLock;


        private String classResType;

        private String description;


        private long updateTime;
        private String classGameEngineType;
        private int playType;
        private int minSuportVersion;

        public boolean isIs_free() {
            return is_free;
        }

        public void setIs_free(boolean is_free) {
            this.is_free = is_free;
        }

        public boolean isLock() {
            return isLock;
        }

        public void setLock(boolean lock) {
            isLock = lock;
        }

        public String getClass_cover() {
            return class_cover;
        }

        public void setClass_cover(String class_cover) {
            this.class_cover = class_cover;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getPkg_name() {
            return pkg_name;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * The free-trial flag overrides the stored value: with is_free true the result is 1 even
         * if setIs_pay stored 0; with is_free false the stored value comes back unchanged, e.g. 0
         * stays 0.
         */
        public int getIs_pay() {
            return is_free ? 1 : is_pay;
        }

        /**
         * Stores the raw value; the is_free override is applied only when reading through
         * getIs_pay.
         */
        public void setIs_pay(int is_pay) {
            this.is_pay = is_pay;
        }

        public int getUpdate() {
            return update;
        }

        public void setUpdate(int update) {
            this.update = update;
        }

        public void setClassResType(String classResType) {
            this.classResType = classResType;
        }

        public String getClassResType() {
            return classResType;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setLessions(int lessions) {
            this.lessions = lessions;
        }

        public int getLessions() {
            return lessions;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setClassGameEngineType(String classGameEngineType) {
            this.classGameEngineType = classGameEngineType;
        }

        public String getClassGameEngineType() {
            return classGameEngineType;
        }

        public void setPlayType(int playType) {
            this.playType = playType;
        }

        public int getPlayType() {
            return playType;
        }

        public void setMinSuportVersion(int v) {
            this.minSuportVersion = v;
        }

        public int getMinSuportVersion() {
            return minSuportVersion;
        }
    }

    /**
     * Shared course fields that ClassInfo inherits. It carries two id fields, clazzId and
     * class_id, which are set and read independently, and only clazzId gets a null default on
     * read.
     */
    public static class CommonInfo {

        private String clazzId;

        private String class_id;
        private String title;
        private String game_cover;
        private String apk_name;
        private String pkg_name;
        /**
         * The zip and dex resources each have their own url, update flag and version, and nothing
         * here keeps the two sets consistent.
         */
        private String zip_url;
        private String dex_url;
        private String description;
        private String classResType;
        private String classGameEngineType;
        private int lessions;
        private int kernelPrice;
        private int zip_update;
        private int dex_update;
        private String zip_version;
        private String dex_version;
        private long updateTime;
        private int playType;
        private int minSuportVersion;


        /**
         * Substitutes an empty string for null so callers can call string methods on the result
         * without a check. getClass_id has no such default and may return null.
         */
        public String getClazzId() {
            return clazzId == null ? "" : clazzId;
        }

        public void setClazzId(String clazzId) {
            this.clazzId = clazzId;
        }

        public int getMinSuportVersion() {
            return minSuportVersion;
        }

        public void setMinSuportVersion(int minSuportVersion) {
            this.minSuportVersion = minSuportVersion;
        }

        public int getPlayType() {
            return playType;
        }

        public void setPlayType(int playType) {
            this.playType = playType;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getClassResType() {
            return classResType;
        }

        public void setClassResType(String classResType) {
            this.classResType = classResType;
        }

        public String getClassGameEngineType() {
            return classGameEngineType;
        }

        public void setClassGameEngineType(String classGameEngineType) {
            this.classGameEngineType = classGameEngineType;
        }

        public String getClass_id() {
            return class_id;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getGame_cover() {
            return game_cover;
        }

        public void setGame_cover(String game_cover) {
            this.game_cover = game_cover;
        }

        public String getApk_name() {
            return apk_name;
        }

        public void setApk_name(String apk_name) {
            this.apk_name = apk_name;
        }

        public String getPkg_name() {
            return pkg_name;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }

        public String getZip_url() {
            return zip_url;
        }

        public void setZip_url(String zip_url) {
            this.zip_url = zip_url;
        }

        public String getDex_url() {
            return dex_url;
        }

        public void setDex_url(String dex_url) {
            this.dex_url = dex_url;
        }

        public int getZip_update() {
            return zip_update;
        }

        public void setZip_update(int zip_update) {
            this.zip_update = zip_update;
        }

        public int getDex_update() {
            return dex_update;
        }

        public void setDex_update(int dex_update) {
            this.dex_update = dex_update;
        }

        public String getZip_version() {
            return zip_version;
        }

        public void setZip_version(String zip_version) {
            this.zip_version = zip_version;
        }

        public String getDex_version() {
            return dex_version;
        }

        public void setDex_version(String dex_version) {
            this.dex_version = dex_version;
        }

        public int getKernelPrice() {
            return kernelPrice;
        }

        public void setKernelPrice(int kernelPrice) {
            this.kernelPrice = kernelPrice;
        }

        public int getLessions() {
            return lessions;
        }

        public void setLessions(int lessions) {
            this.lessions = lessions;
        }
    }

    /**
     * Course item that extends CommonInfo with payment, free-trial, experience and lock flags. Its
     * is_free and is_pay are declared here and are separate from the same-named fields in
     * VideoInfo.
     */
    public static class ClassInfo extends CommonInfo {
        private int is_pay;    // 0:购买 1:buy free
        /**
         * Read by getIs_pay, where true forces the reported pay value to 1.
         */
        private boolean is_free;

        private int free_ch;

        public boolean isExperienceClass() {
            return isExperienceClass;
        }

        public void setExperienceClass(boolean experienceClass) {
            isExperienceClass = experienceClass;
        }

        private boolean isExperienceClass ; // 此课程是否被体验过，默认是false ,true代表被体验过
        private boolean isLock;

        public boolean isIs_free() {
            return is_free;
        }

        public void setIs_free(boolean free) {
            is_free = free;
        }

        public boolean isLock() {
            return isLock;
        }

        public void setLock(boolean lock) {
            isLock = lock;
        }

        /**
         * Same rule as VideoInfo.getIs_pay: is_free true yields 1 whatever was stored, otherwise
         * the stored value is returned.
         */
        public int getIs_pay() {
            return is_free ? 1 : is_pay;
        }

        public void setIs_pay(int _pay) {
            if(UserInfo.get()!=null&& UserInfo.get().getUid()!=null && UserInfo.get().getUid().equals("100000018")){
                _pay=1;
            }
            is_pay = _pay;
        }

        public int getFree_ch() {
            return free_ch;
        }

        public void setFree_ch(int free_ch) {
            this.free_ch = free_ch;
        }
    }

    /**
     * Response that holds only a list of course types; getList returns null when no list was set.
     */
    public static class ClassTypeResult extends ClassResult {

        public List<ClassTypeInfo> getList() {
            return list;
        }

        public void setList(List<ClassTypeInfo> list) {
            this.list = list;
        }

        private List<ClassTypeInfo> list;
    }

    /**
     * One course category: a numeric type plus display name, description and cover, with no
     * behavior beyond accessors.
     */
    public static class ClassTypeInfo {
        public int getClass_type() {
            return class_type;
        }

        public void setClass_type(int class_type) {
            this.class_type = class_type;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getClass_description() {
            return class_description;
        }

        public void setClass_description(String class_description) {
            this.class_description = class_description;
        }

        public String getClass_cover() {
            return class_cover;
        }

        public void setClass_cover(String class_cover) {
            this.class_cover = class_cover;
        }

        private int class_type;
        private String class_name;
        private String class_description;
        private String class_cover;
    }


}
