/*
 * Shows a list of meeting members handed over in the launching intent and opens a details screen
 * for the one tapped. onCreate reads the title and member list extras and closes the screen if the
 * list is absent. Otherwise initView wires a RecyclerView to an adapter over that same list, and
 * each click converts the chosen member into person info for DetailsActivity.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.adapter.video.MeetingMemberAdapter;
import com.torvodex.meetinglib.session.MeetingMember;

import java.util.ArrayList;

public class RecordMemberActivity extends BaseActivity {
    private String title;
    private ArrayList<MeetingMember> meetingMembers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record_member);
        ActivityHelper.setupActivity(this);

        title = getIntent().getStringExtra("title");
        // The "title" and "members" keys must match what the launching screen puts; members arrive
        // as a parcelable list.
        meetingMembers = getIntent().getParcelableArrayListExtra("members");
        // Nothing to show without a member list
        if (meetingMembers == null) {
            finish();
            return;
        }
        initView();
    }
    private RecyclerView rvMembers;
    private MeetingMemberAdapter mAdapter;
    private void initView() {
        initBaseView();
        titleText.setText(title);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        rvMembers = (RecyclerView) findViewById(R.id.rv_members);
        // Tells RecyclerView that adapter content changes do not resize the list view itself.
        rvMembers.setHasFixedSize(true);
        rvMembers.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MeetingMemberAdapter(mContext, meetingMembers);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent detailsIntent = new Intent(mContext, DetailsActivity.class);
                // The adapter holds the same list, so a click at position 2 maps to
                // meetingMembers.get(2).
                detailsIntent.putExtra("orgMembSumInfo",
                        MeetingHelper2.toPersonInfo(meetingMembers.get(position)));
                startActivity(detailsIntent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });
        rvMembers.setAdapter(mAdapter);
    }
}
