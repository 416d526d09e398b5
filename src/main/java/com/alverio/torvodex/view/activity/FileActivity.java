/*
 * Shows one file's details and lets the user download it, open it, move or upload it to the
 * private cloud, share it to the workline editor, forward it in chat or delete it. The "task_type"
 * extra picks one of three entry paths (chat message, workline post, file manager). initBaseData
 * fills fileName, filePath, file, taskId and one of chatmsg, localFile or cloudFile from that
 * path, and initData then sets which buttons show from whether the local file exists. Transfers go
 * through FileManager and FileTransferManager, which call this screen's onStart, onProgress,
 * onSuccess, onFailure and onFinish. Each callback acts only when the task id equals taskId, and
 * posts a code to mBaseHandler so that handleBaseMessage makes the view changes. Transfer
 * listeners are added in onResume and removed in onPause and onDestroy. initBaseData runs only
 * once storage permission is held.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.alverio.torvodex.protocol.File.response.FileOperateResult;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.File.transfer.FileTaskInfo;
import com.alverio.torvodex.protocol.File.transfer.FileTransferManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.DownloadService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineDetail;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.CloudFileDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.LocalFileDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * Passed as `this` into FileManager.downloadFile, uploadPrivate and the FileTransferManager
 * listener lists, so the transfer callbacks further down run on this instance. Any single transfer
 * can therefore reach several screens, and the taskId comparison is what keeps them apart.
 */
public class FileActivity extends BaseActivity implements OnClickListener {

    public static final int CODE = 10;
    /**
     * Broadcast action this screen listens for. The receiver closes the screen when the orgId in
     * the broadcast equals the orgId of this screen's cloud file.
     */
    public static final String DEL_ORG_FILE_DATA = "del_org_file_data";
    /**
     * Intent extra key under which the deleted or moved LocalFile or CloudFile is handed back to
     * the caller through setResult(RESULT_OK, ...).
     */
    public static final String FROM_DEL_FILE_DATA = "from_del_file_data";

    private ImageView iv_file_icon;
    private Button btn_download_file;// 下载文件
    private LocalFileDaoImp localFileDaoImp;
    /**
     * Local copy of the file. When no LocalFile record is found it is new File(""), which never
     * exists, so the download button is offered. Starting a download points it at the transfer
     * path instead.
     */
    private File file;
    /**
     * Set only on the chat path. updateDownloadType and pauseOrDownload keep its downloadStatus
     * (0, 2, 3, 4) in step with this screen.
     */
    private ChatMsg chatmsg;
    private FileMsg fileMsg;
    private LocalFile localFile;
    private RelativeLayout ll_download;
    private TextView tv_file_status;
    private TextView tv_file_name;
    private ProgressBar pb_download_progress;
    private ImageButton ib_download_action;
    private Button btn_download_openfile;// 打开文件
    private TextView tv_share_work_circle;// 分享到职场
    private TextView tv_forward;// 转发
    private TextView tv_del;// 删除
    private TextView tv_save_cloud;// 保存到云盘
    private RelativeLayout rl_file_status;
    private String filePath;
    private String fileName;
    /**
     * Entry path parsed from the "task_type" extra. It decides which branch runs in initBaseData,
     * initData, onClick and handleBaseMessage.
     */
    private TaskType taskType;
    /**
     * Storage folder of the file. doc, pic, imp and other are the user's private folders; orgFile,
     * orgOfficeFile and orgOther belong to an organisation. Chat files use im.
     */
    private DirType dirType;
    private WorkLineDetail workLineDetail;
    /**
     * Set for workline and cloud files only. The move, delete, share and forward actions and the
     * org-removal receiver all read it.
     */
    private CloudFile cloudFile;
    /**
     * Describes the transfer this screen started. onProgress swaps in the manager's own instance
     * for the same task, so the stop button removes the object the manager holds. Type 0 is a
     * download and any other value an upload.
     */
    private FileTaskInfo fileTaskInfo = new FileTaskInfo();
    /**
     * State used by pauseOrDownload: 0 or 1 means idle or paused, 2 means downloading and 4 means
     * waiting in the DownloadService queue.
     */
    int downloadStatus = 0;
    FileTransferManager fileTransferManager = FileTransferManager.getInstance();
    FileManager fileManager = new FileManager();
    private FrameLayout view_bottom_function;
    private boolean isDownload = false;
    private ImageView iv_file_status;
    /**
     * Key compared with FileTaskInfo.getTaskId() in every transfer callback. initBaseData builds
     * it from taskType's string form followed by identifying fields. For example, a workline file
     * "a.pdf" of size 2048 gets that string followed by "a.pdf2048".
     */
    private String taskId = "";
    public int downloadCount = 0;
    public Long downloaded = 0l;
    /**
     * Last percentage value seen by onProgress. A callback that yields the same value again is
     * ignored, and onStart, onFinish and onFailure reset it to 0.
     */
    private int currentProgresss = 0;
    private View view_blank_3;
    /**
     * Number of distinct progress values seen for the current task, used only for the log line in
     * onProgress.
     */
    private int count = 0;

