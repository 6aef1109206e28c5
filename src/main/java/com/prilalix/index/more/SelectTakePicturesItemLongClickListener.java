/*
 * Long-press handler for the photo grid. For a real photo in a group not yet marked complete, it
 * asks for confirmation and hands the deletion to DeleteConfirmCallback; otherwise it returns
 * false.
 */
package com.prilalix.index.more;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import java.util.ArrayList;

class SelectTakePicturesItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final SelectTakePictures activity;

    SelectTakePicturesItemLongClickListener(SelectTakePictures activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoGridAdapter adapter = (PhotoGridAdapter)parent.getAdapter();
        // uploadSeq is updated on every long press, even one that ends up showing no dialog.
        this.activity.uploadSeq = adapter.getSelectedIndex();
        ArrayList<PhotoItem> items = adapter.getItems();
        PhotoItem item = items.get(position);
        if (!item.isAddButton() && !SecurePrefs.getBoolean(this.activity, this.activity.groupGid + "complete", false)) {
            // The callback receives this listener rather than the activity and reaches the
            // activity through its field.
            DialogUtils.showAlertDialog(this.activity, "提示", "确认删除该图片？", "确认", "取消", new DeleteConfirmCallback(this, item), true);
            // Consumed, so lifting the finger does not also open the photo.
            return true;
        }
        return false;
    }
}
