/*
 * Started service that asks the server for the newest app version and, when it is newer than the
 * installed one, shows a status-bar notification and an update prompt activity. onStartCommand
 * builds a Version request from the app config and the installed version code, then runs
 * CheckVersionTask. The task calls the DAO in the background and compares version codes in
 * onPostExecute. The checking flag makes later start requests return early while a check is
 * running, and stopService clears it and stops the service. checkFlag, taken from the starting
 * intent, marks a manual check, which alone gets a toast when there is nothing to install.
 */
package com.PelbeVan.print.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.mivonia.base.activity.APPUpdateTipsActivity;
import com.PelbeVan.print.remoteDao.AppUpdateDao;
import com.google.gson.Gson;
import com.mivonia.base.activity.AppUpdateActivity;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;

public class CheckUpdateService extends Service {

	private Context context;
	private AppUpdateDao updateDao;
	private MyApplication application;
	private NotificationManager notificationManager;
	/** 是否手动检查更新  1：是；0：否 */
	private int checkFlag = 0;
	/**
	 * Set when the background step starts and cleared in stopService; while it is true, new start
	 * requests are ignored.
	 */
	private boolean checking = false;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		updateDao = new AppUpdateDao(this);
		application = (MyApplication) getApplication();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (checking) {
				// START_NOT_STICKY means the system does not recreate the service after killing
				// it, so a lost check is simply not retried.
				return Service.START_NOT_STICKY;
			}
			checkFlag = intent.getIntExtra("checkFlag", 0);
			// The request object is built from the app config plus the installed version code.
			Version version = new Version();
			version.setAppType(application.getConfig().getAppType());
			version.setCustomer(application.getConfig().getCustomer());
			// 开始检查是否有新版本
			version.setVersionCode(application.getSystemVersionCode());
			new CheckVersionTask().execute(version);
		} catch (Exception e) {
			Log.e("update", e.getMessage());
		}
		return Service.START_NOT_STICKY;
	}

	private void tipsUpdate(Version version) {
		// 在状态栏提示用户更新app
		sendNotification(version);
		// dialog提示用户更新app
		Intent intent = new Intent(context, APPUpdateTipsActivity.class);
		// The prompt activity receives the version as a JSON string and has to parse it back.
		intent.putExtra("version", new Gson().toJson(version));
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 在状态栏提示用户更新app
	 */
	private void sendNotification(Version version) {
		String newVersionCode = version.getVersionName();
		String msg = getString(R.string.tle_soft_message) + " " + newVersionCode + "\r\n"
				+ getString(R.string.use_to_update);
		// Tapping the notification opens AppUpdateActivity with the download details passed as
		// extras.
		Intent intent = new Intent(context, AppUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必设
		intent.putExtra("url", version.getUrl());
		intent.putExtra("content", version.getUpdateContent());
		intent.putExtra("appURL", version.getAppURL());// 更新的地址
		// new一个申明一个可以后期更新的响应pendingIntent
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 创建对象
		Notification notify = new NotificationCompat.Builder(context).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
				.setSmallIcon(R.drawable.ic_new_version)
				.setContentTitle(context.getString(R.string.discovery))
				.setContentText(msg)
				.setContentIntent(pendingIntent) //叠加响应机制
				.setTicker(msg)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true).getNotification();
		// This replaces the builder's flags: FLAG_AUTO_CANCEL removes the notification on tap, and
		// FLAG_NO_CLEAR keeps clear-all from removing it.
		notify.flags = Notification.FLAG_AUTO_CANCEL|Notification.FLAG_NO_CLEAR;
		// The fixed id 1 makes a later update notification replace an earlier one.
		notificationManager.notify(1, notify);
	}

	private void stopService() {
		// Only a manual check (checkFlag 1) shows the toast, so automatic checks finish without
		// any message.
		if (checkFlag == 1) {
			MyToast.showToast(context, R.string.newVersion, Toast.LENGTH_LONG);
		}
		checking = false;
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class CheckVersionTask extends AsyncTask<Version, Void, ResultDesc> {

		@Override
		protected ResultDesc doInBackground(Version... params) {
			checking = true;
			return updateDao.findMaxVersion(params[0]);
		}

		@Override
		protected void onPostExecute(ResultDesc result) {
			try {
				if (result.isSuccess()) {
					// The data is cast to Version; a null or wrong type throws into the catch
					// below, which ends the check.
					final Version version = (Version) result.getData();
					// The comparison is strictly greater: server 13 against installed 12 prompts
					// the user, while 12 against 12 stops the service.
					if (version.getVersionCode() > application.getSystemVersionCode()) {// 更新版本大于当前版本
						tipsUpdate(version);
					} else {
						stopService();

					}
				} else {
					stopService();
				}
			} catch (Exception e) {
				// Any failure ends the check the same way as finding no newer version.
				stopService();
			}
		}
	}


}
