/*
 * Volley error callback that tells the user the network request failed and then dismisses the
 * shared progress dialog.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class CancelPayErrorListener2 implements Response.ErrorListener
{

	final QRCodePayActivity2	activity;

	CancelPayErrorListener2(QRCodePayActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		activity.showToast("网络请求失败");
		DialogUtils.dismissProgressDialog();
	}

}
