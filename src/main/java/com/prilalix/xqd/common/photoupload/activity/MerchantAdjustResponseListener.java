/*
 * Handles the string reply of a Volley request: it closes the progress dialog, logs the body and
 * parses it as JSON. Only retCode 0000 posts code 5 to the activity's handler; any other parsed
 * reply shows its retMsg as a toast.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MerchantAdjustResponseListener implements Response.Listener<String> {
	final PhotoActivity activity;

	MerchantAdjustResponseListener(PhotoActivity activity)
	{
		this.activity = activity;
	}
	public void handleResponse(String response)
	{
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("merchantAdjustSingleService response：" + response);
		// A null body ends quietly once the dialog is closed.
		if (response != null) {
			try
			{
				JSONObject json = new JSONObject(response);
				if ((json.has("retCode")) && ("0000".equals(json.getString("retCode"))))
				{
					this.activity.handler.sendEmptyMessage(5);
					return;
				}
				if ((json.has("retCode")) && ("0001".equals(json.getString("retCode"))))
				{
					this.activity.showToast(json.getString("retMsg"));
					return;
				}
				this.activity.showToast(json.getString("retMsg"));

			}
			catch (JSONException e) {

				e.printStackTrace();

				// A parse failure, or a reply without retMsg, ends here with no toast.
				DialogUtils.dismissProgressDialog();
			}
		}
	}

	@Override
	public void onResponse(String response)
	{
		handleResponse(response);
	}
}
