/*
 * A thread started from a StartUploadCallback that calls its activity's submitTaskRequest.
 */
package com.prilalix.xqd.common.photoupload.activity;

class SubmitThread extends Thread {
	final StartUploadCallback parent;

	SubmitThread(StartUploadCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// submitTaskRequest runs here, off the main thread.
		this.parent.activity.submitTaskRequest();
	}
}
