/*
 * Gallery drawing record whose natural order puts the newest createTime first and, on equal times,
 * the higher id first.
 */
package com.elrotro.mgarden.data;

/** A drawing of the gallery; the list sorts newest first. */
public class GalleryBean implements Comparable<GalleryBean> {
    private int id;
    private String imgUrl;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int compareTo(GalleryBean other) {
        // Compares the longs with a branch, not a subtraction, so the sign cannot wrap. For
        // example, times 200 and 100 give -1, which puts 200 first.
        if (createTime != other.createTime) {
            return createTime > other.createTime ? -1 : 1;
        }
        // Ties order by descending id: this id 7 against other id 3 gives 3 - 7 = -4, so 7 sorts
        // first.
        return other.id - id;
    }
}
