/*
 * Runs the MPOS download service's downloader on its own thread, after logging the start.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import com.prilalix.common.tools.AppUtils;

class MposDownloadThread extends Thread {
	final DownloadServiceMposG2 service;
	final Context context;

	MposDownloadThread(DownloadServiceMposG2 service, Context context) {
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
