/*
 * Handles a failed password-change request by closing the progress dialog and showing a
 * network-failure toast on SettingChangePasswdActivity.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class ChangePasswdErrorListener implements Response.ErrorListener {
		final SettingChangePasswdActivity activity;
		ChangePasswdErrorListener(SettingChangePasswdActivity changePasswdActivity){
			this.activity = changePasswdActivity;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// Closing the dialog before the toast keeps the spinner from staying up.
			DialogUtils.dismissProgressDialog();
			activity.showToast("网络请求失败");
		}
	}
