/*
 * Shows the usage help screen; xUtils event injection binds clicks on the feedBack view to opening
 * FeedbackActivity.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.MySwipeBackActivity;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class HelpActivity extends MySwipeBackActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initTitle("使用帮助", "HOW TO USE");
		// Injection runs after setContentView, so the @Event binding can find R.id.feedBack in the
		// inflated layout.
		x.view().inject(this);
	}
	
	@Event({R.id.feedBack})
	private void viewClick(View v) {
		gotoFeedBackActivity();
	}
	
	private void gotoFeedBackActivity() {
		Intent intent = new Intent(context, FeedbackActivity.class);
		startActivity(intent);
	}
}
