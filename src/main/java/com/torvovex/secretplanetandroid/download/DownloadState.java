/*
 * Integer codes for each stage of a download: error, in progress, waiting, stopped, completed, not
 * started, already installed.
 */
package com.torvovex.secretplanetandroid.download;

public interface DownloadState {
    /**
     * 下载状态
     */
    int DOWNLOAD_ERROR = -1;
    int DOWNLOADING = 0;
    int INSTALL_ALREADY = 1;
    int DOWNLOAD_NOT = 2;
    int DOWNLOAD_COMPLETED = 3;
    int DOWNLOAD_WAIT = 4;
    int DOWNLOAD_STOP = 5;
}
