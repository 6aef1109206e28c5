/*
 * Builds its own two-button prompt in code, without a layout resource, and records the user's
 * consent in SecurePrefs when they agree; either button then closes the screen.
 */
package com.prilalix.common.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.shanghuban.R;

/**
 * The authorization prompt the home tab opens for a merchant who has not accepted it. Accepting
 * stores userCode + "advanced_authentication" = false, so it is not opened again for that user;
 * declining only closes it.
 */
public class CustomDialog extends Activity implements View.OnClickListener {

	private Button agreeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside do not close it, so only the two buttons can.
		setFinishOnTouchOutside(false);

		// 16 dp in pixels: at density 2.0 the padding is 32 px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setText("授权提示");
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		layout.addView(title);

		TextView message = new TextView(this);
		message.setText("为保障您的账户安全，请授权进行高级认证。");
		message.setPadding(0, padding, 0, padding);
		layout.addView(message);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelButton = new Button(this);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		// Zero width with weight 1 on both buttons splits the row into equal halves.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		agreeButton = new Button(this);
		agreeButton.setText("同意授权");
		agreeButton.setOnClickListener(this);
		buttons.addView(agreeButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == agreeButton) {
			// The flag key is the stored user code followed by "advanced_authentication"; with no
			// user code stored, the key is that suffix alone.
			String userCode = SecurePrefs.getString(this, getString(R.string.user_code), "");
			SecurePrefs.putBoolean(this, userCode + "advanced_authentication", false);
		}
		finish();
	}
}
