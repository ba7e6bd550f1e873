/*
 * Hosts an authorization page in a WebView. onCreate configures the WebView for JavaScript, then
 * takes one of three setup paths chosen by the KEY_AUTHORIZATION intent extra. Two of those paths
 * POST the logged-in user's id through getBindUrl and load the URL the server sends back. The
 * third path loads a URL passed in the intent's "url" extra. The loaded page reports back through
 * the JsInterface bridge registered as "app", and its onSuccess closes the activity.
 */
package com.PelbeVan.print.base;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.remoteDao.AuthorizationDao;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.Log;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class WebViewActivity extends MySwipeBackActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private User loginUser;
    private AuthorizationDao authorizationDao;
    /**
     * Intent extra key whose int value picks the setup path; callers put one of the PT_ constants
     * under it.
     */
    public static final String KEY_AUTHORIZATION = "AUTHORIZATION";

    public static final int PT_MEITUAN = 0;
    public static final int PT_ELEMA = 1;
    public static final int PT_BAIDU = 2;
    /**
     * Set from the intent in onCreate; falls back to PT_MEITUAN when the extra is absent.
     */
    private int currentPlatform = PT_MEITUAN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件
        webSettings.setDomStorageEnabled(true);//enable dom storage api
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true); //允许使用数据库

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Starts the page at 25 percent scale; together with the wide viewport and zoom support
        // enabled above, the user can zoom in from there.
        webView.setInitialScale(25);

        // Pages reach this object as app.onError(msg) and app.onSuccess(); it works only because
        // JavaScript is enabled, and only methods annotated with @JavascriptInterface are
        // reachable.
        webView.addJavascriptInterface(new JsInterface(), "app");

        webSettings.setAllowFileAccess(true); // 设置可以访问文件

        //5.0之后 不加载 https 页面中的 http 内容
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar is hidden only at exactly 100, so progress values in between leave its
                // visibility unchanged.
                if (newProgress == 100) {
                    // 网页加载完成
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // Copies the page's console output to the log under the tag "webview", so script
                // errors in the loaded page can be seen.
                Log.i("webview", message.message());
                return super.onConsoleMessage(message);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, redirects included, is loaded into this same WebView, and
                // returning true marks it as handled, so links never leave the activity.
                view.loadUrl(url);// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//SSL证书错误时停止加载
            }
        });


        // Must be non-null, because getBindUrl dereferences it to build the request body.
        loginUser = new MyDataSave(context).getLoginUser();
        Intent intent = getIntent();
        // Stays hidden until a bind response arrives; the PT_BAIDU path never makes it visible.
        progressBar.setVisibility(View.GONE);


        authorizationDao = new AuthorizationDao(context);

        // A value matching no case leaves the title unset and loads nothing.
        currentPlatform = intent.getIntExtra(KEY_AUTHORIZATION, PT_MEITUAN);
        switch (currentPlatform) {
            case PT_MEITUAN:
                actionBar.setTitle("美团授权");
                initMeituan();
                break;
            case PT_ELEMA:
                actionBar.setTitle("饿了么授权");
                initElema();
                break;
            case PT_BAIDU:
                actionBar.setTitle("饿百零售授权");
                initBaidu();
                break;
        }
    }

    private void initBaidu() {
        // No server round trip on this path; the page URL comes straight from the launching
        // intent, and if it is empty a "missing parameter" toast is shown instead.
        String url = getIntent().getStringExtra("url");
        if (isNotEmpty(url)) {
            webView.loadUrl(url);
        } else {
            showToastLong("缺少参数");
        }
    }

    /**
     * The dialog covers the network call and is dismissed in both callbacks of getBindUrl.
     */
    private void initMeituan() {
        showProgressDialog("正在获取数据，请稍后。。。", true);
        getBindUrl(Urls.MEITUAN_BIND_URL);
    }

    private void initElema() {
        showProgressDialog("正在获取数据，请稍后。。。", true);
        getBindUrl(Urls.ELEME_BIND_URL);
    }


    /**
     * Bridge object exposed to page JavaScript under the name "app".
     */
    public class JsInterface {
        @JavascriptInterface
        public void onError(String msg) {
            showToastShort(msg);
        }

        @JavascriptInterface
        public void onSuccess() {
            showToastShort("授权成功");
            // Closing the activity returns the user to the screen that launched this
            // authorization.
            finish();
        }
    }

    /**
     * Builds a JSON body holding the user id as a string, e.g. id 42 gives {"userInfoId":"42"},
     * POSTs it to the given endpoint, and loads the returned data as the page URL.
     */
    public void getBindUrl(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("userInfoId", loginUser.getUserId() + "");
        JSONObject jsonObject = new JSONObject(params);
        PostRequest<BaseResult<String>> request = OkGo
                .<BaseResult<String>>post(url)   //
                .tag(this)
                .upJson(jsonObject.toString())//
                .isMultipart(false);

        request.execute(new DialogCallback<BaseResult<String>>(null) {
            @Override
            public void onSuccess(Response<BaseResult<String>> response) {
                dismissProgressDialog();
                progressBar.setVisibility(View.VISIBLE);

                BaseResult<String> results = response.body();
                // On success the data field is treated as the page URL; otherwise the server's
                // message is toasted and no page is loaded.
                if (results.success) {
                    webView.loadUrl(results.data);
                    LogUtil.e("huang=====url===" + url);
                    LogUtil.e("huang=====loginUser.getUserId() ===" + loginUser.getUserId());
                    LogUtil.e("huang=====results.data===" + results.data);
                } else {
                    showToastLong(results.message);
                }
            }

            @Override
            public void onError(Response<BaseResult<String>> response) {
                dismissProgressDialog();
                progressBar.setVisibility(View.VISIBLE);
                // Transport failure: shows a fixed network-error toast.
                showToastLong("网络异常,请检查网络!");
            }
        });
    }

}
