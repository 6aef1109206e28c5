/*
 * Dispatches QRCodePayActivity2's messages by msg.what. 0 draws the QR code and starts polling,
 * and 1 toasts the activity's errorMsg. 2 and 4 clear isActive, open QRCodePaySucActivity2 with
 * result "suc" or "fail" and close the current screen.
 */
package com.prilalix.index.qrcpay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prilalix.common.tools.AppConfig;

class QRCodeHandler extends Handler {

	final QRCodePayActivity2 activity;

	QRCodeHandler(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// what values other than 0, 1, 2 and 4 match no case and are dropped.
		switch (msg.what) {
		case 4: // 支付失败
			this.activity.isActive = false;
			Intent fail = new Intent(this.activity,
					QRCodePaySucActivity2.class);
			fail.putExtra("amount", this.activity.money);
			fail.putExtra("result", "fail");
			// Passes the same four extras QRCodePaySucActivity2 reads; "oreder_id" must keep this
			// spelling on both sides. The pay type comes back with a retry.
			fail.putExtra("oreder_id", this.activity.requestId);
			fail.putExtra(AppConfig.PAY_TYPE_KEY, this.activity.payType);
			this.activity.startActivity(fail);
			this.activity.finish();
			break;
		case 2: // 支付成功
			this.activity.isActive = false;
			Intent suc = new Intent(this.activity,
					QRCodePaySucActivity2.class);
			suc.putExtra("amount", this.activity.money);
			suc.putExtra("result", "suc");
			suc.putExtra("oreder_id", this.activity.requestId);
			suc.putExtra(AppConfig.PAY_TYPE_KEY, this.activity.payType);
			this.activity.startActivity(suc);
			this.activity.finish();
			break;
		case 1: // 显示错误提示
			// An empty errorMsg shows no toast, so sending 1 before any error is recorded has no
			// visible effect.
			if (!"".equals(this.activity.errorMsg)) {
				this.activity.showToast(this.activity.errorMsg);
			}
			break;
		case 0: // 生成二维码并开始轮询支付结果
			// QRCodeUrlResponseListener sends 0 after storing requestId and payLink, which
			// drawQRCode and the later status queries read.
			this.activity.drawQRCode();
			this.activity.startPolling();
			break;
		}
	}

}
