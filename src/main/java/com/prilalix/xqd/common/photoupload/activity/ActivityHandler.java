/*
 * Runs on the looper it is given and turns each numbered message into PhotoActivity calls. Code 1
 * refreshes an item's group and starts its upload, 2 forwards progress, 3 moves the queue on, 4
 * marks a failure, 5 closes the group and 6 reloads. Codes 2 to 4 carry JSON objects keyed
 * filesign, index, package_count and type, the same keys UploadCallback writes. A JSONException is
 * printed and that message is dropped.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import org.json.JSONException;
import org.json.JSONObject;

class ActivityHandler extends Handler {
	final PhotoActivity activity;

	ActivityHandler(PhotoActivity activity, Looper looper)
	{
		super(looper);
		this.activity = activity;
	}
	public void handleMessage(Message msg)
	{
		JSONObject json;
		switch (msg.what) {
		case 1:
			PhotoItem item;
			if (msg.obj != null)
			{
				item = (PhotoItem)msg.obj;
				this.activity.refreshGroup(item.getGroupIndex());
				this.activity.uploadPhoto(item);
				// The clear item is shown once a photo exists; code 6 hides it again.
				this.activity.clearMenuItem.setVisible(true);
			}
			break;
		case 2:
			if (msg.obj != null) {
				try {
					JSONObject progress = (JSONObject) msg.obj;
					this.activity.updateProgress(
							progress.getString("filesign"),
							progress.getInt("index"),
							progress.getInt("package_count"),
							progress.getInt("type"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// 3: uploadNext receives the finished file sign first, then the group of that type is
		// reloaded.
		case 3:

			if (msg.obj != null) {
				json = (JSONObject) msg.obj;
				try {
					this.activity.uploadNext(json
							.getString("filesign"));
					this.activity.refreshGroup(json
							.getInt("type"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			// The toast appears even when the message carries no object.
			Toast.makeText(this.activity, "网络不好，请检查网络再试", Toast.LENGTH_SHORT).show();
			if (msg.obj != null) {
			json = (JSONObject) msg.obj;
			try {
				this.activity.markUploadError(json.getString("filesign"), json.getInt("type"));
				// The failed file sign leaves the app's upload map, whose emptiness refreshState
				// in the preview checks.
				if (this.activity.app.getUploadHash().containsKey(json.getString("filesign"))) {
					this.activity.app.getUploadHash().remove(json.getString("filesign"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
			break;
		case 5:
			
			DialogUtils.dismissProgressDialog();

			// The click listeners read this groupGid + "complete" flag to refuse new shots and
			// deletes.
			SecurePrefs.putBoolean(this.activity,this.activity.groupGid + "complete",true);

			this.activity.clearGroupPhotos();

			// The caller gets result code 300 with no data.
			this.activity.setResult(300);

			this.activity.finish();
			break;
		case 6:
			DialogUtils.dismissProgressDialog();
			this.activity.clearMenuItem.setVisible(false);
			this.activity.loadData();
			break;
		}

	}
}
