/*
 * Handles a failed AccountDetail network request. It closes the progress dialog and shows a
 * network-failure toast.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class AccountDetailErrorListener implements Response.ErrorListener {
	
	final AccountDetail accountDetail;

	AccountDetailErrorListener(AccountDetail accountDetail){
		this.accountDetail = accountDetail;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {	
		// The dialog is closed first so the spinner does not stay up behind the toast.
		DialogUtils.dismissProgressDialog();
		accountDetail.showToast("网络请求失败");	
	}

}
