/*
 * Carries share data in plain fields with getters and setters and no checks, plus whatever fields
 * it inherits from NetResult.
 */
package com.elrotro.mgarden.utils.netutils;

/** What to share and, after sharing, the answer of the server. */
public class ShareResult extends NetResult {
    private String uid;
    private String orderId;
    /**
     * An int whose values this class does not interpret.
     */
    private int shareType;
    private String shareUrl;
    private String title;
    private String content;
    /**
     * Stored and returned as the same list reference; it is null until setImgs is called.
     */
    private java.util.List<String> imgs;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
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

    public java.util.List<String> getImgs() {
        return imgs;
    }

    public void setImgs(java.util.List<String> imgs) {
        this.imgs = imgs;
    }
}
