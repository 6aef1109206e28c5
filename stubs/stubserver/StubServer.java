/*
 * Stand-in for the app's server (not part of the app): a small HTTP server on the loopback
 * interface that answers the requests RequestBuilder builds, the photo upload, the update download
 * and the customer's side of a pay order, from state kept in memory and seeded from seed.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every route runs inside wrap under one lock on this object, the same lock the public photos,
 * reviewReceipt and smsCode take, so the in-memory maps and the seeded merchant JSON change one
 * request at a time. JSON posts reach dispatch, which answers with retCode, or personal, which
 * answers with 结果. Most of these requests need the ticket that login stores in tickets. Uploads
 * fill uploads, which hasPhotos checks before a photo task is accepted. qrPayment and scanPayment
 * register orders that handlePay, payStatus and repeal then read, and pay moves an order's money
 * into unbalancedMoney.
 */
public class StubServer {

	/** The constant RequestBuilder.saltedMd5 appends to a password before hashing it. */
	private static final String SALT = "<PASSWORD_SALT_PLACEHOLDER>";
	private static final int PAGE_SIZE = 10;
	private static final int MAX_FAILURES = 3;
	private static final String UNKNOWN_TICKET = "登录已失效，请重新登录";
	/** The customer's wallet: an order above it fails to pay. */
	private static final BigDecimal CUSTOMER_BALANCE = new BigDecimal("5000");
	/** A scanned payment code pays at once up to this; above it the customer confirms (GET /pay/<orderId>). */
	private static final BigDecimal PASSWORD_FREE = new BigDecimal("1000");

	private final HttpServer http;
	private final int port;
	private final JSONObject seed;
	private final JSONArray merchants;
	private final Random random = new Random();
	private final Map<String, String> tickets = new HashMap<String, String>(); // userNumber -> ticket
	private final Map<String, String> smsCodes = new HashMap<String, String>(); // phone|purpose -> code
	private final Set<String> verified = new HashSet<String>(); // phone|purpose whose code was checked
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>(); // orderId -> trade row
	private final Map<String, JSONObject> orderMerchant = new HashMap<String, JSONObject>();
	private final Set<String> customerCodes = new HashSet<String>(); // payment codes issued to customers
	private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	private final byte[] updateFile;
	/**
	 * Every generated id (cards, tasks, trades, orders, withdrawals) takes its number from this
	 * counter; each use pre-increments, so the first id ends in 100001.
	 */
	private int serial = 100000;

	private interface Route {
		void handle(HttpExchange ex) throws Exception;
	}

