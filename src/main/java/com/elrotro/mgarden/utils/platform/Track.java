/*
 * Carries one audio track's fields, each behind a plain getter and setter with no checks. Identity
 * rests on id alone: equals and hashCode read only that field, and ignore the name, url and class
 * data.
 */
package com.elrotro.mgarden.utils.platform;

/** One audio track of the game's player list (the Android side turns it into com.elrotro.media.Track). */
public class Track {
    /**
     * The only key used by equals and hashCode. It may be null, and then the track equals only
     * itself.
     */
    private String id;
    private String name;
    private String url;
    private String imageUrl;
    private String localFilePath;
    private String description;
    private boolean free;
    /**
     * Stored separately from free. Setting one of the two leaves the other unchanged.
     */
    private int isPay;
    private int enter;
    private String stageName;
    private String classType;
    private String classId;
    private String classPkgName;
    private int classVersion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public int getEnter() {
        return enter;
    }

    public void setEnter(int enter) {
        this.enter = enter;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassPkgName() {
        return classPkgName;
    }

    public void setClassPkgName(String classPkgName) {
        this.classPkgName = classPkgName;
    }

    public int getClassVersion() {
        return classVersion;
    }

    public void setClassVersion(int classVersion) {
        this.classVersion = classVersion;
    }

    @Override
    public boolean equals(Object obj) {
        // Two tracks are equal only when both have the same non-null id. For example, two tracks
        // with id "a" and different urls are equal, while two tracks with null ids are not unless
        // they are the same object.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Track)) {
            return false;
        }
        return id != null && id.equals(((Track) obj).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, because equal tracks share an id and so share a hash, and a null id
        // hashes to 0. Don't call setId on a track while it is a HashSet member or HashMap key, or
        // it stays filed under its old hash.
        return id == null ? 0 : id.hashCode();
    }
}
