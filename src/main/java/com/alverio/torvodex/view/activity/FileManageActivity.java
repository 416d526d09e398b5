/*
 * Hub screen for picking or managing files, run in one of three modes taken from the FILE_ENTRANCE
 * extra: chat file choice, plain file management (the default) or workline file choice. Each tap
 * on the received-files row, a cloud category or an organization row starts another activity,
 * passing on the mode, a FileManager.DirType name and, in chat mode, the chat entity. In workline
 * mode the child screen is started for a result, which is relayed to the caller before this screen
 * closes. The screen also reads the upload task count from the shared FileTransferManager and
 * shows a floating overlay with the count, removed once the count reaches zero or the screen is
 * destroyed. Storage permissions are requested on API 23 and up from onCreate and onResume.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.transfer.FileTaskInfo;
import com.alverio.torvodex.protocol.File.transfer.FileTransferManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.adapter.FileManageAdapter;
import com.alverio.torvodex.view.view.FloatTextView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件管理界面
 */
public class FileManageActivity extends BaseActivity implements View.OnClickListener {

    private TextView receivedFileTV;
    private FileManageAdapter fileManageAdapter;
    private TextView tv_cloud_doc, tv_cloud_pic, tv_cloud_import_file, tv_cloud_other;
    private ScrollView scrollview;
    private ListView lv_org_file_layout;
    /**
     * Intent extra keys read here and passed on to child screens; FILE_ENTRANCE carries one of the
     * three mode values defined below.
     */
    public static final String FILE_CHOOSE_CHATENTITY = "file_choose_chatentity";
    public static final String FILE_ENTRANCE = "file_entrance";
    public static final String CHAT_MSG_DATA = "chat_msg_data";
    public static final int FROM_FILE_CHOOSE = 3333;

    public static final String ORG_INFO = "org_info";

    public static final String CHOICE_FILE_LOCAL = "choice_file_local";
    public static final String CHOICE_FILE_CLOUD = "choice_file_cloud";
    /**
     * Mode values for FILE_ENTRANCE: 0 chooses a file for a chat, 1 is plain management, 2 chooses
     * files for a workline post and gets results back through onActivityResult.
     */
    public static final int FILE_CHOOSE = 0;
    public static final int FILE_MANAGE = 1;
    public static final int FILE_CHOOSE_WORKLINE = 2;
    public static final String FILE_TYPE = "file_type";
    /**
     * Overlay view and the window parameters used to add it; mLayout is non-null only while the
     * overlay is attached.
     */
    private FloatTextView mLayout;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams param;
    /**
     * Becomes true once the overlay has been removed, so onDestroy does not remove the same view a
     * second time.
     */
    private boolean isnDestroyFloat = false;

    /**
     * Starts as FILE_MANAGE and is replaced in initView by the FILE_ENTRANCE extra, if the intent
     * has one.
     */
    public int operType = FILE_MANAGE;
    public static final String TASK_TYPE = "task_type";
    public static final String TASK_LOCAL_FILE = "task_local_file";
    public static final String TASK_CLOUDFILE = "task_cloud_file";
    FileTransferManager fileTransferManager = FileTransferManager.getInstance();
    /**
     * Last upload task count read from the transfer manager; re-read in onCreate, onResume and
     * onFinish.
     */
    private int uploadCount = 0;

    /**
     * Static selection lists shared through the class rather than one instance; workline mode
     * fills them from the intent, and onDestroy empties them.
     */
    public static ArrayList<CloudFile> choice_file_cloud = new ArrayList<>();
    public static ArrayList<LocalFile> choice_file_local = new ArrayList<>();

