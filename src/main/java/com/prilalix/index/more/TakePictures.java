/*
 * Screen for the take-pictures task: it sets up the action bar, binds the case image, the task
 * detail text and the submit button, and loads the stored user code and ticket. Clicks on submit
 * go to a PicturesClickListener that holds this activity.
 */
package com.prilalix.index.more;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;

/**
 * 拍照立刻办
 */
public class TakePictures extends BaseActivity {
	/**
	 * Kept as a field because setupActionBar assigns it before configuring it.
	 */
	private ActionBar actionBar;
	private ImageView caseImage;// 案件类别
	private TextView taskDetailText;// 办理任务
	private Button submitButton; // 提交

	private String userCode;
	private String userTicket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_take_pictures);

		setupActionBar();
	}

	private void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(R.string.tv_task_take_pictures);
		actionBar.setIcon(null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void fillStaticUIData() {
		caseImage = (ImageView) findViewById(R.id.iv_case);
		taskDetailText = (TextView) findViewById(R.id.tv_task_detail);
		submitButton = (Button) findViewById(R.id.tv_submit);
		// The listener receives this activity and handles the submit click.
		submitButton.setOnClickListener(new PicturesClickListener(this));
	}

	@Override
	public void loadData() {
		// Both values default to an empty string when nothing is stored.
		userCode = SecurePrefs.getString(getActivity(),
				getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(getActivity(),
				getString(R.string.user_ticket), "");
	}
}
