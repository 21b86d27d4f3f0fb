/*
 * Plain data holder for the login ad: a string id, title, image and target URLs, an open mode
 * code, an interval and a local save path. Each has its own getter and setter.
 */
package com.elrotro.mgarden.data;

/** The ad shown at login. */
public class LoginAdInfoBean {
    /**
     * The id is a String here, unlike the int ids of AlbumItemInfoBean or PWInfoBean.
     */
    private String id;
    private String title;
    private String imgUrl;
    private String url;
    private int openMode;
    /**
     * Interval stored as an int with no unit fixed in this class; it reads 0 when never set.
     */
    private int intervalTime;
    /**
     * Local path kept beside the remote imgUrl; nothing in this class fills it from the URL.
     */
    private String savePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
