/*
 * Gates the app behind a one-time authorization dialog that must be accepted before SDKs are
 * initialized and the splash screen opens. A launcher start that lands on top of an existing task
 * finishes straight away. Acceptance is stored as the "isAuth" flag in Application.sp. When the
 * flag is set, the dialog is skipped. Otherwise a dialog that cannot be dismissed is shown, where
 * yes stores the flag and continues and no finishes the activity.
 */
package com.PelbeVan.print.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.Application;
import com.mivonia.base.base.BaseActivity;

public class StartAuthActivity extends BaseActivity {

	private TextView versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 若当前Activity不是Task的根部且是从桌面图标启动的，
		 * 直接结束自身，回到该Task中现存的Activity，避免应用被重复启动。
		 */
		if (!isTaskRoot()) {
			Log.i("start", "isTaskRoot == false, 当前类不是该Task的根部");
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& Intent.ACTION_MAIN.equals(action)) {
					finish();
					Log.i("start", "当前类是从桌面启动的, 直接打开该Task中现存的Activity");
					return;
				}
			}
		}
		// Once accepted, every later launch goes straight to gotoStart without showing a layout.
		if (Application.sp.getBoolean("isAuth", false)) {
			gotoStart();
			return;
		}
		setContentView(R.layout.start_auth);
		versionCode = (TextView) findViewById(R.id.versionCode);
		versionCode.setText(application.getSystemVersionName());
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_auth, null);
		
		final Dialog authDialog = new Dialog(context, R.style.DefaultDialog);
		
		TextView yesView = (TextView) contentView.findViewById(R.id.tv_yes);
		TextView noView = (TextView) contentView.findViewById(R.id.tv_no);
		
		authDialog.setContentView(contentView);
		yesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is committed before gotoStart, so it is already stored when the SDKs
				// are initialized.
				Application.sp.edit().putBoolean("isAuth", true).commit();
				authDialog.dismiss();
				gotoStart();
			}
		});
		
		noView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		authDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, including back. Together with the two
				// non-cancelable settings below, the dialog can only be closed through its two
				// buttons.
				return true;
			}
		});
		authDialog.setCancelable(false);
		authDialog.setCanceledOnTouchOutside(false);
		authDialog.show();
		
	}
	
	private void gotoStart() {
		// Both paths into this method follow a stored acceptance, so SDK initialization never
		// happens before the user agrees.
		Application.initSdk();
		startActivity(new Intent(context,StartActivity.class));
		finish();
	}
	
}
