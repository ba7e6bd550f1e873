package com.mivonia.base.base;

/**
 * 可滑动返回界面的基类; 界面功能都来自 BaseActivity
 */
public class BaseSwipeBackActivity extends BaseActivity {
}
