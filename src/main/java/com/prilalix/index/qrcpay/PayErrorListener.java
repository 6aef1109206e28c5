/*
 * Volley error callback for the pay request. On failure it moves the activity to its result
 * display through showPayResult, then toasts a network-failure message.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PayErrorListener implements Response.ErrorListener {
	
	final QRCMasterPayResultActivity activity;
	
	PayErrorListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		this.activity.showPayResult();
		this.activity.showToast("网络请求失败");
	}
}
