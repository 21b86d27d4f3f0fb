/*
 * Server reply that adds an info object to the common NetResult fields.
 */
package com.elrotro.mgarden.utils.netutils;

public class FreeConfigInfo extends NetResult {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * Plain holder for the config values returned in the info field: confId, pay and combo.
     */
    public static class InfoBean {
        private int confId;
        private boolean pay;
        private int combo;

        public int getConfId() {
            return confId;
        }

        public void setConfId(int confId) {
            this.confId = confId;
        }

        public boolean isPay() {
            return pay;
        }

        public void setPay(boolean pay) {
            this.pay = pay;
        }

        public int getCombo() {
            return combo;
        }

        public void setCombo(int combo) {
            this.combo = combo;
        }
    }
}
