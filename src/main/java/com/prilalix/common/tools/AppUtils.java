/*
 * Static helpers shared across the app: bitmap decoding, scaling and compression for upload;
 * device, network, cell and location facts packed into JSON strings; storage paths and free space;
 * small string and JSON formatting; switchable logging; double-click suppression; and logout. Most
 * methods are independent and stateless. The shared state is logSwitch, read by logIfEnabled, and
 * lastClickTime, read and updated by isRapidClick. buildDeviceInfoJson and getLocationJson combine
 * the smaller getters, many of which swallow exceptions and fall back to "" or 0. getBluetoothMac
 * and getWifiMac keep a start/end marker in SecurePrefs that persists across calls.
 */
package com.prilalix.common.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.prilalix.common.activity.ActivityStack;
import com.prilalix.common.location.BaiduLocationManager;
import com.prilalix.common.tools.encoding.ByteEncoder;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bither.util.NativeUtil;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	// 是否输出log日志，默认为空，为yes时输出
	private static String logSwitch = "";

	/**
	 * Time in ms of the last click that isRapidClick accepted. It starts at 0, so the first call
	 * is always accepted.
	 */
	private static long lastClickTime;

	static int initialZero = 0;
	static int initialOne = 1;
	static String[] contactProjection = new String[] { Contacts.DISPLAY_NAME,
			Phone.NUMBER, Contacts.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * Decodes a drawable resource to exactly reqWidth by reqHeight. It reads only the bounds
	 * first, subsamples by the larger rounded-up ratio when both ratios exceed 1, then stretches
	 * the result, so the aspect ratio is not kept. Example: a 1200x800 image requested at 300x400
	 * gives ratios 4 and 2, so inSampleSize is 4; about 300x200 is decoded and then scaled to
	 * 300x400.
	 */
	public static Bitmap decodeResourceScaled(Context context, int resId,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);

		double widthRatio = Math.ceil(options.outWidth / (float) reqWidth);
		double heightRatio = Math.ceil(options.outHeight / (float) reqHeight);

		// If either side is already no larger than requested, no subsampling is applied and the
		// full image is decoded.
		if (widthRatio > 1 && heightRatio > 1) {
			if (widthRatio > heightRatio) {
				options.inSampleSize = (int) widthRatio;
			} else {
				options.inSampleSize = (int) heightRatio;
			}
		}

		// Must be reset before the second decode, otherwise that call would again read bounds only
		// and return null.
		options.inJustDecodeBounds = false;
		Bitmap decodeResource = BitmapFactory.decodeResource(
				context.getResources(), resId, options);

		return Bitmap.createScaledBitmap(decodeResource,
				reqWidth, reqHeight, true);
	}

	/**
	 * Draws foreground over background at the top-left corner into a new ARGB_8888 bitmap the size
	 * of background. A null background gives null. Parts of foreground beyond background's edges
	 * are cut off, and neither input is recycled.
	 */
	public static Bitmap overlayBitmap(final Bitmap background,
			final Bitmap foreground) {
		Bitmap resultBitmap = null;
		if (background != null) {
			resultBitmap = Bitmap.createBitmap(background.getWidth(),
					background.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			canvas.drawBitmap(background, 0f, 0f, null);
			canvas.drawBitmap(foreground, 0f, 0f, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return resultBitmap;
	}

	/**
	 * Same two-pass decode as decodeResourceScaled, but reading from a file path; the decoded
	 * image is then stretched to reqWidth by reqHeight.
	 */
	public static Bitmap decodeFileScaled(String pathName, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		double widthRatio = Math.ceil(options.outWidth / (float) reqWidth);
		double heightRatio = Math.ceil(options.outHeight / (float) reqHeight);

		if (widthRatio > 1 && heightRatio > 1) {
			if (widthRatio > heightRatio) {
				options.inSampleSize = (int) widthRatio;
			} else {
				options.inSampleSize = (int) heightRatio;
			}
		}

		options.inJustDecodeBounds = false;
		Bitmap decodeResource = BitmapFactory.decodeFile(pathName, options);

		return Bitmap.createScaledBitmap(decodeResource,
				reqWidth, reqHeight, true);
	}

	/**
	 * 生成UUID
	 */
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Uses the default locale, so 3.14159f gives "3.14" and the decimal separator can be a comma
	 * in some locales.
	 */
	public static String formatTwoDecimals(float amount) {
		return String.format("%.2f", amount);
	}

	/**
	 * Left-pads date parts with zeros. Section 2 pads to two digits, so 7 becomes "07"; section 4
	 * pads a year toward four digits, so 7 becomes "0007". Any other section returns the plain
	 * number.
	 */
	private static String formatNumber(int value, int section) {
		if (section == 2) {
			// 月,日
			if (value < 10) {
				return "0" + value;
			}
		} else if (section == 4) {
			// 年
			if (value < 10) {
				return "000" + value;
			} else {
				if (value < 100 && value > 10) {
					return "00" + value;
				} else {
					if (value < 1000 && value > 100) {
						return "0" + value;
					}
				}
			}
		}
		return value + "";
	}

	/**
	 * 获取设备信息
	 * 
	 * @return String
	 */
	public static String buildDeviceInfoJson(Activity a) {

		// Collects display size and the identifier getters below into one JSON object. A null
		// activity, or any Throwable along the way, leaves the result "".
		String json = "";
		if (a != null) {
			try {

				String device = Build.DEVICE;

				DisplayMetrics dm = new DisplayMetrics();
				a.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;

				String imsi = AppUtils.getImsi(a);
				String blueMac = AppUtils.getBluetoothMac(a);
				String wifiMac = AppUtils.getWifiMac(a);
				
				JSONObject object = new JSONObject();
				object.put("uuid", AppUtils.getAndroidId(a));
				object.put("name", AppUtils.getProductName());
				object.put("version", AppUtils.getOsVersion());
				object.put("platform", "Android");
				// imsi：用户号，IMEI：设备号，（都是唯一标识一台设备）
				object.put("imsi", imsi);
				object.put("imei", AppUtils.getImei(a));
				object.put("device", device);
				object.put("model", AppUtils.getDeviceModel());
				object.put("width", width);
				object.put("height", height);
				object.put("blue_mac", blueMac);
				object.put("wifi_mac", wifiMac);
				
				json = object.toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 获取网络类型
	 * 
	 * wifi 3g mobile 3g mobile 2g none:表示处于断网状态 unknown:表示获取状态失败
	 */
	public static String getNetworkType(Context aContext) {

		// Returned unchanged when there is no active network.
		String type = "none";

		ConnectivityManager manager = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			String typeName = info.getTypeName();
			// Type and subtype names are lowercased before comparing, so "WIFI" and "wifi" match
			// alike.
			if (typeName.toLowerCase().equals("wifi")) {
				type = "wifi";
			} else if (typeName.toLowerCase().equals("mobile")) {

				String subTypeName = info.getSubtypeName();

				// Example: subtype "EDGE" gives "2g"; "HSDPA" or any name starting with "cdma"
				// gives "3g"; a name not listed, such as "LTE", gives "unknown".
				if (subTypeName.toLowerCase().equals("gsm")
						|| subTypeName.toLowerCase().equals("gprs")
						|| subTypeName.toLowerCase().equals("edge")) {
					type = "2g";
				} else if (subTypeName.toLowerCase().startsWith("cdma")
						|| subTypeName.toLowerCase().equals("umts")
						|| subTypeName.toLowerCase().equals("1xrtt")
						|| subTypeName.toLowerCase().equals("ehrpd")
						|| subTypeName.toLowerCase().equals("hsupa")
						|| subTypeName.toLowerCase().equals("hsdpa")
						|| subTypeName.toLowerCase().equals("hspa")) {

					type = "3g";
				} else {
					type = "unknown";
				}
			} else {
				type = "unknown";
			}
		}
		return type;
	}

	/**
	 * When external storage is mounted, appends the name to its root, adding a slash only if the
	 * root lacks one; otherwise it uses the app's private cache dir. Example: root "/sdcard" and
	 * "a.png" give "/sdcard/a.png". Nothing is created on disk.
	 */
	public static String buildStoragePath(Context cx, String bitmapname) {
		String dp = "";
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			String absolutePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String ss = absolutePath.substring(absolutePath.length() - 1);
			if (!ss.equals("/")) {
				absolutePath = absolutePath + "/";
			}

			dp = absolutePath + bitmapname;
		} else {
			dp = cx.getCacheDir().getAbsolutePath() + "/" + bitmapname;// 私有目录
		}
		return dp;
	}

	public static String readStreamAsBase64(InputStream in) {
		// A null stream gives "". Otherwise the stream is read to its end and closed here, so the
		// caller must not use it afterwards.
		String bytestostring = "";
		if (in == null) {
			bytestostring = "";
		} else {
			byte[] bytes = null;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Reads 1 KB chunks until read returns -1, so the whole stream is held in memory
				// before encoding.
				for (int count; (count = in.read(buffer)) != -1;) {
					out.write(buffer, 0, count);
				}
				bytes = out.toByteArray();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			ByteEncoder encoder = new ByteEncoder();
			bytestostring = encoder.encode(bytes);
		}
		return bytestostring;
	}

	/**
	 * Reads a string from this app's manifest meta-data. A missing package, an absent meta-data
	 * bundle or any other exception gives null rather than throwing.
	 */
	public static String getMetaDataString(String metadataname, Context c) {
		try {
			return c.getPackageManager()
					.getApplicationInfo(c.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString(metadataname);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds year-month-day from the deprecated Date getters, which use the default time zone.
	 * getYear counts from 1900 and getMonth from 0, hence the offsets; month index 0, for example,
	 * becomes "01".
	 */
	public static String formatDate(final Date date) {
		String empty = "";
		String formatDate = empty;

		formatDate = formatDate + formatNumber(date.getYear() + 1900, 4)
				+ "-";

		formatDate = formatDate + formatNumber(date.getMonth() + 1, 2) + "-";

		formatDate = formatDate + formatNumber((date.getDate()), 2);

		return formatDate;
	}

	/**
	 * Lowercases the key before lookup, so "UserId" reads "userid" and a key stored in mixed case
	 * is never found. A missing key gives "", and a JSONException is printed and also yields "".
	 */
	public static String optJsonString(JSONObject obj, String key) {

		String rs = "";
		key = key.toLowerCase();
		try {
			if (!obj.has(key)) {
				return rs;
			}

			rs = obj.getString(key);

		} catch (JSONException e) {
			e.printStackTrace();

			System.out.println("key::" + key + "  json:" + obj.toString());
		}
		return rs;
	}

	/**
	 * Masking with 0xFF removes sign extension, so byte -1 gives "ff", and single digits are
	 * padded, so 10 gives "0a". An empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {

		StringBuffer sb = new StringBuffer();
		sb.append("");
		for (int i = 0; i < bytes.length; i++) {
			String value = Integer.toHexString(0xFF & bytes[i]);
			if (value.length() == 1) {
				sb.append("0");
				sb.append(value);
			} else {
				sb.append(value);
			}
		}

		return sb.toString().toLowerCase();
	}

	/**
	 * Example: {1, 2} gives "[1,2]"; null gives "" rather than "[]".
	 */
	public static String intArrayToJson(int[] ints) {
		if (ints == null) {
			return "";
		}
		JSONArray ary = new JSONArray();
		for (int x = 0; x < ints.length; x++) {
			ary.put(ints[x]);
		}
		return ary.toString();
	}

	/**
	 * 压缩，并将图片加入上传队列
	 */
	public static void compressAndUpload(Context context, String fileSign,
			Bitmap bitmap, String uploadPath) {
		int quality = 40;
		// Any existing file at uploadPath is deleted first, so the exists check
		// below passes only for a file written at that path during this call.
		File newFile = new File(uploadPath);
		if (newFile.exists()) {
			newFile.delete();
		}
		try {
			// Compresses straight to uploadPath. The upload queue gets fileSign, with uploadPath
			// in both path arguments, only if that file now exists.
			NativeUtil.compressBitmap(bitmap, quality, newFile.getAbsolutePath(), true);
			if (newFile.exists()) {
				PhotoManager.getInstance(context).getUploadQueue().add(fileSign, uploadPath, uploadPath);
			}
			// The bitmap is recycled whether or not a file was written, so the caller must not
			// draw it afterwards. If compression throws, this step is skipped.
			if ((bitmap != null) && (!bitmap.isRecycled())) {
				bitmap.recycle();
			}
		} catch (Throwable e) {
			AppUtils.logMessage("-----Throwable----------");
			e.printStackTrace();
		}
	}

	/**
	 * Caps the field at 20 characters and, through ChineseCharFilter, rejects any typed or pasted
	 * chunk that contains a Chinese character. setFilters replaces any filters the field had
	 * before.
	 */
	public static void applyInputFilters(EditText editText) {
		InputFilter[] inputFilters = {
				new InputFilter.LengthFilter(20),
				new ChineseCharFilter() };
		editText.setFilters(inputFilters);
	}

	/**
	 * Shorthand for logIfEnabled under the fixed tag "payapp".
	 */
	public static void logMessage(String message) {
		logIfEnabled("payapp", message);
	}

	/**
	 * 日志开关为yes时才输出日志
	 */
	public static void logIfEnabled(String tag, String message) {
		// Output stays off while logSwitch is "" (its start value) or null. Only "yes", in any
		// case and set through setLogSwitch, turns it on.
		if (logSwitch != null) {
			if ("yes".equalsIgnoreCase(logSwitch)) {
				Log.i(tag, message);
			}
		}
	}

	public static String getDeviceModel() {
		try {
			return Build.MODEL;
		} catch (Exception ex) {
		}
		return "";
	}

	public static String getAndroidId(Activity a) {
		return Settings.Secure.getString(a.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取app版本号,如1.0.0
	 */
	public static String getAppVersionName(Context con) {
		// Stays "" if the package manager cannot find this app's package.
		String vn = "";
		try {
			vn = con.getPackageManager().getPackageInfo(
					con.getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vn;
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Unlike optJsonString, the key is used as given and a JSONException reaches the caller; only
	 * a missing key gives "".
	 */
	public static String getJsonStringOrEmpty(JSONObject obj, String key)
			throws JSONException {
		if (obj.has(key)) {
			return obj.getString(key);
		}
		return "";
	}

	/**
	 * 获取app版本号码,如1
	 */
	public static int getAppVersionCode(Context con) {
		// Stays 0 if the package cannot be found.
		int vc = 0;
		try {
			vc = con.getPackageManager().getPackageInfo(
					con.getApplicationContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vc;
	}

	public static String getOsVersion() {
		try {
			return Build.VERSION.RELEASE;
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * 用户号，唯一标识手机
	 */
	public static String getImsi(Activity a) {
		TelephonyManager tel = (TelephonyManager) a
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null subscriber id, or any exception such as a missing permission, gives "".
		String imsi = "";
		try {
			imsi = tel.getSubscriberId();
		} catch (Exception ex) {
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * 手机号中间四位替换为****
	 * 
	 * @return String
	 */
	public static String maskPhoneNumber(final String destMobile) {
		// Null, empty or shorter-than-11 input gives "". Otherwise characters 0-2 and 7-10 are
		// kept and anything past 11 is dropped, so "12345678901" becomes "123****8901".
		String maskedString = "";
		if (TextUtils.isEmpty(destMobile) || destMobile.length() < 11) {
			return maskedString;
		}
		StringBuilder maskString = new StringBuilder();
		CharSequence start = destMobile.subSequence(0, 3);
		CharSequence end = destMobile.subSequence(7, 11);
		maskString.append(start).append("****").append(end);
		maskedString = maskString.toString();
		return maskedString;
	}

	/**
	 * Other into the system manufacturers "product"
	 */
	public static String getProductName() {
		return Build.PRODUCT;
	}

	public static String getPackageNameOrDefault(Context context) {
		// Returned only if getPackageName throws.
		String defaultPackageName = "com.prilalix.xqd";
		try {
			defaultPackageName = context.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultPackageName;
	}

	/**
	 * Hides the status bar; called before setContentView.
	 */
	public static void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 退出登录
	 */
	public static void logout(Activity me) {
		// Blanks the four stored login values, then closes every activity tracked by
		// ActivityStack, then opens LoginActivity from the passed activity.
		SecurePrefs.putString(me, me.getString(R.string.user_code), "");
		SecurePrefs.putString(me, me.getString(R.string.user_ticket), "");
		SecurePrefs.putString(me, me.getString(R.string.user_name), "");
		SecurePrefs.putString(me, me.getString(R.string.phone_no), "");
		ActivityStack.getInstance().finishAllActivities();
		Intent intent = new Intent(me, LoginActivity.class);
		me.startActivity(intent);
	}

	public static boolean isValid(String string) {
		return true;
	}

	public static boolean containsChinese(String chws) {
		// Matches any single character from U+4E00 to U+9FA5, so one such character anywhere gives
		// true. The pattern is compiled anew on each call.
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher matcher = pattern.matcher(chws);
		if (matcher.find()) {
			return true;
		}
		return false;
	}

	public static long getDataFreeSpace() {
		// Free bytes on the /data partition.
		return getAvailableBytes("/data");
	}

	/**
	 * 获取手机的IMEI唯一标识码
	 * 
	 * @return String
	 */
	public static String getImei(Context cxt) {
		// Returns the telephony device id when it is non-empty; otherwise the Wi-Fi MAC, or "" if
		// that is unavailable. macAddress stays "" on the first path and did is reset to "" on the
		// second, so the concatenation carries only one of the two.
		String macAddress = "";
		TelephonyManager mTM = (TelephonyManager) cxt
				.getSystemService(Context.TELEPHONY_SERVICE);
		String did = "";
		try {
			did = mTM.getDeviceId();
		} catch (Exception e) {
		}

		// 有些手机可能取不到IMEL号，这个时候就需要获得默认的MAC地址了
		if (did == null || "".equals(did)) {
			WifiManager wifi = (WifiManager) cxt
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// 获得默认的MAC地址
			did = "";
			try {
				macAddress = info.getMacAddress();
			} catch (Exception e) {
			}
			if (macAddress == null) {
				macAddress = "";
			}
		}
		return did + macAddress;
	}

	/**
	 * logswitch
	 */
	public static void setLogSwitch(String theLogSwitch) {
		AppUtils.logSwitch = theLogSwitch;
	}

	public static long getSdCardFreeSpace() {
		String status = Environment.getExternalStorageState();
		// Stays 0 when external storage is not mounted.
		long sdCardFreeSpace = 0;
		if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
			sdCardFreeSpace = getAvailableBytes(Environment
					.getExternalStorageDirectory().toString());
		}
		return sdCardFreeSpace;
	}

	/**
	 * Returns five strings in fixed slots: MCC, MNC, cell id, LAC, and a text block for up to
	 * three neighbouring cells. A Throwable partway through leaves the values not yet read at
	 * their defaults.
	 */
	public static String[] getCellInfo(Context ctx) {
		String[] cellInfoStrings = { "", "", "", "", "" };
		String mcc = "";
		String mnc = "";
		String cellId = "";
		int lac = 0;
		int cid = 0;
		String cellInfos = "";
		try {
			TelephonyManager mTelNet = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operctor = mTelNet.getNetworkOperator(); // 取出mcc和mnc
			if (operctor != null && operctor.length() >= 3) {
				// The operator string starts with the 3-digit MCC and the remainder is the MNC, so
				// "12345" gives "123" and "45".
				mcc = operctor.substring(0, 3);
				mnc = "" + operctor.substring(3);
			}
			CellLocation cellLocation = mTelNet.getCellLocation();
			if (cellLocation instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) cellLocation;
				lac = gsm.getLac();
				cid = gsm.getCid();
			} else if (cellLocation instanceof CdmaCellLocation) {
				CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
				// For CDMA, the network id fills the LAC slot and the base station id fills the
				// cell id slot.
				lac = cdma.getNetworkId();
				cid = cdma.getBaseStationId();
			}
			List<NeighboringCellInfo> allCellInfo = mTelNet
					.getNeighboringCellInfo();
			if (allCellInfo != null) {

				StringBuffer sb = new StringBuffer();
				int limit = 3;
				// 最多只取前3个邻近基站
				int size = allCellInfo.size();
				if (size > limit) {
					size = limit;
				}
				for (int i = 0; i < size; i++) {
					NeighboringCellInfo thisCellInfo = allCellInfo
							.get(i);
					sb.append(" LAC : " + thisCellInfo.getLac());
					sb.append(" CID : " + thisCellInfo.getCid());
					sb.append(" BSSS : "
							+ ((-113) + 2 * thisCellInfo.getRssi()) + "\n");
				}
				cellInfos = sb.toString();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		cellInfoStrings[0] = mcc;
		cellInfoStrings[1] = mnc;
		// A cid of 0 or -1 is sent as "". LAC is always sent as a number, "0" when nothing was
		// read.
		if (cid != 0 && (-1 != cid)) {
			cellId = "" + cid;
			cellInfoStrings[2] = cellId;
		} else {
			cellInfoStrings[2] = "";
		}
		cellInfoStrings[3] = lac + "";
		cellInfoStrings[4] = cellInfos;

		return cellInfoStrings;
	}

	/**
	 * Re-reads the file system statistics, then multiplies available blocks by block size in long
	 * arithmetic. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 without int
	 * overflow.
	 */
	private static long getAvailableBytes(String aPath) {
		StatFs aFileStat = new StatFs(aPath);
		aFileStat.restat(aPath);
		long availableBlocks = aFileStat.getAvailableBlocks();
		return availableBlocks * aFileStat.getBlockSize();
	}

	/**
	 * 获取地理位置
	 */
	public static String getLocationJson(Context cxt) {

		// Stays "" if any Throwable escapes the steps below.
		String locJson = "";
		try {

			Double latitude = 0.0;
			Double longitude = 0.0;
			Double altitude = 0.0;
			String code = "";
			String radius = "";
			String province = "", city = "", district = "", addr = "";

			BDLocation location = BaiduLocationManager.getInstance()
					.getLastLocation();
			// Without a last fix, latitude, longitude and altitude are sent as "0.0". The location
			// client is started only if none exists yet, so a later call may find a fix.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				altitude = location.getAltitude();
				code = location.getLocType() + "";
				if (location.hasRadius()) {
					radius = AppUtils.nullToEmpty(location.getRadius() + "");
				}
				// Province, city, district and address are filled only for network-type fixes and
				// stay "" for any other type.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					province = location.getProvince();
					city = location.getCity();
					district = location.getDistrict();
					addr = location.getAddrStr();
				}
			} else {
				AppUtils.logMessage("#########百度地理位置为空");
				BaiduLocationManager locationManager = BaiduLocationManager
						.getInstance();
				if (locationManager.getLocationClient() == null) {
					locationManager.startLocation(cxt);
				}
			}

			// Cell data is added whether or not a location fix exists.
			String[] cellInfoStrings = getCellInfo(cxt);
			String mcc = cellInfoStrings[0];
			String mnc = cellInfoStrings[1];
			String cellId = cellInfoStrings[2];
			String lac = cellInfoStrings[3];
			String cellInfos = cellInfoStrings[4];
			JSONObject ob = new JSONObject();
			try {
				ob.put("latitude", latitude + "");
				ob.put("longitude", longitude + "");
				ob.put("altitude", altitude + "");
				ob.put("mcc", mcc);
				ob.put("mnc", mnc);
				ob.put("cellID", cellId);
				ob.put("lac", lac);
				ob.put("cellInfos", cellInfos);
				ob.put("radius", radius + "");
				ob.put("code", code + "");
				ob.put("province", province);
				ob.put("city", city);
				ob.put("district", district);
				ob.put("addr", addr);
				locJson = ob.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return locJson;
	}

	/**
	 * Returns true when called within 800 ms of the last accepted click. Only accepted clicks
	 * update lastClickTime, so a burst keeps measuring from its first click. Example: accepted at
	 * 1000 ms, calls at 1500 and 1700 are rapid and one at 1900 is accepted. A difference of 0 or
	 * less also counts as accepted.
	 */
	public static boolean isRapidClick() {
		boolean flag = true;

		long currentTime = System.currentTimeMillis();

		long sinceLastClick = currentTime - lastClickTime;

		if (0L < sinceLastClick && sinceLastClick < 800L) {
			flag = true;
		} else {
			lastClickTime = currentTime;
			flag = false;
		}

		return flag;
	}

	/**
	 * 获得手机局域网ip
	 */
	public static String getLocalIpAddress() {
		// Returns the first non-loopback IPv4 address in interface enumeration order. IPv6
		// addresses are skipped; null comes back when none is found or enumeration fails.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

	/**
	 * get bluetooth mac
	 */
	@SuppressLint("NewApi")
	public static String getBluetoothMac(Context cxt) {
		// The blue_status marker is set to start before reading and to end after. If a call ever
		// stops between the two, including through a caught Throwable, every later call returns ""
		// without touching the adapter. The address is read only when an adapter exists and is
		// enabled.
		String bMac = "";
		try {
			if ("start"
					.equals(SecurePrefs.getString(cxt, "blue_status", ""))) {
				bMac = "";
			} else {
				SecurePrefs.putString(cxt, "blue_status", "start");
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (mBluetoothAdapter != null) {
					if (mBluetoothAdapter.isEnabled()) {
						bMac = mBluetoothAdapter.getAddress();
					} else {
						bMac = "";
					}
				} else {
					bMac = "";
				}
				SecurePrefs.putString(cxt, "blue_status", "end");
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return bMac;

	}

	/**
	 * Acquisition of local Mac addresses
	 */
	public static String getWifiMac(Context context) {
		// Same start/end guard as getBluetoothMac, under wifi_status. The MAC is read only when
		// Wi-Fi is enabled and connection info exists; a null MAC from the platform is returned as
		// null.
		String macAddress = "";
		try {
			if ("start"
					.equals(SecurePrefs.getString(context, "wifi_status", ""))) {
				macAddress = "";
			} else {
				SecurePrefs.putString(context, "wifi_status", "start");
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					if (wifiManager.isWifiEnabled()) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							macAddress = wifiInfo.getMacAddress();
						} else {
							macAddress = "";
						}
					} else {
						macAddress = "";
					}
				} else {
					macAddress = "";
				}
				SecurePrefs.putString(context, "wifi_status", "end");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return macAddress;
	}

	/**
	 * 检查网络是否连通
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns true as soon as any known network reports CONNECTED. A null manager or null
		// network list gives false.
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr != null) {
			NetworkInfo[] info = mgr.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo networkInfo : info) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取缓存路径
	 */
	public static String getCacheDirPath(Context context) {
		// Returns the app's internal cache directory whatever the external storage state, creating
		// it if missing.
		File cacheFile = null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheFile = context.getCacheDir();
		} else {
			cacheFile = context.getCacheDir();
		}

		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		return cacheFile.getAbsolutePath();
	}
	
	/**
	 * 获取缓存路径
	 */
	public static String getExternalCacheDirPath(Context context) {
		// When external storage is mounted, builds <root>/Android/data/<package>/cache by hand;
		// otherwise it falls back to the internal cache dir. The directory is created if missing,
		// and the returned path has no trailing slash.
		File cacheFile = null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String sdpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			cacheFile = new File(sdpath + "/Android/data/"
					+ context.getPackageName() + "/cache/");
		} else {
			cacheFile = context.getCacheDir();
		}
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}

		return cacheFile.getAbsolutePath();
	}
}
