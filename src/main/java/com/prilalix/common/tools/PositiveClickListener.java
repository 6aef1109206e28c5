/*
 * Positive-button handler: reports onSuccess to the callback when one was given, and leaves
 * closing the dialog to AlertDialog's default button behaviour.
 */
package com.prilalix.common.tools;

import android.content.DialogInterface;

import com.prilalix.xqd.common.callback.Callback;

final class PositiveClickListener implements DialogInterface.OnClickListener {

	final Callback callback;

	PositiveClickListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
