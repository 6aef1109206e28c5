package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.b.Callback;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

/**
 * On confirm, deletes the row by photo id, then calls saveCameraPhoto with the source path and
 * retryUpload with the photo id, in that order. Cancel does nothing.
 */
class ConfirmDeleteCallback implements Callback {
	final PhotoItemLongClickListener listener;
	final PhotoItem item;

	ConfirmDeleteCallback(PhotoItemLongClickListener paramPhotoItemLongClickListener, PhotoItem paramPhotoItem)
	{
		this.listener = paramPhotoItemLongClickListener;
		this.item = paramPhotoItem;
	}
	@Override
	public void onSuccess()
	{
		PhotoManager.getInstance(this.listener.activity).getDao().delete(this.item.getPhotoId());
		this.listener.activity.saveCameraPhoto(this.item.getSourcePath());
		this.listener.activity.retryUpload(this.item.getPhotoId());
	}

	@Override
	public void onFailure()
	{
	}
}
