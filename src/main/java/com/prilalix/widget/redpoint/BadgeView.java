/*
 * The constructor styles the label, leaves it hidden and wraps the target. The badge is attached
 * only when the target already has a ViewGroup parent at that moment, so it must be built after
 * the target is in the layout. show just makes it visible. Its text comes from TextView's own
 * setText.
 */
package com.prilalix.widget.redpoint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红点: a small red label in the top right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place in the parent; the badge stays hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// The same 8 dp radius is given to all eight values, which are the x and y radii of four
		// corners, so short text gets a rounded pill.
		float r = 8 * density;
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		// The leading CC byte is the alpha, so the red is partly see-through.
		background.getPaint().setColor(Color.parseColor("#CCFF0000"));
		setBackgroundDrawable(background);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);

		// TOP and RIGHT gravity inside the wrapping FrameLayout put the badge at the target's top
		// right corner, because the container takes the target's place.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		setLayoutParams(lp);

		ViewParent parent = target.getParent();
		// Without a ViewGroup parent nothing is wrapped and the badge is never added, so show has
		// nothing to display.
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			// The index is taken before the target is removed, so the container goes into the same
			// slot and the sibling order is kept.
			int index = group.indexOfChild(target);
			group.removeView(target);
			FrameLayout container = new FrameLayout(context);
			// The container takes the target's layout params and so fills the space the target had
			// in the parent.
			group.addView(container, index, target.getLayoutParams());
			container.addView(target);
			// The badge is added after the target, so it is drawn on top of it.
			container.addView(this);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
