/*
 * Splash screen that shows a cached launcher ad, refreshes that ad in the background, and decides
 * where the app goes next. On the first run of a newer version code, it stores that code, requests
 * a home-screen shortcut and opens the guide action after three seconds. Otherwise it tries to log
 * in automatically with the stored user and then either opens the main screen or shows a skip
 * button with a countdown. The goLogin runnable is the shared exit for the skip button, the
 * countdown, login failures and returning activity results. It opens the main screen only when
 * isLoginSuccess was set; otherwise it opens the login action. In a debuggable build, more than
 * five taps on the version label send that exit to a server settings screen instead.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.AdvertisementVO;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.remoteDao.ImageDao;
import com.PelbeVan.print.remoteDao.UserDao;
import com.mivonia.base.service.CheckUpdateService;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.activity.ServerActivity;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.bean.ResultDesc;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.codehaus.jettison.json.JSONObject;

public class StartActivity extends BaseActivity {

	private ImageView imageView;
	private Button go;

	private int clickCount = 0;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go:
				// The pending exit is removed and the timer is cancelled before the exit runs at
				// once, so the skip does not race a later tick that would run the exit again.
				handler.removeCallbacks(goLogin);
				countDownTimer.cancel();
				goLogin.run();
				break;
			case R.id.imageView:
				goStartURL();
				break;
			case R.id.versionCode:
				// Only the goLogin runnable reads this counter.
				clickCount++;
				break;
			}
		}
	};
	/**
	 * These options apply to the splash ad: the welcome drawable covers loading, empty and failed
	 * states, and images are cached on disk only.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.app_welcome_page)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.app_welcome_page)
			// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnFail(R.drawable.app_welcome_page)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			.considerExifParams(true)
			// 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MyCountDownTimer countDownTimer;
	private TextView versionCode;
	/**
	 * This holds the time the auto-login request started, so the request time can be taken off the
	 * configured splash time.
	 */
	private long loginStartTime = 0;
	private UserDao userDao;
	private String startURL;
	private MyDataSave myDateSave;
	private ImageDao imageDao;
	private MyDataSave myDataSave;

	private Runnable goLogin = new Runnable() {

		@Override
		public void run() {
			// Six or more taps in a debuggable build open ServerActivity for a result, and
			// onActivityResult then resumes the normal exit.
			if (application.isApkDebugable() && clickCount > 5) {// 调试包中多次点击版本号可进入服务器设置
				Intent intent = new Intent(context, ServerActivity.class);
				startActivityForResult(intent, 0);
				return;
			}
			goLogin();
		}
	};
	
	private Runnable goMain = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		userDao = new UserDao(context);
		myDateSave = new MyDataSave(context);
		myDateSave.saveRootSuper(false);
		initView();
		initData();
		SharedPreferences preferences = application.getPreferences();
		int currentVersionCode = application.getSystemVersionCode();
		versionCode.setText(application.getSystemVersionName());
		// A stored code lower than the current one means this version has not run yet; when no
		// code is stored the default is 0. For example, stored 12 and current 13 takes the
		// first-run branch, while stored 13 takes the auto-login branch.
		if (currentVersionCode > preferences.getInt("versionCode", 0)) {
			//首次运行当前版本
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt("versionCode", currentVersionCode);
			dataSave.setFirstStart(true);
			edit.commit();
			createIcon();// 首次运行当前版本时才会执行此处
			getGuide();
			// The first-run branch never calls getLogin, so no auto-login happens; getGuide is the
			// only exit here.
			myDataSave.appInitResetData();
		} else {
			dataSave.setFirstStart(false);
			getLogin();
		}
		checkUpdate();//检查更新
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(clickListener);
		go = (Button) findViewById(R.id.go);
		go.setOnClickListener(clickListener);
		versionCode = (TextView) findViewById(R.id.versionCode);
		versionCode.setOnClickListener(clickListener);
	}

	private void initData() {
		imageDao = new ImageDao(context );
		myDataSave = new MyDataSave(context);
		AdvertisementVO advertisement = myDataSave.getAdvertisement();
		// A cached ad from an earlier launch is shown at once. startURL is set only here, so taps
		// on the image do nothing when no ad is cached.
		if (advertisement != null) {
			imageLoader.displayImage(advertisement.getImagePath(), imageView,
					options);
			startURL = advertisement.getUrl();
		}
		// The fetched ad is saved and its image only preloaded (a null listener just fills the
		// cache). It is displayed on the next launch, not on this screen.
		new Thread(){

			@Override
			public void run() {
				AdvertisementVO params = new AdvertisementVO();
				ResultDesc launcherAd = imageDao.getLauncherAd(params );
				if (launcherAd.isSuccess()) {
					AdvertisementVO data = (AdvertisementVO) launcherAd.getData();
					myDataSave.saveAdvertisement(data);
					imageLoader.loadImage(data.getImagePath(), null);
				}
			}
		}.start();
	}

	private void checkUpdate() {
		Intent intent = new Intent(this, CheckUpdateService.class);
		startService(intent);
	}

	private void getGuide() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// An empty guide action falls back to the login action, so the first run always
				// leaves the splash after 3000 ms.
				String guideAction = application.getConfig().getGuideAction();
				if(isEmpty(guideAction)){
					guideAction = application.getConfig().getLoginAction();
				}
				Intent intent = new Intent(guideAction);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}

	private void getLogin() {
		User userInfo = myDateSave.getUserInfo();
		// The start time is taken before the request so that onSuccess can measure how long login
		// took.
		loginStartTime  = System.currentTimeMillis();
		if (userInfo != null) {// 自动登录
			showToastLong("正在自动登录...");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobilePhone", userInfo.getMobilePhone());
			params.put("password", userInfo.getPassword());
			params.put("regType", "0");
			params.put("versionCode", "" + application.getSystemVersionCode());
			JSONObject paramsJson = new JSONObject(params);
			OkGo.<BaseResult<User>>post(Urls.LOGIN_URL)//
					.tag(this)//
					.upJson(paramsJson.toString())//
					.isMultipart(false)//
					.execute(new DialogCallback<BaseResult<User>>(this) {
	
						@Override
						public void onSuccess(Response<BaseResult<User>> response) {
							dismissProgressDialog();
							BaseResult<User> body = response.body();
							if (body.success) {// 用户登录成功
									isLoginSuccess = true;
									User data = body.data;
									data.setLoginTime(System.currentTimeMillis());
									myDataSave.setLoginUser(data);
									((Application) getApplication()).initJpushId(data.getUserId() + "");
									// Example: a start time of 5000 and a login taking 1200 leaves
									// 3800, which is at least 1000, so the countdown runs for
									// 4800. A login taking 4500 leaves 500, which is under one
									// second, so the main screen opens at once.
									long consume = System.currentTimeMillis() - loginStartTime;
									long startTime = application.getConfig().getStartTime();
									if (consume > startTime/* 用登录接口消耗的时间已经超过启动加载时间 */
											|| (startTime - consume) < 1000) {// 启动加载时间剩余小于1秒
										goMain.run();
									} else {
										startTime -= consume; // 登录成功后，启动加载时间（减去消耗的登录时间）
										showToastLong("登录成功");
										go.setVisibility(View.VISIBLE);
										//加上1000毫秒,首个数字变化消耗了前 1000毫秒
										startCountDownTimer(startTime + 1000);
									}
							}else {
								showToastShort("自动登录失败");
								goLogin.run();
								// The exit has already run at this point; status 600 additionally
								// stores an alternative base host for later requests.
								if(body.statusCode == 600){//更改服务器地址
									myDateSave.saveBaseUrlHost(Urls.baseUrl_2_1_18);
								}
							}
						}
						@Override
						public void onError(Response<BaseResult<User>> response) {
							dismissProgressDialog();
							showToastShort("自动登录失败");
							goLogin.run();
						}
					});
		} else {
			go.setVisibility(View.VISIBLE);
			int startTime = application.getConfig().getStartTime();
			// With no stored user, a configured time of zero or less exits at once. For example,
			// 3000 becomes a 4000 ms countdown.
			if (startTime <= 0) {
				goLogin.run();
			} else {
				//加上1000毫秒,首个数字变化消耗了前 1000毫秒
				startTime += 1000;
				startCountDownTimer(startTime);
			}
		}
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			break;

		}
	}
	/**
	 * Each call replaces the timer. The one-argument constructor sets ticks one second apart.
	 */
	private void startCountDownTimer(long millisInFuture) {
		countDownTimer = new MyCountDownTimer(millisInFuture);
		countDownTimer.start();
	}
	
	private void goLogin() {
		// Only the successful auto-login callback sets this flag, so a manual skip after a
		// successful login still reaches the main screen.
		if(isLoginSuccess){
			goMain.run();
		}else{
			Intent intent = new Intent(application.getConfig().getLoginAction());
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	/**
	 * Broadcasts a launcher request for a home-screen shortcut. The shortcut reopens this activity
	 * as a launcher entry, with duplicates turned off.
	 */
	private void createIcon() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不重复创建
		shortcut.putExtra("duplicate", false);
		// 快捷方式的标题
		String title = getApplicationName();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title == null ? getString(R.string.app_name) : title);

		// 快捷方式的图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
				StartActivity.this, R.drawable.app_logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 快捷方式的动作
		Intent shortcutIntent = new Intent(StartActivity.this, getClass());
		shortcutIntent.setAction("android.intent.action.MAIN");
		// 启动时按需重置任务栈
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// 设置默认入口LAUNCHER
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(shortcut);
	}
	/**
	 * 获取应用名称
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}
	
	private boolean isLoginSuccess = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return, from ServerActivity or from the ad link, continues through the normal exit
		// whatever the result code.
		goLogin();
	}
	/**
	 * 启动页面跳转图片链接页面
	 */
	private void goStartURL() {
		if(isNotEmpty(startURL)){
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri contentUrl = Uri.parse(startURL);   
				intent.setData(contentUrl);   
				startActivityForResult(intent, 0);
				// The timer is cancelled once the ad link opens, so the splash does not exit in
				// the background; onActivityResult carries on after the user returns.
				countDownTimer.cancel();
			} catch (Exception e) {
			}
		}
		
	}

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished /* 到结束的毫秒数 */) {
			// The label shows the remaining time minus the extra second added at start, in whole
			// seconds: 3500 ms left shows 2. The exit runs on the first tick at or under 2000 ms,
			// which is why onFinish has nothing to do.
			go.setText("跳过 " + (millisUntilFinished - 1000)/1000);
			if(millisUntilFinished<=2000){
				goLogin.run();
			}
		}

		@Override
		public void onFinish() {
		}
	}
	@Override
	public void onBackPressed() {
		//屏蔽返回键
	}
}
