/*
 * Flat course record with camelCase fields that holds the same kind of data as
 * ClassResult.VideoInfo and CommonInfo: id, cover, package name, lesson count, version, resource
 * and engine types, plus a single resource url. Every member is a plain getter or setter, with no
 * defaults, null substitution or derived values, so an unset String reads back as null and an
 * unset number as zero.
 */
package com.elrotro.mgarden.utils.netutils;

public class Common {
	/**
	 * An int here, while CommonInfo keeps class_id as a String, so copying between the two needs a
	 * conversion.
	 */
	private int classId;
	private String classCover;
	private String className;
	private String pkgName;
	private int lessions;
	private int isUpdate;
	/**
	 * getIsPay returns this value as stored; unlike ClassInfo.getIs_pay, the free flag below does
	 * not override it.
	 */
	private int isPay;
	private int playType;
	private int minSuportVersion;
	private String title ;
	private String description;
	private String resUrl ;// game 资源包的下载 url
	private int classVersion ;

	private long updateTime ;

	private String classResType;//课程资源类型,
	private String classGameEngineType;// 类型课程游戏引擎类型
	/**
	 * Independent of isPay and isUpdate; nothing in this class links the flags, so callers must
	 * combine them themselves.
	 */
	private boolean free;

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassCover() {
		return classCover;
	}

	public void setClassCover(String classCover) {
		this.classCover = classCover;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getLessions() {
		return lessions;
	}

	public void setLessions(int lessions) {
		this.lessions = lessions;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public int getClassVersion() {
		return classVersion;
	}

	public void setClassVersion(int classVersion) {
		this.classVersion = classVersion;
	}

	public int getMinSuportVersion() {
		return minSuportVersion;
	}

	public void setMinSuportVersion(int minSuportVersion) {
		this.minSuportVersion = minSuportVersion;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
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

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}
}
