/*
 * Volley error handler for PhotoActivity requests that closes the progress dialog and shows a
 * failure toast, ignoring the error's details.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class ErrorResponseListener implements Response.ErrorListener {
	final PhotoActivity activity;

	ErrorResponseListener(PhotoActivity activity)
	{
		this.activity = activity;
	}
	public void onErrorResponse(VolleyError error)
	{
		DialogUtils.dismissProgressDialog();
		this.activity.showToast("网络请求失败");
	}
}
