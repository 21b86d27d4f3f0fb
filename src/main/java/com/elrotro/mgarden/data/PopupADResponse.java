/*
 * Carries a list of popup advertisements from a network result, each a PopupADInfo with one getter
 * and setter per field and no checks on the values. Besides the ad fields each entry keeps a local
 * path, a title and an experienceZone flag that is false until set.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.ArrayList;

public class PopupADResponse extends NetResult {

    /**
     * Null until setBanner_list is called; the setter keeps the caller's list itself, so later
     * changes to that list show up here and through getBanner_list.
     */
    private ArrayList<PopupADInfo> banner_list;

    public ArrayList<PopupADInfo> getBanner_list() {
        return banner_list;
    }

    public void setBanner_list(ArrayList<PopupADInfo> banner_list) {
        this.banner_list = banner_list;
    }

    public static class PopupADInfo {
        private int id;
        private String uid;
        private String img_url;
        private String ad_url;
        private int open_mode;
        /**
         * Stored as received; no unit or lower bound is enforced, so 0 or a negative value passes
         * through.
         */
        private int interval_time;
        private int status;

        /**
         * Null until setLocalPath is called, as are title and the URL fields.
         */
        private String localPath;
        private String title;
        /**
         * Defaults to false, so an entry counts as a home screen popup unless
         * setExperienceZone(true) is called.
         */
        private boolean experienceZone;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** Shown in the experience zone (else on the home screen). */
        public boolean isExperienceZone() {
            return experienceZone;
        }

        public void setExperienceZone(boolean experienceZone) {
            this.experienceZone = experienceZone;
        }

        public String getAd_url() {
            return ad_url;
        }

        public int getId() {
            return id;
        }

        public String getImg_url() {
            return img_url;
        }

        public int getInterval_time() {
            return interval_time;
        }

        public String getLocalPath() {
            return localPath;
        }

        public int getOpen_mode() {
            return open_mode;
        }

        public int getStatus() {
            return status;
        }

        public String getUid() {
            return uid;
        }

        public void setAd_url(String ad_url) {
            this.ad_url = ad_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public void setInterval_time(int interval_time) {
            this.interval_time = interval_time;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setOpen_mode(int open_mode) {
            this.open_mode = open_mode;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
