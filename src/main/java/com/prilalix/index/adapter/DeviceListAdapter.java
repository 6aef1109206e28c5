/*
 * List adapter showing each device's key as its number and its value as its type, one row per
 * KeyValueBean in the caller's list. A recycled row is rebound in place, with both text views
 * looked up through ViewFinder's cache stored in the row's tag.
 */
package com.prilalix.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalix.data.KeyValueBean;
import com.prilalix.shanghuban.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
	private ArrayList<KeyValueBean> devices;
	private Context context;

	public DeviceListAdapter(Context context, ArrayList<KeyValueBean> devices) {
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
		// Inflating against parent without attaching keeps the layout's own size parameters.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
		
		TextView deviceNoText = ViewFinder.findViewCached(convertView, R.id.deviceNoItem);
		deviceNoText.setText(devices.get(position).getKey());
		
		TextView typeText = ViewFinder.findViewCached(convertView, R.id.deviceTypeItem);
		typeText.setText(devices.get(position).getValue());
		return convertView;
	}
}
