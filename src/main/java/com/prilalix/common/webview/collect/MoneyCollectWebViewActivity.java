/*
 * Hosts a collection web page inside a WebView, loading a fixed address built from the stored user
 * code and ticket. The page talks back through two JavaScript bridges. "gopay" stores an order and
 * amount in fields, then goToPayActivity picks the user's bound device type and hands it to toXJL.
 * "goBack" closes the screen. A progress dialog is shown and dismissed around every page load
 * except the third. onActivityResult handles request code 1: either a device switch that
 * dispatches toXJL again, or a JSON response whose success steps the WebView back in its history.
 */
package com.prilalix.common.webview.collect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyCollectWebViewActivity extends Activity implements OnClickListener{
	
	private static final String PAY = "pay";
	private static final int PAYMENT_REQUEST_CODE = 0x1;
	private WebView mWebView;
	private String userNo;
	private String userToken;
	private String amount,addinfo;
	private JSONObject jobjbase;
	private String orderNo;
	/**
	 * Incremented on every onPageStarted and never reset after onCreate, so only the third load
	 * start skips the dialog; the fourth and later loads show it again.
	 */
	int loadNanJingPageCount;		//页面加载计数值
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		//取消标题
		setContentView(R.layout.webview_nanjing);

		// Read once here and empty when absent; empty values still go into the page address below.
		userNo = SecurePrefs.getString(this, getString(R.string.user_code), "");
		userToken = SecurePrefs.getString(this, getString(R.string.user_ticket), "");
		
		mWebView = (WebView) findViewById(R.id.wv_view_nanjing);
		loadNanJingPageCount = 0;
		final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar_webview_nanjing);
		progressbar.setVisibility(View.GONE);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// The second argument is the object name the page's script must use, e.g.
		// window.gopay.index(order, money) and window.goBack.back().
		mWebView.addJavascriptInterface(new jsGoPay(), "gopay");
		mWebView.addJavascriptInterface(new jsGoBack(), "goBack");      //返回
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressbar.setVisibility(View.GONE);
				
				//第三次加载页面时不关闭加载框
				if(loadNanJingPageCount != 3){
					DialogUtils.dismissProgressDialog();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				++loadNanJingPageCount;
				progressbar.setVisibility(View.GONE);
				if(loadNanJingPageCount != 3){
					DialogUtils.showProgressDialog(MoneyCollectWebViewActivity.this, "加载中");
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(MoneyCollectWebViewActivity.this, description, Toast.LENGTH_SHORT).show();
			    super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtils.logMessage("shouldOverrideUrlLoading url = " + url);
				//然后用新的url重新加载网页
				view.loadUrl(url);
				return true;
			}
		});
        mWebView.setWebChromeClient(new WebChromeClient() {  
            @Override  
            public void onProgressChanged(WebView view, int newProgress) {  
                super.onProgressChanged(view, newProgress);  
            }  
        });

        // The ticket travels as a query parameter and the channel is fixed to "dcs". The log line
        // below masks the ticket by replacing that exact parameter text.
        String url = "https://www.collect-service.example/CapitalController/index?agentNo="
        		+ userNo + "&channel=" + "dcs" + "&userTicket=" + userToken + "&platform=android";
        //日志中隐藏用户票据
        AppUtils.logMessage("url = " + url.replace("&userTicket=" + userToken, "&userTicket=***"));
        
        mWebView.loadUrl(url);
        
        //广告显示计数
      	int showCount = SecurePrefs.getInt(this, getString(R.string.qsq_show_count), 0) + 1;
      	if(showCount < 10){
      		SecurePrefs.putInt(this, getString(R.string.qsq_show_count), showCount);
      	}
	}
	
	/**
	 * 被webview触发，其中有两个参数
	 * @param order 订单号
	 * @param money 交易金额
	 */
	public class jsGoPay{
		/**
		 * Runs on the WebView's JavaScript thread, not the main thread. When the network is down
		 * it returns before touching addinfo or amount, so values from an earlier call stay in
		 * place.
		 */
		@JavascriptInterface
		public void index(String order, String money) {
			//判断网络是否可以
			if(!NetworkRequest.isNetworkAvailable(MoneyCollectWebViewActivity.this)){
				showToast("当前网络不可用");
				return;
			}
			// The order is inserted verbatim between the parentheses. For example, order "A1"
			// gives "{data phoneorder=(A1) ordertype=(zijinguiji) /}".
			addinfo = "{data phoneorder=(" + order + ") ordertype=(zijinguiji) /}";
			amount = money;
			
			//触发交易
			goToPayActivity();
		}
	}

	/**
	 * 以下的交易流程操作
	 */
	
	private void goToPayActivity(){  
		// The preference key is the bind_deivce_default string with the user code appended, so
		// each user has their own entry. The first comma-separated field counts as the device type
		// only when there are at least two fields: "mpos,123" gives "mpos", but "mpos" alone
		// leaves cmds empty and falls to DEFAULT_DEVICE. An empty stored value only logs and
		// dispatches nothing.
		String userCode = SecurePrefs.getString(this, getString(R.string.user_code), "");
		String defaultDevice = SecurePrefs.getString(this, getString(R.string.bind_deivce_default) + userCode, "");
		String cmds = "";
		if(!"".equals(defaultDevice)){
			String[] temp = defaultDevice.split(",");
			if(temp.length > 1){
				cmds = temp[0];
			}
			// Matching ignores case, but toXJL always receives the literal or AppConfig constant,
			// never the stored spelling.
			if("mpos".equalsIgnoreCase(cmds)){
				toXJL("mpos");
			}else if(AppConfig.FIRST_DEVICE.equalsIgnoreCase(cmds)){
				toXJL(AppConfig.FIRST_DEVICE);
			}else if(AppConfig.SECOND_DEVICE.equalsIgnoreCase(cmds)){
				toXJL(AppConfig.SECOND_DEVICE);
			}else if(AppConfig.THIRD_DEVICE.equalsIgnoreCase(cmds)){
				toXJL(AppConfig.THIRD_DEVICE);
			}else{
				toXJL(AppConfig.DEFAULT_DEVICE);
			}
		}else{
			AppUtils.logMessage("___________");
		}
	}  
	
	/**
	 * 从资金归集界面入刷卡页面
	 * @param swipCard
	 */
	private void toXJL(String swipCard){
		// Packs the addinfo and amount fields set by jsGoPay.index into a new JSON object. A
		// JSONException is printed and swallowed.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("addInfo", addinfo);
			jsonObject.put("payMoney", amount);
			jsonObject.put("serviceType", "资金归集");
			AppUtils.logMessage("reqType:" + 610);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Once the marker is found, splits on "&" and strips the prefixes from the second and third
	 * fields. For example, "a?pay&apporderid=7&Money=5" sets orderNo "7" and amount "5". A
	 * matching URL with fewer than three fields throws ArrayIndexOutOfBoundsException.
	 */
	protected boolean checkPayUrl(String url, String marker) {
		boolean contains = false;
		if(url.contains(marker)){
			contains = true;
			String[] strs = url.split("&");
			orderNo = strs[1].replace("apporderid=", "");
			amount = strs[2].replace("Money=", "");
		}

		return contains;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.logMessage("onActivityResult requestCode = " + requestCode);
		AppUtils.logMessage("onActivityResult resultCode = " + resultCode);
		
		// Only RESULT_OK for request code 1 is handled. A non-empty "change" extra takes
		// precedence over "response": "mpos" dispatches to mpos, and any other value dispatches to
		// DEFAULT_DEVICE.
		if(requestCode == PAYMENT_REQUEST_CODE){
			if(resultCode == Activity.RESULT_OK){
				String response = data.getStringExtra("response");
			    AppUtils.logMessage("onActivityResult response = " + response);
			    String changeMpos = data.getStringExtra("change");
			    if(changeMpos != null && !"".equals(changeMpos)){
			    	if("mpos".equals(changeMpos)){
			    		AppUtils.logMessage("切换设备 mpos");
			    		toXJL("mpos");
			    	}else{
			    		toXJL(AppConfig.DEFAULT_DEVICE);
			    	}
			    }else{
			    	if(!TextUtils.isEmpty(response)){
						JSONObject jobj;
						try {
							jobj = new JSONObject(response);
							// Two response shapes are accepted. With "结果", success needs both it
							// and "订单状态" equal to "1"; otherwise "结果描述" is toasted. With
							// "rescode", "1" means success and otherwise "resmsg" is toasted. A
							// response with neither key does nothing. A missing inner key throws
							// JSONException, which is printed with no toast.
							if(jobj.has("结果")){
								if("1".equals(jobj.getString("结果"))){
									String orderState = jobj.getString("订单状态");
									AppUtils.logMessage("订单状态 orderState = " + orderState);
									if("1".equals(orderState)){
										back();
									}else{
										showToast(jobj.getString("结果描述"));
									}
								}else{
									showToast("发生未知错误");
								}
							}else if(jobj.has("rescode")){
								if("1".equals(jobj.getString("rescode"))){
									back();
								}else{
									showToast(jobj.getString("resmsg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						showToast("发生未知错误");
					}
			    }
			}
		}
	}
	
	/**以下是有关界面的操作*/
	
	private void back(){
		// Only steps back in the WebView history and never closes the activity; on the first page
		// it does nothing.
		if(mWebView != null && mWebView.canGoBack()){
			mWebView.goBack();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key walks through the page history first and closes the activity only from the
		// first page.
		if(mWebView != null && mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	/********************* MENU ******************/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// The home item behaves like the back key, then still returns the superclass result.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 资金归集页面回退按钮，关闭当前页面
	 */
	public class jsGoBack{      
        @JavascriptInterface  
         public void back() {  
             // Closes the activity at once, whatever the WebView history holds, unlike
             // onBackPressed.
             finish();
        }  
   }  

	@Override
  	protected void onDestroy() {
  		super.onDestroy();
  	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		}
	}
}
