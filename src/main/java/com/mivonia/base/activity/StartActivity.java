/*
 * Runs the launch screen, but only for the task's root instance. It broadcasts an app-start
 * action, shows the first cached ad image and may download a language pack before routing on. On
 * the first launch after the system version code rises above the stored one, it marks first start,
 * broadcasts a launcher shortcut and opens the guide action (or the login action) after the
 * configured start time. Otherwise it shows the go button and waits out a delay or countdown
 * before opening the login action. When the language feature is on but no pack is available,
 * routing waits until handleMessage receives the download result.
 */
package com.mivonia.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.base.R;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.Log;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.AdvertisementImage;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.language.LanguageDao;
import com.mivonia.base.service.CheckUpdateService;
import com.mivonia.base.util.DataSave;
import com.mivonia.base.util.ThreadExecutePool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StartActivity extends BaseActivity
{
	/**
	 * Used in initData as the suffix of the start broadcast, whose action is the package name, an
	 * underscore, then this class name.
	 */
	public static final String ACTION_APP_START = StartActivity.class.getName();
	private ImageView imageView;
	private Button go;
	private TextView versionCode;
	private DataSave myDataSave;
	private String startURL;
	/**
	 * Counts taps on the version label; countDownRunnable opens ServerActivity instead of the
	 * login page when this is above 5, that is after six or more taps, in a debuggable build.
	 */
	private int clickCount = 0;

	// 图片加载
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 设置图片在下载期间显示的图片
			.showImageOnLoading(R.drawable.welcome_page)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.welcome_page)
			// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnFail(R.drawable.welcome_page)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			// 本地处理(校准旋转，剪切)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			// 建造实施设置的DisplayOptions对象 创建配置过得DisplayImageOption对象
			.build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	// 下载语言成功
	final int HANDLER_DOWNLOAD_OK = 1;
	// 下载语言失败
	final int HANDLER_DOWNLOAD_ER = 2;
	private LanguageDao languageDao;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 如果已经启动了则关闭当前页面
		if (!isTaskRoot())
		{
			// Returning here skips all setup, so a non-root instance never downloads, broadcasts
			// or navigates.
			finish();
			return;
		}
		languageDao = new LanguageDao(context);
		setContentView(R.layout.base_activity_start);
		initView();
		initData();
		// 如果开启了多语言功能则判断语言包是否有更新
		if (MyApplication.languageUtil.isEnable())
		{
			// 如果有可用的语言包则直接跳转到主页面
			if (MyApplication.languageUtil.isAvailable())
			{
				// With a pack already available the app routes at once and the download runs with
				// backstage true, so its result is never posted; without one, routing waits for
				// handleMessage.
				startPage();
				// 去下载更新语言
				download(true);
			}
			else
			{
				// 去下载更新语言
				download(false);
			}
		}
		else
		{
			startPage();
		}
	}

	/**
	 * 启动主页面
	 */
	private void startPage()
	{
		// 检查是否第一次使用
		SharedPreferences preferences = application.getPreferences();
		int systemVersionCode = application.getSystemVersionCode();
		// Example: a fresh install reads the default 0, so system code 5 takes this branch and
		// stores 5; the next launch reads 5 and takes the else branch, as does a lower system
		// code.
		if (systemVersionCode > preferences.getInt("versionCode", 0))
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("versionCode", systemVersionCode);
			dataSave.setFirstStart(true);
			editor.commit();
			// 创建快捷方式
			createIcon();
			getGuide();
		}
		else
		{
			dataSave.setFirstStart(false);
			start();
		}
	}

	/**
	 * With backstage false a progress dialog is shown first and the worker posts its result; with
	 * backstage true nothing is shown or posted. An exception thrown while submitting the task is
	 * caught and ignored.
	 */
	private void download(final boolean backstage)
	{
		// 后台下载不显示
		if ( !backstage)
		{
			showProgressDialog(getStringI18n("\u6b63\u5728\u4e0b\u8f7d\u8bed\u8a00"), false);
		}
		try
		{
			ThreadExecutePool.getInstance().execute(new Runnable()
			{

				@Override
				public void run()
				{
					// Blocks on the pool thread, not the UI thread; only the message codes are
					// handed back through handler.
					ResultDesc result = languageDao.downloadLanguage();
					// 后台下载 不回抛UI线程
					if ( !backstage)
					{
						if (result.isSuccess())
						{
							// 下载成功
							handler.obtainMessage(HANDLER_DOWNLOAD_OK).sendToTarget();
						}
						else
						{
							// 下载失败
							Log.w("language", "\u8bed\u8a00\u4e0b\u8f7d\u5931\u8d25" + result.getResultJson());
							handler.sendEmptyMessage(HANDLER_DOWNLOAD_ER);
						}
					}
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Runs for both result codes, closing the dialog that download(false) opened.
		dismissProgressDialog();
		switch (msg.what)
		{
			case HANDLER_DOWNLOAD_ER:
				// The user can only retry, which shows progress again and repeats the download, or
				// cancel, which finishes the activity without routing anywhere.
				new AlertDialog.Builder(context).setTitle(getStringI18n("\u63d0\u793a")).setIcon(R.drawable.ic_alert)
						.setMessage(getStringI18n("\u8bed\u8a00\u4e0b\u8f7d\u5931\u8d25"))
						// 重试
						.setPositiveButton(getStringI18n("\u91cd\u8bd5"), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								download(false);
							}
						}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						}).setCancelable(false).show().setCanceledOnTouchOutside(false);
				break;
			case HANDLER_DOWNLOAD_OK:
				// 载入刚下载的语言
				MyApplication.languageUtil.update(application);
				isUpdatedI18n = false;
				updateI18nView();
				// 去主页面
				startPage();
				break;
		}
	}

	private void initView()
	{
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(clickListener);
		go = (Button) findViewById(R.id.go);
		go.setOnClickListener(clickListener);
		versionCode = (TextView) findViewById(R.id.versionCode);
		versionCode.setOnClickListener(clickListener);
		versionCode.setText(application.getSystemVersionName());
	}

	private void initData()
	{
		myDataSave = new DataSave(context);
		List<AdvertisementImage> startAdvertisementImage = myDataSave.getStartAdvertisementImage();
		// Only the first stored ad is shown, and its url becomes the target for taps on the image.
		if (startAdvertisementImage != null && startAdvertisementImage.size() > 0)
		{
			AdvertisementImage imageEntity = startAdvertisementImage.get(0);
			imageLoader.displayImage(imageEntity.getImagePath(), imageView, options);
			startURL = imageEntity.getUrl();
		}
		sendBroadcast(new Intent(getPackageName() + "_" + ACTION_APP_START));
	}

	/**
	 * 启动倒计时
	 * 
	 * @param millisInFuture 倒计时时长
	 */
	private void startCountDownTimer(long millisInFuture)
	{
		// Kept in a field so the go button and goStartURL can cancel it; it stays null on the
		// short-delay path in start.
		countDownTimer = new MyCountDownTimer(millisInFuture);
		countDownTimer.start();
	}

	/**
	 * 创建快捷方式
	 */
	private void createIcon()
	{
		// Uses the launcher's install-shortcut broadcast; the shortcut opens this activity as a
		// launcher main entry.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不存在重复的快捷方式
		shortcut.putExtra("duplicate", false);
		String applicationName = getApplicationName();
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationName == null ? getString(R.string.app_name) : applicationName);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.mipmap.app_logo);
		// 快捷方式的图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 快捷方式的动作
		Intent shortcutIntent = new Intent(this, getClass());
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(shortcut);
	}

	/**
	 * 获取当前程序的应用名称
	 */
	public String getApplicationName()
	{
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try
		{
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			applicationInfo = null;
		}
		// Reads the label from the package info lookup above; the label is cast to String.
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	private void goStartURL()
	{
		// Does nothing without an ad URL. It opens the URL for a result so that returning from it
		// triggers onActivityResult and moves on to the main page.
		if (isNotEmpty(startURL))
		{
			try
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(startURL);
				intent.setData(uri);
				startActivityForResult(intent, 0);
				// Runs only after the viewer has started, so the countdown cannot also navigate;
				// if starting fails, the catch leaves the countdown running.
				countDownTimer.cancel();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 核对更新信息
	 */
	private void checkUpdate()
	{
		final Intent update = new Intent(this, CheckUpdateService.class);
		startService(update);
	}

	/**
	 * 去启动引导页
	 */
	private void getGuide()
	{
		// First-start path: it shows no go button and no countdown, and the activity finishes
		// after the configured delay.
		int startTime = application.getConfig().getStartTime();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				String guideAction = application.getConfig().getGuideAction();
				if (isEmpty(guideAction))
				{
					guideAction = application.getConfig().getLoginAction();
				}
				Intent intent = new Intent(guideAction);
				startActivity(intent);
				finish();
			}
		}, startTime);
	}

	/**
	 * 到欢迎页面
	 */
	private void start()
	{
		go.setVisibility(View.VISIBLE);
		int startTime = application.getConfig().getStartTime();
		// Example: startTime 5000 gives a 6000 ms timer ticking every second. The label shows
		// (remaining − 1000) / 1000, so about 5 then 4, and navigation happens once a tick finds
		// 2000 ms or less left. Values up to 3000 only post countDownRunnable after that delay,
		// with no label.
		if (startTime > 3000)
		{
			startTime += 1000;
			startCountDownTimer(startTime);
		}
		else
		{
			handler.postDelayed(countDownRunnable, startTime);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any return, whether from the ad URL or from ServerActivity, and with any result code,
		// proceeds to the main page.
		startActivityMain();
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.go)
			{
				// Removes the pending delayed runnable and cancels the timer before running it
				// directly, so navigation happens once.
				handler.removeCallbacks(countDownRunnable);
				if (countDownTimer != null)
				{
					countDownTimer.cancel();
				}
				countDownRunnable.run();
			}
			else if (v.getId() == R.id.versionCode)
			{
				clickCount++;
			}
			else if (v.getId() == R.id.imageView)
			{
				goStartURL();
			}
		}
	};

	private class MyCountDownTimer extends CountDownTimer
	{
		public MyCountDownTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		public MyCountDownTimer(long millisInFuture)
		{
			this(millisInFuture, 1000);
		}

		@Override
		public void onFinish()
		{
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			go.setText(getString(R.string.go_to) + " " + (millisUntilFinished - 1000) / 1000);
			if (millisUntilFinished <= 2000)
			{
				// Stops further ticks; onFinish is empty, so only this tick triggers navigation.
				cancel();
				countDownRunnable.run();
			}
		}
	}

	private MyCountDownTimer countDownTimer;
	private long start_time = 0;

	@Override
	public void onBackPressed()
	{
	}

	private Runnable countDownRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 可调试版本中点击版本号超过5次则进入服务器选择
			if (application.isApkDebugable() && clickCount > 5)
			{
				Intent intent = new Intent(context, ServerActivity.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				startActivityMain();
			}
		}
	};

	private void startActivityMain()
	{
		// The update check is posted 2000 ms later, while the login action starts and this
		// activity finishes right away.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				checkUpdate();
			}
		}, 2000);
		startActivity(new Intent(application.getConfig().getLoginAction()));
		finish();
	}
}
