package com.PelbeVan.print.wifiprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.TerminalVo;
import com.mivonia.base.base.BaseSwipeBackActivity;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * Lets the user pick the kind of cloud printer to bind and opens the matching binding screen. When
 * that screen reports a finished binding (RESULT_OK), this screen passes RESULT_OK on to its
 * caller and closes, so the caller reloads its printer list.
 */
public class BindingDevicesTipActivity extends BaseSwipeBackActivity {

    private final int REQUEST_BINDING = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_devices_tip);
        x.view().inject(this);
    }

    /**
     * The device type goes in the extra "type": a String for the Wi-Fi screen, an int for the
     * Bluetooth screen (sent to the server; 7 turns on its GPRS module check). Types as TerminalVo:
     * 1 Wi-Fi, 3 GPRS, 5 Wi-Fi+GPRS, 7 Wi-Fi+GPRS+Bluetooth.
     */
    @Event({R.id.bindingWifi, R.id.bindingGprs, R.id.bindingWifiGprs, R.id.bindingBtWifiGprs})
    private void viewClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bindingWifi:
                intent = new Intent(context, BindingWIFIPrinterActivity.class);
                intent.putExtra("type", String.valueOf(TerminalVo.DEVICE_TYPE_WIFI));
                break;
            case R.id.bindingGprs:
                intent = new Intent(context, BindingGPRSPrinterActivity.class);
                break;
            case R.id.bindingWifiGprs:
                intent = new Intent(context, BindingWIFIAndGPRSPrinterActivity.class);
                break;
            case R.id.bindingBtWifiGprs:
                intent = new Intent(context, BindingBtWifiGprsActivity.class);
                intent.putExtra("type", TerminalVo.DEVICE_TYPE_BT_GPRS_WIFI);
                break;
            default:
                return;
        }
        startActivityForResult(intent, REQUEST_BINDING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BINDING && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
