/*
 * Shows and dismisses dialogs. One progress dialog is held in the static progressDialog field, so
 * the show calls reuse or replace it and dismissProgressDialog clears it. Alert dialogs are built
 * fresh on each call and route button clicks to a Callback through the listener classes.
 */
package com.prilalix.common.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.prilalix.xqd.common.callback.Callback;

/**
 * 对话框工具类
 */
public class DialogUtils {

	/**
	 * Shared by every show and dismiss call, so at most one progress dialog is tracked at a time.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * The field is reset to null only after dismissing a dialog that is showing.
	 */
	public static synchronized void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	public static void showProgressDialog(Context cxt, String message) {
		if (cxt != null) {
			synchronized (cxt) {
				// Does nothing while a dialog is tracked, so a second call with a different
				// message leaves the old text on screen.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(cxt, null, message);
				}
			}
		}
	}

	/**
	 * The positive button calls callback.onSuccess; the negative button cancels and then calls
	 * onFailure. A null label omits that button. Outside touches never close the dialog, and the
	 * back key does only when cancelable is true.
	 */
	public static void showAlertDialog(Context cxt, String title,
			String message, String posMsg, String negMsg,
			final Callback callback, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		if (posMsg != null) {
			builder.setPositiveButton(posMsg, new PositiveClickListener(
					callback));
		}
		if (negMsg != null) {
			builder.setNegativeButton(negMsg,
					new NegativeClickListener(callback));

		}
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);// 点击外面区域不会让dialog消失
		dialog.setCancelable(cancelable);// 是否允许返回键关闭dialog
		dialog.show();
	}

	public static void showAlertDialogWithView(Context cxt, String title,
			String message, String posMsg, String negMsg,
			final Callback callback, boolean cancelable,
			View contentView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (posMsg != null) {
			builder.setPositiveButton(posMsg, new ConfirmListener(callback));
		}
		if (negMsg != null) {
			builder.setNegativeButton(negMsg, new CancelListener(callback));

		}
		builder.setView(contentView);
		Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		// Here outside touches follow cancelable too, unlike showAlertDialog.
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}

	public static void showCancelableProgressDialog(Context cxt,
			String message, boolean cancelable, boolean canceledOnTouchOutside,
			DialogInterface.OnCancelListener onCancelListener) {
		if (cxt != null) {
			synchronized (cxt) {
				// Builds a new dialog when none is tracked or the tracked one is no longer
				// showing, so a dialog dismissed elsewhere is replaced rather than reused.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new ProgressDialog(cxt);
					progressDialog.setTitle(null);
					progressDialog.setMessage(message);
					progressDialog.setCancelable(cancelable);
					progressDialog
							.setCanceledOnTouchOutside(canceledOnTouchOutside);
					progressDialog.setOnCancelListener(onCancelListener);
					progressDialog.show();
				}
			}
		}
	}

}
