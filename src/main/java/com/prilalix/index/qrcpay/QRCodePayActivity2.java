/*
 * Screen that asks the server for a payment QR code for the amount and pay type in its launch
 * intent, then draws it. requestQRCode's reply goes to QRCodeUrlResponseListener, which stores
 * requestId and payLink and sends 0 to QRCodeHandler; the handler then calls drawQRCode and
 * startPolling. On messages 2 and 4, the handler opens the result screen. Fields such as errorMsg,
 * rcodeOK, requestId and isActive are package-private so the listeners and handler in this package
 * can write them. Back and home only open a confirmation dialog.
 */
package com.prilalix.index.qrcpay;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.twodimcode.crop.CameraManager;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 二维码界面
 */
public class QRCodePayActivity2 extends BaseActivity implements
		View.OnClickListener {

	private TextView tvAmount;
	private ImageView ivQrCode;
	// 显示用户扫码支付前的提示语
	private TextView tvPayMode;

	private final float weixinCopeScale = 0.87f;
	/**
	 * Side in pixels used for the encode size, the bitmap size, the setPixels stride and the
	 * view's width and height. ZXing returns a matrix of exactly this size whenever it exceeds the
	 * code's natural size.
	 */
	private final int qrCodeSize = 600;

	/**
	 * Display name of the pay type from the launch intent. getPayTypeTitle maps it to the title
	 * sent to the server, and it is passed on to the result screen.
	 */
	String payType;
	String money = "";
	private String userCode = "";
	private String userTicket = "";
	/**
	 * Order id from a successful QR reply; the cancel and status requests send it, and it stays
	 * empty until such a reply.
	 */
	String requestId = "";

	NetworkRequest request;

	/**
	 * Set false on back, home, onStop and onDestroy, and by QRCodeHandler on a final result.
	 */
	boolean isActive = true;

	/**
	 * True only after a successful QR reply; while false, a tap on the code image requests a new
	 * code.
	 */
	boolean rcodeOK = false;

	// 返回键事件相关变量
	boolean isBack = true;

	/**
	 * Text encoded into the QR image, set from QRCodeLink in the success reply; drawQRCode draws
	 * nothing while it is empty.
	 */
	String payLink = "";
	// 错误提示信息
	String errorMsg = "";

	/**
	 * The no-argument Handler constructor runs during field setup, so messages are handled on the
	 * thread that creates the activity.
	 */
	Handler handler = new QRCodeHandler(this);

	/**
	 * Reads amount and pay type from the intent, fills the labels and sizes the code view. It then
	 * starts the QR request at once, so it must run after setContentView.
	 */
	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void initViews() {
		this.tvAmount = ((TextView) findViewById(R.id.tv_amount));
		this.tvPayMode = ((TextView) findViewById(R.id.tv_pay_mode));
		this.ivQrCode = ((ImageView) findViewById(R.id.iv_qr_code));
		this.money = getIntent().getStringExtra("amount");
		this.payType = getIntent().getStringExtra(
				AppConfig.PAY_TYPE_KEY);

		this.tvAmount.setText("￥ " + this.money);
		this.ivQrCode.setOnClickListener(this);
		showScanHint();
		setQRCodeSize();
		// 立即开始请求生产二维码
		requestQRCode();
	}

	// 启动轮询支付状态的线程
	public void startPolling() {
		AppUtils.logMessage("pay_loding");
		// Every call starts one more PayStatusPollThread; this method keeps no reference to it.
		new PayStatusPollThread(this).start();
	}

	@Override
	public void fillStaticUIData() {
		// getSupportActionBar returns null when the theme has no action bar, so this needs a theme
		// that provides one.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle("收款码");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void loadData() {
		// Loads the stored user code and ticket that every request on this screen sends, falling
		// back to empty strings.
		this.userCode = SecurePrefs
				.getString(this, getString(R.string.user_code), "");
		this.userTicket = SecurePrefs.getString(this,
				getString(R.string.user_ticket), "");

	}

	// 根据支付类型显示界面文字提示
	private void showScanHint() {
		this.tvPayMode.setText("请使用" + this.payType + "客户端进行扫描");
	}

	/**
	 * 请求二维码
	 */
	private void requestQRCode() {
		// Offline, no request goes out: the error image and toast show and rcodeOK stays false, so
		// a tap on the image retries.
		if (AppUtils.isNetworkConnected(this)) {
			DialogUtils.showCancelableProgressDialog(this, "正在生成二维码，请稍等...",
					false, false, null);
			// A pay type outside the three known names maps to an empty title, which is still
			// sent.
			String type = getPayTypeTitle(this.payType);
			this.request = NetworkRequest.create(getActivity(), getClass()
					.getName());

			String requestBody = RequestBuilder.buildWeChatPaymentRequest(
					getActivity(), this.userCode,
					this.userTicket, this.money, type);

			AppUtils.logMessage("getQRCodeUrl()  req：" + requestBody);
			this.request.setUrl(AppConfig.serverUrl);
			// Timeout is 30000 ms, the same as for the cancel and status requests.
			this.request.setTimeout(30000);
			this.request.send(getActivity(), requestBody,
					"merchantWeChatPaymentLordEsauService",
					new QRCodeUrlResponseListener(this),
					new QRCodeUrlErrorListener(this));
		} else {
			this.errorMsg = "网络连接不可用，请稍后重试";
			this.rcodeOK = false;
			showError(this.errorMsg);
		}
	}

	/*
	 * 获取交易类型 返回生成二维码接口使用的代码
	 */
	private String getPayTypeTitle(String payType) {
		// Maps the three display names to the titles the server expects. Any other value, null
		// included, returns an empty string, because equals is called on the literal.
		String title = "";
		if ("支付宝".equals(payType)) {
			title = "支付宝扫码支付-预下单";
		} else if ("微信".equals(payType)) {
			title = "微信主扫支付";
		} else if ("京东".equals(payType)) {
			title = "京东主扫支付";
		}
		return title;
	}

	// 请求撤销交易
	final void cancelPay() {
		DialogUtils.showProgressDialog(this, "撤销中...");
		// No connectivity check is made before sending, unlike requestQRCode.
		NetworkRequest networkRequest = NetworkRequest.create(getActivity(),
				getClass().getName());

		String requestBody = RequestBuilder.buildWeChatPaymentRepealRequest(
				this.userCode, this.userTicket, this.requestId);

		AppUtils.logMessage("requestCancelPay()  req：" + requestBody);
		networkRequest.setUrl(AppConfig.serverUrl);
		networkRequest.setTimeout(30000);
		networkRequest.send(getActivity(), requestBody,
				"merchantWeChatPaymentAUTORepealService",
				new CancelPayListener(this),
				new CancelPayErrorListener2(this));
	}

	// 查询扫码支付状态
	final void queryPayStatus() {
		// Sends one status query for requestId without opening a progress dialog. Replies go to
		// PayStatusListener and PayStatusErrorListener.
		NetworkRequest networkRequest = NetworkRequest.create(getActivity(),
				getClass().getName());

		String requestBody = RequestBuilder.buildWeChatScanCodeStatusRequest(
				this.userCode, this.userTicket, this.requestId);

		AppUtils.logMessage("requestQRCodePayStatus()  req：" + requestBody);
		networkRequest.setUrl(AppConfig.serverUrl);
		networkRequest.setTimeout(30000);
		networkRequest.send(getActivity(), requestBody,
				"merchantWeChatScanCodeStatusQueryService",
				new PayStatusListener(this), new PayStatusErrorListener(this));
	}

	private void confirmCancel() {
		// The dialog has no title; QRCodePayCallback receives the user's choice. The message tells
		// the user that confirming cancels this transaction.
		DialogUtils.showAlertDialog(this, null, "点击确认将会撤销该笔交易", "确认", "取消",
				new QRCodePayCallback(this), true);
	}

	// 二维码生成
	final void drawQRCode() {
		try {
			com.google.zxing.qrcode.QRCodeWriter mQRCodeWriter = new com.google.zxing.qrcode.QRCodeWriter();
			// A null or empty payLink leaves the current image unchanged.
			if (payLink != null && !"".equals(payLink) && payLink.length() >= 1) {
				com.google.zxing.common.BitMatrix matrix = mQRCodeWriter.encode(payLink, com.google.zxing.BarcodeFormat.QR_CODE,
						qrCodeSize, qrCodeSize);
				int width = matrix.getWidth();
				int height = matrix.getHeight();
				// Entries start at 0, which in ARGB_8888 is fully transparent, so only dark
				// modules get painted and light ones show whatever lies behind the view.
				int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// The array is filled row by row at index y * width + x; for example, x=3,
						// y=2 on a 600-wide matrix is index 1203.
						if (matrix.get(x, y))
							pixels[y * width + x] = Color.BLACK;
					}
				}

				Bitmap bitmap = Bitmap.createBitmap(qrCodeSize, qrCodeSize,
						Bitmap.Config.ARGB_8888);
				// qrCodeSize is used as stride and area here, which matches the array because the
				// matrix is qrCodeSize square.
				bitmap.setPixels(pixels, 0, qrCodeSize, 0, 0, qrCodeSize,
						qrCodeSize);
				this.ivQrCode.setImageBitmap(bitmap);
			}
		} catch (com.google.zxing.WriterException e) {
			e.printStackTrace();
		}
	}

	// 统一设置二维码宽高
	private void setQRCodeSize() {
		// Edits the existing layout params in place; this runs from onCreate, before the first
		// layout pass.
		ViewGroup.LayoutParams params = ivQrCode
				.getLayoutParams();

		params.height = qrCodeSize;
		params.width = qrCodeSize;

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back does not close the screen here; it only opens
		// the cancel confirmation.
		this.isBack = true;
		this.isActive = false;
		confirmCancel();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_qr_code) {
			// A tap requests a new code only while rcodeOK is false, that is, before a successful
			// QR reply or after a failure.
			if (!this.rcodeOK) {
				requestQRCode();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the code is scanned.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.xqd_qr_code_pay);
		CameraManager.init(getApplication());
		// initViews must follow setContentView, because it looks up views and starts the QR
		// request.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.isActive = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up arrow behaves like back: it opens the cancel confirmation and reports the item
		// handled.
		case android.R.id.home:
			this.isBack = true;
			this.isActive = false;
			confirmCancel();
			return result;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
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
	protected void onStop() {
		super.onStop();
		// isActive turns false whenever the screen stops, even when it is merely backgrounded, and
		// nothing here sets it true again.
		this.isActive = false;
	}

	/**
	 * 错误处理
	 * */
	final void showError(String error) {
		// Swaps in the error image. An empty message skips the toast, so showError("") only
		// changes the image.
		this.ivQrCode.setImageResource(R.drawable.qr_code_error);
		if (!"".equals(error))
			showToast(error);
	}

}
