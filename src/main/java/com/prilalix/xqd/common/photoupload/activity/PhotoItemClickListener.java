/*
 * Handles taps on a PhotoActivity grid cell and writes the tapped group's state into activity
 * fields. An add cell either shows a toast when the group's complete flag is set, or records the
 * bucket code and shows the footer. A photo cell looks up its stored row and opens the preview for
 * it.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoBucket;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import java.util.ArrayList;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final PhotoActivity activity;

	PhotoItemClickListener(PhotoActivity activity)
	{
		this.activity = activity;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		PhotoGridAdapter adapter = (PhotoGridAdapter)parent.getAdapter();
		
		// groupIndex is set before either branch because showPreview receives it.
		this.activity.groupIndex = adapter.getSelectedIndex();
		ArrayList items = adapter.getItems();
		PhotoBucket bucket = adapter.getBucket();
		PhotoItem item = (PhotoItem)items.get(position);
		if (item.isAddButton())
		{
			// The key is groupGid plus "complete", the key ActivityHandler writes on code 5.
			if (SecurePrefs.getBoolean(this.activity, this.activity.groupGid + "complete", false)) {
				this.activity.showToast("已经提交过不能再次拍摄了");

			}
			else
			{
				this.activity.groupNo = bucket.getCode();
				this.activity.footLayout.setVisibility(View.VISIBLE);
				

			}

		}
		else
		{
			// The stored row is used rather than the grid item, so pendingPhotoId holds the row's
			// database id.
			PhotoItem storedItem = PhotoManager.getInstance(this.activity).getPhotoDao().findPhotoByFileSign(item.getFileSign());
			// findPhotoByFileSign has to return a row here, since getId is called on the result.
			this.activity.pendingPhotoId = storedItem.getId();

			this.activity.showPreview(storedItem, this.activity.groupIndex);
		}

	}
}
