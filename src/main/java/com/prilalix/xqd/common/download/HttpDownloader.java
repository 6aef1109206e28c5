/*
 * Fetches one byte range of a URL with an HTTP GET and writes it into a file at the range's start
 * offset. It reports each block read, then completion or an error, to a DownloadObserver. download
 * blocks until the range is written or fails, and cancel aborts the request from another thread.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import com.prilalix.common.tools.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpDownloader {
	private String url = "";
	private long startPosition = 0;
	private long endPosition = 0;
	private File file = null;
	private DownloadObserver listener;
	private HttpGet request;
	private boolean resumeRequested = true;
	private Context context;
	
	public HttpDownloader(String url, long startPosition, long endPosition, File file, boolean resumeRequested, Context context){
		request = null;
		this.url = url;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.file = file;
		this.resumeRequested = resumeRequested;
		this.context = context;
	}

	public void download() {
		AppUtils.logMessage("开始下载 startPosition："+startPosition+"  end:"+endPosition);
		if(url == null || "".equals(url)) {
			if(null != listener) {
				listener.onError("下载地址不能为空");
			}
			return;
		}
		RandomAccessFile fos = null;
		HttpClient client = HttpClientFactory.createHttpClient(context);
		try {
			request = new HttpGet(url);
			if(resumeRequested){
				// The Range header's end is inclusive, so the window 0-100000 is requested as
				// bytes=0-99999.
				request.addHeader("Range", "bytes=" + startPosition + "-" + (endPosition - 1));
			}
			
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			AppUtils.logMessage("isRange:"+resumeRequested);
			AppUtils.logMessage("statusCode:"+statusCode);
			
			// A 200 reply is accepted only when no range was asked for; a server that ignores the
			// Range header is treated as an error.
			if (statusCode == HttpStatus.SC_PARTIAL_CONTENT || (statusCode == HttpStatus.SC_OK && !resumeRequested)) {
				System.out.print("real download");
				
				InputStream is = response.getEntity().getContent();
				fos = new RandomAccessFile(file, "rw");
				
				AppUtils.logMessage("seek："+startPosition);
				fos.seek(startPosition);
				
				byte[] b = new byte[10240];
				int count = 0;
				
				// Data is written through a 10240-byte buffer, and each block's length is
				// reported, which drives FileDownloader's progress count.
				while ((count = is.read(b, 0, b.length)) > 0) {
					fos.write(b, 0, count);
					if(null != listener) { 						
						listener.onChunkDone(count);
					}					
				}
				fos.close();
				
				AppUtils.logMessage("下载完成");
				if(null != listener) {
					listener.onDownloadComplete(); 
				}
			} else {
				AppUtils.logMessage("网络连接异常");
				if(null != listener) {
					listener.onError("网络访问异常");
				}
			}
			request.abort();
		} catch (Exception e) {
			e.printStackTrace();
			if(null != listener){
				// Any exception is reported with an empty message, unless cancel has already
				// cleared the listener.
				listener.onError("");
			}
		} finally {
			try{
				if(fos != null){
					fos.close();
				}
				
				client.getConnectionManager().shutdown();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	public void setListener(DownloadObserver listener) {
		this.listener = listener;
	}

	public void cancel() {
		try {
			if (null != request) {
				// Clearing the listener before aborting keeps the aborted read's exception from
				// being reported as an error.
				listener = null;
				request.abort();
			}			
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
