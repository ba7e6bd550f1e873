/*
 * Runs the Bluetooth printer screen. It shows whether Bluetooth is on and whether a printer is
 * connected, and lists bonded devices with a footer row that starts or ends a discovery scan. From
 * there the user can connect, unbind, test, set an alias for, rename or re-pin the printer.
 * Connection work goes to the shared IPrinterOpertion, and results return as Message codes through
 * the shared Handler into handlerMessage, which switches between the connected panel and the
 * device list. A BroadcastReceiver, registered in onResume and unregistered in onPause, feeds
 * discovery and bonding events into the same list, while isScanning and the footer's content
 * description track scan state across taps.
 */
package com.PelbeVan.print.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.adapter.DeviceAdapter;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.newSDK.BluetoothDeviceList;
import com.PelbeVan.print.newSDK.BluetoothOperation;
import com.PelbeVan.print.newSDK.IPrinterOpertion;
import com.PelbeVan.print.util.LocationHandler;
import com.PelbeVan.print.util.PrinterUtil;
import com.gprinter.command.EscCommand;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.Log;
import com.mivonia.base.base.MyToast;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.xutils.view.annotation.ContentView;

/**
 * 打印机模块
 */
@SuppressLint("ValidFragment")
@ContentView(R.layout.editor_printer_fragment)
public class PrinterFragment extends BaseFragment {

    /**
     * Static, so one handler is shared by every instance of this fragment, including instances
     * made with the empty constructor; auto-connect failures are posted through it and it is
     * passed to btAutoConn and the test-print helper.
     */
    private static Handler handler;

    private ImageView printerStatusImageView;
    private TextView statusTitle;
    private TextView statusSubtitle;
    private LinearLayout successfullyLayout;
    private TextView binding;
    private TextView deviceName;
    private TextView deviceAddress;
    private TextView printerTest;
    private ListView deviceList;
    private TextView remarks;
    private TextView printerList;
    private TextView printerText;
    private TextView printerImage;
    private TextView printerBarcode;
    private TextView settingName;
    private TextView settingBtName;

    private View scanView;
    private ProgressBar scanProgressBar;
    private TextView scanDesc;


    /**
     * Set in onAttach and used by the shortcut buttons to switch the host's menu tab; being
     * static, the last attached host wins.
     */
    private static MainActivity mainActivity;
    /**
     * Does open, close, auto-connect, device saving and raw byte sends; only the two-argument
     * constructor assigns it, so every use depends on that constructor having run at least once.
     */
    private static IPrinterOpertion printerOpertion;

    /**
     * Becomes true at the end of initView; until then handlerMessage drops messages because the
     * view fields are still null.
     */
    private boolean isInitView = false;
    /**
     * Limits the enable-Bluetooth prompt in onResume to once per instance; later resumes fall
     * through to the normal status display instead of asking again.
     */
    private boolean isEnabledTips = false;


    /**
     * Request codes for startActivityForResult; onActivityResult acts only on the location one,
     * where an OK result restarts the scan.
     */
    private final int REQUEST_ENABLE_BT = 1;
    private final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    /**
     * Null on hardware without Bluetooth; openBluetooth and updateOpenStatus check for that before
     * use.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Rebuilt by initDeviceList from the bonded set; a scan clears it and the receiver fills it
     * with discovered devices.
     */
    private DeviceAdapter deviceAdapter;
    private BluetoothDevice selectDevice;
    /**
     * True once updateOpenStatus has started an auto-connect, so later status refreshes return
     * early instead of starting another; only openBluetooth sets it back to false.
     */
    private boolean isAutoConnection = false;

    public PrinterFragment() {
    }

    /**
     * Writes both arguments into static fields, so they replace whatever an earlier instance
     * stored.
     */
    public PrinterFragment(IPrinterOpertion printerOpertion, Handler handler) {
        PrinterFragment.printerOpertion = printerOpertion;
        PrinterFragment.handler = handler;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDefaultAdapter returns null when the device has no Bluetooth, which updateOpenStatus
        // turns into an unsupported-device message.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        setContentView(R.layout.editor_printer_fragment);
    }

