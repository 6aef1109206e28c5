/*
 * Negative-button handler: cancels the dialog, then reports onFailure to the callback if one was
 * given.
 */
package com.prilalix.common.tools;

import android.content.DialogInterface;

import com.prilalix.xqd.common.callback.Callback;

final class NegativeClickListener implements DialogInterface.OnClickListener {

	final Callback callback;

	NegativeClickListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel rather than dismiss, so the dialog's cancel listener, if any, also runs.
		dialog.cancel();
		if (callback != null) {
			callback.onFailure();
		}
	}

}
