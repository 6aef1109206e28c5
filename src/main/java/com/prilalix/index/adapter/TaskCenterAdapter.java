/*
 * Binds a list of ProfileBean tasks to rows. Each bind resets the status view to visible and empty
 * before choosing its text and color by status code, because rows are recycled and may carry the
 * previous task's state.
 */
package com.prilalix.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalix.data.ProfileBean;
import com.prilalix.shanghuban.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Task list rows showing name, time and a status whose text and color depend on the status code.
 */
public class TaskCenterAdapter extends BaseAdapter {

	private Context context;
	private List<ProfileBean> tasks; // 任务列表

	/**
	 * ARGB ints with full alpha; colorPending serves both the pending review and the waiting for
	 * contact states.
	 */
	private int colorPending = 0xFF292886;
	private int colorNormal = 0xFF2BA102;
	//审核失败
	private int colorFailed = 0xFFFF5000;
	
	public TaskCenterAdapter(Context context, List<ProfileBean> tasks) {
		this.context = context;
		// Null becomes an empty list, so getCount returns 0 instead of throwing.
		if(tasks != null) {
			this.tasks = tasks;
		} else {
			this.tasks = new ArrayList<ProfileBean>();
		}
	}
	
	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {  
			convertView = LayoutInflater.from(context).inflate(R.layout.item_task_center_view, parent, false);  
		}
		
		ProfileBean task = tasks.get(position);
		
		TextView txtTaskName = ViewFinder.findViewCached(convertView, R.id.tv_task_name);  	//任务名称
		txtTaskName.setText(task.getTaskName());
		
		TextView txtCreateTime = ViewFinder.findViewCached(convertView, R.id.tv_insert_time);  	//任务时间
		txtCreateTime.setText(task.getInsertTime());
		
		TextView txtStatus = ViewFinder.findViewCached(convertView, R.id.tv_complete);  	//任务状态
		// 复用的视图可能已被隐藏
		txtStatus.setVisibility(View.VISIBLE);
		txtStatus.setText("");
		
		// Status codes: "10" pending review, "-1" or "-2" failed, "3" waiting for contact, "1"
		// hides the status.
		if("10".equals(task.getTaskStatus())) {
			txtStatus.setTextColor(context.getResources().getColor(R.color.orange_yellow));
			txtStatus.setText("审核中");
			// This overrides the orange_yellow set above, so pending rows show colorPending.
			txtStatus.setTextColor(colorPending);
		} else if("-2".equals(task.getTaskStatus()) || "-1".equals(task.getTaskStatus())) {	//审核失败
			txtStatus.setTextColor(context.getResources().getColor(R.color.red));
			txtStatus.setText("审核失败");
			// Likewise overrides red, so failed rows show colorFailed.
			txtStatus.setTextColor(colorFailed);
		} else if("3".equals(task.getTaskStatus())) {
			txtStatus.setText("等待客服联系");
			txtStatus.setTextColor(colorPending);
		} else if("1".equals(task.getTaskStatus())) {
			txtStatus.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
