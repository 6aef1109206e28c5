/*
 * Responds to the result of a confirm step. On success with a network connection it either
 * finishes the activity when there is no payLink, or flags the amount screen for reset and cancels
 * the payment. When there is no network, or on failure, it reactivates polling instead.
 */
package com.prilalix.index.qrcpay;

import android.text.TextUtils;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.index.swipe.InpuntAmountSyncreticActivity;
import com.prilalix.xqd.common.callback.Callback;

class QRCodePayCallback implements Callback
{
	final QRCodePayActivity2	activity;

	QRCodePayCallback(QRCodePayActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSuccess()
	{
		// With no payLink there is nothing to cancel, so the screen just closes.
		if (AppUtils.isNetworkConnected(activity))
			if (TextUtils.isEmpty(activity.payLink))
				activity.finish();
			else
			{
				// The static flag makes InpuntAmountSyncreticActivity clear its amount in onStart
				// when that screen shows again.
				InpuntAmountSyncreticActivity.needReset = true;
				activity.cancelPay();
			}
		else
		{
			// Offline, no cancel is attempted; polling resumes so the payment status is still
			// followed.
			activity.isActive = true;
			activity.errorMsg = "网络连接不可用，请稍后重试";
			activity.showToast(activity.errorMsg);
			activity.startPolling();
		}
	}

	@Override
	public void onFailure()
	{
		activity.isActive = true;
		activity.startPolling();
	}
}
