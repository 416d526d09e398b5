/*
 * Lists past calls grouped by meeting tag. On start it fetches closed meetings from the session
 * module, merges them into tmpVideoRecords by tag, sorts the groups newest first and posts a
 * refresh message. The handler copies tmpVideoRecords into videoRecords, the list the adapter is
 * bound to, then asks for the member lists of groups whose first meeting had exactly two members
 * so it can show the other party's avatar and name. A record listener added in onPostCreate merges
 * live record updates the same way and is removed in onDestroy. Taps open the search, detail or
 * new-call screens.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.entity.VideoRecord;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.meeting.MeetingSessionHelper;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.video.CallRecordAdapter;
import com.torvodex.coreum.meeting.IMeetingRecordListener;
import com.torvodex.coreum.meeting.MeetingRecord;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingRecordListenerDispatcher;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.SessionModuleDefault;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RecordActivity extends BaseActivity {

    /**
     * Built over the videoRecords instance itself, so changes to that list show only after
     * notifyDataSetChanged.
     */
    private CallRecordAdapter mAdapter;
    private LinearLayout llSearch;
    /**
     * Declared as ArrayList so the whole list can go into the search intent as a Serializable
     * extra.
     */
    private ArrayList<VideoRecord> videoRecords = new ArrayList<>();
    /**
     * Working list that loading and live updates merge into; it is copied into videoRecords only
     * on HANDLER_REFRESH_DATA, so the adapter sees the list as of the last refresh.
     */
    private List<VideoRecord> tmpVideoRecords = new ArrayList<>();
    /**
     * Created during construction on the main thread, so every message, whichever thread sent it,
     * is handled there, where views and the adapter may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleBaseMessage(msg);
        }
    };
    private static final int HANDLER_REFRESH_DATA = 1;
    private static final int HANDLER_REFRESH_ICON = 2;
    public MeetingManager meetingManager;
    private RecyclerView rvRecords;
    private Button btnCall;
    public SessionModuleDefault sessionModule;
    public MeetingRecordListenerDispatcher recordListener;
    /**
     * Kept in a field so the same instance can be removed from the dispatcher in onDestroy.
     */
    private IMeetingRecordListener mRecordListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        ActivityHelper.setup(this);
        // sessionModule and recordListener must be set here, before onPostCreate calls loadData
        // and addListener on them.
        initMeetingModule();
        initData();
        initView();
        MainApplication.addActivity(RecordActivity.this);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has built mAdapter, which the refresh message from the load needs.
        loadData();

        // Merges pushed meeting records into tmpVideoRecords with the same rules as
        // handleMeetingInfos.
        mRecordListener = new IMeetingRecordListener() {
            @Override
            public void onModifyMeetingInfo(com.torvodex.coreum.meeting.MeetingInfo meetingInfo) {

            }

            @Override
            public void onMeetingRecordUpdate(Vector<MeetingRecord> records) {
                boolean isChange = false;
                for (MeetingRecord record : records) {
                    int status = record.getStatus();
                    // Only records with status 0 are merged; skipped records do not count as a
                    // change.
                    if (status != 0) {
                        continue;
                    }
                    MeetingInfo meetingInfo = transferMeetingRecord(record);
                    String tag = meetingInfo.getTag();
                    long startTime = meetingInfo.getStartTime();
                    String subject = meetingInfo.getSubject();
                    int value = meetingInfo.getMstatus().getValue();
                    String creater = meetingInfo.getCreater();
                    boolean isNew = true;
                    // Every group with a matching tag gets the meeting appended, but its header
                    // fields change only for a newer start. Example: group start 100, record start
                    // 150 gives subject, start, status and creator from the record; record start
                    // 80 is only appended.
                    for (VideoRecord videoRecord : tmpVideoRecords) {
                        if (tag.equals(videoRecord.getTag())) {
                            isNew = false;
                            if (startTime > videoRecord.getStartTime()) {
                                videoRecord.setSubject(subject);
                                videoRecord.setStartTime(startTime);
                                videoRecord.setStatus(value);
                                videoRecord.setCreator(creater);
                            }
                            videoRecord.getMeetingInfos().add(meetingInfo);
                        }
                    }

                    if (isNew) {
                        VideoRecord videoRecord = new VideoRecord();
                        videoRecord.setTag(meetingInfo.getTag());
                        videoRecord.setCreator(meetingInfo.getCreater());
                        videoRecord.setStatus(meetingInfo.getMstatus().getValue());
                        videoRecord.setSubject(meetingInfo.getSubject());
                        videoRecord.setStartTime(meetingInfo.getStartTime());
                        List<MeetingInfo> meetingInfoList = new ArrayList<>();
                        meetingInfoList.add(meetingInfo);
                        videoRecord.setMeetingInfos(meetingInfoList);
                        tmpVideoRecords.add(videoRecord);
                    }
                    // Set for each merged record, even one that was only appended, so a sort and
                    // refresh follow.
                    isChange = true;
                }

                if (isChange) {
                    // Sorts by start time, largest first: starts 100, 300, 200 become 300, 200,
                    // 100.
                    Collections.sort(tmpVideoRecords, new Comparator<VideoRecord>() {
                        @Override
                        public int compare(VideoRecord lhs, VideoRecord rhs) {
                            if (lhs.getStartTime() - rhs.getStartTime() > 0) {
                                return -1;
                            } else if (lhs.getStartTime() - rhs.getStartTime() < 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // The adapter is not touched here; the handler copies the list and redraws on
                    // the main thread.
                    mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                }

            }
        };
        recordListener.addListener(mRecordListener);
    }

    /**
     * Copies tag, subject, creator and start time, and maps record.relevance to a status through
     * MStatus.getMStatus; the meeting id and member count are not set here.
     */
    public MeetingInfo transferMeetingRecord(MeetingRecord record) {
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.setTag(record.getTag());
        meetingInfo.setSubject(record.getSubject());
        meetingInfo.setMstatus(MeetingSets.MStatus.getMStatus(record.relevance));
        meetingInfo.setCreater(record.getCreater());
        meetingInfo.setStartTime(record.getStartTime());
        return meetingInfo;
    }

    /**
     * Shows a progress dialog that handleBaseMessage dismisses on the next HANDLER_REFRESH_DATA.
     */
    private void loadData() {
        loadProgressDialog("加载中");
        sessionModule.getClosedAllMeeting("", new ResultCallback<Pair<String, Set<MeetingInfo>>>() {


            @Override
            public void onSuccess(Pair<String, Set<MeetingInfo>> stringSetPair) {
                Set<MeetingInfo> meetingInfoSet = stringSetPair.second;
                handleMeetingInfos(meetingInfoSet);
            }

            // Still posts a refresh so the dialog is dismissed and whatever tmpVideoRecords
            // already holds is shown.
            @Override
            public void onError(String errorCode, String errorMsg) {
                LogUtil.log("BlueMeeting", "getClosedAllMeeting onError: " + errorCode + " " + errorMsg);
                mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
            }

        });
    }

    private void initMeetingModule() {
        meetingManager = MeetingManager.getInstance();
        sessionModule = (SessionModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
        recordListener = MeetingRecordListenerDispatcher.getInstance();
    }

    /**
     * Same tag merge as the record listener, but it always sorts and posts a refresh, so an empty
     * set still dismisses the dialog.
     */
    private void handleMeetingInfos(Set<MeetingInfo> meetingInfoSet) {

        for (MeetingInfo meetingInfo : meetingInfoSet) {
            String tag = meetingInfo.getTag();
            long startTime = meetingInfo.getStartTime();
            String subject = meetingInfo.getSubject();
            int value = meetingInfo.getMstatus().getValue();
            String creater = meetingInfo.getCreater();
            boolean isNew = true;
            for (VideoRecord videoRecord : tmpVideoRecords) {
                if (tag.equals(videoRecord.getTag())) {
                    isNew = false;
                    if (startTime > videoRecord.getStartTime()) {
                        videoRecord.setSubject(subject);
                        videoRecord.setStartTime(startTime);
                        videoRecord.setStatus(value);
                        videoRecord.setCreator(creater);
                    }
                    videoRecord.getMeetingInfos().add(meetingInfo);
                }
            }

            if (isNew) {
                VideoRecord videoRecord = new VideoRecord();
                videoRecord.setTag(meetingInfo.getTag());
                videoRecord.setCreator(meetingInfo.getCreater());
                videoRecord.setStatus(meetingInfo.getMstatus().getValue());
                videoRecord.setSubject(meetingInfo.getSubject());
                videoRecord.setStartTime(meetingInfo.getStartTime());
                List<MeetingInfo> meetingInfoList = new ArrayList<>();
                meetingInfoList.add(meetingInfo);
                videoRecord.setMeetingInfos(meetingInfoList);
                tmpVideoRecords.add(videoRecord);
            }
        }
        Collections.sort(tmpVideoRecords, new Comparator<VideoRecord>() {
            @Override
            public int compare(VideoRecord lhs, VideoRecord rhs) {
                if (lhs.getStartTime() - rhs.getStartTime() > 0) {
                    return -1;
                } else if (lhs.getStartTime() - rhs.getStartTime() < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
    }

    /**
     * Works on the displayed list and looks only at each group's first meeting; a member count of
     * exactly 2 marks a one-to-one call.
     */
    private void handleVideoRecordIcon() {
        if (videoRecords == null || videoRecords.size() == 0) {
            return;
        }
        // A set, so several groups sharing one meeting id cause a single lookup.
        final Set<String> meetingIds = new HashSet<>();
        for (VideoRecord videoRecord : videoRecords) {
            MeetingInfo meetingInfo = videoRecord.getMeetingInfos().get(0);
            if (meetingInfo.getMemberCount() == 2) {
                meetingIds.add(meetingInfo.getIdMeeting());
            }
        }

        // Skips the request when no group qualifies.
        if (meetingIds.size() == 0) {
            return;
        }
        sessionModule.getAllMeetingMembers(meetingIds, 0, -1, new ResultCallback<Map<String, Set<MeetingMember>>>() {

            @Override
            public void onSuccess(Map<String, Set<MeetingMember>> strSetMeetingMemberMap) {
                // These are the same objects held in tmpVideoRecords, because the refresh copies
                // references, so the changes below stay on later refreshes.
                for (VideoRecord videoRecord : videoRecords) {
                    MeetingInfo meetingInfo = videoRecord.getMeetingInfos().get(0);
                    if (meetingInfo.getMemberCount() == 2) {
                        Set<MeetingMember> meetingMembers = strSetMeetingMemberMap.get(meetingInfo.getIdMeeting());
                        // Marked one-to-one even when the result has no members for that meeting;
                        // only the icon and name are then left as they were.
                        videoRecord.setP2P(true);
                        if (meetingMembers == null) continue;
                        for (MeetingMember meetingMember : meetingMembers) {
                            // The first member whose account differs from the signed-in user's jid
                            // is the other party; nothing is chosen when there is no current user.
                            if (MainApplication.currentPerson != null && !meetingMember.getAccount().equals(MainApplication.currentPerson.getJid())) {
                                videoRecord.setIcon(meetingMember.getAlias());
                                videoRecord.setSubject(meetingMember.getName());
                                // Two sort keys are made from the other party's name, using the
                                // two flag values passed to getPinyinInitials.
                                videoRecord.setSubjectSortKey1(CommonUtils.getPinyinInitials(meetingMember.getName(), "1"));
                                videoRecord.setSubjectSortKey2(CommonUtils.getPinyinInitials(meetingMember.getName(), "0"));
                                break;
                            }
                        }
                    }
                }
                // This message only redraws; it does not call handleVideoRecordIcon again, so the
                // lookup does not repeat.
                mHandler.sendEmptyMessage(HANDLER_REFRESH_ICON);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On error the groups keep the subjects they already had.
                LogUtil.log("BlueMeeting", "onError");
            }

        });
    }

    private void initData() {

    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.call);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llSearch.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SearchVideoRecordActivity.class);
                        // Sends the list as it stands when tapped.
                        intent.putExtra("videoRecords", videoRecords);
                        mContext.startActivity(intent);
                        CommonUtils.overrideSlideIn(mContext);
                    }
                });
        rvRecords = (RecyclerView) findViewById(R.id.rv_call_record);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvRecords.setLayoutManager(manager);
        rvRecords.setHasFixedSize(true);
        rvRecords.addItemDecoration(new CallRecordAdapter.ItemDecoration(this));
        mAdapter = new CallRecordAdapter(this, videoRecords);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (videoRecords.size() < position) {
                    return;
                }
                VideoRecord videoRecord = videoRecords.get(position);
                Intent intent = new Intent(mContext, RecordDetailActivity.class);
                // The cast selects the Serializable overload of putExtra; the detail screen reads
                // it back with getSerializableExtra.
                intent.putExtra("videoRecord", (Serializable) videoRecord);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }
        });
        rvRecords.setAdapter(mAdapter);
        btnCall = (Button) findViewById(R.id.btn_video_call);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new call is refused while a meeting is running, with a message instead.
                if (MeetingSessionHelper.isInMeeting()){
                    ToastUtil.make(mContext)
                            .show(getString(R.string.quit_meeting_and_restart_another));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, SelectActivity.class);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }

        });
    }

    /**
     * Runs on the main thread through mHandler.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLER_REFRESH_DATA:
                // Replaces the displayed list in place, because the adapter holds this exact
                // instance.
                videoRecords.clear();
                videoRecords.addAll(tmpVideoRecords);
                mAdapter.notifyDataSetChanged();
                // Each data refresh starts a new member lookup for one-to-one groups.
                handleVideoRecordIcon();
                // Also runs on refreshes from live updates, when no dialog may be showing.
                dismissProgressDialog();
                break;

            case HANDLER_REFRESH_ICON:
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is only created in onPostCreate, hence the null check; removal stops the
        // dispatcher from calling this activity after it is destroyed.
        if (mRecordListener != null) {
            recordListener.removeListener(mRecordListener);
        }
        MainApplication.removeActivity(this);
    }
}
