/*
 * Shows or hides the clear button by swapping the right compound drawable: focus changes and text
 * changes both recompute it, and a tap inside that drawable's area empties the text. An optional
 * row mirrors the focus as its selected state.
 */
package com.prilalix.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * An EditText with a clear button at its right end, shown while it has focus and text; a tap on
 * the button empties the field. The right drawable of the layout is the button, or the system
 * delete icon when none is given.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

	private Drawable clearDrawable;
	private RelativeLayout focusLayout;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// Bounds are needed because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws with the bounds it is given.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// The view is its own focus listener; a later setOnFocusChangeListener call would replace
		// it, and the icon and row would stop following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checking focus keeps text set while unfocused from showing the button.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** The row that is shown selected while this field has focus. */
	public void setOnRelativeLayoutFocus(RelativeLayout layout) {
		focusLayout = layout;
		focusLayout.setSelected(hasFocus());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area runs from the total right padding edge to the plain right padding: e.g.
		// width 600, padding 20 and a 48 px icon with no drawable padding accept x between 532 and
		// 580. The event still reaches super.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
		if (focusLayout != null) {
			focusLayout.setSelected(hasFocus);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept as they are.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null,
				drawables[3]);
	}
}
