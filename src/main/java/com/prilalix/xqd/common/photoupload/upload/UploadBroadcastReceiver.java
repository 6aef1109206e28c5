/*
 * Reads the action and the fileSign and type extras of each broadcast, then calls the matching
 * listener method; progress also passes its chunkIndex and package_count extras. A missing int
 * extra reads as 0, and other actions are ignored. A listener must be set before the receiver gets
 * one of these three actions.
 */
package com.prilalix.xqd.common.photoupload.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the uploader's progress, complete and fail broadcasts to its UploadListener.
 */
public class UploadBroadcastReceiver extends BroadcastReceiver {

	private UploadListener uploadListener;

	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String fileSign = intent.getStringExtra("fileSign");
		int type = intent.getIntExtra("type", 0);
		if ("cn.net.xcs.intent.action.upload_process".equals(action)) {
			uploadListener.onUploadProgress(fileSign, intent.getIntExtra("chunkIndex", 0),
					intent.getIntExtra("package_count", 0), type);
		} else if ("cn.net.xcs.intent.action.upload_process_complete".equals(action)) {
			uploadListener.onUploadComplete(fileSign, type);
		} else if ("cn.net.xcs.intent.action.upload_process_fail".equals(action)) {
			uploadListener.onUploadFailed(fileSign, type);
		}
	}
}
