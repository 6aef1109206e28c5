/*
 * Handles the reply to WithdrawAuToActivity's request: it closes the progress dialog, logs the
 * text and toasts 结果描述 when present.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class WithdrawAuToResponseListener implements Response.Listener<String> {

	final WithdrawAuToActivity activity;
	
	WithdrawAuToResponseListener(WithdrawAuToActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("WithdrawBankCardInfoV2: response = " + response);
		if(response != null){
			try {
				JSONObject jsonObject = new JSONObject(response);
				// 结果 is not checked, so the same toast appears for success and failure; a missing
				// 结果描述 or bad JSON shows nothing.
				if(jsonObject.has("结果描述")) { 
					String strResult = jsonObject.getString("结果描述");
					activity.showToast(strResult);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
