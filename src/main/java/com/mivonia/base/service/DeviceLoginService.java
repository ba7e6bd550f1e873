/*
 * Bound service that hands each client a DeviceBinder, through which the client registers a
 * DeviceLoginListener callback held in the service.
 */
package com.mivonia.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.DeviceUser;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.remoteDao.AppUpdateDao;

/**
 * 用于登录设备,暂未使用
 */
public class DeviceLoginService extends Service {
	private AppUpdateDao appUpdateDao;
	private MyApplication application;
	private DeviceBinder binder;
	private DeviceLoginListener deviceLoginListener;
	/**
	 * 设备登录结果回调接口
	 */
	public interface DeviceLoginListener{
		void loginStatus(ResultDesc result);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new DeviceBinder();
		appUpdateDao = new AppUpdateDao(this);
		application = (MyApplication) getApplication();
	}

	/**
	 * Returned by onBind. As an inner class it writes the service's listener field directly, for a
	 * caller that casts the IBinder it receives when binding in the same process.
	 */
	public class DeviceBinder extends Binder{
		public void setDeviceLoginListener(DeviceLoginListener listener){
			deviceLoginListener = listener;
		}
		//设备登录
		public void startLogin(ResultDesc result,  DeviceUser user) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
