// Stand-in for the Umeng social SDK's WeChat callback activity (com.umeng.socialize.weixin.view), which no registry serves.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in: sharing and WeChat sign-in are services that are not rebuilt, so there is no
 * callback to handle. The screen closes as soon as it is opened.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
