/*
 * Builds the printer settings screen from an XML preference resource and keeps a cutter switch and
 * its paper-feed line count in step with a cutter config held on the server. onAttach has to run
 * first, because it supplies the context, local store and logged-in user that onCreate and both
 * network calls read. onCreate wires the preference listeners and then calls initData, which
 * fetches the config into the cutter field. saveSwitch posts changes back, but only after that
 * field has been filled. The print-target and image-printing preferences change only titles,
 * summaries or their own state and make no requests.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.PelbeVan.print.remoteDao.UserDao;
import com.mivonia.base.service.CheckUpdateService;
import com.PelbeVan.print.util.JsonUtil;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.MyToast;

import java.util.HashMap;
import java.util.Map;

public class SettingsPreferenceFragment extends PreferenceFragment {

    private ListPreference printTarget;
    private Context context;
    private MyDataSave dataSave;
    private User loginUser;
    private UserDao userDao;
    private SwitchPreference cloudPrintImage;
    private SwitchPreference playOrderHint;
    private SwitchPreference keyCutter;
    private EditTextPreference keyCutterLine;
    /**
     * Reassigned by each request, so each callback dismisses whichever dialog was created most
     * recently.
     */
    private ProgressDialog progressDialog;
    /**
     * Server cutter config, null until initData succeeds, and saveSwitch returns at once while it
     * is null; status 0 means the cutter switch is on, any other value means off.
     */
    private SystemConfigVo cutter;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.context = activity;
        dataSave = new MyDataSave(activity);
        userDao = new UserDao(activity);
        loginUser = dataSave.getLoginUser();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 载入xml文件
        addPreferencesFromResource(R.xml.settings_preferences);
        PreferenceScreen checkUpdate = (PreferenceScreen) this.getPreferenceScreen().findPreference("check_update");
        checkUpdate.setSummary("当前版本: 2.1.39");
        // A click starts CheckUpdateService with checkFlag 1; returning true marks the click as
        // handled.
        checkUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MyToast.showToastLong(getActivity(),"正在检查更新, 请稍后...");
                Intent intent = new Intent(getActivity(), CheckUpdateService.class);
                intent.putExtra("checkFlag", 1);
               getActivity().startService(intent);
                return true;
            }
        });


        printTarget = (ListPreference) this.getPreferenceScreen().findPreference("print_target");
        updatePrintTargetText(printTarget.getValue());
        // newValue is used instead of getValue because the stored value is still the old one while
        // this callback runs; returning true lets the change be saved.
        printTarget.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updatePrintTargetText(newValue.toString());
                return true;
            }
        });


        cloudPrintImage = (SwitchPreference) this.getPreferenceScreen().findPreference("cloud_print_image");
        // Turning the switch on is refused by returning false, and tipFlow's dialog decides
        // instead; its confirm button calls setChecked directly, which does not pass back through
        // this listener. Turning it off is accepted.
        cloudPrintImage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = (boolean) newValue;
               if (isChecked == true) {
                   tipFlow();
                    return false;
                }
                return true;
            }
        });
        //圖片小票打印,默认不勾选
        cloudPrintImage.setChecked(false);
        // The switch is forced off and then removed, so it never appears on this screen.
        getPreferenceScreen().removePreference(cloudPrintImage);
        playOrderHint = (SwitchPreference) this.getPreferenceScreen().findPreference("play_order_hint");

        keyCutterLine = (EditTextPreference) this.getPreferenceScreen().findPreference("key_cutter_line");
        // Runs only for user edits after onCreate has finished, so keyCutter, which is assigned
        // further down, is set by then.
        keyCutterLine.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String s = newValue.toString();
                // An empty entry becomes "0" in both the stored text and the summary, e.g.
                // clearing the field shows "(0)" and sends paperWalk "0".
                if (s.length() == 0) {
                    s = "0";
                    keyCutterLine.setText("0");
                }
                keyCutterLine.setSummary("打印结束继续走纸(" + s + ")行");
                saveSwitch(keyCutter.isChecked(), s);
                return true;
            }
        });
        // The startup summary comes from the locally saved text, with empty shown as 0; a
        // successful initData overwrites it with the server value.
        String s = keyCutterLine.getText().toString();
        if (s.length() == 0) {
            s = "0";
        }
        keyCutterLine.setSummary("打印结束继续走纸(" + s + ")行");

        keyCutter = (SwitchPreference) this.getPreferenceScreen().findPreference("key_cutter");
        // Checking the cutter hides the line-count item and unchecking shows it again; either way
        // the new state and the current line text are sent to the server.
        keyCutter.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = (boolean) newValue;
                if (isChecked)
                    getPreferenceScreen().removePreference(keyCutterLine);
                else
                    getPreferenceScreen().addPreference(keyCutterLine);
                saveSwitch(isChecked, keyCutterLine.getText().toString());
                return true;
            }
        });
        // Hides the line-count item at startup; initData later sets its visibility again from the
        // server status.
        if (keyCutter.isEnabled()) {
            getPreferenceScreen().removePreference(keyCutterLine);
        }

        initData();
    }

    /**
     * A value ending in "Bluetooth" selects the Bluetooth texts; every other value selects the
     * WIFI/GPRS texts.
     */
    private void updatePrintTargetText(String target) {
        if (target.endsWith("Bluetooth")) {
            printTarget.setTitle("蓝牙打印机");
            printTarget.setSummary("文字、图片、小票通过蓝牙打印机打印");
        } else {
            printTarget.setTitle("WIFI或GPRS打印机");
            printTarget.setSummary("文字、图片、小票通过WIFI或GPRS打印机打印\nGPRS不支持图片打印");
        }
    }


    /**
     * Outside touches cannot close the dialog, so the user must pick a button; "取消" has no handler
     * and leaves the switch off.
     */
    private void tipFlow() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_alert)
                .setTitle("提示")
                .setMessage("启用此功能可能耗费大量流量\n是否确认开启?")
                .setPositiveButton("确认启用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cloudPrintImage.setChecked(true);
                    }
                }).setNegativeButton("取消", null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void initData() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中,请稍后...");
        // Stays up until onSuccess or onError dismisses it.
        progressDialog.show();
        SystemConfigVo configVo = new SystemConfigVo();
        configVo.setUserInfoId(loginUser.getUserId());

        Map<String, String> map = new HashMap<>();
        map.put("userId", loginUser.getUserId() + "");
        // Posts the JSON body {"userId": id} to GETCUTSWITCH_URL, tagged with this fragment.
        PostRequest<BaseResult<SystemConfigVo>> request = OkGo.<BaseResult<SystemConfigVo>>post(Urls.GETCUTSWITCH_URL).tag(this).upJson(JsonUtil.obj2json(map)).isMultipart(false);
        request.execute(new DialogCallback<BaseResult<SystemConfigVo>>(null) {
            @Override
            public void onSuccess(Response<BaseResult<SystemConfigVo>> response) {
                progressDialog.dismiss();
                BaseResult<SystemConfigVo> rst = response.body();
                if (rst.success) {
                    SystemConfigVo info = rst.data;
                    progressDialog.dismiss();
                    cutter = info;
                    // Status 0 checks the switch and any other value unchecks it; setChecked and
                    // setText do not call the change listeners, so loading the config does not
                    // trigger saveSwitch.
                    keyCutter.setChecked(info.getStatus() == 0);
                    keyCutterLine.setText(info.getAttrValue1());
                    keyCutterLine.setSummary("打印结束继续走纸(" + info.getAttrValue1() + ")行");
                    // Same visibility rule as the keyCutter listener: the line count is shown only
                    // while the cutter is off.
                    if (keyCutter.isChecked()) {
                        getPreferenceScreen().removePreference(keyCutterLine);
                    } else {
                        getPreferenceScreen().addPreference(keyCutterLine);
                    }
                } else {
                    // The server's message is shown and cutter stays null, so later edits on this
                    // screen are not saved.
                    MyToast.showToastShort(context, rst.message);
                }
            }

            @Override
            public void onError(Response<BaseResult<SystemConfigVo>> response) {
                MyToast.showToastShort(context, "网络异常,请检查网络!");
                progressDialog.dismiss();

            }
        });

    }


    /**
     * Returns null until initData has loaded the config.
     */
    public SystemConfigVo getCutterConfig() {
        return cutter;
    }


    /**
     * Example: cut true with line "3" stores status 0 and attrValue1 "3" in cutter, then posts cut
     * "0" and paperWalk "3". The cached cutter is updated before the request, so it keeps the new
     * values even if the save fails. userInfoId and userId both carry the same user id.
     */
    public void saveSwitch(boolean cut, final String line) {
        if (cutter == null)
            return;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("保存中,请稍后...");
        progressDialog.show();
        cutter.setUserInfoId(loginUser.getUserId());
        cutter.setStatus(cut ? 0 : 1);
        cutter.setAttrValue1(line);

        Map<String, String> map = new HashMap<>();
        map.put("userInfoId", loginUser.getUserId() + "");
        map.put("userId", loginUser.getUserId() + "");
        map.put("cut", (cut ? 0 : 1) + "");
        map.put("paperWalk", line + "");
        PostRequest<BaseResult<EmptyBean>> request = OkGo.<BaseResult<EmptyBean>>post(Urls.SAVECUTSWITCH_URL).tag(this).upJson(JsonUtil.obj2json(map)).isMultipart(false);
        request.execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
            @Override
            public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                progressDialog.dismiss();
                BaseResult<EmptyBean> rst = response.body();
                // A success reply shows "保存成功"; otherwise the server message is shown.
                if (rst.success) {
                    progressDialog.dismiss();
                    MyToast.showToastShort(context, "保存成功");
                } else {
                    MyToast.showToastShort(context, rst.message);
                }
            }

            @Override
            public void onError(Response<BaseResult<EmptyBean>> response) {
                // Network failure leaves the cached cutter holding the unsaved values.
                MyToast.showToastShort(context, "保存失败,再试试!");
                progressDialog.dismiss();
            }
        });


    }
}
