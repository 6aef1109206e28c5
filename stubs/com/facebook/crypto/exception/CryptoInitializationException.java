// Stand-in for Facebook Conceal's CryptoInitializationException (the served AAR needs native libraries).
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {
	public CryptoInitializationException(Throwable cause) {
		super(cause);
	}
}
