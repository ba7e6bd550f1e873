/*
 * Binds a cloud receipt printer to the logged-in user, then activates it over the printer's own
 * Wi-Fi. The user enters the shop network and password and scans the printer's QR code, or reuses
 * text restored from storage or the intent. handleWifiInfo checks it into scanResult, getConfig
 * loads server settings into configVo, and bindingPrinter posts the device to the server. On
 * success toggleWifi joins the printer's network, wifiReceiver calls activation once connected,
 * and activationHandler's Netty exchange sends the shop network and server settings to the
 * printer. Binding and activation both refuse to run until scanResult and configVo are set.
 */
package com.PelbeVan.print.wifiprint;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.base.CrashHandler;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.TerminalConfigVo;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.remoteDao.AuthorizationDao;
import com.PelbeVan.print.remoteDao.WifiSmallTicketDao;
import com.PelbeVan.print.util.MyDataSave;
import com.google.zxing.client.android.DecoderMode;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.Permissions.EasyPermission;
import com.mivonia.base.base.Log;
import com.mivonia.base.base.NewScanActivity;
import com.mivonia.base.util.ThreadExecutePool;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ChannelHandler.Sharable
public class BindingWIFIPrinterActivity extends NewScanActivity {
    /**
     * Local store for per-SSID Wi-Fi passwords, the logged-in user and the scan text of a printer
     * activated but not yet bound.
     */
    private MyDataSave dataSave;
    WifiSmallTicketDao wifiSmallTicketDao;
    AuthorizationDao authorizationDao;

    /**
     * Optional name; when it is empty, bindingPrinter falls back to QR field 6.
     */
    @ViewInject(R.id.deviceName)
    private EditText deviceName;

    /**
     * Shop network password, prefilled from the one saved for the current SSID; it is sent to the
     * printer at activation and re-added to the phone by showActivation.
     */
    @ViewInject(R.id.wifiPassword)
    private EditText wifiPassword;

    @ViewInject(R.id.ssidName)
    private EditText ssidName;


    /**
     * Raw QR text still to process: when it is non-null the scan button reruns it instead of
     * opening the scanner. It is set to null when a code fails the checks and after a successful
     * binding.
     */
    private String scanResultData;
    /**
     * QR fields as used here: 0 printer SSID, 1 its password, 2 activation host, 3 port, 4 MAC
     * address, 6 default device name.
     */
    private String[] scanResult;
    private WifiAdmin wifiAdmin;

    /**
     * Server settings from getConfig, null until that request succeeds; they supply the cloud
     * server IP, name and port sent to the printer.
     */
    private TerminalConfigVo configVo;
    private String deviceType;

    final String permiss[] = {
            Manifest.permission.CHANGE_WIFI_STATE, // 改变WIFI的状态
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, // 定位权限
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    final int REQUEST_WIFI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_wifi_printer);

        // Fills the @ViewInject fields, so it must come before any EditText is used below.
        x.view().inject(this);
        dataSave = new MyDataSave(context);
        deviceType = getIntent().getStringExtra("type");
        LogUtil.e("tester===deviceType===" + deviceType);
        wifiAdmin = new WifiAdmin(context);
        authorizationDao = new AuthorizationDao(context);
        wifiSmallTicketDao = new WifiSmallTicketDao(context);
        ssidName.setText(getWifiSSID());
        // The name typed on the combined screen that sent the user here.
        deviceName.setText(getIntent().getStringExtra("name"));
        // Keyed by the SSID just filled in, so these two steps keep this order; the scan button
        // saves the pair.
        String savedPassword = dataSave.getWifiPassword(ssidName.getText().toString());
        wifiPassword.setText(savedPassword);
        // setDefaultValues with false only fills unset defaults; the next line then forces the
        // scanner decoder to Zbar on every open, overwriting any stored choice.
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("preferences_decoder", DecoderMode.Zbar.toString()).commit();
        scanResultData = dataSave.getActivationNotBinding();
        if (scanResultData != null) {
            // Fields restored here skip handleWifiInfo's checks, but configVo is still null, so
            // binding and activation keep refusing until a scan passes through handleWifiInfo and
            // getConfig.
            scanResult = scanResultData.split(",");
        }
        requestWifiPermissions();

