/*
 * Volley error callback for the AutomaticArrival request: whatever the VolleyError holds, it
 * closes the shared progress dialog and shows the fixed toast 网络请求失败 on that screen.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class AutomaticArrivalErrorListener implements Response.ErrorListener {

	final AutomaticArrival arrival;
	
	AutomaticArrivalErrorListener(AutomaticArrival arrival) {
		this.arrival = arrival;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgressDialog();
		arrival.showToast("网络请求失败");
	}

}
