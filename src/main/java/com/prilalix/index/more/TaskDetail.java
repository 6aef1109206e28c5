/*
 * Shows one task passed in as the "taskBean" extra. It sets the submit button's state and label
 * from the task status and shows the task's tip text. Submitting opens the photo flow through
 * SubmitClickListener. A result code of 300 from that flow is passed back to the caller before
 * this screen finishes.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.data.ProfileBean;
import com.prilalix.shanghuban.R;

public class TaskDetail extends BaseActivity {
	
	/**
	 * Read from the intent in loadData. SubmitClickListener also reads it when the button is
	 * pressed.
	 */
	ProfileBean taskBean;
	private ActionBar actionBar;
	private Button submitButton;
	private TextView errorText, detailText;

	
	private void setupActionBar() {
		actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setTitle(R.string.tv_task_detail);

		actionBar.setIcon(null);

		actionBar
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void fillStaticUIData() {
		submitButton = (Button)findViewById(R.id.tv_submit);
		errorText = (TextView)findViewById(R.id.tv_task_error);
		detailText = (TextView)findViewById(R.id.tv_task_detail);
		// The listener is attached here, so loadData only has to adjust the button's enabled state
		// and text.
		submitButton.setOnClickListener(new SubmitClickListener(this));
	}

	@Override
	public void loadData() {
		// Requires a "taskBean" extra; without it the status checks below throw.
		taskBean = (ProfileBean)getIntent().getSerializableExtra("taskBean");
		// Status "10" disables the button and labels it as under review.
		if("10".equals(taskBean.getTaskStatus())){
			submitButton.setEnabled(false);
			submitButton.setText("审核中");
		}else if("-2".equals(taskBean.getTaskStatus()) || "-1".equals(taskBean.getTaskStatus())){
			// "-2" and "-1" show getFailReason() as the error text and allow resubmitting. This branch
			// sets the detail text itself and returns.
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(taskBean.getFailReason());
			submitButton.setEnabled(true);
			submitButton.setText("重新提交");
			detailText.setText(taskBean.getTipInfo().replaceAll(";", ";\n"));
			return;
		}else if("3".equals(taskBean.getTaskStatus())){
			submitButton.setEnabled(false);
			submitButton.setText("等待客服联系");
		}else if("1".equals(taskBean.getTaskStatus())){
			submitButton.setEnabled(false);
			submitButton.setText("成功");
		}
		// Any other status leaves the button as the layout defines it. Semicolons become line
		// breaks, so "a;b" shows as "a;" and then "b".
		detailText.setText(taskBean.getTipInfo().replaceAll(";", ";\n"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.logMessage("1-->resultCode:"+resultCode);
		// Passing 300 on through setResult lets TaskCenterList see the same code and close as
		// well.
		if(resultCode == 300){
			setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		setupActionBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow simply closes the detail screen.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
