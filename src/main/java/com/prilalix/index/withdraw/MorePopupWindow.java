/*
 * Full-screen popup over a translucent dark background offering four action buttons plus a more
 * button. The four action buttons report to the caller's listener, and nothing here dismisses the
 * popup on their clicks; the more button and touches on the content view dismiss it.
 */
package com.prilalix.index.withdraw;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.prilalix.shanghuban.R;

public class MorePopupWindow extends PopupWindow {

	private View contentView;
	private Button moreButton;

	/**
	 * itemClickListener is shared by the four buttons, so it has to tell them apart itself, for
	 * example by view id.
	 */
	public MorePopupWindow(Context context, View.OnClickListener itemClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.right_bottom_popwindow, null);
		moreButton = (Button) contentView.findViewById(R.id.btn_more);
		contentView.findViewById(R.id.btn_msf).setOnClickListener(itemClickListener);
		contentView.findViewById(R.id.btn_qqqb).setOnClickListener(itemClickListener);
		contentView.findViewById(R.id.btn_bdqb).setOnClickListener(itemClickListener);
		contentView.findViewById(R.id.btn_jdzf).setOnClickListener(itemClickListener);
		
		
		moreButton.setOnClickListener(new MorePopupDismissListener(this));

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key input such as Back.
		setFocusable(true);
		// ARGB colour with alpha 0xb0, black at about 69% opacity.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// 触摸内容视图的任意位置都关闭弹出框
		contentView.setOnTouchListener(new MorePopupTouchListener(this));
	}
}
