/*
 * Handles the reply to a request made for one chosen bank card; on retCode "0000" it stores that
 * card as default through the static WithdrawActivity.setDefaultBankCard and then selects it on
 * screen.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class WithdrawActivityResponseListener implements Response.Listener<String> {

	final WithdrawActivity activity;
	final BankCardInfo bankCard;
	
	WithdrawActivityResponseListener(WithdrawActivity activity, BankCardInfo bankCard) {
		this.activity = activity;
		this.bankCard = bankCard;
	}
	
	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("netGetUserName() response：" + response);
		if (response != null) {
			try {

				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.has("retCode")) {
					final String retCode = jsonObject.getString("retCode");

					if ("0000".equals(retCode)) {
						WithdrawActivity.setDefaultBankCard(activity, bankCard);
						activity.selectBankCard(bankCard);						
					} else {
						final String retMsg = jsonObject.getString("retMsg");
						
						activity.showToast(retMsg);
					}
				} else {
					// A reply without retCode shows 数据异常, while a JSON failure below only logs.
					activity.showToast("数据异常");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
			}
		}
	}

}
