/*
 * The constructor builds the body: a vertical layout holding the version, size and message text
 * views. The setters write into those live views or keep texts and listeners in fields. create
 * builds the AlertDialog from the fields and uses the same body view. Title and buttons are read
 * only inside create, so they must be set before it. The version and size views stay shared with
 * the dialog, so their setters still take effect after showing.
 */
package com.prilalix.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 版本更新对话框: title, latest version, size and the update tip, with an update button and a
 * close button. The version and size lines can be set after the dialog is shown.
 */
public class UpdateDialogBuilder {

	private Context context;
	private String title;
	private String positiveText;
	private String negativeText;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private LinearLayout contentView;
	private TextView versionView;
	private TextView sizeView;
	private TextView messageView;

	public UpdateDialogBuilder(Context context) {
		this.context = context;
		// 16 dp converted to pixels, so a density of 2 gives 32 px on each side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setPadding(padding, padding, padding, padding);
		versionView = new TextView(context);
		sizeView = new TextView(context);
		messageView = new TextView(context);
		// GONE takes no space, so the message sits at the top until a version or size is set.
		versionView.setVisibility(View.GONE);
		sizeView.setVisibility(View.GONE);
		contentView.addView(versionView);
		contentView.addView(sizeView);
		contentView.addView(messageView);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		this.positiveText = text;
		this.positiveListener = listener;
	}

	/**
	 * A null text shows "取消".
	 */
	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		this.negativeText = text != null ? text : "取消";
		this.negativeListener = listener;
	}

	public void setLatestVersion(String version) {
		versionView.setText(version);
		versionView.setVisibility(View.VISIBLE);
	}

	public void setSize(String size) {
		sizeView.setText(size);
		sizeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Later calls to setTitle or to the button setters change only the fields and don't reach a
	 * dialog already created.
	 */
	public Dialog create() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(contentView);
		builder.setPositiveButton(positiveText, positiveListener);
		// If setNegativeButton was never called, negativeText is still null here, not "取消".
		builder.setNegativeButton(negativeText, negativeListener);
		return builder.create();
	}
}
