/*
 * Base activity for screens that scan codes, pick images or pick files, and reports results
 * through overridable hooks: scanResult, imageResult and fileSelectResult. Scan text arrives as a
 * CONTINUOUS_SCANNING broadcast, registered in onCreate and unregistered in onDestroy. Camera and
 * file requests check permission through EasyPermission, whose callbacks restart the action once
 * it is granted. The image picker instead asks for storage permission through ActivityCompat and
 * keeps its arguments in fields, so onRequestPermissionsResult can reopen it; onActivityResult
 * clears those fields after the picker returns.
 */
package com.mivonia.base.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.mivonia.base.Permissions.EasyPermission;
import com.mivonia.base.R;
import com.mivonia.base.util.UriGetPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Scan
 */
public class NewScanActivity extends BaseSwipeBackActivity implements EasyPermission.PermissionCallback {

    //region field

    /**
     * 扫描Action
     */
    public static final String ACTION_SCANNING = "com.google.zxing.activity.CaptureActivity";
    /**
     * Action of the broadcast that carries scan text to continuousScanningBroadcast.
     */
    public static final String CONTINUOUS_SCANNING = "com.mivonia.base.scan.continuous";

    /**
     * 震动器
     */
    private Vibrator vibrator;

    /**
     * 音乐播放
     */
    public SoundPool soundPool;
    /**
     * Maps key 1 to the success beep and key 2 to the error sound, as returned by SoundPool.load.
     */
    public HashMap<Integer, Integer> soundMap;

    /**
     * 请求码，扫描、图片选择、权限请求
     */
    public final int REQUEST_CODE_SCAN = 1000;
    public final int REQUEST_IMAGE = 1001;
    /**
     * Shared with EasyPermission, which calls onPermissionGranted or onPermissionDenied with this
     * code.
     */
    public final int RC_CAMERA_PERM = 1002;
    /**
     * Used both as the file-picker request code and as the storage permission code for file
     * selection.
     */
    public final int REQUEST_CODE_SELECT_FILE = 1004;

    /**
     * 选择模式 0为多选，1为单选
     */
    public final int CHOICE_MODE_MULTI = 0;
    public final int CHOICE_MODE_SINGLE = 1;
    protected final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    protected int choiceMode;
    protected int maxNum;
    //图片选择
    protected ArrayList<String> mSelectPath;
    /**
     * Together with choiceMode, maxNum and mSelectPath, this keeps the picker arguments across a
     * permission request; all are reset after REQUEST_IMAGE returns.
     */
    protected boolean isBack;
    protected boolean isTakePhotos;

    //endregion

    //region override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        initBeepSound();

