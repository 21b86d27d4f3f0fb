package com.elrotro.mgarden.utils.netutils;

import java.util.Map;

/** Answer telling whether the growth room is open for the user (info.growthStatus). */
public class GrowthRoomStatusResponse extends NetResult {
    public Map<String, Object> info;

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }
}
