/*
 * Dialog callback: confirming shows a progress dialog, then starts a SubmitThread given this
 * callback; cancelling does nothing. The dialog is shown first so it is up before the thread runs.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.common.tools.DialogUtils;
import com.prilalix.xqd.common.callback.Callback;

class StartUploadCallback implements Callback {
	final PhotoActivity activity;

	 StartUploadCallback(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {

	}
 @Override
	public void onSuccess() {

		
		DialogUtils.showProgressDialog(this.activity, "正在提交数据...");
		new SubmitThread(this).start();

	}

}
