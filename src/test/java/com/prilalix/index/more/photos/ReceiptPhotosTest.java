/*
 * Drives the account-detail screen and the receipt-name change it opens, against a stub server
 * that is started fresh for each test with Wi-Fi on and stopped afterwards. accountDetail opens
 * the screen from the More page and waits for its reply, and receiptButton fetches the button
 * whose label and enabled state follow the review state. One test reads the shown store data and
 * the relabelled button after a failed review. One fills both photo groups and a name, submits,
 * and sees the review pending. One uploads with the server down, keeps the failed photo from the
 * preview once the server is back, then deletes photos from the preview menu and by long press.
 */
package com.prilalix.index.more.photos;

import static com.prilalix.TestSupport.confirmDialog;
import static com.prilalix.TestSupport.gridCell;
import static com.prilalix.TestSupport.longPressCell;
import static com.prilalix.TestSupport.photoAt;
import static com.prilalix.TestSupport.photoGrid;
import static com.prilalix.TestSupport.tapCell;
import static com.prilalix.TestSupport.waitUploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilalix.TestSupport;
import com.prilalix.index.more.AccountDetail;
import com.prilalix.index.more.SelectTakePictures;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.common.photoupload.activity.PhotoUploadPrieviewActivity;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 账户信息 and the receipt-name change with photos (凭证照, 门头照) that it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPhotosTest {

	/**
	 * Replaced by a new instance when the failed-upload test restarts the server, so tearDown
	 * always stops whichever instance is current.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.wifi();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static AccountDetail accountDetail() {
		// Waiting for the reply means the screen text and the button label already hold the
		// server's data when the tests read them.
		AccountDetail detail = TestSupport.openFromMore(R.id.rl_more_account_detail, AccountDetail.class);
		TestSupport.waitForReply();
		return detail;
	}

	private static TextView receiptButton(AccountDetail detail) {
		return (TextView) detail.findViewById(R.id.btn_update_xp);
	}

	@Test
	public void accountDetailShowsTheStoreAndTheReviewState() {
		AccountDetail detail = accountDetail();
		String text = TestSupport.screenText(detail);
		assertTrue(text, text.contains("张三便利店") && text.contains("上海示例贸易有限公司")
				&& text.contains("上海市浦东新区世纪大道100号1楼"));
		// Before any review result is set, the button offers a plain change.
		assertEquals("修改小票", receiptButton(detail).getText().toString());

		// The review state is fetched when a screen starts, so a fresh AccountDetail is built
		// after the server marks the receipt with "-1".
		server.reviewReceipt(TestSupport.PHONE, "-1");
		detail = Robolectric.buildActivity(AccountDetail.class).setup().get();
		TestSupport.waitForReply();
		assertEquals("审核失败,重新提交", receiptButton(detail).getText().toString());
		// A failed review still lets the merchant resubmit, unlike the pending state checked in
		// the next test.
		assertTrue(receiptButton(detail).isEnabled());
	}

	@Test
	public void receiptNameChangeWithPhotosGoesToReview() {
		AccountDetail detail = accountDetail();
		receiptButton(detail).performClick();
		SelectTakePictures screen = TestSupport.follow(detail, SelectTakePictures.class);
		// The picture screen holds two photo groups, and group 1 is the one the 门头照 toast below
		// reports as empty.
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.LinearLayout_1)).getChildCount());

		tapCell(photoGrid(screen, 0), 0);
		TestSupport.shoot(screen, 0xff336699);
		waitUploaded(photoGrid(screen, 0), 0);
		// A finished upload leaves the cell's progress bar at 100.
		assertEquals(100, ((ProgressBar) gridCell(photoGrid(screen, 0), 0).findViewById(R.id.bar)).getProgress());
		screen.findViewById(R.id.btnPhotoComplete).performClick();
		// Submit checks the name before the photos: with the second group still empty and no name,
		// the name toast comes first.
		assertEquals("请填写小票名称！", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.receipt_name)).setText("张三新店");
		screen.findViewById(R.id.btnPhotoComplete).performClick();
		// With the name set, the still-empty second group is reported by its title.
		assertEquals("【门头照】缺少照片", ShadowToast.getTextOfLatestToast());

		tapCell(photoGrid(screen, 1), 0);
		TestSupport.shoot(screen, 0xffcc2200);
		waitUploaded(photoGrid(screen, 1), 0);
		// Both grids share one group id, and the server holds both photos under the account key
		// and that id.
		String gid = photoAt(photoGrid(screen, 0), 0).getGroupGid();
		assertEquals(2, server.photos("M10000001", gid).size());

		screen.findViewById(R.id.btnPhotoComplete).performClick();
		// Submission asks for confirmation before it is sent.
		confirmDialog();
		TestSupport.waitUntil(screen::isFinishing);
		// The result code goes back to the detail screen, which reloads; the button then reads 审核中
		// and is disabled, so no second change can be sent while a review is pending.
		assertEquals(400, shadowOf(screen).getResultCode());
		TestSupport.returnResult(detail, screen);
		TestSupport.waitForReply();
		assertEquals("审核中", receiptButton(detail).getText().toString());
		assertFalse(receiptButton(detail).isEnabled());
	}

	@Test
	public void failedUploadIsKeptFromThePreviewAndDeletedPhotosLeaveTheGroup() {
		TestSupport.login();
		SelectTakePictures screen = Robolectric.buildActivity(SelectTakePictures.class).setup().get();
		// The port is kept so that the server can come back at the address the app already uses.
		int port = server.getPort();
		server.stop();
		tapCell(photoGrid(screen, 0), 0);
		TestSupport.shoot(screen, 0xff00aa33);
		// With the server stopped the upload fails with a network toast, and the test waits for
		// that toast rather than for a fixed time.
		TestSupport.waitUntil(() -> "网络不好，请检查网络再试".equals(ShadowToast.getTextOfLatestToast()));
		// The stored record is found by the cell's file sign; an upload status of -1 marks it
		// failed, and the cell shows its status view.
		PhotoItem failed = PhotoManager.getInstance(screen).getPhotoDao().findPhotoByFileSign(photoAt(photoGrid(screen, 0), 0).getFileSign());
		assertEquals(-1, failed.getUploadStatus());
		assertEquals(View.VISIBLE, gridCell(photoGrid(screen, 0), 0).findViewById(R.id.upload_status).getVisibility());

		// Assigned back to the field so that tearDown stops this instance.
		server = StubServer.start(port);
		// Tapping a failed photo opens the preview rather than the camera, and its keep button,
		// once returned to the grid, retries the upload, which now succeeds.
		tapCell(photoGrid(screen, 0), 0);
		PhotoUploadPrieviewActivity preview = TestSupport.follow(screen, PhotoUploadPrieviewActivity.class);
		assertNotNull(((ImageView) preview.findViewById(R.id.iv_photo)).getDrawable());
		preview.findViewById(R.id.btnUploadKeep).performClick();
		TestSupport.returnResult(screen, preview);
		waitUploaded(photoGrid(screen, 0), 0);

		// Deleting from the preview menu, confirmed and returned to the grid, turns the cell back
		// into the add button.
		tapCell(photoGrid(screen, 0), 0);
		preview = TestSupport.follow(screen, PhotoUploadPrieviewActivity.class);
		TestSupport.clickMenu(preview, "删除");
		confirmDialog();
		TestSupport.returnResult(screen, preview);
		assertTrue(photoAt(photoGrid(screen, 0), 0).isAddButton());

		tapCell(photoGrid(screen, 0), 0);
		TestSupport.shoot(screen, 0xff8800ff);
		waitUploaded(photoGrid(screen, 0), 0);
		// Cleared so the check below sees only what the long press starts.
		shadowOf(screen).clearNextStartedActivities();
		longPressCell(photoGrid(screen, 0), 0);
		// A long press may only ask to delete; releasing it must not also open the preview.
		assertNull("the lift opened the photo too", shadowOf(screen).getNextStartedActivity());
		confirmDialog();
		assertTrue(photoAt(photoGrid(screen, 0), 0).isAddButton());
		// After both deletions, the group recorded from the failed photo has no photos left in the
		// local store.
		assertTrue(PhotoManager.getInstance(screen).getPhotoDao().queryPhotosByGroup(failed.getGroupGid()).isEmpty());
	}
}
