/*
 * Dialog button handler that calls onSuccess on its callback when one was given; unlike the cancel
 * handler, it does not cancel the dialog itself.
 */
package com.prilalix.common.tools;

import android.content.DialogInterface;

import com.prilalix.xqd.common.callback.Callback;

final class ConfirmListener implements DialogInterface.OnClickListener {
	final Callback callback;

	ConfirmListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (this.callback != null) {
			this.callback.onSuccess();
		}
	}
}
