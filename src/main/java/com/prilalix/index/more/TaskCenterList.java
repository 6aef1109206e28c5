/*
 * Shows the signed-in user's task list with pull-to-refresh. loadData reads userCode and
 * userTicket from SecurePrefs and sends merchantTaskListService. TaskListResponseListener fills
 * the shared taskList, notifies taskAdapter and then calls showListOrEmpty, showEmptyView or
 * logout; TaskListErrorListener only stops the spinner. Tapping a row opens TaskDetail, and a
 * result code of 300 coming back closes this screen too.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.prilalix.common.activity.ActivityStack;
import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.data.ProfileBean;
import com.prilalix.index.adapter.TaskCenterAdapter;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 我的任务
 */
public class TaskCenterList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * loadingView, emptyImage and refreshLayout are switched so that each show helper leaves
	 * exactly one of them visible.
	 */
	private View loadingView;
	private ImageView emptyImage;
	private ListView listView;
	SwipeRefreshLayout refreshLayout;
	
	private ActionBar actionBar;
	
	/**
	 * The listeners fill this list in place and then call notifyDataSetChanged on taskAdapter,
	 * which was built with this same list.
	 */
	List<ProfileBean> taskList = new ArrayList<ProfileBean>();
	TaskCenterAdapter taskAdapter;

	private String userCode, userTicket;

	/**
	 * @description:请求
	 */
	private void loadTaskList(boolean reload) {

		// reload is only passed to TaskListResponseListener, where true clears taskList before new
		// rows are appended. Both callers pass true.
		String requestData = RequestBuilder.buildTaskListRequest(userCode, userTicket);

		// 请求内容含登录凭证，不写入日志
		AppUtils.logMessage("merchantTaskListService req");

		final NetworkRequest req = NetworkRequest.create(getActivity(),
				getActivity().getClass().getName());

		req.setUrl(AppConfig.serverUrl);

		// 30000 ms gives this request a 30-second timeout.
		req.setTimeout(30000);

		req.send(getActivity(), requestData, "merchantTaskListService",
				new TaskListResponseListener(this, reload), 
				new TaskListErrorListener(this));
	}
	
	private void setupActionBar() {
		actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setTitle(R.string.userinfo_task);

		actionBar.setIcon(null);

		actionBar
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}
	
	/**
	 * The list container starts hidden; showListOrEmpty reveals it once rows arrive.
	 */
	private void setupRefreshLayout() {
		refreshLayout.setVisibility(View.GONE);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright); // 为SwipeRefreshLayout中的圆形进度条设置颜色。
																			// 由给定的颜色资源id数组指定。
		refreshLayout.setDistanceToTriggerSync(180); // 设置手势滑动的有效距离，当手指拖动的距离大于这个距离的时候才会松手后触发监听器。
		refreshLayout.setSize(SwipeRefreshLayout.LARGE); // 设置进度条的大小
	}
	
    /**
     * 退出登录 
     */
    final void logout() {
		// Each stored login value is overwritten with an empty string. ActivityStack's
		// finishAllActivities then runs before LoginActivity is started.
		SecurePrefs.putString(getActivity(), getString(R.string.user_code), "");
		SecurePrefs.putString(getActivity(), getString(R.string.user_ticket), "");
		SecurePrefs.putString(getActivity(), getString(R.string.user_name), "");
		SecurePrefs.putString(getActivity(), getString(R.string.phone_no), "");
		ActivityStack.getInstance().finishAllActivities();
		startActivity(new Intent(getActivity(), LoginActivity.class));
    }

	
	/**
	 * 
	 * @desc 显示loading View
	 */
	private void showLoadingView() {
		emptyImage.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * The choice depends on taskList size: one or more rows show the list, and zero rows show the
	 * empty image.
	 */
	final void showListOrEmpty() {
		if (taskList.size() > 0) {
			emptyImage.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	}

	final void showEmptyView() {
		emptyImage.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads from scratch.
		loadTaskList(true);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void fillStaticUIData() {
		loadingView = findViewById(R.id.record_lodingView);
	    emptyImage = (ImageView) findViewById(R.id.iv_service_no_msg);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listView = (ListView) findViewById(R.id.list_view);
		taskAdapter = new TaskCenterAdapter(getActivity(), taskList);
		listView.setAdapter(taskAdapter);
		listView.setOnItemClickListener(new TaskItemClickListener(this));
		
		// The loading view is shown first, and setupRefreshLayout then keeps the list hidden until
		// a response arrives.
		showLoadingView();
		setupRefreshLayout();
	}

	@Override
	public void loadData() {
		//读取缓存的登录用户信息
		userCode = SecurePrefs.getString(getActivity(), getString(R.string.user_code),"");
		userTicket = SecurePrefs.getString(getActivity(), getString(R.string.user_ticket),"");
		
		// Both credentials default to empty strings when nothing is stored, and the request is
		// still sent.
		loadTaskList(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.logMessage("0-->resultCode:"+resultCode);
		// TaskDetail forwards result code 300 from the photo flow, so this list closes along with
		// it. Other result codes keep it open.
		if(resultCode == 300)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_center);
		setupActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow just finishes this activity.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
}
