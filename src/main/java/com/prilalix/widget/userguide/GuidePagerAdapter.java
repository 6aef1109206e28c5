/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the view for an
 * index and returns that same view as its key. isViewFromObject matches the key by identity, and
 * destroyItem removes the view again. Until setPages is called the list is empty, so getCount is
 * 0.
 */
package com.prilalix.widget.userguide;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	public static interface ItemClickListener {
		void onItemClick(int index, View view);
	}

	private List<View> pages = new ArrayList<View>();
	/**
	 * Stays null unless it is assigned from within this package. While it is null, clicks on pages
	 * are ignored.
	 */
	ItemClickListener itemClickListener;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * change what the pager reads.
	 */
	public void setPages(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(this.pages.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		((ViewPager) container).addView(this.pages.get(position), 0);
		// The listener is replaced on every instantiation and captures the index the page had when
		// it was added.
		pages.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position, v);
				}
			}
		});

		return this.pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
