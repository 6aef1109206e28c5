package com.prilalix.xqd.common.photoupload.activity;

import android.os.Message;

import com.prilalix.xqd.common.photoupload.upload.UploadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps each upload event in a JSONObject and posts it to the activity handler, so view work
 * happens on the handler's looper. Codes: 2 progress, 3 complete, 4 failed.
 */
class UploadCallback implements UploadListener {
	final PhotoActivity activity;

	UploadCallback(PhotoActivity paramPhotoActivity)
	{
		this.activity = paramPhotoActivity;
	}
	public void onUploadComplete(String paramString, int paramInt)
	{
		
		Message localMessage = new Message();
		JSONObject filesignObj = new JSONObject();
		try {
			filesignObj.put("filesign", paramString);
			filesignObj.put("type", paramInt);

			localMessage.obj = filesignObj;
			localMessage.what = 3;

			this.activity.handler.sendMessage(localMessage);
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}
	/**
	 * Keys must match what ActivityHandler case 2 reads: filesign, index, package_count and type.
	 */
	public void onUploadProgress(String paramString, int paramInt1, int paramInt2, int paramInt3)
	{
		 Message localMessage = new  Message();
	      JSONObject filesignObj = new JSONObject();
	      
	      try {
	      filesignObj.put("filesign",paramString);
	      filesignObj.put("index", paramInt1);
	      filesignObj.put("package_count",paramInt2);
	      filesignObj.put("type",paramInt3);
	      	
	      
	      localMessage.obj=filesignObj;
	      localMessage.what = 2;
	      
	      this.activity.handler.sendMessage(localMessage);
	      }catch(JSONException e) {
	      
	        e.printStackTrace();
	      }
	}
	/**
	 * Only filesign and type are sent. Case 4 uses them to record the group and to drop the file
	 * from the upload hash.
	 */
	public void onUploadFailed(String paramString, int paramInt)
	{

		
		Message localMessage = new Message();
	      JSONObject filesignObj = new JSONObject();
	      
	      try {
	      filesignObj.put("filesign",paramString);
	      filesignObj.put("type",paramInt);
	      	
	      
	      localMessage.obj=filesignObj;
	      localMessage.what = 4;
	      
	      this.activity.handler.sendMessage(localMessage);
	      }catch(JSONException e) {
	      
	        e.printStackTrace();
	      }
	}
}
