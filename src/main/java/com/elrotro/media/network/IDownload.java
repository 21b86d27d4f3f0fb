/*
 * Contract a downloadable item implements so the download manager can report progress and status
 * to it and read its URL and tag.
 */
package com.elrotro.media.network;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * 在RecyclerView的Holder上增加一个接口，用于更新Holder状态
 */

public interface IDownload {
    /**
     * Each status is a distinct power of two, and SUCCEED sits below FINISH in bit order.
     */
    int STATUS_INIT = 1;
    int STATUS_PREPARE = 1 << 1;
    int STATUS_DOWNLOADING = 1 << 2;
    int STATUS_FINISH = 1 << 4;
    int STATUS_SUCCEED = 1 << 3;
    int STATUS_COMPLETE = 1 << 5;
    int STATUS_INSTALLING = 1 << 6;
    int STATUS_UPGRADE = 1 << 7;

    void notifyProgress(int max, int progress);

    void notifyStatus(int status);

    void bindView(IDownload view);

    void setTag(Object tag);

    Object getTag();

    void setUrl(String url);

    String getUrl();

    void onAsyncSucceed(Handler handler, File file) throws IOException;

    int getBeginStatus();
}
