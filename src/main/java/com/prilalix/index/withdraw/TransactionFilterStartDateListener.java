/*
 * Calendar callback for the filter's start date: stores the chosen text in filter.timeBefore and
 * mirrors it on timeBeforeButton.
 */
package com.prilalix.index.withdraw;

import com.prilalix.widget.calendar.CalendarDialog;

class TransactionFilterStartDateListener implements CalendarDialog.DateSelectListener {

	
	final TransactionRecordFilter filter;
	
	TransactionFilterStartDateListener(TransactionRecordFilter filter) {
		this.filter = filter;
	}
	
	@Override
	public void onDateSelected(String time) {
		filter.timeBefore = time;
		filter.timeBeforeButton.setText(time);
	}

}
