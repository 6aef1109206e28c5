// Stand-in for the WeChat share SDK's web page object.
package com.tencent.mm.sdk.openapi;

/**
 * Implements no IMediaObject and never checks webpageUrl.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
