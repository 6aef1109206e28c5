/*
 * Submit button handler on TaskDetail. It opens PhotoActivity with the task bean and its order
 * number, using request code 300.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.view.View;

import com.prilalix.xqd.common.photoupload.activity.PhotoActivity;

class SubmitClickListener implements View.OnClickListener{
	final TaskDetail taskDetail;
	
	SubmitClickListener(TaskDetail taskDetail){
		this.taskDetail = taskDetail;
	}

	@Override
	public void onClick(View v) {
		
		Intent i = new Intent(taskDetail, PhotoActivity.class);
		i.putExtra("taskBean", taskDetail.taskBean);
		i.putExtra("numberSequence", taskDetail.taskBean.getOrderNo());
		// TaskDetail.onActivityResult checks for result code 300, not this request code.
		taskDetail.startActivityForResult(i,300);
	}
	
}
