/*
 * Hosts the app's main screen: a left menu fragment switches the right-hand area among editor and
 * settings fragments, and the title bar shows the printer's connection state. A BluetoothOperation
 * reports connects, failures and closes through the static MyHandler into handleMessage. There, a
 * new connection is checked by querying the printer's model and exchanging a random 8-digit code,
 * and is kept or closed depending on the logged-in user's woid. Static fields (context, handler,
 * myOpertion, isConnected, loginUser) let other screens call isPrinterConnection and
 * getPrinterPort. onCreate must build the handler before the BluetoothOperation, and the broadcast
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.PelbeVan.print.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.PelbeVan.print.R;
import com.mivonia.base.activity.APPUpdateTipsActivity;
import com.PelbeVan.print.activity.LoginActivity;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.activity.StartActivity;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.Devices;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.calendar.CalendarFragment;
import com.PelbeVan.print.newSDK.BluetoothOperation;
import com.PelbeVan.print.newSDK.IPrinterOpertion;
import com.PelbeVan.print.util.AppUpdateUtils;
import com.PelbeVan.print.util.DataConversion;
import com.PelbeVan.print.util.MyDataSave;
import com.android.print.sdk.PrinterInstance;
import com.mivonia.base.Permissions.EasyPermission;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.Log;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.util.encryption.MD5Util;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.List;

/**
 * EasyPermission reports back through onPermissionGranted and onPermissionDenied once
 * onRequestPermissionsResult forwards the system result to it.
 */
