package com.PelbeVan.print.wifiprint;

import android.os.Bundle;

import com.PelbeVan.print.R;
import com.mivonia.base.base.BaseSwipeBackActivity;

/**
 * Static page explaining how to bind a cloud printer and receive takeaway orders; the text lives in
 * the layout.
 */
public class OperatingInstructionsActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_instructions);
    }
}
