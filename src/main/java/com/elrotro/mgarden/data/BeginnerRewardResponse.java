/*
 * Network answer that extends NetResult with one nested coupon, the reward for a new user. The
 * coupon keeps remote image URLs beside separate local path fields, plus an integer claimed flag,
 * a result type and a start and end time. Both classes only store these values, so any conversion,
 * download or time check is left to their callers.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/** Answer with the beginner reward of a new user. */
public class BeginnerRewardResponse extends NetResult {
    /**
     * Stays null until setCoupon is called, so callers must check it before reading the coupon's
     * fields.
     */
    private CouponBean coupon;

    public CouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponBean coupon) {
        this.coupon = coupon;
    }

    /** The beginner reward (a coupon with its images and the result page). */
    public static class CouponBean {
        private int id;
        private String uid;
        private String title;
        /**
         * Remote image address. The local path fields below are separate strings, and nothing in
         * this class fills them from the URLs.
         */
        private String imgUrl;
        private String successUrl;
        private String resUrl;
        /**
         * Int code stored as given; this class defines no constants or range for it.
         */
        private int resultType;
        private String localImgPath;
        private String localsuccessPath;
        /**
         * An int rather than a boolean, so any value, not just 0 or 1, is kept as given.
         */
        private int isGet;
        /**
         * startTime and endTime are longs with no unit or order enforced here, so a start after
         * the end is stored unchanged.
         */
        private long startTime;
        private long endTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getSuccessUrl() {
            return successUrl;
        }

        public void setSuccessUrl(String successUrl) {
            this.successUrl = successUrl;
        }

        public String getResUrl() {
            return resUrl;
        }

        public void setResUrl(String resUrl) {
            this.resUrl = resUrl;
        }

        public int getResultType() {
            return resultType;
        }

        public void setResultType(int resultType) {
            this.resultType = resultType;
        }

        public String getLocalImgPath() {
            return localImgPath;
        }

        public void setLocalImgPath(String localImgPath) {
            this.localImgPath = localImgPath;
        }

        public String getLocalsuccessPath() {
            return localsuccessPath;
        }

        public void setLocalsuccessPath(String localsuccessPath) {
            this.localsuccessPath = localsuccessPath;
        }

        public int getIsGet() {
            return isGet;
        }

        public void setIsGet(int isGet) {
            this.isGet = isGet;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
