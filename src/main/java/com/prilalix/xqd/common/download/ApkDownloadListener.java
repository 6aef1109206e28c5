/*
 * Relays FileDownloader events into DownloadServiceAPK's shared fields, which its notification
 * task polls. Progress updates the byte counts and clears the failure flag, and an error sets the
 * flag and cancels the transfer. Completion hands off to installApk for the MD5 check and install.
 */
package com.prilalix.xqd.common.download;

import com.prilalix.common.tools.AppUtils;

class ApkDownloadListener implements DownloadListener {
    final DownloadServiceAPK service;

    ApkDownloadListener(DownloadServiceAPK service) {
        this.service = service;
    }

    @Override
    public void onDownloadComplete() {
        AppUtils.logMessage("下载apk完成22");
        service.downloadFailed = false;
        service.installApk();
    }

    @Override
    public void onChunkDone(int count) {
        AppUtils.logMessage("下载**afterPerDown");
    }
    @Override
    public void onProgress(int fileSize, int downloadedSize) {
        AppUtils.logMessage("count:"+downloadedSize);
        service.downloadFailed = false;
        service.totalBytes = fileSize;
        service.downloadedBytes = downloadedSize;
    }

    @Override
    public void onError(String e) {
        AppUtils.logMessage("下载异常");
        service.downloadFailed = true;
        service.downloader.cancel(); // stop
    }
}
