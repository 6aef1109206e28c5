/*
 * Background thread that builds a PhotoUploader for one photo item. It passes the activity's user
 * code and group id, the configured upload URL, a fixed label and the item's file name.
 */
package com.prilalix.index.more;

import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.PhotoUploader;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

class PhotoUploadThread extends Thread {
    final SelectTakePictures activity;
    final PhotoItem item;

    PhotoUploadThread(SelectTakePictures activity, PhotoItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        new PhotoUploader(this.activity,
                this.item,
                this.activity.userCode,
                AppConfig.uploadUrl,
                this.activity.groupGid,
                "上传照片",
                item.getFileName());
    }
}
