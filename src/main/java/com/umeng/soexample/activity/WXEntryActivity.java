/*
 * Empty subclass that exposes the Umeng WeChat callback activity in this package.
 */
package com.umeng.soexample.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
