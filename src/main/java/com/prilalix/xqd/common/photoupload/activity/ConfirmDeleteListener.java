/*
 * Confirm handler for the delete dialog of PhotoUploadPrieviewActivity.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.callback.Callback;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;

/**
 * On confirm, deletes the previewed photo's row and returns "uploadDelete", so the caller
 * refreshes the group. Cancel does nothing.
 */
class ConfirmDeleteListener implements Callback {
	final PhotoUploadPrieviewActivity activity;

	ConfirmDeleteListener(PhotoUploadPrieviewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSuccess()
	{
		// The row is removed by the previewed photo's file sign. Nothing here deletes the image
		// files.
		PhotoManager.getInstance(this.activity).getPhotoDao().removeItem(this.activity.photoItem.getFileSign());
		// Finishing comes after the delete, so the caller's refresh no longer finds the row.
		this.activity.finishWithUploadMethod("uploadDelete");
	}

	@Override
	public void onFailure()
	{
	}
}
