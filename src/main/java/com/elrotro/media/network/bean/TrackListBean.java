/*
 * A plain holder for a track list reply: setters fill the result code, description and list,
 * getters return them, and nothing is checked, so unset fields stay 0 or null.
 */
package com.elrotro.media.network.bean;

import com.elrotro.media.Track;

import java.util.List;

/**
 * The server's answer to a story list request (result 1 = done, -1 = signed out).
 */
public class TrackListBean {

    private int result;
    private String description;
    private List<Track> list;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Track> getList() {
        return list;
    }

    public void setList(List<Track> list) {
        this.list = list;
    }
}
