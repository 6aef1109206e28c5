/*
 * Volley error callback for WithdrawActivity: like WithdrawActivityErrorListener, it closes the
 * progress dialog and shows 网络请求失败 for any error.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class WithdrawActivityVolleyErrorListener implements Response.ErrorListener {

	final WithdrawActivity activity;
	
	WithdrawActivityVolleyErrorListener(WithdrawActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgressDialog();
		activity.showToast("网络请求失败");
	}

}
