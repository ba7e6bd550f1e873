package com.PelbeVan.print.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

	/**
	 * 毫秒时间按格式转为文本, in the phone's time zone.
	 * @param millis
	 * @param pattern e.g. "yyyy-MM-dd"
	 * @return
	 */
	public static String getJavaDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
