/*
 * Searches past video call records by subject and lets the user open one or start a new call.
 * Records come from the "videoRecords" extra. If there are none, onPostCreate asks the session
 * module for closed meetings, groups them by tag into VideoRecord entries and sorts them newest
 * first. Each text change runs searchRunnable on the background pool, which waits for data,
 * filters by subject or pinyin keys, stages matches under a lock in tempSearchVideoRecord and
 * sends a refresh message. The main thread then copies them into the adapter's list.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.entity.VideoRecord;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.video.CallRecordAdapter;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.SessionModuleDefault;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class SearchVideoRecordActivity extends BaseActivity {
    private static final int HANDLE_MSG_REFRESH_DATA = 1;
    private TextView tvCancel, tvEmpty;
    private EditText etSearch;
    private RecyclerView rvRecords;
    private Button btnCall;

    private CallRecordAdapter mAdapter;
    private String searchKeyWord;
    private boolean isSearching = false;
    /**
     * Set true when the closed-meeting fetch ends with success or error; volatile so the
     * background search loop sees the change.
     */
    private volatile boolean isLoadFinished = false;
    /**
     * After onCreate this list is replaced as a whole by handleMeetingInfos; volatile makes the
     * new reference visible to the background search.
     */
    private volatile List<VideoRecord> allVideoRecord = new ArrayList<>();
    /**
     * List bound to the adapter; changed only in handleBaseMessage on the main thread.
     */
    private List<VideoRecord> searchVideoRecord = new ArrayList<>();
    /**
     * Staging list shared by the background search and the main thread; every access is
     * synchronized on the list itself.
     */
    private List<VideoRecord> tempSearchVideoRecord = new ArrayList<>();

    public MeetingManager meetingManager;
    public SessionModuleDefault sessionModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search_record);
        ActivityHelper.register(mContext);

        allVideoRecord.clear();
        List<VideoRecord> videoRecords = (ArrayList<VideoRecord>) getIntent().getSerializableExtra("videoRecords");
        if (videoRecords != null && videoRecords.size() > 0) {
            allVideoRecord.addAll(videoRecords);
        }

        // The session module must exist before onPostCreate may call loadData.
        initMeetingModule();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The server fetch happens only when the caller supplied no records.
        if (allVideoRecord == null || allVideoRecord.size() == 0) {
            loadData();
        }
    }

    private void initView() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        etSearch = (EditText) findViewById(R.id.et_search_content);

        rvRecords = (RecyclerView) findViewById(R.id.rv_search_result);
        LinearLayoutManager manager = new LinearLayoutManager(SearchVideoRecordActivity.this);
        rvRecords.setLayoutManager(manager);
        rvRecords.setHasFixedSize(true);
        rvRecords.addItemDecoration(new CallRecordAdapter.ItemDecoration(SearchVideoRecordActivity.this));

        mAdapter = new CallRecordAdapter(SearchVideoRecordActivity.this, searchVideoRecord);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (searchVideoRecord.size() < position) {
                    return;
                }

                // Opens the detail screen with the tapped record serialized under "videoRecord".
                Intent intent = new Intent(mContext, RecordDetailActivity.class);
                intent.putExtra("videoRecord", (Serializable) searchVideoRecord.get(position));
                mContext.startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });

        rvRecords.setAdapter(mAdapter);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CommonUtils.refreshPersonNames(SearchVideoRecordActivity.this.mContext);
            }
        });

        /*添加搜索的监听*/
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Consumes the IME search action or the Enter key; searching is driven by the text
                // watcher instead.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!CommonUtils.isBlank(searchKeyWord) && !isSearching) {

                    }

                    return true;
                } else {
                    return false;
                }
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
                searchKeyWord = s.toString();
                if (CommonUtils.isBlank(searchKeyWord)) {
                    // A blank keyword clears the staged results under the lock and refreshes
                    // without a background search.
                    synchronized (tempSearchVideoRecord) {
                        tempSearchVideoRecord.clear();
                    }
                    mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);
                    return;
                }
                ThreadPools.backgroundExecutor.execute(searchRunnable);
            }
        });

        btnCall = (Button) findViewById(R.id.btn_video_call);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SelectActivity.class);
                mContext.startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });
    }

    private void initMeetingModule() {
        meetingManager = MeetingManager.getInstance();
        sessionModule = (SessionModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
    }

    /**
     * Groups meetings by tag: each tag becomes one VideoRecord that holds all its MeetingInfos and
     * takes its subject and start time from the latest one. For example, tag T with (100, "A") and
     * (200, "B") gives one record with subject "B", start 200 and two infos; on equal start times
     * the first seen wins.
     */
    private void handleMeetingInfos(Set<MeetingInfo> meetingInfos) {
        List<VideoRecord> tempVideoRecords = new ArrayList<>();
        for (MeetingInfo info : meetingInfos) {
            String tag = info.getTag();
            long startTime = info.getStartTime();
            String subject = info.getSubject();

            boolean isContain = false;
            for (VideoRecord videoRecord : tempVideoRecords) {
                if (tag.equals(videoRecord.getTag())) {
                    isContain = true;
                    if (startTime > videoRecord.getStartTime()) {
                        videoRecord.setSubject(subject);
                        videoRecord.setStartTime(startTime);
                    }

                    videoRecord.getMeetingInfos().add(info);
                }
            }

            if (!isContain) {
                VideoRecord temp = new VideoRecord();
                temp.setTag(info.getTag());
                temp.setSubject(info.getSubject());
                temp.setStartTime(info.getStartTime());

                List<MeetingInfo> tmpMeetingInfos = new ArrayList<>();
                tmpMeetingInfos.add(info);
                temp.setMeetingInfos(tmpMeetingInfos);
                tempVideoRecords.add(temp);
            }
        }

        // New records are appended to a copy of the current list, and the field is only reassigned
        // after sorting, so readers never see a half-built list.
        List<VideoRecord> mergedVideoRecords = new ArrayList<>(allVideoRecord);
        mergedVideoRecords.addAll(tempVideoRecords);

        /*按开始时间倒序排列*/
        Collections.sort(mergedVideoRecords, new Comparator<VideoRecord>() {
            @Override
            public int compare(VideoRecord o1, VideoRecord o2) {
                if (o1.getStartTime() - o2.getStartTime() > 0) {
                    return -1;
                } else if (o1.getStartTime() - o2.getStartTime() < 0) {
                    return 1;
                }
                return 0;
            }
        });
        allVideoRecord = mergedVideoRecords;
    }

    private void loadData() {
        sessionModule.getClosedAllMeeting("", new ResultCallback<Pair<String, Set<MeetingInfo>>>() {
            @Override
            public void onSuccess(Pair<String, Set<MeetingInfo>> tagMeetingInfo) {
                // Only the meeting set in Pair.second is used; either callback outcome ends the
                // wait in searchRunnable.
                Set<MeetingInfo> meetingInfos = tagMeetingInfo.second;
                handleMeetingInfos(meetingInfos);
                isLoadFinished = true;
            }

            @Override
            public void onError(String erroCode, String errorReason) {
                isLoadFinished = true;
            }
        });
    }

    /**
     * Runs on the background pool. It polls every 100 ms until records exist or the fetch has
     * ended, showing the loading dialog only once, then filters.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isShowProgressDialog = false;
            while (allVideoRecord.isEmpty() && !isLoadFinished) {
                if (!isShowProgressDialog) {
                    isShowProgressDialog = true;
                    loadProgressDialog(mContext.getString(R.string.data_loading2));
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // If the fetch ended with no records, filtering runs over an empty list and the result
            // is empty.
            searchVideoRecord();
        }
    };

    /**
     * Sort keys are recomputed from the subject on every search and stored on the record. The
     * match rule: with keyword "ab", a record matches if the subject or sortKey1 contains "ab", or
     * if sortKey2 contains "ab" while sortKey1 contains "a".
     */
    private void searchVideoRecord() {
        List<VideoRecord> matchedVideoRecords = new ArrayList<>();

        for (VideoRecord videoRecord : allVideoRecord) {
            String subject = videoRecord.getSubject();
            String sortKey1 = CommonUtils.getPinyinInitials(subject, "1");
            String sortKey2 = CommonUtils.getPinyinInitials(subject, "0");

            videoRecord.setSubjectSortKey1(sortKey1);
            videoRecord.setSubjectSortKey2(sortKey2);

            if (subject.contains(searchKeyWord)
                    || sortKey1.contains(searchKeyWord)
                    || (sortKey2.contains(searchKeyWord) && sortKey1.contains(searchKeyWord.substring(0, 1)))) {
                matchedVideoRecords.add(videoRecord);
            }
        }
        // Swaps the staged results under the same lock the main thread uses when reading them.
        synchronized (tempSearchVideoRecord) {
            tempSearchVideoRecord.clear();
            tempSearchVideoRecord.addAll(matchedVideoRecords);
        }

        mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);
    }


    /**
     * Initialized while the activity is constructed on the main thread, so messages are handled on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleBaseMessage(msg);
        }
    };

    @Override
    protected void handleBaseMessage(Message msg) {
        if (msg.what == HANDLE_MSG_REFRESH_DATA) {
            // Copies the staged matches under the lock, then passes the keyword to the adapter
            // before redrawing.
            synchronized (tempSearchVideoRecord) {
                searchVideoRecord.clear();
                searchVideoRecord.addAll(tempSearchVideoRecord);
            }
            mAdapter.setSearchKeyWord(searchKeyWord);
            mAdapter.notifyDataSetChanged();
        }
    }
}
