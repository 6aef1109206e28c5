package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.callback.Callback;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

/**
 * On confirm, deletes the row by file sign, then calls refreshGroup with the group index and
 * uploadNext with the file sign, in that order. Cancel does nothing.
 */
class ConfirmDeleteCallback implements Callback {
	final PhotoItemLongClickListener listener;
	final PhotoItem item;

	ConfirmDeleteCallback(PhotoItemLongClickListener listener, PhotoItem item)
	{
		this.listener = listener;
		this.item = item;
	}
	@Override
	public void onSuccess()
	{
		PhotoManager.getInstance(this.listener.activity).getPhotoDao().removeItem(this.item.getFileSign());
		this.listener.activity.refreshGroup(this.item.getGroupIndex());
		this.listener.activity.uploadNext(this.item.getFileSign());
	}

	@Override
	public void onFailure()
	{
	}
}
