/*
 * Runs a test screen for a Wi-Fi printer. It reads a terminal description passed as JSON in the
 * launching intent, shows its name and one or two identifiers, and offers three actions that post
 * JSON to the server through OkGo. A test print builds ESC/POS text, adds paper feed based on the
 * cutter settings, and sends the joined data; a clear request asks the server to flush the
 * printer's buffer. Setting the volume takes two steps: a choice dialog stores the pick in the
 * selectItem and defItem fields, then a version query runs, and only a reported version of "05"
 * leads to the volume request.
 */
package com.PelbeVan.print.wifiprint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.adapter.PrinterBindingListAdapter;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.DeviceVersionBean;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.remoteDao.WifiPrintDao;
import com.PelbeVan.print.util.JsonUtil;
import com.PelbeVan.print.util.MyDataSave;
import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.BaseSwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WifiPrintTestActivity extends BaseSwipeBackActivity {

    /**
     * xUtils injection binds these view fields inside onCreate, so they stay null until
     * x.view().inject(this) has run.
     */
    @ViewInject(R.id.test)
    private Button test;
    @ViewInject(R.id.clear)
    private Button clear;
    @ViewInject(R.id.setVolume)
    private Button setVolume;

    @ViewInject(R.id.deviceName)
    private TextView deviceName;
    @ViewInject(R.id.deviceId1)
    private TextView deviceId1;
    @ViewInject(R.id.deviceId2)
    private TextView deviceId2;

    private WifiPrintDao wifiPrintDao;

    /**
     * Stays null when the intent has no "data" extra; the click handler checks it before building
     * any request.
     */
    private TerminalVo terminalVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_print_test);
        // Must come after setContentView so the injected ids resolve against the inflated layout.
        x.view().inject(this);
        wifiPrintDao = new WifiPrintDao(context);

        String data = getIntent().getStringExtra("data");
        LogUtil.e("huang===========" + data);
        if (data != null){
            terminalVo = new Gson().fromJson(data, TerminalVo.class);
            deviceName.setText(terminalVo.getDeviceName());
            // terminalIds is a comma-separated list. With two or more entries, the first is shown
            // with ':' separators and the second with '-', so "A,B" fills both views; a single
            // entry hides deviceId2, and entries past the second are ignored.
            if (!TextUtils.isEmpty(terminalVo.getTerminalIds())){
                String[] split = terminalVo.getTerminalIds().split(",");
                if (split.length > 1) {
                    deviceId1.setText(PrinterBindingListAdapter.getMacFormat(split[0], ":"));
                    deviceId2.setText(PrinterBindingListAdapter.getMacFormat(split[1], "-"));
                    deviceId2.setVisibility(View.VISIBLE);
                }else {
                    deviceId1.setText(PrinterBindingListAdapter.getMacFormat(split[0], ":"));
                    deviceId2.setVisibility(View.GONE);

                }
            }
        }
    }


    /**
     * One xUtils click handler serves all three buttons. It builds an AppPrintBean with the
     * logged-in user id and the terminal's ids, then branches on the view id; the request maps
     * take their "deviceMasterId" value from getDeviceId().
     */
    @Event({R.id.test, R.id.clear, R.id.setVolume})
    private void viewClick(View v) {
        if (terminalVo == null) {
            showToastLong("");
            return;
        }
        AppPrintBean appPrintBean = new AppPrintBean();
        appPrintBean.setUserInfoId(new MyDataSave(context).getLoginUser().getUserId());
        appPrintBean.setDeviceId(terminalVo.getDeviceId());
        appPrintBean.setDeviceMasterId(terminalVo.getDeviceMasterId());
        if (v.getId() == R.id.test) {
            if (terminalVo == null) {
                showToastLong("");
                return;
            }
            // The first command holds the test content; escToData turns it into a string chunk
            // that is appended to the bean's list.
            EscCommand esc = new EscCommand();// 一个打印对象
            esc.addText("");
            esc.addUserCommand(new byte[]{});
            appPrintBean.addData(AppPrintBean.escToData(esc));
            showProgressDialog("正在提交打印数据, 请稍后...", true);
            try {
                // With a cutter, two CRLF pairs are added. Otherwise cutterLine CRLFs are added,
                // so 3 gives "\r\n" three times and 0 or less adds nothing. Any exception here is
                // swallowed, and the print is then sent without feed.
                if (SettingsActivity.isCutter(context)) {
                    esc = new EscCommand();// 一个打印对象
                    esc.addText("\r\n\r\n");
                    esc.addUserCommand(new byte[]{});
                    appPrintBean.addData(AppPrintBean.escToData(esc));
                } else {
                    int cutterLine = SettingsActivity.getCutterLine(MainActivity.context);
                    if (cutterLine > 0) {
                        EscCommand feed = new EscCommand();// 一个打印对象
                        for (int i = 0; i < cutterLine; i++) {
                            feed.addText("\r\n");
                        }
                        appPrintBean.addData(AppPrintBean.escToData(feed));
                    }
                }
            } catch (Exception ex) {
            }
            // Chunks are joined in the order they were added, content first and feed second, so
            // the request carries them as one "datas" value.
            String datas = "";
            for (String data : appPrintBean.getDatas()) {
                datas += data;
            }
            Map<String, String> maps = new HashMap<>();
            maps.put("userInfoId", "" + appPrintBean.getUserInfoId());
            maps.put("deviceMasterId", "" + appPrintBean.getDeviceId());
            maps.put("datas", "" + datas);
            maps.put("dataType", "" + 0);
            // tag(this) lets OkGo cancel this screen's requests by tag; the map is sent as a JSON
            // body, not as a form or multipart.
            OkGo.<BaseResult<EmptyBean>>post(Urls.PRINTTEST_URL)
                    .tag(this)
                    .upJson(JsonUtil.obj2json(maps))
                    .isMultipart(false)
                    .execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
                        @Override
                        public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                            dismissProgressDialog();
                            BaseResult<EmptyBean> body = response.body();
                            // Shows the server message whether or not success is set.
                            showToastLong(body.message);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Response<BaseResult<EmptyBean>> response) {
                            dismissProgressDialog();
                            showToastLong("");
                        }
                    });
        } else if (v.getId() == R.id.clear) {
            showProgressDialog("正在提交数据, 请稍后...", true);
            Map<String, String> maps = new HashMap<>();
            maps.put("userInfoId", "" + appPrintBean.getUserInfoId());
            maps.put("deviceMasterId", "" + appPrintBean.getDeviceId());
            OkGo.<BaseResult<EmptyBean>>post(Urls.FLUSHBUFFER_URL)
                    .tag(this)
                    .upJson(JsonUtil.obj2json(maps))
                    .isMultipart(false)
                    .execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
                        @Override
                        public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                            dismissProgressDialog();
                            BaseResult<EmptyBean> body = response.body();
                            if (body.success) {
                                showToastLong("打印任务已清空");
                                // Disables the clear button for five seconds after a successful
                                // flush.
                                disableBriefly(clear);
                            } else {
                                showToastLong(body.message);
                            }
                        }

                        @Override
                        public void onError(Response<BaseResult<EmptyBean>> response) {
                            dismissProgressDialog();
                            showToastLong("");
                        }
                    });
        } else if (v.getId() == R.id.setVolume) {
            selectVolume();
        }
    }

    /**
     * Disables the view at once and re-enables it 5000 ms later through the handler, so taps in
     * that window are ignored. The delayed Runnable captures the view.
     */
    private void disableBriefly(View view) {
        view.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 5000);
    }

    /**
     * Shows a four-choice volume dialog. The checked row is the stored volumeValue used directly
     * as a row index, or 1 when none is stored, so a stored 2 checks the row labelled "3". Taps
     * update the defItem and selectItem fields, and confirming starts checkDeviceVersion.
     */
    private void selectVolume() {
        if (terminalVo == null) {
            return;
        }
        final String[] items = {"1", "2", "3", "4"};
        defItem = terminalVo.getVolumeValue() != null ? terminalVo.getVolumeValue() : 1;
        selectItem = String.valueOf(defItem);
        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(context);
        listDialog.setTitle("");
        listDialog.setSingleChoiceItems(items, defItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                defItem = which;
                // Converts the label back to a zero-based value: tapping "3" (which = 2) stores
                // "2", so selectItem always equals the tapped row index.
                selectItem = String.valueOf(Integer.parseInt(items[which]) - 1);
            }
        });

        listDialog.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Passes the field as it is when confirm is pressed. If no row was tapped, it still
               // holds the value set from defItem.
               checkDeviceVersion(selectItem);
            }
        });
        listDialog.setNegativeButton("", null);
        listDialog.create().show();
    }

    /**
     * Asks the server for the device's version and goes on to the volume request only when that
     * version equals "05". A successful reply with another version shows a toast, and a reply with
     * success false shows nothing. No progress dialog is shown for this query. Integer.valueOf on
     * selectItem always gets digits on this path.
     */
    private void checkDeviceVersion(String selectItem) {
        AppPrintBean appPrintBean = new AppPrintBean();
        appPrintBean.setUserInfoId(new MyDataSave(context).getLoginUser().getUserId());
        appPrintBean.setDeviceMasterId(terminalVo.getDeviceMasterId());
        appPrintBean.setDeviceId(terminalVo.getDeviceId());
        appPrintBean.setVolumeValue(Integer.valueOf(selectItem));

        final Map<String, String> maps = new HashMap<>();
        maps.put("userInfoId", "" + appPrintBean.getUserInfoId());
        maps.put("deviceMasterId", "" + appPrintBean.getDeviceId());
        OkGo.<BaseResult<DeviceVersionBean>>post(Urls.GETVERSION_URL)
                .tag(this)
                .upJson(JsonUtil.obj2json(maps))
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<DeviceVersionBean>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<DeviceVersionBean>> response) {
                        BaseResult<DeviceVersionBean> body = response.body();
                        if (body.success) {
                            if ("05".equals(body.data.getVersion())) {
                                // Reads the field, not the parameter; both hold the same value
                                // when the call comes from the dialog.
                                postSelectVolume(WifiPrintTestActivity.this.selectItem);
                            }else {
                                showToastLong("");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<DeviceVersionBean>> response) {
                        showToastLong("");
                    }
                });
    }

    /**
     * Posts the chosen zero-based volume with the user and device ids. On success it disables the
     * clear button for five seconds; on failure it shows the server message.
     */
    private void postSelectVolume(String selectItem) {
        AppPrintBean appPrintBean = new AppPrintBean();
        appPrintBean.setUserInfoId(new MyDataSave(context).getLoginUser().getUserId());
        appPrintBean.setDeviceMasterId(terminalVo.getDeviceMasterId());
        appPrintBean.setDeviceId(terminalVo.getDeviceId());
        appPrintBean.setVolumeValue(Integer.valueOf(selectItem));
        // Both callbacks below dismiss this progress dialog, whatever the outcome.
        showProgressDialog("正在提交数据, 请稍后...", true);
        final Map<String, String> maps = new HashMap<>();
        maps.put("volumeValue", "" + appPrintBean.getVolumeValue());
        maps.put("userInfoId", "" + appPrintBean.getUserInfoId());
        maps.put("deviceMasterId", "" + appPrintBean.getDeviceId());
        OkGo.<BaseResult<EmptyBean>>post(Urls.SETVOLUME_URL)
                .tag(this)
                .upJson(JsonUtil.obj2json(maps))
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        BaseResult<EmptyBean> body = response.body();
                        if (body.success) {
                            showToastLong("");
                            disableBriefly(clear);
                        } else {
                            showToastLong(body.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        showToastLong("");
                    }
                });
    }

    // selected item
    private String selectItem = "1";
    // selected by default
    private int defItem = 0;
}
