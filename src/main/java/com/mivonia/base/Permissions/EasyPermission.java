/*
 * Builds a runtime permission request fluently, then does one of three things: reports an
 * immediate grant, shows the caller's rationale dialog before asking, or asks the system directly.
 * The activity must forward its onRequestPermissionsResult to the static method here. That method
 * splits the answers into granted and denied lists and calls the activity's PermissionCallback; if
 * the activity does not implement that interface, no callback is made. After a denial,
 * checkDeniedPermissionsNeverAskAgain can send the user to the app's settings screen, which
 * returns to onActivityResult with SETTINGS_REQ_CODE.
 */
package com.mivonia.base.Permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请
 * EasyPermission.with(activity).rationale(..).addRequestCode(..).permissions(..).request();
 * 结果由 Activity 的 onRequestPermissionsResult 转给 onRequestPermissionsResult(..), 再交给 Activity 实现的 PermissionCallback
 */
public class EasyPermission {
    /**
     * 从应用设置界面返回时 onActivityResult 的请求码
     */
    public static final int SETTINGS_REQ_CODE = 16061;

    private Activity activity;
    private String rationale;
    private int requestCode;
    /**
     * request() reads this array directly, so permissions(..) has to be called before it.
     */
    private String[] permissions;

    private EasyPermission(Activity activity) {
        this.activity = activity;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public EasyPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * 申请权限: 已全部授予时直接回调 onPermissionGranted; 需要说明时先显示 rationale
     */
    public void request() {
        // When everything is already granted, the callback gets the full requested list and no
        // system dialog is shown.
        if (hasPermissions(activity, permissions)) {
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionGranted(requestCode, Arrays.asList(permissions));
            }
            return;
        }
        boolean showRationale = false;
        // A rationale is wanted if the system advises one for any single permission; once the flag
        // is true, || skips the remaining checks.
        for (String permission : permissions) {
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        // With no rationale text the system dialog appears straight away, even when a rationale is
        // advised.
        if (showRationale && rationale != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the rationale reports every requested permission as
                            // denied, without asking the system.
                            if (activity instanceof PermissionCallback) {
                                ((PermissionCallback) activity).onPermissionDenied(requestCode, Arrays.asList(permissions));
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 是否已经授予全部权限 (6.0 以下安装时即已授予)
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android 6.0 permissions are granted at install time, so nothing is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请结果: 有拒绝的权限时回调 onPermissionDenied(被拒绝的权限), 否则回调 onPermissionGranted
     *
     * @param object 实现 PermissionCallback 的 Activity
     */
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions, int[] grantResults) {
        // Callers pass the activity as Object; anything that does not implement PermissionCallback
        // gets no result.
        if (!(object instanceof PermissionCallback)) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults runs in step with permissions. An empty result, as when the request is
        // interrupted, gives two empty lists, and then neither callback fires.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionCallback callback = (PermissionCallback) object;
        // One denial is enough. For example, camera granted and storage denied leads to
        // onPermissionDenied with storage alone, and the granted list is dropped.
        if (!denied.isEmpty()) {
            callback.onPermissionDenied(requestCode, denied);
        } else if (!granted.isEmpty()) {
            callback.onPermissionGranted(requestCode, granted);
        }
    }

    /**
     * 被拒绝的权限中有"不再询问"的: 显示去设置的对话框, 设置界面以 SETTINGS_REQ_CODE 返回
     *
     * @return true 有永久拒绝的权限
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Activity activity, String rationale, int positiveButton,
                                                              int negativeButton, DialogInterface.OnClickListener negativeListener,
                                                              List<String> deniedPerms) {
        boolean neverAskAgain = false;
        for (String permission : deniedPerms) {
            // After a "don't ask again" denial the system stops advising a rationale, so the first
            // such permission is enough to show the settings dialog.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                neverAskAgain = true;
                break;
            }
        }
        if (!neverAskAgain) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // The settings screen returns through onActivityResult with
                        // SETTINGS_REQ_CODE, where the caller can check again with hasPermissions.
                        activity.startActivityForResult(intent, SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton(negativeButton, negativeListener)
                .setCancelable(false)
                .show();
        // true means the settings dialog is now showing; false means no denied permission was
        // permanent and nothing was shown.
        return true;
    }

    /**
     * 权限申请结果回调, 由申请权限的 Activity 实现
     */
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> perms);

        void onPermissionDenied(int requestCode, List<String> perms);
    }
}
