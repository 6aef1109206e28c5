/*
 * Handles the reply to a request for a verification code: it closes the progress dialog, logs the
 * reply and parses it as JSON. voiceFlag is carried over from the request so the countdown starts
 * with the same value.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 获取手机验证码
class VerifyCodeSendResponseListener implements Response.Listener<String> {

	final VerifyCodeActivity activity;
	final String voiceFlag;
	
	VerifyCodeSendResponseListener(VerifyCodeActivity activity, String voiceFlag) {
		this.activity = activity;
		this.voiceFlag = voiceFlag;
	}
	
	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("获取手机验证码: response = " + response);
		if(response != null){
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Only 结果 "1" starts the countdown for this voiceFlag; anything else shows 结果描述.
				if(jsonObject.has("结果") && "1".equals(jsonObject.getString("结果"))) {
					activity.startCountdown(voiceFlag);
				}else{
					DialogUtils.dismissProgressDialog();
					String strResult = jsonObject.getString("结果描述");
					activity.showToast(strResult);
				}
			} catch(JSONException e) {
				// A parse failure or a missing 结果描述 shows the exception text as the toast.
				activity.showToast(e.toString());
			}
		}
	}

}
