/*
 * Handler bound to a caller-given looper that updates QRCMasterPayResultActivity's views by
 * message code. 2 shows the cancel button, and -2 sets a network fail message and shows the
 * result. 1 hides the network error layout, and -1 shows it with a toast.
 */
package com.prilalix.index.qrcpay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class ResultHandler extends Handler {

	final QRCMasterPayResultActivity activity;

	ResultHandler(QRCMasterPayResultActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2: // 显示”取消支付“按钮
			this.activity.cancelButton.setVisibility(View.VISIBLE);
			break;
		case -2: // 显示支付失败
			this.activity.failMessage = "网络连接不可用，请稍后重试";
			this.activity.showPayResult();
			break;
		case 1: // 网络可用，隐藏网络错误提示
			this.activity.networkErrorLayout.setVisibility(View.GONE);
			break;
		// PollingRunnable sends -1 on each offline cycle, so this toast repeats every 5 s while
		// offline.
		case -1: // 显示无网络错误
			this.activity.showToast("网络非常不好或者没有连接");
			this.activity.networkErrorLayout.setVisibility(View.VISIBLE);
		default:
		}
	}
}
