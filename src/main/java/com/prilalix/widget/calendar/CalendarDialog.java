/*
 * The constructor parses the start date and builds the platform DatePickerDialog with this object
 * as its listener. show opens that dialog. When the user confirms, onDateSet formats the pick and
 * hands it to the listener if one is set.
 */
package com.prilalix.widget.calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择: a date picker that opens on the given date (yyyy-MM-dd; today when it is empty or
 * not a date) and hands the picked date back in the same format.
 */
public class CalendarDialog implements DatePickerDialog.OnDateSetListener {

	public interface DateSelectListener {
		void onDateSelected(String time);
	}

	/**
	 * Parsing and formatting share this one pattern, so a date that is passed in and left
	 * unchanged comes back as the same string.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private DatePickerDialog dialog;
	private DateSelectListener dateSelectListener;

	public CalendarDialog(Context context, View anchor, String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			// A string that is not a date throws ParseException and null throws
			// NullPointerException. Both are caught, and the calendar keeps the current date.
			calendar.setTime(format.parse(time));
		} catch (Exception e) {
			// 没有日期时从今天开始
		}
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes straight
		// through. March is 2 on both sides.
		dialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setDateSelectListener(DateSelectListener listener) {
		this.dateSelectListener = listener;
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// The picker's month is zero-based like Calendar's, so it needs no shift. The time of day
		// stays at now, but the format drops it.
		calendar.set(year, month, dayOfMonth);
		// With no listener set, the picked date is dropped.
		if (dateSelectListener != null) {
			dateSelectListener.onDateSelected(format.format(calendar.getTime()));
		}
	}
}
