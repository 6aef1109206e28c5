package com.prilalix.xqd.common.photoupload.activity;

import android.graphics.Bitmap;

import com.prilalix.common.tools.AppUtils;

/**
 * Compresses and uploads off the main thread. The thumbnail is recycled only afterwards, so
 * nothing may draw it once this thread finishes.
 */
class SaveBitmapThread extends Thread {
	final PhotoActivity activity;
	final String filePath;
	final Bitmap bitmap;
	final String fileName;
	final Bitmap thumbnail;

	SaveBitmapThread(PhotoActivity paramPhotoActivity, String paramString, Bitmap paramBitmap1, String paramString1, Bitmap paramBitmap2) {
		this.activity = paramPhotoActivity;
		this.filePath = paramString;
		this.bitmap = paramBitmap1;
		this.fileName = paramString1;
		this.thumbnail = paramBitmap2;
	}

	public void run() {
		AppUtils.compressAndUpload(this.activity, this.filePath, this.bitmap,
				this.fileName);
		if ((this.thumbnail != null) && (!this.thumbnail.isRecycled())) {
			this.thumbnail.recycle();
		}
	}
}
