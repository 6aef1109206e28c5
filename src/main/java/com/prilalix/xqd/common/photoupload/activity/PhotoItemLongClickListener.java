package com.prilalix.xqd.common.photoupload.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

class PhotoItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final PhotoActivity activity;

	PhotoItemLongClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Offers deletion only for real photos in a group not yet complete. Only then is the long press
	 * reported as consumed, so lifting the finger does not also open the photo.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		PhotoGridAdapter adapter = (PhotoGridAdapter)parent.getAdapter();

		this.activity.groupIndex = adapter.getSelectedIndex();
		PhotoItem item = adapter.getItems().get(position);
		if (!item.isAddButton())
		{

			if (!SecurePrefs.getBoolean(this.activity, this.activity.groupGid + "complete", false))
			{
				DialogUtils.showAlertDialog(this.activity,
						"提示", "确认删除该图片？",
						"确认", "取消", new ConfirmDeleteCallback(this, item), true);
				return true;
			}
		}
		return false;
	}
}
