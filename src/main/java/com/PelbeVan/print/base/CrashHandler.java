/*
 * A process-wide singleton that becomes the default handler for uncaught exceptions once init
 * runs. On a crash it builds a text report (time, app version, device and stack trace) and writes
 * it as UTF-8 to a file in the app's external files directory. It then passes the exception to the
 * handler installed before it, so the usual crash behaviour still follows.
 */
package com.PelbeVan.print.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: 把异常堆栈写入崩溃日志文件, 再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so concurrent first calls still create exactly one instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为线程的默认未捕获异常处理器
	 */
	public void init(Context context) {
		// Keeps the application context, so the singleton never holds on to an activity.
		this.context = context.getApplicationContext();
		// 再次初始化时(同一进程中新的Application)不把自己当作默认处理器
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			// The previous handler may be null; in that case uncaughtException only writes the
			// log.
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written first, because the chained handler may end the process.
		saveCrashInfo2File(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存异常信息到应用外部存储 crash 目录(无需权限)的文件 crash-yyyyMMdd-HHmmss-毫秒.log
	 *
	 * @return 文件路径, 保存失败返回 null
	 */
	public String saveCrashInfo2File(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append('\n');
		try {
			// If package info cannot be read, the failure is logged and the report continues
			// without the version lines.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append("versionName: ").append(info.versionName).append('\n');
			sb.append("versionCode: ").append(info.versionCode).append('\n');
		} catch (Exception e) {
			Log.e(TAG, "package info: " + e.getMessage());
		}
		sb.append("brand: ").append(Build.BRAND).append('\n');
		sb.append("model: ").append(Build.MODEL).append('\n');
		sb.append("sdk: ").append(Build.VERSION.SDK_INT).append('\n');
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// Writes the full trace, including any causes, into the in-memory writer.
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		// getTime() % 1000 gives the millisecond part, so two crashes in the same second get
		// different names. For example, 1234567890123 ms gives 123. The value is not zero-padded,
		// so 42 ms ends the name with -42.log.
		String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now)
				+ "-" + now.getTime() % 1000 + ".log";
		FileOutputStream fos = null;
		try {
			// getExternalFilesDir can return null when external storage is unavailable. The
			// exception that follows is caught below, and the method then returns null.
			File dir = context.getExternalFilesDir("crash");
			dir.mkdirs();
			File file = new File(dir, fileName);
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes("UTF-8"));
			// The path is the only success result. The finally block still closes the stream after
			// this return value is computed.
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "save crash log: " + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return null;
	}
}
