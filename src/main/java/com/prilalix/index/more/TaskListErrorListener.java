/*
 * Handles a failed task-list request by stopping the pull-to-refresh spinner and showing a
 * network-failure toast. Whichever view is visible stays as it was.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TaskListErrorListener implements Response.ErrorListener {

	final TaskCenterList taskCenterList;
	TaskListErrorListener(TaskCenterList taskCenterList){
		this.taskCenterList = taskCenterList;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		taskCenterList.refreshLayout.setRefreshing(false);
		taskCenterList.showToast("网络请求失败");
	}
}
