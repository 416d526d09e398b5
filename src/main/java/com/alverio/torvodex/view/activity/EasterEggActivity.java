/*
 * Shows a web page whose address comes from the server's system config under the "eggs-url" key.
 * onCreate shows a progress dialog and requests that key; the callback merges the reply into the
 * config map saved in preferences under "system_config" and posts HANDLER_REFRESH_EGGS_URL.
 * handleBaseMessage then sets up the WebView and loads the saved address, or a fixed guide page
 * when none is stored. The progress dialog closes when the page reports full progress.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.PrefsUtil;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;

import java.util.HashMap;

/**
 * 隐藏彩蛋界面
 * 
 */
public class EasterEggActivity extends BaseActivity {
	/**
	 * 刷新彩蛋网址
	 */
	public static final int HANDLER_REFRESH_EGGS_URL = 1;
	private WebView wv_easter_egg;
	/**
	 * Read back from the saved preferences map in initWebView, not taken straight from the server
	 * reply.
	 */
	private String eggs_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easter_egg);
		ActivityHelper.applyTheme(this);
		initView();
		initEggsURL();
		MainApplication.addActivity(this);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		if (msg.what == HANDLER_REFRESH_EGGS_URL) {
			initWebView();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.easter_egg));
		wv_easter_egg = (WebView) findViewById(R.id.wv_easter_egg);
	}

	/**
	 * 初始化彩蛋界面
	 */
	private void initEggsURL() {
		// The dialog is dismissed only by onProgressChanged reaching 100 in initWebView.
		loadProgressDialog();
		InteractService.getSystemConfig(GeneralManager.getUserJid(),
				GeneralManager.getServiceSystemConfig(),
				new InteractService.OnInteractListener() {

					@Override
					public void onResult(boolean success, Object result) {
						// The instanceof test alone already excludes null.
						if (success && result != null
								&& result instanceof SystemConfigPacket) {
							SystemConfigPacket config = (SystemConfigPacket) result;
							HashMap<String, String> systemConfig = config
									.getConfigValues();
							// The saved map is read first, so new keys merge with the stored
							// entries instead of replacing them; on first use it is null and an
							// empty map is used.
							HashMap<String, String> prefsSystemConfig = (HashMap<String, String>) PrefsUtil
									.readObject(MainApplication.appContext,
											"system_config",
											"star_prefsname");
							if (prefsSystemConfig == null) {
								prefsSystemConfig = new HashMap<String, String>();
							}
							// A reply with more than one entry is dropped here, so nothing is
							// saved and no refresh message is sent.
							if(systemConfig.size()>1)return;
							// For each entry the whole map is saved again and a refresh message is
							// posted; a one-entry reply gives one save and one refresh.
							for (String key : systemConfig.keySet()) {
								String value = systemConfig.get(key);
								// 存入内存
								prefsSystemConfig.put(key, value);
								// 存入文件
								PrefsUtil.saveObject(MainApplication.appContext,
										"system_config",
										prefsSystemConfig,
										"star_prefsname");
								// 获取彩蛋网址
								Message msg = new Message();
								msg.what = HANDLER_REFRESH_EGGS_URL;
								// Posting to mBaseHandler makes handleBaseMessage touch the
								// WebView instead of the callback.
								mBaseHandler.sendMessage(msg);
							}
						}
					}

				}, mContext, "eggs-url");
	}

	/**
	 * 初始化WebView设置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		wv_easter_egg.getSettings().setJavaScriptEnabled(true);
		// 监听网页加载
		wv_easter_egg.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView; returning true tells the WebView the app
				// has handled the URL.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// 设置可以下载
		wv_easter_egg.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// A download is passed to whatever app handles ACTION_VIEW for that URL, instead
				// of being saved by the WebView.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}

		});
		// 监听 进度 显示进度
		wv_easter_egg.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Intermediate progress values are ignored; only a finished load closes the
				// dialog.
				if (progress == 100) {
					dismissProgressDialog();
				}
			}
		});
		eggs_url = ((HashMap<String, String>) PrefsUtil.readObject(
				MainApplication.appContext, "system_config",
				"star_prefsname")).get("eggs-url");
		// No stored "eggs-url" value gives a null here, and the fixed guide page is loaded
		// instead.
		if (eggs_url == null) {
			wv_easter_egg.loadUrl("http://www.app-guide.example/UserGuide.jsp");
		} else {
			wv_easter_egg.loadUrl(eggs_url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		// The screen is closed after the base class handles the button, then person names are
		// refreshed.
		finish();
		CommonUtils.refreshPersonNames(mContext);
	}
}
