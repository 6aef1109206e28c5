/*
 * Shows one announcement's content and date, passed in the starting intent as the
 * "message_content" and "message_date" extras. onCreate sets the layout and action bar, and
 * fillStaticUIData finds the two text views and copies the extras into them. loadData and onClick
 * do nothing.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.shanghuban.R;

/**
 * 公告信息详情
 */
public class AnnuncementDetail extends BaseActivity implements View.OnClickListener {
    private ActionBar actionBar;
    private TextView contentView ;
    private TextView dateView;

    private void setupActionBar() {

        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.tv_more_sub_public_detail);
        actionBar.setIcon(null);
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.ationbar_bg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annunce_detail);
        setupActionBar();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:

            // The up arrow closes the screen and returns true so the event counts as handled.
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public void fillStaticUIData() {

        contentView = (TextView)findViewById(R.id.message_content);
        dateView = (TextView)findViewById(R.id.message_date);
        Intent i = getIntent();
        // A missing extra gives null, which TextView.setText shows as no text.
        String content = i.getStringExtra("message_content");
        String date = i.getStringExtra("message_date");
        contentView.setText(content);
        dateView.setText(date);
    }

    @Override
    public void loadData() {


    }

    @Override
    public void onClick(View v) {

    }
}
