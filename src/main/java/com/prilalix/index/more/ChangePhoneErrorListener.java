/*
 * Handles a failed new-phone update request by closing the progress dialog and showing a
 * network-failure toast on SettingChangeNewPhoneActivity.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class ChangePhoneErrorListener implements Response.ErrorListener {
	final SettingChangeNewPhoneActivity activity;
	ChangePhoneErrorListener(SettingChangeNewPhoneActivity updatePhoneActivity){
		this.activity = updatePhoneActivity;
	}

	@Override
	public void onErrorResponse(VolleyError e) {
		// Closing the dialog before the toast keeps the spinner from staying up.
		DialogUtils.dismissProgressDialog();
		activity.showToast("网络请求失败");
	}
}
