/*
 * Runs one version check per start request. onStartCommand builds a Version from the app config
 * and the installed version code, CheckVersionTask asks AppUpdateDao for the server's highest
 * version on a background thread, and onPostExecute compares version codes on the main thread. A
 * newer version posts a notification and opens APPUpdateTipsActivity; otherwise stopService ends
 * the service, showing a toast only when the start intent carried checkFlag 1. The checking flag
 * is shared by the start handler and the task, and it drops start requests that arrive while a
 * check is running.
 */
package com.mivonia.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.mivonia.base.R;
import com.mivonia.base.activity.APPUpdateTipsActivity;
import com.mivonia.base.activity.AppUpdateActivity;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;
import com.mivonia.base.remoteDao.AppUpdateDao;

/**
 * 检查更新服务
 */
public class CheckUpdateService extends Service {
	private MyApplication application;
	private Context context;
	private AppUpdateDao updateDao;
	/**
	 * Copied from each accepted start intent. The default 0, used when the extra is absent, keeps
	 * the outcome silent.
	 */
	private int checkFlag = 0;//1_结束时提示检测结果
	/**
	 * Set when a check begins and cleared when its result arrives. onStartCommand and
	 * onPostExecute both run on the main thread, so this flag is only touched there.
	 */
	private boolean checking = false;
	private NotificationManager notificationManager;
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		updateDao = new AppUpdateDao(this);
		application = (MyApplication) getApplication();
		// 获取通知的管理器
		notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A repeated start during a check returns before checkFlag is read, so the first
			// caller's setting decides whether a toast appears.
			if (checking) {
				return START_NOT_STICKY;
			}
			checking = true;
			// Read here because stopService consults it once the task has finished.
			checkFlag = intent.getIntExtra("checkFlag", 0);
			Version version = new Version();
			//应用类型，用来区分应用和程序
			version.setAppType(application.getConfig().getAppType());
			version.setCustomer(application.getConfig().getCustomer());
			version.setVersionCode(application.getSystemVersionCode());
			// The query runs off the main thread, and its result comes back through onPostExecute.
			new CheckVersionTask().execute(version);
		} catch (Exception e) {
			Log.e("update", e.getMessage());
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// redo the check.
		return START_NOT_STICKY;
	}

	private void tipsUpdate(Version version) {
		// 显示更新提示
		sendNotification(version);
		// 进入显示更新内容
		Intent intent = new Intent(context, APPUpdateTipsActivity.class);
		// The whole Version travels as JSON text so it fits in a String extra.
		intent.putExtra("version", new Gson().toJson(version));
		// Needed because a Service context has no task of its own to start an activity in.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	/**
	 * Does the server query in doInBackground and handles every outcome in onPostExecute. Any
	 * exception there, such as a null result or data that is not a Version, is treated as a failed
	 * query.
	 */
	private class CheckVersionTask extends AsyncTask<Version, Void, ResultDesc> {
		@Override
		protected ResultDesc doInBackground(Version... params) {
			// 查询服务器上的最新版本
			return updateDao.findMaxVersion(params[0], application.getConfig().getVersionCheckMethod());
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(ResultDesc result) {
			try {
				checking = false;
				if (result.isSuccess()) {
					Version version = (Version) result.getData();
					// Only a strictly higher code counts as an update. With 12 on both sides, the
					// check ends with the already-latest message.
					if (version.getVersionCode() > application.getSystemVersionCode()) {
						tipsUpdate(version);
					} else {
						stopService(application.languageUtil.getString("已是最新版本"));
					}
				} else {
					stopService(application.languageUtil.getString("查询失败"));
				}
			} catch (Exception e) {
				stopService(application.languageUtil.getString("查询失败"));
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 停止服务
	 * 
	 * @param result
	 */
	private void stopService(String result) {
		if (checkFlag == 1) {
			MyToast.showToast(context, result, MyToast.LENGTH_LONG);
		}
		checking = false;
		// Reached only when no newer version was shown; after tipsUpdate the service keeps
		// running.
		this.stopSelf();
	}

	// 发送新版本通知
	private void sendNotification(Version version) {
		String contentText = version.getVersionName();
		contentText = application.languageUtil.getString("检测到新版本:") + " " + contentText + "\r\n"
				+ application.languageUtil.getString("请更新");
		Intent intent = new Intent(context, AppUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", version.getUrl());
		intent.putExtra("appURL", version.getAppURL());
	    intent.putExtra("content", version.getUpdateContent());
		
		intent.putExtra("version",new Gson().toJson(version));
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
		// notification's extras replace the earlier ones.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Channels exist only from Android O. Re-creating a channel with the same id does no harm,
		// so it is done on every notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		Notification notification = new NotificationCompat.Builder(context, "channel_id")
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
				.setSmallIcon(R.drawable.ic_new_version)
				.setContentTitle(application.languageUtil.getString("发现新版本"))
				.setContentText(contentText)
				.setContentIntent(pending)
				.setTicker(contentText)
				.setWhen(System.currentTimeMillis())
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setAutoCancel(true)
				.build();
		// Replaces the flags the builder set: the notification survives a clear-all but is still
		// removed when tapped.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
		// The fixed id 1 makes each new notice replace the previous one.
		notificationManager.notify(1, notification);
	}
}
