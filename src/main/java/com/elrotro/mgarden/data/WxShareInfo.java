/*
 * Plain data holder for what a share shows: a share code, the web page URL it opens, a title, a
 * description and a thumbnail URL. All are Strings with no checks, so any of them is null when
 * never set.
 */
package com.elrotro.mgarden.data;

/** What a WeChat share shows. */
public class WxShareInfo {
    /**
     * Kept apart from webpageUrl; this class does not add the code to the URL.
     */
    private String shareCode;
    private String webpageUrl;
    private String title;
    private String description;
    private String thumbnailUrl;

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
