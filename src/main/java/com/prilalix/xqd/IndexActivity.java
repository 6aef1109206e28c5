/*
 * Hosts the home screen's three bottom tabs, each backed by a fragment placed in the same
 * container R.id.id_fragment_0. switchTab greys every tab label, hides whatever fragments exist
 * and highlights the chosen tab. It then either creates and adds that tab's fragment on the first
 * visit or shows the one kept from before, all in one transaction. Fragments are hidden and never
 * removed, so each tab keeps its state between visits. onCreate registers the activity with
 * ActivityStack and opens tab 0, and back must be pressed twice within two seconds to leave.
 */
package com.prilalix.xqd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.common.activity.ActivityStack;
import com.prilalix.index.IndexFragment;
import com.prilalix.index.MoreFragment;
import com.prilalix.index.TradeRecordFragment;
import com.prilalix.shanghuban.R;

public class IndexActivity extends AppCompatActivity implements View.OnClickListener {

	private IndexFragment appCenterFragment;
	private TradeRecordFragment recordFragment;
	private MoreFragment moreFragment;
	private TextView appCenterText;
	private TextView recordText;
	private TextView moreText;
    private String label = "";
	/**
	 * Milliseconds allowed between two back presses for the second press to exit.
	 */
	private long backPressInterval = 2000;
	/**
	 * Starting at zero puts the first press after launch outside the window, because currentTime
	 * minus 0 far exceeds 2000.
	 */
	private long lastBackPressTime = 0;
	/**
	 * ARGB ints where the 0xff prefix means fully opaque. normalColor is the grey for idle tabs,
	 * and pressedColor highlights the active tab.
	 */
	private int normalColor = 0xff666666;
	private int pressedColor = 0xff007be6; 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 is passed on, and only to the record tab's fragment, which exists
		// once tab 1 has been opened.
		if(resultCode == 100){
			recordFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 隐藏三个页面
	 */
	private void hideFragments(FragmentTransaction ft) {

		// The null checks skip tabs never opened, whose fragments have not been created yet.
		if(appCenterFragment != null){
			ft.hide(appCenterFragment);
		}

		if(recordFragment != null){
			ft.hide(recordFragment);
		}

		if(moreFragment != null){
			ft.hide(moreFragment);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		appCenterText = ((TextView) findViewById(R.id.app_center_text));
		recordText = ((TextView) findViewById(R.id.record_text));
		moreText = ((TextView) findViewById(R.id.more_text));
		appCenterText.setOnClickListener(this);
		recordText.setOnClickListener(this);
		moreText.setOnClickListener(this);
	}

	/**
	 * 还原底部样式-将icon与字体颜色置灰
	 */
	public void resetTabColors() {

		Drawable appCenterNormal = getResources().getDrawable(R.drawable.icon_app_center_normal);
		Drawable recordNormal = getResources().getDrawable(R.drawable.icon_record_normal);
		Drawable moreNormal = getResources().getDrawable(R.drawable.icon_more_normal);
		// setCompoundDrawables draws a drawable within its bounds, which start empty. Setting them
		// to the minimum width and height gives each icon its natural size.
		appCenterNormal.setBounds(0, 0, appCenterNormal.getMinimumWidth(), appCenterNormal.getMinimumHeight());
		recordNormal.setBounds(0, 0, recordNormal.getMinimumWidth(), recordNormal.getMinimumHeight()); 
		moreNormal.setBounds(0, 0, moreNormal.getMinimumWidth(), moreNormal.getMinimumHeight()); 

		appCenterText.setTextColor(normalColor);
		// The argument order is left, top, right, bottom, so the icon sits above the label text.
		appCenterText.setCompoundDrawables(null,appCenterNormal,null,null);
		recordText.setTextColor(normalColor);
		recordText.setCompoundDrawables(null, recordNormal, null, null);
		moreText.setTextColor(normalColor);
		moreText.setCompoundDrawables(null, moreNormal, null, null);
		
	}


	public void switchTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Greying all three first means only the case below leaves a highlighted tab, whichever
		// tab was active before.
		resetTabColors();
		
		hideFragments(ft);
		
		switch (index) {
		case 0:
			appCenterText.setTextColor(pressedColor);
			Drawable apppCenterPressed = getResources().getDrawable(R.drawable.icon_app_center_pressed);
			apppCenterPressed.setBounds(0, 0,apppCenterPressed.getMinimumWidth(),apppCenterPressed.getMinimumHeight());
			appCenterText.setCompoundDrawables(null, apppCenterPressed, null, null);
			
			// The fragment is created on the first visit and added to the shared container. Later
			// visits only show the existing instance, so it is not recreated.
			if(appCenterFragment == null){
				appCenterFragment = new IndexFragment();
				ft.add(R.id.id_fragment_0, appCenterFragment);
			}else{
				ft.show(appCenterFragment);
			}
			break;

		case 1:
			
			Drawable pressed = getResources().getDrawable(R.drawable.icon_record_pressed);
			pressed.setBounds(0, 0, pressed.getMinimumWidth(), pressed.getMinimumHeight()); 
			recordText.setCompoundDrawables(null, pressed, null, null);
			recordText.setTextColor(pressedColor);
			
			if(recordFragment == null){
				recordFragment = new TradeRecordFragment();
				ft.add(R.id.id_fragment_0, recordFragment);
			}else{
				ft.show(recordFragment);

			}
			break;

		case 2:
			
			Drawable morePressed = getResources().getDrawable(R.drawable.icon_more_pressed);
			morePressed.setBounds(0, 0, morePressed.getMinimumWidth(), morePressed.getMinimumHeight());
			moreText.setCompoundDrawables(null,morePressed,null,null);
			moreText.setTextColor(pressedColor);
			
			if(moreFragment == null){
				moreFragment = new MoreFragment();
				ft.add(R.id.id_fragment_0, moreFragment);
			}else{
				ft.show(moreFragment);

			}
			break;
		}
		
		
		// One commit applies the hides and the add or show together. An index outside 0 to 2 still
		// commits the hides, leaving all tabs grey and no fragment visible.
		ft.commit();
	}

	/**
	 * 通过onConfigurationChanged方法处理 强制锁定屏幕方向
	 */
	@Override
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
		// Android calls this only for configuration changes the activity declares it handles
		// itself. Each call re-requests portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_layout);
		ActivityStack.getInstance().pushActivity(this);
	

		initViews();

		// initViews must run before switchTab, which sets colors and icons on the bound text
		// views.
		switchTab(0);
	}
	
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Presses at 10000 and 11500 ms differ by 1500, which is under 2000, so the second press
		// exits. Presses at 10000 and 13000 ms differ by 3000, so the second only shows the toast
		// and restarts the window.
		if((currentTime - lastBackPressTime) >= backPressInterval){
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			lastBackPressTime = currentTime;
		}else{
		
			finish();
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_center_text:
			switchTab(0);
			break;

		case R.id.record_text:
			switchTab(1);
			break;

		case R.id.more_text:
			switchTab(2);
			break;
		}
	}
}
