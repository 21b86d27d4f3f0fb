/*
 * Carries one coupon from a network result: the outer class adds a single CouponBean to what
 * NetResult holds, and the bean is a plain mutable holder with a getter and setter per field. Next
 * to the fields documented as coupon data it keeps coupon_id, which starts at -1, two local path
 * fields and an isGet value, all of which stay at their defaults until a setter fills them. No
 * method checks or converts values, so every setter stores exactly what it is given.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

public class ActivityResponse extends NetResult{

    /**
     * Null until setCoupon is called with a value, and getCoupon then returns null, so callers
     * must check before reading the bean.
     */
    private CouponBean coupon;

    public CouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponBean coupon) {
        this.coupon = coupon;
    }

    public static class CouponBean {
        /**
         * 优惠券id
         */
        private int id;
        /**
         * 优惠券标题
         */
        private String title;
        /**
         * Unlike its neighbours this field has no note; it is stored and returned unchanged, null
         * included.
         */
        private String content;
        /**
         * 优惠券类型
         */
        private int coupon_type;
        /**
         * 优惠券折扣
         */
        private double discount;
        /**
         * 优惠券使用限制信息
         */
        private int use_type;
        /**
         * 最低使用金额
         */
        private int min_use_price;
        /**
         * 可使用的额度
         */
        private int price;
        /**
         * 优惠券使用开始时间
         */
        private long start_time;
        /**
         * 优惠券使用结束时间
         */
        private long end_time;
        /**
         * 优惠券资源地址
         */
        private String res_url;
        /**
         * Only this field is guarded in its getter; res_url, uid and the local paths come back
         * null when unset.
         */
        private String img_url;
        private String uid;

        /**
         * Starts at -1 rather than 0, so a bean whose setCoupon_id was never called reads -1; it
         * is kept apart from id and neither is copied into the other.
         */
        private int coupon_id = -1;
        private String localImgPath;
        private String localResPath;
        /**
         * An int, not a boolean, so it defaults to 0 and any value passed to setIsGet is kept as
         * given.
         */
        private int isGet;

        public String getContent() {
            return content;
        }

        public int getCoupon_id() {
            return coupon_id;
        }

        public int getCoupon_type() {
            return coupon_type;
        }

        public double getDiscount() {
            return discount;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getId() {
            return id;
        }

        public String getImg_url() {
            // Maps a missing URL to an empty string: null gives "", while any non-null value is
            // returned as is, so callers can call string methods on the result without a null
            // check.
            return img_url == null? "" : img_url;
        }

        public int getIsGet() {
            return isGet;
        }

        public String getLocalImgPath() {
            return localImgPath;
        }

        public String getLocalResPath() {
            return localResPath;
        }

        public int getMin_use_price() {
            return min_use_price;
        }

        public int getPrice() {
            return price;
        }

        public String getRes_url() {
            return res_url;
        }

        public long getStart_time() {
            return start_time;
        }

        public String getTitle() {
            return title;
        }

        public String getUid() {
            return uid;
        }

        public int getUse_type() {
            return use_type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Accepts any int, -1 included, which makes the bean look as if the id was never set.
         */
        public void setCoupon_id(int coupon_id) {
            this.coupon_id = coupon_id;
        }

        public void setCoupon_type(int coupon_type) {
            this.coupon_type = coupon_type;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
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

        public void setIsGet(int isGet) {
            this.isGet = isGet;
        }

        public void setLocalImgPath(String localImgPath) {
            this.localImgPath = localImgPath;
        }

        public void setLocalResPath(String localResPath) {
            this.localResPath = localResPath;
        }

        public void setMin_use_price(int min_use_price) {
            this.min_use_price = min_use_price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setRes_url(String res_url) {
            this.res_url = res_url;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUse_type(int use_type) {
            this.use_type = use_type;
        }
    }
}
