/*
 * Amount-entry screen that also lets the user pick a payment method. loadData parses the
 * supported_mode_list JSON into supportedModesMap, which sets the WeChat and Alipay flags and
 * decides which extra buttons the popup shows. Pressing a method button stores that button's hint
 * as payType and submits. The shown amount must lie between 0.1 and 10,000,000. After that, a set
 * payType starts QRCodePayActivity2 for a result with the two-decimal amount and pay type, and
 * otherwise a server-order intent is started. The keypad rules and the static needReset flag work
 * as in InpuntAmountActivity.
 */
package com.prilalix.index.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.qrcpay.QRCodePayActivity2;
import com.prilalix.index.withdraw.MorePopupWindow;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InpuntAmountSyncreticActivity extends BaseActivity
{

	/**
	 * QRCodePayCallback sets this before it calls cancelPay; while it is true, each onStart resets
	 * the amount to "0".
	 */
	public static boolean		needReset	= false;

	private TextView			amountText;

	private StringBuilder		amountBuilder;

	private Button				alipayButton;				// 支付宝支付

	private Button				wechatButton;				// 微信支付

	private Button				jdButton;					// 京东支付

	private Button				baiduButton;				//百度钱包

	private Button				qqButton;					//QQ钱包

	private Button				msfButton;					//民生付

	/**
	 * Built anew by each showPayPopup call; its click listener dismisses it before submitting.
	 */
	private MorePopupWindow		payModePopup;				// 更多支付方式弹出框

	/**
	 * Hint text of the last method button pressed; it is null until one is pressed, and
	 * submitAmount branches on it.
	 */
	private String				payType;					// 支付方式

	private String				userCode	= "";

	private String				userTicket	= "";

	private String				userName	= "";

	private int					requestType;

	private String				supportedModes	= "";

	/**
	 * Maps each listed mode's 支付方式 name to its 可用标识 value. Only the keys are consulted, so a
	 * listed mode counts as supported whatever its flag says.
	 */
	private HashMap<String, String> supportedModesMap = new HashMap<String, String>();

	/**
	 * Replaced in loadData by the qr_flag extra, which is null when that extra is absent.
	 */
	private String				qrFlag = "flag";
	
	private boolean 			aliPayEnabled = false;		// 支付宝支付有效标志
	
	private boolean 			weixinPayEnabled = false;	// 微信支付有效标志

	/**
	 * Needs alipayButton and wechatButton already bound by fillStaticUIData, since it enables both
	 * of them.
	 */
	private void parsePayModes()
	{

		// 先处理收款方式
		try
		{
			// getString throws if an entry lacks any of the three keys, which ends the loop at
			// that entry; modes read before it stay in the map.
			JSONArray listArray = new JSONArray(supportedModes);
			for (int i = 0; i < listArray.length(); i++)
			{
				JSONObject jsonObj = (JSONObject) listArray.get(i);
				String paytype = jsonObj.getString("支付方式");
				String logo = jsonObj.getString("LOGO");
				String availableFlag = jsonObj.getString("可用标识");
				supportedModesMap.put(paytype, availableFlag);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (supportedModesMap.containsKey("微信"))
		{
			weixinPayEnabled = true;
		}
		if(supportedModesMap.containsKey("支付宝"))
		{
			aliPayEnabled = true;
		}

		// Both buttons are enabled whatever the flags say; startQrPay checks aliPayEnabled and
		// weixinPayEnabled when a button is pressed.
		alipayButton.setEnabled(true);
		wechatButton.setEnabled(true);

	}

	/**
	 * @Description: 显示支付方式
	 */
	private void showPayPopup(View view)
	{
		// Makes a fresh popup each time and makes visible only the extra method buttons whose
		// names are keys in supportedModesMap. The other buttons keep the visibility
		// MorePopupWindow gave them.
		payModePopup = new MorePopupWindow(this, new PayPopupClickListener());
		View contentView = payModePopup.getContentView();
		jdButton = (Button) contentView.findViewById(R.id.btn_jdzf);
		baiduButton = (Button) contentView.findViewById(R.id.btn_bdqb);
		msfButton = (Button) contentView.findViewById(R.id.btn_msf);
		qqButton = (Button) contentView.findViewById(R.id.btn_qqqb);
		if (supportedModesMap.containsKey("京东"))
			jdButton.setVisibility(View.VISIBLE);
		if (supportedModesMap.containsKey("百度钱包"))
			baiduButton.setVisibility(View.VISIBLE);
		if (supportedModesMap.containsKey("民生付"))
			msfButton.setVisibility(View.VISIBLE);
		if (supportedModesMap.containsKey("QQ钱包"))
			qqButton.setVisibility(View.VISIBLE);
		
		// Anchored at the bottom-right of the window that holds the pressed view, with no offset.
		payModePopup.showAtLocation(view, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
	}

	/**
	 * @Description: 更多支付方式弹出框点击事件监听
	 */
	class PayPopupClickListener implements View.OnClickListener
	{

		/**
		 * The four popup buttons first dismiss the popup, then submit with their hint as payType,
		 * the same way onKeyPress handles method buttons.
		 */
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_msf:
			case R.id.btn_qqqb:
			case R.id.btn_bdqb:
			case R.id.btn_jdzf:
				payModePopup.dismiss();
				Button btnPayType = (Button) v;
				payType = btnPayType.getHint().toString();
				submitAmount();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Same rule as InpuntAmountActivity.canAppendDigit: it works on a copy and accepts the
	 * character only if the result keeps a single point, at most 7 integer digits and at most 2
	 * decimals.
	 */
	public static boolean canAppendDigit(String digit, StringBuilder amountBuilder)
	{
		boolean allowed = false;//检查输入的数字是否超过输入限制
		StringBuilder temp = new StringBuilder(amountBuilder.toString());
		if (digit.equals(".") && temp.indexOf(".") != -1)//只能输入一个点
		{
			allowed = false;
		}
		else if ((digit.equals("0") && temp.length() == 1 && temp.charAt(0) == '0'))//0不能在第一位输入
		{
			allowed = false;
		}
		else
		{
			// Example: "12.3" + "4" gives decimal part "34" of length 2, which passes, while
			// "12.34" + "5" gives length 3 and is refused.
			String candidate = temp.append(digit).toString();
			int pointIndex = candidate.indexOf(".");
			if (pointIndex != -1)//有点的情况
			{
				String decimalPart = candidate.substring(pointIndex + 1);
				String integerPart = candidate.substring(0, pointIndex);
				if (decimalPart.length() < 3 && integerPart.length() < 8)
				{
					allowed = true;
				}
				else
				{
					allowed = false;
				}
			}
			else
			{
				if (candidate.length() < 8)
				{
					allowed = true;
				}
			}
		}
		return allowed;
	}

	private void initActionBar()
	{
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setIcon(null);
		bar.setTitle(R.string.input_amount);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Parses the displayed text, so "0." counts as 0 and fails the 0.1 minimum, while "0.1" passes
	 * and payType then chooses the path.
	 */
	private void submitAmount()
	{
		double amount = 0;
		if (!"".equals(amountText.getText().toString()) && !".".equals(amountText.getText().toString()))
		{
			amount = Double.valueOf(amountText.getText().toString());
		}
		if (amount < 0.1)
		{
			showToast("金额应大于或等于0.1元");
		}
		else if (amount > 10000000)
		{
			showToast("金额太大");
		}
		else
		{
			if (payType != null)
			{
				startQrPay();
			}
			else
			{
				startServerOrderPay();
			}
		}
	}

	/**
	 * Works only when online. A WeChat or Alipay choice is refused when parsePayModes did not find
	 * that mode, and any other method goes straight through.
	 */
	private void startQrPay()
	{
		if (!AppUtils.isNetworkConnected(this))
		{
			Toast.makeText(this, "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		else
		{
			MobclickAgent.onEvent(getActivity(), "weichat_pay_inputAmount");
			AppUtils.logMessage("mPayType = " + payType);
			AppUtils.logMessage("weixinPayEnable = " + weixinPayEnabled);
			AppUtils.logMessage("aliPayEnable = " + aliPayEnabled);
			
			if("微信".equals(payType) && !weixinPayEnabled)
			{
				showToast("该功能暂不可用");
			}
			else if("支付宝".equals(payType) && !aliPayEnabled)
			{
				showToast("该功能暂不可用");
			}
			else
			{
				// Request code 0 is the one onActivityResult checks for isNeedFinish.
				Intent intent = new Intent(this, QRCodePayActivity2.class);
				intent.putExtra("amount", formatAmount(amountBuilder.toString()));
				intent.putExtra(AppConfig.PAY_TYPE_KEY, payType);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Builds the request JSON with the raw builder text as payMoney, so "12.3" is sent rather than
	 * "12.30". It then starts an intent carrying reqType 601 and that JSON as requestStr.
	 */
	private void startServerOrderPay()
	{
		String deviceDefaultStr = SecurePrefs.getString(getActivity(), getString(R.string.bind_deivce_default) + userCode, "");
		AppUtils.logMessage("deviceDefaultStr:" + deviceDefaultStr);
		String[] deviceDefaults = deviceDefaultStr.split(",");
		JSONObject json = new JSONObject();
		try
		{
			// A JSONException here is only logged, and the intent is still started with whatever
			// fields were put.
			json.put("payMoney", amountBuilder.toString());
			json.put("serviceType", "");
			json.put("addInfo", "{data phoneorder=(111111111) ordertype=(server_order_pay)/}");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("reqType", 601);
		intent.putExtra("requestStr", json.toString());
		startActivity(intent);
	}

	/**
	 * Null or empty gives "0.00"; otherwise the value is printed with two decimals, so "7" becomes
	 * "7.00" and "0.5" becomes "0.50".
	 */
	public String formatAmount(String amount)
	{
		String res = "";
		if (amount != null && !"".equals(amount))
		{
			double temp = Double.valueOf(amount);
			res = new DecimalFormat("######0.00").format(temp);
		}
		else
		{
			res = "0.00";
		}
		return res;
	}

	@Override
	public void fillStaticUIData()
	{
		// Binds the two on-screen method buttons that parsePayModes enables, and seeds the amount
		// with "0".
		amountText = (TextView) findViewById(R.id.tv_amount);
		alipayButton = (Button) findViewById(R.id.btn_zfb);
		wechatButton = (Button) findViewById(R.id.btn_wxzf);
		amountBuilder = new StringBuilder();
		amountBuilder.append("0");
	}

	@Override
	public void loadData()
	{
		// The extras have to be read before parsePayModes runs, because it parses supportedModes.
		requestType = getIntent().getIntExtra("reqType", 0);
		supportedModes = getIntent().getStringExtra("supported_mode_list");
		qrFlag = getIntent().getStringExtra("qr_flag");
		
		userCode = SecurePrefs.getString(getActivity(), getActivity().getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(getActivity(), getActivity().getString(R.string.user_ticket), "");
		userName = SecurePrefs.getString(getActivity(), getActivity().getString(R.string.user_name), "");
		parsePayModes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		AppUtils.logMessage("onActivityResult &&& \n" + "requestCode = " + requestCode + "\nresultCode = " + resultCode);
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			if (intent.getBooleanExtra("isNeedFinish", false))
			{
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.setFullScreen(this);
		setContentView(R.layout.activity_input_amount_syncretic);
		initActionBar();
		setIsDoubleClick(false);
	}

	/**
	 * Besides the keypad, method buttons set payType from their hint and submit at once, so the
	 * amount is validated at the moment the method is chosen.
	 */
	public void onKeyPress(View v)
	{
		String button = "";
		switch (v.getId())
		{
		case R.id.btn_1:
		case R.id.btn_2:
		case R.id.btn_3:
		case R.id.btn_4:
		case R.id.btn_5:
		case R.id.btn_6:
		case R.id.btn_7:
		case R.id.btn_8:
		case R.id.btn_9:
		case R.id.btn_0:
		case R.id.btn_point:
			button = ((Button) v).getText().toString();
			if (canAppendDigit(button, amountBuilder))
			{
				if ("0".equals(amountBuilder.toString()) && !".".equals(button))
				{
					amountBuilder = new StringBuilder();
				}
				amountBuilder.append(button);
			}
			amountText.setText(amountBuilder.toString());
			break;
		case R.id.btn_backspace:
			if (amountBuilder.length() > 0)
			{
				amountBuilder = amountBuilder.deleteCharAt(amountBuilder.length() - 1);
				if (amountBuilder.length() == 0)
				{

					amountBuilder = new StringBuilder();
					amountBuilder.append("0");
					amountText.setText(amountBuilder.toString());
					return;
				}
				amountText.setText(amountBuilder.toString());
			}
			break;
		case R.id.btn_zfb:			// 支付宝支付
		case R.id.btn_wxzf:			// 微信支付
		case R.id.btn_msf:
		case R.id.btn_qqqb:
		case R.id.btn_bdqb:
		case R.id.btn_jdzf:
			// The hint text is the method name that startQrPay compares against "微信" and "支付宝".
			Button btnPayType = (Button) v;
			payType = btnPayType.getHint().toString();
			submitAmount();
			break;
		case R.id.btn_more:			// 更多支付方式
			// The popup opens only when at least one of the four extra modes is listed; otherwise
			// a coming-soon toast is shown.
			if (supportedModesMap.containsKey("京东") || supportedModesMap.containsKey("百度钱包") || supportedModesMap.containsKey("民生付")
					|| supportedModesMap.containsKey("QQ钱包"))
				showPayPopup(v);
			else
				showToast("更多支付方式，敬请期待");
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart()
	{
		// Each return to this screen starts from "0" while needReset is still true.
		if (needReset)
		{
			amountBuilder = new StringBuilder();
			amountBuilder.append("0");
			amountText.setText(amountBuilder.toString());
		}
		super.onStart();
	}
}
