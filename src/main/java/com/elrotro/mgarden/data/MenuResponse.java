/*
 * Network answer extending NetResult with a list of home menu buttons. Each Menu carries an icon
 * URL and a separate local icon path, a click target, an integer show flag, a position type with
 * float x and y, and a boolean parent check. The classes only hold these values, leaving
 * placement, visibility and the parent check to the code that reads them.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/** Answer listing the home menu buttons. */
public class MenuResponse extends NetResult {
    /**
     * Null until set, and a null list and an empty list are different states, so callers must
     * handle both before iterating.
     */
    private java.util.List<Menu> list;

    public java.util.List<Menu> getList() {
        return list;
    }

    public void setList(java.util.List<Menu> list) {
        this.list = list;
    }

    /** A menu button of the home screen. */
    public static class Menu {
        private int id;
        private String iconUrl;
        private String iconSavePath;
        private String clickUrl;
        /**
         * An int flag, so values other than 0 and 1 pass through unchanged.
         */
        private int isShow;
        private int positionType;
        /**
         * Float coordinates stored as given; how they are read together with positionType is left
         * to the callers.
         */
        private float positionX;
        private float positionY;
        /**
         * A true boolean, unlike isShow, and false when never set.
         */
        private boolean parentCheck;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getIconSavePath() {
            return iconSavePath;
        }

        public void setIconSavePath(String iconSavePath) {
            this.iconSavePath = iconSavePath;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public int getPositionType() {
            return positionType;
        }

        public void setPositionType(int positionType) {
            this.positionType = positionType;
        }

        public float getPositionX() {
            return positionX;
        }

        public void setPositionX(float positionX) {
            this.positionX = positionX;
        }

        public float getPositionY() {
            return positionY;
        }

        public void setPositionY(float positionY) {
            this.positionY = positionY;
        }

        public boolean isParentCheck() {
            return parentCheck;
        }

        public void setParentCheck(boolean parentCheck) {
            this.parentCheck = parentCheck;
        }
    }
}
