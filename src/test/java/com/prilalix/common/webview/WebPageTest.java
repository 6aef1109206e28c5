/*
 * Robolectric tests of the app's web screens, each against a fresh stub server. A page script is
 * imitated by looking up the bridge object that the screen registered on its WebView and calling a
 * method on it by reflection, then idling the main looper. What the screen sends back to the page
 * is read from the last URL it loaded. Camera and contact results are fed in with receiveResult,
 * and a fake contacts provider answers the contact queries.
 */
package com.prilalix.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.GridView;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.webview.collect.MoneyCollectWebViewActivity;
import com.prilalix.common.webview.gongyi.QDPublicWebViewActivity;
import com.prilalix.common.webview.nanjing.NanjingWaterBorrowedActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import stubserver.StubServer;

/** The web pages: 流水贷's ID photos and contact pick, and the two pay pages started by intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in and opens 流水贷 from its home grid entry. */
	private static NanjingWaterBorrowedActivity waterLoan() throws Exception {
		final IndexActivity home = TestSupport.login();
		// Home's grid is tapped only after its data has arrived, which the shown amount marks.
		TestSupport.waitUntil(() -> TestSupport.screenText(home).contains("1280.50"));
		Thread.sleep(850); // home drops a tap within 800 ms of the last one
		GridView grid = (GridView) home.findViewById(R.id.id_gridview);
		// The fourth grid cell, passed as view, position and id 3.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		return TestSupport.follow(home, NanjingWaterBorrowedActivity.class);
	}

	private static WebView webView(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	/** Calls a bridge object's method as the page's script would. */
	private static void js(WebView view, String bridge, String method, Object... args) throws Exception {
		// Returns the object that the screen added under that name, or null.
		Object target = shadowOf(view).getJavascriptInterface(bridge);
		assertNotNull("no bridge " + bridge, target);
		for (Method m : target.getClass().getMethods()) {
			// Takes the first public method with this name and argument count; overloads that
			// differ only in argument types are not told apart.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				m.invoke(target, args);
				// The idle runs any work the bridge posted to the main thread before the test
				// checks the result.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + bridge + "." + method);
	}

	@Test
	public void waterLoanIdPhotoIsCompressedAndHandedToThePage() throws Exception {
		final NanjingWaterBorrowedActivity page = waterLoan();
		final WebView view = webView(page, R.id.webview);
		js(view, "demo", "getIDPhotoFrontFromAndroid");
		// The screen must start the camera for a result, and request code 55 is checked.
		ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(55, camera.requestCode);

		// the camera writes its picture to the file that "output" names
		File photo = new File(((Uri) camera.intent.getParcelableExtra("output")).getPath());
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// OK with no data, as a camera that writes to its output file returns.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// The screen answers by loading a javascript: URL that calls setIDPhotoFront with a data
		// URL; the base64 text lies between this prefix and the last two characters.
		String prefix = "javascript:setIDPhotoFront('data:image/JPEG;base64,";
		// valueOf keeps the check from failing on a null URL before anything has been loaded.
		TestSupport.waitUntil(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(prefix));
		String url = shadowOf(view).getLastLoadedUrl();
		// Cuts off the closing quote and parenthesis, so only the base64 text is decoded.
		byte[] jpeg = Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(100, sent.getWidth()); // read at a quarter of its size
		assertEquals(75, sent.getHeight());
		// Both the camera file and the file derived from it with 2 before .jpg must be deleted
		// once the photo is sent.
		assertFalse(photo.exists());
		assertFalse(new File(photo.getPath().replace(".jpg", "2.jpg")).exists());
	}

	/** The phone book: one contact, id 7, 李四, with one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DATA1});
				if ("contact_id=7".equals(selection)) {
					phones.addRow(new Object[] {"13700137000"});
				}
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
			contact.addRow(new Object[] {7, "李四", 1});
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void waterLoanContactPickGoesBackToThePageAndBackLeavesAtTheIndexPage() throws Exception {
		// Registered before the screen opens, so the screen's contact queries reach Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		NanjingWaterBorrowedActivity page = waterLoan();
		WebView view = webView(page, R.id.webview);
		// urgent is a tag that comes back as the first argument of the page callback.
		js(view, "qdjs", "selectContact", "urgent");
		ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onGetSelectContactListener('urgent', '{\"name\":\"李四\",\"phone\":\"13700137000\"}')",
				shadowOf(view).getLastLoadedUrl());

		// back on an inner page goes back a page; on the index page it leaves
		shadowOf(view).setCanGoBack(true);
		// The screen goes by the URL of the last finished page; the goBack call is only counted,
		// not carried out.
		shadowOf(view).getWebViewClient().onPageFinished(view, "https://app.example/ygylserver/ygyl/html/agreement.html");
		page.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(page.isFinishing());
		// Once the index page has finished last, back closes the screen even though canGoBack is
		// still true.
		shadowOf(view).getWebViewClient().onPageFinished(view, "https://app.example/ygylserver/ygyl/html/index.html");
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void moneyCollectPageLoadsWithTheSessionAndCountsItsShowings() throws Exception {
		IndexActivity home = TestSupport.login();
		// Started by an explicit intent after login, so the stored session is there to read.
		MoneyCollectWebViewActivity page = Robolectric.buildActivity(MoneyCollectWebViewActivity.class,
				new Intent(home, MoneyCollectWebViewActivity.class)).setup().get();
		WebView view = webView(page, R.id.wv_view_nanjing);
		String url = shadowOf(view).getLastLoadedUrl();
		// agentNo carries the stored user code.
		assertTrue(url, url.startsWith("https://www.collect-service.example/CapitalController/index?agentNo=M10000001&channel=dcs&userTicket="));
		// Rules out an empty ticket followed by another parameter.
		assertFalse(url, url.contains("userTicket=&"));
		// The screen counts each showing in SecurePrefs; a single creation gives 1 because the
		// count starts at 0.
		assertEquals(1, SecurePrefs.getInt(page, page.getString(R.string.qsq_show_count), 0).intValue());

		js(view, "gopay", "index", "D20260101001", "100.00"); // its pay step ends in an empty stub
		// No toast means the pay step raised no message.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The goBack bridge's back method closes the screen.
		js(view, "goBack", "back");
		assertTrue(page.isFinishing());
	}

	@Test
	public void publicPageLoadsTheGivenAddressRefusesToPayOfflineAndItsBackBridgeLeaves() throws Exception {
		QDPublicWebViewActivity page = Robolectric.buildActivity(QDPublicWebViewActivity.class,
				new Intent().putExtra("url", "https://public.example/donate.html")).setup().get();
		WebView view = webView(page, R.id.wv_view_nanjing);
		assertEquals("https://public.example/donate.html", shadowOf(view).getLastLoadedUrl());
		// With no active network, the pay bridge must refuse and show the offline message.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Three string arguments pick the three-parameter pay method.
		js(view, "qdpay", "pay", "{data /}", "1.00", "公益");
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		js(view, "goBack", "back");
		assertTrue(page.isFinishing());
	}
}
