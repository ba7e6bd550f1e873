/*
 * Shows the device brand, the model and the application's phone key in a dialog, first asking for
 * READ_PHONE_STATE when it is not yet held. The dialog opens from onCreate or from the grant
 * callback and cannot be dismissed by back or an outside tap. Both of its buttons call
 * onBackPressed, and confirm first copies the same text to the clipboard.
 */
package com.mivonia.base.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.mivonia.base.Permissions.EasyPermission;
import com.mivonia.base.R;
import com.mivonia.base.base.BaseActivity;

import java.util.List;

/**
 * 查看设备型号
 */
public class DeviceModelActivity extends BaseActivity implements EasyPermission.PermissionCallback {

    /**
     * The request code goes with the phone-state request, and the callbacks here do not check it.
     */
    private final int RC_PERM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (EasyPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)){
            showModel();
        }else {
            permissionReadPhone();
        }
    }

    private void permissionReadPhone(){
        EasyPermission.with(this).rationale("请求读取设备品牌型号")
                .addRequestCode(RC_PERM).permissions(Manifest.permission.READ_PHONE_STATE)
                .request();
    }

    private void showModel() {
        // The same text is both shown and, on confirm, copied; because the listener reads sb, it
        // must stay effectively final.
        StringBuffer sb = new StringBuffer();
        sb.append("品牌: ");
        sb.append(Build.BRAND);
        sb.append("\n");
        sb.append("型号: ");
        sb.append(Build.MODEL);
        sb.append("\n");
        sb.append("IMEI: ");
        sb.append(application.getPhoneKey());

        // setCancelable(false) blocks back, and setCanceledOnTouchOutside(false) blocks outside
        // taps, so the user has to choose a button.
        AlertDialog alertDialog =  new AlertDialog.Builder(context)
                .setTitle(R.string.deviceModel)
                .setMessage(sb.toString())
                .setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("text", sb.toString());
                        clipboard.setPrimaryClip(clipData);

                        showToastLong(R.string.copyToClipboard);
                        onBackPressed();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        onBackPressed();
                    }
                }).setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        showModel();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // A toast explains the refusal, then the never-ask-again check receives the same text
        // along with the settings and cancel labels.
        showToastLong(R.string.show_model_message);
        EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.show_model_message),
                R.string.gotoSettings, R.string.cancel, null, perms);
    }
}
