/*
 * Turns the task-list reply into ProfileBean rows on TaskCenterList. On retCode "0000" it parses
 * resultList, clears old rows if reload is set, appends one bean per entry and refreshes the
 * views. "0001" shows the empty view and logs the user out. Any other code or any exception stops
 * the spinner and shows a toast.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.data.ProfileBean;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskListResponseListener implements Response.Listener<String> {
	final TaskCenterList taskCenterList;
	/**
	 * When true, existing rows are cleared before appending; when false, new rows are added after
	 * them.
	 */
	final boolean reload;
	TaskListResponseListener(TaskCenterList taskCenterList, boolean reload){
		this.taskCenterList = taskCenterList;
		this.reload = reload;
	}
	
	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
	
	public void handleResponse(String response){
		if (response != null) {
			try {
				AppUtils.logMessage("merchantTaskListService response:" + response);
				JSONObject json = new JSONObject(response);

				if (json.has("retCode")
						&& "0000".equals(json.getString("retCode"))) {
					// resultList is read as a string and parsed separately, so it may arrive
					// either as an array or as text holding one.
					String ja = json.getString("resultList");
					JSONArray arr = new JSONArray(ja);

					if (reload) {
						taskCenterList.taskList.clear();
					}
					// Every field is read with getString, so one missing key throws and the catch
					// shows the data-error toast. By then the list may already have been cleared.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						ProfileBean taskBean = new ProfileBean();
						taskBean.setInsertTime(obj.getString("insertTime"));
						taskBean.setTaskName(obj.getString("taskName"));
						taskBean.setTaskStatus(obj.getString("任务状态"));
						taskBean.setTaskTitle(obj.getString("任务标题"));
						taskBean.setTradeType(obj.getString("交易类型"));
						taskBean.setFailReason(obj.getString("失败原因"));
						taskBean.setOrderNo(obj.getString("订单号"));
						taskBean.setCardNo(obj.getString("付款卡号"));
						String photoType = obj.getString("拍照类型");
						taskBean.setPhotoType(obj.getString("拍照类型"));
						// Photo types are split on commas, so "a,b" gives two entries.
						taskBean.setPhotoTypes(photoType.split(","));
						taskBean.setTipInfo(obj.getString("提示信息"));
						taskBean.setLinkFlag(obj.getString("链接显示标识"));
						taskBean.setLinkText(obj.getString("链接显示信息"));
						taskBean.setLinkUrl(obj.getString("链接地址"));
						taskCenterList.taskList.add(taskBean);
					}

					taskCenterList.taskAdapter.notifyDataSetChanged();
					taskCenterList.refreshLayout.setRefreshing(false);
					taskCenterList.showListOrEmpty();
				} else if (json.has("retCode")
						&& "0001".equals(json.getString("retCode"))) {
					// The order here is empty view, stop the spinner, clear the stored login and
					// go to login, then the retMsg toast.
					taskCenterList.showEmptyView();
					taskCenterList.refreshLayout.setRefreshing(false);
					taskCenterList.logout();
					taskCenterList.showToast(json.getString("retMsg"));
				} else {
					taskCenterList.refreshLayout.setRefreshing(false);
					taskCenterList.showToast(json.getString("retMsg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				taskCenterList.refreshLayout.setRefreshing(false);
				taskCenterList.showToast("数据异常");
			}
		}
	}
	
}
