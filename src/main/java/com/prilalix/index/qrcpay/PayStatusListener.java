/*
 * Reads each pay-status JSON reply and signals the activity's handler. It sends message 2 when
 * retCode is "0000" and weChatInformState reports payment success, and message 4 when retCode is
 * anything else or missing. A "0000" reply with any other state sends nothing.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayStatusListener implements Response.Listener<String>
{

	final QRCodePayActivity2	activity;

	PayStatusListener(QRCodePayActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onResponse(String jsonString)
	{
		AppUtils.logMessage("requestQRCodePayStatus()  response：" + jsonString);
		if (jsonString != null)
		{
			try
			{
				JSONObject jsonResult = new JSONObject(jsonString);
				if (jsonResult.has("retCode") && "0000".equals(jsonResult.getString("retCode")))
				{
					if ("支付成功".equals(jsonResult.getString("weChatInformState")))
					{
						//显示成功界面
						activity.handler.sendEmptyMessage(2);
					}
				}
				else
				{
					//显示失败界面
					activity.handler.sendEmptyMessage(4);
				}
			}
			catch (JSONException e)
			{
				// Malformed JSON, or a "0000" reply without weChatInformState, is only logged, so
				// that poll sends no message.
				e.printStackTrace();
			}
		}

	}

}
