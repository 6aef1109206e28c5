/*
 * Handles a failed phone-check request by closing the progress dialog and showing a
 * network-failure toast on SettingChangePhoneActivity.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class CheckPhoneErrorListener implements Response.ErrorListener {
	final SettingChangePhoneActivity activity;
	CheckPhoneErrorListener(SettingChangePhoneActivity changePhoneActivity){
		this.activity = changePhoneActivity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// Closing the dialog before the toast keeps the spinner from staying up.
		DialogUtils.dismissProgressDialog();
		activity.showToast("网络请求失败");
	}
	
}
