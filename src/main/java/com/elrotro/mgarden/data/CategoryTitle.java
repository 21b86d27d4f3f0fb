/*
 * Plain data holder for one category tab: id, name, image URL, a linked element id and an integer
 * type. Each has a getter and setter, and nothing is checked.
 */
package com.elrotro.mgarden.data;

/** A title (tab) of the class list categories. */
public class CategoryTitle {
    private int id;
    private String name;
    private String imgUrl;
    /**
     * An element id stored apart from the tab's own id; it reads 0 when never set.
     */
    private int elementId;
    private int type;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
