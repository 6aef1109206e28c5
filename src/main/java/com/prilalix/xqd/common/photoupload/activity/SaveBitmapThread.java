/*
 * Background thread that passes the bitmap, file sign and upload path to
 * AppUtils.compressAndUpload, then recycles the thumbnail if it is still live. The thumbnail
 * cannot be drawn once this thread ends.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.graphics.Bitmap;

import com.prilalix.common.tools.AppUtils;

class SaveBitmapThread extends Thread {
	final PhotoActivity activity;
	final String fileSign;
	final Bitmap bitmap;
	final String uploadPath;
	final Bitmap thumbnail;

	SaveBitmapThread(PhotoActivity activity, String fileSign, Bitmap bitmap, String uploadPath, Bitmap thumbnail) {
		this.activity = activity;
		this.fileSign = fileSign;
		this.bitmap = bitmap;
		this.uploadPath = uploadPath;
		this.thumbnail = thumbnail;
	}

	public void run() {
		AppUtils.compressAndUpload(this.activity, this.fileSign, this.bitmap,
				this.uploadPath);
		if ((this.thumbnail != null) && (!this.thumbnail.isRecycled())) {
			this.thumbnail.recycle();
		}
	}
}
