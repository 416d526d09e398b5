/*
 * Shows one category of the user's cloud files as a list, and lets the user preview, select, move,
 * delete, forward or share them, or pick files for a chat or a work-circle post. initData loads
 * the locally cached rows for the category, builds the adapter and sets the selection mode from
 * the entrance code. It then calls loadCloudData, which asks the server for changes since the
 * stored etag and merges them into the cached rows and into the in-memory list. Network callbacks
 * never touch views; they post codes to mBaseHandler, and handleBaseMessage does the list refresh,
 * the countdowns over selected files and the navigation. checkNum, checkFileSize and
 * selectFileList form the shared selection state that click handlers, callbacks and returned
 * results keep in step.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.FileManager.Category;
import com.alverio.torvodex.protocol.File.FileManager.DirType;
import com.alverio.torvodex.protocol.File.FileManager.FileOperatesListener;
import com.alverio.torvodex.protocol.File.FileManager.TaskType;
import com.alverio.torvodex.protocol.File.response.CloudFileInfo;
import com.alverio.torvodex.protocol.File.response.FileDirListResult;
import com.alverio.torvodex.protocol.File.response.FileOperateResult;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.util.WorklineFileUtil;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity.FileBean;
import com.alverio.torvodex.view.adapter.CloudFileAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.impl.CloudFileDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * The single onClick covers the search row, the confirm button and the four bottom-bar actions;
 * list rows use the adapter's own ItemClickListener set up in initData.
 */
public class CloudFileActivity extends BaseActivity implements OnClickListener
{

	/**
	 * Rows currently shown. It starts as the cached database list and is then edited in place by
	 * the server sync, deletes and preview results before being handed back to the adapter.
	 */
	private List<CloudFile> cloudFiles;
	private CloudFileAdapter adapter;
	private FrameLayout view_bottom_function;
	private ListView receivedFileLV;
	private TextView tv_no_file;
	private RelativeLayout rl_bottom;
	private RelativeLayout ll_bottom_add;
	private LinearLayout ll_search;
	private Button btn_ok;
	private TextView tv_total_size;

	// 操作底部
	/***
	 * 操作底部 -- 另存\分享\转发\删除
	 */
	private TextView tv_save_cloud;
	private TextView tv_share_work_circle;
	private TextView tv_forward;
	private TextView tv_del;

	// 从哪个入口进入分享界面
	private int operType = 1; // 0：聊天界面进入、1：我的文件进入 、2：作业圈进入
	/**
	 * Set in initData and used later by the sync callback to persist added and removed rows, so
	 * initData must run before loadCloudData.
	 */
	CloudFileDaoImp cloudFileDaoImp;
	private DirType dirType;
	/**
	 * Assigned only in initTileName, and only for the doc, pic, imp and other directory types; any
	 * other type leaves it at its previous value.
	 */
	private Category category;

	private int isEdit = 0; // 是否是编辑状态，默认是非编辑状态
	/**
	 * Message codes posted to mBaseHandler by network callbacks and dispatched in
	 * handleBaseMessage.
	 */
	private final static int HANDLER_GET_FAIL = 1000;
	private final static int HANDLER_GET_SUCCESS = 1001;
	private final static int HANDLER_MOVE_FAIL = 1002;
	private final static int HANDLER_MOVE_SUCCESS = 1003;
	private final static int HANDLER_DEL_FAIL = 1004;
	private final static int HANDLER_DEL_SUCCESS = 1005;
	private final static int HANDLER_SEND_SUCCESS = 1006;

	/**
	 * Target conversation when entered from chat (operType 0); read from the
	 * "file_choose_chatentity" extra.
	 */
	private ChatEntity chatEntity;

	/**
	 * Collects the chat messages built from forwarded or sent files until the send countdown
	 * reaches zero, then is passed on in the next intent.
	 */
	private List<ChatMsg> chatmsgList = new ArrayList<ChatMsg>();

	/**
	 * Work-circle selections seeded from FileManageActivity's static lists and returned to it as
	 * the activity result; local files are carried through unchanged.
	 */
	private List<CloudFile> choice_file_cloud = new ArrayList<CloudFile>();
	private List<LocalFile> choice_file_local = new ArrayList<LocalFile>();

	/**
	 * The same counter doubles as a countdown while deletes are in flight: each delete callback
	 * decrements it and cleanup runs at zero.
	 */
	private int checkNum = 0; // 已选中的条目数量
	/**
	 * Copied from checkNum when sending starts and decremented for each HANDLER_SEND_SUCCESS.
	 */
	private int willUploadNum = 0; // 以选中的需要上传的文档数量
	/**
	 * Running total, in bytes, of the selected files; it is checked against the per-mode size
	 * caps.
	 */
	private long checkFileSize = 0;
	/**
	 * Files currently chosen; the move, delete, forward, send and share actions all iterate this
	 * list.
	 */
	private List<CloudFile> selectFileList = new ArrayList<CloudFile>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every widget by id.
		setContentView(R.layout.activity_file_list);
		
		ActivityHelper.bindActivity(this);
		
