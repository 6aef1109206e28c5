/*
 * Application object holding process-wide state: a database manager opened in onCreate, a
 * two-thread executor, a synchronized string map and the current terminal type. Each of these is
 * exposed through a getter and setter. onCreate opens the qd_plugin_info database at version 4 and
 * then starts crash reporting. getCurProcessName finds this process's name by matching its pid
 * among the running app processes.
 */
package com.prilalix.xqd;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.xqd.common.database.DatabaseManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局环境维护
 *
 */
public class QDPayPluginApp extends Application {

	/**
	 * Passed to DatabaseManager.open as the schema version.
	 */
	private static final int DB_VERSION = 4;
	/**
	 * Hashtable methods are synchronized, so threads from the pool can share this map.
	 */
	public Hashtable<String, String> uploadHash = new Hashtable<String, String>();
	/**
	 * At most two tasks run at once, and further submitted tasks wait in the queue.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(2);
	/**
	 * 当前的终端类型
	 */
	private String currentTerminalType;

	/**
	 * 数据库访问接口
	 */
	private DatabaseManager dbAdapter;

	/**
	 * 获取当前进程名
	 * @return 进程名
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		AppUtils.logMessage("pid:"+pid);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			// The first process whose pid matches is returned. If none matches, the loop ends and
			// null is returned.
			if (appProcess.pid == pid) {
				AppUtils.logMessage("appProcess.processName:"+appProcess.processName);
				return appProcess.processName;
			}
		}
		return null;

	}

	public String getCurrentTerminalType() {
		return currentTerminalType;
	}

	public DatabaseManager getDbAdapter() {
		return dbAdapter;
	}

	public ExecutorService getPool() {
		return pool;
	}

	public Hashtable<String, String> getUploadHash() {
		return uploadHash;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
		dbAdapter = new DatabaseManager();

		dbAdapter.open(this, "qd_plugin_info", DB_VERSION);
		setDbAdapter(dbAdapter);

		//腾讯crash统计功能
			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);  
		
	}

	/**
	 * 保存当前终端类型
	 */
	public void setCurrentTerminalType(String currentTerminalType) {
		this.currentTerminalType = currentTerminalType;
	}

	/**
	 * 设置数据库访问接口
	 */
	public void setDbAdapter(DatabaseManager dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	public void setPool(ExecutorService pool) {
		this.pool = pool;
	}

	public void setUploadHash(Hashtable<String, String> uploadHash) {
		this.uploadHash = uploadHash;
	}

}
