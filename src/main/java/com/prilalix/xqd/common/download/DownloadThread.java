/*
 * Runs DownloadServiceAPK's downloader on its own thread, since startDownload does blocking
 * network and file work and returns only once every range has finished or failed. Any exception is
 * forwarded to downloader.onError, which passes it on to ApkDownloadListener.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import com.prilalix.common.tools.AppUtils;

class DownloadThread extends Thread{
    final  DownloadServiceAPK service;
    final Context context;

    DownloadThread(DownloadServiceAPK service,Context context) {
        this.service = service;
        this.context = context;
    }
    public void run() {
        try {
            AppUtils.logMessage("开始下载");
            service.downloader.startDownload(context);
        } catch (Exception e) {
            e.printStackTrace();
            service.downloader.onError(e.toString());
        }
    }
}
