/*
 * Builds the JSON request strings the app sends for each operation, as static helpers with no
 * shared state: each method makes a fresh JSONObject, puts a schema and a type that pick the
 * operation, and adds the caller's values. Where a Context is passed, it also adds device data
 * from AppUtils, such as OS version, app version, IMEI, local IP and location. The expected reply
 * keys are then added with the literal value "?", and the object's text is returned. Messages
 * under schema "miaoshua" use plain English keys, while the "personal" and "universal" ones prefix
 * every key with "@". Passwords go through md5Hex or saltedMd5 before they are put, and a
 * JSONException is printed while the partly filled object is still returned.
 */
package com.prilalix.common.request;

import android.app.Activity;
import android.content.Context;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description：报文请求构建器
 *
 */
public class RequestBuilder {

	/**
	 * 生产登录请求报文，密码以 MD5 与加盐 MD5 两种形式上送
	 */
	public static String buildLoginRequest(Context context, String phone, String password) {
		// root is created outside the try so the catch path can still return whatever was put
		// before the failure, which is "{}" when nothing was put yet.
		JSONObject root = new JSONObject();
		try {
			// Both digests come from the same plain password: passWord gets its MD5 hex and
			// qd_password the MD5 of the password with a fixed suffix appended. A null password
			// throws NullPointerException from getBytes, which the JSONException handler does not
			// catch.
			String pwdMd5 = md5Hex(password);
			String pwdSaltedMd5 = saltedMd5(password);

			// The location text is parsed before any field is put, so if it is not valid JSON the
			// JSONObject constructor throws and the method returns "{}".
			String positionInformation = AppUtils.getLocationJson(context);
			JSONObject pos = new JSONObject(positionInformation);

			root.put("schema", "miaoshua");
			root.put("type", "merchartloginservice");
			root.put("accountNumber", phone);
			root.put("passWord", pwdMd5);
			root.put("qd_password", pwdSaltedMd5);
			root.put("appType", "android");
			root.put("fromChannel", "10000010008");
			root.put("appSystemNO", AppUtils.getOsVersion());
			// The "" + prefix makes this string concatenation, so a null version name is sent as
			// the text "null" instead of the key being left out.
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			// pos.get throws JSONException when the key is absent, so a location without
			// "longitude" yields a message holding only the fields put above this line. The full
			// location string is also sent as text under positionInformation.
			root.put("longitude", pos.get("longitude"));
			root.put("latitude", pos.get("latitude"));
			root.put("positionInformation", positionInformation);
			root.put("channel", "商户版");
			root.put("IMEI", AppUtils.getImei(context));
			root.put("IP", AppUtils.getLocalIpAddress());

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("isNewVersion", "?");
			root.put("isForceUpdate", "?");
			root.put("describe", "?");
			root.put("DAddress", "?");
			root.put("userNumber", "?");
			root.put("accessCredentials", "?");
			root.put("userName", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 生产版本检查报文 (Shell Update Check)
	 */
	public static String buildCheckShellVersionRequest(Context context, String updateSource) {
		JSONObject root = new JSONObject();
		try {
			// This builder never parses the location and only sends it as text under @位置信息, so
			// malformed location JSON cannot cut this message short. All keys here carry the @
			// prefix, including the output keys below.
			root.put("schema", "universal");
			root.put("type", "check_shell_version");
			root.put("@api_name", "check_shell_version");
			root.put("@app_name", AppUtils.getPackageNameOrDefault(context));
			root.put("@shell_version", AppUtils.getAppVersionName(context));
			root.put("@app_version", "");
			root.put("@device_number", AppUtils.getImei(context));
			root.put("@platform", "Android");
			root.put("@system_version", AppUtils.getOsVersion());
			root.put("@推送ID", "");

			// 获取当前存储中登录用户号
			root.put("@商户编号", SecurePrefs.getString(context, "user_code", ""));
			root.put("@位置信息", AppUtils.getLocationJson(context));
			root.put("@更新来源", updateSource);

			// placeholders
			root.put("@版本大小", "?");
			root.put("@api_name_out", "?");
			root.put("@has_update", "?");
			root.put("@download_url", "?");
			root.put("@md5", "?");
			root.put("@new_shell_version", "?");
			root.put("@update_type", "?");
			root.put("@update_tip", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 生产基础拍照请求报文 (Basic Photo Capture Request)
	 */
	public static String buildTakePhotosRequest(Context context, String userCode, String token,
			String taskName, String groupGid, String requestId, String receiptName) {
		JSONObject root = new JSONObject();
		try {
			// Same early parse as the login builder: invalid location JSON leaves the returned
			// message as "{}", and a missing longitude or latitude key stops it partway.
			String positionInformation = AppUtils.getLocationJson(context);
			JSONObject pos = new JSONObject(positionInformation);

			root.put("schema", "miaoshua");
			root.put("type", "merchantTakePhotosService");
			root.put("userNumber", userCode);
			root.put("accessCredentials", token);
			root.put("taskName", taskName);
			root.put("receiptName", receiptName);
			// The groupGid argument is sent under the key URL, and requestId further down goes out
			// as orderId.
			root.put("URL", groupGid);
			// All six parameter slots are sent empty here, whereas buildAdjustSingleRequest fills
			// parameter1 with its extraData.
			root.put("parameter1", "");
			root.put("parameter2", "");
			root.put("parameter3", "");
			root.put("parameter4", "");
			root.put("parameter5", "");
			root.put("parameter6", "");
			root.put("orderId", requestId);
			root.put("appType", "android");
			// appVersion is a fixed empty string in this message, while most other builders read
			// it from AppUtils.getAppVersionName.
			root.put("appVersion", "");

			root.put("appSystemNO", AppUtils.getOsVersion());
			root.put("channel", "商户版");
			root.put("longitude", pos.get("longitude"));
			root.put("latitude", pos.get("latitude"));
			root.put("positionInformation", positionInformation);
			root.put("IP", AppUtils.getLocalIpAddress());
			root.put("IMEI", AppUtils.getImei(context));

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【提现】的请求报文，包含位置与设备信息。 (Build Withdraw Request)
	 */
	public static String buildWithdrawRequest(Context context, String userNumber, String accessCredentials, String logGid,
			String cashWithdrawalAmount) {
		JSONObject root = new JSONObject();
		try {
			// The location is parsed first, so invalid location JSON returns "{}" and a missing
			// coordinate key returns only the fields put before it.
			String positionInformation = AppUtils.getLocationJson(context);
			JSONObject pos = new JSONObject(positionInformation);

			root.put("schema", "miaoshua");
			root.put("type", "merchantWithdrawService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			root.put("appType", "android");
			root.put("appSystemNO", AppUtils.getOsVersion());
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			root.put("channel", "商户版");
			root.put("positionInformation", "10000010008");
			root.put("longitude", pos.get("longitude"));
			root.put("latitude", pos.get("latitude"));
			root.put("positionInformation", positionInformation);
			// logGid and cashWithdrawalAmount are passed through as the caller's strings, with no
			// formatting or range check in this method.
			root.put("logGid", logGid);
			root.put("cashWithdrawalAmount", cashWithdrawalAmount);
			root.put("IMEI", AppUtils.getImei(context));
			root.put("IP", AppUtils.getLocalIpAddress());

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("resultList", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【调单-单笔任务】的请求报文，包含位置与设备信息。 (Build Single Adjust Request)
	 */
	public static String buildAdjustSingleRequest(Context context, String userCode, String token, String taskName,
			String groupGid, String requestId, String extraData) {
		JSONObject root = new JSONObject();
		try {
			// Parsed before any put, like the other location-carrying builders, so bad location
			// JSON yields "{}".
			String positionInformation = AppUtils.getLocationJson(context);
			JSONObject pos = new JSONObject(positionInformation);

			root.put("schema", "miaoshua");
			root.put("type", "merchantAdjustSingleService");
			root.put("userNumber", userCode);
			root.put("accessCredentials", token);
			root.put("taskName", taskName);
			root.put("URL", groupGid);
			// extraData is the only filled parameter slot; parameter2 to parameter6 are always
			// empty.
			root.put("parameter1", extraData);
			root.put("parameter2", "");
			root.put("parameter3", "");
			root.put("parameter4", "");
			root.put("parameter5", "");
			root.put("parameter6", "");
			root.put("orderId", requestId);
			root.put("appType", "android");
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			root.put("appSystemNO", AppUtils.getOsVersion());
			root.put("channel", "商户版");
			root.put("longitude", pos.get("longitude"));
			root.put("latitude", pos.get("latitude"));
			root.put("positionInformation", positionInformation);
			root.put("IP", AppUtils.getLocalIpAddress());
			root.put("IMEI", AppUtils.getImei(context));

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【T+2 提现开关】请求报文 (Build T+2 Withdrawal Switch Request)
	 * 
	 * @param shopCode
	 *            商户编号(userNumber)
	 * @param token
	 *            商户访问凭证(accessCredentials)
	 * @param openType
	 *            开关状态(AUTOWithdrawState)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildT2WithdrawalSwitchRequest(String shopCode, String token, String openType) {
		// Takes no Context, so this message carries no device, version or location data, only
		// credentials and the switch value.
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantT2WithdrawalSwitchService");
			root.put("userNumber", shopCode);
			root.put("accessCredentials", token);
			// openType is sent unchanged as AUTOWithdrawState, and visitType is always "2".
			root.put("AUTOWithdrawState", openType);
			root.put("visitType", "2");

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【自动提现开关】请求报文 (Build Automatic Withdrawal Switch Request)
	 * 
	 * @param shopCode
	 *            商户编号
	 * @param token
	 *            访问凭证
	 * @param openType
	 *            操作类型
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildAutoWithdrawSwitchRequest(Context context, String shopCode, String token, String openType) {
		JSONObject root = new JSONObject();
		try {
			// Same switch idea as buildT2WithdrawalSwitchRequest but under the personal schema, so
			// the operation type is a Chinese name, every key has the @ prefix and openType goes
			// under @操作类型.
			root.put("schema", "personal");
			root.put("type", "自动提现_开关");
			root.put("@商户编号", shopCode);
			root.put("@商户访问凭证", token);
			root.put("@操作类型", openType);

			// output fields
			root.put("@当前状态", "?");
			root.put("@结果", "?");
			root.put("@结果描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【支付-微信支付撤销】的请求报文 (Build WeChat Payment Repeal Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @param orderId
	 *            需要撤销的订单号(orderId)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildWeChatPaymentRepealRequest(String userNumber, String accessCredentials, String orderId) {
		JSONObject root = new JSONObject();
		try {
			// Needs no Context: only credentials, the fixed fromChannel and the orderId to cancel
			// are sent.
			root.put("schema", "miaoshua");
			root.put("type", "merchantWeChatPaymentAUTORepealService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			root.put("fromChannel", "10000010008");
			root.put("orderId", orderId);

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【消息-获取消息列表】请求报文 (Build Message List Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @param num
	 *            拉取条数(number)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildMessageListRequest(String userNumber, String accessCredentials, String num) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantSystemMessageListService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			// num is sent as the caller's string under number; nothing here converts or bounds it.
			root.put("number", num);

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【支付-微信扫码支付】的请求报文 (Build WeChat Scan Code Payment Request)
	 * 
	 * @param authCode
	 *            顾客的支付授权码
	 * @param trademark
	 *            商品名称
	 * @param money
	 *            支付金额
	 * @param handlerType
	 *            处理类型(handlerType)
	 * @param extraInfo
	 *            附加信息(extraInfo)
	 * @param extraData
	 *            附加数据(extraData)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildWeChatScanCodePaymentRequest(Context context, String userCode, String token, String authCode,
			String trademark, String money, String handlerType, String extraInfo, String extraData) {
		JSONObject root = new JSONObject();
		try {
			// Parsed before any put, so invalid location JSON returns "{}" and a missing
			// coordinate key leaves later fields such as money and handlerType out.
			String positionInformation = AppUtils.getLocationJson(context);
			JSONObject pos = new JSONObject(positionInformation);

			root.put("schema", "miaoshua");
			root.put("type", "merchantWeChatScanCodePaymentService");
			root.put("userNumber", userCode);
			root.put("accessCredentials", token);
			// The customer's authCode is sent under authorizationCode, trademark is the goods name
			// and money the amount, each passed through unchanged.
			root.put("authorizationCode", authCode);
			root.put("appType", "android");
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			root.put("fromChannel", "10000010008");
			root.put("positionInformation", positionInformation);
			root.put("longitude", pos.get("longitude"));
			root.put("latitude", pos.get("latitude"));
			root.put("IMEI", AppUtils.getImei(context));

			// 设备信息需要 Activity 作为 context
			root.put("deviceInfo", AppUtils.buildDeviceInfoJson((Activity) context));

			// deviceNumber and mobileDeviceNumber are always sent empty in this message.
			root.put("deviceNumber", "");
			root.put("mobileDeviceNumber", "");
			root.put("orderId", "");
			root.put("extraData", extraData);
			root.put("trademark", trademark);
			root.put("money", money);
			root.put("IP", AppUtils.getLocalIpAddress());
			root.put("handlerType", handlerType);
			root.put("extraInfo", extraInfo);

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("orderId", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【支付-微信扫码状态查询】请求报文 (Build WeChat Scan Code Status Request)
	 * 
	 * @param userNumber
	 *            商户编号
	 * @param accessCredentials
	 *            访问凭证
	 * @param orderId
	 *            支付返回的订单ID
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildWeChatScanCodeStatusRequest(String userNumber, String accessCredentials, String orderId) {
		JSONObject root = new JSONObject();
		try {
			// No Context is needed; orderId is the id returned by the payment request, and the
			// reply keys include the notification state and a QR code link.
			root.put("schema", "miaoshua");
			root.put("type", "merchantWeChatScanCodeStatusQueryService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			root.put("fromChannel", "10000010008");
			root.put("orderId", orderId);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("weChatInformState", "?");
			root.put("QRCodeLinkAdd", "?");
			root.put("reason", "?");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【支付-微信支付】接口通信
	 */
	public static String buildWeChatPaymentRequest(Context context, String userCode, String token,
			String money, String handlerType) {
		JSONObject root = new JSONObject();
		try {
			// Parsed before any put; with bad location JSON the caller gets "{}".
			String positionInformation = AppUtils.getLocationJson(context);
			JSONObject pos = new JSONObject(positionInformation);

			root.put("schema", "miaoshua");
			root.put("type", "merchantWeChatPaymentLordEsauService");
			root.put("userNumber", userCode);
			root.put("accessCredentials", token);
			root.put("appType", "android");
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			root.put("fromChannel", "10000010008");

			root.put("longitude", pos.get("longitude"));
			root.put("latitude", pos.get("latitude"));
			root.put("positionInformation", positionInformation);
			root.put("IMEI", AppUtils.getImei(context));
			root.put("deviceNumber", "");
			root.put("mobileDeviceNumber", "");
			// orderId, extraData and trademark are always empty here, so money and handlerType are
			// the only payment values taken from the caller; the reply key QRCodeLink is listed
			// among the outputs.
			root.put("orderId", "");
			root.put("extraData", "");
			root.put("trademark", "");
			root.put("money", money);
			root.put("IP", AppUtils.getLocalIpAddress());
			root.put("handlerType", handlerType);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("QRCodeLink", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【交易查询】请求报文 (Build Trade Query Request)
	 * 
	 * @param userNumber
	 *            商户编号
	 * @param accessCredentials
	 *            访问凭证
	 * @param beginTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param deviceNumber
	 *            设备号
	 * @param tradeState
	 *            交易状态
	 * @param deviceType
	 *            设备类型
	 * @param pageNumber
	 *            页码
	 * @param trDeviceType
	 *            交易设备类型(trDeviceType)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildTradeQueryRequest(Context context, String userNumber, String accessCredentials, String beginTime,
			String endTime, String deviceNumber, String tradeState, String deviceType, String pageNumber,
			String trDeviceType) {

		JSONObject root = new JSONObject();
		try {
			// The Context is used only for the app version; this query sends no location, IMEI or
			// IP.
			root.put("schema", "miaoshua");
			root.put("type", "merchantTradeQueryService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			root.put("beginTime", beginTime);
			root.put("endTime", endTime);
			root.put("deviceNumber", deviceNumber);
			// The amount range is fixed as the strings "0.02" and "9999999999.99", so callers
			// cannot narrow it; filtering is by time, device, trade state and device type.
			root.put("minimumMoney", "0.02");
			root.put("maximumMoney", "9999999999.99");
			root.put("tradeState", tradeState);
			root.put("deviceType", deviceType);
			root.put("appType", "android");
			root.put("appSystemNO", AppUtils.getOsVersion());
			root.put("channel", "商户版");
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			// pageNumber and trDeviceType pass through as given strings, with no check that the
			// page is positive.
			root.put("pageNumber", pageNumber);
			root.put("trDeviceType", trDeviceType);

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("resultList", "?");
			root.put("totalNumber", "?");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * Hashes raw.getBytes(), which uses the platform default charset, with MD5 and turns the
	 * digest into text through AppUtils.bytesToHex, so the same input always gives the same
	 * string. A null raw throws NullPointerException at getBytes, and that exception is not caught
	 * here.
	 */
	private static String md5Hex(String raw) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(raw.getBytes());
			return AppUtils.bytesToHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return raw;
	}

	/**
	 * Appends a fixed suffix to rawPwd and hashes the result the same way as md5Hex. Changing the
	 * suffix changes every qd_password that the login, reset-password and change-phone-check
	 * builders send for the same password.
	 */
	private static String saltedMd5(String rawPwd) {
		String pwd = rawPwd + "<PASSWORD_SALT_PLACEHOLDER>";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(pwd.getBytes());
			return AppUtils.bytesToHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return rawPwd;
	}

	/**
	 * Hashes newPassword once and sends that same hex as both newPassword and confirmNewPwd, so
	 * the two always match. Unlike buildResetPasswordRequest, no salted qd_password is sent.
	 */
	public static String buildFindPasswordRequest(String phoneNumber, String newPassword) {

		JSONObject root = new JSONObject();

		try {
			String pwdMd5 = md5Hex(newPassword);

			root.put("schema", "miaoshua");
			root.put("type", "merchantFindPasswordService");
			root.put("phoneNumber", phoneNumber);
			root.put("fromChannel", "10000010008");
			root.put("channel", "商户版");
			root.put("newPassword", pwdMd5);
			root.put("confirmNewPwd", pwdMd5);

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return root.toString();
	}

	/**
	 * 构建【手机验证码预校验】请求报文 (Build Phone SMS Pre-Check Request)
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @param smsCode
	 *            验证码
	 * @param type
	 *            校验类型
	 * @return JSON 字符串
	 */
	public static String buildPhoneCodePrecheckRequest(String phoneNumber, String smsCode, String type) {
		JSONObject root = new JSONObject();
		try {
			// Uses the personal schema with the channel @渠道 fixed, and sends the SMS code under
			// @验证码 together with the check type.
			root.put("schema", "personal");
			root.put("type", "手机验证码预校验");
			root.put("@手机号", phoneNumber);
			root.put("@渠道", "大财神");
			root.put("@类型", type);
			root.put("@验证码", smsCode);

			// output fields
			root.put("@结果", "?");
			root.put("@结果描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【获取手机验证码】请求报文 (Build Get Phone SMS Code Request)
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @param type
	 *            类型
	 * @param isVoice
	 *            是否语音
	 * @param idCard
	 *            身份证号
	 * @return JSON 字符串，构建失败时返回 null
	 */
	public static String buildGetPhoneCodeRequest(String phoneNumber, String type, String isVoice, String idCard) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "personal");
			root.put("type", "获取手机验证码");
			root.put("@手机号", phoneNumber);
			root.put("@身份证号", idCard);
			root.put("@渠道", "大财神");
			root.put("@类型", type);

			root.put("@结果", "?");
			root.put("@结果描述", "?");
			// @是否更新客户端注册 is always "是", while isVoice is passed through unchanged as @是否发送语音验证.
			root.put("@是否更新客户端注册", "是");
			root.put("@是否发送语音验证", isVoice);
		} catch (JSONException e) {
			e.printStackTrace();
			// This is the only builder that returns null on JSONException, so callers must handle
			// null instead of a partial message.
			return null;
		}
		return root.toString();
	}

	/**
	 * 构建【风控-手机号变更任务创建】请求报文 (Build Risk Phone Change Task Request)
	 * 
	 * @param merchantCode
	 *            商户编号
	 * @param accessCredentials
	 *            访问凭证
	 * @param newPhone
	 *            变更后手机号
	 * @param smsCode
	 *            验证码
	 * @param changeType
	 *            任务类型
	 * @return JSON 字符串
	 */
	public static String buildRiskPhoneChangeTaskRequest(String merchantCode, String accessCredentials, String newPhone, String smsCode,
			String changeType) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "personal");
			// The personal-schema operation type is a Chinese name; changeType goes under @任务类型,
			// and @标识 is among the reply keys.
			root.put("type", "风控规则_手机号变更任务创建");
			root.put("@商户编号", merchantCode);
			root.put("@任务类型", changeType);
			root.put("@商户访问凭证", accessCredentials);
			root.put("@变更手机号", newPhone);
			root.put("@验证码", smsCode);

			// output fields
			root.put("@结果", "?");
			root.put("@结果描述", "?");
			root.put("@标识", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【消息-标记已读】请求报文 (Build Message Read Request)
	 * 
	 * @param userCode
	 *            商户编号(userNumber)
	 * @param token
	 *            商户访问凭证(accessCredentials)
	 * @param gid
	 *            消息唯一标识GID(messageGidVar)
	 * @param group
	 *            消息组(messageGroup)
	 * @param title
	 *            消息标题(messageTitle)
	 * @param readType
	 *            读取类型(allRead)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildMessageReadRequest(String userCode, String token, String gid, String group, String title, String readType) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantSystemMessageReadService");
			root.put("userNumber", userCode);
			root.put("accessCredentials", token);
			// gid, group and title identify the message, and readType is sent unchanged under
			// allRead.
			root.put("messageGidVar", gid);
			root.put("messageGroup", group);
			root.put("messageTitle", title);
			root.put("allRead", readType);

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【用户-添加银行卡】的请求报文 (Build Add Bank Card Request)
	 * 
	 * @param userCode
	 *            商户编号(userNumber)
	 * @param token
	 *            商户访问凭证(accessCredentials)
	 * @param cardHolderName
	 *            持卡人姓名(privateAccountName)
	 * @param cardNumber
	 *            卡号(privateAccount)
	 * @param publicUserName
	 *            公户名(publicAccountName)
	 * @param publicAcc
	 *            公户账号(publicAccount)
	 * @param distributeBank
	 *            发卡行(publicAccountBank)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildAddCardRequest(String userCode, String token, String cardHolderName, String cardNumber,
			String publicUserName, String publicAcc, String distributeBank) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantAddCardService");
			root.put("userNumber", userCode);
			root.put("accessCredentials", token);
			// Parameter names differ from the keys they fill: publicUserName, publicAcc and
			// distributeBank fill the public-account keys, while cardHolderName and cardNumber
			// fill privateAccountName and privateAccount.
			root.put("publicAccountName", publicUserName);
			root.put("publicAccount", publicAcc);
			root.put("publicAccountBank", distributeBank);
			root.put("privateAccountName", cardHolderName);
			root.put("privateAccount", cardNumber);

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【拍照请求】报文，固定请求凭证照与门头照 (Build Certificate Photo Request)
	 * 
	 * @return JSON 请求报文
	 */
	public static String buildCertificateCaptureRequest() {
		JSONObject root = new JSONObject();
		try {
			// The two photo names are fixed, so this request always asks for exactly those two
			// photos.
			String[] photoNames = new String[] { "凭证照", "门头照" };
			// The GID is the current time in milliseconds as text, so two calls in the same
			// millisecond share one GID; buildCertificateCaptureListRequest uses
			// AppUtils.randomUuid instead.
			root.put("拍照请求GID", "" + System.currentTimeMillis());
			JSONArray elements = new JSONArray();

			for (int i = 0; i < photoNames.length; i++) {
				JSONObject obj = new JSONObject();
				// Maximum and minimum counts are both 1, so each entry asks for exactly one
				// picture. The photo name doubles as the display name, and the camera type is
				// always "系统".
				obj.put("最大数量", 1);
				obj.put("最小数量", 1);
				obj.put("照片名称", photoNames[i]);
				obj.put("显示名称", photoNames[i]);
				obj.put("相机类型", "系统");
				elements.put(obj);
			}

			root.put("结果列表", elements);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【拍照请求】报文
	 * 
	 * @param requestList
	 *            请求的照片名称列表
	 * @return JSON 请求报文
	 */
	public static String buildCertificateCaptureListRequest(String[] requestList) {
		JSONObject root = new JSONObject();
		try {
			root.put("拍照请求GID", "" + AppUtils.randomUuid());
			JSONArray elements = new JSONArray();

			// One entry is made per name in order, so {"A", "B"} gives two entries and an empty
			// array gives an empty 结果列表. A null requestList throws NullPointerException, which is
			// not caught.
			for (int i = 0; i < requestList.length; i++) {
				JSONObject obj = new JSONObject();
				obj.put("最大数量", 1);
				obj.put("最小数量", 1);
				obj.put("照片名称", requestList[i]);
				obj.put("显示名称", requestList[i]);
				obj.put("相机类型", "系统");
				elements.put(obj);
			}

			root.put("结果列表", elements);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【刷新主界面数据】请求报文 (Build Main Interface Refresh Request)
	 * 
	 * @param userCode
	 *            商户编号
	 * @param token
	 *            访问凭证
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildMainRefreshRequest(Context context, String userCode, String token) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantManageRefreshMainService");
			root.put("userNumber", userCode);
			root.put("accessCredentials", token);
			root.put("appType", "android");
			// Only the app version comes from the Context; the reply keys below include counts and
			// amounts such as taskNum and extractableMoney.
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			root.put("fromChannel", "10000010008");
			root.put("channel", "商户版");

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("taskNum", "?");
			root.put("urgentLogo", "?");
			root.put("extractableMoney", "?");
			root.put("withdrawTask", "?");
			root.put("unbalancedMoney", "?");
			root.put("unreadMessages", "?");
			root.put("wealthValue", "?");
			root.put("wealthValueSwitch", "?");
			root.put("transfeTask", "?");
			root.put("transfeNotTask", "?");
			root.put("bankCardNum", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【任务列表】请求报文 (Build Task List Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildTaskListRequest(String userNumber, String accessCredentials) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantTaskListService");
			root.put("userNumber", userNumber);
			// Credentials are the only input; paging is not requested, and resultList and
			// totalNumber come back in the reply.
			root.put("accessCredentials", accessCredentials);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("resultList", "?");
			root.put("totalNumber", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【校验短信验证码】请求报文 (Build Check SMS Code Request)
	 */
	public static String buildCheckSmsCodeRequest(Context context, String phoneNumber, String scene, String smsCode) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantCheckSmsCodeService");
			root.put("phoneNumber", phoneNumber);
			root.put("fromChannel", "10000010008");
			root.put("channel", "商户版");
			root.put("appType", "android");
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));

			// The check scene goes under verifyType and the code under securityCode, while
			// buildGetSmsCodeRequest sends its scene under validateType.
			root.put("verifyType", scene);
			root.put("securityCode", smsCode);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【获取短信验证码】请求报文 (Build Get SMS Code Request)
	 */
	public static String buildGetSmsCodeRequest(String phone, String scene, String type) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantGetSmsCodeService");
			root.put("phoneNumber", phone);
			root.put("fromChannel", "10000010008");
			root.put("channel", "商户版");

			// scene and type are sent unchanged as validateType and issueType; no Context is
			// taken, so no app version is sent.
			root.put("validateType", scene);
			root.put("issueType", type);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【获取终端激活码】请求报文 (Build Activation Code Request)
	 */
	public static String buildActivationCodeRequest(String userNumber, String accessCredentials, String deviceNumber, String verificationType) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantGetTerminalActivationCodeService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			root.put("deviceNumber", deviceNumber);
			// deviceNumber selects the terminal, and verificationType passes through unchanged;
			// the activation code comes back under code.
			root.put("verificationType", verificationType);

			// output fields
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("code", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【修改或重置密码】的请求报文 (Build Reset Password Request)
	 * 
	 * @param phoneNumber
	 *            手机号(phoneNumber)
	 * @param oldPassword
	 *            原密码明文(password，底层做MD5)
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @param newPassword
	 *            新密码明文(newPassword和confirmNewPwd)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildResetPasswordRequest(String phoneNumber, String oldPassword, String userNumber,
			String accessCredentials, String newPassword) {
		JSONObject root = new JSONObject();
		try {
			// All three digests are made before the first put, so a null old or new password
			// throws NullPointerException out of the method. Only the new password gets the salted
			// form; the old one is sent as plain MD5 hex.
			String md5OldPwd = md5Hex(oldPassword);
			String md5NewPwd = md5Hex(newPassword);
			String saltedMd5NewPwd = saltedMd5(newPassword);

			root.put("schema", "miaoshua");
			root.put("type", "merchantResetPwdService");
			root.put("phoneNumber", phoneNumber);
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			root.put("password", md5OldPwd); // 原密码 MD5
			root.put("newPassword", md5NewPwd); // 新密码 MD5
			root.put("confirmNewPwd", md5NewPwd); // 确认新密码 MD5
			root.put("qd_password", saltedMd5NewPwd); // 新密码加盐 MD5

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【提现货款】的请求报文 (Build Withdraw Extract Payment Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildWithdrawExtractRequest(Context context, String userNumber, String accessCredentials) {
		JSONObject root = new JSONObject();
		try {
			// Parsed before any put, so bad location JSON returns "{}". Unlike
			// buildWithdrawRequest, this message sends no IMEI or IP.
			String positionInformation = AppUtils.getLocationJson(context);
			JSONObject pos = new JSONObject(positionInformation);

			root.put("schema", "miaoshua");
			root.put("type", "merchantWithdrawExtractPaymentforGoodsService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			root.put("appType", "android");
			root.put("appSystemNO", AppUtils.getOsVersion());
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			root.put("channel", "商户版");
			root.put("positionInformation", "10000010008");
			root.put("longitude", pos.get("longitude"));
			root.put("latitude", pos.get("latitude"));
			root.put("positionInformation", positionInformation);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			// The reply keys include CashWithdrawalAmount with a capital C, which differs from the
			// request key cashWithdrawalAmount used in buildWithdrawRequest.
			root.put("promptLanguage", "?");
			root.put("CashWithdrawalAmount", "?");
			root.put("cardList", "?");
			root.put("photograph", "?");
			root.put("orderGid", "?");
			root.put("automaticWithdrawal", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【用户-获取开户名与法人姓名】的请求报文 (Build Get Account Name Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildAccountNameRequest(Context context, String userNumber, String accessCredentials) {
		JSONObject root = new JSONObject();
		try {
			// Only credentials are sent; the reply carries registName and legalName.
			root.put("schema", "miaoshua");
			root.put("type", "merchantGetAccountNameService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("registName", "?");
			root.put("legalName", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【用户-获取银行卡列表】的请求报文 (Build Get Bank Card List Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildCardListRequest(String userNumber, String accessCredentials) {
		JSONObject root = new JSONObject();
		try {
			// Only credentials are sent; the card list comes back under bankCardList.
			root.put("schema", "miaoshua");
			root.put("type", "merchantGetCardListService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("bankCardList", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【更换手机号校验】的请求报文 (Build Change Phone Check Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param cardNo
	 *            卡号(cardNo)
	 * @param passWord
	 *            密码原文(passWord和qd_password)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildChangePhoneCheckRequest(String userNumber, String cardNo, String passWord) {
		JSONObject root = new JSONObject();
		try {
			// The salted digest here is taken over the MD5 hex text, so qd_password is MD5 of the
			// hex plus the suffix rather than of the plain password, which gives a different value
			// than login's qd_password for the same password.
			String pwd = md5Hex(passWord);
			String secretPwd = saltedMd5(pwd);

			root.put("schema", "miaoshua");
			root.put("type", "merchantChangePhoneCheckService");
			root.put("userNumber", userNumber);
			root.put("cardNo", cardNo);
			root.put("passWord", pwd);
			root.put("qd_password", secretPwd);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【修改收款方审核状态查询】的请求报文 (Build Modify Receipts State Query Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildReceiptsStateQueryRequest(Context context, String userNumber, String accessCredentials) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantModifyReceiptsStateQueryService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			// The Context supplies only the app version; the reply keys carry the audit result,
			// its time, its description and the new receipt name.
			root.put("appType", "android");
			root.put("appVersion", "" + AppUtils.getAppVersionName(context));
			root.put("channel", "商户版");

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("auditResult", "?");
			root.put("auditTime", "?");
			root.put("newReceiptName", "?");
			root.put("auditResultDescribe", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 生产展示【支付相关列表】的通信请求包 (Payment List Request)
	 */
	public static String buildPaymentListRequest(String userNumber, String paymentType) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantGetPaymentListService");
			// Sends only userNumber and paymentType with the fixed fromChannel; no
			// accessCredentials key is included in this message.
			root.put("userNumber", userNumber);
			root.put("fromChannel", "10000010008");
			root.put("paymentType", paymentType);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("resultList", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【设备-设备列表】的请求报文 (Build Device List Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildDeviceListRequest(String userNumber, String accessCredentials) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantDeviceListService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			// deviceType is fixed to "标准POS", so the list only ever asks for that device type.
			root.put("deviceType", "标准POS");

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
			root.put("bindingNum", "?");
			root.put("bindingList", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【修改手机号】的请求报文 (Build Update Phone Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param phoneNumber
	 *            手机号(phoneNumber)
	 * @param securityCode
	 *            验证码(securityCode)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildUpdatePhoneRequest(String userNumber, String phoneNumber, String securityCode) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantUpdatePhoneService");
			root.put("userNumber", userNumber);
			root.put("phoneNumber", phoneNumber);
			root.put("securityCode", securityCode);
			// verifyType is always "ChangePhoneNO", the same key that buildCheckSmsCodeRequest
			// fills from its scene argument.
			root.put("verifyType", "ChangePhoneNO");
			root.put("appType", "android");

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * 构建【用户-银行卡管理】的请求报文 (Build Bank Card Management Request)
	 * 
	 * @param userNumber
	 *            商户编号(userNumber)
	 * @param accessCredentials
	 *            商户访问凭证(accessCredentials)
	 * @param direction
	 *            操作类型(implementType)
	 * @param logGid
	 *            银行卡记录标识(logGid)
	 * @return 封装后的请求 JSON 字符串
	 */
	public static String buildBankCardManagementRequest(String userNumber, String accessCredentials, String direction, String logGid) {
		JSONObject root = new JSONObject();
		try {
			root.put("schema", "miaoshua");
			root.put("type", "merchantBankCardManagementService");
			root.put("userNumber", userNumber);
			root.put("accessCredentials", accessCredentials);
			// direction is sent unchanged under implementType, and logGid names the card record it
			// acts on.
			root.put("implementType", direction);
			root.put("logGid", logGid);

			// placeholders
			root.put("retCode", "?");
			root.put("retMsg", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}
}
