/*
 * Builds the settings tab by routing every row's click through one listener that opens the
 * password, settings, guide and help screens, opens a buy link externally, or asks to log out. A
 * badge reading "1" sits on the settings row and is shown only while dataSave reports new settings
 * tips. getBadgeCount reports that same flag to the host as 0 or 1. Confirmed logout clears the
 * stored user and permission flag, then swaps the host activity for the login screen.
 */
package com.PelbeVan.print.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.ChangePasswordActivity;
import com.PelbeVan.print.activity.HelpActivity;
import com.PelbeVan.print.activity.LoginActivity;
import com.PelbeVan.print.activity.NoviceActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.base.BaseFragment;
import com.mivonia.view.BadgeView;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_settings_fragment)
public class SettingsFragment extends BaseFragment {

    private ImageView settingsBuy;
    private TextView novice;
    private TextView security;
    private TextView helpFeedback;
    private TextView settings;
    private TextView exitLogin;
    private BadgeView settingsBadgeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_settings_fragment);
    }

    /**
     * Resolves each clickable view and attaches the shared listener. The badge is attached to the
     * settings text view, so that view must be looked up before the badge is created.
     */
    @Override
    public void initView() {
        security = (TextView) findViewById(R.id.security);
        security.setOnClickListener(clickListener);

        helpFeedback = (TextView) findViewById(R.id.helpFeedback);
        helpFeedback.setOnClickListener(clickListener);

        novice = (TextView) findViewById(R.id.novice);
        novice.setOnClickListener(clickListener);

        exitLogin = (TextView) findViewById(R.id.exitLogin);
        exitLogin.setOnClickListener(clickListener);

        settingsBuy = (ImageView) findViewById(R.id.settingsBuy);
        settingsBuy.setOnClickListener(clickListener);

        settings = (TextView) findViewById(R.id.settings);
        settings.setOnClickListener(clickListener);
        settingsBadgeView = new BadgeView(context, settings);
        settingsBadgeView.setText("1");

        // Visibility follows the stored tips flag only when the views are set up. onResume does
        // not check the flag again.
        if (dataSave.getNewSettingsTips()) {
            settingsBadgeView.show();
        } else {
            settingsBadgeView.hide();
        }
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed fall through the switch and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.security:
                    Intent it = new Intent(context, ChangePasswordActivity.class);
                    startActivity(it);
                    break;
                case R.id.settings:
                    it = new Intent(context, SettingsActivity.class);
                    startActivity(it);
                    // This only hides the badge in this view. Nothing here changes the stored
                    // flag, so getBadgeCount still returns whatever dataSave reports.
                    settingsBadgeView.hide();
                    break;
                case R.id.novice:
                    it = new Intent(context, NoviceActivity.class);
                    startActivity(it);
                    break;
                case R.id.helpFeedback:
                    it = new Intent(context, HelpActivity.class);
                    startActivity(it);
                    break;
                case R.id.exitLogin:
                    tipExitLogin();
                    break;
                case R.id.settingsBuy:
                    // A generic VIEW intent lets the system choose a handler for the URL from
                    // string resources. startActivity throws ActivityNotFoundException if no app
                    // can open it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri buyUrl = Uri.parse(getString(R.string.url_settings_buy));
                    intent.setData(buyUrl);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Asks for confirmation first. The negative button has a null listener, so it only dismisses
     * the dialog.
     */
    public void tipExitLogin() {
        AlertDialog dlg = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_exit)
                .setTitle("提示")
                .setMessage("确定要退出登录吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataSave.setLoginUser(null);
                        dataSave.saveUserInfo(null);
                        // commit() writes synchronously, so the cleared permission flag is stored
                        // before the login screen starts.
                        Application.sp.edit().putBoolean("hasPermissions", false).commit();
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host activity keeps Back from returning to screens that
                        // belong to the logged-out user.
                        getActivity().finish();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dlg.show();
    }

    /**
     * Maps the tips flag to 1 or 0, matching the single "1" the badge shows.
     */
    @Override
    public int getBadgeCount() {
        if (dataSave.getNewSettingsTips()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
