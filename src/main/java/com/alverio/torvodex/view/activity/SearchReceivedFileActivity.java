/*
 * Searches the signed-in account's local files by name as the user types and shows the matches.
 * Each text change queries LocalFileDaoImp, replaces searchFiles and posts a message, and
 * handleBaseMessage passes the list and keyword to the adapter and toggles the list and empty
 * views. The file_entrance intent extra decides what a tapped match does: for 0 or 2 the file is
 * returned to the caller as the result; for any other value, including a missing extra,
 * FileActivity is opened to manage it.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.adapter.SearchLocalFileAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.impl.LocalFileDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.List;

public class SearchReceivedFileActivity extends BaseActivity implements OnTouchListener {

    private EditText et_search_content;//搜索内容
    private TextView tv_cancel;//取消按钮
    private TextView tv_empty;
    private XListView lv_search;
    private List<LocalFile> searchFiles = new ArrayList<LocalFile>();
    private SearchLocalFileAdapter adapter;
    private String keyword;
    /**
     * Defaults to 1, which opens FileActivity on a tap; onCreate overwrites it from the
     * file_entrance extra.
     */
    private int operType = 1;
    public static final int HANDLER_SELECTE_RESULT = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityHelper.initActivity(this);
        // The adapter is created before initView, which attaches it to the list and registers its
        // item listener.
        adapter = new SearchLocalFileAdapter(this, searchFiles);
        initView();
        MainApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_search = (XListView) findViewById(R.id.lv_search);
        lv_search.setPullRefreshEnable(false);
        lv_search.setPullLoadEnable(false);
        et_search_content.addTextChangedListener(new textChangedListener());
        lv_search.setAdapter(adapter);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CommonUtils.refreshPersonNames(mContext);
            }
        });
        // searchFiles is always empty at this point, so both views start hidden: no empty message
        // is shown before anything has been searched.
        if (searchFiles == null || searchFiles.size() == 0) {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        }
        // 设置点击事件
        lv_search.setOnTouchListener(this);
        tv_empty.setOnTouchListener(this);
        operType = getIntent().getIntExtra("file_entrance", 1);
        adapter.setItemClickListener(new SearchLocalFileAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Modes 0 and 2 return the chosen file under task_local_file with RESULT_OK and
                // close this screen; other modes keep this screen open underneath FileActivity.
                if (operType == 0 || operType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("task_local_file", (LocalFile) adapter.getItem(position));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    CommonUtils.refreshPersonNames(mContext);
                } else {
                    LocalFile operFile = (LocalFile) adapter.getItem(position);
                    Intent intent = new Intent(mContext, FileActivity.class);
                    intent.putExtra("task_type", FileManager.TaskType.filemanage.toString());
                    intent.putExtra("task_local_file", operFile);
                    mContext.startActivity(intent);
                    CommonUtils.getStatusBarHeight(mContext);
                }
            }
        });
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        // Runs for every message this handler receives, not only the one posted by the text
        // watcher, so any message redraws from the current searchFiles and keyword.
        adapter.setData(searchFiles, keyword);
        if (searchFiles == null || searchFiles.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        CommonUtils.showKeyboard(mContext, view);
        return false;
    }

    /**
     * 文本框发生改变的时候 监听当前搜索框的内容
     * 然后开始搜索
     */
    private class textChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            keyword = editable.toString();
            // The list is cleared before querying. If the query throws, the cleared list remains
            // and no message is posted, so the screen is not redrawn.
            searchFiles.clear();
            if (!CommonUtils.isBlank(keyword)) {//不为空
                try {
                    // searchFiles is replaced by the list from the DAO, so the adapter only sees
                    // the new results after handleBaseMessage passes them to setData.
                    searchFiles = LocalFileDaoImp.getInstance(mContext).getFilesByName(keyword);
                    mBaseHandler.sendEmptyMessage(0x01);
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            } else {
                // A blank keyword hides both the list and the empty message directly, leaving a
                // blank screen rather than a no-results message.
                tv_empty.setVisibility(View.GONE);
                lv_search.setVisibility(View.GONE);
            }
        }
    }


}
