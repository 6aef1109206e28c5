package com.prilalix.common.verificationcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS_RECEIVED and hands the verification code of the message to the listener.
 */
public class SMSBroadcast extends BroadcastReceiver {

	/** A verification code: 4 to 6 digits standing alone. */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private SmsCodeListener codeListener;

	public void setCodeListener(SmsCodeListener listener) {
		this.codeListener = listener;
	}

	/** The first code in the text, or null. */
	static String findCode(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = CODE_PATTERN.matcher(text);
		return matcher.find() ? matcher.group() : null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		// A long message comes in parts; the code is looked for in the whole text.
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null) {
				body.append(message.getMessageBody());
			}
		}
		String code = findCode(body.toString());
		if (code != null && codeListener != null) {
			codeListener.onCodeReceived(code);
		}
	}
}
