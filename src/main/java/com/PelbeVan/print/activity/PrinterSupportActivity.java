/*
 * Warns that this device does not support the receipt protocol, through a dialog whose three
 * buttons open a web address from the url_settings_buy string, save a do-not-remind flag, or just
 * close. The dialog sits in a static field shared by every instance, so a second launch while it
 * is still showing ends at once. The flag saved by the neutral button is read back through
 * MyDataSave on the next launch. Every path through onCreate ends in finish, either at once or
 * from a button.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.PelbeVan.print.R;
import com.PelbeVan.print.util.MyDataSave;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.MyToast;

/**
 * 提示机器不支持小票协议
 */
public class PrinterSupportActivity extends BaseActivity {
    private MyDataSave dataSave;
    /**
     * Static, so it outlives the activity that created it and is visible to later instances.
     */
    private static AlertDialog dialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSave = new MyDataSave(context);
        // Stops a second dialog from stacking on top of one that is still visible.
        if (dialog != null && dialog.isShowing()) {
            finish();return;
        }
        // Once the neutral button has saved true, later launches show only a long toast and close.
        if (dataSave.getOrderPrinterSupport()){
            MyToast.showToastLong(context,"当前机器不支持小票协议");
            finish();return;
        }
        dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_alert).setTitle("提示").setMessage(context.getString(R.string.order_printer_suport))
                .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(getString(R.string.url_settings_buy));
                        intent.setData(contentUrl);
                        startActivity(intent);
                        finish();
                    }
                }).setNeutralButton("别再提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataSave.saveOrderPrinterSupport(true);
                        finish();
                    }
                }).setNegativeButton("朕知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setCancelable(false).create();
        // The dialog cannot be cancelled or closed by an outside touch, so only the three buttons
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


}