public class MainActivity extends BaseActivity implements EasyPermission.PermissionCallback {
    /**
     * handleMessage matches the literal 101 rather than this constant, so changing the value here
     * would not change which message counts as a connect.
     */
    public static final int CONNECT_DEVICE = 101;//打印机连接成功
    /**
     * Request code used both by isPrinterConnection when asking to enable Bluetooth and by
     * onActivityResult when reconnecting after the user agrees.
     */
    public static final int ENABLE_BT = 102;//请求启用蓝牙
    /**
     * Intent extra read in onNewIntent to pick the menu tab.
     */
    public static final String MENU_TAB_KEY = "menuTab";
    /**
     * Reloaded in onCreate and in every onResume, and its woid decides whether a printer that
     * fails the code check may stay connected.
     */
    public static User loginUser;
    /**
     * Set to true in handleMessage after validation results 2 and 3.
     */
    public static boolean isPelbevanDevices = false;
    public static Context context;
    /**
     * Static so that isPrinterConnection, a static method, can pass it to btAutoConn and post
     * AUTO_CONNECT_FAILED to it.
     */
    public static MainActivity.MyHandler handler;
    protected static IPrinterOpertion myOpertion;
    public static MyDataSave dataSave;
    /**
     * Written only by handleMessage. isPrinterConnection reads it to decide whether to start a
     * reconnect.
     */
    private static boolean isConnected;
    private static BluetoothAdapter bluetoothAdapter;
    private final int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Checked together by hasPermissions; the request is made when any one of them is missing.
     */
    private String[] permission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    private PrinterInstance mPrinter;
    private MainLeftFragment leftFragment;
    private TextEditorFragment textEditorFragment;
    private SmallTicketEditFragment smallTicketEditFragment;
    private ImageEditorFragment imageEditorFragment;
    private SettingsFragment settingsFragment;
    private BarcodeEditorFragment barcodeEditorFragment;
    private PrinterFragment printerFragment;
    private AboutusFragment aboutusFragment;
    private CalendarFragment calendarFragment;
    private TakeawayFragment takeawayFragment;
    private ImageView titleImage;
    private ImageView titleInsert;
    private ImageView titleConnectionStatus;
    /**
     * Only the titleInsert view reacts; it opens the list of linked printers.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleInsert: {
                    Intent intent = new Intent(context, PrinterLinkedListActivity.class);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Each menu radio id shows one fragment and its title image; an id not listed here leaves the
     * screen unchanged.
     */
    private RadioGroup.OnCheckedChangeListener menuCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.menu1:
                    switchContent(textEditorFragment);
                    titleImage.setImageResource(R.drawable.title_text_editor);
                    break;
                case R.id.menu2:
                    switchContent(imageEditorFragment);
                    titleImage.setImageResource(R.drawable.title_sourec_material_editor);
                    break;
                case R.id.menu3:
                    switchContent(smallTicketEditFragment);
                    titleImage.setImageResource(R.drawable.title_small_ticket_editor);
                    break;
                case R.id.menu4:
                    switchContent(takeawayFragment);
                    titleImage.setImageResource(R.drawable.title_takeout_order);
                    break;
                case R.id.menu5:
                    switchContent(printerFragment);
                    titleImage.setImageResource(R.drawable.title_printer_setting);
                    break;
                case R.id.menu6:
                    switchContent(settingsFragment);
                    titleImage.setImageResource(R.drawable.title_my_settings);
                    break;
                case R.id.menu7:
                    switchContent(barcodeEditorFragment);
                    titleImage.setImageResource(R.drawable.title_barcode_editor);
                    break;
                case R.id.menu8:
                    switchContent(aboutusFragment);
                    titleImage.setImageResource(R.drawable.title_abutus);
                    break;
                case R.id.menu9:
                    switchContent(calendarFragment);
                    titleImage.setImageResource(R.drawable.title_calendar_wallet);
                    break;
            }
        }
    };
    /**
     * Must always be the fragment currently shown in rightFrameLayout, because switchContent hides
     * it before showing the next one.
     */
    private BaseFragment currentFragment = null;
    private final int VALIDATION_DATA_FAILURE = 1;
    private final int VALIDATION_SUCCESSFUL = 2;
    private final int VALIDATION_FAILURE = 3;
    private final int VALIDATION_ERROR = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are built anew below, so none is restored from a saved state (rotation,
        // process restore): restored ones would stay under the new ones.
        super.onCreate(null);
        // When APPUpdateTipsActivity.dontStart is set, the activity closes before any static field
        // is assigned, so those fields keep whatever an earlier instance left in them.
        if (APPUpdateTipsActivity.dontStart) {
            finish();
            return;
        }

        // Assigned before anything else uses it, because the update check, the toasts and the
        // static helpers all take this static context.
        context = this;
        setContentView(R.layout.main_activity);//获取控件之前

        AppUpdateUtils appUpdateUtils = new AppUpdateUtils();
        appUpdateUtils.autoUpdate(context);

        //初始化蓝牙
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //初始化所需的一些积累
        dataSave = new MyDataSave(context);
        loginUser = dataSave.getLoginUser();
        // Without a saved login, the activity closes before the handler, the Bluetooth operation
        // or any fragment is created.
        if (loginUser == null) {
            MyToast.showToast(context, "请重新登录", 1);
            finish();
            return;
        }

        //处理 打开蓝牙请求回调、连接上或断开蓝牙 消息更新
        handler = new MainActivity.MyHandler(this);//蓝牙初始化前必须
        //蓝牙初始化
        myOpertion = new BluetoothOperation(context, handler);

        PrinterInstance.DEBUG = false;

        //左侧栏Fragment
        leftFragment = new MainLeftFragment();
        // The listener is attached before initView adds leftFragment, so menu changes reach
        // switchContent from the start.
        leftFragment.setMenuCheckedChangeListener(menuCheckedChangeListener);

        //文本编辑Fragment
        textEditorFragment = new TextEditorFragment();

        //小票编辑Fragment
        smallTicketEditFragment = new SmallTicketEditFragment();

        //图片编辑Fragment
        imageEditorFragment = new ImageEditorFragment();

        //设置
        settingsFragment = new SettingsFragment();

        //标签编辑Fragment
        barcodeEditorFragment = new BarcodeEditorFragment();

        //打印机Fragment
        printerFragment = new PrinterFragment(myOpertion, handler);

        //关于我们Fragment
        aboutusFragment = new AboutusFragment();

        //插入日历及小金库Fragment
        calendarFragment = new CalendarFragment();

        //外卖Fragment
        takeawayFragment = new TakeawayFragment();

        //页面加载
        initView();

        // The disclosure dialog is shown only until the user accepts once, because accepting
        // stores hasPermissions=true. Refusing opens LoginActivity, closes this screen and keeps
        // the flag false, so the dialog appears again next time.
        if (!Application.sp.getBoolean("hasPermissions", false)) {
            new AlertDialog.Builder(context).setMessage("应用需要读取您的设备信息(IMEI) 及定位信息 、用于精准推送打印订单的消息, 及读取(蓝牙/WIFI) MAC地址用于手机APP与打印机建立连接, 及文件存储读写权限用于下载打印素材, 请您同意授权!").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes synchronously, so the flag is stored before the runtime
                    // permission request starts.
                    Application.sp.edit().putBoolean("hasPermissions", true).commit();
                    hasPermissions();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                    Application.sp.edit().putBoolean("hasPermissions", false).commit();
                }
            }).setCancelable(false).show().setCanceledOnTouchOutside(false);
        } else {
            hasPermissions();
        }
    }

    /**
     * Puts the menu on the left and the text editor on the right, then records the text editor as
     * currentFragment so the first switch hides it.
     */
    private void initView() {
        //切换Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.leftFrameLayout, leftFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.rightFrameLayout, textEditorFragment).commit();
        currentFragment = textEditorFragment;

        titleImage = (ImageView) findViewById(R.id.titleImage);
        titleInsert = (ImageView) findViewById(R.id.titleInsert);
        titleInsert.setOnClickListener(clickListener);
        // The status image must be looked up before any connection message reaches handleMessage,
        // which sets its image.
        titleConnectionStatus = (ImageView) findViewById(R.id.titleConnectionStatus);

        //开启自动连接时，检查并尝试连接打印机
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bluetooth_auto_connect", true))
            isPrinterConnection(context);
    }

    /**
     * Does nothing when every permission is already granted. Otherwise the result comes back
     * through onRequestPermissionsResult into the EasyPermission callbacks.
     */
    private void hasPermissions() {
        if (!EasyPermission.hasPermissions(context, permission)) {
            EasyPermission.with(MainActivity.this).rationale("程序需要获取 “设备信息” “存储空间” “位置信息” 权限，拒绝授权程序将无法正常运行，请您同意开启权限。").addRequestCode(PERMISSIONS_REQUEST_CODE).permissions(permission).request();
        }
    }

    /**
     * Fragments are hidden and shown rather than replaced, so each keeps its view and state after
     * the first time it is added. commitAllowingStateLoss lets a switch happen after the state has
     * been saved, at the cost of that change not being kept in the saved state.
     */
    public void switchContent(BaseFragment toFragment) {
        if (currentFragment != toFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!toFragment.isAdded()) {

                ft.hide(currentFragment).add(R.id.rightFrameLayout, toFragment).commitAllowingStateLoss();
            } else {
                ft.hide(currentFragment).show(toFragment).commitAllowingStateLoss();
            }
            currentFragment = toFragment;
        }
    }

    /**
     * Marks the printer connected, updates the title icon and asks the operation to save the
     * device.
     */
    private void connectedOK() {
        isConnected = true;
        titleConnectionStatus.setImageResource(R.drawable.title_connection_status_con);
        MyToast.showToast(context, "打印机已连接", 1);
        myOpertion.saveDevice(true);
    }

    /**
     * For message 101, debug builds with rootSuper set skip validation. Otherwise validation
     * result 2 connects. Result 3 connects only when the user has no woid. For results 1 and 4, or
     * 3 with a woid set, an empty woid still connects but shows the brand prompt, and a non-empty
     * woid closes the link.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101://打印机连接成功
                boolean rootSuper = dataSave.getRootSuper();
                if (application.isApkDebugable() && rootSuper) {
                    connectedOK();
                    break;
                }
                // validation talks to this printer instance, so it must be fetched before the
                // call.
                mPrinter = myOpertion.getPrinter();
                int v = validation((String) msg.obj);
                if (v == 2) {
                    connectedOK();
                    isPelbevanDevices = true;
                    break;
                } else if (v == 3) {
                    //型号是品牌设备，但是鉴权码与本机不同
                    isPelbevanDevices = true;
                    // isPelbevanDevices is already true here even if the connection is closed
                    // below. This class never sets it back to false.
                    if (isEmpty(loginUser.getWoid())) {//未设置鉴权码时直接连接
                        connectedOK();
                        break;
                    }
                }
                //型号不是品牌设备，或者型号是品牌设备但登入身份不合法
                if (isEmpty(loginUser.getWoid())) {
                    connectedOK();
                    connectionPrompt();
                } else {
                    // The early return also skips forwarding this message to printerFragment
                    // below.
                    myOpertion.close();
                    mPrinter = null;
                    return;
                }
                break;
            // Both failure and close clear the flag and reset the icon. AUTO_CONNECT_FAILED does
            // the same without a toast.
            case BluetoothOperation.CONNECT_FAILED:
                isConnected = false;
                MyToast.showToast(context, "连接失败", 0);
                titleConnectionStatus.setImageResource(R.drawable.title_connection_status);
                break;
            case BluetoothOperation.CONNECT_CLOSED:
                isConnected = false;
                MyToast.showToast(context, "连接失败", 0);
                titleConnectionStatus.setImageResource(R.drawable.title_connection_status);
                break;
            case BluetoothOperation.AUTO_CONNECT_FAILED:
                titleConnectionStatus.setImageResource(R.drawable.title_connection_status);
                isConnected = false;
                break;
            default:
                break;
        }

        // Every message except a rejected connect is passed on so that the printer screen can
        // update too.
        if (printerFragment != null) {
            printerFragment.handlerMessage(msg);
        }
    }

    /**
     * Returns 2 when the printer's reply matches one of the user's woid entries. Returns 3 when
     * the printer answers but matches none, 1 when no reply arrives to the second query, and 4 on
     * any exception. The VALIDATION_* fields carry the same numbers. Both waits run inside
     * handleMessage on the looper the handler was created on in onCreate, so that thread is held
     * for up to about 3 s. mac is the address of the printer that has just connected (message
     * 101 carries it), since the saved device is still the previous one at this point.
     */
    private int validation(String mac) {
        // Counts the milliseconds already waited. It is reset before the second query so each
        // reply gets its own budget.
        long ms = 0;
        try {
            //第一步 查询打印机型号
            byte[] data_query_model = new byte[]{0x1D, 0x67, 0x6B};// 查询打印机型号
            mPrinter.sendByteData(data_query_model);
            // The body of this loop always ends in a return, so it runs only once.
            while (true) {
                Thread.sleep(50);
                byte[] bbb = mPrinter.read();
                // Polls every 50 ms. After 30 empty reads, ms is 1500 and the next empty read
                // falls through as "no model", so the wait is about 1550 ms.
                if (bbb == null && ms < 1500) {
                    ms += 50;
                    continue;
                }
                if (bbb != null && bbb.length > 0) {
                    // Decoded with the platform's default charset.
                    String printerModel = new String(bbb);//开始读数据，判断是否在必定时间范围内获取数据成功
                    // Stores the new mac and the reported model, creating a Devices record when
                    // none has been saved yet.
                    Devices devices = dataSave.getDevices();
                    if (devices == null)
                        devices = new Devices();
                    devices.setMac(mac);
                    devices.setModel(printerModel);
                    dataSave.saveDevices(devices);

                    // The support flag is true only when the model text contains one of these
                    // three substrings; an empty or missing reply sets it false.
                    if (printerModel.contains("BAT") || printerModel.contains("MC") || printerModel.contains("MUSIC")) {
                        dataSave.saveBluetoothIsSupport(true);
                    } else {
                        dataSave.saveBluetoothIsSupport(false);
                    }
                } else {
                    dataSave.saveBluetoothIsSupport(false);
                }

                //第二步 随机生成8位鉴权码
                SecureRandom r = new SecureRandom();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 8; i++) {
                    int item = r.nextInt(10);
                    sb.append(item);
                }
                String str = sb.toString();//生成的8位验证码

                //第三步  转换鉴权码
                byte[] data8 = DataConversion.toByteArray(DataConversion.toAsciiString(str));

                //第四步  拼装鉴权码
                byte[] data_command8 = new byte[]{0x1B, 0x23, 0x23, 0x44, 0x4C, 0x50, 0x57, 8, 0, 0, 0, 0, 0, 0, 0, 0};

                //第五步 数组拼接
                System.arraycopy(data8, 0, data_command8, data_command8.length - 8, data8.length);

                //第六步  发送指令到打印机
                mPrinter.sendByteData(data_command8);

                //第七步  清空缓存
                mPrinter.read();

                //第八步  查询验证码关键指令
                byte[] data_query_mac = new byte[]{0x1B, 0x23, 0x23, 0x47, 0x4D, 0x44, 0x35};
                mPrinter.sendByteData(data_query_mac);
                // Without this reset, the second wait would start from the time already used by
                // the first.
                ms = 0;
                while (true) {
                    Thread.sleep(50);
                    byte[] bbbb = mPrinter.read();
                    if (bbbb == null && ms < 1500) {
                        ms += 50;
                        continue;
                    } else {
                        // The second reply never came within the budget, so the code check could
                        // not take place.
                        if (bbbb == null)
                            return 1;
                        // The reply is turned into hex with its spaces removed, and woid compares
                        // it by exact string equality with the MD5 text, so the case and format of
                        // both must match.
                        String s = DataConversion.toHexString(bbbb, bbbb.length);
                        s = s.replaceAll(" ", "");
                        if (woid(str, s)) {
                            return 2;
                        }
                    }
                    // A reply that matches no woid entry leaves the loop and returns 3.
                    break;
                }
                return 3;
            }
        } catch (Exception e) {
            Log.e("main", e.getMessage());
            return 4;
        }
    }

    /**
     * Once the user picks the neutral button, the saved flag suppresses this dialog for good; the
     * other two buttons just close it.
     */
    private void connectionPrompt() {
        if (dataSave.getConnectionPrompt() == true)
            return;
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("提示").setIcon(R.drawable.ic_alert).setMessage("感谢您使用示例软件，建议您使用该品牌打印机，才能实现完美打印").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dataSave.saveConnectionPrompt(true);
            }
        }).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(false).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Each space-separated woid entry is joined with the code, hashed with MD5 over GBK bytes and
     * compared with the printer's reply. For woid "A1 B2" and code "40731958", "A140731958" and
     * "B240731958" are tried in turn. Repeated spaces give empty entries, which hash the code
     * alone.
     */
    private boolean woid(String str, String s) {
        if (isEmpty(loginUser.getWoid()))
            return false;
        String woids[] = loginUser.getWoid().split(" ");
        for (int i = 0; i < woids.length; i++) {
            String woid = MD5Util.code32(woids[i] + str, "GBK");//APP 加密鉴权码
            if (woid.equals(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the link, but the static myOpertion stays assigned, so getPrinterPort can still
        // return its printer afterwards.
        if (myOpertion != null) {
            myOpertion.close();
        }
    }

    /**
     * Holds the activity weakly, so messages that arrive after it has been collected are dropped
     * instead of keeping it alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity theActivity = mActivity.get();
            if (theActivity != null) {
                theActivity.handleMessage(msg);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is kept rather than finished, so the printer connection and fragments
        // survive going back.
        moveTaskToBack(true); // true对任何Activity都适用
    }

    public void setMenuTab(int menuTab) {
        leftFragment.setRadioGroupChecked(menuTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the intent has no tab extra, the current tab is passed again.
        setMenuTab(intent.getIntExtra(MENU_TAB_KEY, leftFragment.getCurrentTab()));
    }

    /**
     * A WIFI print target always counts as connected. For Bluetooth, a missing adapter or disabled
     * auto-connect returns false. Otherwise the user is asked to enable Bluetooth, or a reconnect
     * is started, and false is returned at once. The real outcome comes later through the handler.
     */
    public static boolean isPrinterConnection(Context context) {
        if (SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI) {
            return true;
        } else {
            if (!isConnected) {

                if (bluetoothAdapter == null) {
                    MyToast.showToast(context, "打印机未连接", 1);
                    return false;
                } else {

                    boolean bluetooth_auto_connect = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bluetooth_auto_connect", true);
                    if (!bluetoothAdapter.isEnabled()) {//获取蓝牙状态
                        if (!bluetooth_auto_connect) {
                            MyToast.showToast(context, "蓝牙功能未启用", 1);
                            return false;
                        } else {
                            MyToast.showToast(context, "蓝牙功能未启用,请点击允许启用蓝牙", 1);
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Only an Activity can receive the ENABLE_BT result. From another
                            // context the request starts in a new task, and no automatic reconnect
                            // follows.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, MainActivity.ENABLE_BT);
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }

                    } else {//蓝牙已启用
                        if (!bluetooth_auto_connect) {
                            MyToast.showToast(context, "打印机未连接", 1);
                            return false;
                        } else {
                            try {
                                MyToast.showToast(context, "打印机未连接, 正在重新连接...", 1);
                                myOpertion.btAutoConn(context, handler);
                            } catch (Exception e) {
                                try {
                                    // If handler was never created, this throws, and the toast
                                    // asks the user to restart the app.
                                    MainActivity.handler.obtainMessage(BluetoothOperation.AUTO_CONNECT_FAILED).sendToTarget();
                                } catch (Exception ee) {
                                    MyToast.showToast(context, "应用实例未创建,重新启动APP", 1);
                                }
                            }
                        }

                    }

                }
            } else {
                return true;
            }
        }
        // Reached only when isConnected was false on entry, so this returns false.
        return isConnected;
    }

    /**
     * Reads the flag only; unlike the overload with a context, it never starts a reconnect.
     */
    public static boolean isPrinterConnection() {
        return isConnected;
    }

    /**
     * Returns null until onCreate has created the Bluetooth operation.
     */
    public static PrinterInstance getPrinterPort() {
        if (myOpertion != null) {
            return myOpertion.getPrinter();
        } else
            return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results of the fragments' startActivityForResult on to them.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Reconnects only when the user allowed Bluetooth; a refusal leaves the state
                    // as it is.
                    myOpertion.btAutoConn(context, handler);
                }
                break;
            case EasyPermission.SETTINGS_REQ_CODE://返回后重新检查权限
                // Returning from the app settings screen checks again, and asks again if anything
                // is still missing.
                hasPermissions();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //转发权限回调
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> list) {
        showToastLong("程序没有获取运行时相关权限无法继续运行, 请授权!");

        // Pressing cancel in the settings dialog closes the activity, since the app does not run
        // without these permissions.
        if (!EasyPermission.checkDeniedPermissionsNeverAskAgain(MainActivity.this, "程序需要获取 “设备信息”，“存储空间” ， “位置信息” 权限，拒绝授权程序将无法运行，请在应用设置权限管理中开启权限。", R.string.gotoSettings, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showToastLong("程序没有获取相关权限无法继续运行!");
                finish();
            }
        }, list)) {
            //未永久拒绝时重新申请权限
            hasPermissions();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes push messaging if it had stopped, then refreshes the menu badges.
        JPushInterface.onResume(this);
        if (JPushInterface.isPushStopped(application)) {
            JPushInterface.resumePush(application);
        }
        updateBadgeCount();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.PelbeVan.print.message");
        // Registered on every resume and unregistered in onPause, so each registration is paired
        // with one removal.
        context.registerReceiver(smsReceiver, filter);

        // Reloaded here so that a logout done elsewhere sends the user back to the start screen.
        loginUser = dataSave.getLoginUser();
        if (loginUser == null) {
            /**
             * 登录
             */
            gotoStart();
            return;
        }

        //12小时超时登出
        if (Math.abs(System.currentTimeMillis() - loginUser.getLoginTime()) > 12 * 60 * 60 * 1000) {
            gotoStart();
        }
    }

    private void gotoStart() {
        // Opens the start screen and closes this one, so the user cannot go back to it.
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws.
        context.unregisterReceiver(smsReceiver);
        JPushInterface.onPause(this);
    }

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the menu badges and the badge of the fragment now on screen.
            updateBadgeCount();

            currentFragment.updateBadgeCount();
        }

    };

    /**
     * 更新通知数
     */
    private void updateBadgeCount() {
        //更新未读信息条数
        int aboutusBadgeCount = aboutusFragment.getBadgeCount();
        leftFragment.showTipNumber(MainLeftFragment.MenuIndex.关于我们, aboutusBadgeCount);

        int settingsBadgeCount = settingsFragment.getBadgeCount();
        leftFragment.showTipNumber(MainLeftFragment.MenuIndex.我的设置, settingsBadgeCount);
    }

}
