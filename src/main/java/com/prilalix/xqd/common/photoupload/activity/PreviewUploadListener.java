/*
 * Filters upload callbacks by the previewed photo's file sign and passes them on as handler
 * messages. The preview's views then change on the handler's thread, not on the uploader's. The
 * type argument plays no part.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.photoupload.upload.UploadListener;

/**
 * Posts the upload events of the previewed photo to the preview's handler: 2 progress (arg1 the
 * index, arg2 the package count), 3 complete, 4 failed. Other photos' events are ignored.
 */
class PreviewUploadListener implements UploadListener {
	final PhotoUploadPrieviewActivity activity;

	PreviewUploadListener(PhotoUploadPrieviewActivity activity)
	{
		this.activity = activity;
	}

	public void onUploadProgress(String fileSign, int chunkIndex, int packageCount, int type)
	{
		// The match is by file sign alone, so one shared listener can serve every upload and only
		// this photo's events get through.
		if (this.activity.photoItem.getFileSign().equals(fileSign)) {
			// Index 50 of a package count of 100 shows as 50 percent in PreviewHandler.
			this.activity.handler.obtainMessage(2, chunkIndex, packageCount).sendToTarget();
		}
	}

	public void onUploadComplete(String fileSign, int type)
	{
		if (this.activity.photoItem.getFileSign().equals(fileSign)) {
			this.activity.handler.sendEmptyMessage(3);
		}
	}

	public void onUploadFailed(String fileSign, int type)
	{
		if (this.activity.photoItem.getFileSign().equals(fileSign)) {
			this.activity.handler.sendEmptyMessage(4);
		}
	}
}