        // A scan result passed by the caller replaces the restored text. It is split and checked
        // only when the scan button hands it to handleWifiInfo.
        String scanExtra = getIntent().getStringExtra("scanResult");
        if (scanExtra != null) {
            scanResultData = scanExtra;
        }
    }

    //动态获取权限
    private void requestWifiPermissions() {
        EasyPermission.with(this)
                .rationale("程序需要使用WIFI权限")
                .addRequestCode(REQUEST_WIFI)
                .permissions(permiss)
                .request();
    }

    @Event({R.id.scan, R.id.binding, R.id.activation})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.activation:
                activation();
                break;
            case R.id.scan:
                String ssid = ssidName.getText().toString();
                String password = wifiPassword.getText().toString();
                if (isEmpty(ssid,password)) {
                    showToastLong("请先输入店铺wifi名及密码");
                    return;
                }
                // Saved first so onCreate can refill the password next time the phone is on this
                // SSID.
                dataSave.saveWifiAndPassword(ssid, password);

                // Pending text, restored or from an earlier scan, goes through the same checks as
                // a fresh scan.
                if (scanResultData != null) {
                    handleWifiInfo(scanResultData);
                } else {
                    startScan(8);
                }
                break;
            case R.id.binding:
                bindingPrinter();
                break;

        }
    }

    @Override
    protected void scanResult(String result, boolean isContinuous) {
        super.scanResult(result, isContinuous);
        handleWifiInfo(result);
    }

    private void handleWifiInfo(String result) {
        // A code starting with "BT INF" keeps only the part after the marker: "BT INF x WIFI
        // INF:Cloud Printer,a,b,c,d,e,f" becomes "Cloud Printer,a,b,c,d,e,f".
        if (result.startsWith("BT INF")){
            if (result.contains("WIFI INF:")){
                String []parts = result.split("WIFI INF:");
                result = parts[1];
            }
        }
        // Stored before checking; each failing branch resets it to null so the next scan click
        // opens the scanner.
        scanResultData = result;

        String[] fields = result.split(",");
        if(!result.startsWith("Cloud Printer")){
            showToastLong("信息错误, 请扫描打印机的二维码(1)");
            scanResultData = null;
            return;
        }

        // split drops trailing empty strings, so "Cloud Printer,a,b,c,d,e," yields six fields and
        // is rejected like any count but seven.
        if (fields.length != 7) {
            showToastLong("信息错误, 请扫描打印机的二维码(2)");
            scanResultData = null;
            return;
        }
        // Only a code that passed both checks replaces the fields of the last good scan.
        this.scanResult = fields;
        // The first valid code fetches configVo, whose success callback calls bindingPrinter;
        // later codes reuse the config and bind at once.
        if (configVo == null) {
            getConfig();
        } else {
            bindingPrinter();
        }
    }

    public void tipConn() {
        // Shown by activation when the phone is off the printer's network; it gives QR fields 0
        // and 1 and can be closed only by its buttons, one of which opens the system Wi-Fi
        // settings.
        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("请到WIFI连接界面中\n连接: " + scanResult[0] + "\n密码为: " + scanResult[1] + "\n如果已经激活请直接绑定打印机")
                .setPositiveButton("去连接", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNeutralButton("取消", null)
                .setCancelable(false).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Builds activationHandler once per activity, and every activation reuses it. Its callbacks
     * run on Netty threads, so dialogs and toasts are posted through handler.
     */
    public BindingWIFIPrinterActivity() {
        activationHandler = new NettyClientTest.MyChannelInboundHandlerAdapter() {

            private Channel channel;
            private boolean isRead = false;

            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                Log.i("netty", "连接 channelActive");
                ctx.writeAndFlush(new Message().act());
                channel = ctx.channel();
            }

            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                Log.i("netty", "连接 channelRead");

                // getBytes copies from index 0 without moving the reader index, so the readInt
                // calls below still start at the frame head.
                ByteBuf bufRead = (ByteBuf) msg;
                Message message = new Message();

                isRead = true;

                byte bytes[] = new byte[bufRead.readableBytes()];
                bufRead.getBytes(0, bytes);
                HexUtility.toHex(bytes);

                // skip the two leading header fields
                bufRead.readInt();
                bufRead.readInt();
                // The command is the third big-endian int; the rest of the frame is left for
                // decodeAct.
                int command = bufRead.readInt();

                // Reply 161: the printer is sent the shop SSID and password from the screen plus
                // configVo's server IP, name and port; without configVo the exchange stops with a
                // toast.
                if (command == 161) {
                    message.decodeAct(bufRead);

                    if (configVo == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToastLong("缺少配置数据");
                            }
                        });
                        return;
                    }
                    ctx.writeAndFlush(message.sendConfig(ssidName.getText().toString(), wifiPassword.getText()
                            .toString(), configVo.getCloudServerIP(), configVo.getCloudServerName(), configVo.getCloudServerPort()));
                } else if (command == 163) {
                    ctx.writeAndFlush(message.requestConnect());
                } else if (command == 165) {
                    // Keeps the scanned text of a printer not bound yet, so that reopening the
                    // screen restores it in onCreate.
                    dataSave.saveActivationNotBinding(scanResultData);

                    // Reply 165 ends activation: after 100 ms the progress dialog closes and the
                    // success dialog from showActivation opens.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showActivation();
                        }
                    }, 100);
                }

                // The frame is consumed here and not passed on, so its reference is released here.
                bufRead.release();
            }

            @Override
            public void channelConnError(Exception e) {
                CrashHandler.getInstance().saveCrashInfo2File(e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                super.exceptionCaught(ctx, cause);
                CrashHandler.getInstance().saveCrashInfo2File(cause);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        };
    }

    /**
     * Listens for the broadcasts registered in toggleWifi. Once the phone is connected to the
     * printer's network (QR field 0), it stops listening and activation starts.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        // Runs for each of the three actions registered in toggleWifi; broadcasts that arrive
        // before the phone is on network field 0 are ignored, and the progress dialog stays up.
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Log.i("netty", "当前Action: " + intent.getAction());
            Log.i("netty", "当前是否连接上: " + netWorkInfo.isConnected());
            Log.i("netty", "当前SSID:  " + getWifiSSID());
            if (netWorkInfo.isConnected()) {
                if (getWifiSSID().equals(scanResult[0])) {
                    // One activation per switch: later broadcasts of the same connection start none.
                    unregisterReceiver(wifiReceiver);
                    isRegisterReceiver = false;
                    activation();
                }
            }
        }
    };

    /**
     * A name wrapped in double quotes loses them, so a quoted Shop is returned as Shop; null, the
     * text NULL and names without both quotes are returned unchanged.
     */
    private String getWifiSSID() {
        String wifiSSID = wifiAdmin.getSSID();
        if (wifiSSID != null && !"NULL".equals(wifiSSID)) {
            if (wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
                wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
            }
        }
        return wifiSSID;
    }

    /**
     * Called after binding succeeds. The receiver is registered before the network is added so no
     * broadcast of the switch is missed, and the flag lets onDestroy skip unregistering once
     * onReceive has done it.
     */
    private void toggleWifi() {
        showProgressDialog("正在连接打印机WIFI: " + scanResult[0] + "\n密码为: " + scanResult[1]
                + "\n请稍后,如果切换不成功请手动连接...", true);

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, wifiFilter);

        isRegisterReceiver = true;
        try {
            // Adding the printer network runs on a pool thread; the surrounding try catches only
            // failures to submit the task.
            ThreadExecutePool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    WifiConfiguration wifiConfiguration = wifiAdmin.createWifiInfo(scanResult[0], scanResult[1], 3);
                    wifiAdmin.addNetwork(wifiConfiguration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while wifiReceiver is registered; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    boolean isRegisterReceiver = false;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegisterReceiver) {
            unregisterReceiver(wifiReceiver);
        }
    }

    public NettyClientTest.MyChannelInboundHandlerAdapter activationHandler;

    /**
     * Reached from the activation button or from wifiReceiver. It needs scanResult, configVo and
     * the phone on network field 0, else tipConn explains how to join; the client then connects to
     * field 2 on the port parsed from field 3.
     */
    private void activation() {
        if (scanResult == null || configVo == null) {
            showToastLong("请先扫描二维码");
            return;
        }

        if (!getWifiSSID().equals(scanResult[0])) {
            tipConn();
            return;
        }

        showProgressDialog("正在激活打印机,请稍后...", true);

        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    NettyClientTest client = new NettyClientTest();
                    client.start(scanResult[2], Integer.parseInt(scanResult[3]), activationHandler);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showToastLong("激活失败");
            dismissProgressDialog();
        }
    }

    /**
     * Adds the shop network from the screen fields back to the phone, then shows a dialog whose OK
     * returns RESULT_OK and finishes.
     */
    private void showActivation() {
        WifiConfiguration wifiConfiguration = wifiAdmin.createWifiInfo(ssidName.getText().toString(),
                wifiPassword.getText().toString(), 3);
        wifiAdmin.addNetwork(wifiConfiguration);
        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("打印机已激活")
                .setMessage("打印机激活绑定成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setCancelable(false).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Needs scanResult and configVo. The device id is the MAC from field 4 with colons turned into
     * dashes; the name is the typed one or field 6.
     */
    private void bindingPrinter() {
        if (scanResult == null || configVo == null) {
            showToastLong("请扫描打印机二维码");
            return;
        }

        showProgressDialog("正在提交数据, 请稍后...", false);
        User loginUser = new MyDataSave(context).getLoginUser();
        TerminalVo terminalVo = new TerminalVo();
        terminalVo.setUserInfoId(loginUser.getUserId());
        String mac = scanResult[4];
        terminalVo.setDeviceId(mac.replaceAll(":", "-"));
        String deviceName = this.deviceName.getText().toString();
        if (isNotEmpty(deviceName)) {
            terminalVo.setDeviceName(deviceName);
        } else {
            terminalVo.setDeviceName(scanResult[6]);
        }

        JSONArray devices = new JSONArray();
        String deviceId = terminalVo.getDeviceId();
        // Pads the id sent to eight groups: AA:BB:CC:DD:EE:FF becomes AA-BB-CC-DD-EE-FF, which has
        // six groups, so it gains two :00 and the last replace gives AA-BB-CC-DD-EE-FF-00-00; ids
        // with eight or more groups are left as they are.
        int groupCount = deviceId.split("-").length;
        int missingGroups = 8 - groupCount;
        if (missingGroups > 0) {
            for (int i = 0; i < missingGroups; i++) {
                deviceId += ":00";
            }
        }
        devices.put(deviceId.replaceAll(":", "-"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userInfoId", loginUser.getUserId() + "");
            jsonObject.put("deviceName", terminalVo.getDeviceName() + "");
            // deviceType is always sent as "1", whatever type the intent carried.
            jsonObject.put("deviceType", "1");
            jsonObject.put("devices", devices);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest postRequest = OkGo.post(Urls.BINDDEVICE_URL).tag(this);
        postRequest
                .upJson(jsonObject.toString())
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        BaseResult<EmptyBean>baseResult = response.body();
                        // On success the saved scan text and scanResultData are cleared, the
                        // caller gets RESULT_OK, and toggleWifi switches to the printer network
                        // for activation.
                        if (baseResult.success) {
                            dismissProgressDialog();
                            // Binding is done, so the saved scan text is cleared before switching
                            // networks, and activation (command 165) has none to save again.
                            dataSave.saveActivationNotBinding(null);
                            scanResultData = null;
                            setResult(RESULT_OK);
                            toggleWifi();
                        }else{
                            showToastLong(baseResult.message);
                        }

                    }

                    @Override
                    public void onError(Response<BaseResult<EmptyBean>> response) {
                        // scanResultData keeps its text here, so pressing scan retries with it.
                        dismissProgressDialog();
                        showToastLong("网络异常,请检查网络!");

                    }
                });
    }

    /**
     * Posts only the user id; on success configVo is stored and binding follows at once.
     */
    private void getConfig() {
        showProgressDialog("正在获取配置数据, 请稍后...", false);
        MyDataSave dataSave = new MyDataSave(context);
        User loginUser = dataSave.getLoginUser();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userInfoId", loginUser.getUserId() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        PostRequest postRequest = OkGo.post(Urls.GETACTIVECONFIG_URL).tag(this);
        postRequest
                .upJson(jsonObject.toString())
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<TerminalConfigVo>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<TerminalConfigVo>> response) {
                        dismissProgressDialog();
                        BaseResult<TerminalConfigVo>baseResult = response.body();
                        if (baseResult.success) {
                            dismissProgressDialog();
                            configVo = baseResult.data;
                            showToastLong("配置已更新");
                            bindingPrinter();
                        }else{
                            showToastLong(baseResult.message);
                        }

                    }

                    @Override
                    public void onError(Response<BaseResult<TerminalConfigVo>> response) {
                        // configVo stays null, so the next scan click fetches it again with the
                        // kept scan text.
                        dismissProgressDialog();
                        showToastLong("网络异常,请检查网络!");

                    }
                });
    }
    //权限获取回调
    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        super.onPermissionDenied(requestCode, perms);
        // When the never-ask-again check returns true its dialog takes over, and its button here
        // shows a toast and closes the screen; otherwise the permissions are requested again.
        if (requestCode==REQUEST_WIFI){
            //当用户选择不再提示
            if (EasyPermission.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.rationale_ask_again),
                    R.string.setting, R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showToastLong("请到应用设置中开启相关权限再使用本功能");
                            finish();
                        }
                    },
                    perms)) {
                return;
            }
            requestWifiPermissions();
        }



    }


    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        super.onPermissionGranted(requestCode, perms);
    }

}
