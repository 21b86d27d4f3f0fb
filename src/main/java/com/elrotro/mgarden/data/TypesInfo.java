/*
 * Groups a titled row of ElementItem cards. The setter stores the caller's list reference and the
 * getter returns that same reference.
 */
package com.elrotro.mgarden.data;

/** A type (row) of elements. */
public class TypesInfo {
    private String title;
    private java.util.List<ElementItem> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public java.util.List<ElementItem> getList() {
        return list;
    }

    public void setList(java.util.List<ElementItem> list) {
        this.list = list;
    }
}
