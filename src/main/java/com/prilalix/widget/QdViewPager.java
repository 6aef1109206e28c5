/*
 * Adds a switch for paging to a ViewPager and reports taps to a listener. Down and move events ask
 * the parent not to intercept, so the pager keeps the gesture. An up at exactly the down
 * coordinates counts as a tap, and every other event goes to ViewPager only while scrolling is
 * enabled.
 */
package com.prilalix.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QdViewPager extends ViewPager {
	private boolean scrollable = true;

	/**
	 * notifyTap skips the call while this is null.
	 */
	OnTapListener tapListener;

	PointF downPoint = new PointF();// 按下点的坐标
	PointF upPoint = new PointF();// 抬起点的坐标

	public QdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnTapListener {
		public void onTap();
	}

	public void notifyTap() {
		if (tapListener != null) {
			tapListener.onTap();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollable) {
			return super.onInterceptTouchEvent(ev);
		} else {
			// Returning false leaves the touches to the child pages while paging is off.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// Updated on every event, so on ACTION_UP it holds the lift position.
		upPoint.x = event.getX();
		upPoint.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A tap needs identical down and up coordinates; any movement goes to paging while the
		// pager is scrollable. The tap's UP is consumed and not passed to ViewPager.
		if (event.getAction() == MotionEvent.ACTION_UP && downPoint.x == upPoint.x && downPoint.y == upPoint.y) {
			notifyTap();
		} else if (scrollable) {
			ret = super.onTouchEvent(event);
		}

		return ret;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