		initView();
		MainApplication.addActivity(this);

	}

	/**
	 * Binds widgets and click listeners, then calls initData last, because initData writes to
	 * these widgets.
	 */
	private void initView()
	{
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);

		tv_no_file = (TextView) findViewById(R.id.tv_no_file);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		receivedFileLV = (ListView) findViewById(R.id.lv_received_file);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		ll_bottom_add = (RelativeLayout) findViewById(R.id.ll_bottom_add);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tv_total_size = (TextView) findViewById(R.id.tv_total_size);

		view_bottom_function = (FrameLayout) findViewById(R.id.view_bottom_function);
		tv_save_cloud = (TextView) findViewById(R.id.tv_save_cloud);
		tv_share_work_circle = (TextView) findViewById(R.id.tv_share_work_circle);
		tv_forward = (TextView) findViewById(R.id.tv_forward);
		tv_del = (TextView) findViewById(R.id.tv_del);

		// 移动文档 修改操作底部文本
		tv_save_cloud.setText(getResources().getString(R.string.move));

		// 初始化底部区域为隐藏状态
		rl_bottom.setVisibility(View.GONE);

		ll_search.setOnClickListener(this);

		btn_ok.setOnClickListener(this);
		tv_save_cloud.setOnClickListener(this);
		tv_share_work_circle.setOnClickListener(this);
		tv_forward.setOnClickListener(this);
		tv_del.setOnClickListener(this);

		initData();
	}

	private void initData()
	{
		// Defaults to 1, the my-files mode, when the caller supplied no entrance code.
		operType = getIntent().getIntExtra("file_entrance", 1);
		dirType = DirType.fromString(getIntent().getStringExtra("file_type"));

		// 根据带过来的类型，初始化标题
		initTileName();

		// 首先加载默认的文档数据
		cloudFiles = new ArrayList<CloudFile>();
		try
		{
			// If the account lookup throws, cloudFiles keeps the empty list created above, and the
			// server sync can still fill it.
			cloudFileDaoImp = CloudFileDaoImp.getInstance(mContext);
			cloudFiles.clear();
			cloudFiles = cloudFileDaoImp.getFilesListByDirType(dirType.toString());
		}
		catch (UnloginException e)
		{
			e.printStackTrace();
		}
		catch (AccountException e)
		{
			e.printStackTrace();
		}

		// The adapter starts with the cached rows and isEdit 0; the mode branches below may switch
		// it to selection mode.
		adapter = new CloudFileAdapter(CloudFileActivity.this, cloudFiles, isEdit);
		receivedFileLV.setAdapter(adapter);
		// Modes are applied here only when the cache already has rows; otherwise the
		// HANDLER_GET_SUCCESS branch applies them after the sync.
		if (cloudFiles != null && cloudFiles.size() > 0)
		{
			tv_no_file.setVisibility(View.GONE);
			receivedFileLV.setVisibility(View.VISIBLE);

			if (operType == 0)
			{// 其他界面转发组件进入
				initFileChoose();
				// 匹配刚进入此页面时，默认选中的文件
				if (getIntent().hasExtra("file_choose_chatentity"))
				{
					chatEntity = (ChatEntity) getIntent().getSerializableExtra("file_choose_chatentity");
				}
			}
			else if (operType == 2)
			{// 作业圈界面进入
				initWorkLineChoose();
			}
			else if (operType == 1)
			{// 文档界面进入
				initFileEdit();
			}
			adapter.setCheckBox(isEdit);
		}
		// One listener serves every row. In browse mode it opens a preview; in selection mode it
		// toggles the row and updates the counters under the current entrance's limits.
		adapter.setItemClickListener(new CloudFileAdapter.ItemClickListener()
		{
			@Override
			public void onClick(View btn, View checkBox, int position)
			{
				if (isEdit == 0)
				{// 非编辑状态,调取预览api进行操作
					Intent intent = new Intent(mContext, FileActivity.class);
					intent.putExtra("task_type", TaskType.filemanage.toString());
					intent.putExtra("file_type", dirType.toString());
					intent.putExtra("task_cloud_file", (CloudFile) adapter.getItem(position));
					// Request code 2001 returns to onActivityResult, which removes a file deleted
					// from the preview or else reloads from the server.
					mContext.startActivityForResult(intent, 2001);
					CommonUtils.overrideSlideIn(mContext);
				}
				else if (isEdit == 1)
				{
					// 选择某个条目
					CheckBox cb = (CheckBox) checkBox;
					// performClick flips the checkbox, so cb.isChecked() below already reports the
					// new state the user asked for.
					cb.performClick(); // 模拟点击（静止事件，下面点击直接相应点击事件）
					// The adapter's static map is keyed by list position, so the marks belong to
					// row positions, not to files.
					CloudFileAdapter.getIsSelected().put(position, cb.isChecked());

					// 取出对应的tag，得到文件信息
					final CloudFile tag = (CloudFile) checkBox.getTag();

					if (operType == 0)
					{
						// At most five files for chat. Example: with five chosen, tapping a sixth
						// row checks it, so the toast shows and the row is unchecked again;
						// tapping a chosen row unchecks it, and the count drops to 4.
						if (checkNum >= 5)
						{
							if (cb.isChecked())
							{
								mToast.showToast(getResources().getString(R.string.select_file_max_num));
							}
							else
							{
								checkNum--;
								selectFileList.remove(tag);
								checkFileSize -= tag.getFileSize();

								btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
								tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
							}
							CloudFileAdapter.getIsSelected().put(position, false);
							cb.setChecked(false);
							return;
						}
						if (cb.isChecked())
						{
							checkFileSize += tag.getFileSize();
							selectFileList.add(tag);
							checkNum++;
							CloudFileAdapter.getIsSelected().put(position, true);
							cb.setChecked(true);
						}
						else
						{
							selectFileList.remove(tag);
							checkFileSize -= tag.getFileSize();
							checkNum--;
							CloudFileAdapter.getIsSelected().put(position, false);
							cb.setChecked(false);
						}
						// When the last file is deselected, initFileChoose puts the confirm bar
						// back into its greyed, count-less state.
						if (checkNum <= 0)
						{
							initFileChoose();
						}
						else
						{
							setFileChooseStatus();
							btn_ok.setEnabled(true);
							btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
							tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
						}
					}
					else if (operType == 2)
					{
						// The work-circle entrance uses the same five-file cap as chat.
						if (checkNum >= 5)
						{
							if (cb.isChecked())
							{
								mToast.showToast(getResources().getString(R.string.select_file_max_num));
							}
							else
							{
								checkNum--;
								selectFileList.remove(tag);
								checkFileSize -= tag.getFileSize();

								btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
								tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
							}
							CloudFileAdapter.getIsSelected().put(position, false);
							cb.setChecked(false);
							return;
						}
						if (cb.isChecked())
						{
							checkFileSize += tag.getFileSize();
							selectFileList.add(tag);
							checkNum++;
							CloudFileAdapter.getIsSelected().put(position, true);
							cb.setChecked(true);
						}
						else
						{
							if (operType == 2)
							{

								// Work-circle ids carry the cloud-type suffix. If removeFileById
								// returns false, only selectFileList is trimmed; if it returns
								// true, the matching entry is removed from choice_file_cloud by
								// comparing suffixed ids.
								String checkId = tag.getId() + FileBean.CLOUD_TYPE;
								if (!WorklineFileUtil.removeFileById(checkId, FileManageActivity.choice_file_cloud, FileManageActivity.choice_file_local, true))
								{
									selectFileList.remove(tag);

								}
								else
								{
									if (tag instanceof CloudFile)
									{
										int i = -1;
										for (int j = 0; j < choice_file_cloud.size(); j++)
										{
											CloudFile cloudFile = choice_file_cloud.get(j);
											String id = cloudFile.getId() + FileBean.CLOUD_TYPE;
											if (TextUtils.equals(checkId, id))
											{
												i = j;
												break;
											}
										}
										if (i > -1)
										{
											choice_file_cloud.remove(i);
										}
									}
								}
							}

							// Size and count drop in both cases above, because the row was counted
							// when it was first selected.
							checkFileSize -= tag.getFileSize();
							checkNum--;
							CloudFileAdapter.getIsSelected().put(position, false);
							cb.setChecked(false);
						}
						if (checkNum <= 0)
						{
							initFileChoose();
						}
						else
						{
							setFileChooseStatus();
							btn_ok.setEnabled(true);
							btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
							tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
						}
					}
					else if (operType == 1)
					{
						// The my-files entrance allows up to 100 files.
						if (checkNum >= 100)
						{
							if (cb.isChecked())
							{
								mToast.showToast(getResources().getString(R.string.select_file_max_num));
							}
							else
							{
								checkNum--;
								// 刷新底部操作栏正在选中的文件数量
								selectFileList.remove(tag);
								titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
								if (dirType == DirType.workline)
								{
									// 清除已经选择好的文件
									choice_file_cloud.remove(tag);
								}
							}
							CloudFileAdapter.getIsSelected().put(position, false);
							return;
						}
						if (cb.isChecked())
						{
							checkFileSize += tag.getFileSize();
							// The cap is 1073741824 bytes (1024^3). Example: with 900 MiB
							// selected, adding a 200 MiB file gives 1100 MiB, which is over the
							// cap, so the add is undone and the row is unchecked.
							if (checkFileSize > 1073741824L)
							{
								CloudFileAdapter.getIsSelected().put(position, false);
								cb.setChecked(false);
								mToast.showToast(getResources().getString(R.string.select_file_max_size));
								checkFileSize -= tag.getFileSize();
								return;
							}
							else
							{
								// 添加选中文件
								selectFileList.add(tag);
								checkNum++;
								CloudFileAdapter.getIsSelected().put(position, true);
							}
						}
						else
						{
							// 删除选中文件
							selectFileList.remove(tag);
							checkFileSize -= tag.getFileSize();
							checkNum--;
							CloudFileAdapter.getIsSelected().put(position, false);
						}
						// Share and forward stay usable only for up to five files; move and delete
						// have no such limit.
						if (checkNum > 5)
						{
							grayShareAndForward();
						}
						else
						{
							normalShareAndForward();
						}
						// With nothing selected the bar stays visible but disabled; otherwise it
						// is shown enabled.
						if (checkNum <= 0)
						{
							setFileEditStatus();
						}
						else
						{
							showBottomFunction();
						}
						// 刷新底部操作栏正在选中的文件数量
						titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
					}
				}
			}
		});
		loadCloudData();
	}

	/***
	 * 根据带过来的类型，初始化标题
	 */
	private void initTileName()
	{
		// Maps the directory type to a title and sets category to the private scope for each of
		// the four listed types.
		if (dirType == DirType.doc)
		{
			// 文档标题
			category = Category.pri;
			titleText.setText(R.string.document);
		}
		else if (dirType == DirType.pic)
		{
			// 图片标题
			category = Category.pri;
			titleText.setText(R.string.picture);
		}
		else if (dirType == DirType.imp)
		{
			// 导入文件标题
			category = Category.pri;
			titleText.setText(R.string.import_file);
		}
		else if (dirType == DirType.other)
		{
			// 其他标题
			category = Category.pri;
			titleText.setText(R.string.other);
		}
	}

	/**
	 * Dims to 30% alpha and disables both actions so they cannot fire while more than five files
	 * are selected.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void grayShareAndForward()
	{
		// 置灰
		tv_share_work_circle.setAlpha(0.3f);
		tv_share_work_circle.setEnabled(false);
		tv_share_work_circle.setClickable(false);

		tv_forward.setAlpha(0.3f);
		tv_forward.setEnabled(false);
		tv_forward.setClickable(false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void normalShareAndForward()
	{
		// 取消置灰
		tv_share_work_circle.setAlpha(1f);
		tv_share_work_circle.setEnabled(true);
		tv_share_work_circle.setClickable(true);

		tv_forward.setAlpha(1f);
		tv_forward.setEnabled(true);
		tv_forward.setClickable(true);
	}

	/***
	 * 显示底部功能按钮
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showBottomFunction()
	{
		// Shows the bottom bar and enables or dims every action according to whether checkNum is
		// zero.
		rl_bottom.setVisibility(View.VISIBLE);
		view_bottom_function.setVisibility(View.VISIBLE);

		if (checkNum == 0)
		{
			// 置灰
			view_bottom_function.setAlpha(0.3f);
			view_bottom_function.setEnabled(false);

			tv_save_cloud.setEnabled(false);
			tv_share_work_circle.setEnabled(false);
			tv_forward.setEnabled(false);
			tv_del.setEnabled(false);
		}
		else
		{
			// 取消置灰
			view_bottom_function.setAlpha(1f);
			view_bottom_function.setEnabled(true);

			tv_save_cloud.setEnabled(true);
			tv_share_work_circle.setEnabled(true);
			tv_forward.setEnabled(true);
			tv_del.setEnabled(true);
		}
	}

	/***
	 * 进入我的文档进行设置选择
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initFileChoose()
	{
		// Turns on selection mode for the chat and work-circle entrances. The confirm bar starts
		// dimmed and the size label shows the current checkFileSize.
		isEdit = 1;
		rl_bottom.setVisibility(View.VISIBLE);
		ll_bottom_add.setVisibility(View.VISIBLE);

		// 置灰
		ll_bottom_add.setAlpha(0.3f);
		ll_bottom_add.setEnabled(false);

		btn_ok.setText(getResources().getString(R.string.send_notice));
		tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
	}

	/***
	 * 作业圈界面进入
	 */
	private void initWorkLineChoose()
	{
		// Seeds the selection from FileManageActivity's static lists, so files picked elsewhere
		// stay counted here; cloud and local files both count toward checkNum and checkFileSize.
		initFileChoose();
		ll_bottom_add.setEnabled(true);

		choice_file_cloud.clear();
		choice_file_local.clear();

		checkFileSize = 0;
		choice_file_cloud.addAll(FileManageActivity.choice_file_cloud);
		choice_file_local.addAll(FileManageActivity.choice_file_local);
		// Example: two cloud files and one local file chosen earlier give checkNum 3 and a button
		// reading the send label followed by "(3)".
		checkNum = FileManageActivity.choice_file_cloud.size() + FileManageActivity.choice_file_local.size();

		if (checkNum > 0)
		{
			for (CloudFile cloudFile : FileManageActivity.choice_file_cloud)
			{
				checkFileSize += cloudFile.getFileSize();
			}
			for (LocalFile localFile : FileManageActivity.choice_file_local)
			{
				checkFileSize += localFile.getFileSize();
			}
			btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
			btn_ok.setEnabled(true);
			tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
			// 标记已选中的文件
			for (int i = 0; i < cloudFiles.size(); i++)
			{
				// Each shown row is compared by id with every carried-over cloud selection, and
				// matching positions are marked checked.
				final CloudFile tag = cloudFiles.get(i);
				for (CloudFile cloudFile : choice_file_cloud)
				{
					if (TextUtils.equals(tag.getId().toString(), cloudFile.getId().toString()))
					{
						CloudFileAdapter.getIsSelected().put(i, true);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		else
		{
			btn_ok.setEnabled(false);
			btn_ok.setText(getResources().getString(R.string.send_notice));
		}
	}

	/***
	 * 设置文件选中后的状态
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setFileChooseStatus()
	{
		// Shows the confirm bar at full opacity and enables it once at least one file is chosen.
		rl_bottom.setVisibility(View.VISIBLE);
		ll_bottom_add.setVisibility(View.VISIBLE);
		// 取消置灰
		ll_bottom_add.setAlpha(1f);
		ll_bottom_add.setEnabled(true);
	}

	/***
	 * 进入我的文档进行编辑操作
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initFileEdit()
	{
		// Browse mode for the my-files entrance: an Edit button on the right, the search row
		// visible, and isEdit 0.
		showRightNavaBtn(getString(R.string.edit));
		ll_search.setVisibility(View.VISIBLE);
		isEdit = 0;
	}

	/***
	 * 设置文件编辑状态
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setFileEditStatus()
	{
		// Shows the action bar with every action disabled and dimmed; it is used after a selection
		// has been emptied.
		rl_bottom.setVisibility(View.VISIBLE);
		view_bottom_function.setVisibility(View.VISIBLE);
		// 置灰
		view_bottom_function.setAlpha(0.3f);
		view_bottom_function.setEnabled(false);
		tv_save_cloud.setEnabled(false);
		tv_share_work_circle.setEnabled(false);
		tv_forward.setEnabled(false);
		tv_del.setEnabled(false);
	}

	/**
	 * Pulls changes for this directory since the stored etag and merges them into the database and
	 * into cloudFiles. The result always ends as HANDLER_GET_SUCCESS or HANDLER_GET_FAIL on
	 * mBaseHandler.
	 */
	void loadCloudData()
	{
		EtagDaoImp tmpEtagDaoImp = null;
		try
		{
			tmpEtagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
		}
		catch (UnloginException e)
		{
			e.printStackTrace();
		}
		catch (AccountException e)
		{
			e.printStackTrace();
		}

		final EtagDaoImp finalEtagDaoImp = tmpEtagDaoImp;
		final FileManager fileMgr = new FileManager();
		// The etag key is the list prefix plus the upper-cased directory type, so each directory
		// keeps its own last-update time.
		final String updateTime = tmpEtagDaoImp.getEtagValue(tmpEtagDaoImp.GETCLOUDFILEUPLIST + dirType.toString().toUpperCase());
		String profileId = MainApplication.currentPerson.getProfileId() + "";
		fileMgr.getDirInfos(profileId, category, dirType, GeneralManager.getFileServer(), updateTime, new FileOperatesListener()
		{
			@Override
			public void onResult(boolean isSuccess, String msg, FileResult result)
			{
				Message message = new Message();
				if (isSuccess)
				{
					FileDirListResult fileDirListResult = (FileDirListResult) result;

					// A non-empty stored time equal to the server's time means nothing changed;
					// success is posted so the cached list is shown without any merge.
					if (!TextUtils.isEmpty(updateTime) && TextUtils.equals(updateTime, fileDirListResult.getUpdateTime()))
					{
						message.what = HANDLER_GET_SUCCESS;
						mBaseHandler.sendMessage(message);
						return;
					}
					else
					{
						// The new time is stored before the merge is applied.
						finalEtagDaoImp.updateEtag(finalEtagDaoImp.GETCLOUDFILEUPLIST + dirType.toString().toUpperCase(), fileDirListResult.getUpdateTime());
					}
					List<CloudFileInfo> addCloudFileInfoList = fileDirListResult.getAddList();
					List<CloudFileInfo> delCloudFileInfoList = fileDirListResult.getDelList();

					List<CloudFile> addCloudFileList = new ArrayList<CloudFile>();
					List<CloudFile> delCloudFileList = new ArrayList<CloudFile>();

					// Added entries become CloudFile rows tagged with the current scope and
					// directory.
					if (addCloudFileInfoList != null && addCloudFileInfoList.size() > 0)
					{
						for (CloudFileInfo cloudFileInfo : addCloudFileInfoList)
						{
							CloudFile cloudFile = new CloudFile();
							cloudFile.setFileName(cloudFileInfo.getFileName());
							cloudFile.setFileId(cloudFileInfo.getFileId());
							cloudFile.setFileSize(cloudFileInfo.getFileSize());
							cloudFile.setUpdateTime(cloudFileInfo.getUpdateTime());
							cloudFile.setPossessType(category.toString());
							cloudFile.setDirType(dirType.toString());
							addCloudFileList.add(cloudFile);
						}
					}
					if (delCloudFileInfoList != null && delCloudFileInfoList.size() > 0)
					{
						for (CloudFileInfo cloudFileInfo : delCloudFileInfoList)
						{
							CloudFile cloudFile = new CloudFile();
							cloudFile.setFileName(cloudFileInfo.getFileName());
							cloudFile.setFileId(cloudFileInfo.getFileId());
							cloudFile.setFileSize(cloudFileInfo.getFileSize());
							cloudFile.setUpdateTime(cloudFileInfo.getUpdateTime());
							cloudFile.setDirType(dirType.toString());

							delCloudFileList.add(cloudFile);
							// Every shown row whose fileId matches a deleted entry is removed
							// through the iterator, so duplicates are removed as well.
							Iterator<CloudFile> it = cloudFiles.listIterator();
							while (it.hasNext())
							{
								CloudFile temp = it.next();
								if (cloudFile.getFileId().equals(temp.getFileId()))
								{
									it.remove();
								}
							}
						}
					}
					// Persist first, then append the additions to the in-memory list and re-sort
					// it so the newest rows come first.
					cloudFileDaoImp.addFiles(addCloudFileList);
					cloudFileDaoImp.deleteFiles(delCloudFileList);

					cloudFiles.addAll(addCloudFileList);
					sortCloudFileList(cloudFiles);

					message.what = HANDLER_GET_SUCCESS;
					mBaseHandler.sendMessage(message);
				}
				else
				{
					message.what = HANDLER_GET_FAIL;
					mBaseHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Sorts in place by parsed update time, newest first; an empty or null list is left untouched.
	 */
	private void sortCloudFileList(List<CloudFile> cloudFileList)
	{
		if (cloudFileList == null || cloudFileList.size() == 0)
		{
			return;
		}
		// 按更新时间倒序排列
		Collections.sort(cloudFileList, new Comparator<CloudFile>()
		{
			@Override
			public int compare(CloudFile lhs, CloudFile rhs)
			{
				Date lu = DateUtil.parseDate(lhs.getUpdateTime());
				Date ru = DateUtil.parseDate(rhs.getUpdateTime());

				// Arguments are reversed (right compared to left) to give descending order.
				return ru.compareTo(lu);
			}

		});
	}

	/**
	 * The right button switches between browse and selection mode. Entering shows the
	 * selected-count title and the action bar; leaving restores the category title and hides the
	 * bars.
	 */
	@Override
	protected void HandleRightNavBtn()
	{
		super.HandleRightNavBtn();

		switch (isEdit)
		{
		case 0: // 未编辑
			isEdit = 1;
			showRightNavaBtn(getString(R.string.cancel));
			titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
			ll_search.setVisibility(View.GONE);
			showBottomFunction();
			break;

		case 1: // 编辑中

			isEdit = 0;
			showRightNavaBtn(getString(R.string.edit));
			ll_search.setVisibility(View.VISIBLE);
			initTileName();
			rl_bottom.setVisibility(View.GONE);
			view_bottom_function.setVisibility(View.GONE);

			break;

		default:
			break;
		}

		// The adapter is told the new mode so the row checkboxes appear or disappear.
		adapter.setCheckBox(isEdit);
	}

	@Override
	public void onClick(View v)
	{
		// One FileManager per click is shared by every request that the chosen action starts.
		final FileManager fileManager = new FileManager();

		switch (v.getId())
		{
		// 搜索按钮点击
		case R.id.ll_search:
			// Request code 5000; the search screen returns a single file, which onActivityResult
			// adds to the selection.
			Intent intent = new Intent();
			intent.setClass(mContext, SearchCloudFileActivity.class);
			intent.putExtra("file_type", dirType.toString());
			intent.putExtra("file_category", category.toString());
			intent.putExtra("file_entrance", operType);
			startActivityForResult(intent, 5000);
			CommonUtils.overrideSlideIn(mContext);
			break;

		case R.id.btn_ok: // 以聊天界面入口进入操作
		{
			if (operType == 0)
			{
				if (chatEntity != null)
				{

					// Each file is transmitted separately; the countdown in handleBaseMessage
					// opens the chat after all results arrive.
					willUploadNum = checkNum;
					for (final CloudFile cloudFile : selectFileList)
					{
						fileManager.transmitFile(MainApplication.currentPerson.getProfileId() + "", category, dirType, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(),
								new FileOperatesListener()
								{
									@Override
									public void onResult(boolean isSuccess, String msg, FileResult result)
									{
										if (isSuccess)
										{
											FileOperateResult fileOperateResult = (FileOperateResult) result;

											FileMsg fileMsg = new FileMsg();
											fileMsg.setFileName(cloudFile.getFileName());
											fileMsg.setFileSize(cloudFile.getFileSize());
											// The download URL is wrapped in a CDATA section so it
											// survives the XML produced by XmlBeanUtil.bean2Xml.
											fileMsg.setFileUrl("<![CDATA[" + fileOperateResult.getUrl().toString() + "]]>");
											fileMsg.setValidity(7);

											// Addressed to the conversation from the intent,
											// unlike the forward path, which builds the message
											// without a conversation.
											ChatMsg fileBean = sendNewMsg(chatEntity, fileMsg);
											fileBean.setDownloadStatus(8); // 云文件默认已下载状态
											Message message = new Message();
											message.what = HANDLER_SEND_SUCCESS;
											message.obj = fileBean;
											mBaseHandler.sendMessage(message);
										}
									}
								});
					}
				}
			}
			else if (operType == 2)
			{
				// Work-circle mode returns the carried-over selections plus the new ones to the
				// caller as RESULT_OK.
				choice_file_cloud.addAll(selectFileList);
				Intent data = new Intent();
				data.putExtra("choice_file_cloud", (java.io.Serializable) choice_file_cloud);
				data.putExtra("choice_file_local", (java.io.Serializable) choice_file_local);
				data.setClass(mContext, FileManageActivity.class);
				setResult(Activity.RESULT_OK, data);

				finish();
				CommonUtils.overrideActivityDown(mContext);
			}
		}
			break;

		case R.id.tv_del: // 删除
		{

			// Deletes start only after the user confirms the dialog. Each file's result is posted
			// separately and counted down against checkNum.
			DialogUtil.showDeleteFileDialog(mContext, getString(R.string.delete), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					for (final CloudFile cloudFile : selectFileList)
					{
						fileManager.deleteCloudFile(MainApplication.currentPerson.getProfileId() + "", category, dirType, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(),
								new FileOperatesListener()
								{

									@Override
									public void onResult(boolean isSuccess, String msg, FileResult result)
									{
										Message message = new Message();
										if (isSuccess)
										{
											message.what = HANDLER_DEL_SUCCESS;
											message.obj = msg;
											mBaseHandler.sendMessage(message);
										}
										else
										{
											message.what = HANDLER_DEL_FAIL;
											// On failure the file itself is posted so the handler
											// can drop it from selectFileList before the database
											// cleanup.
											message.obj = cloudFile;
											mBaseHandler.sendMessage(message);
										}
									}
								});
					}
				}
			});
		}
			break;

		case R.id.tv_forward: // 转发
		{
			// Every selected file is transmitted and turned into a file message; the countdown
			// then opens the forward picker.
			willUploadNum = checkNum;
			chatmsgList.clear();
			for (final CloudFile cloudFile : selectFileList)
			{
				fileManager.transmitFile(MainApplication.currentPerson.getProfileId() + "", category, dirType, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(),
						new FileOperatesListener()
						{
							@Override
							public void onResult(boolean isSuccess, String msg, FileResult result)
							{
								if (isSuccess)
								{
									FileOperateResult fileOperateResult = (FileOperateResult) result;
									FileMsg fileMsg = new FileMsg();
									fileMsg.setFileName(cloudFile.getFileName());
									fileMsg.setFileSize(cloudFile.getFileSize());
									fileMsg.setFileUrl("<![CDATA[" + fileOperateResult.getUrl().toString() + "]]>");
									fileMsg.setValidity(7);

									ChatMsg fileBean = sendNewMsg(fileMsg);
									fileBean.setDownloadStatus(8); // 云文件默认已下载状态
									Message message = new Message();
									message.what = HANDLER_SEND_SUCCESS;
									message.obj = fileBean;
									mBaseHandler.sendMessage(message);
								}
							}
						});
			}
		}
			break;

		case R.id.tv_save_cloud: // 另存
		{
			// The dialog offers the four private directories. Each button moves every selected
			// file from the current scope and directory to the target.
			DialogUtil.showCloudDialog(mContext, dirType.toString(), getString(R.string.document), getString(R.string.picture), getString(R.string.import_file),
					getString(R.string.other), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							for (final CloudFile cloudFile : selectFileList)
							{
								fileManager.moveFile(MainApplication.currentPerson.getProfileId() + "", category, dirType, Category.pri, DirType.doc, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile
										.getFileId(), new MoveFileOperatesListener());
							}
						}
					}, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							for (final CloudFile cloudFile : selectFileList)
							{
								fileManager.moveFile(MainApplication.currentPerson.getProfileId() + "", category, dirType, Category.pri, DirType.pic, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile
										.getFileId(), new MoveFileOperatesListener());
							}
						}
					}, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							for (final CloudFile cloudFile : selectFileList)
							{
								fileManager.moveFile(MainApplication.currentPerson.getProfileId() + "", category, dirType, Category.pri, DirType.imp, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile
										.getFileId(), new MoveFileOperatesListener());
							}
						}
					}, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							for (final CloudFile cloudFile : selectFileList)
							{
								fileManager.moveFile(MainApplication.currentPerson.getProfileId() + "", category, dirType, Category.pri, DirType.other, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile
										.getFileId(), new MoveFileOperatesListener());
							}
						}
					});
		}
			break;

		case R.id.tv_share_work_circle: // 分享到作业圈
		{
			Intent intent2 = new Intent();
			intent2.setClass(mContext, WorklineEditOrSendActivity.class);
			if (selectFileList != null)
			{
				// A fresh list is built so the editor receives only the current selection.
				choice_file_cloud = new ArrayList<CloudFile>();
				choice_file_cloud.addAll(selectFileList);
				intent2.putExtra(WorklineEditOrSendActivity.FILE, (java.io.Serializable) choice_file_cloud);
				intent2.putExtra(WorklineEditOrSendActivity.FILE_TYPE, WorklineEditOrSendActivity.CLOUD);

				// This screen and the file-manage screens are closed before the editor starts, so
				// Back from the editor does not return here.
				finish();
				MainApplication.finishFileManageActivities();
				startActivity(intent2);
				CommonUtils.overrideSlideIn(mContext);
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Shared callback for moves. Success is posted as HANDLER_DEL_SUCCESS, which runs the same
	 * countdown and cleanup as a delete; failure posts HANDLER_MOVE_FAIL.
	 */
	class MoveFileOperatesListener implements FileOperatesListener
	{
		@Override
		public void onResult(boolean isSuccess, String msg, FileResult result)
		{
			Message message = new Message();
			if (isSuccess)
			{
				message.what = HANDLER_DEL_SUCCESS;
				message.obj = msg;
				mBaseHandler.sendMessage(message);
			}
			else
			{
				message.what = HANDLER_MOVE_FAIL;
				message.obj = msg;
				mBaseHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Builds a file chat message without a conversation, for forwarding. Type 3 selects the file
	 * bean class used for the XML content.
	 */
	private ChatMsg sendNewMsg(Object object)
	{
		ChatMsg chatMsg = new ChatMsg();
		// A "/" is appended so indexOf always finds one. Example: a jid "u" becomes "u/", giving
		// sender "u" and an empty recipient.
		String selfJid = GeneralManager.getUserJid() + "/"; // 自己
		String currentuser = selfJid.substring(0, selfJid.indexOf("/"));
		chatMsg.setToUser(selfJid.substring(selfJid.indexOf("/") + 1, selfJid.length()));
		chatMsg.setFromUser(currentuser);
		chatMsg.setConversationId(selfJid);
		chatMsg.setSequence(0);
		chatMsg.setSndRcvState(0);

		chatMsg.setDate(new Date());
		chatMsg.setSrcType(0);
		chatMsg.setPacketId(StanzaIdUtil.newStanzaId());
		// 文件消息
		chatMsg.setType(3);
		chatMsg.setMsgObject(object);

		String content = XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(3), object);
		chatMsg.setContent(content);

		// Only TextPicAtMsg content is checked; a section of type 2 marks the message as
		// containing an at-mention. FileMsg objects skip this.
		if (object instanceof TextPicAtMsg)
		{
			List<TextPicAtMsg.Section> textPicAtMsg = ((TextPicAtMsg) object).getSections();
			for (TextPicAtMsg.Section section : textPicAtMsg)
			{
				if (section.getType() == 2)
				{
					chatMsg.setIsHasAt(true);
					break;
				}
			}
		}

		return chatMsg;
	}

	/**
	 * Builds a file message for a known conversation and copies its conversation type into the
	 * message type.
	 */
	private ChatMsg sendNewMsg(ChatEntity chatEntity, Object object)
	{
		ChatMsg chatMsg = new ChatMsg();
		// The conversation id must contain "/": the part before the first slash becomes the sender
		// and the part after it the recipient; with no slash, substring(0, -1) throws.
		String selfJid = chatEntity.getConversationId();
		String currentuser = selfJid.substring(0, selfJid.indexOf("/"));
		chatMsg.setToUser(selfJid.substring(selfJid.indexOf("/") + 1, selfJid.length()));
		chatMsg.setFromUser(currentuser);
		chatMsg.setConversationId(selfJid);
		chatMsg.setSequence(0);
		chatMsg.setSndRcvState(0);

		chatMsg.setDate(new Date());
		chatMsg.setMsgType(chatEntity.getConversationType());
		chatMsg.setSrcType(0);
		chatMsg.setPacketId(StanzaIdUtil.newStanzaId());
		// 文件消息
		chatMsg.setType(3);
		chatMsg.setMsgObject(object);

		String content = XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(3), object);
		chatMsg.setContent(content);
		if (object instanceof TextPicAtMsg)
		{
			List<TextPicAtMsg.Section> textPicAtMsg = ((TextPicAtMsg) object).getSections();
			for (TextPicAtMsg.Section section : textPicAtMsg)
			{
				if (section.getType() == 2)
				{
					chatMsg.setIsHasAt(true);
					break;
				}
			}
		}

		return chatMsg;
	}

	/**
	 * Runs every network result on the handler's thread; it is the only place that refreshes views
	 * after a request.
	 */
	@Override
	protected void handleBaseMessage(Message msg)
	{
		super.handleBaseMessage(msg);
		switch (msg.what)
		{
		case HANDLER_GET_FAIL:
			mToast.showToast(getResources().getString(R.string.search_fail));
			break;

		// Repeats the mode setup from initData. For the my-files entrance, initFileEdit sets
		// isEdit to 0, so a completed sync leaves selection mode.
		case HANDLER_GET_SUCCESS:
			if (cloudFiles != null && cloudFiles.size() > 0)
			{
				tv_no_file.setVisibility(View.GONE);
				receivedFileLV.setVisibility(View.VISIBLE);
				adapter.setData(cloudFiles, isEdit);
				// An empty result shows the no-file text and does not apply any mode.
				if (operType == 0)
				{// 其他界面转发组件进入
					initFileChoose();
					// 匹配刚进入此页面时，默认选中的文件
					if (getIntent().hasExtra("file_choose_chatentity"))
					{
						chatEntity = (ChatEntity) getIntent().getSerializableExtra("file_choose_chatentity");
					}
				}
				else if (operType == 2)
				{// 作业圈界面进入
					initWorkLineChoose();
				}
				else if (operType == 1)
				{// 文档界面进入
					initFileEdit();
				}
				adapter.setCheckBox(isEdit);
			}
			else
			{
				tv_no_file.setVisibility(View.VISIBLE);
				receivedFileLV.setVisibility(View.GONE);
			}
			break;

		case HANDLER_MOVE_FAIL:
			mToast.showToast(getResources().getString(R.string.operate_fail));
			break;

		case HANDLER_MOVE_SUCCESS:
			mToast.showToast(getResources().getString(R.string.operate_success));
			// Clears the adapter's marks and the selection, and resets the bar to its disabled
			// state.
			adapter.initDate();
			selectFileList.clear();
			checkNum = 0;
			adapter.notifyDataSetInvalidated();

			if (selectFileList.size() == 0)
			{
				setFileEditStatus();// 刷新底部功能显示状态
			}

			break;

		// A failed file leaves the selection, then falls through so it is counted like a success.
		case HANDLER_DEL_FAIL:
			selectFileList.remove(msg.obj);
			mToast.showToast(getResources().getString(R.string.operate_fail));

		// Every delete callback, success or failure, consumes one unit of checkNum. The database
		// row removal and list cleanup run on the callback that brings it to zero.
		case HANDLER_DEL_SUCCESS:
			checkNum--;
			if (checkNum == 0)
			{
				if (msg.what == HANDLER_DEL_SUCCESS)
				{
					mToast.showToast(getResources().getString(R.string.operate_success));
				}
				// Example: three files are selected and the second fails. The failure drops that
				// file from selectFileList, and after the third callback checkNum is 0. The two
				// remaining files are then deleted from the database and the list, and the success
				// toast shows only if this last callback was a success.
				try
				{
					CloudFileDaoImp cloudFileDaoImp = CloudFileDaoImp.getInstance(mContext);
					cloudFileDaoImp.deleteFiles(selectFileList);

					adapter.initDate();
					cloudFiles.removeAll(selectFileList);
					selectFileList.clear();
					adapter.notifyDataSetInvalidated();

					// 刷新底部操作栏正在选中的文件数量
					titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
				}
				catch (UnloginException e)
				{
					e.printStackTrace();
				}
				catch (AccountException e)
				{
					e.printStackTrace();
				}
				if (selectFileList.size() == 0)
				{
					setFileEditStatus();// 刷新底部功能显示状态
				}

				// When the list is emptied, the screen returns to browse mode with its category
				// title and hides both bars.
				if (cloudFiles.size() == 0)
				{
					initFileEdit();
					setFileEditStatus();
					initTileName();
					rl_bottom.setVisibility(View.GONE);
					view_bottom_function.setVisibility(View.GONE);
				}
			}
			break;
		case HANDLER_SEND_SUCCESS:
			// Each successful transmit adds its message. At zero, chat mode opens the chat with
			// every collected message and closes the file screens, while forward mode opens the
			// forward picker.
			willUploadNum--;
			if (willUploadNum >= 0)
			{
				ChatMsg chatMsgNew = (ChatMsg) msg.obj;
				chatmsgList.add(chatMsgNew);
			}
			if (willUploadNum == 0)
			{
				if (operType == 0)
				{
					Intent intent = new Intent();
					intent.putExtra("type_chat", 1);
					intent.putExtra("type_file", 5);
					intent.putExtra("chat_msg", (Serializable) chatmsgList);
					intent.putExtra("chat_data", chatEntity);
					intent.setClass(mContext, ChatActivity.class);
					startActivity(intent);
					mContext.finish();
					CommonUtils.overrideSlideIn(mContext);
					MainApplication.finishChatActivities();
					MainApplication.finishFileActivities();
					MainApplication.finishFileManageActivities();
					MainApplication.finishCloudFileActivities();
				}
				else
				{
					Intent intent = new Intent(CloudFileActivity.this, ForwardSelectActivity.class);
					intent.putExtra("type_file", 5);
					intent.putExtra("chat_msg_data", (Serializable) chatmsgList);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are acted on; cancelled child screens change nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 5000:
				final CloudFile cloudFile = (CloudFile) data.getSerializableExtra("task_cloud_file");
				// A search pick uses the five-file cap, whichever entrance opened this screen.
				if (checkNum >= 5)
				{
					mToast.showToast(getResources().getString(R.string.select_file_max_num));
					return;
				}
				checkFileSize += cloudFile.getFileSize();
				// The cap for a search pick is 52428800 bytes (50 * 1024 * 1024); the size is
				// added first and taken back if it goes over.
				if (checkFileSize > 52428800L)
				{
					mToast.showToast(getResources().getString(R.string.select_file_max_size));
					checkFileSize -= cloudFile.getFileSize();
					return;
				}
				// A file already chosen is not counted twice; its size is removed again. Example:
				// picking the same file twice leaves checkNum and checkFileSize as they were after
				// the first pick.
				for (CloudFile selectCloudFile : selectFileList)
				{
					if (TextUtils.equals(selectCloudFile.getId().toString(), cloudFile.getId().toString()))
					{
						// 已选中，不重复计算大小
						checkFileSize -= cloudFile.getFileSize();
						return;
					}
				}
				checkNum++;
				btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
				btn_ok.setEnabled(true);
				tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
				// 将选中的文件放入list中
				int i;
				// The pick is matched to its row by id. That row is marked and added, so only
				// files shown in this list enter selectFileList.
				for (i = 0; i < cloudFiles.size(); i++)
				{
					final CloudFile tag = cloudFiles.get(i);
					if (TextUtils.equals(tag.getId().toString(), cloudFile.getId().toString()))
					{
						CloudFileAdapter.getIsSelected().put(i, true);
						selectFileList.add(tag);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				setFileChooseStatus();
				break;

			case 2001:
				// The preview screen returns the file it deleted, if any. With nothing returned,
				// the list is refreshed from the server instead.
				CloudFile del_cloudFile = (CloudFile) data.getSerializableExtra("from_del_file_data");
				if (del_cloudFile != null)
				{
					for (CloudFile cloudFile1 : cloudFiles)
					{
						if (TextUtils.equals(del_cloudFile.getFileId(), cloudFile1.getFileId()))
						{
							// The loop stops right after the removal, since continuing the
							// for-each over a changed list would throw
							// ConcurrentModificationException.
							cloudFiles.remove(cloudFile1);
							break;
						}
					}
					checkNum = 0;
					adapter.initDate();
					selectFileList.clear();
					adapter.notifyDataSetInvalidated();

					setFileEditStatus();// 刷新底部功能显示状态

					// An emptied list hides the right button and both bars and shows the no-file
					// text in browse mode.
					if (cloudFiles.size() == 0)
					{
						rightBtn.setVisibility(View.GONE);

						tv_no_file.setVisibility(View.VISIBLE);
						receivedFileLV.setVisibility(View.GONE);
						isEdit = 0;
						setFileEditStatus();

						rl_bottom.setVisibility(View.GONE);
						view_bottom_function.setVisibility(View.GONE);
					}
				}
				else
				{
					loadCloudData();
				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the adapter's cached data when the screen is destroyed.
		adapter.clearCache();
	}

	@Override
	protected void HandleLeftNavBtn()
	{
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first Back press finishes with the slide-left animation; every key returns
		// false, so the base handling still runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			this.finish();
			CommonUtils.overrideSlideLeft(this);
		}
		return false;
	}
}
