/*
 * Volley error callback for VerifyCodeActivity requests: it closes the progress dialog and shows
 * 网络请求失败, whatever the error.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class VerifyCodeErrorListener implements Response.ErrorListener {

	final VerifyCodeActivity activity;
	
	VerifyCodeErrorListener(VerifyCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgressDialog();
		activity.showToast("网络请求失败");
	}

}
