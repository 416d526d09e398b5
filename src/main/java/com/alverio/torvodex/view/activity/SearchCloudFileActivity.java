/*
 * Searches locally stored cloud-file records by name as the user types and lists the matches, then
 * either returns the tapped file to the caller or opens it in FileActivity. onCreate reads the
 * entry mode, directory type and category from the launching intent, plus the organisation for the
 * organisation directory types. The text watcher queries CloudFileDaoImp into searchFiles and
 * posts a success or failure message to mBaseHandler. handleBaseMessage then gives searchFiles and
 * the keyword to the adapter and chooses between the list and the empty view. loadSearchOrgData
 * fills the same list from a server search through FileManager and reports through the same two
 * messages.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.response.CloudFileInfo;
import com.alverio.torvodex.protocol.File.response.FileCloudSearchResult;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.view.adapter.SearchCloudFileAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.impl.CloudFileDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchCloudFileActivity extends BaseActivity implements
		View.OnTouchListener {

	private TextView tv_cancel;
	private TextView tv_empty;
	private XListView lv_search;
	private EditText et_search_content;
	private SearchCloudFileAdapter adapter;
	/**
	 * Shared by the text watcher, the server-search callback and handleBaseMessage; the handler
	 * always reads this field, so it must hold the latest results before a success message is
	 * posted.
	 */
	private List<CloudFile> searchFiles = new ArrayList<CloudFile>();
	private String keyword;
	/**
	 * Values 0 and 2 make a tap return the file as an activity result; any other value, including
	 * the default 1, opens the file instead.
	 */
	private int operType = 1;// 入口类型，用于区分是否为选择文件
	/**
	 * Set only for the organisation directory types; while null, the DAO search runs with an empty
	 * organisation id.
	 */
	private OrgInfo orgInfo;
	private FileManager.DirType dirType;
	private FileManager.Category category;
	private static final int HANDLER_SEARCH_SUCCESS = 1000; // 查询成功
	private static final int HANDLER_SEARCH_FAIL = 1001; // 查询失败

	public static final int HANDLER_SELECTE_RESULT = 5000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ActivityHelper.initActivity(this);
		initView();
		MainApplication.addActivity(this);
	}

	/**
	 * Undoes the registration made by MainApplication.addActivity in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}

	private void initView() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_search = (XListView) findViewById(R.id.lv_search);
		// The adapter starts out with the same list object that searchFiles holds.
		adapter = new SearchCloudFileAdapter(this, searchFiles);
		// Pull-to-refresh and load-more are both off, since results come only from typing.
		lv_search.setPullRefreshEnable(false);
		lv_search.setPullLoadEnable(false);
		lv_search.setAdapter(adapter);
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		et_search_content.addTextChangedListener(new textChangedListener());

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				CommonUtils.refreshPersonNames(mContext);
			}
		});

		// The list is always empty at this point, so both views start hidden.
		if (searchFiles == null || searchFiles.size() == 0) {
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
		} else {
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.VISIBLE);
		}

		// Touching either the list or the empty view brings the keyboard back through onTouch.
		lv_search.setOnTouchListener(this);
		tv_empty.setOnTouchListener(this);
		operType = getIntent().getIntExtra("file_entrance", 1);

		// Both values come from intent strings; the same dirType string is later passed to the
		// DAO, to FileActivity and into converted server results.
		dirType = FileManager.DirType.fromString(getIntent().getStringExtra(
				"file_type"));
		category = FileManager.Category.fromString(getIntent().getStringExtra(
				"file_category"));
		if (dirType == FileManager.DirType.orgFile || dirType == FileManager.DirType.orgOfficeFile
				|| dirType == FileManager.DirType.orgOther) {
			orgInfo = (OrgInfo) getIntent().getSerializableExtra(
					"org_info");
		}

		adapter.setItemClickListener(new SearchCloudFileAdapter.ItemClickListener() {

			@Override
			public void onClick(View v, int position) {
				// Selection mode: the tapped CloudFile goes back to the caller with RESULT_OK and
				// this screen finishes.
				if (operType == 0 || operType == 2) {
					// Return the chosen file to the caller
					Intent i = new Intent();
					i.putExtra("task_cloud_file",
							(CloudFile) adapter.getItem(position));
					setResult(RESULT_OK, i);
					finish();
					CommonUtils
							.refreshPersonNames(SearchCloudFileActivity.this.mContext);
				} else {
					// Browse mode: FileActivity opens in file-management mode for the tapped file,
					// and this screen stays open beneath it.
					Intent i = new Intent(SearchCloudFileActivity.this.mContext,
							FileActivity.class);
					i.putExtra("task_type",
							FileManager.TaskType.filemanage.toString());
					i.putExtra("file_type", dirType.toString());
					i.putExtra("task_cloud_file",
							(CloudFile) adapter.getItem(position));
					mContext.startActivity(i);
					CommonUtils.getStatusBarHeight(mContext);
				}
			}
		});
	}

	private class textChangedListener implements TextWatcher {

		// 输入之前改变文本
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// 输入过中文本改变
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// 输入结束后文本改变
		public void afterTextChanged(Editable s) {
			keyword = s.toString();
			// Cleared before querying, so if the query throws, the list is left empty and a
			// failure message is posted; the view keeps whatever it showed.
			searchFiles.clear();
			// A blank keyword hides both views and posts no message, so the adapter keeps its
			// previous rows.
			if (!CommonUtils.isBlank(keyword)) {
				try {
					// With an organisation the search is scoped to its id; otherwise an empty id
					// is passed.
					if (orgInfo != null) {
						searchFiles = CloudFileDaoImp
								.getInstance(mContext)
								.getFilesListByFileName(dirType.toString(),
										orgInfo.getOrgId(), keyword);
					} else {
						searchFiles = CloudFileDaoImp
								.getInstance(mContext)
								.getFilesListByFileName(dirType.toString(), "",
										keyword);
					}

					// Results reach the views only through mBaseHandler, so the view update
					// happens in handleBaseMessage, not here.
					Message message = new Message();
					message.what = HANDLER_SEARCH_SUCCESS;
					mBaseHandler.sendMessage(message);
				} catch (UnloginException e) {
					// Both exception types post the failure message, which shows a toast and
					// leaves the views as they were.
					e.printStackTrace();
					Message message = new Message();
					message.what = HANDLER_SEARCH_FAIL;
					mBaseHandler.sendMessage(message);
				} catch (AccountException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = HANDLER_SEARCH_FAIL;
					mBaseHandler.sendMessage(message);
				}

			} else {
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// 查询成功
		case HANDLER_SEARCH_SUCCESS:
			// An empty result here shows the empty view, unlike the starting and blank-keyword
			// states, where it stays hidden.
			adapter.setData(searchFiles, keyword);
			if (searchFiles == null || searchFiles.size() == 0) {
				tv_empty.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.GONE);
			} else {
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
			}
			break;
		// 查询失败
		case HANDLER_SEARCH_FAIL:
			mToast.showToast(getResources().getString(R.string.search_fail));
			break;
		default:
			break;
		}
	}

	/**
	 * 从线上查询本地不存在的数据
	 * */
	private void loadSearchOrgData(String body) {
		// Organisation directory types take the id from the intent's org_info; every other type
		// uses the current person's profile id as a string, so profile id 42 becomes "42".
		String orgId = "";
		if (dirType == FileManager.DirType.orgFile || dirType == FileManager.DirType.orgOfficeFile
				|| dirType == FileManager.DirType.orgOther) {
			OrgInfo orgInfo = (OrgInfo) getIntent().getSerializableExtra(
					"org_info");
			orgId = orgInfo.getOrgId();
		} else {
			orgId = "" + MainApplication.currentPerson.getProfileId();
		}

		FileManager mFileManager = new FileManager();
		mFileManager.searchFile(orgId, category, dirType,
				GeneralManager.getFileServer(), body,
				new FileManager.FileOperatesListener() {

					@Override
					public void onResult(boolean success, String errMsg,
							FileResult result) {
						Message message = new Message();
						if (success) {
							FileCloudSearchResult data = (FileCloudSearchResult) result;
							List<CloudFileInfo> cloudFilesInfos = data
									.getSearchList();
							// A null or empty server list yields an empty cloudFiles, which still
							// posts success and so shows the empty view.
							List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
							if (cloudFilesInfos != null
									&& cloudFilesInfos.size() > 0) {
								for (CloudFileInfo info : cloudFilesInfos) {
									CloudFile file = new CloudFile();
									file.setFileName(info.getFileName());
									file.setFileId(info.getFileId());
									file.setFileSize(info.getFileSize());
									// The update time is read as a long and formatted as epoch
									// milliseconds in the default time zone; 0 with UTC as that
									// zone gives "1970-01-01 00:00".
									String time = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm")
											.format(Long.valueOf(info.getUpdateTime()));
									file.setUpdateTime(time);
									// The server record carries no category or directory type, so
									// each file is stamped with this screen's values.
									file.setPossessType(category.toString());
									file.setDirType(dirType.toString());
									cloudFiles.add(file);
								}
							}
							// The shared list is refilled in place, so searchFiles keeps the same
							// object, then success is posted so handleBaseMessage shows it with
							// the current keyword.
							searchFiles.clear();
							searchFiles.addAll(cloudFiles);
							message.what = HANDLER_SEARCH_SUCCESS;
							mBaseHandler.sendMessage(message);
						} else {
							message.what = HANDLER_SEARCH_FAIL;
							mBaseHandler.sendMessage(message);
						}
					}
				});
	}

	/**
	 * Adds a person-name refresh after the base left-button handling, as the cancel button does
	 * after finish.
	 */
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	/**
	 * Only the first back press, not its auto-repeats, runs HandleLeftNavBtn; false is returned
	 * for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				HandleLeftNavBtn();
			}
		}
		return false;
	}

	/**
	 * Returns false so the touched list or empty view still receives the event after the keyboard
	 * is shown.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CommonUtils.showKeyboard(mContext, v);
		return false;
	}
}
