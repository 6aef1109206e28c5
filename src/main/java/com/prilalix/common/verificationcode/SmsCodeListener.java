package com.prilalix.common.verificationcode;

/**
 * Told the verification code found in an incoming SMS.
 */
public interface SmsCodeListener {
	void onCodeReceived(String code);
}
