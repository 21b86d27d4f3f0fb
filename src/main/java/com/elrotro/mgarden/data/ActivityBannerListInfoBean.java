/*
 * Holds the activity banners as a list of untyped objects, with one getter and one setter and no
 * checks.
 */
package com.elrotro.mgarden.data;

/** The activity banners. */
public class ActivityBannerListInfoBean {
    private java.util.List<Object> banner_list;

    public java.util.List<Object> getBanner_list() {
        return banner_list;
    }

    public void setBanner_list(java.util.List<Object> banner_list) {
        this.banner_list = banner_list;
    }
}