        //持续扫描
        IntentFilter continuousFilter = new IntentFilter(CONTINUOUS_SCANNING);
        continuousFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // An incoming intent matches only if every category it carries is one of these two.
        continuousFilter.addCategory(getApplication().getPackageName());
        registerReceiver(continuousScanningBroadcast, continuousFilter);
    }

    //region SoundPool
    public void initBeepSound() {
        soundMap = new HashMap<>();
        // Up to 10 sounds can play at once, on the system audio stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // load returns a sound ID right away and decodes in the background; the ID is stored under
        // the fixed keys 1 and 2.
        soundMap.put(1, soundPool.load(context, R.raw.beep, 1));
        soundMap.put(2, soundPool.load(context, R.raw.scan_error, 1));
    }

    public void playSuccessSound(){
        // Full left and right volume, priority 0, no repeat, normal rate.
        soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
    }

    public void playErrorSound(){
        soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
        // The error sound is also paired with a 200 ms vibration.
        vibrator.vibrate(200L);
    }

    /**
     * 震动
     * @param milliseconds
     */
    public void vibrate(int milliseconds) {
        vibrator.vibrate(milliseconds);
    }
    //endregion

    //region scan
    @Deprecated
    protected void scanResult(String result) {
    }
    /**
     * Each broadcast calls both overloads, the deprecated one first, so a subclass overrides
     * whichever one it needs.
     */
    protected void scanResult(String result, boolean isContinuous) {
    }

    /**
     * 持续扫描广播
     */
    private BroadcastReceiver continuousScanningBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(CONTINUOUS_SCANNING.equals(intent.getAction())){
                String result = intent.getStringExtra("result");
                // Defaults to false when the sender leaves this extra out.
                boolean isContinuous =  intent.getBooleanExtra("isContinuousScanning", false);
                scanResult(result);
                scanResult(result, isContinuous);
            }
        }
    };

    protected void fileSelectResult(String path){}

    /**
     * 开始调用扫描
     */
    private int isConnection=0;
    protected void startScan() { startScan(0); }
    protected void startScan(int isConnection) {
        this.isConnection=isConnection;
        if (EasyPermission.hasPermissions(context, Manifest.permission.CAMERA)) {
            // Starts the scanner at once when CAMERA is already granted; otherwise
            // onPermissionGranted starts it after the grant.
            startToScan();
        } else {
            EasyPermission.with(this)
                    .rationale(getString(R.string.rationale_camera))
                    .addRequestCode(RC_CAMERA_PERM)
                    .permissions(Manifest.permission.CAMERA)
                    .request();
        }

    }

    /**
     * 开始文件选择
     */
    private void startToSelectFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any MIME type, limited to content that can be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * 选择文件
     */
    protected void startSelectFile(){
        if (EasyPermission.hasPermissions(
                context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Otherwise the grant arrives in onPermissionGranted with REQUEST_CODE_SELECT_FILE,
            // which calls this method again.
            startToSelectFile();
        } else {
            EasyPermission.with(this)
                    .rationale(getString(R.string.read_external_storage))
                    .addRequestCode(REQUEST_CODE_SELECT_FILE)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request();
        }
    }

    /**
     * 开始扫描
     */
    private void startToScan(){
        Intent scanIntent = new Intent(ACTION_SCANNING);
        scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The scanner is resolved by this action plus the app's package name as a category.
        scanIntent.addCategory(application.getPackageName());
        scanIntent.putExtra("isConnection",isConnection);
        // onActivityResult here has no branch for REQUEST_CODE_SCAN, so a result returned this way
        // only reaches the superclass.
        startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
    }
    //endregion

    //region camera

    /**
     * 开始拍照/相册
     * 最大可选择数量
     * 选择模式 0为多选，1为单选
     * 在已选择界面传入
     */
    protected void startSelectorImage(int choiceMode, int maxImageSize, ArrayList<String> select) {
        startSelectorImage(choiceMode, maxImageSize, select, false);
    }

    /**
     * 开始拍照/相册
     */
    protected void startSelectorImage(int choiceMode, int maxImageSize, ArrayList<String> select, boolean isBack) {
        // Stored so pickImage can be called again with the same arguments once read permission is
        // granted.
        this.maxNum = maxImageSize;
        this.choiceMode = choiceMode;
        this.mSelectPath = select;
        this.isBack = isBack;
        pickImage(choiceMode, maxImageSize, select, isBack);
    }

    /**
     * 跳转拍照
     */
    protected void startTakePhotos() {
        // Single selection of one image with no preselection; isTakePhotos stays true until the
        // picker result resets it.
        maxNum = 1;
        choiceMode = CHOICE_MODE_SINGLE;
        mSelectPath = null;
        isBack = true;
        isTakePhotos = true;
        pickImage(choiceMode, maxNum, mSelectPath, isBack);
    }

    private void pickImage(int choiceMode, int maxImageSize, ArrayList<String> select, boolean isBack) {
        // READ_EXTERNAL_STORAGE exists only from API 16, so older devices go straight to the
        // picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            // 启动多图选择器
            final MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(true); // 是否显示拍摄图片
            selector.count(maxImageSize); // 最大可选择图片数量
            selector.setTakePhotosBack(isBack);
            selector.setTakePhotos(isTakePhotos);
            // 选择模式
            if (choiceMode == CHOICE_MODE_SINGLE) {
                selector.single(); // 单选模式
            } else {
                selector.multi(); // 多选模式
            }
            // Marks the given paths as already selected in the picker.
            selector.origin(select);
            selector.start(NewScanActivity.this, REQUEST_IMAGE);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // The rationale dialog appears only when the system says to show one; choosing cancel
        // requests nothing, so the picker does not open.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(NewScanActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                // Only a grant reopens the picker with the stored arguments; a denial ends
                // silently, with no imageResult call.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(choiceMode, maxNum, mSelectPath, isBack);
                }
                return;
            case RC_CAMERA_PERM:
            case REQUEST_CODE_SELECT_FILE:
                // EasyPermission turns the result into onPermissionGranted or onPermissionDenied
                // below.
                EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                return;
        }
        // Codes not handled here fall through to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE){
            // 获取返回的图片列表
            if(resultCode == RESULT_OK){
                // The picker returns the chosen paths in the "select_result" extra.
                ArrayList<String> path = data.getStringArrayListExtra("select_result");
                imageResult(path);
            }
            else if(resultCode == RESULT_CANCELED){
                // A cancel reports an empty list, so a subclass is told about both OK and
                // CANCELED; other result codes skip imageResult but still reset the fields.
                imageResult(new ArrayList<String>());
            }
            // Resets the picker state so the next request starts from defaults.
            mSelectPath = null;
            maxNum = 0;
            choiceMode = 0;
            isBack = false;
            isTakePhotos = false;
            return;
        }
        if(requestCode == REQUEST_CODE_SELECT_FILE && resultCode == RESULT_OK){
            Uri path = data.getData();
            // The returned content Uri is turned into a file path by UriGetPath before it is
            // passed to fileSelectResult.
            fileSelectResult(new UriGetPath().getUriToPath(context, path));
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(continuousScanningBroadcast);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode){
            case RC_CAMERA_PERM:
                startToScan();
                break;
            case REQUEST_CODE_SELECT_FILE:
                // Goes back through the permission check, which now succeeds and opens the file
                // picker.
                startSelectFile();
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        switch (requestCode){
            case RC_CAMERA_PERM:
                if (!EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.rationale_ask_again),
                        R.string.setting, R.string.cancel, null, perms)) {
                    // If the EasyPermission check returns false, the request runs again with the
                    // same isConnection, which asks for the camera once more.
                    startScan(isConnection);
                }
                break;
            case REQUEST_CODE_SELECT_FILE:
                if (!EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.rationale_ask_again),
                        R.string.setting, R.string.cancel, null, perms)) {
                    // Same retry for file selection when the check returns false.
                    startSelectFile();
                }
                break;
        }
    }

    protected void imageResult(ArrayList<String> path){}
    //endregion


}