    /**
     * 是否下载失败
     */
    private boolean isDownloadFail = false;
    /**
     * Set true by isExists once the file is found missing and its record is dropped.
     * HandleLeftNavBtn then returns RESULT_OK so the caller can refresh its list.
     */
    private boolean isFileExists = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ActivityHelper.setup(this);
        try {
            // The DAO is bound to the logged-in account. If that lookup throws, only a stack trace
            // is printed and localFileDaoImp stays null for the rest of the screen.
            localFileDaoImp = LocalFileDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Views are bound before any data is loaded, because initBaseData and initData write
        // straight into them.
        initView();
        // Cleared here so that the first onResume neither requests permissions again nor runs
        // initBaseData a second time.
        isRequireCheck = false;
        // From Android 6.0 storage access is granted at run time. The request is asynchronous, and
        // request code 817 is matched in onRequestPermissionsResult, which calls initBaseData on
        // grant. Below 6.0 the data loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (new PermissionsChecker(mContext).lacksPermissions(permissions)) {
                requestPermissions(permissions, 817);
            } else {
                initBaseData();
            }
        } else {
            initBaseData();
        }

    }

    private void initView() {
        initBaseView();
        titleText.setText(getString(R.string.file_details));
        showLeftTxtBtn(R.drawable.bg_back_selector);
        iv_file_icon = (ImageView) findViewById(R.id.iv_file_icon);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        btn_download_file = (Button) findViewById(R.id.btn_download_file);
        ll_download = (RelativeLayout) findViewById(R.id.ll_download);
        ib_download_action = (ImageButton) findViewById(R.id.ib_download_action);
        rl_file_status = (RelativeLayout) findViewById(R.id.rl_file_status);
        tv_file_status = (TextView) findViewById(R.id.tv_file_status);
        iv_file_status = (ImageView) findViewById(R.id.iv_file_status);
        pb_download_progress = (ProgressBar) findViewById(R.id.pb_download_progress);
        btn_download_openfile = (Button) findViewById(R.id.btn_download_openfile);
        view_bottom_function = (FrameLayout) findViewById(R.id.view_bottom_function);
        tv_save_cloud = (TextView) findViewById(R.id.tv_save_cloud);
        tv_share_work_circle = (TextView) findViewById(R.id.tv_share_work_circle);
        tv_forward = (TextView) findViewById(R.id.tv_forward);
        tv_del = (TextView) findViewById(R.id.tv_del);
        view_blank_3 = findViewById(R.id.view_blank_3);
        // Every action view shares this activity as its click listener, and onClick tells them
        // apart by view id.
        btn_download_file.setOnClickListener(this);
        rl_file_status.setOnClickListener(this);
        ib_download_action.setOnClickListener(this);
        btn_download_openfile.setOnClickListener(this);
        tv_save_cloud.setOnClickListener(this);
        tv_share_work_circle.setOnClickListener(this);
        tv_forward.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        MainApplication.addActivity(this);
        // The filter carries only DEL_ORG_FILE_DATA. onDestroy unregisters the receiver on the
        // same mContext.
        mContext.registerReceiver(orgBroadcastReceiver, new IntentFilter(DEL_ORG_FILE_DATA));

    }

    /**
     * 首先获取传递过来的数据
     */
    private void initBaseData() {

        // An unrecognised or missing value falls to the final else branch, which shows an error
        // toast and closes the screen.
        String type = getIntent().getStringExtra("task_type");
        taskType = TaskType.fromString(type);
        if (TaskType.im == taskType) {//im
            dirType = DirType.im;
            // The chat message is needed for its packet and conversation ids and for storing the
            // download status.
            chatmsg = (ChatMsg) getIntent().getSerializableExtra("chat_msg_data");
            if (chatmsg == null) {
                DialogUtil.showTopToast(mContext, "参数错误", R.id.iv_top_toast);
                // The return stops before initData, which would otherwise read the missing
                // message.
                finish();
                CommonUtils.refreshPersonNames(mContext);
                return;
            }

            // Only FileMsg content is used. Any other parsed type leaves fileMsg null.
            Object msgObject = CommonUtils.parseChatMsgContent(chatmsg);
            if (msgObject instanceof FileMsg)
                fileMsg = (FileMsg) msgObject;
            if (fileMsg != null)
                localFile = localFileDaoImp.getFilesById(CommonUtils.unwrapCData(fileMsg.getFileUrl()) + fileMsg.getFileSize());
            if (localFile != null) {
                filePath = localFile.getLoaclPath();
                file = new File(filePath);
                fileName = localFile.getFileName();
            } else {
                fileName = fileMsg.getFileName();
                filePath = "";
                file = new File(filePath);
            }
            // Conversation and packet ids are part of the key, so the same file sent in two
            // messages gets two separate tasks.
            taskId = taskType.toString() + chatmsg.getConversationId() + chatmsg.getPacketId() + fileMsg.getFileName() + fileMsg.getFileSize();
            tv_file_name.setText(fileMsg.getFileName());
            //获取文件的格式
            String fileExt = StorageManager.getFileExtension(fileMsg.getFileName());
            // The icon is chosen from the extension of the displayed name, not from the local
            // path.
            iv_file_icon.setImageDrawable(StorageManager.getFileIcon(mContext, fileExt));
        } else if (TaskType.workline == taskType) {//职场
            dirType = DirType.workline;
            workLineDetail = (WorkLineDetail) getIntent().getSerializableExtra("task_cloud_wl_file");
            if (workLineDetail == null) {
                DialogUtil.showTopToast(mContext, "参数错误", R.id.iv_top_toast);
                finish();
                CommonUtils.refreshPersonNames(mContext);
                return;
            }
            cloudFile = new CloudFile();
            cloudFile.setFileName(workLineDetail.getFileName());
            cloudFile.setFileSize(workLineDetail.getFileSize());
            cloudFile.setDirType(DirType.workline.toString());
            cloudFile.setPossessType(Category.pub.toString());
            cloudFile.setUpdateTime(workLineDetail.getCreateTime());

            // Same URL-plus-size key as the chat path, matching the fileId written when a workline
            // download starts.
            localFile = localFileDaoImp.getFilesById(CommonUtils.unwrapCData(workLineDetail.getUrl()) + workLineDetail.getFileSize());
            if (localFile != null) {
                filePath = localFile.getLoaclPath();
                file = new File(filePath);
                fileName = localFile.getFileName();
            } else {
                fileName = workLineDetail.getFileName();
                filePath = "";
                file = new File(filePath);
            }
            // No message ids are involved, so two workline posts with the same name and size share
            // one task id.
            taskId = taskType.toString() + workLineDetail.getFileName() + workLineDetail.getFileSize();
            tv_file_name.setText(workLineDetail.getFileName());
            //获取文件的格式
            String fileExt = StorageManager.getFileExtension(workLineDetail.getFileName());
            iv_file_icon.setImageDrawable(StorageManager.getFileIcon(mContext, fileExt));
        } else if (TaskType.filemanage == taskType) {//从文件管理过来的

            if (getIntent().hasExtra("task_cloud_file")) {
                String ftype = getIntent().getStringExtra("file_type");
                // The "file_type" extra names the cloud folder and becomes dirType.
                dirType = DirType.fromString(ftype);
                cloudFile = (CloudFile) getIntent().getSerializableExtra("task_cloud_file");
                //自己上传的文件
                if (dirType == DirType.doc || dirType == DirType.pic || dirType == DirType.imp || dirType == DirType.imp || dirType == DirType.other) {
                    taskId = taskType.toString() + cloudFile.getFileName() + cloudFile.getFileSize();
                } else {
                    //组织上传的文件
                    taskId = taskType.toString() + cloudFile.getOrgId() + cloudFile.getFileName() + cloudFile.getFileSize();
                }
                // Record key is FileUploader.buildFileId for this folder plus the size, the same
                // value the cloud download writes as fileId.
                localFile = localFileDaoImp.getFilesById(FileUploader.buildFileId(cloudFile, FileUploader.getCategory(dirType), dirType) + cloudFile.getFileSize());
                if (localFile != null) {
                    filePath = localFile.getLoaclPath();
                    file = new File(filePath);
                    fileName = localFile.getFileName();
                } else {
                    filePath = "";
                    file = new File(filePath);
                    fileName = cloudFile.getFileName();
                }
                // A file already in the cloud has its save action relabelled as a move. onClick
                // moves it between private folders for personal folder types.
                tv_save_cloud.setText(getResources().getString(R.string.move));
                tv_file_name.setText(cloudFile.getFileName());
                //获取文件的格式
                String fileExt = StorageManager.getFileExtension(cloudFile.getFileName());
                iv_file_icon.setImageDrawable(StorageManager.getFileIcon(mContext, fileExt));
            } else {//im
                dirType = DirType.im;
                // A purely local file: its path, name and task key all come from the LocalFile
                // record passed in the intent.
                localFile = (LocalFile) getIntent().getSerializableExtra("task_local_file");
                taskId = taskType.toString() + localFile.getFileName() + localFile.getFileSize();
                filePath = localFile.getLoaclPath();
                file = new File(filePath);
                fileName = localFile.getFileName();
                tv_file_name.setText(localFile.getFileName());
                //获取文件的格式
                String fileExt = StorageManager.getFileExtension(localFile.getFileName());
                iv_file_icon.setImageDrawable(StorageManager.getFileIcon(mContext, fileExt));
            }
        } else {
            DialogUtil.showTopToast(mContext, "参数错误", R.id.iv_top_toast);
            finish();
            CommonUtils.refreshPersonNames(mContext);
        }
        // Runs for every branch that did not return early, including the unknown-type branch.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        if (orgBroadcastReceiver != null)
            mContext.unregisterReceiver(orgBroadcastReceiver);
        // Listeners are removed here as well as in onPause, so a destroyed screen gets no further
        // transfer callbacks.
        FileTransferManager.getInstance().removeDownloadListener(this);
        FileTransferManager.getInstance().removeUploadListener(this);
    }

    /**
     * 初始化数据
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initData() {
        // Chat files offer download when absent from disk. When present, the view depends on
        // whether a transfer is still marked running on the message.
        if (TaskType.im == taskType) {//im 聊天文件
            //判断文件是否存在
            if (!file.exists()) {
                //隐藏下载进度
                ll_download.setVisibility(View.GONE);
                //显示 下载按钮
                btn_download_file.setVisibility(View.VISIBLE);
                //隐藏 打开文件按钮
                btn_download_openfile.setVisibility(View.GONE);

            } else {//判断文件是否存在
                // Status 2 (downloading) or 4 (waiting) means a transfer is already running.
                // SHOW_DOWNLOAD_BEGING shows the progress view instead of the open button.
                if (chatmsg.getDownloadStatus() == 2 || chatmsg.getDownloadStatus() == 4) {
                    Message message = new Message();
                    message.what = SHOW_DOWNLOAD_BEGING;
                    mBaseHandler.sendMessage(message);
                } else {
                    if (file.exists()) {
                        //隐藏下载进度
                        ll_download.setVisibility(View.GONE);
                        //隐藏下载按钮
                        btn_download_file.setVisibility(View.GONE);
                        //显示打开文件按钮
                        btn_download_openfile.setVisibility(View.VISIBLE);
                        // A downloaded chat file shows the bottom bar, but the delete action is
                        // hidden, dimmed and disabled, and view_blank_3 is hidden with it.
                        view_bottom_function.setVisibility(View.VISIBLE);
                        view_blank_3.setVisibility(View.GONE);
                        tv_del.setVisibility(View.GONE);
                        tv_del.setAlpha(0.3f);
                        tv_del.setEnabled(false);
                        tv_del.setClickable(false);
                    }
                }
            }

        } else if (TaskType.workline == taskType) {//wl职场文件
            //判断文件是否存在
            if (file.exists()) {
                //隐藏下载进度
                ll_download.setVisibility(View.GONE);
                //隐藏下载按钮
                btn_download_file.setVisibility(View.GONE);
                //显示打开文件按钮
                btn_download_openfile.setVisibility(View.VISIBLE);
                view_bottom_function.setVisibility(View.VISIBLE);
                tv_del.setAlpha(0.3f);
                tv_del.setEnabled(false);
                tv_del.setClickable(false);
                view_blank_3.setVisibility(View.GONE);
                tv_del.setVisibility(View.GONE);
            }
        } else if (TaskType.filemanage == taskType) {//filemanage 文件管理文件
            // A cloud file counts as not downloaded only when there is neither a record nor a file
            // on disk.
            if (localFile == null && (file == null || !file.exists())) {
                //显示下载按钮
                if (dirType == DirType.doc || dirType == DirType.pic || dirType == DirType.imp || dirType == DirType.other) {
                    btn_download_file.setVisibility(View.VISIBLE);
                    //隐藏打开文件按钮
                    btn_download_openfile.setVisibility(View.GONE);
                    view_bottom_function.setVisibility(View.VISIBLE);
                    ll_download.setVisibility(View.GONE);
                } else {
                    btn_download_file.setVisibility(View.VISIBLE);
                    //隐藏打开文件按钮
                    btn_download_openfile.setVisibility(View.GONE);
                    view_bottom_function.setVisibility(View.GONE);
                    ll_download.setVisibility(View.GONE);
                }
            } else {
                //隐藏下载按钮
                if (dirType == DirType.orgFile || dirType == DirType.orgOfficeFile || dirType == DirType.orgOther) {
                    ll_download.setVisibility(View.GONE);
                    btn_download_file.setVisibility(View.GONE);
                    btn_download_openfile.setVisibility(View.VISIBLE);
                    view_bottom_function.setVisibility(View.GONE);
                } else {
                    ll_download.setVisibility(View.GONE);
                    btn_download_file.setVisibility(View.GONE);
                    //显示打开文件按钮
                    btn_download_openfile.setVisibility(View.VISIBLE);
                    view_bottom_function.setVisibility(View.VISIBLE);

                }
            }
        }

    }

    /**
     * Precondition: chatmsg is non-null, which is why callers check taskType is im first. Values
     * passed here are 0 (stopped), 2 (downloading) and 3 (finished). Nothing is written or
     * broadcast when the status is unchanged.
     */
    private void updateDownloadType(int downloadStatus) {
        //更新数据库中的下载状态
        if (chatmsg.getDownloadStatus() != downloadStatus) {
            chatmsg.setDownloadStatus(downloadStatus);
            //更新数据库中的下载文件名
            try {
                // Persists the changed message row. A failing account lookup is only logged,
                // leaving the in-memory status changed but the stored one not.
                ChatMsgDaoImp.getInstance(mContext).updateChatMsgDownloadFileName(chatmsg);
                List<ChatMsg> chatMsgList = new ArrayList<>();
                chatMsgList.add(chatmsg);
                // Broadcasts a one-item list so that other screens showing this message can
                // refresh it.
                BroadcastSender.sendChatMsgChange(null, null, chatMsgList, false, this);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_download_file:
                // Download limit: with 1 to 4 tasks already running the new one is queued and the
                // status reads "waiting". With 5 or more it is refused with a toast. For example,
                // count 3 shows waiting, count 6 returns here, and count 0 starts with no status
                // text.
                if (fileTransferManager.getDownloadTaskCount() > 0 && fileTransferManager.getDownloadTaskCount() < 5) {
                    tv_file_status.setText(getString(R.string.download_wait));
                } else if (fileTransferManager.getDownloadTaskCount() != 0) {
                    DialogUtil.showTopToast(mContext, getString(R.string.more_limit_tsk), R.id.iv_top_toast);
                    return;
                }
                //显示下载进度
                ll_download.setVisibility(View.VISIBLE);
                //隐藏下载按钮
                btn_download_file.setVisibility(View.GONE);
                //隐藏打开文件按钮
                btn_download_openfile.setVisibility(View.GONE);
                if (taskType == TaskType.im) {
                    //显示正在下载的状态
                    updateDownloadType(2);
                    String newFileName;
                    if (fileMsg.getFileName() == null) {
                        newFileName = "";
                    } else {
                        newFileName = fileMsg.getFileName();
                    }
                    //获取file文件夹下的临时文件
                    String fileName = (fileMsg.getFileUrl().toString().hashCode() + lastPathSegment(newFileName));
                    file = new File(CommonUtils.getStarDir("/transfer_files/") + fileName);
                    fileTaskInfo.setTaskId(taskId);
                    fileTaskInfo.setUrl(CommonUtils.unwrapCData(fileMsg.getFileUrl()));
                    fileTaskInfo.setFilePath(file.getPath());
                    // Type 0 marks this as a download, which the callbacks and the stop button
                    // check.
                    fileTaskInfo.setType(0);
                    //保存到数据库
                    localFile = new LocalFile();
                    localFile.setFileId(CommonUtils.unwrapCData(fileMsg.getFileUrl()) + fileMsg.getFileSize());
                    localFile.setFileName(newFileName);
                    localFile.setFileSize(fileMsg.getFileSize());
                    Date date = new Date(System.currentTimeMillis());
                    // Timestamp is formatted to minute precision in the device's default time
                    // zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String dateString = simpleDateFormat.format(date);

                    localFile.setTime(dateString);
                    localFile.setHandlerType(0);
                    localFile.setLoaclPath(file.getPath());
                    // The URL is stored wrapped again in a CDATA section, as chat content carries
                    // it.
                    localFile.setUrlPatch("<![CDATA[" + CommonUtils.unwrapCData(fileMsg.getFileUrl()) + "]]>");
                    // Source type per entry path as set here: 0 for chat, 1 for workline and 3 for
                    // cloud.
                    localFile.setSrcType(0);
                    // Links the record back to the chat message by its packet id.
                    localFile.setRelationId(chatmsg.getPacketId());
                    localFile.setFromOrToDetail(CommonUtils.getDisplayName(chatmsg.getFromUser(), mContext));
                    fileTaskInfo.setLocalFile(localFile);
                    fileManager.downloadFile(fileTaskInfo, file, this);
                } else if (taskType == TaskType.workline) {//wl
                    // this.fileName is needed because the local fileName declared here hides the
                    // field.
                    String fileName = workLineDetail.getUrl().hashCode() + lastPathSegment(this.fileName);
                    filePath = CommonUtils.getStarDir("/transfer_files/") + fileName;
                    file = new File(filePath);
                    fileTaskInfo.setTaskId(taskId);
                    fileTaskInfo.setUrl(CommonUtils.unwrapCData(workLineDetail.getUrl()));
                    fileTaskInfo.setFilePath(file.getPath());
                    fileTaskInfo.setType(0);
                    //保存到数据库
                    localFile = new LocalFile();
                    localFile.setFileId(CommonUtils.unwrapCData(workLineDetail.getUrl()) + workLineDetail.getFileSize());
                    localFile.setFileName(this.fileName);
                    // Workline size goes through the Long constructor before it is stored.
                    localFile.setFileSize(new Long(workLineDetail.getFileSize()));
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String dateString = simpleDateFormat.format(date);
                    localFile.setTime(dateString);
                    localFile.setHandlerType(0);
                    localFile.setLoaclPath(file.getPath());
                    localFile.setUrlPatch(CommonUtils.unwrapCData(workLineDetail.getUrl()));
                    localFile.setSrcType(1);
                    localFile.setRelationId("");
                    localFile.setFromOrToDetail("文化墙");
                    fileTaskInfo.setLocalFile(localFile);
                    fileManager.downloadFile(fileTaskInfo, file, this);
                } else if (taskType == TaskType.filemanage) {
                    // Every cloud file uses the same download endpoint, so the temp name is built
                    // from the hashCode of the record key followed by the file name.
                    String fileServer = GeneralManager.getFileServer() + "/" + Action.download.toString() + "?";
                    String fileName = (FileUploader.buildFileId(cloudFile, FileUploader.getCategory(dirType), dirType) + cloudFile.getFileSize()).hashCode() + lastPathSegment(cloudFile.getFileName());
                    filePath = CommonUtils.getStarDir("/transfer_files/") + fileName;
                    file = new File(CommonUtils.getStarDir("/transfer_files/") + fileName);
                    fileTaskInfo.setTaskId(taskId);
                    fileTaskInfo.setUrl(fileServer);
                    fileTaskInfo.setFilePath(file.getPath());
                    fileTaskInfo.setType(0);
                    //保存到数据库
                    localFile = new LocalFile();
                    localFile.setFileId(FileUploader.buildFileId(cloudFile, FileUploader.getCategory(dirType), dirType) + cloudFile.getFileSize());
                    localFile.setFileName(cloudFile.getFileName());
                    localFile.setFileSize(cloudFile.getFileSize());
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String dateString = simpleDateFormat.format(date);
                    localFile.setTime(dateString);
                    localFile.setHandlerType(0);
                    localFile.setLoaclPath(file.getPath());
                    localFile.setUrlPatch(fileServer);
                    localFile.setSrcType(3);
                    localFile.setFromOrToDetail("云盘");
                    fileTaskInfo.setLocalFile(localFile);
                    // Owner is the organisation id for organisation files and the current profile
                    // id otherwise. Appending to "" turns the numeric profile id into a String.
                    String ownerId = "";
                    if (TextUtils.isEmpty(cloudFile.getOrgId())) {
                        ownerId += MainApplication.currentPerson.getProfileId();
                    } else {
                        ownerId = cloudFile.getOrgId();
                    }
                    // Unlike the other two paths, the cloud download also passes owner, category
                    // and folder so the request can identify the file.
                    fileManager.downloadFile(ownerId, fileTaskInfo, file, cloudFile, FileUploader.getCategory(dirType), dirType, this);
                }
                break;
            case R.id.btn_download_openfile://打开文件
                // openFile checks that the file still exists before launching a viewer.
                openFile(file);
                break;
            case R.id.ib_download_action://停止下载
                // Stopping a download resets the chat status to 0, unregisters this screen, drops
                // the task and deletes the partial file. The listener is added again on the next
                // onResume.
                if (fileTaskInfo.getType() == 0) {
                    if (taskType == TaskType.im) {
                        updateDownloadType(0);
                    }
                    fileTransferManager.removeDownloadListener(this);
                    fileTransferManager.removeDownloadTask(fileTaskInfo);
                    file.delete();
                    // Organisation files return to the bare download button with the bottom bar
                    // hidden. Other files keep the bar as it is and hide the status row.
                    if (dirType == DirType.orgFile || dirType == DirType.orgOfficeFile || dirType == DirType.orgOther) {
                        btn_download_file.setVisibility(View.VISIBLE);
                        //隐藏打开文件按钮
                        btn_download_openfile.setVisibility(View.GONE);
                        view_bottom_function.setVisibility(View.GONE);
                        ll_download.setVisibility(View.GONE);
                    } else {
                        btn_download_file.setVisibility(View.VISIBLE);
                        //隐藏下载进度
                        rl_file_status.setVisibility(View.GONE);
                        ll_download.setVisibility(View.GONE);
                        //隐藏打开文件按钮
                        btn_download_openfile.setVisibility(View.GONE);
                    }
                } else {
                    // Stopping an upload drops the task and re-runs initData to restore the view
                    // for the file still on disk.
                    fileTransferManager.removeUploadListener(this);
                    fileTransferManager.removeUploadTask(fileTaskInfo);
                    initData();
                }
                break;
            case R.id.rl_file_status://"下载"or"暂停下载"
                pauseOrDownload();
                break;
            case R.id.tv_save_cloud://保存到云盘
                // Records an analytics event before acting.
                MobclickAgent.onEvent(mContext, "FileManagerReceivedDetailsSave");
                // A file in a private cloud folder is moved between private folders. Each of the
                // four dialog choices passes the current folder as source and its own folder as
                // target, and the result reaches MoveFileOperatesListener.
                if (dirType == DirType.doc || dirType == DirType.pic || dirType == DirType.imp || dirType == DirType.imp || dirType == DirType.other) {
                    DialogUtil.showCloudDialog(mContext, dirType.toString(), getString(R.string.document), getString(R.string.picture), getString(R.string.import_file), getString(R.string.other), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fileManager.moveFile(MainApplication.currentPerson.getProfileId() + "", Category.pri, dirType, Category.pri, DirType.doc, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new MoveFileOperatesListener());
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fileManager.moveFile(MainApplication.currentPerson.getProfileId() + "", Category.pri, dirType, Category.pri, DirType.pic, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new MoveFileOperatesListener());
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fileManager.moveFile(MainApplication.currentPerson.getProfileId() + "", Category.pri, dirType, Category.pri, DirType.imp, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new MoveFileOperatesListener());
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fileManager.moveFile(MainApplication.currentPerson.getProfileId() + "", Category.pri, dirType, Category.pri, DirType.other, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new MoveFileOperatesListener());
                        }
                    });
                } else {
                    // Any other file is uploaded from disk, so it must exist. isExists toasts and
                    // drops the stale record when it does not.
                    if (!isExists())
                        return;
                    DialogUtil.showCloudDialog(mContext, dirType.toString(), getString(R.string.document), getString(R.string.picture), getString(R.string.import_file), getString(R.string.other), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Upload uses this screen's taskId as the task key, so its callbacks
                            // drive the SHOW_UPLOAD_* messages here. Each choice sends the file to
                            // a different private folder.
                            fileManager.uploadPrivate(MainApplication.currentPerson.getProfileId() + "", taskId, DirType.doc, GeneralManager.getFileServer(), file, fileName, FileActivity.this);
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fileManager.uploadPrivate(MainApplication.currentPerson.getProfileId() + "", taskId, DirType.pic, GeneralManager.getFileServer(), file, fileName, FileActivity.this);
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fileManager.uploadPrivate(MainApplication.currentPerson.getProfileId() + "", taskId, DirType.imp, GeneralManager.getFileServer(), file, fileName, FileActivity.this);
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fileManager.uploadPrivate(MainApplication.currentPerson.getProfileId() + "", taskId, DirType.other, GeneralManager.getFileServer(), file, fileName, FileActivity.this);
                        }
                    });
                }
                break;
            case R.id.tv_share_work_circle://分享到职场
                MobclickAgent.onEvent(mContext, "FileManagerReceivedDetailsShare");
                Intent intent = new Intent();
                intent.setClass(mContext, WorklineEditOrSendActivity.class);
                //文件管理中选中的文件本地和云盘都有的情况，发送本地的文件
                if (chatmsg != null && localFile != null) {//本地的
                    List<LocalFile> fileList = new ArrayList<LocalFile>();
                    fileList.add(localFile);
                    intent.putExtra(WorklineEditOrSendActivity.FILE, (ArrayList<LocalFile>) fileList);
                    intent.putExtra(WorklineEditOrSendActivity.FILE_TYPE, WorklineEditOrSendActivity.LOCAL);
                } else if (cloudFile != null && !TextUtils.isEmpty(cloudFile.getFileId()) && !TextUtils.equals(cloudFile.getFileId(), "0")) {
                    List<CloudFile> fileList = new ArrayList<CloudFile>();
                    fileList.add(cloudFile);
                    intent.putExtra(WorklineEditOrSendActivity.FILE, (ArrayList<CloudFile>) fileList);
                    intent.putExtra(WorklineEditOrSendActivity.FILE_TYPE, WorklineEditOrSendActivity.CLOUD);
                } else if (localFile != null) { //本地的
                    List<LocalFile> fileList = new ArrayList<LocalFile>();
                    fileList.add(localFile);
                    intent.putExtra(WorklineEditOrSendActivity.FILE, (ArrayList<LocalFile>) fileList);
                    intent.putExtra(WorklineEditOrSendActivity.FILE_TYPE, WorklineEditOrSendActivity.LOCAL);
                }
                // This screen and the file manager screens are closed before the editor starts, so
                // going back from the editor does not return to them.
                finish();
                MainApplication.finishFileManageActivities();
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_forward: //转发
                MobclickAgent.onEvent(mContext, "FileManagerReceivedDetailsForward");
                Intent forward_intent = new Intent(this, ForwardSelectActivity.class);
                List<ChatMsg> sendMsgList = new ArrayList<ChatMsg>();
                // A chat file with a local copy is forwarded as the same message, with its file
                // URL rewritten to the local path in CDATA and the content re-serialised to XML.
                // This changes the chatmsg object held by this screen.
                if (chatmsg != null && localFile != null) {
                    fileMsg.setFileUrl("<![CDATA[" + CommonUtils.unwrapCData(localFile.getLoaclPath()) + "]]>");
                    chatmsg.setMsgObject(fileMsg);
                    String xmlMsg = XmlBeanUtil.bean2Xml(FileMsg.class, fileMsg);
                    chatmsg.setContent(xmlMsg);
                    // Forward type 4 marks a local file message. The cloud path further down uses
                    // 5.
                    forward_intent.putExtra("type_file", 4);
                    sendMsgList.add(chatmsg);
                    forward_intent.putExtra("chat_msg_data", (Serializable) sendMsgList);
                    startActivity(forward_intent);
                    CommonUtils.getStatusBarHeight(mContext);
                } else {
                    FileMsg msgBean = new FileMsg();
                    if (getIntent().hasExtra("task_cloud_file")) {//发送云盘文件转发
                        Category category;
                        // Chat, workline and avatar folders and organisation folders use the
                        // public category; the rest are private.
                        if (dirType == DirType.im || dirType == DirType.workline || dirType == DirType.avatar) {
                            category = Category.pub;
                        } else {
                            if (dirType == DirType.orgFile || dirType == DirType.orgOfficeFile || dirType == DirType.orgOther) {
                                category = Category.pub;
                            } else {
                                category = Category.pri;
                            }
                        }
                        // The server is asked for a sendable URL for the cloud file. On success a
                        // new file message is built and handed to the main-thread handler, which
                        // opens the forward screen. A failure does nothing visible.
                        fileManager.transmitFile(MainApplication.currentPerson.getProfileId() + "", category, dirType, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new FileOperatesListener() {
                            @Override
                            public void onResult(boolean success, String result, FileResult fileResult) {
                                if (success) {
                                    FileOperateResult fileOperateResult = (FileOperateResult) fileResult;
                                    FileMsg msgBean = new FileMsg();
                                    msgBean.setFileName(cloudFile.getFileName());
                                    msgBean.setFileSize(cloudFile.getFileSize());

                                    msgBean.setFileUrl("<![CDATA[" + fileOperateResult.getUrl().toString() + "]]>");
                                    // Validity and download status are set to 7 and 8 exactly as
                                    // given, before the message is passed on.
                                    msgBean.setValidity(7);
                                    ChatMsg chatMsg = createNewMsg(msgBean);
                                    chatMsg.setDownloadStatus(8);
                                    Message msg = new Message();
                                    msg.what = HANDLER_SEND_SUCCESS;
                                    msg.obj = chatMsg;
                                    mBaseHandler.sendMessage(msg);
                                }
                            }
                        });
                    } else {//发送本地文件的转发
                        // Local-only forward puts the raw local path in the URL, without the CDATA
                        // wrapping the chat branch uses.
                        msgBean.setFileName(localFile.getFileName());
                        msgBean.setFileSize(localFile.getFileSize());
                        msgBean.setFileUrl(localFile.getLoaclPath());
                        sendMsgList.add(createNewMsg(msgBean));
                        forward_intent.putExtra("chat_msg_data", (Serializable) sendMsgList);
                        forward_intent.putExtra("type_file", 4);
                        startActivity(forward_intent);
                        CommonUtils.getStatusBarHeight(mContext);
                    }

                }
                break;
            case R.id.tv_del:// 删除
                MobclickAgent.onEvent(mContext, "FileManagerReceivedDetailsDelete");
                // Files in private cloud folders are deleted on the server after confirmation. The
                // result text goes to the handler as HANDLER_DEL_SUCCESS or HANDLER_DEL_FAIL.
                if (dirType == DirType.doc || dirType == DirType.pic || dirType == DirType.imp || dirType == DirType.imp || dirType == DirType.other) {
                    DialogUtil.showDeleteFileDialog(mContext, getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fileManager.deleteCloudFile(MainApplication.currentPerson.getProfileId() + "", Category.pri, dirType, GeneralManager.getFileServer(), cloudFile.getFileName(), cloudFile.getFileId(), new FileOperatesListener() {
                                @Override
                                public void onResult(boolean success, String result, FileResult fileResult) {
                                    Message msg = new Message();
                                    if (success) {
                                        msg.what = HANDLER_DEL_SUCCESS;
                                        msg.obj = result;
                                        mBaseHandler.sendMessage(msg);
                                    } else {
                                        msg.what = HANDLER_DEL_FAIL;
                                        msg.obj = result;
                                        mBaseHandler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Anything else is deleted only locally, both the database record and the disk
                    // file. Without a record, tapping delete does nothing.
                    if (localFile != null) {
                        DialogUtil.showDeleteFileDialog(mContext, getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    LocalFileDaoImp.getInstance(mContext).deleteFile(localFile);
                                    StorageManager.deleteFile(localFile.getLoaclPath());
                                    view_bottom_function.setVisibility(View.GONE);
                                    DialogUtil.showTopToast(mContext, getString(R.string.delete_file_success), R.id.iv_top_toast);
                                    // The deleted record is handed back only when there is no
                                    // cloud file. With a cloud file the screen closes with no
                                    // result set here.
                                    if (cloudFile == null) {
                                        Intent intent = new Intent();
                                        intent.putExtra(FROM_DEL_FILE_DATA, localFile);
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                    CommonUtils.refreshPersonNames(mContext);
                                } catch (UnloginException e1) {
                                    e1.printStackTrace();
                                } catch (AccountException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Converts the move result into a handler message, so the toast and the cache update in
     * handleBaseMessage run through mBaseHandler.
     */
    class MoveFileOperatesListener implements FileOperatesListener {

        @Override
        public void onResult(boolean success, String result, FileResult fileResult) {
            Message msg = new Message();
            if (success) {
                msg.what = HANDLER_MOVE_SUCCESS;
                msg.obj = result;
                mBaseHandler.sendMessage(msg);
            } else {
                msg.what = HANDLER_MOVE_FAIL;
                msg.obj = result;
                mBaseHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds an outgoing file message of type 3 from the user's own jid. Adding "/" guarantees
     * indexOf finds a slash. For example, "u@h" becomes "u@h/" with fromUser "u@h" and toUser "",
     * and "u@h/r" becomes "u@h/r/" with fromUser "u@h" and toUser "r/". The conversation id keeps
     * the trailing slash.
     */
    private ChatMsg createNewMsg(Object msgObject) {
        //接收者
        ChatMsg chatMsg = new ChatMsg();
        String jid = GeneralManager.getUserJid() + "/";
        String fromUser = jid.substring(0, jid.indexOf("/"));

        chatMsg.setToUser(jid.substring(jid.indexOf("/") + 1, jid.length()));
        chatMsg.setFromUser(fromUser);//发给自己
        chatMsg.setConversationId(jid);
        chatMsg.setSequence(0L);
        chatMsg.setSndRcvState(0);
        chatMsg.setDate(new Date());
        chatMsg.setMsgType(org.jivesoftware.smack.packet.Message.Type.chat.toString());
        chatMsg.setSrcType(0);

        // Each message gets a fresh stanza id from Smack, which is also its packet id.
        chatMsg.setPacketId(StanzaIdUtil.newStanzaId());
        // The bean class registered for type 3 is used to serialise msgObject into the XML
        // content.
        Class beanClass = MsgBeanMapList.getMsgBeanClass(3);
        chatMsg.setType(3);
        chatMsg.setMsgObject(msgObject);
        chatMsg.setContent(XmlBeanUtil.bean2Xml(beanClass, msgObject));

        return chatMsg;
    }

    /**
     * Handler codes for move, delete and forward results. They lie outside the SHOW_* codes (1 to
     * 4 and 10000 to 10003), so handleBaseMessage can tell them apart.
     */
    private static final int HANDLER_MOVE_FAIL = 1002;
    private static final int HANDLER_MOVE_SUCCESS = 1003;
    private static final int HANDLER_DEL_FAIL = 1004;
    private static final int HANDLER_DEL_SUCCESS = 1005;
    private static final int HANDLER_SEND_SUCCESS = 1006;

    /**
     * Counters reset for any task's start. Only this screen's task changes the UI.
     */
    @Override
    public void onStart(FileTaskInfo taskInfo) {
        currentProgresss = 0;
        count = 0;
        // Tasks started by other screens reach here too, so only a matching id changes this
        // screen.
        if (taskInfo.getTaskId().equals(taskId)) {
            Message message = new Message();
            // Type 0 shows the download progress view; any other type shows the upload view.
            if (taskInfo.getType() == 0) {
                message.what = SHOW_DOWNLOAD_BEGING;
            } else {
                message.what = SHOW_UPLOAD_BEGING;
            }
            mBaseHandler.sendMessage(message);
        }
    }

    /**
     * 传输完成
     *
     * @param taskInfo
     */
    @Override
    public void onFinish(FileTaskInfo taskInfo) {
        // Unlike onStart, it resets only the progress value, not count.
        currentProgresss = 0;
        if (taskInfo.getTaskId().equals(taskId)) {
            // Finishing its own task unregisters this screen from that direction's callbacks until
            // the next onResume.
            if (taskInfo.getType() == 0)//下载
            {
                fileTransferManager.removeDownloadListener(this);
                fileTransferManager.removeDownloadTask(taskInfo);
            } else//上传
            {
                fileTransferManager.removeUploadListener(this);
                fileTransferManager.removeUploadTask(taskInfo);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, FileTaskInfo taskInfo, FileResult fileResult) {

        // The success callback acts only for this screen's task.
        if (taskInfo.getTaskId().equals(taskId)) {
            Message message = new Message();
            if (taskInfo.getType() == 0)//下载
            {
                // The download's record, carrying the new local path, becomes localFile so
                // SHOW_DOWNLOAD_SUCCESS can show its name and later actions use it.
                localFile = taskInfo.getLocalFile();
                message.what = SHOW_DOWNLOAD_SUCCESS;
            } else//上传
            {
                message.what = SHOW_UPLOAD_SUCCESS;
            }
            mBaseHandler.sendMessage(message);
            //下载进度更新
            if (ChatActivity.handler != null && chatmsg != null) {
                Message msg = new Message();
                msg.what = 24;//更新下载进度
                Bundle bundle = new Bundle();
                bundle.putInt("progress", 100);
                bundle.putInt("status", 3);
                bundle.putString("packetId", chatmsg.getPacketId());
                msg.setData(bundle);
                ChatActivity.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onProgress(FileTaskInfo taskInfo, int currentSize, int totalSize) {
        if (taskInfo.getTaskId().equals(taskId)) {
            // Keeps the manager's instance so a later stop removes the right task object.
            this.fileTaskInfo = taskInfo;
            double currentSizeDouble = currentSize / 1024.0 / 1024.0;
            double totalSizeDouble = totalSize / 1024.0 / 1024.0;
            double roundProgress = CommonUtils.roundDouble(currentSizeDouble, 3);
            double roundTotalSize = CommonUtils.roundDouble(totalSizeDouble, 3);
            // Sizes are divided by 1024 twice, rounded to 3 places, and the ratio is scaled to
            // percent, plus 1. For example, 5242880 of 10485760 gives 5.0/10.0 = 50, then 51. A
            // total of 0 gives NaN or Infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int progress = (int) (roundProgress / roundTotalSize * 100);
            progress += 1;
            if (currentProgresss != progress) {
                count++;
                LogUtil.log("file_transfer", "下载通知次数====" + count);
                currentProgresss = progress;
                // Only even percentages are posted, which halves the handler traffic. For example,
                // 51 is skipped and 52 is shown.
                if (currentProgresss % 2 == 0) {
                    Message message = new Message();
                    // SHOW_UPLOADING is posted for downloads and uploads alike, which also hides
                    // the bottom bar while the transfer runs.
                    message.what = SHOW_UPLOADING;
                    message.arg1 = progress;
                    mBaseHandler.sendMessage(message);
                    //下载进度更新
                    if (ChatActivity.handler != null && chatmsg != null) {
                        Message msg = new Message();
                        msg.what = 24;//更新下载进度
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress", progress);
                        bundle.putInt("status", 2);
                        bundle.putString("packetId", chatmsg.getPacketId());
                        msg.setData(bundle);
                        ChatActivity.handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String result, FileTaskInfo fileTaskInfo, File file) {
        super.onFailure(errorCode, result, fileTaskInfo, file);
        // Counters reset for any failed task, even one belonging to another screen.
        count = 0;
        currentProgresss = 0;
        if (fileTaskInfo.getTaskId().equals(taskId)) {
            Message message = new Message();
            if (fileTaskInfo.getType() == 0)//下载
            {
                // Remembered so that leaving the screen returns RESULT_OK for a cloud file whose
                // download failed.
                isDownloadFail = true;
                message.what = SHOW_TOAST_DOWNLOAD_FAIL;
            } else//上传
            {
                message.what = SHOW_UPLOAD_FAIL;
            }
            mBaseHandler.sendMessage(message);
        }
    }

    /**
     * 暂停或下载
     */
    private void pauseOrDownload() {
        // Works on DownloadService's static queue rather than FileTransferManager. Precondition:
        // chatmsg is non-null. Idle or paused starts a download: if the message is not yet queued
        // it is added as waiting (4) behind other entries, or as downloading (2) when the queue is
        // empty.
        if (downloadStatus == 1 || downloadStatus == 0)//未下载状态，点击开始下载
        {
            //开始下载
            initData();
            if (!DownloadService.pendingMsgs.contains(chatmsg)) {
                if (DownloadService.pendingMsgs.size() > 0) {
                    chatmsg.setDownloadStatus(4);//等待下载
                    DownloadService.pendingMsgs.add(chatmsg);
                    rl_file_status.setVisibility(View.GONE);
                    tv_file_status.setText(getString(R.string.download_wait));
                    iv_file_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
                    downloadStatus = 4;//等待下载
                } else {
                    chatmsg.setDownloadStatus(2);//下载中
                    DownloadService.pendingMsgs.add(chatmsg);
                    rl_file_status.setVisibility(View.GONE);
                    tv_file_status.setText(getString(R.string.downloading));
                    iv_file_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_downloading));
                    downloadStatus = 2;//下载中
                }
            }
        } else {
            // Pausing marks the state 1, pauses the service's current task, stops its downloader
            // and removes the queue entry at index 0.
            downloadStatus = 1;//暂停下载
            rl_file_status.setVisibility(View.GONE);
            tv_file_status.setText(getString(R.string.pause_download));
            iv_file_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
            DownloadService.downloadTask.setPaused(true);
            DownloadService.fileDownloader.setRunning(mContext, false);
            if (DownloadService.pendingMsgs.size() > 0) {
                DownloadService.pendingMsgs.remove(0);
            }
        }
        // The service is started on every call, whether starting or pausing, so it reads the
        // updated queue.
        Intent intent = new Intent(mContext, DownloadService.class);
        startService(intent);
    }

    public static final int REFRESH = 0X01;
    /**
     * Codes posted to mBaseHandler. The char constants widen to int so they can be matched against
     * msg.what.
     */
    private final char SHOW_TOAST_DOWNLOAD_FAIL = 1;
    private final char SHOW_DOWNLOAD_PROGRESS = 2;
    private final char SHOW_DOWNLOAD_SUCCESS = 3;
    private final char SHOW_DOWNLOAD_BEGING = 4;
    private final int SHOW_UPLOAD_BEGING = 10000;
    private final int SHOW_UPLOADING = 10001;
    private final int SHOW_UPLOAD_FAIL = 10002;
    private final int SHOW_UPLOAD_SUCCESS = 10003;
    public final static int FROM_DEL_LOCALFILE_SUCCESS = 2000;
    public final static int FROM_DEL_CLOUDFILE_SUCCESS = 2001;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void handleBaseMessage(Message msg) {
        switch (msg.what) {
            // Failure returns to the bare download button with every action hidden.
            case SHOW_TOAST_DOWNLOAD_FAIL://下载失败
                rl_file_status.setVisibility(View.GONE);
                //隐藏文件功能
                view_bottom_function.setVisibility(View.GONE);
                //显示下载按钮
                btn_download_file.setVisibility(View.VISIBLE);
                //隐藏打开按钮
                btn_download_openfile.setVisibility(View.GONE);
                //隐藏下载进度
                ll_download.setVisibility(View.GONE);

                break;
            // Success swaps in the open button and the bottom bar. Chat files are marked finished
            // (3) in the database and named from the returned record, chat and workline files hide
            // delete, and organisation cloud files hide the bar again.
            case SHOW_DOWNLOAD_SUCCESS: //下载成功
                rl_file_status.setVisibility(View.GONE);
                btn_download_openfile.setVisibility(View.VISIBLE);
                //隐藏下载进度
                ll_download.setVisibility(View.GONE);
                //隐藏下载按钮
                btn_download_file.setVisibility(View.GONE);
                //显示文件功能
                view_bottom_function.setVisibility(View.VISIBLE);
                //显示文件名称
                if (taskType == TaskType.im) {
                    updateDownloadType(3);
                    tv_file_name.setText(localFile.getFileName());
                    view_blank_3.setVisibility(View.GONE);
                    tv_del.setVisibility(View.GONE);
                    tv_del.setAlpha(0.3f);
                    tv_del.setEnabled(false);
                    tv_del.setClickable(false);
                } else if (taskType == TaskType.workline) {
                    view_blank_3.setVisibility(View.GONE);
                    tv_del.setVisibility(View.GONE);
                    tv_del.setAlpha(0.3f);
                    tv_del.setEnabled(false);
                    tv_del.setClickable(false);
                } else if (taskType == TaskType.filemanage) {
                    if (dirType == DirType.orgFile || dirType == DirType.orgOfficeFile || dirType == DirType.orgOther) {
                        view_bottom_function.setVisibility(View.GONE);
                    }

                }
                // The success toast appears only when no other download is still running.
                if (fileTransferManager.getDownloadTaskCount() == 0) {
                    DialogUtil.showTopToast(mContext, getString(R.string.download_success), R.id.iv_top_toast);
                }
                break;
            case SHOW_DOWNLOAD_BEGING://开始下载
                //显示下载进度
                ll_download.setVisibility(View.VISIBLE);
                //隐藏下载按钮
                btn_download_file.setVisibility(View.GONE);
                //隐藏打开按钮
                btn_download_openfile.setVisibility(View.GONE);
                break;
            case SHOW_DOWNLOAD_PROGRESS://下载中
                int prog = msg.arg1;
                pb_download_progress.setProgress(prog);
                rl_file_status.setVisibility(View.GONE);
                ll_download.setVisibility(View.VISIBLE);
                btn_download_file.setVisibility(View.GONE);
                btn_download_openfile.setVisibility(View.GONE);
                break;
            case SHOW_UPLOAD_BEGING://开始上传
                rl_file_status.setVisibility(View.GONE);
                ll_download.setVisibility(View.VISIBLE);
                btn_download_file.setVisibility(View.GONE);
                btn_download_openfile.setVisibility(View.GONE);
                break;
            // Reached for download progress too, since onProgress posts this code for both
            // directions.
            case SHOW_UPLOADING://上传中
                int progress = msg.arg1;
                pb_download_progress.setProgress(progress);
                rl_file_status.setVisibility(View.GONE);
                ll_download.setVisibility(View.VISIBLE);
                btn_download_file.setVisibility(View.GONE);
                btn_download_openfile.setVisibility(View.GONE);
                view_bottom_function.setVisibility(View.GONE);
                break;
            // A failed upload leaves the local file, so the open button returns.
            case SHOW_UPLOAD_FAIL: //上传失败
                rl_file_status.setVisibility(View.GONE);
                ll_download.setVisibility(View.GONE);
                btn_download_file.setVisibility(View.GONE);
                btn_download_openfile.setVisibility(View.VISIBLE);
                break;
            case SHOW_UPLOAD_SUCCESS://上传成功
                DialogUtil.showTopToast(mContext, getString(R.string.upload_success), R.id.iv_top_toast);
                rl_file_status.setVisibility(View.GONE);
                //隐藏下载进度
                ll_download.setVisibility(View.GONE);
                //隐藏下载按钮
                btn_download_file.setVisibility(View.GONE);
                //显示打开按钮和文件功能
                btn_download_openfile.setVisibility(View.VISIBLE);
                view_bottom_function.setVisibility(View.VISIBLE);
                break;
            case HANDLER_MOVE_FAIL://移动文件到云盘失败
                DialogUtil.showTopToast(mContext, getString(R.string.operate_fail), R.id.iv_top_toast);
                break;
            // After a successful move the stale cached cloud row is deleted and returned to the
            // caller. The screen stays open.
            case HANDLER_MOVE_SUCCESS://移动文件到云盘成功
                DialogUtil.showTopToast(mContext, getString(R.string.operate_success), R.id.iv_top_toast);
                try {
                    CloudFileDaoImp.getInstance(mContext).deleteFile(cloudFile);
                    Intent intent = new Intent();
                    intent.putExtra(FROM_DEL_FILE_DATA, cloudFile);
                    setResult(RESULT_OK, intent);
                } catch (UnloginException e1) {
                    e1.printStackTrace();
                } catch (AccountException e1) {
                    e1.printStackTrace();
                }
                break;
            case HANDLER_DEL_FAIL: //删除文件失败
                DialogUtil.showTopToast(mContext, getString(R.string.operate_fail), R.id.iv_top_toast);
                break;
            // After a successful cloud delete the cached row is removed, the file is returned to
            // the caller and the screen closes.
            case HANDLER_DEL_SUCCESS://删除文件成功
                DialogUtil.showTopToast(mContext, getString(R.string.operate_success), R.id.iv_top_toast);
                try {
                    CloudFileDaoImp.getInstance(mContext).deleteFile(cloudFile);
                    btn_download_file.setVisibility(View.VISIBLE);
                    //隐藏打开文件按钮
                    btn_download_openfile.setVisibility(View.GONE);
                    view_bottom_function.setVisibility(View.VISIBLE);
                    ll_download.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra(FROM_DEL_FILE_DATA, cloudFile);
                    setResult(RESULT_OK, intent);
                    finish();
                    CommonUtils.refreshPersonNames(mContext);
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
                break;
            case HANDLER_SEND_SUCCESS:
                // Sent with forward type 5 for the server-generated cloud URL, unlike type 4 for
                // local files.
                ChatMsg chatMsg = (ChatMsg) msg.obj;
                if (chatMsg != null) {
                    Intent forwardIntent = new Intent(this, ForwardSelectActivity.class);
                    forwardIntent.putExtra("type_file", 5);
                    List<ChatMsg> sendMsgList = new ArrayList<ChatMsg>();
                    sendMsgList.add(chatMsg);
                    forwardIntent.putExtra("chat_msg_data", (Serializable) sendMsgList);
                    startActivity(forwardIntent);
                    CommonUtils.getStatusBarHeight(mContext);
                }
                break;
        }
        super.handleBaseMessage(msg);
    }

    private void openFile(File file) {
        // A missing file stops here after isExists has toasted and dropped the record.
        if (!isExists())
            return;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // MIME type comes from the file, so the system can pick a matching viewer.
        String type = FileUploader.getMimeType(file);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);

        try {
            // With no app for this type, startActivity throws ActivityNotFoundException, which is
            // caught here and reported with a toast.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showTopToast(mContext, "没有找到可以打开该文件的工具！", R.id.iv_top_toast);
        }
    }

    /**
     * Keeps only the part after the last path separator, so names with directories cannot add
     * folders to the temp path. For example, "dir/a.pdf" gives "a.pdf". null passes through
     * unchanged.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Used as a guard before open and upload. A missing file gets a toast, its database record is
     * deleted, the bottom bar is hidden and isFileExists is set, then false is returned.
     */
    private boolean isExists() {
        if (!file.exists()) {
            DialogUtil.showTopToast(mContext, getResources().getString(R.string.file_be_deleted), R.id.iv_top_toast);
            localFileDaoImp.deleteFile(localFile);
            view_bottom_function.setVisibility(View.GONE);
            view_bottom_function.setEnabled(false);
            isFileExists = true;
            return false;
        } else
            return true;
    }

    /**
     * Shows the bottom bar dimmed to 0.3 alpha with every action disabled. showBottomFunction
     * undoes each of these changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setFunctionStatus() {
        view_bottom_function.setVisibility(View.VISIBLE);
        view_bottom_function.setAlpha(0.3f);
        view_bottom_function.setEnabled(false);
        tv_save_cloud.setEnabled(false);
        tv_share_work_circle.setEnabled(false);
        tv_forward.setEnabled(false);
        tv_del.setEnabled(false);
        tv_del.setClickable(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showBottomFunction() {
        view_bottom_function.setVisibility(View.VISIBLE);
        view_bottom_function.setAlpha(1f);
        view_bottom_function.setEnabled(true);
        tv_save_cloud.setEnabled(true);
        tv_share_work_circle.setEnabled(true);
        tv_forward.setEnabled(true);
        tv_del.setEnabled(true);
        tv_del.setClickable(true);
    }

    /**
     * 处理导航条左键事件
     */
    @Override
    protected void HandleLeftNavBtn() {
        //如果文件下载失败，点击返回到云盘，刷新该条数据（已下载和未下载）
        if (isDownloadFail && cloudFile != null) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        } else if (isFileExists && localFile != null) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        super.HandleLeftNavBtn();

        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key goes through the same path as the title-bar back
        // button, so the same result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    BroadcastReceiver orgBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only DEL_ORG_FILE_DATA is handled, matching the filter registered in initView.
            final String action = intent.getAction();
            if (!TextUtils.equals(DEL_ORG_FILE_DATA, action)) {
                return;
            }
            // A matching orgId on this screen's cloud file means this file's organisation was
            // removed.
            if (intent.hasExtra("orgId")) {
                String newtaskId = intent.getStringExtra("orgId");
                if (cloudFile != null && !TextUtils.isEmpty(newtaskId) && TextUtils.equals(newtaskId, cloudFile.getOrgId())) {
                    // Any download is stopped and the partial file deleted before this screen, the
                    // organisation file screens and the file manager screens are closed.
                    fileTransferManager.removeDownloadListener(FileActivity.this);
                    fileTransferManager.removeDownloadTask(fileTaskInfo);
                    file.delete();
                    DialogUtil.showTopToast(mContext, "无权下载此文件！", R.id.iv_top_toast);
                    finish();
                    MainApplication.finishCloudOrgFileActivities();
                    MainApplication.finishFileManageActivities();
                    CommonUtils.refreshPersonNames(mContext);
                }
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are added on every resume and removed on every pause, so transfer callbacks
        // reach this screen only while it is in the foreground.
        fileTransferManager.addUploadListener(this);
        fileTransferManager.addDownloadListener(this);
        // Retries the permission check when isRequireCheck is set, clearing it first so the
        // request is not repeated on the next resume.
        if (isRequireCheck) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (new PermissionsChecker(mContext).lacksPermissions(permissions)) {
                isRequireCheck = false;
                ActivityCompat.requestPermissions(this, permissions,
                        817);
            } else {
                isRequireCheck = false;
                initBaseData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        fileTransferManager.removeUploadListener(this);
        fileTransferManager.removeDownloadListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 817:
                // Only the first result is checked, which is the read permission because both
                // request arrays list it first. A denial shows the missing-permission dialog
                // instead of loading data.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //同意
                    initBaseData();
                } else {//拒绝
                    showMissingPermissionDialog("缺少存储卡读写权限", true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
