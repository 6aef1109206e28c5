/*
 * Upload listener that packs each upload event into a JSONObject and posts it to PhotoActivity's
 * handler, so the activity reacts on that handler's looper. Completion posts code 3 with filesign
 * and type. Progress posts code 2 with filesign, index, package_count and type. Failure posts code
 * 4 with filesign and type. A JSONException is printed and nothing is sent.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.os.Message;

import com.prilalix.xqd.common.photoupload.upload.UploadListener;

import org.json.JSONException;
import org.json.JSONObject;

class UploadCallback implements UploadListener {
	final PhotoActivity activity;

	UploadCallback(PhotoActivity activity)
	{
		this.activity = activity;
	}
	public void onUploadComplete(String fileSign, int type)
	{
		
		// Each event gets its own Message, since a posted message belongs to the queue until it is
		// handled.
		Message msg = new Message();
		JSONObject filesignObj = new JSONObject();
		try {
			filesignObj.put("filesign", fileSign);
			filesignObj.put("type", type);

			msg.obj = filesignObj;
			msg.what = 3;

			this.activity.handler.sendMessage(msg);
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}
	public void onUploadProgress(String fileSign, int chunkIndex, int packageCount, int type)
	{
		 Message msg = new  Message();
	      JSONObject filesignObj = new JSONObject();
	      
	      try {
	      filesignObj.put("filesign",fileSign);
	      filesignObj.put("index", chunkIndex);
	      filesignObj.put("package_count",packageCount);
	      filesignObj.put("type",type);
	      	
	      
	      msg.obj=filesignObj;
	      msg.what = 2;
	      
	      this.activity.handler.sendMessage(msg);
	      }catch(JSONException e) {
	      
	        e.printStackTrace();
	      }
	}
	public void onUploadFailed(String fileSign, int type)
	{

		
		Message msg = new Message();
	      JSONObject filesignObj = new JSONObject();
	      
	      try {
	      filesignObj.put("filesign",fileSign);
	      filesignObj.put("type",type);
	      	
	      
	      msg.obj=filesignObj;
	      msg.what = 4;
	      
	      this.activity.handler.sendMessage(msg);
	      }catch(JSONException e) {
	      
	        e.printStackTrace();
	      }
	}
}
