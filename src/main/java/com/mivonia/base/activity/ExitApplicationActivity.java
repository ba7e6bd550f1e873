/*
 * Finishes itself as soon as it is created, so starting it shows nothing.
 */
package com.mivonia.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 退出
 */
public class ExitApplicationActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
