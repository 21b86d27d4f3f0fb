package com.elrotro.mgarden.utils.platform;

public interface IDLNAControl {
    /**
     * 播放
     *
     * @param path
     * @param name
     */
    void play(String path, String name);

    void control();

    /**
     * 停止
     */
    void stop();

    /**
     * 暂停
     */
    void pause();

    /**
     * 跳转
     *
     * @param time
     */
    void seek(int time);


    /**
     * 得到播放位置
     */
    int position();

    /**
     * 得到媒体总时长
     */
    int duration();

    boolean isPlaying();

    boolean isPause();

    String cPlayId();
}
