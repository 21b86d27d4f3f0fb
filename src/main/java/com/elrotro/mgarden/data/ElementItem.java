/*
 * Plain data holder for one element card: an id, name, title and description text, an image URL
 * and a target URL, a count, three integer codes and a width and height. Each field has a plain
 * getter and setter with no checks, so any unset field reads its Java default: 0 for ints and null
 * for strings.
 */
package com.elrotro.mgarden.data;

/** An element (collection card) of the element list. */
public class ElementItem {
    private int id;
    private String name;
    private String title;
    private String description;
    private String imgUrl;
    private String url;
    /**
     * Count kept without a range check, so negative values are stored as given.
     */
    private int num;
    /**
     * tag, elType and resType are int codes with no constants defined here; the class passes them
     * through unchanged.
     */
    private int tag;
    private int elType;
    private int resType;
    /**
     * width and height read 0 when unset, so a caller that derives an aspect ratio from them must
     * guard against dividing by zero.
     */
    private int width;
    private int height;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getElType() {
        return elType;
    }

    public void setElType(int elType) {
        this.elType = elType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
