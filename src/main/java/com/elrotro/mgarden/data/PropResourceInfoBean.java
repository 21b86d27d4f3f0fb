/*
 * Groups prop config entries, PropLogBean use records and a PropResBean into one payload object;
 * each field stays null until its setter is called.
 */
package com.elrotro.mgarden.data;

import java.util.List;

public class PropResourceInfoBean {

    private List<PropConfigBean> propConfigs;

    private List<PropLogBean> propLogs;

    /**
     * Despite the field name, this holds a whole PropResBean, whose own zipUrl field carries the
     * string.
     */
    private PropResBean zipUrl;//道具资源

    public List<PropConfigBean> getPropConfigs() {
        return propConfigs;
    }

    public void setPropConfigs(List<PropConfigBean> propConfigs) {
        this.propConfigs = propConfigs;
    }

    public List<PropLogBean> getPropLogs() {
        return propLogs;
    }

    public void setPropLogs(List<PropLogBean> propLogs) {
        this.propLogs = propLogs;
    }

    public PropResBean getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(PropResBean zipUrl) {
        this.zipUrl = zipUrl;
    }
}
