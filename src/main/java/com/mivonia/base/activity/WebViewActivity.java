/*
 * Hosts a WebView that loads the "url" intent extra and uses the "title" extra as the action bar
 * title. It enables zoom, DOM storage, database storage, JavaScript and file access, and blocks
 * mixed content from Lollipop on. Navigation stays inside the view, except alipays platformapi
 * links, which go to an external app if one resolves. A JavaScript object named "Activity" lets
 * pages toggle the progress bar and start native scanning. scanResult hands the scan text back as
 * a jsScanResult call, and a load error swaps the page for error text that reloads when tapped.
 */
package com.mivonia.base.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivonia.base.R;
import com.mivonia.base.base.NewScanActivity;

import org.json.JSONObject;

/**
 * WebView页面
 */
public class WebViewActivity extends NewScanActivity
{
	// 日志标签名
	protected final String tag = "webView";
	protected ProgressBar progressBar;
	protected WebView webView;
	protected TextView errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		errorMessage = (TextView) findViewById(R.id.errorMessage);
		errorMessage.setOnClickListener(clickListener);
		WebSettings webSettings = webView.getSettings();
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		// 启用内置缩放控件
		webSettings.setBuiltInZoomControls(true);
		// 设置DomStorage可用
		webSettings.setDomStorageEnabled(true);
		// 缩放至屏幕的大小
		webSettings.setUseWideViewPort(true);
		// 开启数据库存储
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 设置javascript可用
		webSettings.setJavaScriptEnabled(true);
		// Starts the page at 25 percent scale.
		webView.setInitialScale(25);
		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);
		// android 5.0 适配: https 页面不加载 http 内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// Pages call these methods as window.Activity.showProgressBar(), dismissProgressBar() and
		// nativeStartScan(type).
		webView.addJavascriptInterface(new JavascriptObject(), "Activity");
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Hides only at 100; the bar is shown again only by the script bridge or the error
				// retry.
				if (newProgress == 100)
				{
					progressBar.setVisibility(View.GONE);
				}
				Log.i(tag, "onProgressChanged " + newProgress);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage)
			{
				Log.i(tag, consoleMessage.message() + " js line: " + consoleMessage.lineNumber());
				// Returning true marks the console message as handled after it has been logged
				// here.
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 识别是否支付宝
				if (url.startsWith("alipays://platformapi"))
				{
					// 启动支付宝识别
					if (checkAliPayInstalled(context))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
					else
					{
						showToastLong("\u8bf7\u5b89\u88c5\u652f\u4ed8\u5b9dAPP");
					}
					// Returning true stops the WebView loading the scheme itself, whether or not
					// an app handled it.
					return true;
				}
				else
				{
					// Every other URL is loaded in this same view instead of leaving the app.
					view.loadUrl(url);
					return true;
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Any certificate error cancels that load rather than proceeding.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// INVISIBLE rather than GONE keeps the view's layout space while the error text is
				// shown.
				webView.setVisibility(View.INVISIBLE);
				errorMessage.setVisibility(View.VISIBLE);
			}
		});
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (isNotEmpty(title))
		{
			actionBar.setTitle(title);
		}
		String url = intent.getStringExtra("url");
		if (isNotEmpty(url))
		{
			// With no url extra the view stays blank.
			webView.loadUrl(url);
		}
	}

	/**
	 * 检查是否安装支付宝
	 */
	public static boolean checkAliPayInstalled(Context context)
	{

		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Resolves to null when no installed activity handles the scheme, which gives false.
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected class JavascriptObject
	{
		/**
		 * 显示加载滚动条
		 */
		@JavascriptInterface
		public void showProgressBar()
		{
			// 脚本在后台线程调用, 界面在主线程更新
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * 关闭加载滚动条
		 */
		@JavascriptInterface
		public void dismissProgressBar()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * 调用本机扫一扫
		 * 
		 * @param type 扫码类型，0 与非0 对应不同的扫码模式
		 */
		@JavascriptInterface
		public void nativeStartScan(int type)
		{
			// A type of 0 maps to startScan(8) and any other value to startScan(0).
			if (type != 0)
			{
				startScan(0);
			}
			else
			{
				startScan(8);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == errorMessage)
			{
				// Reloads the failed page and shows the bar again, since onProgressChanged hid it
				// at 100.
				webView.reload();
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
				errorMessage.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void scanResult(String result, boolean isContinuous)
	{
		try
		{
			// 扫码结果转为转义后的JS字符串，避免注入; 收到结果即扫码成功
			String loadUrl = "javascript:jsScanResult(" + JSONObject.quote(result) + ", 'true')";
			webView.loadUrl(loadUrl);
		}
		catch (Exception e)
		{
			Log.i(tag, "\u626b\u7801\u56de\u8c03\u9519\u8bef :" + e.getMessage());
		}
	}

}
