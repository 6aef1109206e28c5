/*
 * Grid adapter that shows each device's key in a single text cell, masked down to its last four
 * characters. Cells are recycled, and the text view is found through ViewFinder's cache kept in
 * the cell's tag.
 */
package com.prilalix.index.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalix.data.KeyValueBean;
import com.prilalix.shanghuban.R;

import java.util.List;

public class DeviceGridAdapter extends BaseAdapter {
	private Context context;
	private List<KeyValueBean> devices;

	public DeviceGridAdapter(Context context, List<KeyValueBean> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {  
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device_grid_view, parent, false);  
		}
		KeyValueBean device = devices.get(position);
		
		TextView textView = ViewFinder.findViewCached(convertView, R.id.tv_item);  
		String deviceNo = device.getKey();
		// Keys longer than four characters become "****" plus the last four, e.g. "SN12345678"
		// gives "****5678"; null, empty or shorter keys are shown unchanged.
		if(!TextUtils.isEmpty(deviceNo) && deviceNo.length() > 4) {
			deviceNo = "****" + deviceNo.substring(deviceNo.length() - 4, deviceNo.length());
			textView.setText(deviceNo);
		} else {
			textView.setText(deviceNo);
		}
		 
		return convertView;
	}
}
