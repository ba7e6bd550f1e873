/*
 * Shows a non-cancelable dialog announcing a new version, parsed from the JSON "version" extra,
 * and hands off to AppUpdateActivity when the user taps update. The isUpdate flag links the button
 * handler and onPause: if the activity pauses before that tap, a delayed call forces the same
 * hand-off. gotoUpdate passes the parsed Version on as url, appURL, HTML content and re-serialized
 * JSON, then finishes this activity.
 */
package com.mivonia.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.Version;

/**
 * 提示更新dialog
 */
public class APPUpdateTipsActivity extends Activity {
    /**
     * Set when the prompted update is mandatory: MainActivity reads it and does not start while it is true.
     */
    public static boolean dontStart = false;

    private Context context;

    private Version version;
    private String content;
    private String json;

    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        json = getIntent().getStringExtra("version");
        // With no extra, nothing is parsed or shown, version stays null and dontStart keeps its
        // previous value.
        if (json == null)
            return;
        version =new  Gson().fromJson(json, Version.class);
        dontStart = version.isMandatory();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(com.mivonia.base.R.drawable.ic_new_version);
        builder.setTitle(getStringI18n("发现新版本"));
        String versionName = version.getVersionName();
        // Newlines become HTML breaks, so "a\nb" turns into "a<br/>b"; only the forwarded content
        // extra uses this, since the dialog message shows just the version name.
        content = version.getUpdateContent().replaceAll("\n", "<br/>");
        builder.setMessage(String.format("%s: %s\r\n%s", getStringI18n("检测到新版本"), versionName,getStringI18n("请使用最新版本")));
        builder.setPositiveButton(getStringI18n("更新"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isUpdate = true;
                gotoUpdate();
            }
        });
        // Together with setCanceledOnTouchOutside(false) and the empty onBackPressed, this leaves
        // the update button as the only way out of the dialog.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private String getStringI18n(String name) {
        // Falls back to the Chinese key itself when no language utility is set.
        return MyApplication.languageUtil != null ? MyApplication.languageUtil.getString(name) : name;
    }

    private void gotoUpdate() {
        Intent intent = new Intent(getBaseContext(), AppUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", version.getUrl());
        intent.putExtra("appURL", version.getAppURL());
        intent.putExtra("content", content);
        intent.putExtra("version", new Gson().toJson(version));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 未点击更新就离开页面时，延时后强制进入更新页面
        if (!isUpdate) {
            // The button sets isUpdate before calling gotoUpdate, so the pause caused by that
            // hand-off does not schedule a second one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoUpdate();
                }
            },1000);
        }
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
