package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.entity.NoticeEntity;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.NoticeSearchAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches notices by keyword, received or sent depending on srcType. Results load pageSize at a
 * time, with more loaded by pulling up.
 */
public class NoticeSearchActivity extends BaseActivity implements View.OnClickListener {
    private static final int REFRESH_DATA = 1;
    private NoticeSearchAdapter adapter;
    private TextView tvCancel;
    private EditText etSearch;
    private TextView tvEmpty;
    private XListView lvSearch;
    private int srcType;
    private NoticeEntity noticeEntity;
    private ReliableNoticeDaoImp reliableNoticeDaoImp;
    private List<ReliableNotice> reliableNotices = new ArrayList<ReliableNotice>();
    private String searchKeyWord;
    private boolean isPullLoad = false;

    /**
     * Advances by one per load-more, not by pageSize, and resets to 0 on each new keyword.
     */
    private int startIndex = 0;
    private int pageSize = 30;

    private static final int SRC_TYPE_RECV = 0;
    private static final int SRC_TYPE_SEND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityHelper.setupActivity(this);
        // Without the extra, srcType keeps its default 0, which is SRC_TYPE_RECV.
        if (getIntent().hasExtra("srcType")) {
            srcType = getIntent().getIntExtra("srcType", -1);
        }
        mContext = this;
        noticeEntity = new NoticeEntity();
        adapter = new NoticeSearchAdapter(mContext, noticeEntity);
        initView();
        MainApplication.addActivity(this);
    }

    private void initView() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        etSearch = (EditText) findViewById(R.id.et_search_content);
        lvSearch = (XListView) findViewById(R.id.lv_search);
        lvSearch.setPullRefreshEnable(false);
        lvSearch.setPullLoadEnable(true);
        lvSearch.setAdapter(adapter);

        tvCancel.setOnClickListener(this);

        lvSearch.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                isPullLoad = true;
                NoticeSearchActivity.this.mBaseHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Incremented on the handler thread before the load is queued, so the pool
                        // thread reads the new page index.
                        ++startIndex;
                        ThreadPools.executor.execute(loadData);
                    }
                });
            }
        });

        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list position is one ahead of the index in noticeEntity's notices, so it is
                // shifted back by one.
                ReliableNotice notice = (ReliableNotice) noticeEntity.getNotices().get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("reliablenotice", notice);
                intent.putExtra("bundle", bundle);
                intent.setClass(mContext, DetailsNoticeActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key also searches. Blank text or an unchanged keyword starts nothing
                // and returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String key = etSearch.getText().toString();
                    if (!CommonUtils.isBlank(key) && !key.equals(searchKeyWord)) {
                        searchKeyWord = key;
                        startIndex = 0;
                        noticeEntity.getNotices().clear();
                        isPullLoad = false;
                        ThreadPools.executor.execute(loadData);
                        return true;
                    }
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text clears the results without querying; typing the current keyword again
                // does nothing.
                String sTemp = s.toString();
                if (CommonUtils.isBlank(sTemp)) {
                    searchKeyWord = "";
                    noticeEntity.getNotices().clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                if (sTemp.equals(searchKeyWord)) {
                    return;
                }
                searchKeyWord = sTemp;
                startIndex = 0;
                noticeEntity.getNotices().clear();
                isPullLoad = false;
                ThreadPools.executor.execute(loadData);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case REFRESH_DATA:
                adapter.setData(noticeEntity, searchKeyWord);
                // reliableNotices holds only the last page. An empty page after load-more rolls
                // startIndex back, so the next pull asks for the same page again.
                if (reliableNotices.size() == 0 && isPullLoad) {
                    --startIndex;
                    mToast.show(getString(R.string.no_more_data));
                }
                if (noticeEntity == null || noticeEntity.getNotices().size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    lvSearch.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    lvSearch.setVisibility(View.VISIBLE);
                }

                lvSearch.stopRefresh();
                lvSearch.stopLoadMore();
                break;

            default:
                break;
        }
    }

    /**
     * Only the run method is used, passed to the thread pool; the thread object itself is not
     * started here.
     */
    private Runnable loadData = new Thread(new Runnable() {

        @Override
        public void run() {
            final String keyWord = searchKeyWord;
            final int index = startIndex;
            try {
                MultiDaoImp.getInstance(mContext).searchNoticeEntityByPage(keyWord, srcType, index, pageSize, new MultiDaoImp.SearchNoticeListener() {
                    @Override
                    public void onResult(final NoticeEntity result) {
                        NoticeSearchActivity.this.mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (keyWord == null || !keyWord.equals(searchKeyWord) || index != startIndex) {
                                    return;
                                }
                                // reliableNotices is replaced by this page, while noticeEntity keeps
                                // collecting every page for the current keyword.
                                reliableNotices.clear();
                                if (result != null && result.getNotices() != null && result.getNotices().size() > 0) {
                                    reliableNotices.addAll(result.getNotices());
                                    noticeEntity.getNotices().addAll(result.getNotices());
                                }
                                NoticeSearchActivity.this.mBaseHandler.sendEmptyMessage(REFRESH_DATA);
                            }
                        });
                    }
                });
            } catch (UnloginException e) {
                e.printStackTrace();
                postEmptyResult();
            } catch (AccountException e) {
                e.printStackTrace();
                postEmptyResult();
            }
        }
    });

    private void postEmptyResult() {
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                reliableNotices.clear();
                mBaseHandler.sendEmptyMessage(REFRESH_DATA);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            this.finish();
            // Also closes any other open instances of this search screen.
            MainApplication.finishActivitiesOfClass(this.getClass());
            CommonUtils.refreshPersonNames(mContext);
        }
    }

}
