/*
 * Reads the receipt-change audit state for AccountDetail and sets the receipt-name row and its
 * update button from it. On retCode "0000", auditResult "0" disables both views and labels them as
 * under review. "-1" re-enables them with a resubmit label, and any other value enables them with
 * the modify-receipt label. Other codes show retMsg as a toast.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReceiptStateListener implements Response.Listener<String>{
	
	final AccountDetail accountDetail;
	
	ReceiptStateListener(AccountDetail accountDetail){
		this.accountDetail = accountDetail;
	}

	public void handleResponse(String response) {
		DialogUtils.dismissProgressDialog();
		
		AppUtils.logMessage("merchantModifyReceiptsStateQueryService response："+response);

		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);

				if (json.has("retCode")
						&& "0000".equals(json.getString("retCode"))) {

					// Stored on accountDetail.auditResult before the checks below read it.
					accountDetail.auditResult = json.getString("auditResult");
					
					if("0".equals(accountDetail.auditResult)){
						accountDetail.containerXpName.setEnabled(false);
						accountDetail.updateXpButton.setEnabled(false);
						accountDetail.xpNameView.setText("审核中");
						accountDetail.updateXpButton.setText("审核中");
					}else if("-1".equals(accountDetail.auditResult)){
						accountDetail.containerXpName.setEnabled(true);
						accountDetail.updateXpButton.setEnabled(true);
						accountDetail.xpNameView.setText("审核失败,重新提交");
						accountDetail.updateXpButton.setText("审核失败,重新提交");
					}else{
						// In this branch xpNameView's text is not set, so it keeps whatever it
						// showed before.
						accountDetail.containerXpName.setEnabled(true);
						accountDetail.updateXpButton.setEnabled(true);
						accountDetail.updateXpButton.setText("修改小票");
					}
				} else if (json.has("retCode")
						&& "0001".equals(json.getString("retCode"))) {
					// "0001" and every other non-success code both just show retMsg.
					accountDetail.showToast(json.getString("retMsg"));
				} else {
					accountDetail.showToast(json.getString("retMsg"));
				}

			} catch (JSONException e) {
				// getString throws when auditResult or retMsg is missing, which skips the view
				// updates.
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
			}

		}			
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
	
	
}
