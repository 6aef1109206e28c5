/*
 * A Handler on the given looper that keeps its DownloadServiceAPK and defines no message handling
 * of its own.
 */
package com.prilalix.xqd.common.download;

import android.os.Handler;
import android.os.Looper;

/**
 * The APK download service's handler on the given looper.
 */
class ApkDownloadHandler extends Handler {
	final DownloadServiceAPK service;

	ApkDownloadHandler(DownloadServiceAPK service, Looper looper) {
		super(looper);
		this.service = service;
	}
}
