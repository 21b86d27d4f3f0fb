/*
 * Callback that hands a finished download back to its manager.
 */
package com.elrotro.media.network;

/**
 * 异步回调处理
 */

public interface OnDownloadFinish {
    void onFinish(IDownload download);
}
