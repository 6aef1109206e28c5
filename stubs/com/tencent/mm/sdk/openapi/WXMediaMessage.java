// Stand-in for the WeChat share SDK's media message.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/**
	 * Typed WXWebpageObject, where the SDK takes any IMediaObject; the size of thumbData is never
	 * checked.
	 */
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
