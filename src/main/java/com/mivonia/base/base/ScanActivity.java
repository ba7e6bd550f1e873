/*
 * Base activity that starts an external scanning activity, takes scan results both from
 * onActivityResult and from a continuous-scanning broadcast, plays success or error sounds with
 * vibration, and lets the user pick an image from the camera or the gallery. onCreate must run
 * first, because it sets IMAGE_PATH, the vibrator, the progress dialog, the picker dialog and the
 * sounds that the other methods use. Image requests go from selectImageToPath or selectTips to the
 * dialog or a remembered choice, then to startTaking or startSelectImage, then through
 * onActivityResult to handlerTaking or handlerSelect. From there the path either goes straight to
 * imageResult (isToPath) or goes through ImageTools.handlerImage and myHandler first. Subclasses
 * receive results by overriding scanResult, imageResult and onSelectImageCancel.
 */
package com.mivonia.base.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mivonia.base.R;
import com.PelbeVan.print.util.ImageTools;

import java.io.File;
import java.util.HashMap;

/**
 * activity基类
 * 
 */
@Deprecated
public class ScanActivity extends BaseSwipeBackActivity {

	public static final String ACTION_SCANNING = "com.google.zxing.activity.CaptureActivity";// 扫描跳转url
	public static final String CONTINUOUS_SCANNING = "com.mivonia.base.scan.continuous";// 连拍扫码广播
	public static final String TEMPORARY_IMAGE_NAME = "temporaryImage.jpg";// 拍照临时存储图片名
	/**
	 * Static, so all instances share it; onCreate overwrites it with a path under the external
	 * storage root, and until then it holds only the separator.
	 */
	public static String IMAGE_PATH = File.separator; // 存储或读取图片的路径

	/**
	 * The three request codes are 1000, 1001 and 1002, and onActivityResult dispatches on them.
	 */
	public final int REQUEST_CODE_SCAN = 1000;// 扫描返回码
	public final int REQUEST_CODE_SELECT_IMAGE = REQUEST_CODE_SCAN + 1;// 图片选择返回码
	public final int REQUEST_CODE_TAKING_PICTURES = REQUEST_CODE_SELECT_IMAGE + 1;// 拍照返回码

	protected ProgressDialog progressDialog; // 加载进度条对话框

	public SoundPool soundPool;// 声音池
	/**
	 * Key 1 maps to the success sound ID and key 2 to the error sound ID, as returned by
	 * SoundPool.load.
	 */
	public HashMap<Integer, Integer> soundMap;
	private Vibrator vibrator; // 音频震动

	private Dialog selectDialog; // 图片选择对话框
	private TextView taking; // 拍照
	private TextView album; // 相册
	private TextView cancel; // 取消
	private CheckBox checkBox; // CheckBox选框 记住以后都执行这个操作
	/**
	 * When true, a successful ImageTools result leaves progressDialog showing so the subclass can
	 * close it later; a failed result dismisses it anyway.
	 */
	private boolean notCloseDialog = false; // 是否手动关闭对话框

	/**
	 * Set by startTaking and read by handlerTaking after the camera returns, so it must keep its
	 * value between those two calls.
	 */
	private String fileName; // 保存拍照的文件名

	/**
	 * 设置声音
	 */
	public void initBeepSound() {
		soundMap = new HashMap<Integer, Integer>();
		// Up to 10 streams play at once, on the system audio stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundMap.put(1, soundPool.load(context, R.raw.beep, 1));
		soundMap.put(2, soundPool.load(context, R.raw.scan_error, 1));
	}

	/**
	 * 成功声音
	 */
	public void playSuccessSound() {
		// Plays at full volume on both channels, priority 0, no loop and normal rate; it needs
		// initBeepSound to have run.
		soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
	}

	/**
	 * 错误声音
	 */
	public void playErrorSound() {
		soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
		// The error sound also triggers a fixed 200 ms vibration, unlike the success sound.
		vibrator.vibrate(200);
	}

	/**
	 * 震动
	 * 
	 * @param time
	 */
	public void vibrate(int time) {
		vibrator.vibrate(time);
	}

	/**
	 * 设置是否手动关闭Dialog
	 * 
	 * @param notCloseDialog
	 *            是否手动关闭
	 */
	protected void setNotCloseDialog(boolean notCloseDialog) {
		this.notCloseDialog = notCloseDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For package com.example.app this gives "/MSD/com.example.app/images", which the camera
		// and copy steps append to the external storage directory.
		IMAGE_PATH = File.separator + "MSD" + File.separator + application.getPackageName() + File.separator + "images";
		vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		progressDialog = getProgressDialog(this, null, getString(R.string.handle), null);
		// The picker dialog, vibrator and sounds are built here because selectTips, playErrorSound
		// and the click listener use them without null checks.
		initDialog();
		initBeepSound();

		// 注册连续扫码广播
		IntentFilter filter = new IntentFilter(CONTINUOUS_SCANNING);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(getApplication().getPackageName());
		// Registered here and unregistered in onDestroy; both calls must stay paired.
		registerReceiver(continuousScanningBroadcast, filter);
	}

