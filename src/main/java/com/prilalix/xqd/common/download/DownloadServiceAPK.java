/*
 * Downloads an update APK to a path given in the start intent, checks its MD5 against an expected
 * value and launches the system installer. onStartCommand reads the extras and calls
 * startDownload, which installs a matching file already on disk or otherwise runs a FileDownloader
 * on a DownloadThread. ApkDownloadListener writes totalBytes, downloadedBytes and downloadFailed
 * from the download thread, and DownloadNotificationTask polls them once a second to draw a
 * progress notification. The service stops itself after installing, after a failed check, or when
 * the notification task sees a failure.
 */
package com.prilalix.xqd.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.FileUtil;
import com.prilalix.shanghuban.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 更新apk下载service
 *
 */
public class DownloadServiceAPK extends Service {
	private String apkPath = "";
	int totalBytes;//总共多大
	int downloadedBytes = 0;//当前已下载多大
	boolean downloadFailed = false;//返回下载失败的标志位
	FileDownloader downloader;
	private NotificationManager notificationManager;
	private Notification notification;

	private String downloadUrl;
	private String md5Expected;
	/**
	 * Background mode skips the progress notification and the install of an already-present file;
	 * a freshly downloaded file is still installed by the listener.
	 */
	private boolean runInBackground = false;//是否后台自动下载


	public Handler handler = new ApkDownloadHandler(this,Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.logMessage("onStartCommand");

		if(intent != null) {
			apkPath = intent.getStringExtra("downloadApkSrcPath");
			downloadUrl = intent.getStringExtra("download_url");
			md5Expected = intent.getStringExtra("md5_shell");
			runInBackground = intent.getBooleanExtra("onBackground", false);

			AppUtils.logMessage("downloadApkSrcPath:"+apkPath);
			AppUtils.logMessage("download_url:"+downloadUrl);

			// Without a download_url nothing starts, even if a verified file already sits at
			// apkPath.
			if(downloadUrl != null && !"".equals(downloadUrl)) {
				startDownload();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startDownload() {
		AppUtils.logMessage("beginStart");
		final Context context = getApplication().getApplicationContext();

		//--判断是否存在之前下载的
		String md5apk = "md5apk";
		try {
			File file = new File(apkPath);
			if(file.isFile()){
				String digest = fileMd5(apkPath);
				if(digest != null){
					md5apk = digest;
				}
				AppUtils.logMessage("md5apk>>>>"+md5apk);
			}else{
				AppUtils.logMessage("file is not file");
			}


		} catch (IOException e) {
			e.printStackTrace();
		}

		// A null md5Expected never matches, so a download always starts; when no digest could be
		// computed the comparison also fails.
		if(md5apk.equalsIgnoreCase(md5Expected)) {
			//---原有的sdcard 上存在APK
			if(!runInBackground){
				installApk();
			}

		}else{
			// Cancelling the old downloader first keeps two transfers from writing to the same
			// apkPath.
			if(downloader!=null){//停止仍在进行的下载
				downloader.cancel();//stop
				downloader = null;
			}
			//--重新下载
			downloader = new FileDownloader(downloadUrl, apkPath);
			// keepProgress lets FileDownloader resume from the byte count saved by an interrupted
			// run.
			downloader.setKeepProgress(true);
			if(!runInBackground){
				startNotificationTask();
			}
			downloader.setListener(new ApkDownloadListener(this));
			new DownloadThread(this,context).start();
		}
	}

	private void startNotificationTask() {
		buildNotification();
		new DownloadNotificationTask().execute();
	}

	private void buildNotification(){
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		String title = getResources().getString(R.string.app_name);
		notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());

		RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.framework_notification);
		notification.contentView = contentView;
		PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
	}
	
	class DownloadNotificationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Polls once a second until the download fails or downloadedBytes reaches a nonzero
			// totalBytes; for example 1024000 of 2048000 bytes shows as 1000k/2000k.
			while(true){
				AppUtils.logMessage((downloadedBytes/1024)+"k/"+totalBytes/1024+"k");
				if(downloadFailed){
					//---显示失败信息
					notification.contentView.setTextViewText(R.id.noti_tv, (downloadedBytes/1024)+"k/"+totalBytes/1024+"k 下载异常");
					notification.contentView.setProgressBar(R.id.noti_pb, totalBytes, downloadedBytes, false);
					notificationManager.notify(0, notification);
					// A failure flagged after every byte arrived, such as a failed MD5 check in
					// installApk, only removes the notification, since installApk already stops
					// the service; otherwise the service is stopped here.
					if(downloadedBytes!=0 && downloadedBytes==totalBytes){
						//---下载成功
						notificationManager.cancel(0);
					}else{
						stopSelf();
					}
					break;
				}else{
					//---显示正在下载的信息
					notification.contentView.setTextViewText(R.id.noti_tv, (downloadedBytes/1024)+"k/"+totalBytes/1024+"k ");
					notification.contentView.setProgressBar(R.id.noti_pb, totalBytes, downloadedBytes, false);
					notificationManager.notify(0, notification);
				}
				if(downloadedBytes!=0 && downloadedBytes==totalBytes){
					notificationManager.cancel(0);
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Reads the file in 8192-byte blocks and returns its MD5 as 32 lowercase hex characters, two
	 * per byte. Returns null if the MD5 algorithm is unavailable; errors opening or reading the
	 * file are thrown to the caller.
	 */
	public static String fileMd5(String path) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		FileInputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	protected void installApk() {
		AppUtils.logMessage("下载完成开始安装");

		// Verification runs only when an expected digest was supplied; a read error leaves
		// actualMd5 null, which counts as a mismatch.
		if(md5Expected != null && !"".equals(md5Expected)) {
			String actualMd5 = null;
			try {
				actualMd5 = fileMd5(apkPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(!md5Expected.equalsIgnoreCase(actualMd5)) {
				AppUtils.logMessage("md5校验失败:"+actualMd5);
				// Setting downloadFailed lets the notification task report the failed check.
				downloadFailed = true;
				stopSelf();
				return;
			}
		}
		
		Intent intent = new Intent (Intent.ACTION_VIEW);  
		AppUtils.logMessage("下载安装地址"+apkPath);
		intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");  
		// NEW_TASK is needed because the activity is started from a service rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);  
		stopSelf();
	}

}
