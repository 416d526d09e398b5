/*
 * Turns an AsyncHttpClient response for one file action into a single FileOperatesListener
 * callback. The action set by FileManager picks the JSON type: list gives FileDirListResult,
 * search gives FileCloudSearchResult, and any other action gives FileOperateResult. Success needs
 * HTTP 200, a body, a parsed object and a result code of 200.
 */
package com.alverio.torvodex.protocol.File;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alverio.torvodex.protocol.File.response.FileCloudSearchResult;
import com.alverio.torvodex.protocol.File.response.FileDirListResult;
import com.alverio.torvodex.protocol.File.response.FileOperateResult;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.http.ValidCodeManager;
import com.alverio.torvodex.util.JsonUtils;
import com.alverio.torvodex.util.LogUtil;

import org.apache.http.Header;

public class FileOperateHttpResponseHandler extends
		AsyncHttpResponseHandler {

	private FileManager.Action action = FileManager.Action.upload;
	private FileManager.FileOperatesListener listener;

	public FileOperateHttpResponseHandler(FileManager.Action action,
			FileManager.FileOperatesListener fileTransferListener) {
		super();
		this.action = action;
		this.listener = fileTransferListener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// With a null listener the response is ignored entirely.
		if (listener == null) {
			return;
		}

		if (statusCode == 200) {
			if (responseBody != null) {
				String result = new String(responseBody);
				LogUtil.d("yss","response result=" + result);
				// Any exception, including one from getResult when parsing yields null, is
				// reported as a deserialize failure with a null result.
				try {
					FileResult fileResult = null;
					if (action == FileManager.Action.list) {
						fileResult = JsonUtils.fromJson(result, FileDirListResult.class);
					}
					else if (action == FileManager.Action.search) {
						fileResult = JsonUtils.fromJson(result, FileCloudSearchResult.class);
					}else {
						fileResult = JsonUtils.fromJson(result, FileOperateResult.class);
					}
					// An HTTP 200 with a result code other than 200 still fails, but the parsed
					// result is passed on.
					if (fileResult.getResult() == 200) {
						listener.onResult(true, action.name() + " file success", fileResult);
					} else {
						listener.onResult(false, action.name() + " file failed,"
								+ "result return failed", fileResult);
					}
				} catch (Exception e) {
					listener.onResult(false, action.name() + " file failed , "
							+"deserialize failed", null);
				}
			} else {
				listener.onResult(false, action.name() + " file failed,"
						+ "return empty data", null);
			}
		} else {
			listener.onResult(false, action.name() + " file failed,"
					+ "http unkown error:" + statusCode, null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		if (listener == null) {
			return;
		}
		// A 401 calls destroy() on the ValidCodeManager singleton before the failure is reported.
		if (statusCode == 401) {
			ValidCodeManager.getInstance().destroy();
		}
		listener.onResult(false, action.name() + " file failed,"
				+ "http error " + statusCode + " " + error.getMessage(), null);
	}

}
