/*
 * Handles a failed announcement-list request by closing the progress dialog, stopping the
 * pull-to-refresh spinner and showing a network-failure toast.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class AnnouncementErrorListener implements Response.ErrorListener {
	
	final AnnouncementListActivity announcementList;
	
	AnnouncementErrorListener(AnnouncementListActivity announcementList){
		this.announcementList = announcementList;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgressDialog();
		
		// Without this call the swipe spinner keeps turning after the failure.
		announcementList.refreshLayout.setRefreshing(false);
		
		announcementList.showToast("网络请求失败");
	}
	
}
