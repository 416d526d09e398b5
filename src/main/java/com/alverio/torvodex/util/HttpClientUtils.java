/*
 * Routes HTTP calls through two shared static clients: downloads go through a blocking client that
 * follows redirects, and posts go through an asynchronous one. A setting applied in either method
 * stays on the shared client for every later caller.
 */
package com.alverio.torvodex.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

public class HttpClientUtils {
	private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	private static SyncHttpClient syncClient = new SyncHttpClient();

	public static RequestHandle downloadFile(String urlString, FileAsyncHttpResponseHandler responseHandler) {
		syncClient.setEnableRedirects(true);
		return syncClient.get(urlString, responseHandler);
	}

	public static RequestHandle postRequest(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		// 300000 ms is five minutes, and it applies to every post made through this shared client.
		asyncClient.setTimeout(300000);
		return asyncClient.post(url, params, responseHandler);
	}

}
