/*
 * Looks up a stored photo record, builds form fields, and uploads the photo file as an HTTP
 * multipart POST on a background AsyncTask. The constructor starts the whole process at once.
 * Results go two ways: a DAO status update (-1 on failure, 2 on success), and a broadcast sent
 * through the held activity for progress, failure and completion. All instances share one static
 * multipart boundary. The activity is used for the DAO, device data, the network check and sending
 * broadcasts.
 */
package com.prilalix.common.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

@SuppressLint("NewApi")
public class PhotoUploader{
	/**
	 * Set when the photo path is null or the network drops mid-upload; no other shown code writes
	 * it.
	 */
	String errorMessage = new String();
	/**
	 * Milliseconds, so 10 seconds each; both are applied to the connection in uploadFile.
	 */
	private int readTimeout = 10000;
	private int connectTimeout = 10000;
	Activity activity;
	
	/**
	 * The record is fetched again by fileSign, and its own upload type is used rather than
	 * anything on the passed photo. The lookup must return non-null, or getUploadType throws
	 * before any upload starts.
	 */
	public PhotoUploader(Activity activity,PhotoItem photo,String userNo,String url,String photoFlag,String queryType,String photoType){
		this.activity = activity;
		PhotoItem photoInfo;
		photoInfo = PhotoManager.getInstance(activity).getPhotoDao().findPhotoByFileSign(photo.getFileSign());
		upload(photoInfo,userNo,url, photoInfo.getUploadType(), photoFlag, queryType, photoType);
	}

	/**
	 * Returns -1 when there is no active network, 1 for Wi-Fi, 3 for mobile whose extra info
	 * equals "cmnet" ignoring case, and 2 for other mobile; any other network type also stays -1.
	 * The upload loop calls it once per chunk.
	 */
	public static int getNetworkType(Context context) {
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;
	}
	
