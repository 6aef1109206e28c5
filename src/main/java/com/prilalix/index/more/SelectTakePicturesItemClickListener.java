/*
 * Tap handler for the photo grid. It records the adapter's selected index as uploadSeq, then
 * either starts the camera from the add button or opens a preview of a stored photo. Taps on the
 * add button are refused with a toast once the group's "complete" flag is set in SecurePrefs.
 */
package com.prilalix.index.more;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoBucket;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import java.util.ArrayList;

class SelectTakePicturesItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SelectTakePictures activity;

    SelectTakePicturesItemClickListener( SelectTakePictures activity) {
        this.activity =  activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PhotoGridAdapter adapter = (PhotoGridAdapter)adapterView.getAdapter();
        this.activity.uploadSeq = adapter.getSelectedIndex();
        ArrayList<PhotoItem> items = adapter.getItems();
        PhotoBucket bucket = adapter.getBucket();
        PhotoItem clicked = items.get(position);
        if (clicked.isAddButton()) {
            if (SecurePrefs.getBoolean(this.activity, this.activity.groupGid + "complete", false)) {
                this.activity.showToast("已经提交过不能再次拍摄了");
            } else {
                // Only a bucket with exactly this camera type starts the camera; the add button in other
                // buckets does nothing.
                if ("系统".equals(bucket.getCameraType())) {
                    // groupCode is updated first so it matches the bucket whose path is handed to
                    // the camera.
                    this.activity.groupCode = bucket.getCode();
                    this.activity.takePhoto(bucket.getPath(), "");
                }
            }
        } else {
            // The tapped item is looked up again by file sign to get the stored record; that
            // record's id is kept in pendingPhotoId before the preview opens.
            PhotoItem stored = PhotoManager.getInstance(this.activity).getPhotoDao().findPhotoByFileSign(clicked.getFileSign());
            this.activity.pendingPhotoId = stored.getId();
            this.activity.openPreview(stored,this.activity.uploadSeq);
        }
    }
}
