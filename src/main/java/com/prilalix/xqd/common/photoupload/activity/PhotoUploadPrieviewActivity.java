/*
 * Shows one stored photo with its upload state, offers a delete confirmation and lets the user
 * send it back for another upload. loadData reads the path, row id, type and adapter index from
 * the launching intent and loads the row, and fillStaticUIData binds the views. refreshState then
 * draws the photo, picks the footer state from the row's status and the app's upload map, and
 * registers an upload broadcast receiver. Results go back through finishWithUploadMethod, and
 * onDestroy unregisters the receiver and recycles the decoded bitmap.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;
import com.prilalix.xqd.common.photoupload.upload.UploadBroadcastReceiver;
import com.umeng.analytics.MobclickAgent;

public class PhotoUploadPrieviewActivity extends BaseActivity implements View.OnClickListener {
	private String imgPath = "";
	/**
	 * Stays -1 when the intent carries no id, and findPhotoById then receives -1.
	 */
	private int photoId = -1;
	private ImageView photoView;
	private Bitmap watermarkBitmap;
	private String imgType = "";

	QDPayPluginApp app;

	/**
	 * Null until loadData finds the row; refreshState skips all status and menu work while it is
	 * null.
	 */
	PhotoItem photoItem;
	/**
	 * Index passed in by the caller and returned unchanged in the result.
	 */
	private int currentAdapterIndex;

	private Button uploadKeepButton;
	private TextView statusText;
	private RelativeLayout footerLayout;
	private View loadingView;

	/**
	 * Created in onCreateOptionsMenu; refreshState shows or hides it.
	 */
	MenuItem deleteMenuItem;
	/**
	 * Kept so onDestroy can recycle it.
	 */
	private Bitmap photoBitmap;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.app =  (QDPayPluginApp)this.getApplication();
		
		setContentView(R.layout.activity_xcs_prieview);
		setupActionBar();
	}

	private void setupActionBar() {

		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow without a logo; onOptionsItemSelected handles the tap.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle("照片预览");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes without setResult, so the caller receives RESULT_CANCELED.
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		this.deleteMenuItem = menu.add("删除");
		MenuItemCompat.setShowAsAction(this.deleteMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		deleteMenuItem.setOnMenuItemClickListener(new PreviewDeleteMenuListener(this));
		// refreshState runs only after the item exists, because it sets that item's visibility.
		refreshState();
		return true;
	}

	final void confirmDelete() {
		// No dialog is offered when no row was loaded.
		if (this.photoItem != null) {
			DialogUtils.showAlertDialog(this, "提示",
					"确认删除该图片？", "确认",
					"取消", new ConfirmDeleteListener(this),
					true);
		}
	}

	/**
	 * Needs fillStaticUIData and loadData to have run first, since it uses the views, path and row
	 * they set.
	 */
	public void refreshState() {
		loadPhoto();

		if (this.photoItem != null) {
			// With the app's upload map empty, status 2 hides the footer and every other status
			// offers the upload button.
			if (this.app.getUploadHash().size() == 0) {
				if (this.photoItem.getUploadStatus() != 2) {

					showUploadButton();
				} else {
					footerLayout.setVisibility(View.GONE);
				}
			} else {
				// With entries present, 1 shows the progress text, 0 the waiting text, 2 the done
				// text, and any other value, such as the -1 onClick writes, the upload button.
				if (this.photoItem.getUploadStatus() == 1) {
					showProgress(0);
				} else {
					if (this.photoItem.getUploadStatus() == 0) {
						statusText.setText("等待上传");
						statusText.setVisibility(View.VISIBLE);
						uploadKeepButton.setVisibility(View.GONE);

						footerLayout.setVisibility(View.VISIBLE);
					} else {

						if (this.photoItem.getUploadStatus() == 2) {
							showUploaded();
						} else {

							statusText.setVisibility(View.GONE);
							uploadKeepButton.setVisibility(View.VISIBLE);
							footerLayout.setVisibility(View.VISIBLE);
						}
					}
				}

			}

			// A group flagged complete hides delete, matching the grid's refusal of deletes.
			if (SecurePrefs.getBoolean(this,
					this.photoItem.getGroupGid() + "complete", false)) {
				deleteMenuItem.setVisible(false);
			} else {
				deleteMenuItem.setVisible(true);
			}

			// The loading view stays up when no row was found.
			loadingView.setVisibility(View.GONE);

			registerUploadReceiver();
		}

	}

	
	  public void showProgress(int progress) 
	  { 
		  // Exactly 100 shows the done state; 45 shows the text followed by 45%, and 0 or less
		  // shows the text alone.
		  if (progress == 100) 
		  { 
			  showUploaded(); 
		  } 
		  else 
		  { 
			  if (progress > 0) 
			  { 
				  statusText.setText("图片上传中..." + progress + "%"); 
			  } 
			  else 
			  { 
				  statusText.setText("图片上传中..."); 
			  } 
			  statusText.setVisibility(View.VISIBLE); 
			  footerLayout.setVisibility(View.VISIBLE); 
		  } 
	}
	 
	
	/**
	 * Built with the main looper while the field is initialized, before onCreate runs.
	 */
	Handler handler = new PreviewHandler(this, Looper.getMainLooper());

	public void registerUploadReceiver() {
		this.uploadReceiver = new UploadBroadcastReceiver();
		this.uploadReceiver.setUploadListener(new PreviewUploadListener(this));
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.net.xcs.intent.action.upload_process");
		filter.addAction("cn.net.xcs.intent.action.upload_process_complete");
		filter.addAction("cn.net.xcs.intent.action.upload_process_fail");
		// Maximum priority puts this receiver first among receivers of ordered broadcasts.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(this.uploadReceiver, filter);
	}

	public void showUploadButton() {
		statusText.setVisibility(View.GONE);
		uploadKeepButton.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.VISIBLE);
	}

	public void showUploaded() {
		statusText.setText("已完成");
		statusText.setVisibility(View.VISIBLE);
		uploadKeepButton.setVisibility(View.GONE);

		footerLayout.setVisibility(View.VISIBLE);
	}

	public void loadPhoto() {
		// A jpg decodes without a guard; other types decode inside a catch that retries the same
		// call once.
		if ("jpg".equals(imgType)) {

			photoBitmap = AppUtils.decodeFileScaled(imgPath, 480, 800);
			photoView.setImageBitmap(photoBitmap);
		} else {
			try {

				photoBitmap = AppUtils.decodeFileScaled(imgPath, 480, 800);

				photoView.setImageBitmap(photoBitmap);
			} catch (Throwable t) {
				t.printStackTrace();
				photoBitmap = AppUtils.decodeFileScaled(imgPath, 480, 800);

				photoView.setImageBitmap(photoBitmap);

			}
		}

	}

	public void fillStaticUIData() {
		
		watermarkBitmap = AppUtils.decodeResourceScaled(this, R.drawable.bitmap_water, 480, 800);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		
		uploadKeepButton = ((Button) findViewById(R.id.btnUploadKeep));
		statusText = ((TextView) findViewById(R.id.TextViewStatus));
		footerLayout = ((RelativeLayout) findViewById(R.id.priewviewfoot));
		this.loadingView = findViewById(R.id.lodingView);
		// Loading shows, while footer and status stay hidden until refreshState fills them in.
		this.loadingView.setVisibility(View.VISIBLE);
		this.footerLayout.setVisibility(View.GONE);
		this.statusText.setVisibility(View.GONE);
		this.uploadKeepButton.setOnClickListener(this);
	}

	public void loadData() {
		Intent preIntent = getIntent();
		imgPath = preIntent.getStringExtra("imgPath");
		photoId = preIntent.getIntExtra("id", -1);
		imgType = preIntent.getStringExtra("imgtype");
		currentAdapterIndex = preIntent.getIntExtra("currentAdapterIndex", 0);
		// Null when no row has photoId.
		this.photoItem = PhotoManager.getInstance(this).getPhotoDao().findPhotoById(photoId);
	}

	private UploadBroadcastReceiver uploadReceiver;

	public void onDestroy() {
		super.onDestroy();

		// Pairs with registerUploadReceiver, and clearing the field makes a repeated call skip it.
		if (this.uploadReceiver != null) {
			unregisterReceiver(this.uploadReceiver);
			this.uploadReceiver = null;
		}
		if ((this.photoBitmap != null) && (!this.photoBitmap.isRecycled())) {
			this.photoBitmap.recycle();
			this.photoBitmap = null;
		}
	}

	public void onResume() {
		super.onResume();
		// Analytics sessions need each onResume matched by the onPause call below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnUploadKeep) {
			// The row's status becomes -1 first, so a reopened preview shows the upload button
			// under either state of the upload map.
			PhotoManager.getInstance(this).getPhotoDao().updateStatus(this.photoItem.getFileSign(), -1);

			finishWithUploadMethod("uploadKeep");
		}
	}

	/**
	 * Returns RESULT_OK. The caller receives the method, the adapter index it passed in, and the row
	 * id when an item is loaded.
	 */
	void finishWithUploadMethod(String method) {
		Intent data = new Intent();

		// Extras read by the caller: the method name, the adapter index and, when present, the row
		// id.
		data.putExtra("uploadMethod", method);
		data.putExtra("currentAdapterIndex", this.currentAdapterIndex);
		if (this.photoItem != null) {
			data.putExtra("id", this.photoItem.getId());
		}
		setResult(RESULT_OK, data);
		if ((this.photoBitmap != null) && (!this.photoBitmap.isRecycled())) {
			this.photoBitmap.isRecycled();
			
			this.photoBitmap = null;
		}
		finish();
	}

}
