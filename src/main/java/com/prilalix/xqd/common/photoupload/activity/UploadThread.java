/*
 * Background thread whose run builds a PhotoUploader for one item with the activity's userCode,
 * AppConfig.uploadUrl, groupGid and the task's name and photo type; that constructor call is the
 * whole body.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.PhotoUploader;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

class UploadThread extends Thread {
	final PhotoActivity activity;
	final PhotoItem photoItem;

	UploadThread(PhotoActivity activity, PhotoItem item) {
		this.activity = activity;
		this.photoItem = item;
	}

	public void run() {
		new PhotoUploader(this.activity,
				this.photoItem, this.activity.userCode, AppConfig.uploadUrl,
				this.activity.groupGid,
				this.activity.taskBean.getTaskName(),
				this.activity.taskBean.getPhotoType());
	}
}
