// Stand-in for the WeChat share SDK's API object: registers nothing, sendReq keeps the last
// request it was given and returns true.
package com.tencent.mm.sdk.openapi;

/**
 * A class with a public lastReq field, where the WeChat SDK declares IWXAPI as an interface.
 */
public class IWXAPI {
	/** The last request given to sendReq. */
	public SendMessageToWX.Req lastReq;

	public boolean registerApp(String appId) {
		return true;
	}

	public void unregisterApp() {
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		lastReq = req;
		return true;
	}
}
