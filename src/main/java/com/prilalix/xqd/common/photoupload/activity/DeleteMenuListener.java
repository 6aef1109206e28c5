package com.prilalix.xqd.common.photoupload.activity;

import android.view.MenuItem;

/**
 * Asks the photo activity to confirm clearing. Returning true marks the click as consumed.
 */
class DeleteMenuListener implements MenuItem.OnMenuItemClickListener {
	final PhotoActivity activity;

	DeleteMenuListener(PhotoActivity paramPhotoActivity)
	{
		this.activity = paramPhotoActivity;
	}
	public boolean onMenuItemClick(MenuItem paramMenuItem)
	{
		this.activity.showClearConfirm();
		return true;
	}
}
