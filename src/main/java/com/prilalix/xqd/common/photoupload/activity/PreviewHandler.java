/*
 * Because the handler runs on the given looper, the preview's view updates run there, whatever
 * thread posted the message.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the previewed photo's upload state from PreviewUploadListener's codes: 2 progress in
 * percent of the package count, 3 uploaded, 4 failed (the upload button again).
 */
class PreviewHandler extends Handler {
	final PhotoUploadPrieviewActivity activity;

	PreviewHandler(PhotoUploadPrieviewActivity activity, Looper looper)
	{
		super(looper);
		this.activity = activity;
	}

	public void handleMessage(Message msg)
	{
		switch (msg.what) {
		case 2:
			// The arg2 check avoids dividing by zero and shows 0. The division is integer, so 30
			// of 100 gives 30 and 1 of 3 gives 33. Codes other than 2, 3 and 4 are ignored.
			this.activity.showProgress(msg.arg2 == 0 ? 0 : msg.arg1 * 100 / msg.arg2);
			break;
		case 3:
			this.activity.showUploaded();
			break;
		case 4:
			this.activity.showUploadButton();
			break;
		}
	}
}
