/*
 * Binds a printer that has both a Wi-Fi and a GPRS module to the logged-in user, then activates
 * its Wi-Fi side. A QR text, from the scanResult extra or from the scanner, is parsed into a GPRS
 * MAC and seven Wi-Fi fields, kept in fields that later steps read. MACs that are all zeros lead
 * to dialogs that hand off to single-module binding activities. Otherwise the activation config is
 * fetched once, both MACs are posted to the bind endpoint, and on success the phone joins the
 * printer's own Wi-Fi. A broadcast receiver waits for that SSID and then runs a Netty exchange
 * that sends the shop Wi-Fi and cloud server settings; the skip path binds without this
 * activation.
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
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;


@ChannelHandler.Sharable
public class BindingWIFIAndGPRSPrinterActivity extends NewScanActivity {
    @ViewInject(R.id.ssidName)
    private EditText ssidName;
    @ViewInject(R.id.wifiPassword)
    private EditText wifiPassword;
    @ViewInject(R.id.deviceName)
    private EditText deviceName;
	private MyDataSave dataSave;
	private WifiAdmin wifiAdmin;
	AuthorizationDao authorizationDao;
	WifiSmallTicketDao wifiSmallTicketDao;

	/**
	 * Activation settings from the server, filled only by getConfig; null until then, and both
	 * activation() and the Netty handler stop without it.
	 */
	private TerminalConfigVo configVo;
	private String gprsMac;
	/**
	 * Field 4 of the Wi-Fi section with colons turned into dashes, e.g. AA:BB:CC becomes AA-BB-CC;
	 * stays null until a scan yields seven fields.
	 */
	private String wifiMac;
	private String scanWifiInfo;
	private String scanGprsInfo;
	/**
	 * Comma fields of the last accepted Wi-Fi section, or the raw scanResult extra split on commas
	 * in onCreate; indexes 0 to 6 are read across the class.
	 */
	private String[] scanWifiResult;
	/**
	 * Whole text of the last accepted scan; any format error sets it back to null so the next scan
	 * press opens the camera instead of reparsing it.
	 */
	private String scanResultData;
	
	/**
	 * Wi-Fi and location permissions are requested together under REQUEST_WIFI; denials come back
	 * through onPermissionDenied.
	 */
	final String[] permiss = new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    final int REQUEST_WIFI = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_wifi_gprs_printer);
		x.view().inject(this);

		dataSave = new MyDataSave(this.context);
		wifiAdmin= new WifiAdmin(this.context);
		authorizationDao = new AuthorizationDao(this.context);
		wifiSmallTicketDao = new WifiSmallTicketDao(this.context);
		
		// Prefills the shop SSID with the network the phone is on now, then the password the scan
		// button saved earlier for that SSID.
		ssidName.setText(getWifiSSID(wifiAdmin));
		String savedPassword = dataSave.getWifiPassword(ssidName.getText().toString());
		wifiPassword.setText(savedPassword);
		
		
		// With readAgain false the defaults are applied only if they were never applied before;
		// the decoder key is then overwritten with Zbar on every create.
		PreferenceManager.setDefaultValues(this,
                R.xml.settings_preferences, false);
		PreferenceManager.getDefaultSharedPreferences(this).edit()
        .putString("preferences_decoder", DecoderMode.Zbar.toString()).commit();
		
		// A caller may pass the scan text in advance; the scan button then parses it instead of
		// opening the camera.
		String scanExtra = getIntent().getStringExtra("scanResult");
		if (isNotEmpty(scanExtra)) {
			scanResultData = scanExtra;
			scanWifiResult = scanResultData.split(",");
		}
		requestWifiPermissions();
	}
	
	private void requestWifiPermissions ()
	{
		//权限 WIFI
        EasyPermission.with(this)
                .rationale("程序需要使用WIFI权限")
                .addRequestCode(REQUEST_WIFI)
                .permissions(permiss)
                .request();
	}
	
	@Event(value={R.id.scan, R.id.activation, R.id.binding, R.id.skip})
	private void viewClick(View v)
	{
		switch (v.getId()) {
		case R.id.scan:
			// The shop credentials are required and saved before any scan, because activation
			// sends them to the printer and showActivation rejoins that network.
			String wifiName = ssidName.getText().toString();
			String password = wifiPassword.getText().toString();
			if (isEmpty(wifiName, password)) {
				showToastLong("请先输入店铺wifi名及密码");
			}else {
				dataSave.saveWifiAndPassword(wifiName, password);
				
				if (scanResultData != null) {
					handleWifiInfo(scanResultData);
				}else {
					//扫描二维码
					startScan(8);
				}
			}
			break;
			
		case R.id.activation:
			activation();
			break;
			
		case R.id.binding:
			bindingPrinter();
			break;
			
		case R.id.skip:
			// Marks the flow as GPRS-only, so handleWifiInfo binds without fetching the config and
			// a successful bind shows the skip dialog instead of switching Wi-Fi.
			startScan(8);
			isSkipWifi = true;
			break;
			
		}
	}
	
	@Override
	protected void scanResult(String result, boolean isContinuous) {
		super.scanResult(result, isContinuous);
		handleWifiInfo(result);
	}
	
	/**
	 * Accepts only two ';' sections, the GPRS one first and then the Wi-Fi one, each starting with
	 * its marker. Example: "GPRS INF:X;WIFI INF:s,p,h,9100,AA:BB,x,name" gives gprsMac X, wifiMac
	 * AA-BB and seven fields, then goes on to the MAC checks.
	 */
	private void handleWifiInfo(String scanText) {
		String [] sections = scanText.split(";");
		if (sections.length != 2) {
			tipInfoError("(1)");
			scanResultData = null;
		}else {
			if (!sections[0].startsWith("GPRS INF:")) {
				tipInfoError("(2)");
				scanResultData = null;
			}else if (!sections[1].startsWith("WIFI INF:")) {
				tipInfoError("(3)");
				scanResultData = null;
			}else {
				scanGprsInfo = sections[0];
				scanResultData = scanText;
				try {
					// Keeps only the text between the first and second colon; if nothing follows
					// the marker, split drops the trailing empty string and index 1 throws, which
					// the catch below reports.
					gprsMac = sections[0].split(":")[1];
					// Drops the "WIFI INF:" marker of the WIFI part. The rest must split into
					// exactly seven comma fields: [0] printer SSID, [1] its password, [2] host and
					// [3] port for activation, [4] Wi-Fi MAC, [6] default device name.
					scanWifiInfo = sections[1].substring("WIFI INF:".length());
					String[] wifiFields = scanWifiInfo.split(",");
					if (wifiFields.length != 7) {
						tipInfoError("(4)");
					}else {
						// Only seven fields replace those of the last good scan.
						scanWifiResult = wifiFields;

						wifiMac = scanWifiResult[4].replaceAll(":", "-");
						if (TextUtils.isEmpty(wifiMac))
						{
							wifiMac = "";
						}
						if (TextUtils.isEmpty(gprsMac))
						{
							gprsMac = "";
						}

						// Dashes and colons are removed and the rest must be one or more zeros, so
						// 00-00-00 counts as all zeros while an empty MAC does not.
						if (wifiMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$") &&
								gprsMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$"))
						{
							// 检查Wifi mac地址和GPRS mac地址是否全为0, 如果是, 则就是模块异常.
							showAlertDialog(DIALOG_ID_MODE_EXCEPTION, R.drawable.ic_delete, "提示",
									"打印机模块异常无法绑定操作!", new int[]{R.string.define});
						}
						else if (wifiMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$")) {
							// 检查Wifi mac地址是否全为0, 如果是, 则就是wifi模块异常.
							showAlertDialog(DIALOG_ID_WIFI_EXCEPTION, R.drawable.ic_delete, "提示",
									"打印机WIFI模块异常!\n仅当GPRS模块绑定吗?", new int[]{R.string.define, R.string.cancel});
						}
						else if (gprsMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$")) {
							// 检查GPRS mac地址是否全为0, 如果是, 则就是gprs模块异常.
							showAlertDialog(DIALOG_ID_GPRS_EXCEPTION, R.drawable.ic_delete, "提示",
									"打印机GPRS模块异常!\n仅当WIFI模块绑定吗?", new int[]{R.string.define, R.string.cancel});
						}
						else if (isSkipWifi) {
							// The GPRS-only path binds without activation settings; otherwise the
							// config is fetched once, and its success callback calls
							// bindingPrinter.
							bindingPrinter();
						}else if (configVo == null) {
							getConfig();
						}else {
							bindingPrinter();
						}
					}
				} catch (Exception e) {
					// Index and substring errors from malformed fields land here and are shown
					// with the exception message.
					e.printStackTrace();
					tipInfoError(e.getMessage());
					scanResultData = null;
				}
				
			}
		}
	}

	private void tipInfoError(String msg)
	{
		// The bracketed suffix passed in tells which format check failed.
		showToastLong("信息错误, 请扫描打印机的二维码" + msg);
	}

	/**
	 * Registered only by toggleWifi; it listens to Wi-Fi state, network state and connectivity
	 * broadcasts and starts activation once the phone is connected to the SSID in field 0.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNet = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			Log.i("netty", "当前Action: " + intent.getAction());
			Log.i("netty", "当前是否连接上: " + wifiNet.isConnected());
			Log.i("netty", "当前SSID:  " + getWifiSSID(wifiAdmin));
			// 已连接上打印机的wifi后开始激活
			if (wifiNet.isConnected() && getWifiSSID(wifiAdmin).equals(scanWifiResult[0])) 
			{	
				// One activation per switch: later broadcasts of the same connection start none.
				unregisterReceiver(wifiReceiver);
				isRegisterReceiver = false;
				activation();
			}
		}
	};

    /**
     * Lets onDestroy unregister only a receiver that is still registered; Android throws
     * IllegalArgumentException for a receiver that is not.
     */
    boolean isRegisterReceiver = false; // 是否注册了Receiver
	
	// 提示用户当前不能切换到打印机的wifi
	public void tipConn() 
	{
		// Shown when activation is tried from another network; the button only opens the system
		// Wi-Fi settings, and nothing here checks the network again afterwards.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("请到WIFI连接界面中\n连接: " + scanWifiResult[0] + "\n密码为: " + scanWifiResult[1]+"\n如果已经激活请直接绑定打印机")
				.setPositiveButton("去连接", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//去连接
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					}
				}).setNeutralButton("取消", null)
				.setCancelable(false)
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Static and shared by the receiver, activation and onCreate; null and the literal NULL pass
	 * through unchanged, and unquoted names are returned as they are.
	 */
	public static String getWifiSSID(WifiAdmin wifiAdmin) {
        String wifiSSID = wifiAdmin.getSSID();
        // 获取到的SSID可能带有双引号, 统一处理掉.
        if (wifiSSID != null && !"NULL".equals(wifiSSID)) {
            if (wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
                wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
            }
        }
        return wifiSSID;
    }
	// 帮用户切换到打印机的wifi
	private void toggleWifi() {
		// The progress dialog stays open until the Netty handler dismisses it on success or on
		// error.
		showProgressDialog("正在连接打印机WIFI: " + scanWifiResult[0] + "\n密码为: " + scanWifiResult[1] + "\n请稍后,如果切换不成功请手动连接...", true);

		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered before the network is added, so a connection broadcast that
		// arrives while addNetwork runs is still seen.
		registerReceiver(wifiReceiver, intentFilter);
		isRegisterReceiver = true;
		
		try {
			ThreadExecutePool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					// Adding the printer network runs on a pool thread, so the UI thread is not
					// held while Wi-Fi settings change.
					WifiConfiguration wifiConfig = wifiAdmin.createWifiInfo(scanWifiResult[0], 
							scanWifiResult[1],
							3);
					wifiAdmin.addNetwork(wifiConfig);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (isRegisterReceiver) {
			unregisterReceiver(wifiReceiver);
		}
	}
	
	private void activation() {
		// Needs both a scan and configVo, and the phone must already be on the printer's SSID,
		// field 0.
		if (scanWifiResult == null || configVo == null) {
			showToastLong("请先扫描二维码");
		}else {
			String currentSSID = getWifiSSID(wifiAdmin);
			if (!currentSSID.equals(scanWifiResult[0])) {
				tipConn();
				return;
			}
			showProgressDialog("正在激活打印机,请稍后...", true);
			try {
				ThreadExecutePool.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						 // Host comes from field 2 and port from field 3; parseInt runs inside the
						 // task, so the catch below only covers submitting it to the pool.
						 new NettyClientTest().start(
				                    scanWifiResult[2], Integer.parseInt(scanWifiResult[3]), activationHandler);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				showToastLong("激活失败");
				dismissProgressDialog();
			}
		}
	} 
	
	private void showActivation() {
		//让手机重新连接店铺的wifi
		WifiConfiguration wifiConfig = wifiAdmin.createWifiInfo(ssidName.getText().toString(), 
				wifiPassword.getText().toString(),
				3);
		wifiAdmin.addNetwork(wifiConfig);
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("打印机已激活")
				.setMessage("打印机激活绑定成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//设置返回码
						setResult(RESULT_OK);
						finish();
					}
				}).setCancelable(false).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	//激活打印机
    public NettyClientTest.MyChannelInboundHandlerAdapter activationHandler = new NettyClientTest.MyChannelInboundHandlerAdapter() {
        private Channel channel;
        private boolean isRead = false;// 是否读取到数据.

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            Log.i("netty", "连接 channelActive");
            Message message = new Message();
            // The exchange starts on connect with message.act(); each step after that answers a
            // reply from the printer.
            ctx.writeAndFlush(message.act());
            this.channel = ctx.channel();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg)
                throws Exception {
            Log.i("netty", "连接 channelRead");
            ByteBuf in = (ByteBuf) msg;
            Message message = new Message();
            isRead = true;
            byte[] bytes = new byte[in.readableBytes()];
            // getBytes with an absolute index leaves the reader index unchanged, so the readInt
            // calls below still start at the head of the frame.
            in.getBytes(0, bytes);
            HexUtility.toHex(bytes);
            in.readInt();
            in.readInt();
            // After two leading ints are skipped, the third picks the step: 161 is answered with
            // the shop credentials and cloud server settings, 163 with requestConnect, and 165
            // ends with the success dialog; any other value gets no answer.
            int activationId = in.readInt();
            if (activationId == 161) // 请求激活
            {
                message.decodeAct(in);
                if (configVo == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            //提示缺少配置数据
                            showToastLong("缺少配置数据");
                        }
                    });
                    return;
                }
                // The form text is read here, so the SSID and password sent are what the fields
                // hold when the printer asks.
                String ssidText = ssidName.getText()
                        .toString();
                String passwordText = wifiPassword.getText()
                        .toString();
                ctx.writeAndFlush(message
                        .sendConfig(ssidText, passwordText,
                                configVo.getCloudServerIP(), configVo
                                        .getCloudServerName(), configVo
                                        .getCloudServerPort()));
            }else if (activationId == 163) {
                ctx.writeAndFlush(message.requestConnect());
            }else if (activationId == 165) { // 激活成功
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        //提示激活成功
                        showActivation();
                    }
                }, 100);

            }
            // Releases the reference-counted buffer after it has been parsed.
            in.release();
        }

        // 连接异常, 停止传输.
        @Override
        public void channelConnError(Exception e) {
            // A connection failure is written to the crash file and only closes the progress
            // dialog; no message is shown to the user.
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
            // Other channel errors are logged the same way and also just close the progress
            // dialog.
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
	
	/**
	 * Set only by the skip button and never reset, so it holds for the rest of this activity.
	 */
	private boolean isSkipWifi = false;
    /**
     * Ids passed to showAlertDialog and matched again in dialogPositiveClick.
     */
    final private int DIALOG_ID_TIP = 1; // 提示框, 绑定打印机成功
    final private int DIALOG_ID_WIFI_EXCEPTION = 2; // WIFI模块异常ID
    final private int DIALOG_ID_GPRS_EXCEPTION = 3; // GPRS模块异常ID
    final private int DIALOG_ID_MODE_EXCEPTION = 4; // 打印机模块异常ID
    private void bindingPrinter()
    {


        // Called from the bind button and from the config callback, so the scan and MAC checks run
        // again here; wifiMac is set only after gprsMac, so gprsMac is non-null past this check.
        if (scanWifiResult == null || wifiMac == null) {
            showToastLong("请扫描打印机二维码");

        }
        else if (wifiMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$") &&
                gprsMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$"))
        {
            // 检查Wifi mac地址和GPRS mac地址是否全为0, 如果是, 则就是模块异常.
            showAlertDialog(DIALOG_ID_MODE_EXCEPTION, R.drawable.ic_delete, "提示",
                    "打印机模块异常无法绑定操作!", new int[]{R.string.define});
        }
        else if (wifiMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$")) {
            // 检查Wifi mac地址是否全为0, 如果是, 则就是wifi模块异常.
            showAlertDialog(DIALOG_ID_WIFI_EXCEPTION, R.drawable.ic_delete, "提示",
                    "打印机WIFI模块异常!\n仅当GPRS模块绑定吗?", new int[]{R.string.define, R.string.cancel});
        }
        else if (gprsMac.replaceAll("-", "").replaceAll(":", "").matches("^0+$")) {
            // 检查GPRS mac地址是否全为0, 如果是, 则就是gprs模块异常.
            showAlertDialog(DIALOG_ID_GPRS_EXCEPTION, R.drawable.ic_delete, "提示",
                    "打印机GPRS模块异常!\n仅当WIFI模块绑定吗?", new int[]{R.string.define, R.string.cancel});
        }
        else {
            bindingSetWifi();
        }
    }

	private void bindingSetWifi() {


		showProgressDialog("正在提交数据, 请稍后...", false);


        // Both records share one name, the form's if filled, else field 6 of the scan; only their
        // user id, name and MACs reach the request body.
        final User loginUser = new MyDataSave(this.context).getLoginUser();
		final TerminalVo printerInfoWifi = new TerminalVo();
		printerInfoWifi.setUserInfoId(loginUser.getUserId());
		printerInfoWifi.setDeviceId(wifiMac);
		String deviceNameText = deviceName.getText().toString();
		if (isNotEmpty(deviceNameText)) {
			printerInfoWifi.setDeviceName(deviceNameText);
		}else {
			printerInfoWifi.setDeviceName(scanWifiResult[6]);
		}
		printerInfoWifi.setDeviceType(TerminalVo.DEVICE_TYPE_GPRS_WIFI);// 打印机
		printerInfoWifi.setTerminalType(1);// WIFI设备;


        final TerminalVo printerInfoGPRS = new TerminalVo();
        printerInfoGPRS.setUserInfoId(loginUser.getUserId());
		printerInfoGPRS.setDeviceId(gprsMac);
		printerInfoGPRS.setDeviceName(printerInfoWifi.getDeviceName());
        printerInfoGPRS.setDeviceType(TerminalVo.DEVICE_TYPE_GPRS_WIFI);// 打印机
        printerInfoGPRS.setTerminalType(3);// GPRS;

        List<TerminalVo> printers = new ArrayList<TerminalVo>();
        printers.add(printerInfoWifi);
        printers.add(printerInfoGPRS);
        
        // 不足8段的mac地址补":00"
        JSONArray macArr = new JSONArray();
        // Parts are counted by dashes before padding, so AA-BB-CC-DD-EE-FF has six and becomes
        // AA-BB-CC-DD-EE-FF-00-00 once the colons turn into dashes; a MAC with eight or more parts
        // is left as it is.
        for (TerminalVo printerInfo : printers) {
        	String deviceId = printerInfo.getDeviceId();
        	String[] split = deviceId.split("-");
        	int len = 8 - split.length;
            if (len>0) {
            	for (int i = 0; i < len; i++) {
                	deviceId += ":00";
				}
			}
            macArr.put(deviceId.replaceAll(":", "-"));
		}
        
        JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("userInfoId", loginUser.getUserId()+"");
        	jsonObject.put("deviceName", printerInfoWifi.getDeviceName()+"");
        	// A single device type of 5 is sent for the pair instead of the per-record terminal
        	// types.
        	jsonObject.put("deviceType", "5");
        	jsonObject.put("devices", macArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        PostRequest<BaseResult<EmptyBean>> post = OkGo.<BaseResult<EmptyBean>>post(Urls.BINDDEVICE_URL).tag(this);
        PostRequest<BaseResult<EmptyBean>> params = post.upJson(jsonObject.toString()).isMultipart(false);
        params.execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
        	
			@Override
			public void onSuccess(Response<BaseResult<EmptyBean>> response) {
				BaseResult<EmptyBean> body = response.body();
				dismissProgressDialog();
				if (body.success)
				{
					// The result is set before activation starts, so the caller gets RESULT_OK
					// even if the user leaves during the Wi-Fi switch.
					setResult(RESULT_OK);
					//激活打印机
					if (isSkipWifi)
					{
						skip();
					}
					else
					{
						toggleWifi();
					}
				}
				else
				{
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

    private void getConfig()
    {
        // Fetches activation settings for the logged-in user; on failure configVo stays null, so
        // the next accepted scan fetches again.
        showProgressDialog("正在获取配置数据, 请稍后...", false);

        User loginUser = new MyDataSave(context).getLoginUser();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userInfoId",loginUser.getUserId()+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<BaseResult<TerminalConfigVo>> post = OkGo
                .<BaseResult<TerminalConfigVo>> post(Urls.GETACTIVECONFIG_URL).tag(this);
        PostRequest<BaseResult<TerminalConfigVo>> params = post.upJson(jsonObject.toString()).isMultipart(false);
        params.execute(new DialogCallback<BaseResult<TerminalConfigVo>>(null) {
            @Override
            public void onSuccess(Response<BaseResult<TerminalConfigVo>> response) {
                BaseResult<TerminalConfigVo> body = response.body();
                dismissProgressDialog();
                if (body.success) {
                    dismissProgressDialog();
                    // Storing configVo before bindingPrinter lets the later activation step use
                    // it.
                    configVo = body.data;

                    showToastLong("配置已更新");

                    bindingPrinter();
                }else {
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

	@Override
	public void onPermissionDenied(int requestCode, List<String> perms) {
		super.onPermissionDenied(requestCode, perms);
		// If the user ticked never ask again, the library offers the settings screen with a
		// listener that toasts and finishes; otherwise the request is repeated, so the prompt
		// returns until it is granted or blocked.
		if (requestCode == REQUEST_WIFI) {
			// 勾选不再提示, 启动设置界面
			boolean isNeverAskAgain = EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
					getString(R.string.rationale_ask_again), R.string.setting,
					R.string.cancel, new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showToastLong("请到应用设置中开启相关权限再使用本功能");	
							finish();
						}
					}, perms);
			if (!isNeverAskAgain) {
				requestWifiPermissions();
			}
		}
	}

	@Override
	public void onPermissionGranted(int requestCode, List<String> perms) {
		super.onPermissionGranted(requestCode, perms);
	}
	
	private void skip()
	{
		// Positive click on this dialog finishes with RESULT_OK through DIALOG_ID_TIP.
		showAlertDialog(DIALOG_ID_TIP, R.drawable.ic_success, "提示", "打印机绑定成功!\n提示: 当前未激活打印机WIFI功能\n打印机仅使用GPRS流量!", new int[]
				{
						R.string.define
				});
	}
	
	
	@Override
	public void dialogPositiveClick(int id) 
	{
		super.dialogPositiveClick(id);
		switch (id) 
		{
		case DIALOG_ID_TIP:
			setResult(RESULT_OK);
			finish();
			break;
		case DIALOG_ID_WIFI_EXCEPTION: {
			// A faulty Wi-Fi module hands the name, the GPRS MAC and the GPRS section to the
			// GPRS-only activity.
			Intent intent = new Intent(context, BindingGPRSPrinterActivity.class);
			intent.putExtra("name", deviceName.getText().toString());
			intent.putExtra("mac", gprsMac);
			intent.putExtra("scanGprsInfo", scanGprsInfo);
			this.startActivityForResult(intent, 102);
		}
			break;
		case DIALOG_ID_GPRS_EXCEPTION: {
			// 仅绑定WIFI模块

			Intent intent = new Intent(context, BindingWIFIPrinterActivity.class);
			intent.putExtra("name", deviceName.getText().toString());
			intent.putExtra("mac", wifiMac);
			intent.putExtra("scanResult", scanWifiInfo);
			this.startActivityForResult(intent, 102);
		}
			break;
		case DIALOG_ID_MODE_EXCEPTION:
			// With both modules at zero there is nothing to bind, so the only button closes the
			// screen.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Success from either single-module activity, request 102, finishes this one with
		// RESULT_OK too.
		if (resultCode == RESULT_OK && requestCode == 102)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
}
