package com.prilalix.common.webview.nanjing;

import android.widget.Toast;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.webview.WebViewNewActivity;
import com.prilalix.shanghuban.R;

/**
 * Shows a partner's web page: the "baseurl" extra (ending in "?") followed by the "source" extra
 * and the merchant's user code.
 */
public class NanJingWebViewActivity extends WebViewNewActivity {

	@Override
	public void loadData() {
		if (!AppUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
			return;
		}
		String userNo = SecurePrefs.getString(this, getString(R.string.user_code), "");
		String url = getIntent().getStringExtra("baseurl") + "source="
				+ getIntent().getStringExtra("source") + "&userID=" + userNo;
		mWebView.loadUrl(url);
	}
}
