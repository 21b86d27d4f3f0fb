/*
 * Contract for listening to a DownloadObservable, with the state codes it reports and the tag used
 * to filter callbacks.
 */
package com.elrotro.mgarden.utils.netutils;

public interface DownloadObserver {
    int DOWNLOAD_STATE_PREPARE = 1;
    int DOWNLOAD_STATE_CANCEL = 4;
    int DOWNLOAD_STATE_DOWNLOAD = 2;
    int DOWNLOAD_STATE_ERROR = 8;
    int DOWNLOAD_STATE_OK = 16;

    String getTag();

    void onState(int status);

    void onProgress(long progress, long total);
}
