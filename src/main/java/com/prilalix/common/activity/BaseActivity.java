/*
 * Gives each screen a link to ActivityStack for its whole life, optional throttling of quick taps
 * and a toast helper; the three load hooks are driven by setContentView, so calling it again
 * reruns them all.
 */
package com.prilalix.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.prilalix.common.tools.AppUtils;

/**
 * Base of the app's screens. setContentView fills the static UI and then loads the data, so a
 * subclass only overrides fillStaticUIData and loadData (loadDataBegin runs between them). Each
 * screen is kept on ActivityStack.
 */
public class BaseActivity extends AppCompatActivity {

	/** When true, a touch within 800 ms of the last accepted one is ignored. Off by default. */
	private boolean isDoubleClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removing before super.onDestroy keeps the stack from holding a destroyed screen;
		// removing one that finishAllActivities already cleared does nothing.
		ActivityStack.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The hooks run after the layout is set, so they can find its views; a second
		// setContentView call runs all three again.
		fillStaticUIData();
		loadDataBegin();
		loadData();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		fillStaticUIData();
		loadDataBegin();
		loadData();
	}

	public void setIsDoubleClick(boolean isDoubleClick) {
		this.isDoubleClick = isDoubleClick;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked: returning true swallows that press, so no view receives the
		// start of the tap.
		if (isDoubleClick && ev.getAction() == MotionEvent.ACTION_DOWN && AppUtils.isRapidClick()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Sets up the views that do not depend on loaded data. */
	public void fillStaticUIData() {
	}

	/** Runs just before loadData. */
	public void loadDataBegin() {
	}

	/** Loads the screen's data. */
	public void loadData() {
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public Activity getActivity() {
		return this;
	}
}
