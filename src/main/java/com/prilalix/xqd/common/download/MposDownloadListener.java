/*
 * Ties a FileDownloader to DownloadServiceMposG2. Completion stops the service, an error cancels
 * the transfer and then stops it, and chunk and progress events are only logged.
 */
package com.prilalix.xqd.common.download;

import com.prilalix.common.tools.AppUtils;

class MposDownloadListener implements DownloadListener {

	private final DownloadServiceMposG2 service;
	MposDownloadListener(DownloadServiceMposG2 downloadServiceMposG2) {
		service = downloadServiceMposG2;
	}

	@Override
	public void onDownloadComplete() {
		AppUtils.logMessage("下载apk完成22");
		service.stopSelf();
	}
	
	@Override
	public void onChunkDone(int count) {
		AppUtils.logMessage("下载**afterPerDown");
	}
	@Override
	public void onProgress(int fileSize, int downloadedSize) {
		AppUtils.logMessage("count:"+downloadedSize);
	}
	
	@Override
	public void onError(String e) {
		AppUtils.logMessage("下载异常");
		service.downloader.cancel(); // stop
		service.stopSelf();
	}

}
