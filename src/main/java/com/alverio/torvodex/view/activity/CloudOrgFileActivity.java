/*
 * Shows the cloud files of one organisation directory. The list loads first from the local
 * database, then syncs with the file server: the server is sent the stored update-time etag and
 * answers with add and delete lists, which are applied to both the database and the in-memory
 * list. The "file_entrance" extra picks the mode. In choose mode, selected files are moved into
 * the chat file area and sent to a conversation as file messages. In edit mode, selected files can
 * be saved into a private directory, forwarded or deleted. Selection state lives in checkNum,
 * checkFileSize and selectFileList. Server callbacks report through handler message codes in
 * handleBaseMessage, which also uses checkNum as a countdown of outstanding replies.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.alverio.torvodex.protocol.File.FileManager.Action;
import com.alverio.torvodex.protocol.File.FileManager.Category;
import com.alverio.torvodex.protocol.File.FileManager.DirType;
import com.alverio.torvodex.protocol.File.FileManager.FileOperatesListener;
import com.alverio.torvodex.protocol.File.FileManager.TaskType;
import com.alverio.torvodex.protocol.File.response.CloudFileInfo;
import com.alverio.torvodex.protocol.File.response.FileDirListResult;
import com.alverio.torvodex.protocol.File.response.FileOperateResult;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.File.util.MD5Util;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.adapter.CloudFileAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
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

public class CloudOrgFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each outcome of fetching, moving, deleting and sending has its own message code, read by
     * handleBaseMessage.
     */
    private static final int HANDLER_GET_FAIL = 1000;
    private static final int HANDLER_GET_SUCCESS = 1001;
    private static final int HANDLER_MOVE_FAIL = 1002;
    private static final int HANDLER_MOVE_SUCCESS = 1003;
    private static final int HANDLER_DEL_FAIL = 1004;
    private static final int HANDLER_DEL_SUCCESS = 1005;
    private static final int HANDLER_SEND_SUCCESS = 1006;
    private CloudFileAdapter adapter;
    /**
     * Backs the adapter. initData replaces it with the list from the database, and the sync and
     * delete paths change it in place.
     */
    private List<CloudFile> cloudFiles;
	/**
	 * 0 means tapping a row opens the file detail screen; 1 means tapping toggles the row's
	 * checkbox. The value is also passed to the adapter so it shows or hides checkboxes.
	 */
	private int isEdit = 0;
    private FrameLayout view_bottom_function;
    private ListView receivedFileLV;
    private RelativeLayout rl_bottom;
    private RelativeLayout ll_bottom_add;
    private TextView tv_no_file;
    private Button btn_ok;
    private LinearLayout ll_search;
    private TextView tv_save_cloud;
	/**
	 * Read from the "file_entrance" extra, default 1. Value 0 is choose mode (send to chat) and
	 * value 1 is edit mode.
	 */
	private int type = 1;
	private DirType dirType;
	private Category category;
	private OrgInfo orgInfo;
	/**
	 * Number of checked files, capped at 5 by the click handler. After a send or delete starts, it
	 * is counted down once per server reply to detect when the batch is done.
	 */
	private int checkNum = 0;
	/**
	 * Total bytes of the checked files, kept at or below 1024*1024*1024 = 1073741824 bytes.
	 */
	private long checkFileSize = 0l;
	private TextView tv_total_size;
	private TextView tv_del;
	private TextView tv_forward;
	private TextView tv_share_work_circle;
	/**
	 * Files currently checked. Every batch action in onClick loops over this list.
	 */
	private List<CloudFile> selectFileList = new ArrayList<>();
	private ChatEntity chatEntity;
    CloudFileDaoImp cloudFileDaoImp;
    /**
     * Collects the built forward messages until checkNum reaches zero; then the whole list goes to
     * ForwardSelectActivity.
     */
    private List<ChatMsg> chatmsgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        ActivityHelper.init(this);
        MainApplication.addActivity(this);
        initView();
	}

	/**
	 * Binds the views, registers this activity as click listener for search and the four action
	 * buttons, then calls initData, which needs those views already bound.
	 */
	private void initView() {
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
		rl_bottom.setVisibility(View.GONE);
        ll_search.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		tv_save_cloud.setOnClickListener(this);
		tv_share_work_circle.setOnClickListener(this);
		tv_forward.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		initData();
	}

	private void initData() {
		type = getIntent().getIntExtra("file_entrance", 1);
		// Only the three organisation directory types set category, title and orgInfo. The code
		// below reads orgInfo and category without checks, so callers must pass one of these types
		// with an "org_info" extra.
		dirType = DirType.fromString(getIntent().getStringExtra("file_type"));
		if (dirType == DirType.orgFile) {
			category = Category.pub;
			titleText.setText(R.string.file);
			orgInfo = (OrgInfo) getIntent().getSerializableExtra("org_info");
		} else if (dirType == DirType.orgOfficeFile) {
			category = Category.pub;
			titleText.setText(R.string.office_soft);
			orgInfo = (OrgInfo) getIntent().getSerializableExtra("org_info");
		} else if (dirType == DirType.orgOther) {
			category = Category.pub;
			titleText.setText(R.string.other);
			orgInfo = (OrgInfo) getIntent().getSerializableExtra("org_info");
		}
        cloudFiles = new ArrayList<>();

        // The cached list is shown at once, before the server sync in loadCloudData. If the DAO
        // throws a login or account exception, cloudFiles stays the empty list created above.
        try {
            cloudFileDaoImp = CloudFileDaoImp.getInstance(mContext);
            cloudFiles.clear();
            cloudFiles = cloudFileDaoImp.getFilesListByDirType(dirType.toString(),orgInfo.getOrgId());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        adapter = new CloudFileAdapter(this, cloudFiles, isEdit);
		receivedFileLV.setAdapter(adapter);
		// With an empty cache the empty-state view is left as the layout defines it;
		// HANDLER_GET_SUCCESS sets it again after the sync.
		if (cloudFiles == null || cloudFiles.size() <= 0) {
		} else {
			tv_no_file.setVisibility(View.GONE);
            receivedFileLV.setVisibility(View.VISIBLE);

			// Choose mode keeps the target conversation and sets isEdit to 1 through
			// initFileChoose; edit mode sets isEdit to 0 through initFileEdit.
			if (type == 0) {
				chatEntity = (ChatEntity) getIntent().getSerializableExtra("file_choose_chatentity");
				initFileChoose();
			} else if (type == 1) {
				initFileEdit();
			}
			adapter.setCheckBox(isEdit);
		}
		adapter.setItemClickListener(new CloudFileAdapter.ItemClickListener() {
			@Override
			public void onClick(View view, View checkBox, int pos) {
				//单击文件
				if (isEdit == 0) {
					// Opens the file detail screen with request code 2001. onActivityResult
					// reloads the list when that screen returns RESULT_OK.
					Intent intent = new Intent(mContext, FileActivity.class);
					intent.putExtra("task_type", TaskType.filemanage.toString());
					intent.putExtra("file_type", dirType.toString());
					intent.putExtra("task_cloud_file", (CloudFile) adapter.getItem(pos));
					mContext.startActivityForResult(intent, 2001);
					CommonUtils.getStatusBarHeight(mContext);
				} else if (isEdit == 1) {
					// The limit is tested on the still-unchecked box, so unchecking is allowed at
					// 5. With 5 checked, tapping a sixth row shows the toast and returns before
					// anything toggles.
					if (checkNum >= 5 && !((CheckBox) checkBox).isChecked()) {
						mToast.showMessage(getResources().getString(R.string.select_file_max_num));
						return;
					}

					CheckBox cb = (CheckBox) checkBox;
					// performClick toggles the box first. Its new state is then copied into the
					// adapter's shared selection map under the row position.
					cb.performClick();
					CloudFileAdapter.getIsSelected().put(pos, cb.isChecked());
					CloudFile file = (CloudFile) checkBox.getTag();
					if (cb.isChecked()) {
						// The size is added before the limit test and taken back if the limit is
						// passed. Example: 900 MiB checked plus a 200 MiB file gives 1100 MiB,
						// which exceeds 1024 MiB. The box is unchecked, the size restored, and
						// checkNum and selectFileList stay as they were.
						checkFileSize += file.getFileSize();
						if (checkFileSize > (1024*1024*1024)) {
							cb.setChecked(false);
							CloudFileAdapter.getIsSelected().put(pos, false);
							mToast.showMessage(getResources().getString(R.string.select_file_max_size));
							checkFileSize -= file.getFileSize();
							return;
						} else {
							selectFileList.add(file);
							checkNum++;
						}
					}else {
						selectFileList.remove(file);
						checkFileSize -= file.getFileSize();
						checkNum--;
					}

					// Choose mode puts the count and total size in the send button's text. When
					// the count falls back to zero, initFileChoose dims the bar and resets the
					// label.
					if (type == 0) {
						if (checkNum <= 0) {
							initFileChoose();
						} else {
							setFileChooseStatus();
							btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
							tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
						}
					}  else if (type == 1) {
						// In edit mode, clearing the last check leaves the action bar visible but
						// dimmed and disabled.
						if (checkNum <= 0) {
							setFileEditStatus();
						} else {
							showBottomFunction();
						}
					}
				}
			}
		});
		// Runs after the adapter and click listener are in place, because HANDLER_GET_SUCCESS
		// passes the synced list to the adapter.
		loadCloudData();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showBottomFunction() {
		view_bottom_function.setVisibility(View.VISIBLE);
		if (checkNum == 0) {
			view_bottom_function.setAlpha(0.3f);
			view_bottom_function.setEnabled(false);
		} else {
			view_bottom_function.setAlpha(1f);
			view_bottom_function.setEnabled(true);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initFileChoose() {
		isEdit = 1;
		ll_bottom_add.setVisibility(View.VISIBLE);
		ll_bottom_add.setAlpha(0.3f);
		ll_bottom_add.setEnabled(false);
		btn_ok.setText(getResources().getString(R.string.send_notice));
		tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setFileChooseStatus() {
		ll_bottom_add.setVisibility(View.VISIBLE);
		ll_bottom_add.setAlpha(1f);
		ll_bottom_add.setEnabled(true);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initFileEdit() {
		view_bottom_function.setVisibility(View.GONE);
		isEdit = 0;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setFileEditStatus() {
		view_bottom_function.setVisibility(View.VISIBLE);
		view_bottom_function.setAlpha(0.3f);
		view_bottom_function.setEnabled(false);
	}

	/**
	 * Syncs this directory with the server. Only changes since the stored update time are applied.
	 */
	void loadCloudData() {
        EtagDaoImp etagDaoImp = null;
        try {
            etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        FileManager fm = new FileManager();
        // The etag key is the DAO's prefix, the upper-cased dirType text and the org id. So each
        // organisation and directory pair keeps its own update time.
        final String updateTime = etagDaoImp.getEtagValue(etagDaoImp.GETCLOUDFILEUPLIST + dirType.toString().toUpperCase() + orgInfo.getOrgId());

        final EtagDaoImp finalEtagDaoImp = etagDaoImp;
        fm.getDirInfos(orgInfo.getOrgId(), category, dirType, GeneralManager.getFileServer(), updateTime, new FileOperatesListener() {

            @Override
            public void onResult(boolean isOk, String msg, FileResult fl) {
				Message message = new Message();
                if (isOk) {
                    FileDirListResult fileDirListResult = (FileDirListResult) fl;

                    // If the server's update time matches a non-empty stored one, nothing changed.
                    // The database writes are skipped and success is posted, which refreshes the
                    // screen from the current list. An empty stored time always takes the full
                    // path.
                    if (!TextUtils.isEmpty(updateTime) && TextUtils.equals(updateTime, fileDirListResult.getUpdateTime())) {
                        message.what = HANDLER_GET_SUCCESS;
						mBaseHandler.sendMessage(message);
                        return;
                    }
                    // Stores the new update time first, then applies the add and delete lists.
                    finalEtagDaoImp.updateEtag(finalEtagDaoImp.GETCLOUDFILEUPLIST + dirType.toString().toUpperCase()
                            + orgInfo.getOrgId(), fileDirListResult.getUpdateTime());
                    List<CloudFileInfo> addList = fileDirListResult.getAddList();
                    List<CloudFileInfo> deleteList = fileDirListResult.getDelList();
                    List<CloudFile> cloudFilesAdd = new ArrayList<>();
                    List<CloudFile> cloudFilesDelete = new ArrayList<>();
                    // Added entries get category, dirType and org id, so getFilesListByDirType
                    // finds them on the next launch.
                    if (addList != null && addList.size() > 0) {
						for (CloudFileInfo cloudFileInfo : addList) {
							CloudFile cloudFile = new CloudFile();
							cloudFile.setFileName(cloudFileInfo.getFileName());
							cloudFile.setFileId(cloudFileInfo.getFileId());
							cloudFile.setFileSize(cloudFileInfo.getFileSize());
							cloudFile.setUpdateTime(cloudFileInfo.getUpdateTime());
							cloudFile.setPossessType(category.toString());
							cloudFile.setDirType(dirType.toString());
                            cloudFile.setOrgId(orgInfo.getOrgId());
                            cloudFilesAdd.add(cloudFile);
						}
					}
                    // Each deleted entry is built for the database delete. Any in-memory file with
                    // the same fileId is removed through the iterator, which avoids a
                    // ConcurrentModificationException during the loop.
                    if (deleteList != null && deleteList.size() > 0) {
                        for (CloudFileInfo cloudFileInfo : deleteList) {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.setFileName(cloudFileInfo.getFileName());
                            cloudFile.setFileId(cloudFileInfo.getFileId());
                            cloudFile.setFileSize(cloudFileInfo.getFileSize());
                            cloudFile.setUpdateTime(cloudFileInfo.getUpdateTime());
                            cloudFile.setOrgId(orgInfo.getOrgId());
                            cloudFile.setDirType(dirType.toString());
                            cloudFilesDelete.add(cloudFile);
                            Iterator iterator = cloudFiles.listIterator();
                            while (iterator.hasNext()) {
                                CloudFile iteratorCloudFile = (CloudFile) iterator.next();
                                if (cloudFile.getFileId().equals(iteratorCloudFile.getFileId())) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // Database and memory get the same changes. New files are appended and the
                    // whole list is then re-sorted.
                    cloudFileDaoImp.addFiles(cloudFilesAdd);
                    cloudFileDaoImp.deleteFiles(cloudFilesDelete);
                    cloudFiles.addAll(cloudFilesAdd);
                    sortCloudFileList(cloudFiles);

                    message.what = HANDLER_GET_SUCCESS;
					mBaseHandler.sendMessage(message);
				} else {
                    message.what = HANDLER_GET_FAIL;
					mBaseHandler.sendMessage(message);
				}
			}
		});
	}

    /**
     * Sorts in place, newest first. The comparator compares date1 to date0, so a later update time
     * sorts ahead of an earlier one. A null or empty list returns untouched.
     */
    private void sortCloudFileList(List<CloudFile> list) {
        if (list == null || list.size() == 0)
            return;

        Collections.sort(list, new Comparator<CloudFile>() {
            public int compare(CloudFile arg0, CloudFile arg1) {
                Date date0 = DateUtil.parseDate(arg0.getUpdateTime());
                Date date1 = DateUtil.parseDate(arg1.getUpdateTime());
                return date1.compareTo(date0);
            }
        });
    }

    @Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		switch (isEdit) {
		case 0:
			isEdit = 1;
			showRightNavaBtn(getString(R.string.cancel));
			showBottomFunction();
			break;
		case 1:
			isEdit = 0;
			showRightNavaBtn(getString(R.string.edit));
			view_bottom_function.setVisibility(View.GONE);
			break;
		default:
			break;
		}
        adapter.setCheckBox(isEdit);
	}

	@Override
	public void onClick(View v) {
        // One FileManager per click, shared by all callbacks started from this click.
        final FileManager fileManager = new FileManager();
		switch (v.getId()) {
		case R.id.btn_ok:
			// Each checked file is moved from the organisation directory into the public im
			// directory. Each reply becomes a HANDLER_SEND_SUCCESS message handled at once through
			// handleBaseMessage. On failure obj is null, so the countdown still advances without
			// sending anything.
			if (type == 0) {
				for (final CloudFile cloudFile : selectFileList) {
					fileManager.moveFile("" + MainApplication.currentPerson.getProfileId(), category, dirType, Category.pub, DirType.im, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new FileOperatesListener() {
						@Override
						public void onResult(boolean isOk, String msg, FileResult fl) {
							FileMsg message = new FileMsg();
							message.setFileName(cloudFile.getFileName());
							message.setFileSize(cloudFile.getFileSize());
							String requestUrl = GeneralManager.getFileServer() + "/" + Action.move.toString() + "?";
							// For directory types other than im, workline and avatar, the URL
							// starts with an MD5 token of the profile id before the category. The
							// organisation types used here take that branch, giving
							// server/move?token=…&category=…&type=…&fileName=…&fileId=….
							if (dirType != DirType.im && dirType != DirType.workline && dirType != DirType.avatar) {
								requestUrl += "token=" + MD5Util.md5sumStr("" + MainApplication.currentPerson.getProfileId());
								requestUrl += "&category=" + category.toString();
							} else {
								requestUrl += "&category=" + category.toString();
							}
							requestUrl += "&type=" + dirType;
							// Uri.encode escapes the file name, so spaces, & or = in it cannot
							// break the query string.
							requestUrl += "&fileName=" + Uri.encode(cloudFile.getFileName()) + "&fileId=" + cloudFile.getFileId();
							message.setFileUrl(requestUrl);
							Message objectMessage = new Message();
							objectMessage.what = HANDLER_SEND_SUCCESS;
							objectMessage.obj = isOk ? message : null;
							handleBaseMessage(objectMessage);
						}
					});
				}
			}
			break;
            case R.id.ll_search:
                Intent intent = new Intent();
                intent.setClass(mContext, SearchCloudFileActivity.class);
                intent.putExtra("file_type", dirType.toString());
                intent.putExtra("file_category", category.toString());
                // The search screen gets the organisation only for the organisation directory
                // types.
                if (dirType == DirType.orgFile || dirType == DirType.orgOfficeFile || dirType == DirType.orgOther) {
                    intent.putExtra("org_info", orgInfo);
                }
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_save_cloud:
				// Each of the four dialog choices moves every checked file into one private
				// directory: doc, pic, imp or other. MoveFileOperatesListener reports each result
				// separately.
				DialogUtil.showCloudDialog(mContext, dirType.toString(), getString(R.string.document), getString(R.string.picture), getString(R.string.import_file), getString(R.string.other), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (CloudFile cloudFile : selectFileList) {
							fileManager.moveFile("" + MainApplication.currentPerson.getProfileId(), category, dirType, Category.pri, DirType.doc, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new MoveFileOperatesListener());
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (CloudFile cloudFile : selectFileList) {
							fileManager.moveFile("" + MainApplication.currentPerson.getProfileId(), category, dirType, Category.pri, DirType.pic, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new MoveFileOperatesListener());
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (CloudFile cloudFile : selectFileList) {
							fileManager.moveFile("" + MainApplication.currentPerson.getProfileId(), category, dirType, Category.pri, DirType.imp, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new MoveFileOperatesListener());
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (CloudFile cloudFile : selectFileList) {
							fileManager.moveFile("" + MainApplication.currentPerson.getProfileId(), category, dirType, Category.pri, DirType.other, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new MoveFileOperatesListener());
						}
					}
				});
				break;
			case R.id.tv_share_work_circle:
				mToast.showMessage(getString(R.string.function_developing));
				break;
			case R.id.tv_forward:
				// Cleared first so messages from an earlier forward do not carry over.
				chatmsgList.clear();
				for (final CloudFile file : selectFileList) {
					// Failed transmits post nothing. Only successful replies lower checkNum and
					// add a message.
					fileManager.transmitFile("" + MainApplication.currentPerson.getProfileId(), category, dirType, GeneralManager.getFileServer(), file.getFileName(), file.getFileId(), new FileOperatesListener() {
						@Override
						public void onResult(boolean isOk, String msg, FileResult fl) {
							if (isOk) {
								FileOperateResult fileOperateResult = (FileOperateResult) fl;
								FileMsg message = new FileMsg();
								message.setFileName(file.getFileName());
								message.setFileSize(file.getFileSize());
								// The server URL is wrapped in CDATA so the XML built from the
								// message keeps characters such as & literally.
								message.setFileUrl("<![CDATA[" + fileOperateResult.getUrl().toString() +"]]>");
								Message objectMessage = new Message();
								objectMessage.what = HANDLER_SEND_SUCCESS;
								objectMessage.obj = message;
								handleBaseMessage(objectMessage);
							}
						}
					});
				}
				break;
			case R.id.tv_del:
				// Runs after the user confirms. Each file is deleted with its own request. A
				// failure carries the file itself so handleBaseMessage can drop it from the local
				// delete.
				DialogUtil.showDeleteFileDialog(mContext, getString(R.string.delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (final CloudFile cloudFile : selectFileList) {
							fileManager.deleteCloudFile("" + MainApplication.currentPerson.getProfileId(), category, dirType, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new FileOperatesListener() {
								@Override
								public void onResult(boolean isOk, String msg, FileResult fl) {
									Message message = new Message();
									if (isOk) {
										message.what = HANDLER_DEL_SUCCESS;
										message.obj = msg;
										mBaseHandler.sendMessage(message);
									} else {
										message.what = HANDLER_DEL_FAIL;
										message.obj = cloudFile;
										mBaseHandler.sendMessage(message);
									}
								}
							});
						}
					}
				});
				break;
			default:
				break;
		}
	}

    /**
     * Builds a chat file message without sending it; the forward path collects these. Appending
     * "/" to the user jid makes sure indexOf finds a slash: "a@b" becomes "a@b/", giving fromUser
     * "a@b" and toUser "".
     */
    private ChatMsg sendNewMsg(Object textPicAtMsg) {
        ChatMsg chatMsg = new ChatMsg();
        String jid = GeneralManager.getUserJid() + "/";
        String fromUser = jid.substring(0, jid.indexOf("/"));
        chatMsg.setToUser(jid.substring(jid.indexOf("/") + 1, jid.length()));
        chatMsg.setFromUser(fromUser);
        chatMsg.setConversationId(jid);
        chatMsg.setSequence(0);
        chatMsg.setSndRcvState(0);
        chatMsg.setDate(new Date());
        chatMsg.setMsgType(org.jivesoftware.smack.packet.Message.Type.chat.toString());
        chatMsg.setSrcType(0);
        chatMsg.setPacketId(StanzaIdUtil.newStanzaId());
        // 3: file message
        chatMsg.setType(3);
        chatMsg.setMsgObject(textPicAtMsg);
        // The content is the XML form of the bean, using the class registered for message type 3.
        chatMsg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(3), textPicAtMsg));
		// The at-mention flag is set when any section has type 2; other message objects leave it
		// unset.
		if (textPicAtMsg instanceof TextPicAtMsg) {
			TextPicAtMsg textPicAtMsg1 = (TextPicAtMsg) textPicAtMsg;
			List<TextPicAtMsg.Section> sections = textPicAtMsg1.getSections();
			for (TextPicAtMsg.Section section : sections) {
				// section type 2 is an @ mention
				if (section.getType() == 2) {
					chatMsg.setIsHasAt(true);
					break;
				}
			}
		}
        return chatMsg;
    }

    /**
     * Builds and sends a file message to a conversation at once. The jid must contain "/", or
     * substring(0, -1) throws. Example: "room@host/user" gives fromUser "room@host" and toUser
     * "user".
     */
    private void sendNewMsg(String jid, Object obj) {
        ChatMsg chatMsg = new ChatMsg();
        String jid_org = jid.substring(0, jid.indexOf("/"));
        chatMsg.setToUser(jid.substring(jid.indexOf("/") + 1, jid.length()));
        chatMsg.setFromUser(jid_org);
        chatMsg.setConversationId(jid);

        chatMsg.setSequence(0);
        chatMsg.setSndRcvState(0);
        chatMsg.setDate(new Date());
        chatMsg.setMsgType(org.jivesoftware.smack.packet.Message.Type.chat.toString());
        chatMsg.setSrcType(0);
        // Uses a generated UUID as the packet id; the other overload uses a stanza id.
        chatMsg.setPacketId(CommonUtils.generateUuid());
        // 3: file message
        chatMsg.setType(3);
        chatMsg.setMsgObject(obj);
        chatMsg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(3), obj));
		if (obj instanceof TextPicAtMsg) {
			TextPicAtMsg textPicAtMsg = (TextPicAtMsg) obj;
			List<TextPicAtMsg.Section> sections = textPicAtMsg.getSections();
			for (TextPicAtMsg.Section section : sections) {
				// section type 2 is an @ mention
				if (section.getType() == 2) {
					chatMsg.setIsHasAt(true);
					break;
				}
			}
		}
        ChatMsgUtil.sendChatMsg(this, chatMsg, false);
    }

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case HANDLER_GET_FAIL:
			mToast.showMessage(getResources().getString(R.string.search_fail));
			break;
		case HANDLER_GET_SUCCESS:
			// After a sync, this switches between the empty view and the list. It re-applies the
			// mode for the entrance type, then passes the list and isEdit to the adapter.
			if (cloudFiles.size() <= 0) {
                tv_no_file.setVisibility(View.VISIBLE);
				receivedFileLV.setVisibility(View.GONE);
			} else {
                tv_no_file.setVisibility(View.GONE);
				receivedFileLV.setVisibility(View.VISIBLE);
				if (type == 0) {
					initFileChoose();
				} else if (type == 1) {
					initFileEdit();
				}
				adapter.setData(cloudFiles,isEdit);
			}
			break;
		case HANDLER_MOVE_FAIL:
			mToast.showMessage(getResources().getString(R.string.operate_fail));
			break;
		// Handles one move reply. It clears all selection state and adapter checks and forces the
		// list to redraw.
		case HANDLER_MOVE_SUCCESS:
			mToast.showMessage(getResources().getString(R.string.operate_success));
			adapter.initDate();
			selectFileList.clear();
			checkNum = 0;
			checkFileSize = 0;
			adapter.notifyDataSetInvalidated();
			// selectFileList was cleared just above, so this leaves the bar visible but dimmed and
			// disabled.
			if (selectFileList.size() == 0 ) {
				setFileEditStatus();
			}
			break;
			case HANDLER_DEL_FAIL:
				selectFileList.remove(msg.obj);
				mToast.showMessage(getResources().getString(R.string.operate_fail));
				// a failed reply still counts towards completion
		case HANDLER_DEL_SUCCESS:
				// checkNum still holds the number of files checked when delete started, and each
				// reply lowers it by one. Example: 3 checked and one fails. The failure drops that
				// file from selectFileList, and after the third reply the other two are deleted
				// from the database and the list. The success toast shows only if the last reply
				// succeeded.
				checkNum--;
				if (checkNum == 0) {
					if (msg.what == HANDLER_DEL_SUCCESS) {
						mToast.showMessage(getResources().getString(R.string.operate_success));
					}
					try {
						CloudFileDaoImp.getInstance(mContext).deleteFiles(selectFileList);
						adapter.initDate();
						cloudFiles.removeAll(selectFileList);
						selectFileList.clear();
						checkFileSize = 0;
						adapter.notifyDataSetInvalidated();
					} catch (UnloginException e) {
						e.printStackTrace();
					} catch (AccountException e) {
						e.printStackTrace();
					}
					if (selectFileList.size() == 0 ) {
						setFileEditStatus();
					}

					// If nothing is left in the directory, edit mode ends and the action bar is
					// hidden.
					if (cloudFiles.size() == 0 ) {
						initFileEdit();
						setFileEditStatus();
						view_bottom_function.setVisibility(View.GONE);
					}
				}
			break;
			case HANDLER_SEND_SUCCESS:
				// In choose mode each non-null reply is sent to the conversation right away. The
				// reply that brings the count to zero sends its own message too, then opens the
				// chat and closes this screen. Example: 2 files; the first reply sends at count 1,
				// the second sends at 0 and opens the chat.
				checkNum--;
				if (type == 0) {
					if (checkNum <= 0) {
						if (msg.obj != null) {
							sendNewMsg(chatEntity.getConversationId(), (FileMsg) msg.obj);
						}
						Intent intent = new Intent();
						intent.putExtra("type_chat", 0);
						intent.putExtra("chat_data", chatEntity);
						intent.setClass(mContext, ChatActivity.class);
						startActivity(intent);
						CommonUtils.getStatusBarHeight(mContext);
						mContext.finish();
					} else if (msg.obj != null) {
						FileMsg file = (FileMsg) msg.obj;
						sendNewMsg(chatEntity.getConversationId(), file);
					}

				} else {
					// In forward mode, only successful transmits arrive here, so obj is a FileMsg.
					// When the count reaches zero, the collected list opens ForwardSelectActivity.
					if (checkNum >= 0) {
						FileMsg file = (FileMsg) msg.obj;
						chatmsgList.add(sendNewMsg(file));
					}
					if (checkNum == 0) {
						Intent intent = new Intent(this, ForwardSelectActivity.class);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen returns RESULT_OK, the list is synced again; the stored etag
		// keeps this incremental.
		if (resultCode == RESULT_OK && requestCode == 2001) {
			loadCloudData();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter free whatever it cached while the screen was shown.
        adapter.clearCache();
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press, not auto-repeats. The method returns false in every
        // case, so the event is never reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            CommonUtils.overrideSlideLeft(this);
        }
        return false;
    }

	/**
	 * Turns a move reply into HANDLER_MOVE_SUCCESS or HANDLER_MOVE_FAIL with the server message,
	 * posted to the UI handler.
	 */
	class MoveFileOperatesListener implements FileOperatesListener {

		@Override
		public void onResult(boolean isOk, String msg, FileResult fl) {
			Message message = new Message();
			if (isOk) {
				message.what = HANDLER_MOVE_SUCCESS;
				message.obj = msg;
				mBaseHandler.sendMessage(message);
			} else {
				message.what = HANDLER_MOVE_FAIL;
				message.obj = msg;
				mBaseHandler.sendMessage(message);
			}
		}
	}


}
