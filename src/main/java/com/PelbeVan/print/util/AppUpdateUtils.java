package com.PelbeVan.print.util;

import android.content.Context;
import android.content.Intent;

import com.mivonia.base.service.CheckUpdateService;

/**
 * 自动检查更新
 */
public class AppUpdateUtils {

	/**
	 * Starts an automatic check by CheckUpdateService (no "checkFlag", so nothing is shown when the
	 * app is already the newest version).
	 * @param context
	 */
	public void autoUpdate(Context context) {
		context.startService(new Intent(context, CheckUpdateService.class));
	}
}