	private StubServer(int port) throws Exception {
		String path = System.getProperty("shanghuban.seed", "stubs/stubserver/seed.json");
		seed = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		merchants = seed.getJSONArray("merchants");
		for (int i = 0; i < merchants.length(); i++) {
			JSONObject m = merchants.getJSONObject(i);
			String plain = m.getString("password");
			// Login compares pwdMd5 with passWord and pwdSalted with qd_password; failures counts
			// wrong attempts toward MAX_FAILURES.
			put(m, "pwdMd5", md5(plain), "pwdSalted", md5(plain + SALT), "failures", 0);
		}
		JSONObject update = seed.getJSONObject("update");
		updateFile = new byte[update.getInt("size")];
		// Seeding with the version's hashCode gives the same bytes on every start with that
		// version, and so the same md5 from updateCheck.
		new Random(update.getString("version").hashCode()).nextBytes(updateFile);

		// With port 0 the system picks a free port; getPort reports the port actually bound.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.port = http.getAddress().getPort();
		http.createContext("/app", wrap(new Route() {
			public void handle(HttpExchange ex) throws Exception { handleJson(ex); }
		}));
		http.createContext("/update", wrap(new Route() {
			public void handle(HttpExchange ex) throws Exception { handleJson(ex); }
		}));
		http.createContext("/upload", wrap(new Route() {
			public void handle(HttpExchange ex) throws Exception { handleUpload(ex); }
		}));
		http.createContext("/files/", wrap(new Route() {
			public void handle(HttpExchange ex) throws Exception { handleFile(ex); }
		}));
		http.createContext("/pay/", wrap(new Route() {
			public void handle(HttpExchange ex) throws Exception { handlePay(ex); }
		}));
		http.createContext("/customer/code", wrap(new Route() {
			public void handle(HttpExchange ex) throws Exception { handleCustomerCode(ex); }
		}));
		http.start();
		log("listening on http://localhost:" + this.port);
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start: " + e, e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return port;
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("shanghuban.port", 18686));
	}

	// ---------------------------------------------------------------- HTTP

	private HttpHandler wrap(final Route route) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					synchronized (StubServer.this) {
						route.handle(ex);
					}
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain;charset=UTF-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		};
	}

	private void handleJson(HttpExchange ex) throws Exception {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain;charset=UTF-8", new byte[0]);
			return;
		}
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
		if (!body.startsWith("{")) {
			// a form-encoded body: take the parameter that holds the JSON
			for (String pair : body.split("&")) {
				// A pair with no '=' has indexOf -1, so the whole pair is decoded; if several
				// values start with '{', the last one is used.
				String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
				if (value.startsWith("{")) {
					body = value;
				}
			}
		}
		JSONObject req = new JSONObject(body);
		String type = req.optString("type", req.optString("@api_name", req.optString("@type")));
		JSONObject reply = "personal".equals(req.optString("schema")) ? personal(type, req) : dispatch(type, req, host(ex));
		log(type + " -> " + reply.optString("retCode", reply.optString("结果", reply.optString("has_update")))
				+ " " + reply.optString("retMsg", reply.optString("结果描述")));
		send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Photo upload (PhotoUploader): multipart text parts, then the file part "photo". */
	private void handleUpload(HttpExchange ex) throws Exception {
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = contentType == null ? "" : contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] body = readAll(ex.getRequestBody());
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
		Map<String, String> fields = new HashMap<String, String>();
		byte[] photo = null;
		String fileName = "";
		int pos = indexOf(body, delimiter, 0);
		// Stops at the closing delimiter, whose boundary is followed by '-', or when too few bytes
		// remain after the delimiter for its CRLF.
		while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
			int headStart = pos + delimiter.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8), headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				fileName = file.group(1);
				photo = data;
			} else {
				Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(headers);
				if (name.find()) {
					fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			// next points at the CRLF before the next delimiter; skipping two bytes lands on that
			// delimiter.
			pos = next + 2;
		}
		String userCode = fields.containsKey("appNO") ? fields.get("appNO") : "";
		String result;
		if (photo == null || photo.length == 0) {
			result = "0001";
		} else if (merchantBy("userNumber", userCode) == null) {
			result = "0002";
		} else {
			JSONObject req = new JSONObject(fields.containsKey("req") ? fields.get("req") : "{}");
			// hasPhotos and photos find these entries by the userNumber/photoFlag/ prefix, so the
			// photo flag here must equal the URL a later submit sends.
			String key = userCode + "/" + req.optString("@photoFlag") + "/" + req.optString("@photoType") + "/" + fileName;
			uploads.put(key, photo);
			log("photo stored: " + key + " (" + photo.length + " bytes)");
			result = "0000";
		}
		JSONObject reply = put(new JSONObject(), "@请求响应码", result, "@请求响应描述",
				"0000".equals(result) ? "上传成功" : "0001".equals(result) ? "缺少照片" : "商户不存在");
		send(ex, 200, "application/json;charset=UTF-8", (reply.toString() + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The update file, with HEAD and Range (206) as FileDownloader/HttpDownloader use them; the share thumbnail. */
	private void handleFile(HttpExchange ex) throws Exception {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		if (name.equals("share_thumb.png")) { // the shared page's thumbnail (More tab's share)
			BufferedImage thumb = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(thumb, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
			return;
		}
		if (!name.equals(seed.getJSONObject("update").getString("file"))) {
			send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int length = updateFile.length;
		int from = 0;
		int to = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			// With a 1000-byte file, bytes=100- gives from 100 and to 999 and a 206 with
			// Content-Range bytes 100-999/1000; bytes=1000- makes from exceed to and answers 416.
			String[] ends = range.substring(6).split("-", -1);
			from = ends[0].isEmpty() ? 0 : Integer.parseInt(ends[0].trim());
			to = ends[1].isEmpty() ? length - 1 : Math.min(Integer.parseInt(ends[1].trim()), length - 1);
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain;charset=UTF-8", new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, to - from + 1);
		OutputStream out = ex.getResponseBody();
		out.write(updateFile, from, to - from + 1);
		out.close();
	}

	/** The customer opens the QR link of an order to pay it. */
	private void handlePay(HttpExchange ex) throws Exception {
		String orderId = ex.getRequestURI().getPath().substring("/pay/".length());
		JSONObject trade = orders.get(orderId);
		int code = 200;
		String text;
		if (trade == null) {
			code = 404;
			text = "订单不存在";
		} else if ("撤销成功".equals(trade.getString("tradeState"))) {
			code = 409;
			text = "订单已撤销，无法支付";
		} else if ("支付成功".equals(trade.getString("tradeState"))) {
			text = "订单已支付";
		} else if (money(trade.getString("tradeMoney")).compareTo(CUSTOMER_BALANCE) > 0) {
			trade.put("tradeState", "支付失败");
			code = 402;
			text = "余额不足，支付失败";
		} else {
			pay(orderId);
			text = "支付成功，金额 " + trade.getString("tradeMoney") + " 元";
		}
		log("customer pays " + orderId + ": " + text);
		send(ex, code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** A customer's payment code, as a wallet would show it; only such codes can be paid by scanning. */
	private void handleCustomerCode(HttpExchange ex) throws Exception {
		String code = "13" + digits(16);
		customerCodes.add(code);
		log("payment code issued to customer: " + code);
		send(ex, 200, "text/plain;charset=UTF-8", code.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- miaoshua / universal requests

	private JSONObject dispatch(String type, JSONObject req, String host) throws Exception {
		JSONObject m = null;
		// login sends accessCredentials as an output; reset password also serves the 0007 path
		if (req.has("accessCredentials") && !"merchartloginservice".equals(type) && !"merchantResetPwdService".equals(type)) {
			m = auth(req.optString("userNumber"), req.optString("accessCredentials"));
			if (m == null) {
				return ret("merchantManageRefreshMainService".equals(type) ? "0019" : "0001", UNKNOWN_TICKET);
			}
		}
		if ("merchartloginservice".equals(type)) {
			return login(req, host);
		} else if ("check_shell_version".equals(type)) {
			return updateCheck(req, host);
		} else if ("merchantManageRefreshMainService".equals(type)) {
			return mainRefresh(m);
		} else if ("merchantGetPaymentListService".equals(type)) {
			return paymentList(req);
		} else if ("merchantTaskListService".equals(type)) {
			JSONArray tasks = m.getJSONArray("tasks");
			return put(ok("查询成功"), "resultList", tasks, "totalNumber", String.valueOf(tasks.length()));
		} else if (("merchantTakePhotosService".equals(type) || "merchantAdjustSingleService".equals(type))
				&& !hasPhotos(m, req.optString("URL"))) {
			return ret("0004", "未收到照片，请重新上传");
		} else if ("merchantTakePhotosService".equals(type)) {
			if ("修改小票".equals(req.optString("taskName"))) {
				put(m.getJSONObject("receipt"), "auditResult", "0", "auditTime", now(), "newReceiptName",
						req.optString("receiptName"), "auditResultDescribe", "审核中");
				return ok("提交成功，请等待审核");
			}
			return submitTask(m, req);
		} else if ("merchantAdjustSingleService".equals(type)) {
			return submitTask(m, req);
		} else if ("merchantModifyReceiptsStateQueryService".equals(type)) {
			JSONObject receipt = m.getJSONObject("receipt");
			return put(ok("查询成功"), "auditResult", receipt.getString("auditResult"), "auditTime", receipt.getString("auditTime"),
					"newReceiptName", receipt.getString("newReceiptName"), "auditResultDescribe", receipt.getString("auditResultDescribe"));
		} else if ("merchantSystemMessageListService".equals(type)) {
			JSONArray messages = m.getJSONArray("messages");
			return put(ok("查询成功"), "rowCount", String.valueOf(messages.length()), "resultList", page(messages, req.optString("number")));
		} else if ("merchantSystemMessageReadService".equals(type)) {
			return messageRead(m, req);
		} else if ("merchantWithdrawExtractPaymentforGoodsService".equals(type)) {
			issueCode(m.getString("phone"), "提现", false); // the verify screen only counts down for this code
			return put(ok("查询成功"), "promptLanguage", "提现资金预计1个工作日内到账", "CashWithdrawalAmount", m.getString("extractableMoney"),
					"cardList", m.getJSONArray("cards"), "photograph", "0", "orderGid", "WD" + (++serial),
					"automaticWithdrawal", m.getString("autoWithdraw"));
		} else if ("merchantWithdrawService".equals(type)) {
			return withdraw(m, req);
		} else if ("merchantT2WithdrawalSwitchService".equals(type)) {
			String state = req.optString("AUTOWithdrawState");
			if (!"1".equals(state) && !"0".equals(state)) {
				return ret("0002", "参数有误");
			}
			m.put("autoWithdraw", state);
			return put(ok("设置成功"), "AUTOWithdrawState", state);
		} else if ("merchantGetAccountNameService".equals(type)) {
			JSONObject names = put(new JSONObject(), "legalName", m.getString("legalName"), "registName", m.getString("registName"));
			return put(ok("查询成功"), "username", new JSONArray().put(names), "legalName", m.getString("legalName"),
					"registName", m.getString("registName"));
		} else if ("merchantGetCardListService".equals(type)) {
			return put(ok("查询成功"), "bankCardList", m.getJSONArray("cards"));
		} else if ("merchantAddCardService".equals(type)) {
			return addCard(m, req);
		} else if ("merchantBankCardManagementService".equals(type)) {
			return manageCard(m, req);
		} else if ("merchantDeviceListService".equals(type)) {
			JSONArray list = new JSONArray();
			JSONArray devices = m.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				if (matches(req, devices.getJSONObject(i), "deviceType")) {
					list.put(devices.getJSONObject(i));
				}
			}
			return put(ok("查询成功"), "bindingNum", String.valueOf(list.length()), "bindingList", list);
		} else if ("merchantGetTerminalActivationCodeService".equals(type)) {
			return activationCode(m, req);
		} else if ("merchantTradeQueryService".equals(type)) {
			return tradeQuery(m, req);
		} else if ("merchantWeChatPaymentLordEsauService".equals(type)) {
			return qrPayment(m, req, host);
		} else if ("merchantWeChatScanCodePaymentService".equals(type)) {
			return scanPayment(m, req);
		} else if ("merchantWeChatScanCodeStatusQueryService".equals(type)) {
			return payStatus(m, req, host);
		} else if ("merchantWeChatPaymentAUTORepealService".equals(type)) {
			return repeal(m, req);
		} else if ("merchantGetSmsCodeService".equals(type)) {
			return getSmsCode(req);
		} else if ("merchantCheckSmsCodeService".equals(type)) {
			return checkCode(req.optString("phoneNumber"), req.optString("verifyType"), req.optString("securityCode"))
					? ok("验证成功") : ret("0002", "验证码错误");
		} else if ("merchantFindPasswordService".equals(type)) {
			return findPassword(req);
		} else if ("merchantResetPwdService".equals(type)) {
			return resetPassword(req);
		} else if ("merchantChangePhoneCheckService".equals(type)) {
			return changePhoneCheck(req);
		} else if ("merchantUpdatePhoneService".equals(type)) {
			return updatePhone(req);
		}
		return ret("9999", "未知的请求类型：" + type);
	}

	private JSONObject login(JSONObject req, String host) throws Exception {
		JSONObject m = merchantBy("phone", req.optString("accountNumber"));
		if (m == null) {
			return ret("0001", "账号或密码错误");
		}
		// Once failures reaches MAX_FAILURES the account stays locked even for the right password,
		// until setPassword resets failures through findPassword or resetPassword.
		if (m.getInt("failures") >= MAX_FAILURES) {
			return ret("0008", "密码错误次数过多，请找回密码");
		}
		if (!m.getString("pwdMd5").equals(req.optString("passWord"))
				|| (m.has("pwdSalted") && !m.getString("pwdSalted").equals(req.optString("qd_password")))) {
			int failures = m.getInt("failures") + 1;
			m.put("failures", failures);
			return failures >= MAX_FAILURES ? ret("0008", "密码错误次数过多，请找回密码")
					: ret("0001", "账号或密码错误，还可尝试" + (MAX_FAILURES - failures) + "次");
		}
		m.put("failures", 0);
		if (m.optBoolean("mustChangePassword")) {
			return ret("0007", "首次登录请修改密码");
		}
		String ticket = UUID.randomUUID().toString().replace("-", "");
		tickets.put(m.getString("userNumber"), ticket);
		JSONObject update = seed.getJSONObject("update");
		// Any difference from the seed version counts as newer; the versions are compared as
		// strings, not ordered.
		boolean newer = !update.getString("version").equals(req.optString("appVersion"));
		return put(ok("登录成功"), "userNumber", m.getString("userNumber"), "accessCredentials", ticket,
				"userName", m.getString("userName"), "isNewVersion", newer ? "1" : "0",
				"isForceUpdate", newer && "2".equals(update.getString("updateType")) ? "1" : "0",
				"describe", newer ? update.getString("tip") : "", "DAddress", newer ? fileUrl(host) : "");
	}

	/** check_shell_version: the reply keys are read without the "@" and lower-cased. */
	private JSONObject updateCheck(JSONObject req, String host) throws Exception {
		JSONObject update = seed.getJSONObject("update");
		boolean newer = !update.getString("version").equals(req.optString("@shell_version"));
		return put(new JSONObject(), "api_name_out", "check_shell_version", "has_update", newer ? "1" : "0",
				"download_url", newer ? fileUrl(host) : "", "md5", newer ? hex(MessageDigest.getInstance("MD5").digest(updateFile)) : "",
				"new_shell_version", update.getString("version"), "update_type", newer ? update.getString("updateType") : "0",
				"update_tip", newer ? update.getString("tip") : "",
				"版本大小", newer ? String.format("%.2fM", updateFile.length / 1048576.0) : "");
	}

	private JSONObject mainRefresh(JSONObject m) throws Exception {
		int taskNum = 0;
		JSONArray tasks = m.getJSONArray("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			String state = tasks.getJSONObject(i).getString("任务状态");
			// Tasks in state 0, -1 or -2 count as open; tasks in any other state are left out of
			// taskNum.
			if ("0".equals(state) || "-1".equals(state) || "-2".equals(state)) {
				taskNum++;
			}
		}
		int unread = 0;
		JSONArray messages = m.getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++) {
			if (!"1".equals(messages.getJSONObject(i).getString("阅读标识"))) {
				unread++;
			}
		}
		JSONObject latest = messages.length() > 0 ? messages.getJSONObject(0) : new JSONObject();
		BigDecimal total = money(m.getString("extractableMoney")).add(money(m.getString("unbalancedMoney")))
				.add(money(m.getString("frozenMoney")));
		return put(ok("查询成功"), "totalMoney", fmt(total), "extractableMoney", m.getString("extractableMoney"),
				"unbalancedMoney", m.getString("unbalancedMoney"), "frozenMoney", m.getString("frozenMoney"),
				"wealthValue", m.getString("wealthValue"), "wealthValueSwitch", m.getString("wealthValueSwitch"),
				"urgentRedEnvelopeNum", m.getString("urgentRedEnvelopeNum"), "urgentLogo", "0", "withdrawTask", "0",
				"transfeTask", "0", "transfeNotTask", "0", "taskNum", String.valueOf(taskNum),
				"unreadMessages", String.valueOf(unread), "bankCardNum", String.valueOf(m.getJSONArray("cards").length()),
				"automaticWithdrawalState", m.getString("autoWithdraw"), "messageTitle", latest.optString("messageTittle"),
				"messageContent", latest.optString("messageContent"), "insertTime", latest.optString("发送时间"),
				"messageContentURL", latest.optString("url"), "resultList1", new JSONArray().put(m.getJSONObject("store")));
	}

	private JSONObject paymentList(JSONObject req) throws Exception {
		if (merchantBy("userNumber", req.optString("userNumber")) == null) {
			return ret("0001", "商户不存在");
		}
		JSONArray modes = seed.getJSONArray("payModes");
		JSONArray list = new JSONArray();
		for (int i = 0; i < modes.length(); i++) {
			JSONObject mode = modes.getJSONObject(i);
			// paymentTypes is matched as a substring; a request without paymentType searches for
			// "-".
			if (mode.getString("paymentTypes").contains(req.optString("paymentType", "-"))) {
				list.put(put(new JSONObject(), "支付方式", mode.getString("支付方式"), "LOGO", mode.getString("LOGO"),
						"可用标识", mode.getString("可用标识")));
			}
		}
		return put(ok("查询成功"), "resultList", list);
	}

	private JSONObject submitTask(JSONObject m, JSONObject req) throws Exception {
		JSONObject task = find(m.getJSONArray("tasks"), "订单号", req.optString("orderId"));
		if (task == null) {
			return ret("0002", "任务不存在");
		}
		String state = task.getString("任务状态");
		// States 10, 1 and 3 block a resubmit; a submit moves the task to 10 and clears its
		// failure reason.
		if ("10".equals(state) || "1".equals(state) || "3".equals(state)) {
			return ret("0003", "该任务当前不可提交");
		}
		put(task, "任务状态", "10", "失败原因", "");
		return ok("提交成功，请等待审核");
	}

	private JSONObject messageRead(JSONObject m, JSONObject req) throws Exception {
		JSONArray messages = m.getJSONArray("messages");
		if ("1".equals(req.optString("allRead"))) {
			for (int i = 0; i < messages.length(); i++) {
				messages.getJSONObject(i).put("阅读标识", "1");
			}
			return ok("操作成功");
		}
		JSONObject message = find(messages, "logGid", req.optString("messageGidVar"));
		if (message == null) {
			return ret("0002", "消息不存在");
		}
		message.put("阅读标识", "1");
		return ok("操作成功");
	}

	private JSONObject withdraw(JSONObject m, JSONObject req) throws Exception {
		BigDecimal amount = money(req.optString("cashWithdrawalAmount"));
		BigDecimal balance = money(m.getString("extractableMoney"));
		if (find(m.getJSONArray("cards"), "logGid", req.optString("logGid")) == null) {
			return ret("0002", "请选择提现银行卡");
		}
		// money turns unparsable text into zero, so a missing or malformed amount fails the signum
		// test.
		if (amount.signum() <= 0 || amount.compareTo(balance) > 0) {
			return ret("0002", "提现金额有误或超出可提现余额");
		}
		m.put("extractableMoney", fmt(balance.subtract(amount)));
		JSONObject trade = addTrade(m, "提现到银行卡", amount, "结算成功");
		return put(ok("提现申请已受理"), "resultList", new JSONArray().put(trade));
	}

	private JSONObject addCard(JSONObject m, JSONObject req) throws Exception {
		boolean company = !req.optString("publicAccount").isEmpty();
		String account = req.optString(company ? "publicAccount" : "privateAccount").replace(" ", "");
		String name = req.optString(company ? "publicAccountName" : "privateAccountName");
		JSONArray cards = m.getJSONArray("cards");
		if (account.length() < 8 || name.isEmpty()) {
			return ret("0002", "请填写正确的开户名和银行卡号");
		}
		if (find(cards, "银行卡号", account) != null) {
			return ret("0002", "该银行卡已添加");
		}
		String bank = company ? req.optString("publicAccountBank") : "";
		JSONObject bins = seed.getJSONObject("bankBins");
		// The loop ends once bank is set, so the first matching bin in the seed object's key order
		// names the bank; a company account that sends publicAccountBank skips the loop.
		for (Iterator<String> it = bins.keys(); bank.isEmpty() && it.hasNext();) {
			String bin = it.next();
			if (account.startsWith(bin)) {
				bank = bins.getString(bin);
			}
		}
		bank = bank.isEmpty() ? "银行卡" : bank;
		cards.put(put(new JSONObject(), "银行卡号", account, "logGid", "CARD" + (++serial),
				"银行卡开户行名称", bank, "银行卡类型", company ? "对公账户" : "借记卡",
				"优先级", cards.length() == 0 ? "0" : "1", "对公账号标识", company ? "1" : "0", "持卡人姓名", name));
		return put(ok("添加成功"), "银行卡开户行名称", bank);
	}

	private JSONObject manageCard(JSONObject m, JSONObject req) throws Exception {
		JSONArray cards = m.getJSONArray("cards");
		JSONObject card = find(cards, "logGid", req.optString("logGid"));
		if (card == null) {
			return ret("0002", "银行卡不存在");
		}
		if ("1".equals(req.optString("implementType"))) {
			remove(cards, card);
			// Deleting the priority-0 card promotes the first remaining card, so one card stays
			// the default while any remain.
			if ("0".equals(card.getString("优先级")) && cards.length() > 0) {
				cards.getJSONObject(0).put("优先级", "0");
			}
			return ok("删除成功");
		} else if ("2".equals(req.optString("implementType"))) {
			for (int i = 0; i < cards.length(); i++) {
				cards.getJSONObject(i).put("优先级", cards.getJSONObject(i) == card ? "0" : "1");
			}
			return ok("设置成功");
		}
		return ret("0002", "参数有误");
	}

	private JSONObject activationCode(JSONObject m, JSONObject req) throws Exception {
		String deviceNo = req.optString("deviceNumber").trim();
		String action = req.optString("verificationType");
		JSONArray devices = m.getJSONArray("devices");
		JSONObject device = find(devices, "deviceNo", deviceNo);
		if (deviceNo.isEmpty()) {
			return ret("0002", "请输入设备号");
		} else if ("激活".equals(action)) {
			if (device != null) {
				return ret("0002", "该设备已绑定");
			}
			for (int i = 0; i < merchants.length(); i++) {
				if (find(merchants.getJSONObject(i).getJSONArray("devices"), "deviceNo", deviceNo) != null) {
					return ret("0002", "该设备已被其他商户绑定");
				}
			}
			devices.put(put(new JSONObject(), "deviceNo", deviceNo, "deviceType", "标准POS"));
		} else if ("注销".equals(action)) {
			if (device == null) {
				return ret("0002", "该设备未绑定");
			}
			remove(devices, device);
		} else {
			return ret("0002", "参数有误");
		}
		String code = digits(8);
		log(action + " code for device " + deviceNo + ": " + code);
		return put(ok(action + "码已生成"), "code", code);
	}

	private JSONObject tradeQuery(JSONObject m, JSONObject req) throws Exception {
		String begin = req.optString("beginTime").replaceAll("\\D", "");
		String end = req.optString("endTime").replaceAll("\\D", "");
		BigDecimal min = money(req.optString("minimumMoney", "0"));
		BigDecimal max = req.optString("maximumMoney").isEmpty() ? null : money(req.optString("maximumMoney"));
		JSONArray trades = m.getJSONArray("transactions");
		JSONArray hits = new JSONArray();
		for (int i = 0; i < trades.length(); i++) {
			JSONObject t = trades.getJSONObject(i);
			// The first eight digits of tradeTime are yyyyMMdd; begin and end are cut the same
			// way, and one with fewer than eight digits leaves that side of the range open.
			String day = t.getString("tradeTime").replaceAll("\\D", "").substring(0, 8);
			BigDecimal amount = money(t.getString("tradeMoney"));
			if (matches(req, t, "deviceType") && matches(req, t, "deviceNumber") && matches(req, t, "tradeState")
					&& matches(req, t, "trDeviceType") && (begin.length() < 8 || day.compareTo(begin.substring(0, 8)) >= 0)
					&& (end.length() < 8 || day.compareTo(end.substring(0, 8)) <= 0) && amount.compareTo(min) >= 0
					&& (max == null || amount.compareTo(max) <= 0)) {
				hits.put(t);
			}
		}
		return put(ok("查询成功"), "resultList", page(hits, req.optString("pageNumber")), "totalNumber", String.valueOf(hits.length()));
	}

	/** The merchant shows a QR code; the customer pays by opening its link (handlePay). */
	private JSONObject qrPayment(JSONObject m, JSONObject req, String host) throws Exception {
		BigDecimal amount = money(req.optString("money"));
		if (amount.signum() <= 0) {
			return put(ret("0002", "金额有误"), "reason", "金额有误");
		}
		String handler = req.optString("handlerType");
		String orderId = newOrder(m, handler.contains("支付宝") ? "支付宝支付" : handler.contains("京东") ? "京东支付" : "微信支付", amount);
		return put(ok("下单成功"), "orderId", orderId, "QRCodeLink", "http://" + host + "/pay/" + orderId);
	}

	/** The merchant scans the customer's payment code; only a code issued by handleCustomerCode pays. */
	private JSONObject scanPayment(JSONObject m, JSONObject req) throws Exception {
		BigDecimal amount = money(req.optString("money"));
		if (amount.signum() <= 0) {
			return ret("0002", "金额有误");
		}
		// Removing the code makes each issued payment code single-use, whether or not the order is
		// then paid.
		if (!customerCodes.remove(req.optString("authorizationCode").trim())) {
			return ret("0002", "付款码无效，请顾客刷新付款码后重试");
		}
		String orderId = newOrder(m, "微信支付", amount);
		if (amount.compareTo(PASSWORD_FREE) <= 0) {
			pay(orderId);
		}
		return put(ok("交易处理中"), "orderId", orderId);
	}

	private JSONObject payStatus(JSONObject m, JSONObject req, String host) throws Exception {
		String orderId = req.optString("orderId");
		JSONObject trade = orders.get(orderId);
		// orderMerchant is compared by identity, so one merchant can neither query nor cancel
		// another merchant's order.
		if (trade == null || orderMerchant.get(orderId) != m) {
			return ret("0002", "订单不存在");
		}
		String state = trade.getString("tradeState");
		if ("支付失败".equals(state)) {
			return put(ret("0004", state), "weChatInformState", state, "reason", "顾客余额不足");
		}
		boolean waiting = "未支付".equals(state);
		return put(ok("查询成功"), "weChatInformState", waiting ? "等待支付" : state,
				"QRCodeLinkAdd", waiting ? "http://" + host + "/pay/" + orderId : "", "reason", waiting ? "等待顾客支付" : "");
	}

	private JSONObject repeal(JSONObject m, JSONObject req) throws Exception {
		String orderId = req.optString("orderId");
		JSONObject trade = orders.get(orderId);
		if (trade == null || orderMerchant.get(orderId) != m) {
			return ret("0002", "订单不存在");
		}
		if ("撤销成功".equals(trade.getString("tradeState"))) {
			return ret("0003", "订单已撤销");
		}
		if ("支付成功".equals(trade.getString("tradeState"))) {
			// Cancelling a paid order takes its amount back out of unbalancedMoney, undoing pay.
			m.put("unbalancedMoney", fmt(money(m.getString("unbalancedMoney")).subtract(money(trade.getString("tradeMoney")))));
		}
		trade.put("tradeState", "撤销成功");
		return ok("撤销成功");
	}

	private JSONObject getSmsCode(JSONObject req) throws Exception {
		String phone = req.optString("phoneNumber");
		String purpose = req.optString("validateType");
		boolean registered = merchantBy("phone", phone) != null;
		if (!phone.matches("1\\d{10}")) {
			return ret("0002", "手机号格式有误");
		} else if ("找回密码".equals(purpose) && !registered) {
			return ret("0001", "该手机号未注册");
		} else if ("ChangePhoneNO".equals(purpose) && registered) {
			return ret("0002", "该手机号已被使用");
		}
		issueCode(phone, purpose, false);
		return ok("验证码已发送");
	}

	private JSONObject findPassword(JSONObject req) throws Exception {
		String phone = req.optString("phoneNumber");
		JSONObject m = merchantBy("phone", phone);
		String password = req.optString("newPassword");
		if (m == null) {
			return ret("0001", "该手机号未注册");
		} else if (!verified.contains(phone + "|找回密码")) {
			return ret("0002", "请先验证短信验证码");
		} else if (password.isEmpty() || !password.equals(req.optString("confirmNewPwd"))) {
			return ret("0002", "两次输入的密码不一致");
		}
		// The verified mark is spent here, so a second reset needs a fresh code check.
		verified.remove(phone + "|找回密码");
		// only the md5 form is sent here, so the salted form is not checked until it is set again
		m.remove("pwdSalted");
		setPassword(m, password);
		return ok("密码重置成功，请重新登录");
	}

	private JSONObject resetPassword(JSONObject req) throws Exception {
		String old = req.optString("password");
		JSONObject m = auth(req.optString("userNumber"), req.optString("accessCredentials"));
		if (m == null) {
			m = merchantBy("phone", req.optString("phoneNumber"));
		}
		for (int i = 0; m == null && i < merchants.length(); i++) {
			// after a 0007 login answer the app holds neither ticket nor phone yet
			JSONObject candidate = merchants.getJSONObject(i);
			if (candidate.optBoolean("mustChangePassword") && candidate.getString("pwdMd5").equals(old)) {
				m = candidate;
			}
		}
		String password = req.optString("newPassword");
		if (m == null || !m.getString("pwdMd5").equals(old)) {
			return ret("0001", "原密码错误");
		} else if (password.isEmpty() || !password.equals(req.optString("confirmNewPwd"))) {
			return ret("0002", "两次输入的密码不一致");
		} else if (password.equals(old)) {
			return ret("0002", "新密码不能与原密码相同");
		}
		// qd_password is stored as the new salted form, so the next login checks both forms again.
		m.put("pwdSalted", req.optString("qd_password"));
		setPassword(m, password);
		return ok("密码修改成功，请重新登录");
	}

	private JSONObject changePhoneCheck(JSONObject req) throws Exception {
		JSONObject m = merchantBy("userNumber", req.optString("userNumber"));
		if (m == null) {
			return ret("0001", UNKNOWN_TICKET);
		} else if (!m.getString("idCard").equalsIgnoreCase(req.optString("cardNo").trim())) {
			return ret("0002", "身份证号不正确");
		} else if (!m.getString("pwdMd5").equals(req.optString("passWord"))) {
			return ret("0002", "登录密码不正确");
		}
		verified.add(m.getString("userNumber") + "|身份验证");
		return ok("验证成功");
	}

	private JSONObject updatePhone(JSONObject req) throws Exception {
		JSONObject m = merchantBy("userNumber", req.optString("userNumber"));
		String phone = req.optString("phoneNumber");
		if (m == null) {
			return ret("0001", UNKNOWN_TICKET);
		} else if (!verified.contains(m.getString("userNumber") + "|身份验证")) {
			return ret("0002", "请先完成身份验证");
		} else if (merchantBy("phone", phone) != null) {
			return ret("0002", "该手机号已被使用");
		} else if (!checkCode(phone, req.optString("verifyType"), req.optString("securityCode"))) {
			return ret("0002", "验证码错误");
		}
		verified.remove(m.getString("userNumber") + "|身份验证");
		m.put("phone", phone);
		// Dropping the ticket ends the session; the merchant must log in again with the new phone.
		tickets.remove(m.getString("userNumber"));
		return ok("手机号修改成功，请重新登录");
	}

	// ---------------------------------------------------------------- personal schema

	/** Personal requests send "@" keys; the reply keys have no "@"; 结果 "1" is success. */
	private JSONObject personal(String type, JSONObject req) throws Exception {
		String phone = req.optString("@手机号");
		if ("获取手机验证码".equals(type)) {
			if (!phone.matches("1\\d{10}")) {
				return result("-1", "手机号格式有误");
			}
			boolean voice = "是".equals(req.optString("@是否发送语音验证"));
			issueCode(phone, req.optString("@类型"), voice);
			return result("1", voice ? "语音验证码已发送，请注意接听" : "验证码已发送");
		} else if ("手机验证码预校验".equals(type)) {
			return checkCode(phone, req.optString("@类型"), req.optString("@验证码")) ? result("1", "验证成功")
					: result("-1", "验证码错误");
		}
		if (!"自动提现_开关".equals(type) && !"风控规则_手机号变更任务创建".equals(type)) {
			return result("-9", "未知的请求类型：" + type);
		}
		JSONObject m = auth(req.optString("@商户编号"), req.optString("@商户访问凭证"));
		if (m == null) {
			return result("-1", UNKNOWN_TICKET);
		} else if ("自动提现_开关".equals(type)) {
			String operation = req.optString("@操作类型");
			if (!"开".equals(operation) && !"关".equals(operation)) {
				return result("-2", "操作类型有误");
			}
			m.put("autoWithdraw", "开".equals(operation) ? "1" : "0");
			return put(result("1", "自动提现已" + ("开".equals(operation) ? "开启" : "关闭")), "当前状态", operation);
		}
		return phoneChangeTask(m, req);
	}

	private JSONObject phoneChangeTask(JSONObject m, JSONObject req) throws Exception {
		String phone = req.optString("@变更手机号");
		String code = req.optString("@验证码");
		String taskType = req.optString("@任务类型");
		JSONArray tasks = m.getJSONArray("tasks");
		// A code issued for the task type or for an empty purpose is accepted; checkCode spends
		// only the code that matches.
		if (!checkCode(phone, taskType, code) && !checkCode(phone, "", code)) {
			return result("-2", "验证码错误");
		} else if (merchantBy("phone", phone) != null) {
			return result("-3", "该手机号已被使用");
		}
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject task = tasks.getJSONObject(i);
			// Only one task of a type may be open at a time; only state 1 counts as finished.
			if (taskType.equals(task.getString("taskName")) && !"1".equals(task.getString("任务状态"))) {
				return result("-4", "已有未完成的" + taskType + "任务");
			}
		}
		String id = "T" + (++serial);
		tasks.put(put(new JSONObject(), "订单号", id, "taskName", taskType, "任务标题", taskType + "：" + phone, "任务状态", "0",
				"交易类型", "", "失败原因", "", "付款卡号", "", "拍照类型", seed.getString("phoneChangePhotoTypes"),
				"提示信息", "请上传照片以完成" + taskType, "链接显示标识", "0", "链接显示信息", "", "链接地址", "", "insertTime", now()));
		return put(result("1", "任务已创建，请在任务中心上传照片"), "标识", id);
	}

	// ---------------------------------------------------------------- state helpers

	private JSONObject auth(String userNumber, String ticket) throws JSONException {
		// An empty ticket never authenticates, even for a userNumber that has no ticket stored.
		return ticket.isEmpty() || !ticket.equals(tickets.get(userNumber)) ? null : merchantBy("userNumber", userNumber);
	}

	private JSONObject merchantBy(String key, String value) throws JSONException {
		return value.isEmpty() ? null : find(merchants, key, value);
	}

	private void setPassword(JSONObject m, String md5) throws JSONException {
		put(m, "pwdMd5", md5, "failures", 0, "mustChangePassword", false);
		tickets.remove(m.getString("userNumber"));
	}

	private void issueCode(String phone, String purpose, boolean voice) {
		String code = digits(6);
		smsCodes.put(phone + "|" + purpose, code);
		log((voice ? "voice" : "SMS") + " code to " + phone + " (" + purpose + "): " + code);
	}

	private boolean checkCode(String phone, String purpose, String code) {
		String key = phone + "|" + purpose;
		// A matching code is spent, and its phone|purpose key goes into verified, which
		// findPassword reads later.
		if (code.isEmpty() || !code.equals(smsCodes.get(key))) {
			return false;
		}
		smsCodes.remove(key);
		verified.add(key);
		return true;
	}

	/** Whether photos uploaded by this merchant carry the photo flag (the group gid) a submit names. */
	private synchronized boolean hasPhotos(JSONObject m, String gid) throws JSONException {
		String prefix = m.getString("userNumber") + "/" + gid + "/";
		for (String key : uploads.keySet()) {
			if (!gid.isEmpty() && key.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** The photos stored for a merchant's photo group (gid): "photoType/fileName" -> bytes. */
	public synchronized Map<String, byte[]> photos(String userNumber, String gid) {
		Map<String, byte[]> found = new LinkedHashMap<String, byte[]>();
		String prefix = userNumber + "/" + gid + "/";
		for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				found.put(e.getKey().substring(prefix.length()), e.getValue());
			}
		}
		return found;
	}

	/** The reviewer's side: sets the outcome of the merchant's receipt-name review ("0", "-1", "1"). */
	public synchronized void reviewReceipt(String phone, String auditResult) {
		try {
			put(merchantBy("phone", phone).getJSONObject("receipt"), "auditResult", auditResult, "auditTime", now());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The code a customer's phone would have received; for tests that drive a code flow in-process. */
	public synchronized String smsCode(String phone, String purpose) {
		return smsCodes.get(phone + "|" + purpose);
	}

	private JSONObject addTrade(JSONObject m, String type, BigDecimal amount, String state) throws JSONException {
		JSONObject trade = put(new JSONObject(), "logGid", "TR" + (++serial), "tradeTime", now(), "deviceType", type,
				"deviceNumber", "", "tradeMoney", fmt(amount), "tradeState", state, "trDeviceType", "APP", "expeditedFlag", "0");
		JSONArray trades = new JSONArray().put(trade);
		JSONArray old = m.getJSONArray("transactions");
		// The new trade goes first, so transactions stay newest-first for tradeQuery's paging.
		for (int i = 0; i < old.length(); i++) {
			trades.put(old.get(i));
		}
		m.put("transactions", trades);
		return trade;
	}

	private String newOrder(JSONObject m, String type, BigDecimal amount) throws JSONException {
		String orderId = "ORD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++serial);
		JSONObject trade = addTrade(m, type, amount, "未支付");
		trade.put("orderId", orderId);
		orders.put(orderId, trade);
		orderMerchant.put(orderId, m);
		return orderId;
	}

	private void pay(String orderId) throws JSONException {
		JSONObject trade = orders.get(orderId);
		JSONObject m = orderMerchant.get(orderId);
		trade.put("tradeState", "支付成功");
		m.put("unbalancedMoney", fmt(money(m.getString("unbalancedMoney")).add(money(trade.getString("tradeMoney")))));
	}

	// ---------------------------------------------------------------- small helpers

	private static JSONObject ok(String msg) throws JSONException {
		return ret("0000", msg);
	}

	private static JSONObject ret(String code, String msg) throws JSONException {
		return put(new JSONObject(), "retCode", code, "retMsg", msg);
	}

	private static JSONObject result(String code, String msg) throws JSONException {
		return put(new JSONObject(), "结果", code, "结果描述", msg);
	}

	private static JSONObject put(JSONObject o, Object... keyValues) throws JSONException {
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (value.equals(array.getJSONObject(i).optString(key))) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static void remove(JSONArray array, JSONObject item) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i) == item) {
				array.remove(i);
				return;
			}
		}
	}

	/** The 1-based page of ten rows named by page (a number string). */
	private static JSONArray page(JSONArray rows, String page) throws JSONException {
		// Page "2" takes rows 10 to 19; "0" and non-digit text both give page 1.
		int number = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
		JSONArray slice = new JSONArray();
		for (int i = (number - 1) * PAGE_SIZE; i < rows.length() && i < number * PAGE_SIZE; i++) {
			slice.put(rows.get(i));
		}
		return slice;
	}

	/** An empty request value matches every row. */
	private static boolean matches(JSONObject req, JSONObject row, String key) {
		String value = req.optString(key);
		return value.isEmpty() || value.equals(row.optString(key));
	}

	private static BigDecimal money(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String fmt(BigDecimal amount) {
		// Two places, rounded half up: 12.345 becomes "12.35".
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String md5(String text) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	private String digits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null || host.isEmpty() ? "localhost:" + port : host;
	}

	private String fileUrl(String host) throws JSONException {
		return "http://" + host + "/files/" + seed.getJSONObject("update").getString("file");
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		// A length of -1 tells HttpServer that no body follows; it is used for HEAD and empty
		// replies.
		ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	private static void log(String line) {
		System.out.println("[stubserver] " + line);
	}
}
