/*
 * Shows the troubleshooting screen, which only sets its layout and a title given in Chinese and
 * English.
 */
package com.PelbeVan.print.activity;

import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.MySwipeBackActivity;

/**
 * 疑难解答
 */
public class TroubleshootingActivity extends MySwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);
        initTitle("疑难解答","TROUBLESHOOTING");
    }
}
