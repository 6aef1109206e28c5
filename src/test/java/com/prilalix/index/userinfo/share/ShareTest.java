/*
 * Checks what the app hands to the WeChat SDK when it shares a page. It reads the last request
 * recorded on the IWXAPI object in lastReq, not any reply from WeChat. Native graphics mode makes
 * the thumbnail bytes decode to a real bitmap whose size can be measured. The first test shares
 * through the home screen's 更多 tab with the server running. The second test stops the server first
 * so that the thumbnail download fails.
 */
package com.prilalix.index.userinfo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.prilalix.TestSupport;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Sharing the app's web page to WeChat from the 更多 tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The request the WeChat stand-in was handed last, once there is one. */
	private static SendMessageToWX.Req sent(final IWXAPI api) {
		// The request can be recorded after the click returns, so it is polled for.
		TestSupport.waitUntil(() -> api.lastReq != null);
		return api.lastReq;
	}

	@Test
	public void moreTabSharesTheAppPageWithItsThumbnailToAChat() {
		IndexActivity home = TestSupport.login();
		home.findViewById(R.id.more_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.rl_more_share).performClick();

		SendMessageToWX.Req req = sent(WeChatShare.getInstance(home).getApi());
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The transaction id must start with webpage, and the assertion prints the actual id if it
		// does not.
		assertTrue(req.transaction, req.transaction.startsWith("webpage"));
		assertEquals(home.getString(R.string.setting_share_url), req.message.mediaObject.webpageUrl);
		assertEquals(home.getString(R.string.setting_share_title), req.message.title);
		assertEquals(home.getString(R.string.setting_share_content), req.message.description);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The thumbnail must reach the SDK as a 50 by 50 image.
		assertEquals(50, thumb.getWidth());
		assertEquals(50, thumb.getHeight());
	}

	@Test
	public void withoutTheThumbnailThePageStillGoesToTheTimeline() {
		server.stop(); // offline: the thumbnail cannot be fetched
		WeChatShare share = WeChatShare.getInstance(RuntimeEnvironment.getApplication());
		share.registerWithWeChat();
		// The thumbnail URL is built from the stopped server's port, so fetching it fails.
		share.shareToTimeline("http://localhost:18686/share", "title", "text",
				"http://localhost:" + server.getPort() + "/files/share_thumb.png");

		SendMessageToWX.Req req = sent(share.getApi());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://localhost:18686/share", req.message.mediaObject.webpageUrl);
		// A failed thumbnail fetch still sends the share, only without thumbData.
		assertNull(req.message.thumbData);
	}
}
