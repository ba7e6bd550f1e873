/*
 * Shows the activity_privacy layout in a swipe-back screen and runs xUtils view injection on it.
 */
package com.PelbeVan.print.activity;

import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.MySwipeBackActivity;

import org.xutils.x;

public class PrivacyActivity extends MySwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        x.view().inject(this);
    }


}
