/*
 * Shows the about page with the system version name, and opens the language list after five taps
 * on that version label.
 */
package com.mivonia.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivonia.base.base.BaseSwipeBackActivity;

public class AboutUsActivity extends BaseSwipeBackActivity {
	private int clickCount;
	private TextView versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mivonia.base.R.layout.base_about_us);

		versionCode = findViewById(com.mivonia.base.R.id.versionCode);
		versionCode.setText(application.getSystemVersionName());
		// 连续点击版本号5次进入语言列表
		versionCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter is reset to zero when it reaches five, so every fifth tap opens the
				// language list; the count is never reset at any other point.
				clickCount++;
				if (clickCount >= 5) {
					clickCount = 0;
					gotoLanguage();
				}
			}
		});
	}

	private void gotoLanguage() {
		startActivity(new Intent(context, LanguageListActivity.class));
	}
}
