/*
 * Volley error callback that does nothing, so a failed request changes no state on the activity.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PayStatusErrorListener implements Response.ErrorListener
{

	final QRCodePayActivity2	activity;

	PayStatusErrorListener(QRCodePayActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
	}

}
