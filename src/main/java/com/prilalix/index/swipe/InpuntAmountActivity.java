/*
 * Amount-entry screen driven by a keypad: onKeyPress builds the amount in amountBuilder, each key
 * is checked by canAppendDigit, and the result is mirrored into amountText. On submit, the
 * displayed text is parsed and must lie between 0.1 and 10,000,000. With requestType 0 it then
 * opens QRCMasterPayActivity for a result, passing the amount formatted to two decimals and the
 * supported mode list. A RESULT_OK reply that carries isNeedFinish closes this screen as well. The
 * static needReset flag makes onStart put the amount back to "0".
 */
package com.prilalix.index.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.qrcpay.QRCMasterPayActivity;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class InpuntAmountActivity extends BaseActivity
{
	/**
	 * Shared by every instance; while it is true, each onStart replaces the amount with "0".
	 */
	public static boolean		needReset		= false;

	private TextView			amountText;

	/**
	 * Characters typed so far. It starts as "0", and reset, clear and deleting the last character
	 * replace it with a fresh builder holding "0".
	 */
	private StringBuilder		amountBuilder;

	private String				userCode		= "";

	private String				userTicket		= "";

	private String				userName		= "";

	/**
	 * Comes from the reqType extra with default 0; 0 takes the QR payment path on submit, and any
	 * other value calls checkDeviceDefault.
	 */
	private int					requestType;

	/**
	 * Passed on unchanged as the supported_mode_list extra; null when the launching intent lacks
	 * it.
	 */
	private String				supportedModeList	= "";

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
	 * Returns true when digit may be appended. It allows one point, at
	 * most two decimals and seven integer digits. For example, "1234567"+"8" and "12.34"+"5" are
	 * refused, while "12.3"+"4" passes. A second "0" after a lone "0" is refused.
	 */
	public static boolean canAppendDigit(String digit, StringBuilder amountBuilder)
	{
		boolean allowed = false;//检查输入的数字是否超过输入限制
		// Works on a copy, so a refused digit leaves the caller's builder untouched.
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
			// The limits are checked on the would-be string. For example, "9999999" + "." gives
			// "9999999.", with 7 integer digits and 0 decimals, so it passes; "0." + "0" gives
			// "0.0" and passes too, because the lone-zero rule only applies when the builder is
			// exactly "0".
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
				// Without a point, the whole string is the integer part, so 7 characters is the
				// limit.
				if (candidate.length() < 8)
				{
					allowed = true;
				}
			}
		}
		return allowed;
	}

	/**
	 * Reads the displayed text rather than amountBuilder. "" and "." are kept away from
	 * Double.valueOf and count as 0, so they fail the 0.1 minimum.
	 */
	private void submitAmount()
	{
		double amount = 0;
		if (!"".equals(amountText.getText().toString()) && !".".equals(amountText.getText().toString()))
		{
			amount = Double.valueOf(amountText.getText().toString());
		}
		// Example: "0.09" is refused with the minimum-amount toast, and "0.1" passes on to the
		// requestType branch.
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
			if (requestType == 0)
			{
				startQrPay(supportedModeList);
			}
			else
			{
				checkDeviceDefault();
			}
		}
	}

	/**
	 * Checks connectivity first. Only when online does it record the analytics event and start
	 * QRCMasterPayActivity with request code 0, the code onActivityResult matches.
	 */
	private void startQrPay(String modeList)
	{
		if (!AppUtils.isNetworkConnected(this))
		{
			showToast("网络连接不可用，请稍后重试");
		}
		else
		{
			MobclickAgent.onEvent(getActivity(), "jd_pay_inputAmount");
			AppUtils.logMessage("go to QRCMasterPayActivity");
			Intent intent = new Intent(this, QRCMasterPayActivity.class);
			// Sends the formatted builder, so "12.3" goes out as "12.30" and "5" as "5.00".
			intent.putExtra("amount", formatAmount(amountBuilder.toString()));
			intent.putExtra("supported_mode_list", modeList);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Reads the device default stored under the bind_deivce_default resource string joined to
	 * userCode, with "" as the default, and splits it on commas.
	 */
	private void checkDeviceDefault()
	{
		String deviceDefaultStr = SecurePrefs.getString(getActivity(), getString(R.string.bind_deivce_default) + userCode, "");
		AppUtils.logMessage("deviceDefaultStr:" + deviceDefaultStr);
		String[] deviceDefaults = deviceDefaultStr.split(",");
	}

	/**
	 * Null or empty input gives "0.00". Otherwise the text is parsed as a double and printed with
	 * at least one integer digit and exactly two decimals, so "0.5" becomes "0.50"; DecimalFormat
	 * rounds half-even by default. Text that is not a number makes Double.valueOf throw
	 * NumberFormatException.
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
		// Seeds the builder with "0" so onKeyPress and the display have a base value to replace.
		amountText = (TextView) findViewById(R.id.tv_amount);
		amountBuilder = new StringBuilder();
		amountBuilder.append("0");
	}

	@Override
	public void loadData()
	{
		// getStringExtra returns null when the extra is absent, overwriting the "" default.
		supportedModeList = getIntent().getStringExtra("supported_mode_list");
		requestType = getIntent().getIntExtra("reqType", 0);
		// User fields come from SecurePrefs under resource-string keys, each falling back to "".
		userCode = SecurePrefs.getString(getActivity(), getActivity().getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(getActivity(), getActivity().getString(R.string.user_ticket), "");
		userName = SecurePrefs.getString(getActivity(), getActivity().getString(R.string.user_name), "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		AppUtils.logMessage("onActivityResult &&& \n" + "requestCode = " + requestCode + "\nresultCode = " + resultCode);
		// Only a RESULT_OK reply to request code 0 whose intent carries isNeedFinish true closes
		// this screen.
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
		setContentView(R.layout.activity_input_amount);
		initActionBar();
		setIsDoubleClick(false);
	}

	/**
	 * Digit and point keys use the button's own label as the character to append.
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
				// Replaces the "0" placeholder when a digit follows: "0" then "5" shows "5", while
				// "0" then "." keeps "0.".
				if ("0".equals(amountBuilder.toString()) && !".".equals(button))
				{
					amountBuilder = new StringBuilder();
				}
				amountBuilder.append(button);
			}
			// The display is refreshed even when the key was refused.
			amountText.setText(amountBuilder.toString());
			break;
		case R.id.btn_backspace:
			if (amountBuilder.length() > 0)
			{
				// Removing the last character falls back to "0" instead of an empty display.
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
		case R.id.btn_clear:
			amountBuilder = new StringBuilder();
			amountBuilder.append("0");
			amountText.setText(amountBuilder.toString());
			break;
		case R.id.btn_submit:
			submitAmount();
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
		// needReset is only read here and is left as it is, so each later onStart also resets
		// while it stays true.
		if (needReset)
		{
			amountBuilder = new StringBuilder();
			amountBuilder.append("0");
			amountText.setText(amountBuilder.toString());
		}
		super.onStart();
	}
}
