/*
 * Runs the splash download service's downloader on a thread of its own, logging its start first.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import com.prilalix.common.tools.AppUtils;

class SplashDownloadThread extends Thread {
	final DownloadServiceSplshScreen service;
	final Context context;

	SplashDownloadThread(DownloadServiceSplshScreen service, Context context) {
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
