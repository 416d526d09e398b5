/*
 * Shows one call group passed in as the "videoRecord" extra: its meetings newest first, the
 * creator, and a row of up to six member slots. The meeting list is sorted on a pool thread, and
 * the members of the group's first meeting are fetched in onPostCreate; each result reaches the
 * main-thread handler as a message. The call button turns the fetched members into contact beans
 * and starts a new video meeting with them, closing this screen.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.VideoRecord;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.util.meeting.MeetingSessionHelper;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.adapter.video.MeetingDetailAdapter;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordDetailActivity extends BaseActivity {

    private VideoRecord videoRecord;
    /**
     * Bound to the adapter and replaced only on the main thread from tmpMeetingInfos.
     */
    private List<MeetingInfo> meetingInfos = new ArrayList<>();
    /**
     * Filled and sorted on the pool thread in initData.
     */
    private List<MeetingInfo> tmpMeetingInfos = new ArrayList<>();
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleBaseMessage(msg);
        }
    };
    private static final int HANDLER_REFRESH_MEETING = 1;
    private static final int HANDLER_REFRESH_MEMBER = 2;
    private RelativeLayout rlMember;
    private ImageView ivHostAvatar;
    private LinearLayout llMembers;
    private RelativeLayout rlMore;
    private TextView tvHostName;
    private MeetingDetailAdapter mAdapter;
    private RecyclerView rvMeetings;
    private Button btnVideoCall;
    /**
     * An ArrayList so it can go into an intent through putParcelableArrayListExtra; it stays empty
     * until the member fetch succeeds.
     */
    private ArrayList<MeetingMember> meetingMembers = new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private SessionModuleDefault sessionModule;
    private MeetingManager meetingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record_detail);
        ActivityHelper.setup(this);
        videoRecord = (VideoRecord) getIntent().getSerializableExtra("videoRecord");
        // Without a record there is nothing to show, so the screen closes at once.
        if (videoRecord == null) {
            this.finish();
            return;
        }
        imageLoader = ImageLoader.getInstance();
        displayImageOptions = CommonUtils.getRoundHeadOptions(-1, 6.0F);
        initMeetingModule();
        initView();
        // Runs after initView because the refresh message it posts updates mAdapter.
        initData();
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Set<String> meetingIds = new HashSet<>();
        // Members are fetched only for the group's first meeting and stand for the whole group.
        final String meetingId = videoRecord.getMeetingInfos().get(0).getIdMeeting();
        meetingIds.add(meetingId);
        loadProgressDialog("数据加载中...", 30L);
        sessionModule.getAllMeetingMembers(meetingIds, 0, -1, new ResultCallback<Map<String, Set<MeetingMember>>>() {

            @Override
            public void onSuccess(Map<String, Set<MeetingMember>> strSetMeetingMemberMap) {
                LogUtil.log("BlueMeeting", "onSuccess");
                dismissProgressDialog();
                // A missing entry adds nothing, yet the refresh still runs, leaving no member
                // slots and no host.
                if (strSetMeetingMemberMap.get(meetingId) != null) meetingMembers.addAll(strSetMeetingMemberMap.get(meetingId));
                mHandler.sendEmptyMessage(HANDLER_REFRESH_MEMBER);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                LogUtil.log("BlueMeeting", "onError");
                dismissProgressDialog();
                // On error the member row and call button stay without members.
                ToastUtil.make(mContext).show("数据加载失败，请检查网络重试");
            }

        });
    }


    private void initMeetingModule() {
        meetingManager = MeetingManager.getInstance();
        sessionModule = (SessionModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(videoRecord.getSubject());
        ivHostAvatar = (ImageView) findViewById(R.id.iv_host_avatar);
        tvHostName = (TextView) findViewById(R.id.tv_host_name);
        llMembers = (LinearLayout) findViewById(R.id.ll_members);
        rvMeetings = (RecyclerView) findViewById(R.id.rv_meetings);
        rvMeetings.setLayoutManager(new LinearLayoutManager(mContext));
        rvMeetings.setHasFixedSize(true);
        mAdapter = new MeetingDetailAdapter(mContext, meetingInfos);
        rvMeetings.setAdapter(mAdapter);
        btnVideoCall = (Button) findViewById(R.id.btn_video_call);
        btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MeetingSessionHelper.isInMeeting()) {
                    ToastUtil.make(mContext)
                            .show(getString(R.string.quit_meeting_and_restart_another));
                    return;
                }
                // With no fetched members the tap does nothing.
                if (meetingMembers != null && meetingMembers.size() > 0) {
                    List<SelectContactBean> selectContactBeans = new ArrayList<>();
                    for (MeetingMember meetingMember : meetingMembers) {
                        PersonInfo personInfo = new PersonInfo();
                        personInfo.setName(meetingMember.getName());
                        // The member's account becomes the jid of the contact passed to the
                        // meeting screen.
                        personInfo.setJid(meetingMember.getAccount());
                        SelectContactBean contactBean = new SelectContactBean();
                        contactBean.setPersonInfo(personInfo);
                        selectContactBeans.add(contactBean);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("subject", videoRecord.getSubject());
                    intent.setClass(mContext, MeetingVideoModeActivity.class);
                    intent.putExtra("selectMembers", (Serializable) selectContactBeans);
                    startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                    // Closed after starting the call, so going back does not return here.
                    finish();
                }
            }

        });
    }

    private void initData() {
        // The copy and sort run off the main thread; the adapter list is only swapped later in the
        // handler.
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                tmpMeetingInfos.clear();
                tmpMeetingInfos.addAll(videoRecord.getMeetingInfos());
                // Newest first: start times 100, 300, 200 become 300, 200, 100.
                Collections.sort(tmpMeetingInfos, new Comparator<MeetingInfo>() {
                    @Override
                    public int compare(MeetingInfo lhs, MeetingInfo rhs) {
                        if (lhs.getStartTime() - rhs.getStartTime() > 0) {
                            return -1;
                        } else if (lhs.getStartTime() - rhs.getStartTime() < 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                mHandler.sendEmptyMessage(HANDLER_REFRESH_MEETING);
            }

        });
    }


    /**
     * Rebuilds the member row from meetingMembers each time it is called.
     */
    private void handleMembers() {
        llMembers.removeAllViews();
        int memberCount = meetingMembers.size();
        // Reverses the shared list in place, which changes the order used below and in the lists
        // passed on tap.
        Collections.reverse(meetingMembers);
        for (MeetingMember member : meetingMembers) {
            // The host is the first member whose account equals the record's creator; with none,
            // the host views are left unset.
            if (member.getAccount().equals(videoRecord.getCreator())) {
                imageLoader.displayImage(member.getAlias(), ivHostAvatar, CommonUtils.getGroupIconOptions(-1));
                tvHostName.setText(String.format("发起人：%1$s", member.getName()));
                break;
            }
        }
        // Up to six members are shown; with more, the sixth slot becomes a "more" entry
        if (memberCount <= 6) {
            for (int i = 0; i < memberCount; i++) {
                View view = createViewByMember(meetingMembers.get(i));
                llMembers.addView(view);
            }
        } else {
            // Example: with 9 members, slots show members 0 to 4 and the sixth is the more entry
            // showing all 9.
            for (int i = 0; i < 5; i++) {
                View view = createViewByMember(meetingMembers.get(i));
                llMembers.addView(view);
            }
            View view = createViewByMember(null);
            llMembers.addView(view);
        }
    }

    /**
     * A null member builds the "more" slot; any other builds a member slot.
     */
    private View createViewByMember(final MeetingMember member) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        LinearLayout linearLayout = new LinearLayout(this);
        // Width 0 with weight 1 makes every slot an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        if (member == null) {
            view = layoutInflater.inflate(R.layout.item_record_detail_member_more, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_member_count);
            // Shows the full member count, not the number of hidden members.
            textView.setText(meetingMembers.size() + "人");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, RecordMemberActivity.class);
                    intent.putExtra("title", videoRecord.getSubject());
                    // Passes every member, so the member screen lists the whole group.
                    intent.putParcelableArrayListExtra("members", meetingMembers);
                    mContext.startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
            });
        } else {
            view = layoutInflater.inflate(R.layout.item_record_detail_member, null);
            ImageView ivMemberAvatar = (ImageView) view.findViewById(R.id.iv_member_avatar);
            TextView tvMemberName = (TextView) view.findViewById(R.id.tv_member_name);
            // Phone members show their jid and a default icon and have no click action.
            boolean isPhone = member.getType() == MeetingSets.EType.PHONE;
            if (isPhone) {
                tvMemberName.setText(member.getJid());
                ivMemberAvatar.setImageResource(R.drawable.icon_default_phone_contact);
            } else {
                tvMemberName.setText(member.getName());
                imageLoader.displayImage(member.getAlias(), ivMemberAvatar, displayImageOptions);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, DetailsActivity.class);
                        // Other members open the detail screen with person data built from the
                        // member.
                        intent.putExtra("orgMembSumInfo", MeetingHelper2.toPersonInfo(member));
                        startActivity(intent);
                        CommonUtils.overrideSlideIn(mContext);
                    }
                });
            }
        }

        linearLayout.addView(view);
        return linearLayout;
    }

    /**
     * Runs on the main thread through mHandler, so both cases may change views.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLER_REFRESH_MEETING:
                // Replaces the adapter's list in place with the sorted copy.
                meetingInfos.clear();
                meetingInfos.addAll(tmpMeetingInfos);
                mAdapter.notifyDataSetChanged();
                break;

            case HANDLER_REFRESH_MEMBER:
                handleMembers();
                break;

            default:
                break;
        }
    }


}
