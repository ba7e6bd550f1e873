package com.PelbeVan.print.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 手机设置相关
 */
public class MobileInfoUtils {

	/**
	 * 跳转到本应用的设置界面, where the user allows auto start and notifications so pushes arrive.
	 * @param context
	 */
	public static void jumpStartInterface(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
