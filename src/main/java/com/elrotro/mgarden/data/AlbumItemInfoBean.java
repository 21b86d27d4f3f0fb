/*
 * Plain data holder for one album category: an id, a display name, an image URL and a selection
 * flag. Each field has its own getter and setter, and no value is checked.
 */
package com.elrotro.mgarden.data;

/** A category of an album. */
public class AlbumItemInfoBean {
    private int id;
    private String name;
    private String imgUrl;
    /**
     * Starts false by Java default, and only setSelect changes it.
     */
    private boolean select;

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
