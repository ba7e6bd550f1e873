/*
 * Lets the logged-in user turn automatic order printing on or off on the server, and choose
 * locally whether Bluetooth printers are used. On start initData fetches the server setting. Only
 * after that reply, whether it succeeds, fails or errors, does initEvent attach the click handler
 * that submits the switch state through updateStatus; turning the switch off asks for confirmation
 * first. serverVo records that a setting was loaded, and updateStatus reloads instead of
 * submitting while it is null. The Bluetooth choice lives only in default SharedPreferences under
 * "bluetooth_printer_order".
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.PelbeVan.print.remoteDao.OrderDao;
import com.PelbeVan.print.util.JsonUtil;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.base.BaseSwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderSettingsActivity extends BaseSwipeBackActivity {

    @ViewInject(R.id.orderSwitch)
    private Switch orderSwitch;

    @ViewInject(R.id.printerSwitch)
    private Switch printerSwitch;

    @ViewInject(R.id.printerDesc)
    private TextView printerDesc;

    private OrderDao orderDao;
    private User loginUser;

    /**
     * Set only by a successful load; it stays null after a failed one.
     */
    private SystemConfigVo serverVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_settings);
        x.view().inject(this);

        orderDao = new OrderDao(context);
        loginUser = new MyDataSave(context).getLoginUser();

        initData();

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when nothing has been saved yet.
        boolean bluetoothPrinterEnable = sharedPreferences.getBoolean("bluetooth_printer_order", true);

        printerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    printerDesc.setText("通过蓝牙、WIFI或GPRS打印机打印订单");
                } else {
                    printerDesc.setText("仅通过WIFI或GPRS打印机打印订单");
                }

                // commit() writes synchronously. Every change of the switch is saved at once,
                // including the restore below when that changes the state.
                sharedPreferences.edit().putBoolean("bluetooth_printer_order", isChecked).commit();
            }
        });

        // Set after the listener is attached, so the description text follows the saved value when
        // it differs from the switch's layout state.
        printerSwitch.setChecked(bluetoothPrinterEnable);

    }

    /**
     * Confirmation shown when the user turns automatic printing off. Confirming submits the
     * unchecked state. Declining re-checks the switch without any request, because setChecked does
     * not fire the click listener.
     */
    private void tips(){
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_alert)
                .setTitle("提示")
                .setMessage(getString(R.string.order_switch))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateStatus();
                    }
                })
                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderSwitch.setChecked(true);
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void initEvent() {
        // Uses a click listener rather than a checked-change listener, so the setChecked calls in
        // initData and tips never trigger submissions. By the time onClick runs, the switch
        // already shows its new state.
        orderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderSwitch.isChecked()){
                    updateStatus();
                }else{
                    tips();
                }
            }
        });
    }

    private void initData() {
        showProgressDialog("正在获取数据, 请稍后...", true);

        SystemConfigVo systemConfigVo = new SystemConfigVo();
        systemConfigVo.setUserInfoId(loginUser.getUserId());

        Map<String, String> mapJson = new HashMap<String, String>();
        mapJson.put("userInfoId", "" + loginUser.getUserId());
        mapJson.put("userId", "" + loginUser.getUserId());

        JSONObject jsonObject = new JSONObject(mapJson);

        OkGo.<BaseResult<SystemConfigVo>>post(Urls.GETAUTOORDERSTATUS_URL).tag(this).upJson(jsonObject.toString()).isMultipart(false)
                .execute(new DialogCallback<BaseResult<SystemConfigVo>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<SystemConfigVo>> response) {
                        dismissProgressDialog();
                        BaseResult<SystemConfigVo> baseResult = response.body();
                        SystemConfigVo config = baseResult.data;
                        if (baseResult.success && config != null) {
                            // The server's autoPrinting value is inverted for display: 0 shows the
                            // switch on, and any other value shows it off.
                            orderSwitch.setChecked(config.getAutoPrinting() == 0);
                            serverVo = config;

                            // Events are attached on every outcome, so the switch still responds
                            // after a failed load. Each later initData call attaches again,
                            // replacing the previous listener.
                            initEvent();
                        } else {
                            showToastLong(baseResult.message);
                            initEvent();
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<SystemConfigVo>> response) {
                        dismissProgressDialog();
                        initEvent();
                    }
                });
    }

    private void updateStatus() {
        // Without a loaded setting nothing is sent: the tap only starts a new load, and the user
        // must click again.
        if(serverVo == null){
            initData();
            return;
        }

        showProgressDialog("正在提交数据, 请稍后...", true);
        Map<String, String> map = new HashMap<String, String>();
        // The inverse of the mapping used when loading: checked gives 1 ^ 1 = 0, and unchecked
        // gives 1 ^ 0 = 1.
        map.put("autoPrinting", "" + (1 ^ (orderSwitch.isChecked() ? 1 : 0)));
        map.put("userId", "" + loginUser.getUserId());
        String json = JsonUtil.obj2json(map);

        OkGo.<BaseResult<SystemConfigVo>>post(Urls.CONFIGAUTOORDER_URL).tag(this).upJson(json).isMultipart(false).
                execute(new DialogCallback<BaseResult<SystemConfigVo>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<SystemConfigVo>> response) {
                        dismissProgressDialog();
                        BaseResult baseResult = response.body();
                        if (baseResult.success) {
                            dismissProgressDialog();
                            showToastLong("保存成功");
                        } else {
                            showToastLong(baseResult.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<SystemConfigVo>> response) {
                        dismissProgressDialog();
                        showToastLong("保存失败");
                    }
                });
    }
}
