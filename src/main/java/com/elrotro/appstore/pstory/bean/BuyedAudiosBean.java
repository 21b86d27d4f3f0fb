/*
 * Holds one audio's id, name, duration and free flag. It is used as an element of
 * BuyedWorksDetailsBean's audio list.
 */
package com.elrotro.appstore.pstory.bean;

/**
 * One audio of a bought work.
 */
public class BuyedAudiosBean {

    private String audioId;
    private String name;
    /**
     * The duration here is an int, whereas StoryChapterBean keeps its duration as a String.
     */
    private int duration;
    private int free;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }
}
