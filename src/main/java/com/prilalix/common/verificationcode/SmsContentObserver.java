package com.prilalix.common.verificationcode;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS store and hands the verification code of the newest inbox message to the
 * listener.
 */
public class SmsContentObserver extends ContentObserver {

	private final Activity activity;
	private SmsCodeListener codeListener;

	public SmsContentObserver(Handler handler, Activity activity) {
		super(handler);
		this.activity = activity;
	}

	public void setCodeListener(SmsCodeListener listener) {
		this.codeListener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		String code = null;
		try {
			if (cursor.moveToFirst()) {
				code = SMSBroadcast.findCode(cursor.getString(cursor.getColumnIndex("body")));
			}
		} finally {
			cursor.close();
		}
		if (code != null && codeListener != null) {
			codeListener.onCodeReceived(code);
		}
	}
}
