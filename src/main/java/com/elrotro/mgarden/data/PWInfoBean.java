/*
 * Plain data holder for a home-screen pop-up. It holds an id, an int type, title and content text,
 * an image URL beside a local image path, a target URL with an open mode, an action id, a business
 * id and a pop-up index. Every field has a getter and setter and nothing is checked, so unset ints
 * read 0 and unset strings read null.
 */
package com.elrotro.mgarden.data;

/** A pop-up window (coupon or welfare) of the home screen. */
public class PWInfoBean {
    private int id;
    /**
     * Int code with no constants defined in this class.
     */
    private int type;
    private String title;
    private String content;
    private String imgUrl;
    /**
     * Local path kept beside imgUrl; this class never derives one from the other.
     */
    private String imgPath;
    private String url;
    private int openMode;
    private int actionId;
    private int businessId;
    /**
     * Index stored as given; no order or uniqueness across pop-ups is enforced here.
     */
    private int popupIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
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

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public int getPopupIndex() {
        return popupIndex;
    }

    public void setPopupIndex(int popupIndex) {
        this.popupIndex = popupIndex;
    }
}
