package com.PelbeVan.print.wifiprint;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.util.MyDataSave;
import com.google.zxing.client.android.DecoderMode;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.base.NewScanActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Binds only the GPRS module of a printer to the logged-in user. The combined binding screens open
 * it when the printer's Wi-Fi module reports an all-zero id, passing "name" (device name), "mac"
 * (GPRS id) and "scanGprsInfo" (the GPRS part of the QR code). Opened without them, the GPRS id
 * comes from scanning the printer's QR code. A finished binding returns RESULT_OK.
 */
public class BindingGPRSPrinterActivity extends NewScanActivity {

    @ViewInject(R.id.deviceName)
    private EditText deviceName;
    @ViewInject(R.id.gprsId)
    private TextView gprsId;

    private String gprsMac;

    private final int DIALOG_ID_TIP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_gprs_printer);
        x.view().inject(this);

        // The scanner decodes the printer's QR code with Zbar, as on the other binding screens.
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("preferences_decoder", DecoderMode.Zbar.toString()).commit();

        deviceName.setText(getIntent().getStringExtra("name"));
        String mac = getIntent().getStringExtra("mac");
        String scanGprsInfo = getIntent().getStringExtra("scanGprsInfo");
        if (isNotEmpty(mac)) {
            setGprsMac(mac);
        } else if (isNotEmpty(scanGprsInfo)) {
            setGprsMac(getGprsMac(scanGprsInfo));
        }
    }

    @Event({R.id.scan, R.id.binding})
    private void viewClick(View v) {
        switch (v.getId()) {
            case R.id.scan:
                startScan(8);
                break;
            case R.id.binding:
                bindingPrinter();
                break;
        }
    }

    /**
     * Accepts the GPRS-only code "GPRS INF:<id>...", the Wi-Fi+GPRS code "GPRS INF:<id>;WIFI INF:..."
     * and the Bluetooth code "BT INF:...;<label>:<id>,...;...", whose second part is the GPRS one.
     */
    @Override
    protected void scanResult(String result, boolean isContinuous) {
        super.scanResult(result, isContinuous);
        String[] sections = result.split(";");
        String info = null;
        if (sections[0].startsWith("GPRS INF:")) {
            info = sections[0];
        } else if (result.startsWith("BT INF:") && sections.length == 3) {
            info = sections[1];
        }
        if (info == null || info.split(":").length < 2) {
            showToastLong("信息错误, 请扫描打印机的二维码");
            return;
        }
        setGprsMac(getGprsMac(info));
    }

    /**
     * The id is the text after the first ':' up to the next ':' or ',', so it is written with
     * dashes, e.g. "GPRS INF:00-11-22-33-44-55" gives "00-11-22-33-44-55" (the Wi-Fi+GPRS screen
     * cuts it the same way).
     */
    private String getGprsMac(String info) {
        return info.split(":")[1].split(",")[0];
    }

    private void setGprsMac(String mac) {
        gprsMac = mac.replaceAll(":", "-");
        gprsId.setText(gprsMac);
    }

    private void bindingPrinter() {
        if (TextUtils.isEmpty(gprsMac)) {
            showToastLong("请扫描打印机二维码");
            return;
        }
        // An id made only of zeros, once separators are removed, marks the GPRS module as faulty.
        if (gprsMac.replaceAll("-", "").matches("^0+$")) {
            showToastLong("打印机GPRS模块异常无法绑定操作!");
            return;
        }
        String name = deviceName.getText().toString();
        if (isEmpty(name)) {
            showToastLong("请输入打印机名称");
            return;
        }

        showProgressDialog("正在提交数据, 请稍后...", false);
        User loginUser = new MyDataSave(context).getLoginUser();
        // Padded to eight '-' groups like the other binding screens, e.g. "00-11-22-33-44-55"
        // is sent as "00-11-22-33-44-55-00-00".
        String deviceId = gprsMac;
        int count = 8 - deviceId.split("-").length;
        for (int i = 0; i < count; i++) {
            deviceId += ":00";
        }
        JSONArray devices = new JSONArray();
        devices.put(deviceId.replaceAll(":", "-"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userInfoId", loginUser.getUserId() + "");
            jsonObject.put("deviceName", name);
            jsonObject.put("deviceType", TerminalVo.DEVICE_TYPE_GPRS + "");
            jsonObject.put("devices", devices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<BaseResult<EmptyBean>>post(Urls.BINDDEVICE_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        BaseResult<EmptyBean> body = response.body();
                        if (body.success) {
                            setResult(RESULT_OK);
                            showAlertDialog(DIALOG_ID_TIP, R.drawable.ic_success, "提示",
                                    "打印机绑定成功!\n打印机仅使用GPRS流量!", new int[]{R.string.define});
                        } else {
                            showToastLong(body.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        showToastLong("网络异常,请检查网络!");
                    }
                });
    }

    @Override
    public void dialogPositiveClick(int id) {
        super.dialogPositiveClick(id);
        if (id == DIALOG_ID_TIP) {
            finish();
        }
    }
}
