/*
 * Menu click handler that asks PhotoActivity to show the clear confirmation and reports the click
 * as consumed.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.view.MenuItem;

class DeleteMenuListener implements MenuItem.OnMenuItemClickListener {
	final PhotoActivity activity;

	DeleteMenuListener(PhotoActivity activity)
	{
		this.activity = activity;
	}
	public boolean onMenuItemClick(MenuItem item)
	{
		this.activity.showClearConfirm();
		return true;
	}
}
