/*
 * Account and security settings screen: its three rows open the password change screen, open the
 * phone change flow, or start a manual update check. The update check sends a version request to
 * the update URL and hands this activity to separate response and error listener objects.
 * showUpdateDialog, confirmAndDownload, finishIfForced and startDownloadService read the update
 * details from SecurePrefs under fixed keys, so they only give useful results after those keys
 * have been written. This class never writes those keys itself.
 */
package com.prilalix.index.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;
import com.prilalix.widget.dialog.UpdateDialogBuilder;
import com.prilalix.xqd.common.download.DownloadServiceAPK;

/**
 * 账户与安全
 */
public class SettingAccountAndSecurity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Overwritten on every showUpdateDialog call with the stored new version, or an empty string
	 * when none is stored.
	 */
	private String newVersion;
	private RelativeLayout changePasswdLayout;
	private RelativeLayout changePhoneLayout;
	private RelativeLayout updateLayout;

	private TextView currentVersionText;

	@Override
	public void fillStaticUIData() {
		changePasswdLayout = (RelativeLayout) findViewById(R.id.rl_setting_change_passwd);
		changePasswdLayout.setOnClickListener(this);
		changePhoneLayout = (RelativeLayout) findViewById(R.id.rl_setting_change_phone);
		changePhoneLayout.setOnClickListener(this);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_setting_update);
		updateLayout.setOnClickListener(this);

		currentVersionText = (TextView) findViewById(R.id.tv_current_version);

		// The label is built as "<label> <versionName> (<buildtime>)". The build time comes from
		// the "buildtime" meta-data entry, so version 2.0 shows as "<label> 2.0 (<buildtime
		// value>)".
		currentVersionText.setText(this.getResources().getString(
				R.string.setting_current_version)
				+ " "
				+ AppUtils.getAppVersionName(this)
				+ " ("
				+ AppUtils.getMetaDataString("buildtime", this) + ")");

	}

	@Override
	public void loadData() {

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; a click from any view not listed here is ignored.
		switch (v.getId()) {
		case R.id.rl_setting_change_passwd:
			// 修改登录密码
			startActivity(new Intent(this, SettingChangePasswdActivity.class));
			break;
		case R.id.rl_setting_change_phone:
			// 修改手机号
			startActivity(new Intent(this, SettingChangePhoneActivity.class));
			break;
		case R.id.rl_setting_update:
			// 版本更新
			checkUpdateManually();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account_and_security);
		setupActionBar();
	}

	// 手动检查更新
	private void checkUpdateManually() {
		// The progress dialog is shown before the request goes out, and nothing in this class
		// dismisses it.
		DialogUtils.showProgressDialog(this, "加载中");

		AppUtils.logMessage("doNetCheckFramework");
		String tag = "手动检查";

		// 生成查询框架版本请求
		String req = RequestBuilder.buildCheckShellVersionRequest(
				SettingAccountAndSecurity.this, tag);

		// A fresh request object is created on every check and tagged with this class's name.
		NetworkRequest requset = NetworkRequest.create(
				SettingAccountAndSecurity.this, getClass().getName());
		AppUtils.logMessage("req：" + req);
		requset.setUrl(AppConfig.updateUrl);
		// Timeout in milliseconds, so the check gives up after 30 seconds.
		requset.setTimeout(30000);
		// Success and failure go to different listener objects, both holding this activity so they
		// can reach its public methods.
		requset.send(req, new SettingUpdateResponseListener(this),
				new SettingUpdateErrorListener(this));
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle("设置");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The action bar's Up arrow closes this screen, and returning true marks the event as
		// handled.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void startDownloadService(boolean isShowNotification) {
		// The APK is saved under a storage path named after the package plus ".apk", so each
		// download reuses the same file name.
		String tmpSaveDir = AppUtils.buildStoragePath(this, (getPackageName()
				+ ".apk"));
		// Both reads default to an empty string, so with nothing stored the service receives an
		// empty URL and an empty checksum.
		String downloadUrl = SecurePrefs.getString(this, "download_url_shell",
				"");
		String md5 = SecurePrefs.getString(this, "md5_shell", "");

		Intent intent = new Intent(this, DownloadServiceAPK.class);
		intent.putExtra("downloadApkSrcPath", tmpSaveDir);
		intent.putExtra("download_url", downloadUrl);
		intent.putExtra("md5_shell", md5);
		// The isShowNotification flag travels under the key "onBackground"; the wifi branch of
		// confirmAndDownload passes false.
		intent.putExtra("onBackground", isShowNotification);
		startService(intent);
	}

	public void finishIfForced() {
		// 如果强制升级则放弃操作后，关闭程序
		String updateType = SecurePrefs.getString(this, "update_type", "");
		// Only the value "2" closes the screen; any other value, including the empty default,
		// leaves it open.
		if ("2".equals(updateType)) {
			finish();
		}
	}

	public void confirmAndDownload() {
		// 检测网络状况
		String netType = AppUtils.getNetworkType(this);
		// The network type is compared to "wifi" without regard to case. Any other type asks first
		// through an alert whose choice goes to SettingAccountCallback; on wifi the download
		// starts at once.
		if (!"wifi".equalsIgnoreCase(netType)) {
			DialogUtils.showAlertDialog(this, null,
					"检测到您当前不是wifi方式，是否下载?", "下载", "取消",
					new SettingAccountCallback(this), true);
		} else {
			startDownloadService(false);
		}
	}

	/**
	 * 显示更新信息
	 * 
	 * @param activity
	 */
	public void showUpdateDialog(Context activity) {
		AppUtils.logMessage("showUpdateMsg");
		String updateType = SecurePrefs.getString(activity, "update_type", "");
		newVersion = SecurePrefs.getString(activity,
				"new_shell_version_shell", "");
		String downloadUrl = SecurePrefs.getString(activity,
				"download_url_shell", "");
		String updateTip = SecurePrefs.getString(this, "update_tip_shell",
				"发现新版本是否更新？");
		String updateSize = SecurePrefs.getString(this, "update_size", "");

		// All three tests must pass for the dialog to show. For example, stored "2.1" against
		// running "2.0", a non-empty URL and type "3" shows the dialog, while type "0" or an empty
		// URL falls through to the toast.
		if (!newVersion.equals(AppUtils.getAppVersionName(this))
				&& !"".equals(downloadUrl)
				&& ("1".equals(updateType) || "2".equals(updateType) || "3"
						.equals(updateType))) {
			AppUtils.logMessage("非强制更新");
			// The positive button routes to ConfirmDialogClickListener and the negative one to
			// CancelDialogClickListener, both given this activity.
			UpdateDialogBuilder builder = new UpdateDialogBuilder(getActivity());
			builder.setMessage(updateTip);
			builder.setTitle("发现新版本");
			builder.setPositiveButton("立即更新",
					new ConfirmDialogClickListener(this));
			builder.setNegativeButton(null, new CancelDialogClickListener(this));
			builder.create().show();

			builder.setLatestVersion("最新版本号：" + newVersion);
			// The size line is added only when a size was stored.
			if (!"".equals(updateSize)) {
				builder.setSize("软件大小：" + updateSize);
			}
		} else {
			// Also reached when the stored version equals the running version name, even if a URL
			// and a valid type are stored.
			AppUtils.logMessage("没有新版本");
			showToast("您当前已经是最新版本");
		}
	}
}
