/*
 * Plain beans for a play-url reply: a result code and message, then a data block holding the work
 * id and a list of audio id and play url pairs. No code here checks result, so data stays null
 * unless it is set, and only audios starts non-null.
 */
package com.elrotro.appstore.pstory.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Open API response of /outer/url/work: the play urls of a work's audios (result 0 = success).
 */
public class StoryPlayBean {

    private int result;
    private String msg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String workId;
        /**
         * Starts empty, so getAudios returns an empty list rather than null until setAudios
         * replaces it.
         */
        private List<AudiosBean> audios = new ArrayList<>();

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        public List<AudiosBean> getAudios() {
            return audios;
        }

        public void setAudios(List<AudiosBean> audios) {
            this.audios = audios;
        }

        /**
         * One entry per audio; finding an audio's url means matching audioId across the audios
         * list.
         */
        public static class AudiosBean {
            private String audioId;
            private String playUrl;

            public String getAudioId() {
                return audioId;
            }

            public void setAudioId(String audioId) {
                this.audioId = audioId;
            }

            public String getPlayUrl() {
                return playUrl;
            }

            public void setPlayUrl(String playUrl) {
                this.playUrl = playUrl;
            }
        }
    }
}
