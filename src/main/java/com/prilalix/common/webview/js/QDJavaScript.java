package com.prilalix.common.webview.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.provider.ContactsContract;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.prilalix.common.webview.nanjing.NanjingWaterBorrowedActivity;

/**
 * The "qdjs" bridge of the web pages: lets a page pick a contact. The activity gets the pick as
 * request SELECT_CONTACT_CODE and answers the page's onGetSelectContactListener with the flag
 * given here.
 */
public class QDJavaScript {

	private final Activity activity;
	private final Handler handler;

	public QDJavaScript(Activity activity, Handler handler, WebView webView) {
		this.activity = activity;
		this.handler = handler;
	}

	/** Opens the contact list; flag is handed back to the page with the chosen contact. */
	@JavascriptInterface
	public void selectContact(String flag) {
		NanjingWaterBorrowedActivity.contactFlag = flag;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				activity.startActivityForResult(intent, NanjingWaterBorrowedActivity.SELECT_CONTACT_CODE);
			}
		});
	}
}
