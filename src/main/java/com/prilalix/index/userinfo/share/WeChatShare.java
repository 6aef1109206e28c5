/*
 * Singleton that shares web pages to WeChat through its SDK, either to a chat session or to the
 * timeline. getInstance builds it once with the first Context given and loads the share title, URL
 * and text from resources. registerWithWeChat must run before any share so that api is set, and
 * unregisterFromWeChat clears it. Each share downloads the thumbnail, shrinks it to 50x50 JPEG
 * bytes through BitmapUtil and sends the request with a time-based transaction tag.
 */
package com.prilalix.index.userinfo.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilalix.shanghuban.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WeChatShare {
	private Context context;
	private IWXAPI api;
	/**
	 * Created on the first getInstance call; the Context given then is kept for the life of the
	 * process.
	 */
	private static WeChatShare instance;
	IUiListener listener = new ShareUiListener(this);

	private String shareTitle;
	private String shareUrl;
	private String shareContent;

	/**
	 * Returns the type followed by the current milliseconds, such as webpage and then the digits,
	 * or only the digits when the type is null.
	 */
	private String generateTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();

	}

	private void sendWebpage(int scene, String url, String title, String desc,
			String thumbUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;

		// Downloads the thumbnail synchronously on the calling thread; a malformed URL or an IO
		// error leaves bmp null.
		Bitmap bmp = null;
		try {
			URL pictureUrl = new URL(thumbUrl);
			InputStream in = pictureUrl.openStream();
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The thumbnail is scaled to 50x50 before JPEG encoding. Only the scaled copy is used
		// afterwards, so the downloaded bitmap is recycled at once. A failed download (caught
		// above) sends the page without a thumbnail.
		if (bmp != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
			bmp.recycle();
			msg.thumbData = BitmapUtil.compressToJpeg(thumbBmp, false);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = generateTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		// Needs registerWithWeChat to have run first, otherwise api is null.
		api.sendReq(req);
	}

	public IWXAPI getApi() {
		return api;
	}

	public void shareToTimeline(String url, String title, String desc,
			String thumbUrl) {
		sendWebpage(SendMessageToWX.Req.WXSceneTimeline, url, title, desc,
				thumbUrl);
	}

	/**
	 * Reads the three share strings from resources; the constructor calls it once.
	 */
	public void loadShareResources() {
		shareTitle = context.getResources().getString(
				R.string.setting_share_title);
		shareUrl = context
				.getResources().getString(
						R.string.setting_share_url);
		shareContent = context.getResources().getString(
				R.string.setting_share_content);
	}

	public void shareToSession(String url, String title, String desc,
			String thumbUrl) {
		sendWebpage(SendMessageToWX.Req.WXSceneSession, url, title, desc,
				thumbUrl);
	}

	private WeChatShare(Context context) {
		this.context = context;
		loadShareResources();
	}

	/**
	 * Later calls return the first instance, whatever Context they pass.
	 */
	public static WeChatShare getInstance(Context context) {
		if (instance == null) {
			instance = new WeChatShare(context);
		}
		return instance;
	}

	/**
	 * Creates the SDK handle and registers the app id with it; call this before either share
	 * method.
	 */
	public void registerWithWeChat() {
		api = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Does nothing when not registered; afterwards api stays null until registerWithWeChat runs
	 * again.
	 */
	public void unregisterFromWeChat() {
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
	}
}
