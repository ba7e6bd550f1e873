/*
 * Shows push setup tips from an HTML file bundled in the app's assets in a WebView with JavaScript
 * and DOM storage turned on. A progress bar is hidden once loading reaches 100. A button hands off
 * to MobileInfoUtils.jumpStartInterface.
 */
package com.PelbeVan.print.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.PelbeVan.print.R;
import com.PelbeVan.print.util.MobileInfoUtils;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.base.base.Log;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PushSettingsActivity extends BaseSwipeBackActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_tips);
        x.view().inject(this);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        webView.setInitialScale(25);//为25%，最小缩放等级
        mWebSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWebSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the exact value 100 hides the bar, and nothing here shows it again on later
                // page loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output is copied to the app log under the "webview" tag.
                Log.i("webview", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        webView.loadUrl("file:///android_asset/html/pushTips.html");
    }

    /**
     * xUtils binds this handler to the openPushSettings view when inject runs in onCreate.
     */
    @Event(R.id.openPushSettings)
    private void viewClick(View view) {
        MobileInfoUtils.jumpStartInterface(context);
    }

}
