/*
 * Binds PhotoItem rows to grid cells and restyles existing cells when upload state changes.
 * getView inflates or reuses a photo_item layout and draws a subsampled image or a camera
 * placeholder. It then sets the status icon, text and progress bar from the item's upload status.
 * markUploadError, updateStatus and updateProgress look a cell up by file sign and change only its
 * views, so they reach only the cells getView has stored and still holds.
 */
package com.prilalix.xqd.common.photoupload.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilalix.shanghuban.R;
import com.prilalix.xqd.common.photoupload.model.PhotoBucket;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import java.util.Hashtable;

/**
 * Grid adapter for a bucket's photos. It keeps the cell of each file sign in itemViews so upload
 * events can restyle that cell in place without a full refresh.
 */
public class PhotoGridAdapter extends PhotoBaseAdapter<PhotoItem> {
	/**
	 * Bucket of the items shown; PhotoItemClickListener reads its code.
	 */
	private PhotoBucket bucket;
	/**
	 * Group index set by the activity and read back by the click listeners.
	 */
	private int selectedIndex = 0;
	public Hashtable<String, View> itemViews = new Hashtable<String, View>();
	/**
	 * Wraps a decoded bitmap so getView can set it as a cell background.
	 */
	public Drawable bitmapToDrawable(Bitmap bitmap){
	
		return new BitmapDrawable(bitmap);
		}

	public PhotoGridAdapter(Activity activity) {
		super(activity);
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setBucket(PhotoBucket bucket) {
		this.bucket = bucket;
	}

	/**
	 * Shows the error icon and hides the text and progress bar. A file sign with no stored cell is
	 * ignored.
	 */
	public void markUploadError(String fileSign) {

		if (itemViews.containsKey(fileSign)) {

			((ImageView) itemViews.get(fileSign).findViewById(R.id.upload_status))
					.setBackgroundResource(R.drawable.upload_error);
			((ImageView) itemViews.get(fileSign).findViewById(R.id.upload_status))
					.setVisibility(View.VISIBLE);
			((TextView) itemViews.get(fileSign).findViewById(R.id.TextViewStatus))
					.setVisibility(View.INVISIBLE);
			((ProgressBar) itemViews.get(fileSign).findViewById(R.id.bar)).setVisibility(View.GONE);
			itemViews.get(fileSign).invalidate();
		}

	}

	public void updateStatus(String fileSign, int status) {

		if (itemViews.containsKey(fileSign)) {
			View view = itemViews.get(fileSign);
			// Status 2 gets the success icon. Any other value shows the waiting text and hides the
			// icon, but leaves the progress bar as it was.
			if (status == 2) {

				((ImageView) view.findViewById(R.id.upload_status))
						.setBackgroundResource(R.drawable.upload_suc);
				((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.VISIBLE);
				
				((TextView) view.findViewById(R.id.TextViewStatus))
						.setVisibility(View.INVISIBLE);
				((ProgressBar) view.findViewById(R.id.bar))
						.setVisibility(View.GONE);
				
				
			} else {
				((TextView) view.findViewById(R.id.TextViewStatus))
						.setText("等待中");
				((TextView) view.findViewById(R.id.TextViewStatus))
						.setVisibility(View.VISIBLE);

				((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.GONE);
			}

			view.invalidate();
		}

	}

	public void updateProgress(String fileSign, int progress, int packageCount) {

		if (itemViews.containsKey(fileSign)) {
			View view = itemViews.get(fileSign);
			((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.GONE);
			int pro = 0;
			if (packageCount == 0) {
				pro = 0;
			} else {
				// Integer division gives whole percents: 3 of 8 packages is 300 / 8 = 37. A zero
				// count yields 0 instead of dividing by zero.
				pro = (progress * 100) / packageCount;
			}
			((ProgressBar) view.findViewById(R.id.bar)).setProgress(pro);
			((ProgressBar) view.findViewById(R.id.bar)).setVisibility(View.VISIBLE);

			((TextView) view.findViewById(R.id.TextViewStatus))
					.setText(pro + "%");
			((TextView) view.findViewById(R.id.TextViewStatus))
					.setVisibility(View.VISIBLE);
			// Only an exact 100, as with 8 of 8, swaps the bar for the success icon; 7 of 8 still
			// shows 87%.
			if (pro == 100) {

				((ImageView) view.findViewById(R.id.upload_status))
						.setBackgroundResource(R.drawable.upload_suc);
				((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.VISIBLE);
				
				((ProgressBar) view.findViewById(R.id.bar))
						.setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.TextViewStatus))
						.setVisibility(View.INVISIBLE);
			}

			view.invalidate();
		}

	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public PhotoBucket getBucket() {
		return bucket;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItem item = items.get(position);
		ViewHolder holder = null;
		// A fresh cell is inflated and its four child views are cached in the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.photo_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_add);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.upload_status);
			holder.statusText = (TextView) convertView.findViewById(R.id.TextViewStatus);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.bar);
			holder.progressBar.setProgress(0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused cell no longer shows the file sign it was stored under.
			itemViews.values().remove(convertView);
		}
		// An item with a null or empty image path is drawn as the camera placeholder.
		if (item.getImagePath() != null && !"".equals(item.getImagePath())) {

			String photoPath = item.getImagePath();

			// The thumbnail path wins when it is set.
			if (item.getThumbPath() != null && !"".equals(item.getThumbPath())) {
				photoPath = item.getThumbPath();
			}
			
			
			BitmapFactory.Options opts=new BitmapFactory.Options();
			// inSampleSize 4 decodes a quarter of each side, so a 2000x1500 file loads as 500x375.
			opts.inSampleSize=4;
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath,opts);

			holder.imageView.setBackgroundDrawable(bitmapToDrawable(bitmap));

			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.statusText.setVisibility(View.INVISIBLE);
			// 2 shows the success icon, 0 the not-uploaded text, 1 only hides the icon, and any
			// other value shows the error icon.
			if (item.getUploadStatus() == 2) {
				holder.statusIcon.setBackgroundResource(R.drawable.upload_suc);
				holder.statusIcon.setVisibility(View.VISIBLE);
			} else if (item.getUploadStatus() == 0) {
				holder.statusIcon.setVisibility(View.GONE);
				holder.statusText.setText("未上传");
				holder.statusText.setVisibility(View.VISIBLE);
			
			} else if (item.getUploadStatus() == 1) {
				holder.statusIcon.setVisibility(View.GONE);

			} else {
				holder.statusIcon.setBackgroundResource(R.drawable.upload_error);
				holder.statusIcon.setVisibility(View.VISIBLE);
			}

		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.imageView.setBackgroundResource(R.drawable.camera);
			holder.statusIcon.setVisibility(View.GONE);
			holder.statusText.setVisibility(View.INVISIBLE);
		}
		// The map entry is written only when the parent holds exactly position children. Other
		// calls for that position store no cell for it.
		if (parent.getChildCount() == position) {
			if (itemViews == null) {
				itemViews = new Hashtable<String, View>();
			}
			// Keyed by file sign, so a later put for the same sign replaces the older cell.
			itemViews.put(item.getFileSign(), convertView);
		}
		return convertView;
	}

	/**
	 * Holds a cell's child views in its tag, so a reused cell skips findViewById.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public ProgressBar progressBar;
		public ImageView statusIcon;
		public TextView statusText;
	}

}
