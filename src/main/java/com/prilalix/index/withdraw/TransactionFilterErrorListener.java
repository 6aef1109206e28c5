/*
 * Volley error callback for TransactionRecordFilter: any VolleyError closes the progress dialog
 * and shows 网络请求失败; the error's details are not used.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class TransactionFilterErrorListener implements Response.ErrorListener {

	final TransactionRecordFilter filter;
	
	TransactionFilterErrorListener(TransactionRecordFilter filter) {
		this.filter = filter;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgressDialog();
		filter.showToast("网络请求失败");
	}

}