    @Override
    public void initView() {
        printerStatusImageView = (ImageView) findViewById(R.id.printerStatusImageView);
        statusTitle = (TextView) findViewById(R.id.statusTitle);
        statusSubtitle = (TextView) findViewById(R.id.statusSubtitle);
        successfullyLayout = (LinearLayout) findViewById(R.id.successfullyLayout);
        deviceName = (TextView) findViewById(R.id.deviceName);
        deviceAddress = (TextView) findViewById(R.id.deviceAddress);

        // Every clickable view shares clickListener, which tells them apart by view id.
        binding = (TextView) findViewById(R.id.binding);
        binding.setOnClickListener(clickListener);

        printerTest = (TextView) findViewById(R.id.printerTest);
        printerTest.setOnClickListener(clickListener);

        deviceList = (ListView) findViewById(R.id.deviceList);
        remarks = (TextView) findViewById(R.id.remarks);

        printerList = (TextView) findViewById(R.id.printerList);
        printerList.setOnClickListener(clickListener);

        printerText = (TextView) findViewById(R.id.printerText);
        printerText.setOnClickListener(clickListener);

        settingName = (TextView) findViewById(R.id.settingName);
        settingName.setOnClickListener(clickListener);

        settingBtName = (TextView) findViewById(R.id.settingBtName);
        settingBtName.setOnClickListener(clickListener);

        printerImage = (TextView) findViewById(R.id.printerImage);
        printerImage.setOnClickListener(clickListener);

        printerBarcode = (TextView) findViewById(R.id.printerBarcode);
        printerBarcode.setOnClickListener(clickListener);

        // 初始化的界面完成
        isInitView = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果蓝牙没有打开也增加自动连接功能
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // 自动连接蓝牙
        boolean isAutoConn = sharedPreferences.getBoolean(
                "bluetooth_auto_connect", true);
        // Prompts only when auto-connect is on (the preference defaults to true when unset), the
        // adapter exists but is off, and no prompt was shown yet; returning here skips receiver
        // registration, so the unregister in onPause throws and is caught there.
        if (isAutoConn && bluetoothAdapter != null
                && !bluetoothAdapter.isEnabled() && !isEnabledTips) {
            isEnabledTips = true;
            openBluetooth();
            return;
        }
        updateOpenStatus();
        // 注册Receiver来获取蓝牙设备相关的结果
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);//搜索发现设备
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //扫描完毕
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//设备配对
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);// 开始配对

        // A high priority places this receiver ahead of lower-priority ones for ordered broadcasts
        // such as the pairing request.
        intentFilter.setPriority(999);
        // Paired with the unregister in onPause, so discovery and bond events reach the list only
        // while the fragment is resumed.
        context.registerReceiver(mReceiver, intentFilter);
        // 离开界面期间扫描已经结束时, 补上没有收到的扫描完毕广播
        if (isScanning && !bluetoothAdapter.isDiscovering()) {
            // Passing a synthetic finished intent runs the same branch as a real one, hiding the
            // progress bar, flipping the footer to its "show bonded list" state and clearing
            // isScanning.
            mReceiver.onReceive(context, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    private void openBluetooth() {
        if (bluetoothAdapter == null) {
            MyToast.showToastLong(context, "当前设备不支持蓝牙功能");
            return;
        }
        // Clearing the flag lets the next updateOpenStatus, on a later resume once Bluetooth is
        // on, start a fresh auto-connect.
        isAutoConnection = false;
        // 如果用户手机没有打开蓝牙开关（可以搜索设备 或者 被其他设备搜索），将要求用户打开手机的蓝牙
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The enable result itself is ignored in onActivityResult; the screen refreshes on the
        // fragment's next onResume after the system dialog closes.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                break;
            case REQUEST_CODE_LOCATION_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    // scanDevice checks the location service again, so returning with OK while
                    // location is still off just shows the toast and reopens settings.
                    scanDevice();
                }
                break;
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages can arrive before initView has looked up the views; drawing then would
        // dereference null fields.
        if (!isInitView){
            return;
        }
        // Only these four codes change the screen; any other code is ignored.
        switch (msg.what) {
            // Shows the connected panel in place of the device list and fills in the name and
            // address from the saved device.
            case BluetoothOperation.CONNECTED:
                // 连接成功
                successfullyLayout.setVisibility(View.VISIBLE);
                deviceList.setVisibility(View.GONE);
                statusTitle.setText("打印机已经连接");
                statusSubtitle.setText("不同的打印机MAC地址会不相同");
                updatePrinterName();
                break;
            case BluetoothOperation.CONNECT_FAILED:
                // 连接失败
                statusTitle.setText("蓝牙功能已启用");
                statusSubtitle.setText("连接失败，请重新连接");
                // Rebuilds the bonded list so the user can pick a printer by hand after the
                // failure.
                initDeviceList();
                break;
            case BluetoothOperation.CONNECT_CLOSED:
                // 未连接
                statusTitle.setText("蓝牙功能已启用");
                statusSubtitle.setText("请点击列表进行连接蓝牙打印机");
                initDeviceList();
                // Also refreshes the status, which starts a new auto-connect only while
                // isAutoConnection is still false.
                updateOpenStatus();
                break;
            case BluetoothOperation.AUTO_CONNECT_FAILED:
                // 自动连接失败
                statusTitle.setText("蓝牙功能已启用");
                statusSubtitle.setText("请点击列表进行连接蓝牙打印机");
                initDeviceList();
                break;
        }
    }

    private void updateOpenStatus() {
        if (bluetoothAdapter == null) {
            statusTitle.setText("您的设备不支持蓝牙功能!");
            statusSubtitle.setText("请更换支持蓝牙功能的设备后再使用本程序。");
            return;
        }

        if (bluetoothAdapter.isEnabled()) {
            // 当前连接设备已经成功连接
            if (MainActivity.isPrinterConnection()) {
                // Reuses handlerMessage with a built CONNECTED message so an existing connection
                // is drawn the same way as a live connect event.
                Message message = Message.obtain();
                message.what = BluetoothOperation.CONNECTED;
                handlerMessage(message);
            } else if (isAutoConnection) {
                // 如果正在自动连接就不在做一次连接了
                return;
            } else {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // 是否自动连接蓝牙
                boolean isAutoConn = sharedPreferences.getBoolean(
                        "bluetooth_auto_connect", true);
                if (isAutoConn) {
                    statusTitle.setText("蓝牙功能已启用");
                    statusSubtitle.setText("正在连接打印机，请稍后...");
                    try {
                        // Set before the call so that a refresh made while the attempt is running
                        // returns early instead of starting a second attempt.
                        isAutoConnection = true;
                        // The outcome is not read here; the screen changes only when a message
                        // reaches handlerMessage, and a thrown exception is turned into
                        // AUTO_CONNECT_FAILED so the list still appears.
                        printerOpertion.btAutoConn(context, handler);
                    } catch (Exception ex) {
                        // 连接异常
                        handler.obtainMessage(BluetoothOperation.AUTO_CONNECT_FAILED).sendToTarget();
                    }
                } else {
                    // 未开启自动连接
                    handler.obtainMessage(BluetoothOperation.AUTO_CONNECT_FAILED).sendToTarget();
                }
            }
            // Reached on every enabled path except the early return; with Bluetooth on, the
            // subtitle no longer acts as an enable button.
            statusSubtitle.setOnClickListener(null);
            printerStatusImageView.setImageResource(R.drawable.printer_open);
        } else {
            statusTitle.setText("蓝牙功能未启用");
            statusSubtitle.setText("请点击此处，启用蓝牙功能。");
            printerStatusImageView.setImageResource(R.drawable.printer_enabled);
            // In the disabled state, tapping the subtitle goes through clickListener to
            // openBluetooth.
            statusSubtitle.setOnClickListener(clickListener);
            successfullyLayout.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化设备列表
     */
    private void initDeviceList() {
        // Hides the connected panel, since this list is shown only when no printer is connected.
        successfullyLayout.setVisibility(View.GONE);
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter
                .getBondedDevices();

        ArrayList<BluetoothDevice> defaultDevices = new ArrayList<BluetoothDevice>();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                defaultDevices.add(device);
            }
        }

        // 根据默认的数据构建一个
        deviceAdapter = new DeviceAdapter(context, defaultDevices);
        deviceList.setOnItemClickListener(itemClickListener);

        // The footer is inflated and added only once, so repeated refreshes reuse the same scan
        // row instead of stacking new ones; it is added before the first setAdapter call.
        if (scanView == null) {
            scanView = inflater.inflate(R.layout.device_scan, null);
            scanProgressBar = (ProgressBar) scanView
                    .findViewById(R.id.progressBar);
            scanDesc = (TextView) scanView.findViewById(R.id.scanDesc);
            // ListView wraps the adapter when a footer exists, and the footer's item id is -1,
            // which itemClickListener treats as the scan row.
            deviceList.addFooterView(scanView);
        }

        deviceList.setAdapter(deviceAdapter);
        deviceList.setVisibility(View.VISIBLE);
    }

   /**
    * Passes the address and name as Intent extras and runs open on a new thread, off the UI
    * thread; the screen changes only when a connection message reaches handlerMessage.
    */
   private void startConnect(BluetoothDevice device) {
       statusSubtitle.setText("正在连接打印机，请稍后...");
       final Intent intent = new Intent();
       intent.putExtra(BluetoothDeviceList.EXTRA_DEVICE_ADDRESS,
               device.getAddress());
       intent.putExtra(BluetoothDeviceList.EXTRA_DEVICE_NAME, device.getName());


       new Thread(new Runnable() {
           @Override
           public void run() {
               printerOpertion.open(intent);
           }
       }).start();
    }

    /**
     * 设备列表点击，底部的扫描项开始扫描
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Id -1 marks the footer scan row; any other id is a device row from the adapter.
            if (id == -1) {
                scanDevice();
            } else {
                // getItemAtPosition goes through the wrapping adapter, so the position maps
                // straight to the device shown.
                BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
                // Unbonded devices come from discovery; the user is sent to system Bluetooth
                // settings to pair, and the bond-state broadcast then connects once bonding
                // completes.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) { // 未配对
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                    MyToast.showToastLong(context, "该设备未配对,请先配对");
                    return;
                }

                //开始连接蓝牙，这里是业务
                startConnect(device);
            }
        }
    };

    private void scanDevice() {
        // A second tap during a scan is ignored; the flag clears only in the discovery-finished
        // branch of the receiver.
        if (isScanning) {
            return;
        }

        // From API 23 on, discovery results need the location service on, so without it the user
        // is sent to location settings and the scan resumes from onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 未开启位置服务时无法扫描
            if (!LocationHandler.isLocationEnable(context)) {
                MyToast.showToastLong(context, "安卓6.0以上系统，需要开启定位服务才能扫描蓝牙设备！");
                setLocationService();
                return;
            }
        }

        // 扫描已结束，则切换回已配对列表
        if ("1".equals(scanDesc.getContentDescription().toString())) {
            // A content description of "1", set when discovery finished, makes this tap return to
            // the bonded list and reset the marker to "0"; any other value starts a new scan
            // instead.
            scanDesc.setText("点击扫描新设备");
            scanDesc.setContentDescription("0");
            initDeviceList();
        } else {
            isScanning = true;
            // 然后开始重新扫描
            scanDesc.setText("正在扫描设备，请稍后...");
            scanProgressBar.setVisibility(View.VISIBLE);
            // Clears the bonded entries so the list holds only devices reported by this scan.
            deviceAdapter.clear();
            deviceAdapter.notifyDataSetChanged();
            // Cancels any discovery already running so startDiscovery begins a fresh one.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.statusSubtitle:
                    // 打开蓝牙功能
                    openBluetooth();
                    break;
                case R.id.binding:
                    // 解除绑定
                    relieveTips();
                    break;
                case R.id.printerTest:
                    // 打印机测试
                    PrinterUtil.printerButtonHandler(handler, printerTest);
                    PrinterUtil.printerTest();
                    break;
                case R.id.printerText:
                    // The tab shortcuts pass fixed indexes to setMenuTab: 0 for text, 1 for image
                    // and 6 for barcode.
                    mainActivity.setMenuTab(0);
                    break;
                case R.id.printerList:
                    Intent intent = new Intent(context, PrinterLinkedListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.settingName:
                    showEditName();
                    break;
                case R.id.settingBtName:
                    // 修改蓝牙连接名称
                    if (MainActivity.isPelbevanDevices) {
                        // Renaming and re-pinning are offered only when
                        // MainActivity.isPelbevanDevices is true; otherwise a toast explains the
                        // limit.
                        selectModify();
                    }else {
                        MyToast.showToastLong(context, "修改蓝牙名称仅支持\"美达罗捷\"品牌打印机!");
                    }
                    break;
                case R.id.printerImage:
                    mainActivity.setMenuTab(1);
                    break;
                case R.id.printerBarcode:
                    mainActivity.setMenuTab(6);
                    break;
            }
        }
    };

    // 解绑确认
    private void relieveTips() {
        // On confirm, the saved address and app data are reset, the operation is told not to keep
        // the device, and the connection is closed last.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您要解除绑定的设备吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataSave.saveBluetoothDevice(null);
                        dataSave.appInitResetData();
                        printerOpertion.saveDevice(false);
                        printerOpertion.close();
                    }
                }).setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * 提示继续进行定位服务
     */
    private void setLocationService() {
        // 转到手机设置界面，用户设置GPS
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result comes back to onActivityResult under REQUEST_CODE_LOCATION_SETTINGS.
        startActivityForResult(intent,
                REQUEST_CODE_LOCATION_SETTINGS); // 设置完成后返回到原来的界面
    }

    /**
     * 设置备注
     */
    private void showEditName() {
        // Aliases are stored per saved device address; with no alias yet, the field is prefilled
        // with the name currently shown on screen.
        View view = LayoutInflater.from(context).inflate(R.layout.edit_name_save, null, false);
        final EditText edittext = (EditText) view.findViewById(R.id.name);
        String printerAlias = dataSave.getPrinterAlias(dataSave.getBluetoothDevice());
        if (BaseActivity.isEmpty(printerAlias)) {
            edittext.setText(deviceName.getText().toString());
        } else {
            edittext.setText(printerAlias);
        }
        // Puts the cursor at the end of the prefilled text.
        edittext.setSelection(edittext.length());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("设置备注名")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String aliasName = edittext.getText().toString();
                        // The alias is saved under the current device address, and
                        // updatePrinterName redraws the name right away.
                        dataSave.savePrinterAlias(dataSave.getBluetoothDevice(), aliasName); // 保存名称
                        updatePrinterName();
                        MyToast.showToastLong(context, "修改成功");
                    }
                }).setNegativeButton("取消", null).setCancelable(false).create();
        // Cancel flags and outside touch are off, so the dialog closes only through its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 设置蓝牙连接名称
     */
    private void editBtName() {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_bt_name, null, false);
        final EditText edittext = (EditText) view.findViewById(R.id.name);
        // Prefills the name Android reports for the saved address; getRemoteDevice throws
        // IllegalArgumentException for an address that is not well formed.
        edittext.setText(bluetoothAdapter.getRemoteDevice(dataSave.getBluetoothDevice()).getName());
        edittext.setSelection(edittext.length());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("设置蓝牙名称")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String aliasName = edittext.getText().toString();
                        // Empty input opens a fresh copy of this dialog, since the positive button
                        // has already dismissed the current one.
                        if (aliasName.length() == 0) {
                            MyToast.showToastLong(context, "输入不能为空");
                            editBtName();
                            return;
                        }
                        setPrinterName(aliasName); // 保存名称
                        MyToast.showToastLong(context, "修改成功");
                    }
                }).setNegativeButton("取消", null).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 修改蓝牙连接名称
     */
    private void setPrinterName(String name) {
        try {
            // Fixed command prefix, followed by one length byte and then the name bytes. For a
            // name "ABC" this gives 7 prefix bytes, then 0x03, then 3 name bytes, 11 bytes in all.
            byte [] nameCommand = new byte [] {0x1B,0x23,0x23,0x42,0x54,0x52,0x4E};
            EscCommand esc = new EscCommand();
            esc.addUserCommand(nameCommand);
            // getBytes uses the platform default charset, so the length byte counts encoded bytes,
            // not characters.
            byte [] nameBytes = name.getBytes();
            esc.addUserCommand(new byte [] { (byte) nameBytes.length});
            esc.addUserCommand(nameBytes);
            Vector<Byte> vectorCommand = esc.getCommand();
            // EscCommand collects bytes in a Vector of boxed Byte; toPrimitive unboxes them into
            // the byte array the printer send takes.
            byte [] command =  ArrayUtils.toPrimitive(vectorCommand.toArray(new Byte[vectorCommand.size()]));
            // Sent over the current connection; any failure, including the lack of a connected
            // printer, is caught below and shown as a toast with its message.
            printerOpertion.getPrinter().sendByteData(command);
        } catch (Exception ex){
            ex.printStackTrace();
            MyToast.showToastLong(context, ex.getMessage());
        }
    }

    /**
     * 修改蓝牙配对码
     */
    private void setPrinterPin(String pin) {
        try {
            // Prefix followed directly by the pin bytes, with no length byte; editBtPin only
            // allows four characters, so a pin such as "1234" gives 7 + 4 = 11 bytes.
            byte [] pinCommand = new byte [] {0x1B,0x23,0x23,0x42,0x54,0x50,0x49};
            EscCommand esc = new EscCommand();
            esc.addUserCommand(pinCommand);
            esc.addUserCommand(pin.getBytes());
            Vector<Byte> vectorCommand = esc.getCommand();
            byte [] command =  ArrayUtils.toPrimitive(vectorCommand.toArray(new Byte[vectorCommand.size()]));
            printerOpertion.getPrinter().sendByteData(command);
        } catch (Exception ex){
            ex.printStackTrace();
            MyToast.showToastLong(context, ex.getMessage());
        }
    }

    /**
     * Shows the stored alias if there is one, otherwise the name Android reports for the saved
     * address; the address line is always filled.
     */
    private void updatePrinterName(){
        String btAddress = dataSave.getBluetoothDevice(); // 获取地址
        String printerAlias = dataSave.getPrinterAlias(btAddress);
        if (BaseActivity.isEmpty(printerAlias)) {
            BluetoothDevice savedDevice = bluetoothAdapter.getRemoteDevice(btAddress);
            if (savedDevice != null) {
                deviceName.setText(savedDevice.getName());
            }
        } else {
            deviceName.setText(printerAlias);
        }
        deviceAddress.setText(btAddress);
    }

    /**
     * 蓝牙名字 与蓝牙配对码的选择
     */
    private void selectModify() {
        // Item index 0 opens the name editor and index 1 the pin editor.
        String[] items = new String[]{"修改蓝牙连接名", "修改蓝牙配对码" };
        new AlertDialog.Builder(context)
                .setTitle("蓝牙修改")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                editBtName();
                                break;
                            case 1:
                                editBtPin();
                                break;
                        }
                        // Dismisses the chooser once the chosen editor dialog has been opened.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 设置蓝牙配对码
     */
    private void editBtPin() {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_bt_pin, null, false);
        final EditText edittext = (EditText) view.findViewById(R.id.name);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("设置蓝牙配对码")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pin = edittext.getText().toString();
                        // Anything other than exactly four characters reopens a fresh dialog
                        // without sending.
                        if (pin.length() != 4) {
                            MyToast.showToastLong(context, "输入错误");
                            editBtPin();
                            return;
                        }
                        setPrinterPin(pin);
                        MyToast.showToastLong(context, "修改成功");
                    }
                }).setNegativeButton("取消", null).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Throws IllegalArgumentException when onResume returned before registering, as after
            // the enable prompt; the catch keeps onPause from failing.
            context.unregisterReceiver(mReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 是否正在扫描
    private boolean isScanning = false;

    // 注册Receiver来获取蓝牙设备相关的结果
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //获得已经搜索到的蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each report removes the device and then adds it, so a repeated report replaces
                // the earlier entry instead of listing it twice.
                deviceAdapter.remove(device);
                deviceAdapter.add(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                // Marks the scan as finished: hides the spinner, sets the footer marker to "1" so
                // the next tap shows the bonded list, and allows a new scan.
                scanProgressBar.setVisibility(View.INVISIBLE);
                scanDesc.setText("显示已经配对列表");
                scanDesc.setContentDescription("1");
                isScanning = false;
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {// 配对设备操作
                BluetoothDevice bond = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (bond.getBondState()) {
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("bt", "完成配对: " + bond.getName());
                        //开始连接蓝牙，这里是业务
                        startConnect(bond);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("bt", "正在配对: " + bond.getName());
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d("bt", "取消配对/未配对: " + bond.getName());
                    default:
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                // 配对请求留给系统的配对对话框, 由用户确认
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The pairing request is only logged; the receiver does not abort or answer it, so
                // the system pairing dialog stays in charge.
                Log.d("bt", "bluetoothDevice.getName : " + bluetoothDevice.getName());
            }
        }
    };
}
