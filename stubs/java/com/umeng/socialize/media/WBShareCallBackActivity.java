// Stand-in for the Umeng social SDK's Weibo share callback activity (com.umeng.socialize.media), which no registry serves.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in: sharing is a sign-in service that is not rebuilt, so there is no share result to
 * deliver. The screen closes as soon as it is opened.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
