/*
 * Menu item handler that calls requestMarkRead on AnnouncementListActivity with fixed arguments.
 */
package com.prilalix.index.more;

import android.view.MenuItem;

class AnnouncementMenuItemListener implements MenuItem.OnMenuItemClickListener{
	final AnnouncementListActivity announcementList;
	
	AnnouncementMenuItemListener(AnnouncementListActivity announcementList){
		this.announcementList = announcementList;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		announcementList.requestMarkRead("O", "O", "O", "1", -1);	
		
		// Returning true reports the click as consumed.
		return true;
	}
	
}
