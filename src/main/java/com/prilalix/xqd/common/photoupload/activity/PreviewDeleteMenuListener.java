/*
 * Click handler for the delete item in the preview's menu.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.view.MenuItem;

/**
 * Asks the preview to confirm deleting its photo. Returning true marks the click as consumed.
 */
class PreviewDeleteMenuListener implements MenuItem.OnMenuItemClickListener {
	final PhotoUploadPrieviewActivity activity;

	PreviewDeleteMenuListener(PhotoUploadPrieviewActivity activity)
	{
		this.activity = activity;
	}

	public boolean onMenuItemClick(MenuItem item)
	{
		// Deleting is left to the activity's confirmation step.
		this.activity.confirmDelete();
		return true;
	}
}
