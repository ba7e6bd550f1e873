/*
 * Screen that downloads a new app version and installs it, taking the download URL, a store URL,
 * HTML release notes and a JSON Version from the launching Intent. The start button's content
 * description holds the download state as a digit string: the click listener switches on it, and
 * the Handler rewrites it as FileDownload reports start, progress, completion or failure, with
 * percent in arg1, bytes in arg2 and the file path in obj. Leaving through install, or through
 * cancel on an optional version, sets isBack; otherwise onDestroy restarts CheckUpdateService.
 */
package com.mivonia.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivonia.base.Permissions.EasyPermission;
import com.mivonia.base.R;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.bean.Version;
import com.mivonia.base.service.CheckUpdateService;
import com.mivonia.base.util.FileDownload;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class AppUpdateActivity extends BaseActivity implements EasyPermission.PermissionCallback {

    /**
     * The start button's content description acts as a state holder: 0 starts the download, 1
     * pauses, 2 resumes, 3 retries and 4 installs.
     */
    private Button start, open;
    private TextView download_tip, updateContent;
    private ProgressBar progressBar, progressBarStyleLarge;
    //总文件大小
    private TextView totalSize;
    //已下载文件大小
    private TextView have_download;
    //显示进度
    private TextView progress;

    /**
     * Stays true until the first tap on start in state 0, and onResume shakes the start button
     * only while it holds.
     */
    private boolean anim = true;
    /**
     * filePath stays null until the Handler receives a completion or failure message, which
     * carries the saved file's path in obj.
     */
    private String fileURL, appURL, filePath;
    private FileDownload download = null;

    //缓存文件大小
    private long downloadCount;
    /**
     * Set when the user leaves by installing or by an allowed cancel, so that onDestroy does not
     * restart the update check.
     */
    private boolean isBack;

    private Version version;

    //权限
    private final int RC_WES_PERM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_update_app);

        Intent intent = getIntent();
        fileURL = intent.getStringExtra("url");
        appURL = intent.getStringExtra("appURL");

        String content = intent.getStringExtra("content");
        String strVersion = intent.getStringExtra("version");
        // Gson returns null for a missing version extra; the exit dialog's cancel handler then
        // throws into its ignored catch and the screen stays open.
        version = new Gson().fromJson(strVersion, Version.class);

        // A missing download or store URL ends the screen here, before initView binds any views or
        // creates the FileDownload.
        if (isEmpty(fileURL, appURL)) {
            showToastLong(getStringI18n("参数错误"));
            finish();
            return;
        }

        initView(fileURL);
        // The release notes arrive as HTML and are rendered as styled text.
        updateContent.setText(Html.fromHtml(content));
    }

    private void initView(final String url) {
        start = (Button) findViewById(R.id.start);
        start.setOnClickListener(clickListener);
        open = (Button) findViewById(R.id.open);
        open.setOnClickListener(clickListener);

        download_tip = (TextView) findViewById(R.id.download_tip);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        totalSize = (TextView) findViewById(R.id.totalSize);
        have_download = (TextView) findViewById(R.id.have_download);
        progress = (TextView) findViewById(R.id.progress);
        // The Handler passed here receives every FileDownload progress message on the main thread.
        download = new FileDownload(context, handler, url);
        updateContent = (TextView) findViewById(R.id.updateContent);
        progressBarStyleLarge = (ProgressBar) findViewById(R.id.progressBarStyleLarge);

        // Debug builds get a tip to uninstall first, and install() applies the same rule.
        if (application.isApkDebugable()) {
            download_tip.setText(getStringI18n("当前APP为测试包，请卸载再安装最新版本。"));
        }
        // The length query runs on its own thread and reports back through the Handler as message
        // 0, because views may only be changed on the main thread.
        new Thread() {
            @Override
            public void run() {
                double size = download.getContentLength();
                // Only sizes above 1024 KiB are posted: 3,145,728 bytes is 3072 KiB, which gives
                // 3.00 under the .00 pattern and shows as 3.00MB, while a 512 KiB file posts
                // nothing.
                if (size / 1024 > 1024) {
                    Message message = Message.obtain();
                    message.obj = format.format(size / 1024 / 1024) + "MB";
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears every notification the app has posted, and any failure is ignored.
        try { // 关闭所有的通知栏 通知
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception ignore) {
        }

        if (anim) {
            Animation shakeAnimation = shakeAnimation(10, 3000);
            start.startAnimation(shakeAnimation);
        }
    }

    /**
     * Returns true when storage write is already granted; otherwise it asks for the permission and
     * returns false, so the tap that called it does nothing.
     */
    public boolean writeExternalStorageTask() {
        if (EasyPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            EasyPermission.with(this)
                    .rationale(getStringI18n("请求读写手机存储设备"))
                    .addRequestCode(RC_WES_PERM).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request();
            return false;
        }
    }

    /** 卸载当前应用 */
    private void unInstall() {
        // Starts the system uninstall screen for this package in a new task, and only logs a
        // failure to start it.
        try {
            Intent uninstall_intent = new Intent(Intent.ACTION_DELETE);
            uninstall_intent.setData(Uri.parse("package:" + context.getPackageName()));
            uninstall_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uninstall_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debug builds are not installed over; they get a dialog that shows where the file was saved
     * and offers to uninstall, while release builds open the system installer for filePath.
     */
    private void install() {
        if (application.isApkDebugable()) {
            String format = "%s\n%s\n%s :%s";
            String message = String.format(format, getStringI18n("当前APP为Debug版本"), getStringI18n("需要卸载后手动安装"), getStringI18n("安装文件已经保存在"), filePath);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_alert);
            builder.setTitle(getStringI18n("提示"));
            builder.setMessage(message);
            builder.setPositiveButton(getStringI18n("卸载"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    unInstall();
                }
            });

            builder.setNegativeButton(getStringI18n("取消"), null);
            builder.create().show();
            return;
        }

        // Marked before the installer is launched, so destroying this screen afterwards does not
        // restart the update check.
        isBack = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        } else {
            // On Android 8.0 and later the app must be allowed to install unknown apps; if it is
            // not, the user is sent to that setting and must press install again on return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                showToastLong(getStringI18n("请开启应用安装权限"));
                startInstallPermissionSettingActivity();
                return;
            }

            File file = new File(filePath);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus .fileProvider, and FileProvider resolves it
            // only if a provider is declared under that exact authority.
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Opens the system screen where the user lets this app install packages; the screen exists
     * only from Android 8.0.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Restarts the background update check, called from onDestroy when the user did not leave
     * through install or cancel.
     */
    private void checkUpdate() {
        Intent intent = new Intent(context, CheckUpdateService.class);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // After a finished download, back shows an install prompt that cannot be dismissed; in
        // every other state it asks whether to leave the update.
        String tag = start.getContentDescription().toString();
        if ("4".equals(tag)) {
            tipsInstall();
        } else {
            tipsExit();
        }
    }

    private void tipsExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_delete);
        builder.setTitle(getStringI18n("你要退出更新吗"));
        builder.setMessage(getStringI18n("请更新版本再使用"));
        // Update runs the start button's click again, so it starts, pauses, resumes or retries
        // depending on the current state.
        builder.setPositiveButton(getStringI18n("更新"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                clickListener.onClick(start);
            }
        });

        builder.setNegativeButton(getStringI18n("取消"), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                try {
                    // Cancel leaves only for an optional version, and a mandatory version keeps
                    // the user on this screen.
                    if (!version.isMandatory()) {
                        isBack = true;
                        finish();
                    }
                } catch (Exception ignore) {
                }
            }
        });
        builder.show();
    }

    private void tipsInstall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_install);
        builder.setTitle(getStringI18n("下载完成"));
        builder.setMessage(getStringI18n("请安装新版本"));
        builder.setPositiveButton(getStringI18n("安装"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                clickListener.onClick(start);
            }
        });
        // Cancelable is set on the dialog after it is shown, so neither back nor a tap outside
        // closes it and install is the only way out.
        AlertDialog dialog = builder.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The store button opens appURL in whatever app handles it and leaves the download
            // state untouched.
            if (view == open) {
                Uri uri = Uri.parse(appURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return;
            }

            // parseInt throws on any non-numeric description, so every state written to start must
            // stay a digit string.
            int tag = Integer.parseInt(start.getContentDescription().toString());
            switch (tag) {
                case 0: //点击下载
                    // Without storage permission the tap only triggers the request, and the state
                    // stays unchanged.
                    if (!writeExternalStorageTask()) return;

                    // If startDownload throws, its message is shown as a toast and the state stays
                    // 0, so the next tap tries again.
                    try {
                        download.startDownload();
                        start.setContentDescription("1");
                        start.setText(getStringI18n("暂停下载"));
                    } catch (Exception e) {
                        showToast(context, e.getMessage(), 2);
                    }

                    anim = false;
                    progressBarStyleLarge.setVisibility(View.VISIBLE);
                    break;
                case 1: //暂停
                    // pause returns the byte count reached, which is kept so that resume can
                    // continue from it.
                    downloadCount = download.pause();
                    start.setContentDescription("2");
                    start.setText(getStringI18n("恢复下载"));
                    break;
                case 2: //恢复
                // Resume and retry both continue from downloadCount, which is set by pause, by
                // progress messages and by the failure message.
                case 3: //重试下载
                    download.recovery(downloadCount);
                    start.setContentDescription("1");
                    start.setText(getStringI18n("暂停下载"));
                    break;
                case 4: //安装
                    install();
                    break;
            }
        }
    };

    /**
     * The .00 pattern always prints two decimals but drops a leading zero, so 0.5 prints as .50.
     */
    private final DecimalFormat format = new DecimalFormat(".00");

    /**
     * Built on the main thread with the activity, so it runs on the main looper and is where
     * download messages reach the views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    totalSize.setText(msg.obj.toString());
                    break;
                // Completion records the file path, switches start to state 4 and launches install
                // right away.
                case FileDownload.DOWNLOAD_COMPLETE: //下载完成
                    // arg2 is a byte count, and dividing by 1048576 gives MB, so 15,728,640 shows
                    // as 15.00 MB.
                    have_download.setText(format.format((double) msg.arg2 / 1048576) + " MB");
                    progress.setText("100%");
                    filePath = msg.obj.toString();
                    start.setContentDescription("4");
                    start.setText(getStringI18n("安装"));
                    install();
                    break;
                case FileDownload.DOWNLOAD_FAILURE: //下载失败
                    have_download.setText(format.format((double) msg.arg2 / 1048576) + " MB");
                    if ((msg.arg2 / 1024) > 1024) {
                        have_download.setText(format.format((double) msg.arg2 / 1048576) + " MB");
                    } else {
                        have_download.setText(format.format((double) msg.arg2 / 1024) + " KB");
                    }
                    filePath = msg.obj.toString();
                    // Failure keeps the bytes reached, so a retry in state 3 resumes from there.
                    downloadCount = msg.arg2;
                    start.setContentDescription("3");
                    start.setText(getStringI18n("重试"));
                    showToast(context, getStringI18n("下载失败"), 2);
                    break;
                case FileDownload.BEING_DOWNLOAD: //下载中
                    // Integer division picks the unit: 2,097,152 bytes is 2048 KiB and shows 2.00
                    // MB, while 524,288 bytes is 512 KiB and shows 512.00 KB.
                    if ((msg.arg2 / 1024) > 1024) {
                        have_download.setText(format.format((double) msg.arg2 / 1048576) + " MB");
                    } else {
                        have_download.setText(format.format((double) msg.arg2 / 1024) + " KB");
                    }
                    downloadCount = msg.arg2;
                    // arg1 is the percentage and drives both the bar and the label.
                    progressBar.setProgress(msg.arg1);
                    progress.setText(msg.arg1 + "%");
                    break;
                case FileDownload.START_DOWNLOAD: //开始下载
                    // Replaces the size text with the length reported when the download actually
                    // begins.
                    totalSize.setText(format.format((double) msg.arg2 / 1048576) + " MB");
                    showToast(context, getStringI18n("开始下载"), 2);
                    break;
            }
        }
    };

    /**
     * Left empty, so after a grant the download begins only on the next tap of start.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {

        EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.sd_Permission_message),
                R.string.gotoSettings, R.string.cancel, null, perms);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless the user left through install or cancel, the update check is restarted, and
        // posting it runs the start after the current destroy callback returns.
        if (!isBack) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkUpdate();
                }
            });
        }
    }
}
