/*
 * Holds one class entry's display, download, version, payment and playback fields. Two setters,
 * setComplete and setIsPay, store their value and then run the Runnable given through setRunnable,
 * so a listener hears about a finished download or a changed payment state. A listener only hears
 * of changes made after it is registered. getClassName shortens long names for display, while the
 * stored name stays whole.
 */
package com.elrotro.mgarden.data;

public class ClassInfoBean {
	private int classId;
	private String classCover;
	private String className;
	private String pkgName;
	private int lessions;
	private String title;
	private String description;
	private String localSavePath;

	private boolean isSelect;
	private boolean isOnlyClass;

	private String classGameEngineType;
	private String classResType;
	private String stayPosition;
	private String parentName;
	private int parentId;//子列表parentId是总列表id
	private String classType;//用于选集播放此item 得课的classType
	private int getType;

	private int isUpdate;
	private int classVersion;
	private int minSuportVersion;
	private String resUrl;
	/**
	 * Transient, so Java serialization skips the callback and a deserialized copy has none until
	 * setRunnable is called again.
	 */
	private transient Runnable runnable;

	private long updateTime;

	private int enter;
	private int tag;//是否是新课程
	private boolean isComplete;//是否下载完成
	private int id; //删除课程传过来的id，classId是子列表里的id
	private String name;//删除课程专用

	private boolean free;

	/**
	 * 用户买课之后 服务返给的一个课程id
	 */
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getEnter() {
		return enter;
	}

	public void setEnter(int enter) {
		this.enter = enter;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public boolean isOnlyClass() {
		return isOnlyClass;
	}

	public void setOnlyClass(boolean onlyClass) {
		this.isOnlyClass = onlyClass;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only one callback is kept, so a second call replaces the first. Passing null stops
	 * notifications from setComplete and setIsPay.
	 */
	public void setRunnable(Runnable runnable){
		this.runnable = runnable;
	}

	public boolean isComplete() {
		return isComplete;
	}

	/**
	 * The field is assigned before the callback runs, so the callback already sees the new value
	 * through isComplete(). It runs at once on the caller's thread.
	 */
	public void setComplete(boolean complete) {
		isComplete = complete;
		if(runnable != null)
		runnable.run();
	}

	public String getStayPosition() {
		return stayPosition;
	}

	public void setStayPosition(String stayPosition) {
		this.stayPosition = stayPosition;
	}

	public int getGetType() {
		return getType;
	}

	public void setGetType(int getType) {
		this.getType = getType;
	}

	public String getLocalSavePath() {
		return localSavePath;
	}

	public void setLocalSavePath(String localSavePath) {
		this.localSavePath = localSavePath;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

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

	/**
	 * Names of 8 chars or fewer, and null, come back unchanged. Longer names are cut by display
	 * width, not by char count, and always get ".." added.
	 */
	public String getClassName() {
		if (className != null && className.length() > 8){
			StringBuilder sb = new StringBuilder();
			char[] carr = className.toCharArray();
			int len = 0;
			for (char c : carr){
				// Chars with codes 0 to 128 count as width 1 and every other char as width 2. Ten
				// Chinese chars reach width 14 after 7 chars, giving those 7 plus "..".
				if (c >= 0 && c <= 128){
					len += 1;
				} else {
					len += 2;
				}
				sb.append(c);

				// The check comes after the append, so the char that reaches or passes 14 is kept.
				// Thirteen ASCII chars then a Chinese char give width 15, and all 14 chars are
				// kept.
				if (len >= 14){
					break;
				}
			}
			// A name of 9 to 13 ASCII chars never reaches width 14, so it comes back whole with
			// ".." appended.
			return sb.append("..").toString();
		}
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

	private int isPay;
	
	public int getIsPay() {
		return isPay;
	}

	/**
	 * Like setComplete, the value is stored before the callback runs, so the callback reads the
	 * new payment state through getIsPay().
	 */
	public void setIsPay(int isPay) {
		this.isPay = isPay;
		if(runnable != null)
			runnable.run();
	}
	// isPay:0:未付费，1付费，2获赠，
	//-1: 以前免费的class（ClassType: M 或者 S），

	//playType 0：未播放过,1：正在播放，2播放完毕
	private int playType;
	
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
}
