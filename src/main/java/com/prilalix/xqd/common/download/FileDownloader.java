/*
 * Downloads a URL into a local file in consecutive byte ranges, optionally resuming from a byte
 * count stored in SecurePrefs under downloadApkTempSign. startDownload probes the size and Range
 * support with HEAD requests, picks the first window, pre-sizes the file and starts an
 * HttpDownloader. Each range's onDownloadComplete callback starts the next one, so the whole
 * transfer runs on the caller's thread inside startDownload. onChunkDone accumulates and stores
 * progress, and the DownloadListener receives progress, completion or errors. setListener and
 * setKeepProgress take effect only if called before startDownload.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

public class FileDownloader implements DownloadObserver {
	private String url = "";
	private String localPath= "";
	private File localFile = null;
	private boolean resumeSupported = false;
	private long contentLength = 0;
	private HttpDownloader httpDownloader;
	private DownloadListener listener;
	private Context context;
	
	/**
	 * Ranges are 100000 bytes when the server honours Range; otherwise one window covers the whole
	 * file.
	 */
	private final long chunkSize = 100000;
	private long blockSize = chunkSize;
	private long receivedBytes = 0;
	private long startPosition = 0;
	private long endPosition = blockSize;
	private boolean keepProgress = false;
	private long downloadedBytes = 0;
			
	public FileDownloader(String url, String localPath){
		this.url = url;
		this.localPath = localPath;
	}
	
	private void startRangeDownload(File file, long startPosition, long endPosition){
		httpDownloader = new HttpDownloader(url, startPosition, endPosition, file, resumeSupported,context);
		httpDownloader.setListener(this);
		
		httpDownloader.download();
	}
	
	private void probeRemoteFile(HttpClient clientHttp) throws IOException, ClientProtocolException, Exception {
		AppUtils.logMessage("下载地址"+url + ">>>>>");
		HttpHead requestHead = new HttpHead(this.url);
		
		HttpResponse response = clientHttp.execute(requestHead);
		int statusCode = response.getStatusLine().getStatusCode();
		AppUtils.logMessage("statusCode:"+statusCode);
		if (statusCode != HttpStatus.SC_OK) {
			throw new Exception("资源不存在!");
		}
		
		Header[] contentLengthHeaders = response.getHeaders("Content-Length");
		if (contentLengthHeaders.length > 0) {
			contentLength = Long.valueOf(contentLengthHeaders[0].getValue()).longValue();
		}
		
		AppUtils.logMessage("contentLength:"+contentLength);
		requestHead.abort();
		
		try {
			requestHead = new HttpHead(this.url);
			requestHead.addHeader("Range", "bytes=0-" + (contentLength - 1));
			// A 206 reply to a range request over the whole file marks resumeSupported; any
			// failure here leaves it false instead of aborting the download.
			if (clientHttp.execute(requestHead).getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) { 
				resumeSupported = true;
			}
			requestHead.abort();
		} catch (Exception e) {
			AppUtils.logMessage("不支持断点下载");
		}		
	}
	
	private void prepareLocalFile() throws IOException, FileNotFoundException {
		AppUtils.logMessage("下载后存放地址localPath:"+localPath);
		File tempFile = new File(localPath);
		if (tempFile.exists()) {
			// An existing file is kept only when progress is kept, a nonzero count is stored and
			// the server supports ranges, which are exactly the conditions under which
			// startDownload chose to resume.
			if (!keepProgress || SecurePrefs.getLong(context,"downloadApkTempSign",0L).longValue() == 0L || !resumeSupported) {
				AppUtils.logMessage("删除已经下载的文件");
				tempFile.delete();
			}
		}
		
		
		localFile = new File(localPath);
		localFile.createNewFile();
		RandomAccessFile fos = new RandomAccessFile(localFile,"rw");
		// Pre-sizing to contentLength lets each range be written at its own offset by seeking.
		fos.setLength(contentLength);
		fos.close();
		startRangeDownload(localFile, startPosition, endPosition);
	}
	
	@Override
	public void onDownloadComplete() {
		AppUtils.logMessage("downCompleted");
		try {
			// Cancelling the finished HttpDownloader clears its listener, so it reports nothing
			// more before the next range starts.
			cancel();
			// For contentLength 250000 the windows are 0-100000, 100000-200000 and 200000-250000;
			// after the last one, endPosition equals contentLength and completion is reported.
			if (endPosition < contentLength) {
				startPosition += blockSize;
				endPosition = endPosition + blockSize;
				endPosition = endPosition > contentLength ? contentLength : endPosition;
				startRangeDownload(localFile, startPosition, endPosition);
			} else {
				receivedBytes = contentLength;
				AppUtils.logMessage("receivedContent:"+receivedBytes);//现在得到下载完的文件大小总和
				AppUtils.logMessage("下载完成包大小：" + new File(localPath).length());
				// Clearing the stored count means the next run starts from zero.
				SecurePrefs.putLong(context,"downloadApkTempSign", 0L);

				if(listener!=null){
					listener.onDownloadComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener!=null){
				listener.onError(e.toString());
			}
		}
	}

	@Override
	public void onChunkDone(int count) {
		downloadedBytes += count;
		if (keepProgress) {
			// The stored count is what startDownload later uses as the resume offset.
			SecurePrefs.putLong(context,"downloadApkTempSign", downloadedBytes);
		}

		if (this.listener != null) {
			// Both values are cast to int, so sizes above Integer.MAX_VALUE do not fit.
			listener.onProgress((int)this.contentLength, (int)downloadedBytes);
		} 
	}
	
	public void startDownload(Context context) throws Exception {
		this.context = context;
		if (httpDownloader != null) {
			AppUtils.logMessage("当前有下载进程！");
		}
		
		HttpClient httpClient = HttpClientFactory.createHttpClient(context);
		AppUtils.logMessage("httpClienthttpClient" + httpClient);
		
		try {
			probeRemoteFile(httpClient);
			
			// Resuming requires keepProgress, a nonzero stored count and Range support. For
			// example, a stored 100000 gives the window 100000-200000, and the count also seeds
			// downloadedBytes so progress continues from there.
			if (keepProgress && SecurePrefs.getLong(context,"downloadApkTempSign",0L).longValue() != 0L && this.resumeSupported) {
				AppUtils.logMessage("符合断点下载");
				downloadedBytes = SecurePrefs.getLong(context,"downloadApkTempSign",0L);
				startPosition = SecurePrefs.getLong(context,"downloadApkTempSign",0L);
				
				AppUtils.logMessage("当前开始:"+startPosition);
				
				if (resumeSupported) {
					blockSize = chunkSize;
				} else {
					blockSize = contentLength;
				}
				endPosition = startPosition + blockSize;
				endPosition = endPosition > contentLength ? contentLength : endPosition;
			} else {
				startPosition = 0;
				if (resumeSupported) {
					blockSize = chunkSize;
				} else {
					blockSize = contentLength;
				}
				endPosition = startPosition + blockSize;
				endPosition = endPosition > contentLength ? contentLength : endPosition;
				
			}
			prepareLocalFile();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Shutting down the probe client happens after prepareLocalFile returns, by which time
			// every range has used its own client.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onError(String e) {
		AppUtils.logMessage("getException");
		if(listener != null){
			listener.onError(e);
		}
	}

	public void setKeepProgress(boolean keepProgress) {
		this.keepProgress = keepProgress;
	}

	public void cancel() {
		if(httpDownloader != null){
			httpDownloader.cancel();
		}
	}
}
