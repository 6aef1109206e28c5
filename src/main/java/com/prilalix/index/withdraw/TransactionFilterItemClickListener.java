/*
 * List click callback that passes only the clicked position to filter.onDeviceSelected; the view
 * and row id are ignored.
 */
package com.prilalix.index.withdraw;

import android.view.View;
import android.widget.AdapterView;

class TransactionFilterItemClickListener implements AdapterView.OnItemClickListener {

	final TransactionRecordFilter filter;
	
	TransactionFilterItemClickListener(TransactionRecordFilter filter) {
		this.filter = filter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		filter.onDeviceSelected(position);
	}

}
