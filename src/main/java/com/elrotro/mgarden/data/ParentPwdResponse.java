/*
 * Network answer extending NetResult with an int status for the parent password and a free-text
 * info string, both stored without interpretation.
 */
package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

/** Answer telling whether the parent password is on. */
public class ParentPwdResponse extends NetResult {
    private int status;
    private String info;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
