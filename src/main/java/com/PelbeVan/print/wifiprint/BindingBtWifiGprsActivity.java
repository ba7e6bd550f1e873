/*
 * Binds a scanned printer that has Bluetooth, GPRS and WIFI modules to the logged-in user, then
 * pushes WIFI and cloud server settings to it over Bluetooth. handleScanResult parses the scanned
 * code into a Bluetooth address and PIN plus GPRS and WIFI ids, then pads the ids and posts them
 * to the bind endpoint; getConfig fetches a server config first and keeps it in a static field.
 * After a successful bind, checkPaired discovers or bonds the device, the broadcast receiver
 * supplies the PIN and starts the connection, and the bound BluetoothBindingService carries framed
 * messages both ways. Replies with modes 0xa1, 0xa3 and 0xa5 move the exchange from sending the
 * config to showing the activation dialog. Choosing skip binds without pairing, and an all-zero
 * module id sends the user to a single-module binding screen instead.
 */
package com.PelbeVan.print.wifiprint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.TerminalConfigVo;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.remoteDao.AuthorizationDao;
import com.PelbeVan.print.remoteDao.WifiSmallTicketDao;
import com.PelbeVan.print.service.BluetoothBindingService;
import com.PelbeVan.print.util.BtUtils;
import com.PelbeVan.print.util.DataConversion;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.Permissions.EasyPermission;
import com.mivonia.base.base.Log;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.base.NewScanActivity;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BindingBtWifiGprsActivity extends NewScanActivity {

    /**
     * Requested together through EasyPermission under REQUEST_WIFI; Android requires a location
     * permission before an app can read the SSID of the connected WIFI.
     */
    final String[] permiss = new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Request code passed to EasyPermission and matched again in onPermissionDenied.
     */
    final int REQUEST_WIFI = 1;
    /**
     * Request code for the system prompt that enables Bluetooth, checked in onActivityResult.
     */
    private final int REQUEST_ENABLE_BT = 1;
    private final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    private BluetoothAdapter bluetoothAdapter;
    private MyDataSave dataSave;
    /**
     * Bluetooth address in colon form, converted from the dash form in the scanned code.
     * checkPaired and the receiver compare against it, and it is cleared when a module-exception
     * dialog takes over the flow.
     */
    private String bluetoothMac;
    private String bluetoothName;
    /**
     * PIN from the scanned code, passed to BtUtils.setPin when a pairing request arrives.
     */
    private String bluetoothPwd;
    /**
     * WIFI and GPRS module ids from the scan, kept in dash form; an id made only of zeros marks
     * that module as absent.
     */
    private String wifiMac;
    private String gprsMac;
    private String scanWifiInfo; //扫描到的wifi二维码信息
    private String scanGprsInfo; //扫描到的Gprs二维码信息
    /**
     * True only after the menu starts a bond by hand. While true, the receiver does not answer the
     * pairing request; every new scan or config load resets it to false.
     */
    private boolean manualPairing = false;
    @ViewInject(R.id.deviceName)
    private EditText deviceName;
    @ViewInject(R.id.ssidName)
    private EditText ssidName;
    @ViewInject(R.id.wifiPassword)
    private EditText wifiPassword;
    @ViewInject(R.id.submit)
    private Button submit;
    @ViewInject(R.id.skip)
    private Button skip;
    private AuthorizationDao authorizationDao;
    private WifiAdmin wifiAdmin;
    private String scanText;
    private User loginUser;
    private WifiSmallTicketDao wifiSmallTicketDao;
    /**
     * Device that pairing is running for. BOND_BONDED events start a connection only when they
     * match its address, and a null value when discovery ends means the target was not found.
     */
    private BluetoothDevice selectDevice;
    /**
     * Decides whether the all-zero GPRS check applies: only type DEVICE_TYPE_BT_GPRS_WIFI offers
     * the WIFI-only dialog.
     */
    private int type;
    /**
     * Set in onServiceConnected; connectBluetooth and sendByte use it, so both depend on the
     * service having connected first.
     */
    private BluetoothBindingService.MyBinder myBinder;
    /**
     * Set only once the service connects, so onDestroy unbinds only in that case.
     */
    private boolean isBindingService;
    /**
     * Static, so the server config fetched by getConfig outlives this activity instance, and later
     * submits in the same process skip the fetch. The 0xa1 reply reads the cloud server fields
     * from it.
     */
    private static TerminalConfigVo configVo;
    /**
     * Set by the button pressed: true after skip, false after submit. After a successful bind it
     * chooses between the skip() success dialog and Bluetooth pairing.
     */
    private boolean isSkipWifi = false;
    /**
     * Ids passed to showAlertDialog and routed back through dialogPositiveClick.
     */
    private final int DIALOG_ID_TIP = 1;
    private final int DIALOG_ID_WIFI_EXCEPTION = 2;
    private final int DIALOG_ID_GPRS_EXCEPTION = 3;
    private final int DIALOG_ID_MODE_EXCEPTION = 4;
    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_bt_wifi_gprs);
        x.view().inject(this);

        // type falls back to 7 when the extra is missing; it is also the device type sent to the server.
        type = getIntent().getIntExtra("type", TerminalVo.DEVICE_TYPE_BT_GPRS_WIFI);
        deviceType = String.valueOf(type);
        LogUtil.e("dbg=======deviceType====="+"===="+deviceType);
        authorizationDao = new AuthorizationDao(context);
        wifiSmallTicketDao = new WifiSmallTicketDao(context);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        wifiAdmin = new WifiAdmin(context);

        dataSave = new MyDataSave(context);
        loginUser = dataSave.getLoginUser();
        String wifiSSID = BindingWIFIAndGPRSPrinterActivity.getWifiSSID(wifiAdmin);
        // The SSID of the current network prefills the form. When none is reported (null or the
        // text "null"), the first saved SSID and password pair is used instead, in the map's
        // iteration order.
        if (wifiSSID == null || "null".equalsIgnoreCase(wifiSSID)) {
            Map<String, String> map = dataSave.getWifiMap();
            if (map != null && map.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    ssidName.setText(next.getKey());
                    wifiPassword.setText(next.getValue());
                }
            }
        } else {
            ssidName.setText(wifiSSID);
            Map<String, String> map = dataSave.getWifiMap();
            if (map != null) {
                // A password is filled in only if one was saved for this exact SSID; otherwise the
                // field stays empty.
                String password = map.get(wifiSSID);
                if (password != null) {
                    wifiPassword.setText(password);
                }
            }
        }

        // Permissions are requested before the service and receiver are set up, and a denial is
        // handled later in onPermissionDenied.
        requestWifiPermissions();
        // The binding service is created on demand. myBinder becomes available only in
        // onServiceConnected, which runs asynchronously after this call.
        bindService(new Intent(context, BluetoothBindingService.class),serviceConnection, Service.BIND_AUTO_CREATE);

        // Receives discovery, bond-state and pairing-request broadcasts for the whole life of the
        // screen. The high priority lets this receiver get the ordered pairing request before
        // lower-priority receivers, which abortBroadcast depends on.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.setPriority(999);
        context.registerReceiver(mReceiver, intentFilter);
        // A code scanned on an earlier screen, if present, lets the buttons bind without another
        // scan.
        scanText = getIntent().getStringExtra("scanResult");

        // When WIFI is off, it is switched on and the screen closes at once; the receiver
        // registered above is still unregistered in onDestroy.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiAdmin.openWifi();
            finish();
        }
    }

    private void requestWifiPermissions() {
        EasyPermission.with(this).rationale("程序需要使用WIFI权限").addRequestCode(REQUEST_WIFI).permissions(permiss).request();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the enable prompt comes back until Bluetooth is on, and a
        // refusal closes the screen through onActivityResult. A null adapter skips the prompt
        // here.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            openBluetooth();
        }
    }

    private void openBluetooth() {
        if (bluetoothAdapter == null) {
            MyToast.showToastLong(context, "当前设备不支持蓝牙功能");
            return;
        }
        // The user's answer comes back to onActivityResult with REQUEST_ENABLE_BT.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refusing to enable Bluetooth ends the screen, since pairing and connecting both need it.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != Activity.RESULT_OK) {
            showToastLong("请开启蓝牙功能");
            finish();
        }
        // Request code 102 is used for the single-module binding screens opened from
        // dialogPositiveClick. Any result other than RESULT_OK from them closes this screen too,
        // while RESULT_OK leaves it open.
        if (requestCode == 102 && resultCode != Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_peidui, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.peidui) {
            gotoBluetoothSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An unbonded selected device is bonded directly, with manualPairing set so the receiver does
     * not fill in the PIN. In all other cases the system Bluetooth settings open.
     */
    private void gotoBluetoothSettings() {
        if (selectDevice != null && selectDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                manualPairing = true;
                BtUtils.createBond(selectDevice);
            } catch (Exception e) {
                Log.e("bt", "自动配对失败 : " + e.getMessage());
            }
        } else {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * Submit saves the WIFI credentials and then, depending on what is already known, fetches the
     * config, repeats pairing, re-parses the stored scan or starts a new scan.
     */
    @Event({R.id.submit, R.id.skip})
    private void viewClick(View v) {
        if (v == submit) {
            isSkipWifi = false;
            String ssid = ssidName.getText().toString();
            String password = wifiPassword.getText().toString();
            // Nothing is saved or sent until the base isEmpty check passes for the SSID and
            // password.
            if (isEmpty(ssid, password)) {
                showToastLong("请先输入店铺wifi名及密码");
                return;
            }
            // Saved before the config request, so a later visit can prefill the form from the
            // saved map.
            dataSave.saveWifiAndPassword(ssid, password);
            // Without a config the 0xa1 reply could not be answered, so the config is fetched
            // first; getConfig then continues with the stored scan or a new scan.
            if (configVo == null) {
                getConfig();
            } else {
                // With a parsed scan and a known Bluetooth id, binding already happened in
                // handleScanResult, so only pairing and connecting are repeated.
                if (scanText != null && bluetoothMac != null) {
                    checkPaired();
                } else if (scanText != null) {
                    scanResult(scanText, false);
                } else {
                    startScan(8);
                }
            }
        } else if (v == skip) {
            // Skip binds the printer without Bluetooth pairing or WIFI setup and needs no server
            // config; the stored scan is reused when there is one.
            isSkipWifi = true;
            if (scanText != null) {
                manualPairing = false;
                scanResult(scanText, false);
            } else {
                startScan(8);
            }

        }
    }

    @Override
    protected void scanResult(String result, boolean isContinuous) {
        // Every scan replaces the stored text and clears manualPairing, so the next pairing
        // request gets the scanned PIN automatically.
        super.scanResult(result, isContinuous);
        scanText = result;
        manualPairing = false;
        handleScanResult(scanText);
    }

    private void getConfig() {
        // This progress dialog cannot be cancelled; both callbacks dismiss it.
        showProgressDialog("正在获取配置数据, 请稍后...", false);
        MyDataSave dataSave = new MyDataSave(context);
        User loginUser = dataSave.getLoginUser();
        JSONObject jsonObject = new JSONObject();
        try {
            // The user id is sent as a string; a JSONException is only logged, and the request
            // then goes out with an empty body.
            jsonObject.put("userInfoId", loginUser.getUserId() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<BaseResult<TerminalConfigVo>>post(Urls.GETACTIVECONFIG_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<TerminalConfigVo>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<TerminalConfigVo>> response) {
                        dismissProgressDialog();
                        BaseResult<TerminalConfigVo> body = response.body();
                        // On success the config is stored in the static field and the flow that
                        // submit paused resumes. On failure the server message is shown and
                        // configVo stays null, so the next submit fetches it again.
                        if (body.success) {
                            dismissProgressDialog();
                            configVo = body.data;
                            showToastLong("配置已更新");

                            if (scanText != null) {
                                manualPairing = false;
                                handleScanResult(scanText);
                            } else {
                                startScan(8);
                            }

                        } else {
                            showToastLong(body.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<TerminalConfigVo>> response) {
                        dismissProgressDialog();
                        showToastLong("网络异常,请检查网络!");
                    }
                });
    }

    /**
     * Parses a code of the form BT
     * INF:name,pin,address;label:gprsId,...;label:f0,f1,f2,f3,wifiId,..., checks the module ids
     * and posts the bind request. The first three rejections clear scanText so the next action
     * rescans; the module dialogs clear bluetoothMac instead. Any exception, such as a WIFI
     * section with fewer than five fields, ends in the catch and only shows the (E) toast.
     */
    private void handleScanResult(String result) {
        try {
            if (!result.startsWith("BT INF:")) {
                showToastLong("信息错误, 请扫描打印机的二维码(1)");
                scanText = null;
                return;
            }
            String[] split = result.split(";");
            // Exactly three sections separated by semicolons are required: Bluetooth, GPRS and
            // WIFI, in that order.
            if (split.length != 3) {
                showToastLong("信息错误, 请扫描打印机的二维码(2)");
                scanText = null;
                return;
            }
            String[] btSection = split[0].split(":");
            String[] gprsSection = split[1].split(":");
            String[] wifiSection = split[2].split(":");
            // The Bluetooth section must contain exactly one colon, so its address has to use
            // dashes. For BT INF:P1,1234,AA-BB-CC-DD-EE-FF the fields give name P1, PIN 1234 and
            // bluetoothMac AA:BB:CC:DD:EE:FF.
            if (btSection.length != 2) {
                showToastLong("信息错误, 请扫描打印机的二维码(3)");
                scanText = null;
                return;
            }
            String bluetoothName = "";
            String[] btFields = btSection[1].split(",");
            // With fewer than three comma fields, the Bluetooth fields keep their earlier values
            // and the local name stays empty for the default device name.
            if (btFields.length > 2) {
                bluetoothName = btFields[0];
                String bluetoothPwd = btFields[1];
                // A name the user has already typed is kept.
                if (isEmpty(deviceName.getText().toString())) {
                    deviceName.setText(bluetoothName);
                }
                bluetoothMac = btFields[2].replaceAll("-", ":");
                this.bluetoothName = bluetoothName;
                this.bluetoothPwd = bluetoothPwd;
            }
            // Only the text after the first colon of each section is used, and both ids are stored
            // with dashes in place of colons.
            String[] gprsFields = gprsSection[1].split(",");
            gprsMac = gprsFields[0].replaceAll(":", "-");
            scanGprsInfo = split[1];
            String[] wifiFields = wifiSection[1].split(",");
            // The WIFI id is the fifth comma field; a section with fewer fields throws and ends in
            // the catch below.
            wifiMac = wifiFields[4].replaceAll(":", "-");
            scanWifiInfo = wifiSection[1];
            if (TextUtils.isEmpty(wifiMac)) {
                wifiMac = "";
            }
            if (TextUtils.isEmpty(gprsMac)) {
                gprsMac = "";
            }
            // An id counts as absent only when, with separators removed, it consists of one or
            // more zeros. An empty id does not match and counts as present. Example:
            // 00-00-00-00-00-00 is absent, but 00-00-00-00-00-01 is not.
            boolean wifiAbsent = wifiMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$");
            boolean gprsAbsent = gprsMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$");
            // When both ids are absent, binding is refused and the dialog's positive button closes
            // the screen.
            if (wifiAbsent && gprsAbsent) {
                showAlertDialog(DIALOG_ID_MODE_EXCEPTION, R.drawable.ic_delete,
                        "提示", "打印机模块异常无法绑定操作!",
                        new int[]{R.string.define});
                return;
            } else if (wifiAbsent) {
                showAlertDialog(DIALOG_ID_WIFI_EXCEPTION, R.drawable.ic_delete,
                        "提示", "打印机WIFI模块异常!\n仅当GPRS模块绑定吗?",
                        new int[]{R.string.define, R.string.cancel});
                bluetoothMac = null;
                return;
            }
            LogUtil.e("dbg====type========"+type);
            // Only for the combined device type does an absent GPRS id offer WIFI-only binding
            // here; other types continue and bind the WIFI id alone below.
            if (TerminalVo.DEVICE_TYPE_BT_GPRS_WIFI == type && gprsMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$")) {
                showAlertDialog(DIALOG_ID_GPRS_EXCEPTION, R.drawable.ic_delete,
                        "提示", "打印机GPRS模块异常!\n仅当WIFI模块绑定吗?",
                        new int[]{R.string.define, R.string.cancel});
                bluetoothMac = null;
                return;
            }

            // The first terminal always carries the WIFI id; its name is the typed name, or the
            // scanned Bluetooth name when the field is empty.
            TerminalVo terminalVo = new TerminalVo();
            terminalVo.setUserInfoId(loginUser.getUserId());
            terminalVo.setDeviceId(wifiMac);
            String name = deviceName.getText().toString();
            if (isNotEmpty(name)) {
                terminalVo.setDeviceName(name);
            } else {
                terminalVo.setDeviceName(bluetoothName);
            }
            // When the GPRS id is all zeros, only the WIFI terminal is sent. Otherwise both ids go
            // in "devices". Only the ids, name and the intent's type reach the server, not
            // the per-terminal types set here.
            boolean wifiOnly = false;
            if (gprsMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$")) {
                terminalVo.setDeviceType(TerminalVo.DEVICE_TYPE_WIFI);
                terminalVo.setTerminalType(1);
                wifiOnly = true;
            } else {
                terminalVo.setDeviceType(TerminalVo.DEVICE_TYPE_BT_GPRS_WIFI);
                terminalVo.setTerminalType(1);
            }
            TerminalVo gprsTerminalVo = new TerminalVo();
            gprsTerminalVo.setUserInfoId(loginUser.getUserId());
            gprsTerminalVo.setDeviceId(gprsMac);
            gprsTerminalVo.setDeviceName(terminalVo.getDeviceName());
            gprsTerminalVo.setDeviceType(TerminalVo.DEVICE_TYPE_BT_GPRS_WIFI);
            gprsTerminalVo.setTerminalType(3);

            List<TerminalVo> terminalVos = new ArrayList<>();
            terminalVos.add(terminalVo);
            if (!wifiOnly) {
                terminalVos.add(gprsTerminalVo);
            }
            JSONArray devices = new JSONArray();
            // Each id is padded to eight dash-separated groups by appending zero groups, then sent
            // with dashes. Example: AA-BB-CC-DD-EE-FF has six groups, so two :00 are appended,
            // giving AA-BB-CC-DD-EE-FF-00-00. Ids with eight or more groups pass through
            // unchanged.
            for (TerminalVo vo : terminalVos) {
                String deviceId = vo.getDeviceId();
                int length = deviceId.split("-").length;
                int count = 8 - length;
                if (count > 0) {
                    for (int j = 0; j < count; j++) {
                        deviceId = deviceId + ":00";
                    }
                }
                devices.put(deviceId.replaceAll(":", "-"));
            }
            LogUtil.e("dbg====vo1.getDeviceId()="+terminalVo.getDeviceId());
            LogUtil.e("dbg====vo2.getDeviceId()="+gprsTerminalVo.getDeviceId());


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userInfoId", loginUser.getUserId() + "");
            jsonObject.put("deviceName", terminalVo.getDeviceName()+"");
            jsonObject.put("deviceType", deviceType+"");
            jsonObject.put("devices", devices);
            OkGo.<BaseResult<EmptyBean>>post(Urls.BINDDEVICE_URL)
                    .tag(this)
                    .upJson(jsonObject.toString())
                    .isMultipart(false)
                    .execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
                        @Override
                        public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                            dismissProgressDialog();
                            BaseResult<EmptyBean> body = response.body();
                            // A successful bind sets RESULT_OK before pairing, so the caller sees
                            // success even if the Bluetooth setup fails later. After skip, the
                            // success dialog is shown instead of pairing.
                            if (body.success) {
                                setResult(RESULT_OK);
                                if (isSkipWifi) {
                                    skip();
                                } else {
                                    checkPaired();
                                }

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
        } catch (Exception e) {
            showToastLong("信息错误, 请扫描打印机的二维码(E)");
        }
    }

    @Override
    public void dialogPositiveClick(int what) {
        super.dialogPositiveClick(what);
        // Handles the positive button of each dialog raised here. It either closes the screen,
        // passes the GPRS or WIFI id to the matching single-module screen under request code 102,
        // or closes with RESULT_OK after a skipped bind.
        switch (what) {
            case DIALOG_ID_MODE_EXCEPTION:
                finish();
                break;
            case DIALOG_ID_WIFI_EXCEPTION:
                Intent intent = new Intent(context, BindingGPRSPrinterActivity.class);
                intent.putExtra("name", deviceName.getText().toString());
                intent.putExtra("mac", gprsMac);
                intent.putExtra("scanGprsInfo", scanGprsInfo);
                startActivityForResult(intent, 102);
                break;
            case DIALOG_ID_GPRS_EXCEPTION:
                Intent intent1 = new Intent(context, BindingWIFIPrinterActivity.class);
                intent1.putExtra("name", deviceName.getText().toString());
                intent1.putExtra("mac", wifiMac);
                intent1.putExtra("scanResult", scanWifiInfo);
                startActivityForResult(intent1, 102);
                break;
            case DIALOG_ID_TIP:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void checkPaired() {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothMac);
        // A device that is already bonded, or is still bonding, goes straight to connecting.
        if (device != null && device.getBondState() != BluetoothDevice.BOND_NONE) {
            connectBluetooth(bluetoothMac);
            return;
        }

        // With no device object, discovery is restarted so the receiver can match the address in
        // ACTION_FOUND.
        if (device == null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            showProgressDialog("正在扫描设备, 请稍后...", false);
            bluetoothAdapter.startDiscovery();
        } else {
            //配对
            selectDevice = device;
            startPair(device);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //搜索打印机
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String address = device.getAddress();
                // The match is an exact, case-sensitive comparison with the scanned address in
                // colon form; a match starts bonding while discovery may still be running.
                if (address.equals(bluetoothMac)) {
                    selectDevice = device;
                    startPair(selectDevice);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Failure is reported only if discovery ends without a matched device; a device
                // matched earlier suppresses the toast.
                if (selectDevice == null) {
                    showToastLong("自动配对失败(没有扫描到设备)");
                    dismissProgressDialog();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = remoteDevice.getBondState();
                switch (bondState) {
                    //取消配对/未配对
                    case BluetoothDevice.BOND_NONE:

                        Log.d("bt", "取消配对/未配对: " + remoteDevice.getAddress());
                        // Shown for any device whose bond is removed or fails, as a hint view in
                        // the layout.
                        findViewById(R.id.tips).setVisibility(View.VISIBLE);

                        break;
                    //正在配对
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("bt", "正在配对: " + remoteDevice.getAddress());
                        break;

                    //完成配对
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("bt", "完成配对: " + remoteDevice.getAddress());

                        // A connection starts only for the device this screen is pairing, so bond
                        // events from other devices are ignored.
                        if (selectDevice != null) {
                            if (selectDevice.getAddress().equals(remoteDevice.getAddress())) {
                                connectBluetooth(remoteDevice.getAddress());
                            }
                        }
                        break;
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action) || action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("bt", "bluetoothDevice.getName : " + bluetoothDevice.getName());
                try {
                    // After a manual bond from the menu, manualPairing leaves the PIN to the system
                    // dialog. Otherwise the PIN from the scanned code is set automatically. The
                    // ordered broadcast is aborted only below API 28.
                    if (manualPairing) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT < 28) {
                        mReceiver.abortBroadcast();
                    }
                    BtUtils.setPin(bluetoothDevice, bluetoothPwd);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("bt", "自动配对异常");
                }
            }
        }
    };

    private void startPair(BluetoothDevice remoteDevice) {
        // This dialog can be cancelled; the receiver's bond events carry the flow on to
        // connecting.
        showProgressDialog("自动配对中, 请稍后...", true);
        try {
            BtUtils.createBond(remoteDevice);
        } catch (Exception e) {
            Log.e("bt", "自动配对失败 : " + e.getMessage());
        }
    }

    private void connectBluetooth(String mac) {
        showProgressDialog("连接中,请稍后...",false);
        // myBinder must already be set; the outcome arrives through the listener registered in
        // onServiceConnected.
        myBinder.startConnect(mac);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBindingService = true;
            myBinder = (BluetoothBindingService.MyBinder) service;

            // The listener drives the exchange after connecting: success sends the act message,
            // and each reply read back picks the next step by its mode.
            myBinder.setBluetoothStatusListener(new BluetoothBindingService.BluetoothConnectListener() {
                @Override
                public void onConnectSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showToastLong("连接成功");
                        }
                    });
                    // First message on a new connection; 0xa1 replies are decoded with decodeAct
                    // before the config is sent.
                    Message message = new Message();
                    sendByte(message.act());
                }

                @Override
                public void onConnectFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showToastLong("连接失败");
                        }
                    });
                }

                @Override
                public void onDisconnection() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showToastLong("连接已断开");
                        }
                    });
                }

                @Override
                public void onReadData(byte[] data) {

                    //数据解析
                    try {
                        // The reply is read as three big-endian ints, Netty's default order: a
                        // fixed first word, a skipped length, and the mode; the rest of the buffer
                        // goes to Message. A reply shorter than twelve bytes throws and is shown
                        // as a toast.
                        ByteBuf buf = Unpooled.wrappedBuffer(data);
                        buf.readInt(); //00000001
                        buf.readInt(); //长度
                        int mode = buf.readInt();
                        Message message = new Message();
                        // 0xa1 is answered with the WIFI credentials from the form and the cloud
                        // server address from configVo, so configVo must be loaded. 0xa3 is
                        // answered with a connect request, and 0xa5 shows the activation dialog.
                        // Other modes are ignored.
                        if (mode == 0xa1) {
                            message.decodeAct(buf);
                            ByteBuf config = message.sendConfig(ssidName.getText().toString(),
                                    wifiPassword.getText().toString(),
                                    configVo.getCloudServerIP(),
                                    configVo.getCloudServerName(),
                                    configVo.getCloudServerPort());

                            sendByte(config);

                        } else if (mode == 0xa3) {
                            sendByte(message.requestConnect());

                        } else if (mode == 0xa5) {
                            //绑定激活
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showActivation();
                                }
                            });
                        }

                    } catch (Exception e) {
                        // Parsing or sending errors, including a missing configVo, are shown as a
                        // toast with the exception's message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastLong(e.getMessage());
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void showActivation() {
        // Neither back nor a touch outside closes this dialog, so the only way out is its button,
        // which returns RESULT_OK.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("打印机已激活")
                .setMessage("打印机激活绑定成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();

                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void sendByte(ByteBuf buffer) {
        // Copies the readable length starting at absolute index 0 without moving the reader index,
        // then frames the bytes through the byte[] overload.
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.getBytes(0 , bytes);
        sendByte(bytes);
    }

    /**
     * Frame layout: the fixed 7-byte header, then the payload length as four bytes from intToByte4
     * reversed by invertArray, then the payload. Only the written bytes are sent.
     */
    private void sendByte(byte[] data) {
        byte[] byte4 = DataConversion.invertArray(DataConversion.intToByte4(data.length));
        ByteBuf buffer = Unpooled.buffer();
        byte[] head = new byte[]{0x1B, 0x23, 0x23, 0x42, 0x54, 0x43, 0x59};
        // Example: a 10-byte payload gives a 21-byte frame, made of 7 header bytes, 4 length bytes
        // and the payload.
        buffer.writeBytes(head);
        buffer.writeBytes(byte4);
        buffer.writeBytes(data);
        myBinder.write(ByteBufUtil.getBytes(buffer));

    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        super.onPermissionDenied(requestCode, perms);
        switch (requestCode) {
            case REQUEST_WIFI: {
                // Unless the library finds a never-ask-again denial, the permissions are requested
                // again, so each plain denial prompts once more; the listener passed here shows a
                // toast and closes the screen.
                if (!EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.rationale_ask_again),
                        R.string.setting, R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showToastLong("请到应用设置中开启相关权限再使用本功能");
                                finish();
                            }
                        }, perms)) {
                    this.requestWifiPermissions();
                }
            }
            break;
        }
    }

    private void skip() {
        // Shown after a bind through skip; its positive button is handled as DIALOG_ID_TIP, which
        // returns RESULT_OK and closes the screen.
        showAlertDialog(DIALOG_ID_TIP, R.drawable.ic_success,
                "提示", "打印机绑定成功!\n提示: 当前未激活打印机WIFI功能\n打印机仅使用GPRS流量!",
                new int[]{R.string.define});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding is guarded because the flag is set only once the service connects. The
        // receiver is always unregistered, matching its unconditional registration in onCreate.
        if (isBindingService) {
            unbindService(serviceConnection);
        }
        context.unregisterReceiver(mReceiver);
    }
}
