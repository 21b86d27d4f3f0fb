/*
 * Groups two lists of ClassInfoBean, classList and commonList, with a lock-info string. Each value
 * is stored and returned as given with no copying or checks; unset fields stay null.
 */
package com.elrotro.mgarden.data;

import java.util.List;

public class ClassResponseInfoBean {

	private List<ClassInfoBean> classList;
	
	private List<ClassInfoBean> commonList;

	private String classLockInfo;

	public List<ClassInfoBean> getClassList() {
		return classList;
	}

	public void setClassList(List<ClassInfoBean> classList) {
		this.classList = classList;
	}

	public List<ClassInfoBean> getCommonList() {
		return commonList;
	}

	public void setCommonList(List<ClassInfoBean> commonList) {
		this.commonList = commonList;
	}

	public String getClassLockInfo() {
		return classLockInfo;
	}

	public void setClassLockInfo(String classLockInfo) {
		this.classLockInfo = classLockInfo;
	}
}
