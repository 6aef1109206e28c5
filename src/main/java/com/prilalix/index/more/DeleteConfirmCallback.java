/*
 * Performs a photo deletion once the user confirms it from the grid's long-press dialog. It
 * removes the stored record by file sign, reloads that photo's group, then calls retryUpload with
 * the same sign.
 */
package com.prilalix.index.more;

import com.prilalix.xqd.common.callback.Callback;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

class DeleteConfirmCallback implements Callback {
    final SelectTakePicturesItemLongClickListener outer;
    final PhotoItem item;

    DeleteConfirmCallback(SelectTakePicturesItemLongClickListener outer, PhotoItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onSuccess() {
        // Removal comes first so the group reload that follows no longer includes this photo.
        PhotoManager.getInstance(this.outer.activity).getPhotoDao().removeItem(this.item.getFileSign());
        this.outer.activity.refreshGroup(this.item.getGroupIndex());
        this.outer.activity.retryUpload(this.item.getFileSign());
    }

    @Override
    public void onFailure() {
    }
}
