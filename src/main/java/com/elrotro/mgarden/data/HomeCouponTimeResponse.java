/*
 * Network answer extending NetResult with a nested Info that holds a day count and a long time
 * value. Both are stored without any conversion or checks.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/** Answer with the coupon time (days it lasts, first coupon time). */
public class HomeCouponTimeResponse extends NetResult {
    /**
     * Null until setInfo is called, so callers reading dayNum or time must check it first.
     */
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info {
        private int dayNum;
        private long time;

        public int getDayNum() {
            return dayNum;
        }

        public void setDayNum(int dayNum) {
            this.dayNum = dayNum;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
