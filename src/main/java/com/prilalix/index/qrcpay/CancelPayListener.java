/*
 * Handles the JSON reply to a cancel request: retCode "0000" counts as success and closes the
 * screen only when isBack is set, while any other reply restarts polling and shows the server's
 * retMsg. A null body does nothing, and malformed JSON is only logged.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CancelPayListener implements Response.Listener<String>
{

	final QRCodePayActivity2	activity;

	CancelPayListener(QRCodePayActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onResponse(String jsonString)
	{
		// Wrapped so an exception from the dialog helper cannot stop the reply from being
		// processed.
		try
		{
			DialogUtils.dismissProgressDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AppUtils.logMessage("requestCancelPay()  response：" + jsonString);
		if (jsonString != null)
		{
			try
			{
				JSONObject jsonResult = new JSONObject(jsonString);
				if (jsonResult.has("retCode") && "0000".equals(jsonResult.getString("retCode")))
				{
					// A successful cancel closes the screen only when isBack is set.
					if (activity.isBack)
					{
						//撤销成功，finish
						activity.showToast("撤销成功");
						activity.finish();
					}
				}
				else
				{
					// Set before startPolling because PayStatusPollThread loops only while
					// isActive is true.
					activity.isActive = true;
					activity.startPolling();
					activity.showToast(jsonResult.getString("retMsg"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

}
