// Stand-in for the WeChat share SDK's SendMessageToWX request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	/**
	 * There is no checkArgs, so an incomplete request is never rejected, unlike the SDK's.
	 */
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
