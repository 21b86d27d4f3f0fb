/*
 * Response wrapper whose info field holds a list of CustomInfo entries, null when unset.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.ArrayList;

public class CustomListResponse extends NetResult {

    private ArrayList<CustomInfo> info;

    public ArrayList<CustomInfo> getInfo() {
        return info;
    }

    public void setInfo(ArrayList<CustomInfo> info) {
        this.info = info;
    }
}
