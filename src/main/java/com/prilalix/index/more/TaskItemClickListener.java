/*
 * Opens TaskDetail for a tapped task row, passing the matching ProfileBean from
 * taskCenterList.taskList as the "taskBean" extra.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.data.ProfileBean;

class TaskItemClickListener implements AdapterView.OnItemClickListener{
	final TaskCenterList taskCenterList; 
	TaskItemClickListener(TaskCenterList taskCenterList){
		this.taskCenterList = taskCenterList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// A row id of -1 is ignored. pos indexes taskList directly, and request code 1 is never
		// checked by the caller's onActivityResult.
		if (id != -1) {
			ProfileBean taskBean = taskCenterList.taskList.get(pos);
			
			Intent i = new Intent(taskCenterList, TaskDetail.class);
			i.putExtra("taskBean", taskBean);
			AppUtils.logMessage("交易类型：" + taskBean.getTradeType());
			taskCenterList.startActivityForResult(i,1);
		}
	}
	
}
