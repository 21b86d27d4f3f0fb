/*
 * Payload bean for a class-list response, holding paging data, two lists of Common entries, a lock
 * string and login/register configuration maps. Every field has a plain getter and setter, with no
 * validation or copying.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.HashMap;
import java.util.List;

public class ClassListResponseInfo {
    private PageInfo page;
    /**
     * classList and commonList share the Common element type but are stored and returned
     * separately.
     */
    private List<Common> classList;
    private List<Common> commonList;

    private String classLockInfo;

    /**
     * Each map is one configuration entry with string keys and values. The class reads none of
     * these keys itself.
     */
    private List<HashMap<String, String>> loginOrRegisterConfigInfo;

    public List<HashMap<String, String>> getLoginOrRegisterConfigInfo() {
        return loginOrRegisterConfigInfo;
    }

    public void setLoginOrRegisterConfigInfo(List<HashMap<String, String>> loginOrRegisterConfigInfo) {
        this.loginOrRegisterConfigInfo = loginOrRegisterConfigInfo;
    }

    public String getClassLockInfo() {
        return classLockInfo;
    }

    public void setClassLockInfo(String classLockInfo) {
        this.classLockInfo = classLockInfo;
    }

    public PageInfo getPage() {
        return page;
    }

    public void setPage(PageInfo page) {
        this.page = page;
    }

    public List<Common> getClassList() {
        return classList;
    }

    public void setClassList(List<Common> classList) {
        this.classList = classList;
    }

    public List<Common> getCommonList() {
        return commonList;
    }

    public void setCommonList(List<Common> commonList) {
        this.commonList = commonList;
    }
}
