/*
 * Holds a category's numeric id, its name, and its children as CategorySecondBean entries.
 */
package com.elrotro.appstore.pstory.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-level category with its second-level children.
 */
public class CategoryFirstBean {

    private int catsId;
    private String name;
    /**
     * Starts empty, so a category with no children yields an empty list instead of null.
     */
    private List<CategorySecondBean> children = new ArrayList<>();

    public int getCatsId() {
        return catsId;
    }

    public void setCatsId(int catsId) {
        this.catsId = catsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CategorySecondBean> getChildren() {
        return children;
    }

    public void setChildren(List<CategorySecondBean> children) {
        this.children = children;
    }
}
