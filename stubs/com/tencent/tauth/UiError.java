// Stand-in for the QQ SDK's UI error.
package com.tencent.tauth;

/**
 * Lacks the SDK's errorCode and errorDetail fields.
 */
public class UiError {
	public String errorMessage;
}
