/*
 * Holds its own copy of the items and reports their count, item and id to a list view. Subclasses
 * supply getView.
 */
package com.prilalix.xqd.common.photoupload.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items; subclasses draw the cells.
 */
public abstract class PhotoBaseAdapter<T> extends BaseAdapter {

	protected Activity activity;
	/**
	 * The list is public, so outside code can change it directly, and the adapter does not notify
	 * the list view of that.
	 */
	public ArrayList<T> items = new ArrayList<T>();

	public PhotoBaseAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(List<T> items) {
		// The list is copied, so later changes to the caller's list don't reach the adapter. This
		// method does not call notifyDataSetChanged.
		this.items = new ArrayList<T>(items);
	}

	public ArrayList<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}
}
