/*
 * Base for local-database DAOs: each instance builds its own DBOpenHelper from the given context
 * for subclasses to use, and offers a helper that formats today shifted by a day offset.
 */
package com.PelbeVan.print.db.dao;

import android.content.Context;

import com.PelbeVan.print.db.DBOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 本地数据库操作基类
 */
public class SQLiteDaoBase {

	protected DBOpenHelper dbHelper;
	protected final String TAG = "dbBase";
	protected Context context;

	public SQLiteDaoBase(Context context) {
		this.context = context;
		dbHelper = new DBOpenHelper(this.context);
	}

	/**
	 * 今天加上 dayOffset 天的日期, 按 pattern 格式化 (如 getDate("yyyy-MM-dd", -7))
	 */
	protected String getDate(String pattern, int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH carries into month and year, so an offset of -7 early in a month
		// gives a day in the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}
}
