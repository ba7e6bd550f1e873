package com.PelbeVan.print.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框: shows a date picker and hands the chosen day to the listener as "yyyy-MM-dd".
 */
public class DateTimePickerDialog {
	private static final String PATTERN = "yyyy-MM-dd";
	private Context context;
	private DataSelectListener dataSelectListener;

	public interface DataSelectListener {
		void onSelector(String value);
	}

	public DateTimePickerDialog(Context context) {
		this.context = context;
	}

	public void setDataSelectListener(DataSelectListener dataSelectListener) {
		this.dataSelectListener = dataSelectListener;
	}

	/**
	 * 显示对话框
	 * @param date the day to start on, "yyyy-MM-dd"; today when it does not parse
	 */
	public void show(String date) {
		final SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar selected = Calendar.getInstance();
				selected.set(year, month, dayOfMonth);
				dataSelectListener.onSelector(format.format(selected.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