	/**
	 * 初始化图片选择对话框
	 */
	@SuppressLint("InflateParams")
	private void initDialog() {
		selectDialog = new Dialog(context, R.style.base_dialog);
		View selectView = LayoutInflater.from(context).inflate(R.layout.base_image_select, null);
		taking = (TextView) selectView.findViewById(R.id.taking);
		taking.setOnClickListener(clickListener);
		album = (TextView) selectView.findViewById(R.id.album);
		album.setOnClickListener(clickListener);
		cancel = (TextView) selectView.findViewById(R.id.cancel);
		cancel.setOnClickListener(clickListener);
		selectDialog.setTitle(R.string.selection);
		selectDialog.setContentView(selectView);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismissing by back press or an outside touch clears the remembered choice, so
				// the next request shows the dialog again.
				checkBox.setContentDescription("-1");
				onSelectImageCancel();
			}
		});
		checkBox = (CheckBox) selectView.findViewById(R.id.checkBox);
	}

	/**
	 * 开始扫描
	 */
	protected void startScan() {
		// Uses 0 as the default isConnection extra.
		startScan(0);
	}

	/**
	 * 开始扫描
	 */
	protected void startScan(int isConnection) {
		Intent intent = new Intent(ACTION_SCANNING);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package-name category makes the intent resolve only to a scanning activity that
		// declares this app's package as a category.
		intent.addCategory(application.getPackageName());
		intent.putExtra("isConnection", isConnection);
		startActivityForResult(intent, REQUEST_CODE_SCAN);
	}

	/**
	 * Still called by the continuous-scanning receiver, next to the two-argument overload.
	 */
	@Deprecated
	protected void scanResult(String result) {
	}

	/**
	 * 扫描返回
	 * 
	 * @param result
	 * @param isContinuousScanning
	 *            是否连续扫描
	 */
	protected void scanResult(String result, boolean isContinuousScanning) {

	}

	/**
	 * 选择图片提示
	 */
	protected void selectTips() {
		// The content description stores the remembered choice: "0" means camera and "1" means
		// album. It only skips the dialog while the box is checked; otherwise the dialog opens
		// unless it is already showing.
		String state = checkBox.getContentDescription().toString();
		if ("0".equals(state) && checkBox.isChecked()) {
			startTaking();
		} else if ("1".equals(state) && checkBox.isChecked()) {
			startSelectImage();
		} else if (!selectDialog.isShowing()) {
			selectDialog.show();
		}
	}

	/**
	 * When true, the chosen path goes straight to imageResult without ImageTools processing; each
	 * success path resets it to false.
	 */
	private boolean isToPath = false; // 是否转化为路径

	/**
	 * 选择图片并返回图片路径
	 */
	protected void selectImageToPath() {
		isToPath = true;
		selectTips();
	}

	/**
	 * 选择图片并返回图片路径
	 * 
	 * @param state
	 *            默认选择选择类型
	 */
	protected void selectImageToPath(int state) {
		isToPath = true;
		// Any value other than 0 or 1 becomes -1; for example, 5 becomes "-1", so selectTips shows
		// the dialog.
		if (state != 0 && state != 1) {
			state = -1;
		}
		checkBox.setContentDescription(state + "");
		selectTips();
	}

	/**
	 * 开始拍照
	 */
	private void startTaking() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = Environment.getExternalStorageDirectory() + IMAGE_PATH; // 定义图片路径
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Without isToPath, the photo goes to one temporary file that ImageTools then copies to a
		// timestamped name. With isToPath, the photo itself gets a millisecond-timestamp name so
		// each kept photo gets its own file.
		fileName = TEMPORARY_IMAGE_NAME; // 临时图片名
		if (isToPath) {
			fileName = System.currentTimeMillis() + ".jpg";
		}

		// 传递路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, fileName)));
		startActivityForResult(intent, REQUEST_CODE_TAKING_PICTURES);
	}

	/**
	 * 选择图片
	 */
	private void startSelectImage() {
		// Picks from the external image collection, limited to image MIME types.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
	}

	/**
	 * 监听点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.taking) { // 拍照
				// The choice is remembered only while the box is checked, so the next selectTips
				// call can skip the dialog.
				if (checkBox.isChecked()) {
					checkBox.setContentDescription("0");
				}
				startTaking();
			} else if (v.getId() == R.id.album) { // 相册
				if (checkBox.isChecked()) {
					checkBox.setContentDescription("1");
				}
				startSelectImage();
			} else if (v.getId() == R.id.cancel) {
				checkBox.setContentDescription("-1");
				onSelectImageCancel();
			}
			// Runs after every button, including cancel.
			selectDialog.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled here; every other result, including a cancelled camera or
		// picker, goes to super.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) { // 扫描
			scanResult(data.getStringExtra("result"), false);
		} else if (requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == Activity.RESULT_OK) { // 选择图片
			handlerSelect(data);
		} else if (requestCode == REQUEST_CODE_TAKING_PICTURES && resultCode == Activity.RESULT_OK) { // 拍照返回
			handlerTaking();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 选择图片时取消
	 */
	protected void onSelectImageCancel() {

	}

	/**
	 * 获取相机拍摄图片
	 */
	private void handlerTaking() {
		try {
			// Rebuilds the same path that startTaking passed to the camera, using the fileName it
			// stored.
			String path = Environment.getExternalStorageDirectory() + IMAGE_PATH + File.separator + fileName;

			if (isToPath) {
				imageResult(path);
				isToPath = false;
			} else {
				String newpath = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH
						+ File.separator;
				String newFileName = System.currentTimeMillis() + ".jpg";
				progressDialog.show();
				// The camera source passes true here, where handlerSelect passes false; the result
				// arrives later through myHandler.
				ImageTools.handlerImage(path, true, myHandler, newpath, newFileName);
			}
		} catch (Exception e) { // 文件不存在
			// Reports any exception as a parse-error toast; unlike handlerSelect, it does not call
			// onSelectImageCancel.
			showToast(context, R.string.parseError, Toast.LENGTH_LONG);
		}
	}

	/**
	 * 获取图片
	 * 
	 * @param data
	 */
	private void handlerSelect(Intent data) {
		try {
			Uri uri = data.getData();
			String imageStr = uri.toString();
			String imagePath;
			// A content URI is resolved to a file path through the MediaStore DATA column, a file
			// URI uses its path directly, and any other scheme is rejected.
			if (imageStr.startsWith("content")) {
				Cursor cursor = getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
						null, null, null);
				cursor.moveToFirst();
				imagePath = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA));
				cursor.close();
			} else if (imageStr.startsWith("file")) {
				imagePath = uri.getPath();
			} else {
				showToast(context, R.string.wrongChoiceTips, Toast.LENGTH_LONG);
				onSelectImageCancel();
				return;
			}
			// The suffix check is case-sensitive, so "photo.JPG" is rejected as a type error.
			if (!imagePath.endsWith(".jpg") && !imagePath.endsWith(".png") && !imagePath.endsWith(".bmp")
					&& !imagePath.endsWith(".jpeg")) {
				showToast(context, R.string.typeError, Toast.LENGTH_LONG);
				onSelectImageCancel();
				return;
			}

			if (isToPath) {
				imageResult(imagePath);
				isToPath = false;
			} else {
				String newpath = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH
						+ File.separator;
				String fileName = System.currentTimeMillis() + ".jpg";
				progressDialog.show();
				ImageTools.handlerImage(imagePath, false, myHandler, newpath, fileName);
			}
		} catch (Exception e) {
			// A null URI, a null cursor or a missing column throws and ends up here.
			Toast.makeText(this, R.string.parseError, Toast.LENGTH_LONG).show();
			onSelectImageCancel();
		}
	}

	/**
	 * 图片压缩后结果返回
	 * 
	 * @param imgPath
	 */
	protected void imageResult(String imgPath) {
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// On COPY_OK, msg.obj holds the processed image path, which is passed to imageResult.
		public void handleMessage(Message msg) {
			// -100: 图片处理完成
			if (msg.what == ImageTools.COPY_OK) {
				if (!notCloseDialog) {
					progressDialog.dismiss();
				}
				imageResult(msg.obj.toString());
			} else if (msg.what == ImageTools.COPY_FAILED) {
				progressDialog.dismiss();
				showToast(context, R.string.parseError, Toast.LENGTH_LONG);
				onSelectImageCancel();
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(continuousScanningBroadcast); // 销毁连续扫描的广播
	}

	/**
	 * 连续扫码广播
	 */
	private BroadcastReceiver continuousScanningBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action check repeats the filter so that only continuous-scanning intents reach
			// scanResult.
			if (CONTINUOUS_SCANNING.equals(intent.getAction())) {
				String result = intent.getStringExtra("result");
				boolean isContinuousScanning = intent.getBooleanExtra("isContinuousScanning", false);
				// Both overloads are called, so a subclass that overrides either one gets the
				// result.
				scanResult(result);
				scanResult(result, isContinuousScanning);
			}
		}
	};
}