    public static final String FILE_CATEGORY = "file_category";
    public static final String TASK_CLOUD_WL_FILE = "task_cloud_wl_file";
    /**
     * Set only when the launching intent carries CHAT_MSG_DATA; otherwise it stays null.
     */
    private ChatMsg chatmsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manage);
        ActivityHelper.initActivity(this);
        initView();
        MainApplication.addActivity(this);
        // The count is read before this activity registers as an upload listener, so it starts
        // from the manager's current total.
        uploadCount = fileTransferManager.getUploadTaskCount();
        fileTransferManager.addUploadListener(this);
        // Runtime permissions exist only from API 23. Clearing isRequireCheck before the request
        // keeps onResume from sending a second request while this one is open. The answer comes
        // back in onRequestPermissionsResult under request code 817.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
            boolean mPermissionGranted = mPermissionsChecker.lacksPermissions(PERMISSIONS_STORAGE);
            if (mPermissionGranted) {// 缺少权限时申请
                isRequireCheck = false;
                requestPermissions(PERMISSIONS_STORAGE, 817);
            }
        }
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.file_manage));
        receivedFileTV = (TextView) findViewById(R.id.tv_received_file);
        tv_cloud_doc = (TextView) findViewById(R.id.tv_cloud_doc);
        tv_cloud_pic = (TextView) findViewById(R.id.tv_cloud_pic);
        tv_cloud_import_file = (TextView) findViewById(R.id.tv_cloud_import_file);
        tv_cloud_other = (TextView) findViewById(R.id.tv_cloud_other);
        scrollview = (ScrollView) findViewById(R.id.sv_scrollView);
        lv_org_file_layout = (ListView) findViewById(R.id.lv_org_file_layout);

        receivedFileTV.setOnClickListener(this);
        tv_cloud_doc.setOnClickListener(this);
        tv_cloud_pic.setOnClickListener(this);
        tv_cloud_import_file.setOnClickListener(this);
        tv_cloud_other.setOnClickListener(this);

        // With no FILE_ENTRANCE extra the screen runs in management mode.
        operType = getIntent().getIntExtra(FILE_ENTRANCE, FILE_MANAGE);
        if (getIntent().hasExtra(CHAT_MSG_DATA)) {
            chatmsg = (ChatMsg) getIntent().getSerializableExtra(CHAT_MSG_DATA);
        }
        // Only management mode shows the organization list; chat mode leaves the list as the
        // layout defines it, and workline mode hides it.
        if (operType == FILE_MANAGE) {
            lv_org_file_layout.setVisibility(View.VISIBLE);
            initOrgData();
        } else if (operType == FILE_CHOOSE_WORKLINE) {
            lv_org_file_layout.setVisibility(View.GONE);
            choice_file_local.clear();
            choice_file_local.addAll((ArrayList) getIntent().getSerializableExtra(CHOICE_FILE_LOCAL));
            choice_file_cloud.clear();
            choice_file_cloud.addAll((ArrayList) getIntent().getSerializableExtra(CHOICE_FILE_CLOUD));
        }

    }

    private void initOrgData() {
        // With a null or empty orgList no adapter is set and the list stays empty. The adapter
        // gets this activity as click listener, which is how the orgfile_item_* clicks reach
        // onClick.
        if (MainApplication.orgList != null && MainApplication.orgList.size() > 0) {
            fileManageAdapter = new FileManageAdapter(mContext, MainApplication.orgList, this);
            lv_org_file_layout.setAdapter(fileManageAdapter);
            // The list height is fitted after the adapter is set, and the scroll view then returns
            // to the top.
            CommonUtils.fitListViewHeight(lv_org_file_layout);
            scrollview.smoothScrollTo(0, 0);
        }
    }

    /**
     * 显示视图
     */
    private void showView(int count) {
        // The overlay is built on the application context and added through the application's
        // WindowManager, so it is not part of this activity's own window.
        mLayout = new FloatTextView(getApplicationContext());
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.setTextSize(11.33f);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setText(String.format(mContext.getString(R.string.update_last_num), count));
        mLayout.setTextColor(Color.BLACK);
        mLayout.setPadding(10, 10, 10, 10);
        mLayout.setBackgroundResource(R.drawable.file_last_num_bg);
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The LayoutParams object comes from the application and is overwritten field by field
        // here.
        param = ((MainApplication) getApplication()).getLayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_TOAST;
        param.format = PixelFormat.RGBA_8888;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        param.alpha = 1.0f;
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so the values below
        // put the overlay near the bottom-right.
        param.gravity = Gravity.TOP | Gravity.LEFT;
        // Example with screenWidth 1080, screenHeight 1920 and scaleFactor 3: x = 1080 - 234 =
        // 846, y = 1920 - 351 = 1569, width = (int) 189.99 = 189, height = (int) 120.99 = 120. The
        // casts truncate.
        param.x = (int) (MainApplication.screenWidth - 78.00 * MainApplication.scaleFactor);
        param.y = (int) (MainApplication.screenHeight - 117.00 * MainApplication.scaleFactor);
        param.width = (int) (63.33 * MainApplication.scaleFactor);
        param.height = (int) (40.33 * MainApplication.scaleFactor);
        mWindowManager.addView(mLayout, param);
        // Marks the new overlay as not yet removed, so onFinish or onDestroy will remove it.
        isnDestroyFloat = false;
    }

    /**
     * 更新剩余个数
     */
    private void updateNum(int count) {
        // If no overlay is shown this does nothing; onResume creates one later when uploads are
        // still pending.
        if (mLayout != null) {
            mLayout.setText(String.format(mContext.getString(R.string.update_last_num), count));
        }
    }

    @Override
    public void onFinish(FileTaskInfo taskInfo) {
        super.onFinish(taskInfo);
        try {
            // The count is read again rather than decremented, so it matches the manager's total
            // whatever task finished.
            uploadCount = fileTransferManager.getUploadTaskCount();
            // At zero the overlay is removed and mLayout set to null, so onResume can add a new
            // one later. isnDestroyFloat tells onDestroy the view is already gone.
            if (uploadCount == 0 && mLayout != null) {
                isnDestroyFloat = true;
                if (mWindowManager != null) {
                    mWindowManager.removeView(mLayout);
                } else {
                    // Falls back to the system window service when this instance never stored a
                    // WindowManager.
                    mWindowManager= (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    mWindowManager.removeView(mLayout);
                }
                mLayout = null;
            }else{
                // Reached whenever the count is above zero, or when it is zero but no overlay
                // exists; updateNum ignores the call if mLayout is null.
                updateNum(uploadCount);
            }
        } catch (Exception e) {
            // Any exception from removing or updating the view is printed and dropped, so the
            // upload callback does not fail.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Branches on the tapped view id. For the five top-level rows, map gets a "tag" naming the
        // mode and is sent as an analytics event after the branch. The organization rows send no
        // event.
        int i = v.getId();
        Intent intent = new Intent();
        Map<String, String> map = new HashMap<>();
        if (i == R.id.tv_received_file) {//已接收文件
            intent.setClass(mContext, ReceivedFileActivity.class);
            // In chat mode nothing starts unless the launching intent has FILE_CHOOSE_CHATENTITY,
            // but the analytics event below is still sent.
            if (operType == FILE_CHOOSE) {
                map.put("tag", "会话窗口");
                if (getIntent().hasExtra(FILE_CHOOSE_CHATENTITY)) {
                    intent.putExtra(FILE_CHOOSE_CHATENTITY, getIntent().getSerializableExtra(FILE_CHOOSE_CHATENTITY));
                    intent.putExtra(FILE_TYPE, FileManager.DirType.im.toString());
                    intent.putExtra(FILE_ENTRANCE, operType);
                    startActivity(intent);
                    CommonUtils.getStatusBarHeight(mContext);
                }
            } else if (operType == FILE_CHOOSE_WORKLINE) {
                map.put("tag", "发布文化墙");
                // Workline mode starts the child for a result, which onActivityResult handles.
                worklineChoiceFile(intent, FileManager.DirType.workline);


            } else {
                map.put("tag", "文件管理");
                intent.putExtra(FILE_TYPE, FileManager.DirType.im.toString());
                intent.putExtra(FILE_ENTRANCE, operType);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
            MobclickAgent.onEvent(mContext, "FileManagerReceived", map);
        } else if (i == R.id.tv_cloud_doc) {//文档 doc
            intent.setClass(mContext, CloudFileActivity.class);
            if (operType == FILE_CHOOSE) {
                map.put("tag", "会话窗口");
                if (getIntent().hasExtra(FILE_CHOOSE_CHATENTITY)) {
                    intent.putExtra(FILE_CHOOSE_CHATENTITY, getIntent().getSerializableExtra(FILE_CHOOSE_CHATENTITY));
                    intent.putExtra(FILE_ENTRANCE, FILE_CHOOSE);
                    intent.putExtra(FILE_TYPE, FileManager.DirType.doc.toString());
                    startActivity(intent);
                    CommonUtils.getStatusBarHeight(mContext);
                }

            } else if (operType == FILE_CHOOSE_WORKLINE) {
                map.put("tag", "发布文化墙");
                worklineChoiceFile(intent, FileManager.DirType.doc);

            } else {
                map.put("tag", "文件管理");
                // This branch passes FILE_MANAGE explicitly, while the other categories pass
                // operType on; the two agree whenever operType is FILE_MANAGE.
                intent.putExtra(FILE_ENTRANCE, FILE_MANAGE);
                intent.putExtra(FILE_TYPE, FileManager.DirType.doc.toString());
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);

            }
            MobclickAgent.onEvent(mContext, "FileManagerCloudDocument", map);
        } else if (i == R.id.tv_cloud_pic) {
            intent.setClass(mContext, CloudFileActivity.class);
            if (operType == FILE_CHOOSE) {
                map.put("tag", "会话窗口");
                if (getIntent().hasExtra(FILE_CHOOSE_CHATENTITY)) {
                    intent.putExtra(FILE_CHOOSE_CHATENTITY, getIntent().getSerializableExtra(FILE_CHOOSE_CHATENTITY));
                    intent.putExtra(FILE_ENTRANCE, operType);
                    intent.putExtra(FILE_TYPE, FileManager.DirType.pic.toString());
                    startActivity(intent);
                    CommonUtils.getStatusBarHeight(mContext);
                }
            } else if (operType == FILE_CHOOSE_WORKLINE) {
                map.put("tag", "发布文化墙");
                worklineChoiceFile(intent, FileManager.DirType.pic);

            } else {
                intent.putExtra(FILE_ENTRANCE, operType);
                map.put("tag", "文件管理");
                intent.putExtra(FILE_ENTRANCE, operType);
                intent.putExtra(FILE_TYPE, FileManager.DirType.pic.toString());
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
            MobclickAgent.onEvent(mContext, "FileManagerCloudImage", map);
        } else if (i == R.id.tv_cloud_import_file) {
            intent.setClass(mContext, CloudFileActivity.class);
            if (operType == FILE_CHOOSE) {
                map.put("tag", "会话窗口");
                if (getIntent().hasExtra(FILE_CHOOSE_CHATENTITY)) {
                    intent.putExtra(FILE_CHOOSE_CHATENTITY, getIntent().getSerializableExtra(FILE_CHOOSE_CHATENTITY));
                    intent.putExtra(FILE_ENTRANCE, operType);
                    intent.putExtra(FILE_TYPE, FileManager.DirType.imp.toString());
                    startActivity(intent);
                    CommonUtils.getStatusBarHeight(mContext);
                }
            } else if (operType == FILE_CHOOSE_WORKLINE) {
                map.put("tag", "发布文化墙");
                worklineChoiceFile(intent, FileManager.DirType.imp);
            } else {
                intent.putExtra(FILE_ENTRANCE, operType);
                map.put("tag", "文件管理");
                intent.putExtra(FILE_TYPE, FileManager.DirType.imp.toString());
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
            MobclickAgent.onEvent(mContext, "FileManagerCloudImportant", map);
        } else if (i == R.id.tv_cloud_other) {
            intent.setClass(mContext, CloudFileActivity.class);
            if (operType == FILE_CHOOSE) {
                map.put("tag", "会话窗口");
                if (getIntent().hasExtra(FILE_CHOOSE_CHATENTITY)) {
                    intent.putExtra(FILE_CHOOSE_CHATENTITY, getIntent().getSerializableExtra(FILE_CHOOSE_CHATENTITY));
                    intent.putExtra(FILE_ENTRANCE, operType);
                    intent.putExtra(FILE_TYPE, FileManager.DirType.other.toString());
                    startActivity(intent);
                    CommonUtils.getStatusBarHeight(mContext);
                }
            } else if (operType == FILE_CHOOSE_WORKLINE) {
                map.put("tag", "发布文化墙");
                worklineChoiceFile(intent, FileManager.DirType.other);

            } else {
                map.put("tag", "文件管理");
                intent.putExtra(FILE_ENTRANCE, operType);
                intent.putExtra(FILE_TYPE, FileManager.DirType.other.toString());
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
            MobclickAgent.onEvent(mContext, "FileManagerCloudOther", map);
        } else if (i == R.id.orgfile_item_file) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            OrgInfo orgInfo = (OrgInfo) tag;
            intent.setClass(mContext, CloudOrgFileActivity.class);
            if (operType == FILE_CHOOSE) {
                // Here the chat entity extra is copied without a hasExtra check, so the child may
                // receive null under FILE_CHOOSE_CHATENTITY.
                intent.putExtra(FILE_CHOOSE_CHATENTITY, getIntent().getSerializableExtra(FILE_CHOOSE_CHATENTITY));
            }
            intent.putExtra(FILE_ENTRANCE, operType);
            intent.putExtra(FILE_TYPE, FileManager.DirType.orgFile.toString());
            intent.putExtra(ORG_INFO, orgInfo);
            startActivity(intent);
            CommonUtils.getStatusBarHeight(mContext);

        } else if (i == R.id.orgfile_item_soft) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            OrgInfo orgInfo = (OrgInfo) tag;
            intent.setClass(mContext, CloudOrgFileActivity.class);
            if (operType == FILE_CHOOSE) {
                intent.putExtra(FILE_CHOOSE_CHATENTITY, getIntent().getSerializableExtra(FILE_CHOOSE_CHATENTITY));
            }
            intent.putExtra(FILE_ENTRANCE, operType);
            intent.putExtra(FILE_TYPE, FileManager.DirType.orgOfficeFile.toString());
            intent.putExtra(ORG_INFO, orgInfo);
            startActivity(intent);
            CommonUtils.getStatusBarHeight(mContext);

        } else if (i == R.id.orgfile_item_other) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            OrgInfo orgInfo = (OrgInfo) tag;
            intent.setClass(mContext, CloudOrgFileActivity.class);
            if (operType == FILE_CHOOSE) {
                intent.putExtra(FILE_CHOOSE_CHATENTITY, getIntent().getSerializableExtra(FILE_CHOOSE_CHATENTITY));
            }
            intent.putExtra(FILE_ENTRANCE, operType);
            intent.putExtra(FILE_TYPE, FileManager.DirType.orgOther.toString());
            intent.putExtra(ORG_INFO, orgInfo);
            startActivity(intent);
            CommonUtils.getStatusBarHeight(mContext);

        }
    }


    /**
     * workline 发布文化墙选择的文件类型
     */
    public void worklineChoiceFile(Intent intent,FileManager.DirType dir) {
        // Request code 2229 is the one onActivityResult matches to relay the workline selection.
        intent.putExtra(FILE_TYPE, dir.toString());
        intent.putExtra(FILE_ENTRANCE, operType);
        startActivityForResult(intent, 2229);
        CommonUtils.getStatusBarHeight(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for 2229 is handled: the returned intent is pointed at
        // WorklineEditOrSendActivity and given back as this screen's own result before it closes,
        // so the selection passes through to the caller. Other results leave the screen open.
        if (requestCode == 2229 && resultCode == RESULT_OK) {
            data.setClass(mContext, WorklineEditOrSendActivity.class);
            setResult(RESULT_OK, data);
            finish();
            CommonUtils.overrideSlideLeft(mContext);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is shown again when uploads are pending and none is attached; the mLayout
        // check keeps a second view from being added.
        uploadCount = fileTransferManager.getUploadTaskCount();
        if (uploadCount > 0 && mLayout == null) {
            showView(uploadCount);
        }
        // isRequireCheck is cleared before the request, so the resume that follows the permission
        // dialog does not ask again.
        if (isRequireCheck) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
            boolean mPermissionGranted = mPermissionsChecker.lacksPermissions(PERMISSIONS_STORAGE);
            if (mPermissionGranted) {// 缺少权限时申请
                isRequireCheck = false;
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 817);
            }
        }
        // Page tracking starts here and ends in onPause, so each visible period is counted once.
        MobclickAgent.onPageStart("FileManageActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FileManageActivity");
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static lists are emptied so the next screen that reads them starts with no
        // selection.
        choice_file_cloud.clear();
        choice_file_local.clear();
        // mWindowManager is non-null here, because showView sets it whenever it sets mLayout, and
        // onFinish clears mLayout when it removes the view.
        if (!isnDestroyFloat && mLayout != null) {
            isnDestroyFloat = true;
            mWindowManager.removeView(mLayout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, closes the screen with the slide
        // animation. The method returns false for every key without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            CommonUtils.overrideSlideLeft(this);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 817 is the request code used in onCreate and onResume. An empty result or a denied first
        // permission shows the missing-storage dialog; other request codes go to the base class.
        if (requestCode == 817) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //表示授权成功
            } else {
                showMissingPermissionDialog("缺少存储权限",true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
