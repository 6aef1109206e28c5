/*
 * Shows a payment-guide screen with an up-arrow action bar and one explanatory image, and reports
 * analytics session timing in onPause and onResume. When the launching intent's
 * AppConfig.EXTRA_PAY_TYPE extra equals AppConfig.PAY_TYPE_WEIXIN, the image is replaced with the
 * weixinpay_explain drawable; otherwise the layout's own image stays.
 */
package com.prilalix.index.qrcpay;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

public class PayExplainActivity extends BaseActivity {

	private ImageView explainImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_explain);
		initActionBar();
	}
	
	private void initActionBar() {
		ActionBar mActionBar = getSupportActionBar(); 
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setIcon(null);
		mActionBar.setTitle("支付引导");
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
		
		// The image lookup works here because onCreate has already called setContentView. A
		// missing or different pay-type extra leaves the layout's default drawable in place.
		explainImage = (ImageView) findViewById(R.id.ig_explain);
		String type = getIntent().getStringExtra(AppConfig.EXTRA_PAY_TYPE);
		if (!AppConfig.PAY_TYPE_DEFAULT.equals(type) && AppConfig.PAY_TYPE_WEIXIN.equals(type)) {
		    explainImage.setImageDrawable(getResources().getDrawable(R.drawable.weixinpay_explain));
		}
	}
	
	@Override
	public void loadData() {
	}

	@Override
	public void fillStaticUIData() {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in initActionBar only closes this screen.
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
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
}
