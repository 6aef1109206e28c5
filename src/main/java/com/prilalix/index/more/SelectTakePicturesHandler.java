/*
 * Main-thread dispatcher for the photo-taking screen. Upload callbacks and network replies post
 * numbered messages here, and each case runs the matching activity update on the looper given at
 * construction. Case 1 starts an upload for a new photo. Cases 2 to 4 carry progress, completion
 * and failure as JSON built by the upload callback. Case 5 finishes a successful submission and
 * case 6 reloads data.
 */
package com.prilalix.index.more;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import org.json.JSONException;
import org.json.JSONObject;

class SelectTakePicturesHandler extends Handler {
    final SelectTakePictures activity;

    SelectTakePicturesHandler(SelectTakePictures activity, Looper looper) {
        super(looper);
        this.activity =  activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Here obj must be a PhotoItem; its group cell is redrawn before its upload task
                // starts.
                if (message.obj != null) {
                    PhotoItem item = (PhotoItem)message.obj;
                    this.activity.notifyGroupChanged(item.getGroupIndex());
                    this.activity.startUploadTask(item);
                }
                break;
            case 2:
                if (message.obj != null) {
                    try {
                        JSONObject data = (JSONObject)message.obj;
                        // The keys must match those the upload callback puts; a missing key
                        // throws, and this progress update is then dropped.
                        this.activity.updateUploadProgress(data.getString("filesign"), data.getInt("index"), data.getInt("package_count"), data.getInt("type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                if (message.obj != null) {
                    JSONObject data = (JSONObject)message.obj;

                    try {
                        this.activity.retryUpload(data.getString("filesign"));
                        // Here the "type" field is passed as the group to reload, so the cell shows the stored status.
                        this.activity.refreshGroup(data.getInt("type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                // Shown even when the message has no data.
                Toast.makeText(this.activity, "网络不好，请检查网络再试", Toast.LENGTH_SHORT).show();
                if (message.obj != null) {
                    JSONObject data = (JSONObject)message.obj;
                    try {
                        this.activity.markUploadError(data.getString("filesign"), data.getInt("type"));

                        // Removes the failed file's entry from the upload map held by pluginApp,
                        // but only if it is present.
                        if (this.activity.pluginApp.getUploadHash().containsKey(data.getString("filesign"))) {
                            this.activity.pluginApp.getUploadHash().remove(data.getString("filesign"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                DialogUtils.dismissProgressDialog();
                // Stores a per-group flag keyed by groupGid plus "complete"; the grid's tap and
                // long-press listeners read it to refuse new photos and deletions.
                SecurePrefs.putBoolean(this.activity, this.activity.groupGid + "complete", true);
                this.activity.clearGroupData();
                // Result code 400 goes back to the caller on this success path, before the screen
                // closes.
                this.activity.setResult(400);
                this.activity.finish();
                break;
            case 6:
                DialogUtils.dismissProgressDialog();
                this.activity.loadData();
                break;
            default:
                break;
        }
    }
}
