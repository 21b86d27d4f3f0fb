/*
 * Prize or activity record that is itself a NetResult and also holds a nested PrizeBean in info,
 * so the same type serves as both the answer and the item inside it. A caller reads the prize from
 * the outer bean's getInfo() and uses the nested bean's fields, such as image URL, target URL,
 * open mode and interval. All fields are stored as given without checks.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/** The pop-up prize/activity of the game (image, target url, open mode: 0/2 web view, 1 browser). */
public class PrizeBean extends NetResult {
    /**
     * The activity id is a String, while beans such as PWInfoBean use int ids.
     */
    private String activityId;
    private String uid;
    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private int openMode;
    /**
     * Local image path kept beside imgUrl; nothing here fills it from the URL.
     */
    private String saveImgPath;
    /**
     * Self-typed field: the outer answer's info holds the item, and calling getInfo() on that
     * inner item returns null unless it was set as well.
     */
    private PrizeBean info;
    /**
     * Reads 0 when never set; no minimum is enforced here.
     */
    private int intervalTime;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getSaveImgPath() {
        return saveImgPath;
    }

    public void setSaveImgPath(String saveImgPath) {
        this.saveImgPath = saveImgPath;
    }

    public PrizeBean getInfo() {
        return info;
    }

    public void setInfo(PrizeBean info) {
        this.info = info;
    }

    /** Minutes until the next pop-up may show. */
    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }
}
