/*
 * Handles the device-list reply for TransactionRecordFilter: it closes the progress dialog, logs
 * the text and parses it as JSON.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取用户设备列表
 */
class TransactionFilterResponseListener implements Response.Listener<String> {

	final TransactionRecordFilter filter;
	
	TransactionFilterResponseListener(TransactionRecordFilter filter) {
		this.filter = filter;
	}
	
	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("netDeviceList()  response：" + response);
		if (response != null) {
			try {

				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.has("retCode")) {
					final String retCode = jsonObject.getString("retCode");

					// With retCode "0000" the whole object goes to parseDevices; any other code
					// shows retMsg, and a missing retMsg falls to the catch.
					if ("0000".equals(retCode)) {
						filter.parseDevices(jsonObject);
					} else {
						final String retMsg = jsonObject.getString("retMsg");
						filter.showToast(retMsg);
					}
				} else {
					// Without retCode, the retMsg text is shown; if it is absent, getString throws
					// and the catch shows 数据异常.
					filter.showToast(jsonObject.getString("retMsg"));
				}

			} catch (JSONException e) {
				// Any JSON failure ends here and shows 数据异常.
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
				filter.showToast("数据异常");
			}
		}
	}

}
