/*
 * Holds a string key and a string value through plain accessors; the fields are package-private,
 * so same-package code can also reach them directly.
 */
package com.elrotro.appstore.pstory.bean;

public class KeyValueBean {
    String key;
    String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
