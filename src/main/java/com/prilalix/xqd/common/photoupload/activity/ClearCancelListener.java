/*
 * Confirm handler for clearing the group on PhotoActivity.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.callback.Callback;

/**
 * On confirm, clears the group's photos and posts message 6, which reloads the groups. Cancel
 * does nothing.
 */
class ClearCancelListener implements Callback {
	final PhotoActivity activity;

	ClearCancelListener(PhotoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSuccess()
	{
		this.activity.clearGroupPhotos();
		// Clearing finishes before message 6 is even queued, so the reload it starts reads the
		// emptied group.
		this.activity.handler.sendEmptyMessage(6);
	}

	@Override
	public void onFailure()
	{
	}
}
