/*
 * Static screen that only inflates the company introduction layout and sets its Chinese and
 * English titles; it loads no data and handles no input.
 */
package com.PelbeVan.print.activity;

import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.MySwipeBackActivity;

/**
 * 公司介绍
 */
public class CompanyIntroductionActivity extends MySwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_introduction);
        initTitle("公司介绍", "COMPANY INTRODUCTION");
    }
}
