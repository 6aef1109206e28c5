/*
 * Splash screen that decides where the app starts. onCreate posts StartCheckRunnable after a
 * two-second delay and starts location if the shared manager has no client yet. It also launches
 * NetCheckThread, which sends an update check whose reply UpdateResponseListener saves to
 * SecurePrefs. checkUserState reads the stored user code, ticket, phone number and guide flag. If
 * the guide flag is set, the guide runs first under request code 101 or 102; otherwise the home
 * screen or login opens directly, and each route into those screens finishes this activity.
 */
package com.prilalix.xqd;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.prilalix.common.location.BaiduLocationManager;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.widget.userguide.UserGiudeActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity {

	/**
	 * Suffix appended to the stored phone number to form a per-phone preference key that marks
	 * registration as done.
	 */
	private final String regDoneTag = "reg_done";

	/**
	 * Delay in milliseconds, so 2 * 1000 is two seconds.
	 */
	private static int SPLASH_DELAY = 2 * 1000;
	private LinearLayout splashLayout;
	private Handler splashHandler = new Handler();

	private String userCode;
	private String phoneNo;
	private String locationInfo;

	private void startGuideActivity(int requestCode) {
		Intent intent = new Intent(MainActivity.this, UserGiudeActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Called from NetCheckThread rather than the main thread. send receives two listener objects
	 * that keep this activity for the response and error callbacks.
	 */
	final void checkNetFramework() {

		AppUtils.logMessage("doNetCheckFramework");

		String req = RequestBuilder.buildCheckShellVersionRequest(this, "");
		NetworkRequest request = NetworkRequest.create(this, getClass()
				.getName());
		AppUtils.logMessage("doNetCheckFramework req：" + req);
		request.setUrl(AppConfig.updateUrl);
		// 30 * 1000 milliseconds gives a 30-second timeout.
		request.setTimeout(30 * 1000);
		request.send(req, new UpdateResponseListener(this),
				new UpdateErrorListener(this));

	}

	public void checkUserState() {

		// The default is an empty string, so a missing value and an empty stored value are treated
		// the same.
		userCode = SecurePrefs.getString(this, this.getString(R.string.user_code), "");
		boolean isLogined = false;
		boolean hasUserCode = false;
		boolean hasUserTicket = false;
		boolean isNeedSlide = true;

		if (!"".equals(userCode)) {
			hasUserCode = true;
		}

		String ticket = SecurePrefs.getString(this, this.getString(R.string.user_ticket), "");
		if (!"".equals(ticket)) {
			hasUserTicket = true;
		}

		phoneNo = SecurePrefs.getString(this, this.getResources().getString(R.string.phone_no), "");

		// The default is true, so on a first launch with nothing stored the guide is shown.
		isNeedSlide = SecurePrefs.getBoolean(this, this.getString(R.string.guide_slide), true);

		// Both code and ticket are required, so a code without a ticket counts as logged out.
		isLogined = hasUserCode && hasUserTicket;

		// The crash reporter is tagged with whatever user code was read, even when none is stored.
		CrashReport.setUserId(userCode);
		AppUtils.logMessage("hasUserCode:" + hasUserCode);
		AppUtils.logMessage("hasUserTickey:" + hasUserTicket);
		AppUtils.logMessage("isNeedSlide:" + isNeedSlide);

		if (isLogined) {

			if (isNeedSlide) {
				// The request code tells onActivityResult which branch to continue once the guide
				// closes.
				startGuideActivity(101);
			} else {
				enterIndex(false);
			}

		} else {

			if (isNeedSlide) {
				startGuideActivity(102);
			} else {

				if (!"".equals(phoneNo)) {

					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					this.finish();
				} else {
					enterLogin(false);
				}

			}

		}

	}

	public void enterIndex(boolean isNeedSlide) {
		SecurePrefs.putBoolean(MainActivity.this,
						SecurePrefs.getString(MainActivity.this,this.getString(R.string.phone_no), "") + regDoneTag,
			true);

		// isNeedSlide is true only on the path back from the guide, and in that case the
		// index_use_guilder flag is set as well.
		if (isNeedSlide) {
			SecurePrefs.putBoolean(MainActivity.this,
					this.getString(R.string.index_use_guilder), true);
		}

		Intent intent = new Intent(MainActivity.this, IndexActivity.class);
		startActivity(intent);
		// Finishing removes the splash, so back from the next screen does not return to it.
		this.finish();
	}

	public void enterLogin(boolean isNeedSlide) {

		if (isNeedSlide) {
			SecurePrefs.putBoolean(MainActivity.this,
					this.getString(R.string.index_use_guilder), true);
		}

		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The guide has ended. It is marked as seen, then the request code's start state decides:
		// 101 (logged in) opens the home screen, 102 (not logged in) opens login, each with
		// isNeedSlide true.
		super.onActivityResult(requestCode, resultCode, data);

		SecurePrefs.putBoolean(MainActivity.this,
				this.getString(R.string.guide_slide), false);

		// resultCode is not checked, and any code other than 101 goes to login, not only 102.
		if (requestCode == 101) {
			enterIndex(true);
		} else {
			enterLogin(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(true);
		setContentView(R.layout.activity_splash);

		AppUtils.setLogSwitch("no");

		// 打开并释放相机以触发权限提示
		try {
			Camera c = Camera.open();
			if (c != null)
				c.release();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.logIfEnabled("haha", "开启提示权限" + e.toString());
		}

		splashLayout = (LinearLayout) findViewById(R.id.splash_linear);
		// checkUserState runs on the main thread once SPLASH_DELAY has passed, unless the splash is
		// destroyed first.
		splashHandler.postDelayed(new StartCheckRunnable(this), SPLASH_DELAY);

		// Location is started only when the shared manager has no client, so a later splash does
		// not start it a second time.
		BaiduLocationManager locationManager = BaiduLocationManager.getInstance();
		if(locationManager.getLocationClient() == null){
			locationManager.startLocation(this);
		}
		locationInfo = AppUtils.getLocationJson(MainActivity.this);
		SecurePrefs.putBoolean(this, getResources().getString( R.string.location_is_promt), true);
		// The update check runs on its own thread alongside the splash delay, and checkUserState
		// does not read its results.
		new NetCheckThread(this).start();
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message on this handler.
		splashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
