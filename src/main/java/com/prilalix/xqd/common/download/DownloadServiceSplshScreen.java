/*
 * Downloads a file from the URL in the start intent to splashscreenPath using FileDownloader on a
 * SplashDownloadThread. It stops itself through SplashDownloadListener when the transfer completes
 * or fails. Progress is not kept, so each start fetches the whole file again.
 */
package com.prilalix.xqd.common.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.prilalix.common.tools.AppUtils;

/**
 * 下载启动页service
 *
 */
public class DownloadServiceSplshScreen extends Service {
	private String splashPath = "";
	FileDownloader downloader;
	private String downloadUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.logMessage("onStartCommand");
		if(intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
	
		splashPath = intent.getStringExtra("splashscreenPath");
		downloadUrl = intent.getStringExtra("download_url");
		AppUtils.logMessage("splashscreenPath:"+splashPath);
		AppUtils.logMessage("download_url:"+downloadUrl);
		// A null or empty download_url leaves the service running without starting any transfer.
		if(downloadUrl != null && !"".equals(downloadUrl)) {
			startDownload();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startDownload() {
		Context context = getApplication().getApplicationContext();
		downloader = new FileDownloader(downloadUrl, splashPath);
		downloader.setListener(new SplashDownloadListener(this));
		new SplashDownloadThread(this,context).start();
	}

}
