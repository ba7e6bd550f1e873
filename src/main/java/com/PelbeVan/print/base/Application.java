/*
 * Process entry point. On creation it publishes itself and its preferences through static fields,
 * installs the crash log handler, sets the request host from saved data and preloads two sounds
 * into a SoundPool. initSdk reads the static instance, so it only works after onCreate. The two
 * sound methods check a settings switch each time before playing.
 */
package com.PelbeVan.print.base;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.util.MyDataSave;
import com.mivonia.base.base.MyApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口: 崩溃日志, 订单提示音, 用户同意隐私政策后再初始化推送
 */
public class Application extends MyApplication {
	/** 应用的 SharedPreferences (isAuth, hasPermissions) */
	public static SharedPreferences sp;
	/**
	 * Set in onCreate. initSdk and the BaseFragment constructor read it, so neither may run before
	 * the application is created.
	 */
	public static Application instance;

	/** 设置别名的序号, 推送回调中用来对应请求 */
	private static int aliasSequence = 0;

	/**
	 * Up to five streams at once on the notification stream. SoundPool loads asynchronously, so a
	 * play call made before loading finishes may produce no sound.
	 */
	private SoundPool soundPool;
	private int successSoundId;
	private int errorSoundId;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = getPreferences();
		CrashHandler.getInstance().init(this);
		Urls.setBaseUrlHost(new MyDataSave(this).getBaseUrlHost());

		soundPool = new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
		successSoundId = soundPool.load(this, R.raw.beep, 1);
		errorSoundId = soundPool.load(this, R.raw.scan_error, 1);
	}

	/**
	 * 用户同意隐私政策后才能初始化的SDK (极光推送)
	 */
	public static void initSdk() {
		JPushInterface.init(instance);
	}

	/**
	 * 设置推送别名(用户ID)
	 */
	public void initJpushId(String alias) {
		// Incremented before each call, so every setAlias request carries a new sequence number,
		// starting at 1.
		aliasSequence++;
		JPushInterface.setAlias(this, aliasSequence, alias);
	}

	/**
	 * 新订单提示音
	 */
	public void playSuccessSound() {
		if (isPlayOrderHint()) {
			// Full volume on both channels, priority 0, no loop, normal rate.
			soundPool.play(successSoundId, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * 订单取消提示音
	 */
	public void playErrorSound() {
		if (isPlayOrderHint()) {
			soundPool.play(errorSoundId, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * 设置中的"播放订单提示音"
	 */
	private boolean isPlayOrderHint() {
		// Read fresh on every call, so a change in settings applies to the next sound; it defaults
		// to true when the key has never been saved.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingsActivity.KEY_PLAY_ORDER_HINT, true);
	}
}
