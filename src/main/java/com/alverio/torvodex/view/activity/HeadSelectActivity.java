/*
 * Shows a grid of system avatar images for either a personal avatar or a chat-room avatar and
 * returns the chosen image URL to the caller. Cached file records for the chosen directory type
 * are read from the local database and turned into download URLs first. A server request tagged
 * with the stored etag then brings add and delete lists, which are written to the database before
 * the grid is rebuilt from it. Both paths post messages to mBaseHandler, whose handler switches
 * between the grid and the empty-text view, and the save button hands the static headUrl back as
 * the result.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.response.CloudFileInfo;
import com.alverio.torvodex.protocol.File.response.FileDirListResult;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.adapter.HeadSelectGridViewAdapter;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.impl.CloudFileDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.HeadSelectBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Desc 系统头像设置界面
 */
public class HeadSelectActivity extends BaseActivity {
    private GridView gv_head_select;
    private List<HeadSelectBean> headUrlList = new ArrayList<>();
    /**
     * Message codes for mBaseHandler: success shows the grid built from headUrlList, failure shows
     * tv_empty instead.
     */
    private final int SHOW_LOADING_SUCCESS = 1010;
    private final int SHOW_LOADING_FAIL = 1020;
    private HeadSelectGridViewAdapter adapter;
    private TextView tv_empty;
    private ImageLoader imageLoader;
    /**
     * In-memory copy of the cached file records; getLocalHead replaces it with the database list,
     * and the failure path checks it to decide whether to show the empty view.
     */
    private List<CloudFile> cloudFiles;
    private CloudFileDaoImp cloudFileDaoImp;
    private FileManager.DirType dirType;
    private int type = 0;
    /**
     * Static, so the current selection is shared across instances and can be changed from outside
     * this class; initView seeds it from the intent.
     */
    public static String headUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_select);
        ActivityHelper.initActivity(this);
        imageLoader = ImageLoader.getInstance();
        cloudFiles = new ArrayList<>();
        try {
            // initView runs after this lookup because getLocalHead reads from the DAO straight
            // away.
            cloudFileDaoImp = CloudFileDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        initBaseView();
        titleText.setText(getString(R.string.msg_system_head));
        showLeftTxtBtn(R.drawable.bg_back_selector);
        showRightNavaBtn(getString(R.string.save_image));
        gv_head_select = (GridView) findViewById(R.id.gv_head_select);
        gv_head_select.setVerticalSpacing((int) (MainApplication.scaleFactor * 20));
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        Intent intent = getIntent();
        //个人头像0，聊天室头像1
        type = intent.getIntExtra("type", 0);
        headUrl = intent.getStringExtra("headUrl");
        // Type 0 selects the personal avatar directory; any other value selects the chat-room
        // avatar directory.
        dirType = (type == 0) ? FileManager.DirType.avatar : FileManager.DirType.mucAvatar;
        // Cached avatars are shown first, then the server sync refreshes them.
        getLocalHead();
        getCloudHead();
    }

    public void getLocalHead() {
        cloudFiles.clear();
        // clear() empties the old list before the reference is replaced by the database result;
        // when that result is null or empty nothing is posted, so the grid keeps what it showed
        // before.
        cloudFiles = cloudFileDaoImp.getFilesListByDirType(dirType.toString());
        if (cloudFiles != null && cloudFiles.size() > 0) {
            headUrlList.clear();
            for (CloudFile file : cloudFiles) {
                // Each URL is built as file server + "/" + download action + "?category=" + sys +
                // "&type=" + dirType + "&fileName=" + name + "&fileId=" + id, and only an exact
                // match with headUrl is marked checked.
                String prefix = GeneralManager.getFileServer() + "/" + FileManager.Action.download.toString() + "?";
                String url = prefix + "category=" + FileManager.Category.sys + "&type=" + dirType.toString() +
                        "&fileName=" + file.getFileName() + "&fileId=" + file.getFileId();
                HeadSelectBean headSelectBean = new HeadSelectBean();
                if (TextUtils.equals(url, headUrl)) {
                    headSelectBean.setChecked(true);
                } else {
                    headSelectBean.setChecked(false);
                }
                headSelectBean.setHeadUrl(url);
                headUrlList.add(headSelectBean);
            }
            // A probe holding only headUrl is looked up with contains, which relies on
            // HeadSelectBean's equals; when it is not found the first avatar becomes checked and
            // becomes headUrl, so saving has a selection.
            HeadSelectBean headSelectBean = new HeadSelectBean();
            headSelectBean.setHeadUrl(headUrl);
            if (headUrlList.size() > 0 && !headUrlList.contains(headSelectBean)) {
                headUrlList.get(0).setChecked(true);
                headUrl = headUrlList.get(0).getHeadUrl();
            }
            mBaseHandler.sendEmptyMessage(SHOW_LOADING_SUCCESS);
        }
    }

    private void getCloudHead() {
        // The progress dialog shown here is dismissed by the callback and by handleBaseMessage.
        loadProgressDialog();
        final FileManager fileManager = new FileManager();
        try {
            final EtagDaoImp finalEtagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
            // The tag stored for this dirType is sent with the request, and the reply comes back as
            // add and delete lists applied to the local cache. On success the tag is replaced by the
            // reply's update time.
            String etagId = finalEtagDaoImp.getEtagValue(finalEtagDaoImp.GET_SYS_AVATAR + dirType.toString());
            fileManager.getDirInfos(MainApplication.currentPerson.getProfileId()+"",FileManager.Category.sys, dirType, GeneralManager.getFileServer(), etagId, new FileManager.FileOperatesListener() {
                @Override
                public void onResult(boolean isSuccess, String failMsg, FileResult fileResult) {
                    dismissProgressDialog();
                    if (isSuccess) {
                        FileDirListResult resultBase = (FileDirListResult) fileResult;
                        // The etag is replaced before the database writes below run.
                        finalEtagDaoImp.updateEtag(finalEtagDaoImp.GET_SYS_AVATAR + dirType.toString(), resultBase.getUpdateTime());
                        List<CloudFileInfo> addCloudFileInfos = resultBase.getAddList();
                        List<CloudFileInfo> delCloudFileInfos = resultBase.getDelList();
                        List<CloudFile> addCloudFiles = new ArrayList<>();
                        List<CloudFile> delCloudFiles = new ArrayList<>();
                        if (addCloudFileInfos != null && addCloudFileInfos.size() > 0) {
                            for (CloudFileInfo fileInfo : addCloudFileInfos) {
                                CloudFile file = new CloudFile();
                                file.setFileName(fileInfo.getFileName());
                                file.setFileId(fileInfo.getFileId());
                                file.setFileSize(fileInfo.getFileSize());
                                file.setUpdateTime(fileInfo.getUpdateTime());
                                // Added records get the sys possession type and the current
                                // dirType, so getFilesListByDirType finds them on the next read.
                                file.setPossessType(FileManager.Category.sys.toString());
                                file.setDirType(dirType.toString());
                                addCloudFiles.add(file);
                            }
                        }
                        if (delCloudFileInfos != null && delCloudFileInfos.size() > 0) {
                            Iterator iterator;
                            for (CloudFileInfo fileInfo : delCloudFileInfos) {
                                CloudFile file = new CloudFile();
                                file.setFileName(fileInfo.getFileName());
                                file.setFileId(fileInfo.getFileId());
                                file.setFileSize(fileInfo.getFileSize());
                                file.setUpdateTime(fileInfo.getUpdateTime());
                                delCloudFiles.add(file);
                                // Each deleted file is also dropped from the in-memory list by
                                // fileId, e.g. a delete entry with id 7 removes every cached
                                // record with id 7, so cloudFiles no longer counts it.
                                iterator = cloudFiles.listIterator();
                                while (iterator.hasNext()) {
                                    CloudFile cloudFile = (CloudFile) iterator.next();
                                    if (file.getFileId().equals(cloudFile.getFileId())) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        // Adds are written before deletes, then getLocalHead re-reads the database
                        // on the UI thread, rebuilding headUrlList and posting
                        // SHOW_LOADING_SUCCESS when any record remains.
                        cloudFileDaoImp.addFiles(addCloudFiles);
                        cloudFileDaoImp.deleteFiles(delCloudFiles);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLocalHead();
                            }
                        });

                    } else {
                        // On failure the empty view appears only when no cached avatars are
                        // loaded, so a grid that is stale but not empty stays visible.
                        if (cloudFiles.size() == 0) {
                            mBaseHandler.sendEmptyMessage(SHOW_LOADING_FAIL);
                        }
                    }
                }
            });
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        // Every message closes the progress dialog, including one from the cached read that
        // arrives before the server reply.
        dismissProgressDialog();
        switch (msg.what) {
            case SHOW_LOADING_SUCCESS:
                tv_empty.setVisibility(View.GONE);
                gv_head_select.setVisibility(View.VISIBLE);
                // An existing adapter gets the rebuilt list through setData instead of being
                // recreated.
                if (adapter != null) {
                    adapter.setData(headUrlList);
                } else {
                    adapter = new HeadSelectGridViewAdapter(mContext, headUrlList, imageLoader, type);
                    gv_head_select.setAdapter(adapter);
                }
                break;
            case SHOW_LOADING_FAIL:
                tv_empty.setVisibility(View.VISIBLE);
                gv_head_select.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        // A blank headUrl finishes without setResult, so the caller gets the default cancelled
        // result.
        if (!CommonUtils.isBlank(headUrl)) {
            Intent intent = new Intent();
            intent.putExtra("headUrl",headUrl);
            setResult(RESULT_OK, intent);
        }
        finish();
        CommonUtils.overrideSlideLeft(mContext);
    }

    //左侧按钮
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first back press takes the same path as the left title button; returning false
            // without calling super reports the key as not handled.
            HandleLeftNavBtn();
        }
        return false;
    }
}
