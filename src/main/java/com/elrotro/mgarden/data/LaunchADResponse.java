/*
 * Carries the launch advertisement from a network result: the outer class adds one LaunchADInfo to
 * NetResult, and that nested class is a mutable holder with one getter and setter per field.
 * Beside the ad fields it keeps a local path and two flags, isDefaultAD and isLaunchPage, which
 * are false until set, while id starts at -1.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class LaunchADResponse extends NetResult{

    /**
     * Null until setInfo stores a value; getInfo returns it unchanged, so callers must check for
     * null first.
     */
    private LaunchADInfo info;

    public LaunchADInfo getInfo() {
        return info;
    }

    public void setInfo(LaunchADInfo info) {
        this.info = info;
    }

    public static class LaunchADInfo {
        /**
         * Starts at -1, so an info whose setId was never called reads -1 instead of 0.
         */
        private int id = -1;
        private String uid;
        private String img_url;
        private String ad_url;
        private int open_mode;
        private long start_time;
        private long end_time;
        /**
         * Stored as received with no unit or range check; 0 is the default.
         */
        private int delay;
        private int status;
        /**
         * Null until setLocalPath is called; unlike the coupon image URL getter, nothing here
         * replaces null with an empty string.
         */
        private String localPath;
        private boolean isDefaultAD;
        private boolean isLaunchPage;

        public String getAd_url() {
            return ad_url;
        }

        public int getDelay() {
            return delay;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getId() {
            return id;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public int getOpen_mode() {
            return open_mode;
        }

        public long getStart_time() {
            return start_time;
        }

        public int getStatus() {
            return status;
        }

        public String getUid() {
            return uid;
        }

        /**
         * The boolean getters drop the get prefix and the setters drop the is prefix, so the pair
         * for isDefaultAD is isDefaultAD and setDefaultAD.
         */
        public boolean isDefaultAD() {
            return isDefaultAD;
        }

        public boolean isLaunchPage() {
            return isLaunchPage;
        }

        public void setAd_url(String ad_url) {
            this.ad_url = ad_url;
        }

        public void setDefaultAD(boolean isDefaultAD) {
            this.isDefaultAD = isDefaultAD;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public void setLaunchPage(boolean isLaunchPage) {
            this.isLaunchPage = isLaunchPage;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setOpen_mode(int open_mode) {
            this.open_mode = open_mode;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
