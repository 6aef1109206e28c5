/*
 * Calendar callback for the filter's end date: stores the chosen text in filter.timeAfter and
 * shows the same text on timeAfterButton.
 */
package com.prilalix.index.withdraw;

import com.prilalix.widget.calendar.CalendarDialog;

class TransactionFilterEndDateListener implements CalendarDialog.DateSelectListener {

	final TransactionRecordFilter filter;

	TransactionFilterEndDateListener(TransactionRecordFilter filter) {
		this.filter = filter;
	}

	@Override
	public void onDateSelected(String time) {
		filter.timeAfter = time;
		filter.timeAfterButton.setText(time);
	}

}
