/*
 * Result screen that QRCodeHandler opens with four extras: amount, result, oreder_id and pay type.
 * Only the exact result "suc" counts as success. Any other value, null included, shows the failure
 * layout and makes the buttons start a retry.
 */
package com.prilalix.index.qrcpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.index.swipe.InpuntAmountSyncreticActivity;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

public class QRCodePaySucActivity2 extends Activity implements View.OnClickListener
{
	private TextView textTitle;
	private TextView textMoney;
	private TextView textResult;
	private ImageView buttonBack;
	private ImageView ivIconResult;
	private TextView tvUserName;
	private TextView tvOrder;
	private LinearLayout llOrder;
	private Button ibOk;

	private String money = "";
	/**
	 * Compared with "suc" both when building the views and in onClick; QRCodeHandler sends "suc"
	 * or "fail".
	 */
	private String result = "";
	private String order = "";
	/**
	 * Kept only to hand back to QRCodePayActivity2 on a retry.
	 */
	private String payType;

	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void initViews() {
		this.textTitle = ((TextView) findViewById(R.id.tv_name));
		this.textMoney = ((TextView) findViewById(R.id.tv_amount));
		this.textResult = ((TextView) findViewById(R.id.tv_msg));
		this.ivIconResult = ((ImageView) findViewById(R.id.iv_icon_result));
		this.buttonBack = ((ImageView) findViewById(R.id.iv_weichat_back));
		this.tvUserName = ((TextView) findViewById(R.id.tv_userName));
		this.tvOrder = ((TextView) findViewById(R.id.tv_order));
		this.llOrder = ((LinearLayout) findViewById(R.id.ll_order));
		this.ibOk = (Button)findViewById(R.id.ib_ok); //确定。。。。
		
		this.textMoney.setText("￥ " + this.money);
		this.textTitle.setText("交易结果");
		// On success, the order row shows the order id; on failure, the row is hidden and tvOrder
		// is left unset.
		if ("suc".equals(this.result)) {
			this.textResult.setText("交易成功");
			this.llOrder.setVisibility(View.VISIBLE);
			this.ivIconResult.setImageResource(R.drawable.consume_suc);
			this.tvOrder.setText(this.order);
		} else {
			this.llOrder.setVisibility(View.GONE);
			this.textResult.setText("交易失败");
			this.ivIconResult.setImageResource(R.drawable.consume_fail);
		}
		
		this.ibOk.setOnClickListener(this);
		this.buttonBack.setOnClickListener(this);

		// The user name comes from secure storage, with an empty string when none is stored.
		String userName = SecurePrefs.getString(this,
				getString(R.string.user_name), "");
		// 显示用户名
		this.tvUserName.setText(userName);
		
		
	}
		/**
		 * Replaces the empty defaults with the extras. A field becomes null when its extra is
		 * absent, and a null result takes the failure branches.
		 */
		public void readIntentExtras(){
			
			this.money = getIntent().getStringExtra("amount");
			this.result = getIntent().getStringExtra("result");
			this.order = getIntent().getStringExtra("oreder_id");
			this.payType = getIntent().getStringExtra(AppConfig.PAY_TYPE_KEY);
		}
		
		@Override
		public void onClick(View view) {
			// The OK button and the back image share one rule: on success flag both amount screens
			// for reset and close; on failure open a new QR code screen carrying the amount and pay type.
			int id = view.getId();
			if (id == R.id.ib_ok) {
				if ("suc".equals(this.result)) {
					// needReset is a static flag on each amount screen; both flags are set
					// whichever screen started the payment.
					InpuntAmountActivity.needReset = true;
					InpuntAmountSyncreticActivity.needReset = true;
					finish();
				} else {
					// The retry opens a fresh QRCodePayActivity2, which requests a new code and
					// order id when it is created; oreder_id is not passed back.
					Intent intent = new Intent(QRCodePaySucActivity2.this, QRCodePayActivity2.class);
					intent.putExtra("amount", this.money);
					intent.putExtra(AppConfig.PAY_TYPE_KEY, this.payType);
					startActivity(intent);
					finish();
				}
			} else if (id == R.id.iv_weichat_back) {
				if ("suc".equals(this.result)) {
					InpuntAmountActivity.needReset = true;
					InpuntAmountSyncreticActivity.needReset = true;
					finish();
				} else {
					Intent intent = new Intent(QRCodePaySucActivity2.this, QRCodePayActivity2.class);
					intent.putExtra("amount", this.money);
					intent.putExtra(AppConfig.PAY_TYPE_KEY, this.payType);
					startActivity(intent);
					finish();
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps the screen on, as the QR screen does.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.xqd_qr_code_pay_result);
			// readIntentExtras must come before initViews, which reads the fields it fills.
			readIntentExtras();
			initViews();
		}
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(QRCodePaySucActivity2.this);
		}

		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(QRCodePaySucActivity2.this);
		}

	
}
