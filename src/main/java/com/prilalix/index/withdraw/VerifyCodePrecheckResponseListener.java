/*
 * Handles the reply to checking a phone verification code before use: when 结果 is "1" it continues
 * by the activity's actionFlag, and otherwise it shows 结果描述. code is kept so the phone-change path
 * can send it on.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 手机验证码预校验
class VerifyCodePrecheckResponseListener implements Response.Listener<String> {

	final VerifyCodeActivity activity;
	final String code;
	
	VerifyCodePrecheckResponseListener(VerifyCodeActivity activity, String code) {
		this.activity = activity;
		this.code = code;
	}
	
	@Override
	public void onResponse(String response) {
		AppUtils.logMessage("手机验证码预校验: response = " + response);
		DialogUtils.dismissProgressDialog();
		if(response != null){
			try {				
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("结果") && "1".equals(jsonObject.getString("结果"))) {
					// actionFlag selects the next step: finishWithResult, completeVerification or
					// requestChangePhone; any other flag does nothing on success.
					if("action_withdraw".equals(activity.actionFlag)) {// 提现
						activity.finishWithResult();
					} else if("action_add_bankcard".equals(activity.actionFlag)) {// 添加银行卡
						activity.completeVerification();
					} else if("action_update_phone".equals(activity.actionFlag)) {
						// Passes the activity's phoneNo first and the code checked here second.
						activity.requestChangePhone(activity.phoneNo, code);
					}
				} else {
					String strResult = jsonObject.getString("结果描述");
					activity.showToast(strResult);
				}
			} catch(JSONException e) {
				// Bad JSON or a missing 结果描述 ends here, and the exception text itself is shown as
				// the toast.
				AppUtils.logMessage("e= " + e.toString());
				activity.showToast(e.toString());
			}
		}
	}

}
