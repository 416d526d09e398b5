/*
 * Shows a payment form passed in by the caller inside a WebView and turns a script callback into
 * the app's payment-success flow. onCreate reads the form HTML and the order, pulls the frontUrl
 * value out of the form, and initView wraps the form in a page and loads it. The WebViewClient
 * records each page's URL in currentUrl. paySuccess, which page scripts call through the
 * "torvodex" bridge, acts only while that URL shares scheme, host and port with frontUrl. Leaving
 * by the toolbar or the back key reopens the order detail screen when an order was supplied.
 */
package com.alverio.torvodex.view.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 银联支付
 */
public class WapPayActivity extends BaseActivity {
	private WebView webView;

	private String content;//网页信息
	private OrderBean order;
	/**
	 * Value of the form's hidden frontUrl input; it stays null when the form has none, and then
	 * paySuccess never acts.
	 */
	private String frontUrl;
	/**
	 * Written by WebView callbacks on the UI thread and read in paySuccess, which the WebView
	 * calls on its own bridge thread, hence volatile.
	 */
	private volatile String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webpage);
		ActivityHelper.setupWindow(this);

		content = getIntent().getStringExtra("content");
		order = (OrderBean) getIntent().getSerializableExtra("order");

		// 从表单中取出 frontUrl 的值
		Pattern pattern = Pattern.compile("<input type=\\\"hidden\\\" name=\\\"frontUrl\\\" id=\\\"frontUrl\\\" value=\\\"(.*?)\\\"\\/>");
		Matcher matcher = pattern.matcher(content);
		// Each match overwrites the previous one, so with several frontUrl inputs the last one
		// wins.
		while (matcher.find()) {
			frontUrl =  matcher.group(1);
		}

		// 初始化控件
		initView();
		MainApplication.addActivity(this);
	}


	private void initView() {
		initBaseView();
		titleText.setText("银联支付");
		showLeftTxtBtn(R.drawable.bg_back_selector);

		//webview
		webView = (WebView) findViewById(R.id.wv_page);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Keeps every navigation inside this WebView instead of handing links to a browser, so
		// each new page also passes through onPageStarted.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 在当前webview中加载这个url
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Set both when a page starts and when it finishes, so currentUrl follows
				// whichever page is loading or loaded.
				currentUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				currentUrl = url;
			}
		});

		// Downloads are not handled here; the URL goes to an ACTION_VIEW intent so another app can
		// open it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		});

		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					dismissProgressDialog();
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				/**
				 *   alert被调用时的回调函数
				 *   参数1： 当前的webview
				 *   参数2：触发这个alert的url
				 *   参数3 : alertd的内容
				 *   参数4: 这个结果的返回 result.cofirm 还是result.cancel
				 */

				return super.onJsAlert(view, url, message, result);
			}

		});

		// JS 通过 torvodex 对象调用 Android
		webView.addJavascriptInterface(this, "torvodex");
		//content type 要是text/html,否则会乱码

		webView.loadData(getHtml(content), "text/html","utf-8");
	}

	@Override
	protected void HandleLeftNavBtn() {
		// Without an order there is no detail screen to return to, so only the base back handling
		// and the name refresh run.
		if (order != null) {
			BroadcastSender.sendOrderChange(MainApplication.appContext,null,null,null,true);
			Intent intent = new Intent(mContext,OrderDetailActivity.class);
			intent.putExtra("order",order);
			intent.putExtra("finishActivity",true);
			startActivity(intent);
		}
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back first walks the WebView history, so pages reached from the form are left one at
			// a time before the activity exits.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				HandleLeftNavBtn();
				// Returns false, leaving the key event unconsumed after the exit handling has run.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Example: content "<form>…</form>" becomes a doctype, a head with a utf-8 meta tag and a
	 * title, and a body holding exactly that form.
	 */
	private String getHtml(String content) {
		return "<!DOCTYPE HTML>\n"+
				"<html>\n"+
				"<head>\n"+
				"\t<meta charset=\"utf-8\">\n"+
				"\t<title>银联支付</title>\n"+
				"</head>\n"+
				" \n"+
				"<body>\n"+content+"\n"+"</body>\n"+
				"</html>";
	}

	/**
	 * Compares only scheme, host and port, ignoring path and query; host and scheme match in any
	 * letter case, and a URL with no port gives -1 on both sides. Example: a frontUrl with scheme
	 * https and host H matches any https page on H, but not an http page on H.
	 */
	private boolean isFrontPage(String url) {
		if (frontUrl == null || url == null) {
			return false;
		}
		Uri expected = Uri.parse(frontUrl);
		Uri actual = Uri.parse(url);
		return expected.getHost() != null && expected.getScheme() != null
				&& expected.getHost().equalsIgnoreCase(actual.getHost())
				&& expected.getScheme().equalsIgnoreCase(actual.getScheme())
				&& expected.getPort() == actual.getPort();
	}

	@JavascriptInterface
	public void paySuccess(String orderId) {
		// Calls made while any other page is showing return without effect.
		if (!isFrontPage(currentUrl)) {
			return;
		}
		// Broadcasts the order change, opens PaySuccessActivity with the given id, then finishes,
		// so back does not return to the payment page.
		BroadcastSender.sendOrderChange(MainApplication.appContext,null,null,null,true);
		Intent intent = new Intent(mContext,PaySuccessActivity.class);
		intent.putExtra("orderId",orderId);
		startActivity(intent);
		CommonUtils.getStatusBarHeight(mContext);
		finish();
	}
}
