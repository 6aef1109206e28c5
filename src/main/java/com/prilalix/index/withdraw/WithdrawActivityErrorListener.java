/*
 * Volley error callback for WithdrawActivity requests: it closes the progress dialog and shows the
 * fixed toast 网络请求失败.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class WithdrawActivityErrorListener implements Response.ErrorListener {

	final WithdrawActivity activity;
	
	WithdrawActivityErrorListener(WithdrawActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgressDialog();
		activity.showToast("网络请求失败");
	}

}