	/**
	 * Fixed device and app fields go in as separate form fields, while the request-specific values
	 * are packed as JSON text under "req".
	 */
	public Map<String, String> buildParams(String userNo,String photoType,String uploadType,String flag,String queryType){

		Map<String, String> params = new HashMap<String, String>();
		
		params.put("merchantNo", "10000010008");
		params.put("appNO", userNo);
		params.put("appType", "android");
		
		params.put("appSystemNO", AppUtils.getOsVersion());
		
		params.put("queryType", queryType);
		
		params.put("appImei", AppUtils.getImei(activity));
		params.put("IP", AppUtils.getLocalIpAddress());
		params.put("appVersion", Build.VERSION.RELEASE);
		
	    AppUtils.logMessage("请求的photoType="+photoType);
	    AppUtils.logMessage("请求的uploadType="+uploadType);
	    AppUtils.logMessage("请求的photoFlag="+flag);
	    AppUtils.logMessage("请求的queryType="+queryType);

	    // A failed put is only printed, so the JSON keeps whatever keys were added before the
	    // failure.
	    JSONObject obj =  new JSONObject();
	    try {
			obj.put("type",queryType);
			obj.put("schema","miaoshua");//项目类型
			obj.put("@userNo",userNo);
			obj.put("@photoType", photoType);
			obj.put("@uploadType", uploadType);
			obj.put("@photoFlag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    AppUtils.logMessage("req"+obj.toString());
		params.put("encryptData","");

		// Every backslash is stripped from the serialized JSON, including any escapes JSONObject
		// added.
		params.put("req",obj.toString().trim().replace("\\", ""));
		return params;
	}

	/**
	 * With a null path no task is created and only errorMessage records it. Otherwise the params
	 * are built on the calling thread before the task runs.
	 */
	public void upload(PhotoItem photo,String userNo,String url,String uploadType,String photoFlag,String queryType,String photoType){
		if(photo.getPath() == null){
			errorMessage = "上传照片不存在,请重新拍摄。";
			AppUtils.logMessage("上传照片不存在,请重新拍摄");
		}else{
			new UploadTask(activity,photo,url,buildParams(userNo,photoType,uploadType,photoFlag,queryType)).execute();
		}
	}

	/**
	 * uploadFile runs on a background thread via doInBackground. handleResponse and updateProgress
	 * run on the UI thread through onPostExecute and onProgressUpdate.
	 */
	class UploadTask extends AsyncTask<String, Integer, String> {
		String resultMessage = new String();
		Activity activity;
		File photoFile;
		String url;
		Map<String, String> params;
		PhotoItem photoInfo;

		public UploadTask(Activity activity,PhotoItem photoInfo, String url,
				Map<String, String> params) {
			this.activity = activity;
			// The File is created here, so the path must already be non-null; upload checks this
			// before construction.
			this.photoFile = new File(photoInfo.getPath());
			this.url = url;
			this.params = params;
			this.photoInfo = photoInfo;
			AppUtils.logMessage("请求的URL="+url);
			AppUtils.logMessage("请求的fileName="+photoFile.getName());
			AppUtils.logMessage("请求的filePath="+photoInfo.getPath());
		}

		/**
		 * Writes each param as a form part, then the file part, then reads the response. The
		 * shared boundary separates every part.
		 */
		protected String uploadFile(String... params) {
			try {
				
				// Lifts every StrictMode thread restriction on the current thread for API levels
				// above 9.
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {    
				    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();    
				    StrictMode.setThreadPolicy(policy);    
				}//允许在当前线程访问网络
				
				HttpURLConnection con = (HttpURLConnection) new URL(this.url).openConnection();
				
				HttpConfig.initialize();
				  
				con.setReadTimeout(readTimeout);
				con.setConnectTimeout(connectTimeout);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST"); // Post方式
				con.setRequestProperty("Charset", "UTF-8");// 设置编码
				con.setRequestProperty("Connection", "false");
				con.setRequestProperty("Content-Type", "multipart/form-data;"
						+ "boundary=" + boundary);
				DataOutputStream ds = new DataOutputStream(
						con.getOutputStream());
				// HashMap iteration decides the field order, so the part order in the body is not
				// fixed.
				if (this.params != null && this.params.size() > 0) {
					Iterator<String> it = this.params.keySet().iterator();
					while (it.hasNext()) {
						StringBuffer sb = new StringBuffer();
						String key = it.next();
						String value = this.params.get(key);
						
						sb.append("--").append(boundary).append("\r\n");
						sb.append("Content-Disposition: form-data; name=\"")
								.append(key).append("\"").append("\r\n")
								.append("\r\n");
						sb.append(value).append("\r\n");
						ds.write(sb.toString().getBytes());
					}
				}
				StringBuffer sb = new StringBuffer();
				sb.append("--").append(boundary).append("\r\n");
				sb.append("Content-Disposition:form-data; name=\"photo\"; filename=\""+ photoFile.getName() + "\"\r\n");
				sb.append("Content-Type:application/octet-stream\r\n");
				sb.append("\r\n");
				ds.write(sb.toString().getBytes());
				
				// available() on a local FileInputStream gives the remaining byte count; it serves
				// as the total length for progress and the DAO.
				InputStream is = new FileInputStream(photoFile);

				long fileLength = is.available();
				
				byte[] buffer = new byte[5120];

				int len = 0;
				int progress = 0;
				// Records the start of the upload with zero bytes sent and the full length.
				PhotoManager.getInstance(activity).getPhotoDao().updateProgress(photoInfo.getFileSign(), photoInfo.getChunkCount(), 0, (int)fileLength, 0);
				// Chunks of at most 5120 bytes are read until end of file; when getNetworkType reports
				// no network the upload stops as failed rather than send a truncated photo.
				while ((len = is.read(buffer)) != -1) {
					int netType = getNetworkType(activity);
					if (netType != -1) {
						ds.write(buffer, 0, len);
						progress += len;
						// The third value is a percentage, e.g. 10240 of 20480 bytes sent gives
						// (10240/20480)*100 = 50.
						publishProgress(progress, (int) fileLength,
								(int) (((float) progress / fileLength) * 100));
					} else {
						ds.flush();
						PhotoUploader.this.errorMessage = "上传中网络突然中断，检查网络";
						is.close();
						throw new IOException(PhotoUploader.this.errorMessage);
					}
				}
				is.close();
				// The CRLF ends the file data, and the boundary followed by "--" closes the
				// multipart body.
				ds.write("\r\n".getBytes());
				ds.write(("--" + boundary + "--\r\n").getBytes());
				ds.flush();

				// A non-200 code marks the record -1, broadcasts failure and returns the timeout
				// text. For error codes, getInputStream throws first, so that case reaches the
				// catch block, which does the same.
				int res = con.getResponseCode();
				BufferedReader bf = new BufferedReader(new InputStreamReader(
						 con.getInputStream(), "UTF-8"), 10240);
				AppUtils.logMessage("response code:" + res);
				if (res == HttpURLConnection.HTTP_OK) {
					// Only the first response line is returned; handleResponse parses it as a
					// whole JSON object.
					return bf.readLine();
				}else{
					PhotoManager.getInstance(activity).getPhotoDao()
					.updateStatus(photoInfo.getFileSign(), -1);
					sendUploadFailBroadcast(photoInfo.getFileSign(),
							photoInfo.getGroupIndex());
					this.resultMessage = "网络连接超时";
					return this.resultMessage;
				}
			} catch (Exception e) {
				PhotoManager.getInstance(activity).getPhotoDao()
				.updateStatus(photoInfo.getFileSign(), -1);
				sendUploadFailBroadcast(photoInfo.getFileSign(),
						photoInfo.getGroupIndex());
				this.resultMessage = "网络连接超时";
				e.printStackTrace();
				return this.resultMessage;
			}
		}

		/**
		 * Only a response code of "0000" counts as success. Any other code, or text that is not
		 * JSON, marks the record -1 and broadcasts failure. The failure text from uploadFile is
		 * not JSON, so it also ends in the catch here.
		 */
		protected void handleResponse(String result) {
			try {
				JSONObject json = new JSONObject(result);
				result = json.getString("@请求响应码");
				AppUtils.logMessage("请求响应码 result:" + result);

				if (result.equals("0000")) {
					sendUploadCompleteBroadcast(photoInfo.getFileSign(),
							photoInfo.getGroupIndex());
					PhotoManager
							.getInstance(activity)
							.getPhotoDao()
							.updateStatus(photoInfo.getFileSign(),
									photoInfo.getUploadStatus(), 2);
				}else{
					PhotoManager.getInstance(activity).getPhotoDao()
					.updateStatus(photoInfo.getFileSign(), -1);
					sendUploadFailBroadcast(photoInfo.getFileSign(),
							photoInfo.getGroupIndex());
				}
			} catch (JSONException e) {
				PhotoManager.getInstance(activity).getPhotoDao()
				.updateStatus(photoInfo.getFileSign(), -1);
				sendUploadFailBroadcast(photoInfo.getFileSign(),
						photoInfo.getGroupIndex());
				e.printStackTrace();
			}
		}

		/**
		 * The values are bytes sent, total length and percentage; only the percentage is
		 * broadcast, in the "chunkIndex" extra.
		 */
		protected void updateProgress(Integer... values) {
			sendUploadProgressBroadcast(photoInfo.getFileSign(), values[2],
					photoInfo.getPackageCount(), photoInfo.getGroupIndex());
		}

		@Override
		protected String doInBackground(String... params) {
			return uploadFile(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}
	}

	/**
	 * Generated once when the class loads, so every upload in the process uses the same boundary.
	 */
	private static final String boundary = UUID.randomUUID().toString();

	/**
	 * Only this broadcast replaces a null fileSign with an empty string. The "type" extra carries
	 * the photo's group index, as in the other two broadcasts.
	 */
	public void sendUploadFailBroadcast(String fileSign, int type) {
		String action = "cn.net.xcs.intent.action.upload_process_fail";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("fileSign", fileSign != null ? fileSign : "");
		intent.putExtra("type", type);
		activity.sendBroadcast(intent);
	}

	public void sendUploadProgressBroadcast(String fileSign, int progress,
			int packageCount, int type) {
		String action = "cn.net.xcs.intent.action.upload_process";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("fileSign", fileSign);
		intent.putExtra("chunkIndex", progress);
		intent.putExtra("package_count", packageCount);
		intent.putExtra("type", type);
		activity.sendBroadcast(intent);
	}

	public void sendUploadCompleteBroadcast(String fileSign, int type) {
		String action = "cn.net.xcs.intent.action.upload_process_complete";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("fileSign", fileSign);
		intent.putExtra("type", type);
		activity.sendBroadcast(intent);
	}
}
