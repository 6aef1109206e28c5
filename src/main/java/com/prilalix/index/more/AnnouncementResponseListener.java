/*
 * Parses the announcement-list reply after closing the progress dialog and stopping the refresh
 * spinner. On retCode "0000" it sets the page count and hands the JSON to parseMessages. Any other
 * code shows retMsg as a toast.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AnnouncementResponseListener implements Response.Listener<String>{

	final AnnouncementListActivity announcementList;
	
	AnnouncementResponseListener(AnnouncementListActivity announcementList){
		this.announcementList = announcementList;
	}
	
	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	public void handleResponse(String response) {
		DialogUtils.dismissProgressDialog();
		
		AppUtils.logMessage("netPublicMessageList  response："+response);

		announcementList.refreshLayout.setRefreshing(false);
		
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);

				if (json.has("retCode")
						&& "0000".equals(json.getString("retCode"))) {
					
					int rowCount = json.optInt("rowCount");
					
					// Ten rows per page, rounded up. rowCount 23 gives 2.3, so maxPage is 3. A
					// missing rowCount reads as 0 through optInt, which gives maxPage 0.
					double temp = rowCount/10.0;
					
					announcementList.maxPage = (int)Math.ceil(temp);
					
					//消息
					announcementList.parseMessages(json);
					
				} else {
					// getString throws if retMsg is absent, which sends control to the catch
					// below.
					announcementList.showToast(json.getString("retMsg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
			}
		}
	}	

}
