/*
 * Lists the locally stored files known to LocalFileDaoImp, after dropping records whose file is
 * gone from disk, and lets the user select them in one of three modes set by the "file_entrance"
 * extra: 1 browse and edit, 0 pick files to send into a chat, 2 pick files for the workline. Row
 * taps update one shared selection: selectFileList, checkNum, the size totals and the adapter's
 * selected map. The bottom buttons act on that selection by sending, forwarding, uploading,
 * sharing or deleting. Transfer callbacks, registered only between onResume and onPause, become
 * handler messages that redraw the matching rows.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.File.transfer.FileTaskInfo;
import com.alverio.torvodex.protocol.File.transfer.FileTransferManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.NetStatusNoticeReceiver;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.util.WorklineFileUtil;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.adapter.ReceivedFileAdapter;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.impl.LocalFileDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * 已接收文件
 */

public class ReceivedFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target conversation for mode 0 sends. It is read from the "file_choose_chatentity" extra in
     * loadLocalFiles only when the list is non-empty, operType is 0 and dirType is im; otherwise
     * it stays null.
     */
    private ChatEntity chatEntity;
    private TextView tv_no_file;
    private LinearLayout ll_search;
    /**
     * Created lazily in registerReceivers and set back to null in unregisterReceivers, so each
     * register and unregister pair uses a fresh instance.
     */
    private NetStatusNoticeReceiver netStatusNoticeReceiver;
    private ListView receivedFileLV;
    /**
     * rl_bottom is the bottom area shown in every selecting state. ll_bottom_add is the send bar
     * used by the picking modes 0 and 2, and view_bottom_function is the action bar used by edit
     * mode 1.
     */
    private RelativeLayout rl_bottom, ll_bottom_add;
    private Button btn_ok;
    private TextView tv_total_size, tv_save_cloud, tv_share_work_circle, tv_forward, tv_del;
    private FrameLayout view_bottom_function;

    /**
     * Stays null when getInstance throws a login or account exception; loadLocalFiles then treats
     * the stored list as null.
     */
    private LocalFileDaoImp localFileDaoImp;
    /**
     * Filled by loadLocalFiles and handed to the adapter at construction. Its indexes are the
     * positions used in adapter.getIsSelected() and carried as arg1 in the transfer handler
     * messages.
     */
    private List<LocalFile> localFiles = new ArrayList<>();
    /**
     * Files chosen for the workline. Mode 2 seeds it from FileManageActivity.choice_file_local and
     * btn_ok appends this screen's picks to it, while the share button rebuilds it from the
     * selection alone.
     */
    private List<LocalFile> choice_file_local = new ArrayList<>();
    private ReceivedFileAdapter adapter;
    /**
     * Also passed to the adapter through setCheckBox; the item click listener only changes the
     * selection when this is 1.
     */
    private int isEdit = 0;/*0正常模式，1编辑模式*/
    /**
     * Read once in initData, defaulting to 1. It picks the selection limits: mode 0 allows 5 files
     * and 52428800 bytes, mode 2 allows 5 files and 104857600 bytes, and mode 1 allows 100 files
     * and 1073741824 bytes.
     */
    private int operType = 1;/*1已接收文件界面，0选择文件发送到聊天，2选择文件发到工作圈*/
    private FileManager.DirType dirType;
    /**
     * Built once per selected file by btn_ok in mode 0 and by tv_forward, and passed straight to
     * handleBaseMessage rather than through the handler queue.
     */
    private static final int HANDLER_SEND_SUCCESS = 1006;
    /**
     * Transfer states posted through mBaseHandler as msg.what. The download codes are chars and
     * the upload codes ints, but all of them meet in one int switch, so every value must stay
     * distinct.
     */
    private final char SHOW_TOAST_DOWNLOAD_FAIL = 0x01;
    private final char SHOW_DOWNLOAD_PROGRESS = 0X02;
    private final char SHOW_DOWNLOAD_SUCCESS = 0x03;
    private final char SHOW_DOWNLOAD_BEGING = 0x04;
    private final int SHOW_UPLOAD_BEGING = 10000;
    private final int SHOW_UPLOADING = 10001;
    private final int SHOW_UPLOAD_FAIL = 10002;
    private final int SHOW_UPLOAD_SUCCESS = 10003;
    /**
     * In mode 2 it also counts the cloud files carried over from FileManageActivity, so it can
     * exceed selectFileList.size().
     */
    private int checkNum = 0;// 记录选中的条目数量
    /**
     * Set to checkNum just before a batch of chat messages is built; each HANDLER_SEND_SUCCESS
     * then counts it down.
     */
    private int willUploadNum = 0;
    /**
     * In mode 2 this total also includes the sizes of carried-over cloud files.
     */
    private long checkFileSize = 0;// 记录选中文件的总大小
    /**
     * Only mode 0 compares this total with its cap. Mode 2 keeps it in step but checks
     * checkFileSize instead.
     */
    private long checkFileSize_local = 0;// 记录选中本地文件的总大小
    /**
     * Each element is a one-entry map from a selected LocalFile to the row view it was tapped in.
     * The view is later handed to adapter.updateView to show upload state, and removeSelectedFile
     * drops every map holding a given file.
     */
    private List<Map<LocalFile, View>> selectFileList = new ArrayList<>();
    /**
     * Collects the messages counted by HANDLER_SEND_SUCCESS. tv_forward starts it afresh and
     * handleBaseMessage passes it on once the countdown ends.
     */
    private List<ChatMsg> chatmsgList = new ArrayList<>();
    /**
     * Overwritten before each upload, so only the latest id stays here. The transfer callbacks
     * read their id from FileTaskInfo instead.
     */
    String taskId = "";
    /**
     * Singleton that this screen joins as an upload listener in onResume and leaves in onPause.
     */
    FileTransferManager fileTransferManager = FileTransferManager.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views. initView in turn runs initData,
        // which loads the list, so the screen is filled within onCreate.
        setContentView(R.layout.activity_file_list);
        ActivityHelper.setupActivity(this);
        initView();
        // Registers this activity with MainApplication. The same instance is added again each time
        // a row opens FileActivity.
        MainApplication.addActivity(this);
    }

    /**
     * Binds all views and click handlers before initData runs, because the mode setup in initData
     * (initFileChoose, initFileEdit and the adapter calls) writes to them.
     */
    private void initView() {
        initBaseView();
        titleText.setText(R.string.already_received_files);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        tv_no_file = findViewById(R.id.tv_no_file);
        ll_search = findViewById(R.id.ll_search);
        receivedFileLV = findViewById(R.id.lv_received_file);
        rl_bottom = findViewById(R.id.rl_bottom);
        ll_bottom_add = findViewById(R.id.ll_bottom_add);
        btn_ok = findViewById(R.id.btn_ok);
        tv_total_size = findViewById(R.id.tv_total_size);
        view_bottom_function = findViewById(R.id.view_bottom_function);
        tv_save_cloud = findViewById(R.id.tv_save_cloud);
        tv_share_work_circle = findViewById(R.id.tv_share_work_circle);
        tv_forward = findViewById(R.id.tv_forward);
        tv_del = findViewById(R.id.tv_del);
        // The bottom area starts hidden. Mode 0 setup, a pick in mode 2 or entering edit mode in
        // mode 1 shows it.
        rl_bottom.setVisibility(View.GONE);

        ll_search.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        tv_save_cloud.setOnClickListener(this);
        tv_share_work_circle.setOnClickListener(this);
        tv_forward.setOnClickListener(this);
        tv_del.setOnClickListener(this);

        initData();
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        // Reuses the receiver already held. A network state change rebinds the adapter to the list
        // view and then calls notifyDataSetChanged, so every row redraws.
        if (netStatusNoticeReceiver == null) {
            netStatusNoticeReceiver = new NetStatusNoticeReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (localFiles != null && adapter != null) {
                        receivedFileLV.setAdapter(adapter);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }
        // The receiver reacts only to BroadcastSender.netStateChangeAction broadcasts.
        registerReceiver(netStatusNoticeReceiver, new IntentFilter(BroadcastSender.netStateChangeAction));
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        // The null check and reset keep a second unregister call from passing a receiver that was
        // already removed.
        if (netStatusNoticeReceiver != null) {
            unregisterReceiver(netStatusNoticeReceiver);
            netStatusNoticeReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // Order matters here. The DAO and both intent extras must be read before the adapter is
        // built and loadLocalFiles runs, because loadLocalFiles branches on operType and dirType.
        // A login or account exception is only printed.
        try {
            localFileDaoImp = LocalFileDaoImp.getInstance(mContext);

        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        operType = getIntent().getIntExtra("file_entrance", 1);
        // dirType comes from the "file_type" extra. Mode 0 sends to chat only when it is im, and
        // tv_save_cloud passes its string to the cloud dialog.
        dirType = FileManager.DirType.fromString(getIntent().getStringExtra("file_type"));
        // The adapter is built while localFiles is still empty; loadLocalFiles fills the list
        // afterwards.
        adapter = new ReceivedFileAdapter(this, localFiles, isEdit);
        receivedFileLV.setAdapter(adapter);
        adapter.setItemClickListener(new ReceivedFileAdapter.ItemClickListener() {
            @Override
            public void onClick(View lv_content, View cb, int pos) {
                // In normal mode a tap opens FileActivity for that file with request code 2000.
                // onActivityResult then either drops a deleted file or reloads the list.
                if (isEdit == 0) {
                    Intent intent = new Intent(mContext, FileActivity.class);
                    intent.putExtra("task_type", FileManager.TaskType.filemanage.toString());
                    intent.putExtra("task_local_file", (LocalFile) adapter.getItem(pos));
                    mContext.startActivityForResult(intent, 2000);
                    CommonUtils.overrideSlideIn(mContext);
                    MainApplication.addActivity(ReceivedFileActivity.this);
                } else if (isEdit == 1) {
                    // In edit mode the row's checkbox is toggled in code, so checkBox.isChecked()
                    // below is the new state. That state goes into the adapter's selection map
                    // before any limit is checked.
                    CheckBox checkBox = (CheckBox) cb;
                    checkBox.performClick();
                    adapter.getIsSelected().put(pos, checkBox.isChecked());
                    // The checkbox tag holds the row's LocalFile. The map pairs it with the tapped
                    // row view for later progress updates.
                    LocalFile localFile = (LocalFile) cb.getTag();
                    Map<LocalFile, View> map = new HashMap<LocalFile, View>();
                    map.put(localFile, lv_content);
                    // Mode 0 (send to chat) allows 5 files. Once 5 are counted, a new check is
                    // refused with a toast, while an uncheck still removes the file and its size.
                    // Either way the box ends unchecked and the handler returns early.
                    if (operType == 0) {
                        if (checkNum >= 5) {
                            if (checkBox.isChecked()) {
                                mToast.show(getResources().getString(R.string.select_file_max_num));
                            } else {
                                checkNum--;
                                removeSelectedFile(localFile);
                                checkFileSize -= localFile.getFileSize();
                                checkFileSize_local -= localFile.getFileSize();
                                btn_ok.setText(getResources().getString(R.string.send_notice)+ "(" + checkNum + ")");
                                tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
                            }
                            adapter.getIsSelected().put(pos, false);
                            checkBox.setChecked(false);
                            return;
                        }
                        // A new check adds the size first and rolls it back if the local total
                        // passes 52428800 bytes. For example, 40000000 bytes already chosen plus a
                        // 15000000-byte file gives 55000000, which is over the cap, so both totals
                        // return to 40000000 and the box is cleared.
                        if (checkBox.isChecked()) {
                            checkFileSize_local += localFile.getFileSize();
                            checkFileSize += localFile.getFileSize();
                            if (checkFileSize_local > 52428800L) {
                                adapter.getIsSelected().put(pos, checkBox.isChecked());
                                mToast.show(getResources().getString(R.string.select_file_max_size));
                                checkFileSize_local -= localFile.getFileSize();
                                checkFileSize -= localFile.getFileSize();
                                adapter.getIsSelected().put(pos, false);
                                checkBox.setChecked(false);
                                return;
                            }
                            selectFileList.add(map);
                            checkNum++;
                        } else {
                            removeSelectedFile(localFile);
                            checkFileSize -= localFile.getFileSize();
                            checkFileSize_local -= localFile.getFileSize();
                            checkNum--;
                            if (dirType == FileManager.DirType.workline) {
                                choice_file_local.remove(localFile);
                            }
                        }
                        // With picks remaining, the send bar is enabled and the button shows the
                        // count, such as "(3)"; with none, initFileChoose dims the bar again.
                        if (checkNum <= 0) {//全部取消选择之后，切换到选择状态
                            initFileChoose();
                        } else {
                            setFileChooseStatus();
                            if (checkNum > 0) {
                                btn_ok.setEnabled(true);
                                btn_ok.setText(getResources().getString(R.string.send_notice)+ "(" + checkNum + ")");
                                tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
                            } else {
                                btn_ok.setEnabled(false);
                                btn_ok.setText(getResources().getString(R.string.send_notice));
                            }
                        }
                    } else if (operType == 2) {
                        if (checkNum >= 5 && checkBox.isChecked()) {
                            mToast.show(getResources().getString(R.string.select_file_max_num));
                            adapter.getIsSelected().put(pos, false);
                            checkBox.setChecked(false);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // The cap here is 104857600 bytes on checkFileSize, which also holds the
                        // cloud file sizes. Going over it rolls the addition back and clears the
                        // box.
                        if (checkBox.isChecked()) {
                            checkFileSize += localFile.getFileSize();
                            if (checkFileSize > 104857600) {
                                adapter.getIsSelected().put(pos, checkBox.isChecked());
                                mToast.show(getResources().getString(R.string.select_file_toworkline_max_size));
                                checkFileSize -= localFile.getFileSize();
                                adapter.getIsSelected().put(pos, false);
                                checkBox.setChecked(false);
                                return;
                            }
                            selectFileList.add(map);
                            checkNum++;
                        } else if (!checkBox.isChecked()) {
                            LogUtil.debug("testtt", "checkBox.isChecked()==fasle");
                            if (operType == 2) {
                                String id = localFile.getId() + WorklineEditOrSendActivity.FileBean.LOCAL_TYPE;
                                String id1;
                                if (WorklineFileUtil.removeFileById(id, FileManageActivity.choice_file_cloud, FileManageActivity.choice_file_local, true)) {
                                    if (localFile instanceof LocalFile) {
                                        int i = 0;
                                        // Linear search by the composed id. When nothing matches,
                                        // i ends equal to the size and nothing is removed.
                                        for (i = 0; i < choice_file_local.size(); i++) {
                                            id1 = choice_file_local.get(i).getId() + WorklineEditOrSendActivity.FileBean.LOCAL_TYPE;
                                            if (TextUtils.equals(id, id1)) {
                                                break;
                                            }
                                        }
                                        if (i < choice_file_local.size()) {
                                            choice_file_local.remove(i);
                                        }
                                    }
                                } else {
                                    removeSelectedFile(localFile);
                                }
                            }
                            // Both totals and the count drop for every uncheck, whichever list
                            // held the file.
                            checkFileSize_local -= localFile.getFileSize();
                            checkFileSize -= localFile.getFileSize();
                            checkNum--;
                        }
                        if (checkNum <= 0) {//全部取消选择之后，切换到选择状态
                            initFileChoose();
                        } else {
                            setFileChooseStatus();
                            if (checkNum > 0) {
                                btn_ok.setEnabled(true);
                                btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
                                tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
                            } else {
                                btn_ok.setEnabled(false);
                                btn_ok.setText(getResources().getString(R.string.send_notice));
                            }
                        }
                    } else if (operType == 1) {
                        if (checkNum >= 100) {
                            if (checkBox.isChecked()) {
                                mToast.show(getResources().getString(R.string.select_file_max_num));
                            } else {
                                checkNum--;
                                removeSelectedFile(localFile);
                                checkFileSize -= localFile.getFileSize();
                                titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
                            }
                            adapter.getIsSelected().put(pos, false);
                            return;
                        }
                        if (checkBox.isChecked()) {
                            checkFileSize += localFile.getFileSize();
                            // Going over the 1073741824-byte total undoes the addition, clears
                            // both the adapter entry and the box, and returns before the count
                            // changes.
                            if (checkFileSize > 1073741824L) {
                                adapter.getIsSelected().put(pos, false);
                                mToast.show(getResources().getString(R.string.select_file_max_size));
                                checkFileSize -= localFile.getFileSize();
                                checkBox.setChecked(false);
                                return;
                            }
                            selectFileList.add(map);
                            checkNum++;
                        } else {
                            removeSelectedFile(localFile);
                            checkFileSize -= localFile.getFileSize();
                            checkNum--;
                        }
                        // Share and forward are dimmed and disabled whenever more than 5 files are
                        // selected. For example, 6 selected files disable them and dropping back
                        // to 5 restores them.
                        if (checkNum > 5) {
                            grayShareAndForward();
                        } else {
                            normalShareAndForward();
                        }
                        // At zero selected files the action bar stays visible but greyed out
                        // through setFileEditStatus; otherwise showBottomFunction enables it. The
                        // title then shows the current count.
                        if (checkNum <= 0) {//全部取消选择之后，切换到编辑状态
                            setFileEditStatus();
                        } else {
                            showBottomFunction();
                        }
                        titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
                    }
                }
            }
        });
        loadLocalFiles();

    }

    /**
     * Appends the surviving records to localFiles rather than replacing it, so it is meant to run
     * while the list is empty, as it does from initData. Mode setup happens only when at least one
     * file exists; with none, no mode is entered and tv_no_file is left untouched.
     */
    private void loadLocalFiles() {
        List<LocalFile> localFileList = localFileDaoImp == null ? null : localFileDaoImp.getAllFilesList();
        localFileList = checkFileExsists(localFileList);
        if (localFileList != null && localFileList.size() > 0) {
            localFiles.addAll(localFileList);
        }
        if (localFiles != null && localFiles.size() > 0) {
            tv_no_file.setVisibility(View.GONE);
            receivedFileLV.setVisibility(View.VISIBLE);
            // Mode 0 starts straight in picking, mode 2 in picking with carried-over choices, and
            // mode 1 in normal browsing.
            if (operType == 0) {
                initFileChoose();
                if (dirType == FileManager.DirType.im) {
                    Serializable chatEntityS = getIntent().getSerializableExtra("file_choose_chatentity");
                    chatEntity = (ChatEntity) chatEntityS;
                }
            } else if (operType == 2) {
                initWorkLineChoose();
            } else if (operType == 1) {
                initFileEdit();
            }
            // The adapter receives the isEdit value that the chosen setup just set: 1 for modes 0
            // and 2, and 0 for mode 1.
            adapter.setCheckBox(isEdit);
        }
    }

        /*
    * 检查文件是否存在，删除已不存在文件的记录
    * */
    private List<LocalFile> checkFileExsists(List<LocalFile> files) {
        // Returns null for null or empty input, but an empty list when every file is missing, so
        // callers test for both. For example, 3 records with one missing file yield a 2-item list
        // and a single deleteFiles call for the third.
        if (files == null || files.size() == 0) {
            return null;
        }
        List<LocalFile> temp = new ArrayList<>();
        List<LocalFile> tempOk = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            LocalFile localFile = files.get(i);
            // new File throws a NullPointerException on a null path, so every record needs a
            // getLoaclPath() value.
            File f = new File(localFile.getLoaclPath());
            if (!f.exists()) {
                temp.add(localFile);
            } else {
                tempOk.add(localFile);
            }
        }
        // Missing records are deleted in one batch after the scan, not one by one inside the loop.
        if (temp.size() > 0) {
            localFileDaoImp.deleteFiles(temp);
        }
        return tempOk;
    }

    /**
     * Removes maps through the iterator, so entries can be dropped during the scan. containsKey
     * relies on LocalFile's equals and hashCode to find the stored file.
     */
    private void removeSelectedFile(LocalFile localFile) {
        Iterator<Map<LocalFile, View>> iterator = selectFileList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().containsKey(localFile)) {
                iterator.remove();
            }
        }
    }

    /**
     * ListView only keeps children for laid-out rows, so subtracting the first visible position
     * turns a list index into a child index. For example, index 12 with first visible position 10
     * gives child 2.
     */
    private View getRowView(int position) {
        return receivedFileLV.getChildAt(position - receivedFileLV.getFirstVisiblePosition());
    }

    /**
     * Sets alpha to 0.3 and turns off enabled and clickable for share-to-workline and forward
     * together. normalShareAndForward undoes exactly these six calls, and the mode-1 tap handler
     * picks one of the two after each toggle. TargetApi(11) covers View.setAlpha, which was added
     * in API level 11.
     */
    @TargetApi(11)
    private void grayShareAndForward() {
        tv_share_work_circle.setAlpha(0.3f);
        tv_share_work_circle.setEnabled(false);
        tv_share_work_circle.setClickable(false);
        tv_forward.setAlpha(0.3f);
        tv_forward.setEnabled(false);
        tv_forward.setClickable(false);
    }

    @TargetApi(11)
    private void normalShareAndForward() {
        tv_share_work_circle.setAlpha(1f);
        tv_share_work_circle.setEnabled(true);
        tv_share_work_circle.setClickable(true);
        tv_forward.setAlpha(1f);
        tv_forward.setEnabled(true);
        tv_forward.setClickable(true);
    }

    /**
     * Enters picking with an empty-selection look: the send bar is visible but dimmed and
     * disabled, and the size line shows the current checkFileSize. It runs when mode 0 starts and
     * whenever the last pick is cleared in modes 0 and 2.
     */
    @TargetApi(11)
    private void initFileChoose() {
        isEdit = 1;
        rl_bottom.setVisibility(View.VISIBLE);
        ll_bottom_add.setVisibility(View.VISIBLE);
        ll_bottom_add.setAlpha(0.3f);
        ll_bottom_add.setEnabled(false);
        btn_ok.setText(getResources().getString(R.string.send_notice));
        tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
    }

    /**
     * Carries over picks made earlier in FileManageActivity. Its local list is copied into
     * choice_file_local, the count and sizes include both its cloud and local files, and rows
     * whose getFileId matches a carried local file are pre-checked. For example, 2 cloud picks and
     * 1 local pick give checkNum 3 and a button ending in "(3)".
     */
    private void initWorkLineChoose() {
        isEdit = 1;
        btn_ok.setEnabled(false);
        btn_ok.setText(getResources().getString(R.string.send_notice));
        choice_file_local.addAll(FileManageActivity.choice_file_local);
        // This size text is written before the carried-over totals are summed, so it is rewritten
        // in the checkNum > 0 branch below.
        tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
        setFileChooseStatus();
        checkNum = FileManageActivity.choice_file_cloud.size() + FileManageActivity.choice_file_local.size();
        for (CloudFile cloudFile : FileManageActivity.choice_file_cloud) {
            checkFileSize += cloudFile.getFileSize();
        }
        for (LocalFile localFile : FileManageActivity.choice_file_local) {
            checkFileSize += localFile.getFileSize();
            checkFileSize_local+= localFile.getFileSize();
        }


        if (checkNum > 0) {
            btn_ok.setText(getResources().getString(R.string.send_notice)+ "(" + checkNum + ")");
            btn_ok.setEnabled(true);
            tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));
            // Compares every list row with every carried local file, so the work grows with the
            // product of the two list sizes.
            for (int m = 0; m < localFiles.size(); m++) {
                LocalFile localFile1= localFiles.get(m);
                for (LocalFile localFile2 : FileManageActivity.choice_file_local) {
                    if (TextUtils.equals(localFile1.getFileId(),localFile2.getFileId())){
                        adapter.getIsSelected().put(m, true);
                    }
                }

            }
            adapter.notifyDataSetChanged();
        } else {
            btn_ok.setEnabled(false);
            btn_ok.setText(getResources().getString(R.string.send_notice));
        }
    }

    /**
     * Shows the send bar at full opacity and enabled; callers use it when at least one file is
     * counted.
     */
    @TargetApi(11)
    private void setFileChooseStatus() {
        rl_bottom.setVisibility(View.VISIBLE);
        ll_bottom_add.setVisibility(View.VISIBLE);
        ll_bottom_add.setAlpha(1f);
        ll_bottom_add.setEnabled(true);
    }

    /**
     * Mode 1 starts in normal mode, with the Edit nav button and the search row visible.
     * HandleRightNavBtn then switches into selecting.
     */
    @TargetApi(11)
    private void initFileEdit() {
        showRightNavaBtn(getString(R.string.edit));
        ll_search.setVisibility(View.VISIBLE);
        isEdit = 0;
    }

    /**
     * Shows the edit action bar greyed out, with all four actions disabled. It is used whenever
     * the selection is empty.
     */
    @TargetApi(11)
    private void setFileEditStatus() {
        rl_bottom.setVisibility(View.VISIBLE);
        view_bottom_function.setVisibility(View.VISIBLE);
        view_bottom_function.setAlpha(0.3f);
        view_bottom_function.setEnabled(false);
        tv_save_cloud.setEnabled(false);
        tv_share_work_circle.setEnabled(false);
        tv_forward.setEnabled(false);
        tv_del.setEnabled(false);
    }

    /**
     * Picks between the greyed and the active bar by checkNum alone. For example, entering edit
     * mode with nothing chosen gives the greyed bar.
     */
    @TargetApi(11)
    private void showBottomFunction() {
        rl_bottom.setVisibility(View.VISIBLE);
        view_bottom_function.setVisibility(View.VISIBLE);
        if (checkNum == 0) {
            view_bottom_function.setAlpha(0.3f);
            view_bottom_function.setEnabled(false);
            tv_save_cloud.setEnabled(false);
            tv_share_work_circle.setEnabled(false);
            tv_forward.setEnabled(false);
            tv_del.setEnabled(false);
        } else {
            view_bottom_function.setAlpha(1f);
            view_bottom_function.setEnabled(true);
            tv_save_cloud.setEnabled(true);
            tv_share_work_circle.setEnabled(true);
            tv_forward.setEnabled(true);
            tv_del.setEnabled(true);
        }
    }

    /**
     * The right nav button toggles between normal and selecting. Entering hides the search row and
     * shows the action bar; leaving hides the whole bottom area. Leaving does not clear
     * selectFileList or the counters, so entering again shows the earlier count in the title.
     */
    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        switch (isEdit) {
            case 0:
                MobclickAgent.onEvent(mContext,"FileManagerReceivedEdit");
                isEdit = 1;
                showRightNavaBtn(getString(R.string.cancel));
                titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
                ll_search.setVisibility(View.GONE);
                showBottomFunction();
                break;
            case 1:
                MobclickAgent.onEvent(mContext,"FileManagerReceivedEditCancel");
                isEdit = 0;
                showRightNavaBtn(getString(R.string.edit));
                titleText.setText(mContext.getString(R.string.already_received_files));
                ll_search.setVisibility(View.VISIBLE);
                rl_bottom.setVisibility(View.GONE);
                view_bottom_function.setVisibility(View.GONE);
                break;
        }
        // The adapter learns the new mode last, after the views have been set.
        adapter.setCheckBox(isEdit);

    }

    @Override
    public void onClick(View v) {

        // A new FileManager is made on every click, and the four cloud upload listeners below use
        // this instance.
        FileManager fileManager = new FileManager();
        switch (v.getId()) {
            // Search opens with request code 5000 and the current mode. The file it returns is
            // added to the selection in onActivityResult.
            case R.id.ll_search:
                Intent intent = new Intent();
                intent.setClass(mContext, SearchReceivedFileActivity.class);
                intent.putExtra("file_entrance", operType);
                startActivityForResult(intent, 5000);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.btn_ok:
                // Mode 0 sends only when dirType is im: one chat message per selected file, built
                // against chatEntity, with each row marked as preparing to upload.
                if (operType == 0) {
                    if (dirType == FileManager.DirType.im) {
                        // The countdown starts at checkNum. Each non-empty map below posts one
                        // HANDLER_SEND_SUCCESS, so the batch completes with the last selected
                        // file.
                        willUploadNum = checkNum;
                        for (Map<LocalFile, View> map : selectFileList) {
                            Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                            ChatMsg chat = null;
                            while (iterator.hasNext()) {
                                Map.Entry<LocalFile, View> entry = iterator.next();
                                Object keyObj = entry.getKey();
                                Object valueObj = entry.getValue();
                                LocalFile localFile = (LocalFile) keyObj;
                                View view = (View) valueObj;
                                FileMsg fileMsg = new FileMsg();
                                fileMsg.setFileName(localFile.getFileName());
                                fileMsg.setFileUrl(localFile.getLoaclPath());
                                fileMsg.setFileSize(localFile.getFileSize());
                                chat = sendNewMsg(chatEntity, fileMsg);
                                // The id joins the task type, conversation id, packet id, file
                                // name and size. The transfer callbacks match rows on the
                                // name-plus-size part; for example, "a.pdf" of 2048 bytes matches
                                // on "a.pdf2048".
                                taskId = FileManager.TaskType.im.toString() + chat.getConversationId() + chat.getPacketId() + localFile.getFileName() + localFile.getFileSize();
                                adapter.updateView(view, 0, "准备上传");
                            }
                            // chat stays null only for an empty map, so each map posts at most one
                            // message.
                            if (chat != null) {
                                Message message = new Message();
                                message.what = HANDLER_SEND_SUCCESS;
                                message.obj = chat;
                                handleBaseMessage(message);
                            }
                        }
                    }
                } else if (operType == 2) {
                    Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                    while (iterator2.hasNext()) {
                        Map<LocalFile, View> map = iterator2.next();
                        Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<LocalFile, View> entry = iterator.next();
                            Object keyObj = entry.getKey();
                            LocalFile localFile = (LocalFile) keyObj;
                            choice_file_local.add(localFile);
                        }
                    }

                    Intent intent1 = new Intent();
                    intent1.putExtra("choice_file_local", (Serializable) choice_file_local);
                    intent1.putExtra("choice_file_cloud", FileManageActivity.choice_file_cloud);
                    intent1.setClass(mContext, FileManageActivity.class);
                    // The result is set before finish() so that it is delivered to the calling
                    // activity.
                    setResult(Activity.RESULT_OK, intent1);
                    finish();
                    CommonUtils.overrideSlideLeft(mContext);
                }
                break;
            // Hides the bottom area, then lets the user pick a cloud folder. Each of the four
            // listeners uploads every selected file the same way and differs only in the DirType
            // it passes: doc, pic, imp or other.
            case R.id.tv_save_cloud:
                MobclickAgent.onEvent(mContext,"FileManagerReceivedEditSave");
                rl_bottom.setVisibility(View.GONE);
                willUploadNum = checkNum;
                DialogUtil.showCloudDialog(mContext, dirType.toString(),
                        getString(R.string.document),
                        getString(R.string.picture),
                        getString(R.string.import_file),
                        getString(R.string.other),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                                while (iterator2.hasNext()) {
                                    Map<LocalFile, View> map = iterator2.next();
                                    Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<LocalFile, View> entry = iterator.next();
                                        Object keyObj = entry.getKey();
                                        Object valueObj = entry.getValue();
                                        LocalFile localFile = (LocalFile) keyObj;
                                        View view = (View) valueObj;
                                        File file = new File(localFile.getLoaclPath());
                                        adapter.updateView(view, 0, "准备上传");
                                        // Cloud upload ids are the task type followed by name and
                                        // size. onStart, onProgress, onSuccess and onFailure
                                        // search for that same name-plus-size part.
                                        taskId = FileManager.TaskType.filemanage.toString() + localFile.getFileName() + localFile.getFileSize();
                                        fileManager.uploadPrivate(MainApplication.currentPerson.getProfileId() + "", taskId, FileManager.DirType.doc, GeneralManager.getFileServer(), file, localFile.getFileName(), ReceivedFileActivity.this);
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                                while (iterator2.hasNext()) {
                                    Map<LocalFile, View> map = iterator2.next();
                                    Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<LocalFile, View> entry = iterator.next();
                                        Object keyObj = entry.getKey();
                                        Object valueObj = entry.getValue();
                                        LocalFile localFile = (LocalFile) keyObj;
                                        View view = (View) valueObj;
                                        adapter.updateView(view, 0, "准备上传");
                                        File file = new File(localFile.getLoaclPath());
                                        taskId = FileManager.TaskType.filemanage.toString() + localFile.getFileName() + localFile.getFileSize();
                                        fileManager.uploadPrivate(MainApplication.currentPerson.getProfileId() + "", taskId
                                                , FileManager.DirType.pic, GeneralManager.getFileServer(), file, localFile.getFileName(), ReceivedFileActivity.this);
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                                while (iterator2.hasNext()) {
                                    Map<LocalFile, View> map = iterator2.next();
                                    Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<LocalFile, View> entry = iterator.next();
                                        Object keyObj = entry.getKey();
                                        Object valueObj = entry.getValue();
                                        LocalFile localFile = (LocalFile) keyObj;
                                        View view = (View) valueObj;
                                        adapter.updateView(view, 0, "准备上传");
                                        File file = new File(localFile.getLoaclPath());
                                        taskId = FileManager.TaskType.filemanage.toString() + localFile.getFileName() + localFile.getFileSize();
                                        fileManager.uploadPrivate(MainApplication.currentPerson.getProfileId() + "", taskId, FileManager.DirType.imp, GeneralManager.getFileServer(), file, localFile.getFileName(), ReceivedFileActivity.this);
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                                while (iterator2.hasNext()) {
                                    Map<LocalFile, View> map = iterator2.next();
                                    Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<LocalFile, View> entry = iterator.next();
                                        Object keyObj = entry.getKey();
                                        Object valueObj = entry.getValue();
                                        LocalFile localFile = (LocalFile) keyObj;
                                        View view = (View) valueObj;
                                        adapter.updateView(view, 0, "准备上传");
                                        File file = new File(localFile.getLoaclPath());
                                        taskId = FileManager.TaskType.filemanage.toString() + localFile.getFileName() + localFile.getFileSize();
                                        fileManager.uploadPrivate(MainApplication.currentPerson.getProfileId() + "", taskId, FileManager.DirType.other, GeneralManager.getFileServer(), file, localFile.getFileName(), ReceivedFileActivity.this);
                                    }
                                }
                            }
                        });
                break;
            // Copies the selection into a fresh choice_file_local and starts
            // WorklineEditOrSendActivity with those files marked LOCAL.
            case R.id.tv_share_work_circle:
                MobclickAgent.onEvent(mContext,"FileManagerReceivedEditShare");
                Intent intent1 = new Intent();
                intent1.setClass(mContext, WorklineEditOrSendActivity.class);
                if (selectFileList != null) {
                    choice_file_local = new ArrayList<>();
                    Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                    while (iterator2.hasNext()) {
                        Map<LocalFile, View> map = iterator2.next();
                        Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<LocalFile, View> entry = iterator.next();
                            Object keyObj = entry.getKey();
                            LocalFile localFile = (LocalFile) keyObj;
                            choice_file_local.add(localFile);
                        }
                    }
                    intent1.putExtra(WorklineEditOrSendActivity.FILE, (Serializable) choice_file_local);
                    intent1.putExtra(WorklineEditOrSendActivity.FILE_TYPE, WorklineEditOrSendActivity.LOCAL);
                    // This screen and the file manager activities are finished before the workline
                    // screen starts, so going back from it does not return here.
                    finish();
                    MainApplication.finishFileManageActivities();
                    startActivity(intent1);
                    CommonUtils.overrideSlideIn(mContext);
                }
                break;
            // Builds one message per selected file with the one-argument sendNewMsg, which sets no
            // conversation of its own, and counts each at once through handleBaseMessage. When the
            // countdown from checkNum reaches zero, operType is not 0, so ForwardSelectActivity
            // opens with all of the messages.
            case R.id.tv_forward:
                MobclickAgent.onEvent(mContext,"FileManagerReceivedEditForward");
                willUploadNum = checkNum;
                chatmsgList = new ArrayList<>();
                Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                while (iterator2.hasNext()) {
                    Map<LocalFile, View> map = iterator2.next();
                    Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<LocalFile, View> entry = iterator.next();
                        Object keyObj = entry.getKey();
                        LocalFile localFile = (LocalFile) keyObj;
                        FileMsg fileMsg = new FileMsg();
                        fileMsg.setFileName(localFile.getFileName());
                        fileMsg.setFileUrl(localFile.getLoaclPath());
                        fileMsg.setFileSize(localFile.getFileSize());
                        ChatMsg chat = sendNewMsg(fileMsg);
                        Message message = new Message();
                        message.what = HANDLER_SEND_SUCCESS;
                        message.obj = chat;
                        handleBaseMessage(message);
                    }
                }
                break;
            // After confirmation, each selected file loses its DAO record, its file on disk and
            // its list entry. Then the counts reset, the adapter state is reset through initDate,
            // and the list is redrawn.
            case R.id.tv_del:
                MobclickAgent.onEvent(mContext,"FileManagerReceivedEditDelete");
                DialogUtil.showDeleteFileDialog(mContext, getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                        while (iterator2.hasNext()) {
                            Map<LocalFile, View> map = iterator2.next();
                            Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<LocalFile, View> entry = iterator.next();
                                Object keyObj = entry.getKey();
                                LocalFile localFile = (LocalFile) keyObj;
                                localFileDaoImp.deleteFile(localFile);
                                StorageManager.deleteFile(localFile.getLoaclPath());
                                localFiles.remove(localFile);
                            }
                        }

                        checkNum = 0;
                        checkFileSize = 0;
                        //更新列表显示
                        adapter.initDate();
                        selectFileList.clear();
                        adapter.notifyDataSetInvalidated();
                        // selectFileList was cleared just above, so this branch runs after every
                        // delete: the bar turns grey and the title shows 0.
                        if (selectFileList.size() == 0) {
                            setFileEditStatus();
                            titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
                        }

                        // Emptying the whole list hides the edit button and the list, shows the
                        // empty view, and leaves selecting mode with the bottom area hidden.
                        if (localFiles.size() == 0) {
                            rightBtn.setVisibility(View.GONE);
                            tv_no_file.setVisibility(View.VISIBLE);
                            receivedFileLV.setVisibility(View.GONE);
                            isEdit = 0;
                            setFileEditStatus();
                            titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
                            rl_bottom.setVisibility(View.GONE);
                            view_bottom_function.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds a type 3 ChatMsg around msgObject but does not send it. Appending "/" ensures indexOf
     * finds a slash, so substring cannot throw. For example, "u@h/r" becomes "u@h/r/", giving the
     * from user "u@h" and the to user "r/".
     */
    private ChatMsg sendNewMsg(Object msgObject) {
        ChatMsg chat = new ChatMsg();
        String chatJid = GeneralManager.getUserJid() + "/";
        String fromUser = chatJid.substring(0, chatJid.indexOf("/"));
        chat.setToUser(chatJid.substring(chatJid.indexOf("/") + 1, chatJid.length()));
        chat.setFromUser(fromUser);
        chat.setConversationId(chatJid);
        chat.setSequence(0);
        chat.setSndRcvState(0);
        chat.setDate(new Date());
        chat.setSrcType(0);
        chat.setPacketId(StanzaIdUtil.newStanzaId());
        chat.setType(3);
        chat.setMsgObject(msgObject);
        // The content is msgObject serialized to XML with the bean class that MsgBeanMapList maps
        // to type 3, the same type set on the message.
        String content = XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(3), msgObject);
        chat.setContent(content);
        // The at-mention flag is set once any section has type 2, and the loop stops at that first
        // match.
        if (msgObject instanceof TextPicAtMsg) {
            TextPicAtMsg textPicAtMsg = (TextPicAtMsg) msgObject;
            List<TextPicAtMsg.Section> sections = textPicAtMsg.getSections();
            for (TextPicAtMsg.Section s : sections) {
                if (s.getType() == 2) {
                    chat.setIsHasAt(true);
                    break;
                }
            }
        }
        return chat;
    }

    /**
     * Works like the one-argument form, but takes the conversation id from chatEntity and sets the
     * message type from its conversation type.
     */
    private ChatMsg sendNewMsg(ChatEntity chatEntity, Object msgObject) {
        ChatMsg chat = new ChatMsg();
        String chatJid = chatEntity.getConversationId();
        // No slash is appended here, so the conversation id must contain "/". Otherwise indexOf
        // returns -1 and substring(0, -1) throws.
        String fromUser = chatJid.substring(0, chatJid.indexOf("/"));
        chat.setToUser(chatJid.substring(chatJid.indexOf("/") + 1, chatJid.length()));
        chat.setFromUser(fromUser);
        chat.setConversationId(chatJid);
        chat.setSequence(0);
        chat.setSndRcvState(0);
        chat.setDate(new Date());
        chat.setMsgType(chatEntity.getConversationType());
        chat.setSrcType(0);
        chat.setPacketId(StanzaIdUtil.newStanzaId());
        chat.setType(3);
        chat.setMsgObject(msgObject);
        String content = XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(3), msgObject);
        chat.setContent(content);
        if (msgObject instanceof TextPicAtMsg) {
            TextPicAtMsg textPicAtMsg = (TextPicAtMsg) msgObject;
            List<TextPicAtMsg.Section> sections = textPicAtMsg.getSections();
            for (TextPicAtMsg.Section s : sections) {
                if (s.getType() == 2) {
                    chat.setIsHasAt(true);
                    break;
                }
            }
        }
        return chat;
    }

    /**
     * Matches the task to rows by checking whether its id contains the file name followed by the
     * size, and posts a begin code with progress 0 for each matching row. Type 0 selects the
     * download code and any other type the upload code. Two files with the same name and size both
     * match.
     */
    @Override
    public void onStart(FileTaskInfo info) {
        String taskId = info.getTaskId();
        for (int m = 0; m < localFiles.size(); m++) {
            LocalFile localFile = localFiles.get(m);
            if (taskId.contains(localFile.getFileName() + localFile.getFileSize())) {
                Message message = new Message();
                if (info.getType() == 0) {
                    message.what = SHOW_DOWNLOAD_BEGING;
                } else {
                    message.what = SHOW_UPLOAD_BEGING;
                }
                message.arg1 = m;
                message.arg2 = 0;
                mBaseHandler.sendMessage(message);
            }
        }
    }

    /**
     * Uses the same matching as onStart and posts a success code with progress 100.
     */
    @Override
    public void onSuccess(int statusCode, FileTaskInfo info, FileResult result) {
        String taskId = info.getTaskId();
        for (int m = 0; m < localFiles.size(); m++) {
            LocalFile localFile = localFiles.get(m);
            if (taskId.contains(localFile.getFileName() + localFile.getFileSize())) {
                Message message = new Message();
                if (info.getType() == 0) {
                    message.what = SHOW_DOWNLOAD_SUCCESS;
                } else {
                    message.what = SHOW_UPLOAD_SUCCESS;
                }
                message.arg1 = m;
                message.arg2 = 100;
                mBaseHandler.sendMessage(message);
            }
        }
    }

    /**
     * Uses the same row matching and posts a progress code for each matching row.
     */
    @Override
    public void onProgress(FileTaskInfo info, int bytesWritten, int totalSize) {
        String taskId = info.getTaskId();
        for (int m = 0; m < localFiles.size(); m++) {
            LocalFile localFile = localFiles.get(m);
            if (taskId.contains(localFile.getFileName() + localFile.getFileSize())) {
                // Both byte counts are converted to megabytes (divided by 1024 twice) and passed
                // through CommonUtils.roundDouble with 3. Their ratio times 100 is truncated to an
                // int and then raised by 1, so a ratio of 0.25 is sent as 26.
                double progress = (CommonUtils.roundDouble(bytesWritten / 1024.0 / 1024.0, 3) / CommonUtils.roundDouble(totalSize / 1024.0 / 1024.0, 3)) * 100;
                int currentProgress = (int) progress;
                currentProgress = currentProgress + 1;
                Message message = new Message();
                if (info.getType() == 0) {
                    message.what = SHOW_DOWNLOAD_PROGRESS;
                } else {
                    message.what = SHOW_UPLOADING;
                }
                message.arg1 = m;
                message.arg2 = currentProgress;
                mBaseHandler.sendMessage(message);
            }
        }
    }

    /**
     * Lets the base class handle the failure first, then posts a failure code per matching row.
     * handleBaseMessage takes no action for the download failure code.
     */
    @Override
    public void onFailure(int statusCode, String errorResponse, FileTaskInfo info, File downloadFile) {
        super.onFailure(statusCode, errorResponse, info, downloadFile);
        String taskId = info.getTaskId();
        for (int m = 0; m < localFiles.size(); m++) {
            LocalFile localFile = localFiles.get(m);
            if (taskId.contains(localFile.getFileName() + localFile.getFileSize())) {
                Message message = new Message();
                if (info.getType() == 0) {
                    message.what = SHOW_TOAST_DOWNLOAD_FAIL;
                } else {
                    message.what = SHOW_UPLOAD_FAIL;
                }
                message.arg1 = m;
                message.arg2 = 0;
                mBaseHandler.sendMessage(message);
            }
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            // Each sent file delivers one such message. willUploadNum counts them down from
            // checkNum, messages past zero are not collected, and only reaching exactly zero ends
            // the batch.
            case HANDLER_SEND_SUCCESS:
                willUploadNum--;
                if (willUploadNum >= 0) {
                    ChatMsg chatmsg = (ChatMsg) msg.obj;
                    chatmsgList.add(chatmsg);
                }
                if (willUploadNum == 0) {
                    // Mode 0 ends by opening ChatActivity with the collected messages and
                    // chatEntity, then closing this screen and the related chat and file screens.
                    // Any other mode opens ForwardSelectActivity and keeps this screen.
                    if (operType == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("type_chat", 1);
                        intent.putExtra("type_file", 4);
                        intent.putExtra("chat_msg", (Serializable) chatmsgList);
                        intent.putExtra("chat_data", chatEntity);
                        intent.setClass(mContext, ChatActivity.class);
                        startActivity(intent);
                        CommonUtils.overrideSlideIn(mContext);
                        mContext.finish();
                        MainApplication.finishChatActivities();
                        MainApplication.finishFileActivities();
                        MainApplication.finishFileManageActivities();
                        MainApplication.finishReceivedFileActivities();
                    } else {
                        Intent intent = new Intent(this, ForwardSelectActivity.class);
                        intent.putExtra("type_file", 4);
                        intent.putExtra("chat_msg_data", (Serializable) chatmsgList);
                        startActivity(intent);
                        CommonUtils.overrideSlideIn(mContext);

                    }
                }
                break;
            // Download failures change nothing on screen.
            case SHOW_TOAST_DOWNLOAD_FAIL:
                break;
            case SHOW_UPLOAD_FAIL: {
                int position = msg.arg1;
                int progress = msg.arg2;
                // getRowView maps position, an index into localFiles, to the row view laid out for
                // it, or null when that row is off screen; off-screen rows are not updated.
                View view = getRowView(position);
                if (view != null) {
                    adapter.updateView(view, progress, getString(R.string.upload_fail));
                }
                break;
            }
            case SHOW_UPLOAD_BEGING: {
                int position = msg.arg1;
                int progress = msg.arg2;
                View view = getRowView(position);
                if (view != null) {
                    adapter.updateView(view, progress, getString(R.string.upload_wait));
                }
                break;
            }
            case SHOW_UPLOADING: {
                int position = msg.arg1;
                int progress = msg.arg2;
                View view = getRowView(position);
                if (view != null) {
                    adapter.updateView(view, progress, getString(R.string.uploading));
                }
                break;
            }
            // Besides the row text, a top toast confirms the operation, even when the row is off
            // screen.
            case SHOW_UPLOAD_SUCCESS: {
                int position = msg.arg1;
                View view = getRowView(position);
                if (view != null) {
                    adapter.updateView2(view, getString(R.string.upload_success));
                }
                DialogUtil.showTopToast(mContext, getString(R.string.operate_success), R.id.iv_top_toast);
                break;
            }
            case SHOW_DOWNLOAD_PROGRESS: {
                int position = msg.arg1;
                int progress = msg.arg2;
                View view = getRowView(position);
                if (view != null) {
                    adapter.updateView(view, progress, getString(R.string.downloading));
                }
                break;
            }
            case SHOW_DOWNLOAD_SUCCESS: {
                int position = msg.arg1;
                View view = getRowView(position);
                if (view != null) {
                    adapter.updateView2(view, getString(R.string.download_success));
                }
                break;
            }
            case SHOW_DOWNLOAD_BEGING: {
                int position = msg.arg1;
                int progress = msg.arg2;
                View view = getRowView(position);
                if (view != null) {
                    adapter.updateView(view, progress, getString(R.string.download_wait));
                }
                break;
            }
        }
    }

    /**
     * Only RESULT_OK results are used. Request 2000 comes from FileActivity: with a
     * "from_del_file_data" extra, the file with the same getFileId leaves the list and the whole
     * selection resets; without it the list is reloaded from the DAO.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000) {
                LocalFile del_file = (LocalFile) data.getSerializableExtra("from_del_file_data");
                if (del_file != null) {
                    Iterator<LocalFile> ite = localFiles.iterator();
                    while (ite.hasNext()) {
                        LocalFile localFile = ite.next();
                        if (TextUtils.equals(del_file.getFileId(), localFile.getFileId())) {
                            // The removal goes through the list, not the iterator, so the break
                            // right after it keeps the loop from advancing the iterator over the
                            // changed list.
                            localFiles.remove(localFile);
                            break;
                        }
                    }
                    checkNum = 0;
                    checkFileSize = 0;
                    //更新列表显示
                    adapter.initDate();
                    selectFileList.clear();
                    adapter.notifyDataSetInvalidated();
                    setFileEditStatus();
                    titleText.setText(String.format(mContext.getString(R.string.already_select_files), checkNum));
                    if (localFiles.size() == 0) {
                        rightBtn.setVisibility(View.GONE);
                        tv_no_file.setVisibility(View.VISIBLE);
                        receivedFileLV.setVisibility(View.GONE);
                        isEdit = 0;
                        setFileEditStatus();
                        titleText.setText(mContext.getString(R.string.already_received_files));
                        rl_bottom.setVisibility(View.GONE);
                        view_bottom_function.setVisibility(View.GONE);
                    }
                } else {
                    // The reload replaces the list only when the existence check returns at least
                    // one file.
                    List<LocalFile> localFileList = localFileDaoImp.getAllFilesList();
                    localFileList = checkFileExsists(localFileList);
                    if (localFileList != null && localFileList.size() > 0) {
                        localFiles.clear();
                        localFiles.addAll(localFileList);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 5000) {
                LocalFile localFile = (LocalFile) data.getSerializableExtra("task_local_file");
                if (checkNum >= 5) {
                    mToast.show(getResources().getString(R.string.select_file_max_num));
                    return;
                }
                checkFileSize += localFile.getFileSize();
                if (checkFileSize > 52428800L) {
                    mToast.show(getResources().getString(R.string.select_file_max_size));
                    checkFileSize -= localFile.getFileSize();
                    return;
                }

                // A file whose getId already appears in selectFileList is ignored, and its size is
                // taken back out of the total first.
                Iterator<Map<LocalFile, View>> iterator2 = selectFileList.iterator();
                while (iterator2.hasNext()) {
                    Map<LocalFile, View> map = iterator2.next();
                    Iterator<Map.Entry<LocalFile, View>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<LocalFile, View> entry = iterator.next();
                        Object keyObj = entry.getKey();
                        LocalFile localFile1 = (LocalFile) keyObj;
                        if (TextUtils.equals(localFile1.getId().toString(), localFile.getId().toString())) {
                            checkFileSize -= localFile.getFileSize();
                            return;
                        }
                    }
                }

                checkNum++;
                btn_ok.setText(getResources().getString(R.string.send_notice) + "(" + checkNum + ")");
                btn_ok.setEnabled(true);
                tv_total_size.setText(getResources().getString(R.string.choose_size) + StorageManager.formatFileSize(checkFileSize));

                // Only the first row with the same getId is marked selected. It goes into
                // selectFileList paired with receivedFileLV.getChildAt(i) as its view.
                for (int i = 0; i < localFiles.size(); i++) {
                    LocalFile localFile2 = localFiles.get(i);
                    if (TextUtils.equals(localFile2.getId().toString(), localFile.getId().toString())) {
                        adapter.getIsSelected().put(i, true);
                        Map<LocalFile, View> map = new HashMap<LocalFile, View>();
                        map.put(localFile2, receivedFileLV.getChildAt(i));
                        selectFileList.add(map);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                setFileChooseStatus();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Transfer callbacks reach this screen only between onResume and onPause. The analytics
        // page timing is bracketed by the same two methods.
        fileTransferManager.addUploadListener(this);
        MobclickAgent.onPageStart("ReceivedFileActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fileTransferManager.removeUploadListener(this);
        MobclickAgent.onPageEnd("ReceivedFileActivity");
        MobclickAgent.onPause(mContext);
    }

    /**
     * Adds the slide-left transition after the base handler for the left nav button runs.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    /**
     * Back finishes with the slide-left transition on the first press event only and ignores key
     * repeats. Returning false for every key lets the system keep processing it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    finish();
                    CommonUtils.overrideSlideLeft(ReceivedFileActivity.this);
                }
                break;
        }
        return false;
    }

    /**
     * Nothing is done when a transfer finishes; row state comes only from onStart, onProgress,
     * onSuccess and onFailure.
     */
    @Override
    public void onFinish(FileTaskInfo info) {

    }
}
