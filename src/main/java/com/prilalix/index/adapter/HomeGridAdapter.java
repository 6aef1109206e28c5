/*
 * Home grid of six fixed entries, each a label and an icon taken from the same index, with a
 * number badge added only to the task center cell. The badge count is given once in the
 * constructor and is applied on every bind of that cell.
 */
package com.prilalix.index.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.shanghuban.R;
import com.prilalix.widget.redpoint.BadgeView;

public class HomeGridAdapter extends BaseAdapter {

	private Context context;
	/** 红点上的数字 */
	private String badgeCount;
	
	/**
	 * labels and icons are parallel arrays; getCount uses labels.length, so both must keep the
	 * same length and order.
	 */
	private String[] labels = null;
	
	private int[] icons = null;

	public HomeGridAdapter(Context context, String badgeCount) {
		this.context = context;
		labels = new String[] { "扫一扫", "收款码", "钱生钱", "流水贷",  "任务中心", "保钱袋"};
		
		icons = new int[] { R.drawable.icon_app_scan, R.drawable.icon_app_pay, R.drawable.icon_app_qsq, R.drawable.icon_app_lsd,  R.drawable.icon_app_task_center, R.drawable.icon_app_bqd};
		
		this.badgeCount = badgeCount;
	}
	
	/**
	 * 显示红点
	 * @param v
	 */
	private void showBadge(View v, String badgeCount) {
		// A null or empty count shows nothing, as does zero or a negative count; a count that is
		// not an integer makes Integer.valueOf throw NumberFormatException.
		if(!TextUtils.isEmpty(badgeCount) && Integer.valueOf(badgeCount) > 0) {
			FrameLayout layout = ViewFinder.findViewCached(v, R.id.frame_layout);  
			// A rebind of a cell that already has its badge adds no second one.
			if(layout.getParent() instanceof FrameLayout) {
				return;
			}
			
			BadgeView badge = new BadgeView(context, layout);
			badge.setTextSize(10);  
			// Counts over 100 show "...": "101" gives "...", while "100" is shown as "100".
			if(Integer.valueOf(badgeCount) > 100) {
	            badge.setText("...");
			} else {
	            badge.setText(badgeCount);
			}
			badge.show();
		}
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {  
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_view, parent, false);  
		}
		
		TextView textView = ViewFinder.findViewCached(convertView, R.id.tv_item);  
		ImageView imageView = ViewFinder.findViewCached(convertView, R.id.iv_item);
				
		textView.setText(labels[position]);  
		imageView.setImageResource(icons[position]);
		
		// Badge placement keys on the label text, so changing this label in the array stops the
		// badge from appearing.
		if("任务中心".equals(labels[position])) {
			showBadge(convertView, badgeCount);
		}

		return convertView;
	}

}
