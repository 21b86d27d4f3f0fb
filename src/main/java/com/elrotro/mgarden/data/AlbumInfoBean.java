/*
 * Holds one album's fields and its list of AlbumItemInfoBean entries, and derives two values from
 * that list: whether the album counts as a single-class album and which entry is selected. Both
 * derived values are read fresh from the list on each call.
 */
package com.elrotro.mgarden.data;

import java.util.List;

public class AlbumInfoBean {

	private int id;
	private String name;
	private int num;
	private List<AlbumItemInfoBean> categoryList;
	private String classType;
	private String detailImg;
	private String audioUrl;
	private String stayPosition;
	private int getType;
	private int enter;
	private String resType;//专辑类型 :图片doc/视频mp4/pdf/2 语音3 活动4


	/**
	 * Starts true, so an album whose flag is never set still counts as single-class when its list
	 * holds exactly one entry.
	 */
	private boolean isOnlyClass = true;

	public int getEnter() {
		return enter;
	}

	public void setEnter(int enter) {
		this.enter = enter;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	/**
	 * The stored flag only permits the result, and the list decides it: true only when the flag is
	 * true and the list has exactly one entry. For example, flag true with 2 entries gives false,
	 * a null list gives false, and flag false gives false whatever the list holds.
	 */
	public boolean isOnlyClass() {
		boolean onlyClass = isOnlyClass;
		if (onlyClass) {
			if (categoryList != null && categoryList.size() == 1) {
				onlyClass = true;
			} else {
				onlyClass = false;
			}
		}
		return onlyClass;
	}

	public void setOnlyClass(boolean onlyClass) {
		isOnlyClass = onlyClass;
	}

	public int getGetType() {
		return getType;
	}

	public void setGetType(int getType) {
		this.getType = getType;
	}

	public String getStayPosition() {
		return stayPosition;
	}

	public void setStayPosition(String stayPosition) {
		this.stayPosition = stayPosition;
	}

	/**
	 * Scans from the front and returns the first entry whose isSelect() is true. If entries 1 and
	 * 2 are both selected it returns 1. A null list, an empty list, or one with nothing selected
	 * returns -1.
	 */
	public int selectIndex() {
		if(categoryList != null && categoryList.size() > 0){
			for (int i = 0; i < categoryList.size(); i++) {
				if (categoryList.get(i).isSelect()) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	/**
	 * Returns the stored list itself, so changes made through it also change what isOnlyClass()
	 * and selectIndex() report.
	 */
	public List<AlbumItemInfoBean> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<AlbumItemInfoBean> categoryList) {
		this.categoryList = categoryList;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getDetailImg() {
		return detailImg;
	}

	public void setDetailImg(String detailImg) {
		this.detailImg = detailImg;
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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
