/*
 * Exercises the task center under Robolectric against the stub server, with wifi set up before
 * each test. The helpers chain the screens: shown waits for the list to load, and openTask clicks
 * a row and follows to TaskDetail. photos clicks the detail's submit button to reach
 * PhotoActivity, and takePhoto adds one camera picture to a group and waits until it is uploaded.
 * The tests depend on the server's three tasks in a fixed order: row 0 has succeeded, row 1 failed
 * review, and row 2 is the one submitted in the second test.
 */
package com.prilalix.xqd.photoupload;

import static com.prilalix.TestSupport.confirmDialog;
import static com.prilalix.TestSupport.longPressCell;
import static com.prilalix.TestSupport.photoAt;
import static com.prilalix.TestSupport.photoGrid;
import static com.prilalix.TestSupport.tapCell;
import static com.prilalix.TestSupport.waitUploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalix.TestSupport;
import com.prilalix.index.more.TaskCenterList;
import com.prilalix.index.more.TaskDetail;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.common.photoupload.activity.PhotoActivity;
import com.prilalix.xqd.common.photoupload.activity.PhotoUploadPrieviewActivity;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import stubserver.StubServer;

/** 任务中心: the task list, a task's detail, and its photos (take, pick, upload, preview, delete, clear, submit). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskPhotosTest {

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

	/** Waits until the list shows the tasks. */
	private static TaskCenterList shown(final TaskCenterList list) {
		TestSupport.waitUntil(() -> list.findViewById(R.id.swipe_container).getVisibility() == View.VISIBLE);
		// Idling after the container shows lets the ListView lay out its rows, which row() then
		// reads as children.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static View row(TaskCenterList list, int pos) {
		// pos is a child index, which equals the adapter position while the list is scrolled to
		// its top, as it is with these three rows.
		return ((ListView) list.findViewById(R.id.list_view)).getChildAt(pos);
	}

	private static TaskDetail openTask(TaskCenterList list, int pos) {
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		rows.performItemClick(row(list, pos), pos, rows.getItemIdAtPosition(pos));
		return TestSupport.follow(list, TaskDetail.class);
	}

	/** Opens the task's photo screen from its detail. */
	private static PhotoActivity photos(TaskDetail detail) {
		detail.findViewById(R.id.tv_submit).performClick();
		return TestSupport.follow(detail, PhotoActivity.class);
	}

	/** Taps the group's camera cell and takes a picture with the camera from the footer. */
	private static void takePhoto(PhotoActivity screen, int group, int color) {
		// count - 1 is the group's last cell, the one that adds a photo: index 0 in an empty
		// group, 1 once the group holds a photo.
		tapCell(photoGrid(screen, group), photoGrid(screen, group).getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_foot).getVisibility());
		screen.findViewById(R.id.btn_takephoto).performClick();
		TestSupport.shoot(screen, color);
		// The new photo is expected at cell 0, ahead of the add cell.
		waitUploaded(photoGrid(screen, group), 0);
	}

	@Test
	public void taskListShowsEachTaskStateAndTheDetail() {
		TaskCenterList list = shown(TestSupport.openFromMore(R.id.rl_more_task, TaskCenterList.class));
		assertEquals(3, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
		// Row 1 failed review, and its detail below shows the reason and an enabled resubmit
		// button; the succeeded row 0 hides tv_complete and has a disabled button.
		assertTrue(TestSupport.viewText(row(list, 1)).endsWith("审核失败 | "));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_complete).getVisibility());

		TaskDetail detail = openTask(list, 1);
		assertEquals("照片模糊，请重新拍摄", ((TextView) detail.findViewById(R.id.tv_task_error)).getText().toString());
		assertEquals("请拍摄清晰的门头照和店内照", ((TextView) detail.findViewById(R.id.tv_task_detail)).getText().toString());
		TextView submit = (TextView) detail.findViewById(R.id.tv_submit);
		assertEquals("重新提交", submit.getText().toString());
		assertTrue(submit.isEnabled());

		detail = openTask(list, 0);
		assertEquals("成功", ((TextView) detail.findViewById(R.id.tv_submit)).getText().toString());
		assertFalse(detail.findViewById(R.id.tv_submit).isEnabled());
	}

	@Test
	public void taskPhotosAreSubmittedAndTheListShowsTheReview() throws Exception {
		TaskCenterList list = shown(TestSupport.openFromMore(R.id.rl_more_task, TaskCenterList.class));
		TaskDetail detail = openTask(list, 2);
		PhotoActivity screen = photos(detail);
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.LinearLayout_1)).getChildCount());

		takePhoto(screen, 0, 0xff336699);
		screen.findViewById(R.id.btnPhotoComplete).performClick();
		// Completing with only group 0 filled is refused, with a toast naming the empty group.
		assertEquals("【法人身份证】缺少照片", ShadowToast.getTextOfLatestToast());

		// the second group's photo is picked from the album
		tapCell(photoGrid(screen, 1), 0);
		screen.findViewById(R.id.btn_upload).performClick();
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album result is faked: a JPEG written by TestSupport.picture is registered as the
		// stream of this content Uri, which the screen then reads as if the user had picked it.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		File picture = TestSupport.picture(new File(screen.getCacheDir(), "album.jpg"), 0xffcc2200);
		shadowOf(screen.getContentResolver()).registerInputStream(picked, new FileInputStream(picture));
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		waitUploaded(photoGrid(screen, 1), 0);
		String gid = photoAt(photoGrid(screen, 0), 0).getGroupGid();
		// Both uploads are found on the server under group 0's gid, one from each group.
		assertEquals(2, server.photos("M10000001", gid).size());

		screen.findViewById(R.id.btnPhotoComplete).performClick();
		confirmDialog();
		TestSupport.waitUntil(screen::isFinishing);
		// Each screen's result is handed back one level at a time, and both the detail and the
		// list finish on it, so a new list is built below.
		TestSupport.returnResult(detail, screen);
		assertTrue(detail.isFinishing());
		TestSupport.returnResult(list, detail);
		assertTrue(list.isFinishing());

		list = shown(Robolectric.buildActivity(TaskCenterList.class).setup().get());
		// The freshly loaded list now shows row 2 as under review.
		assertTrue(TestSupport.viewText(row(list, 2)).endsWith("审核中 | "));
	}

	@Test
	public void taskPhotosAreDeletedFromThePreviewByLongPressAndCleared() {
		TaskCenterList list = shown(TestSupport.openFromMore(R.id.rl_more_task, TaskCenterList.class));
		PhotoActivity screen = photos(openTask(list, 1));
		takePhoto(screen, 0, 0xff00aa33);
		tapCell(photoGrid(screen, 0), 0);
		PhotoUploadPrieviewActivity preview = TestSupport.follow(screen, PhotoUploadPrieviewActivity.class);
		TestSupport.clickMenu(preview, "删除");
		confirmDialog();
		// Returning the preview's result to the photo screen removes the deleted photo, which
		// leaves the add cell at index 0.
		TestSupport.returnResult(screen, preview);
		assertTrue(photoAt(photoGrid(screen, 0), 0).isAddButton());

		takePhoto(screen, 0, 0xff8800ff);
		shadowOf(screen).clearNextStartedActivities(); // home's earlier starts share this list
		// A long press must ask only to delete; the null check shows that lifting the finger did
		// not also open the preview.
		longPressCell(photoGrid(screen, 0), 0);
		assertNull("the lift opened the photo too", shadowOf(screen).getNextStartedActivity());
		confirmDialog();
		assertTrue(photoAt(photoGrid(screen, 0), 0).isAddButton());

		takePhoto(screen, 1, 0xff0066cc);
		String gid = photoAt(photoGrid(screen, 1), 0).getGroupGid();
		TestSupport.clickMenu(screen, "清空");
		confirmDialog();
		// Clearing empties the local photo table for group 1's gid as well as the group's grid
		// cells.
		assertTrue(PhotoManager.getInstance(screen).getPhotoDao().queryPhotosByGroup(gid).isEmpty());
		assertTrue(photoAt(photoGrid(screen, 1), 0).isAddButton());
	}
}
