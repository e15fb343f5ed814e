package com.braredex.uhouzz.appupdate;

/**
 * 文件下载回调（主线程）
 */
public interface FileDownloadListener {

    void onCompleted();

    void onError(String error);

    /** 百分比 0-100 */
    void onProgress(int progress);
}
