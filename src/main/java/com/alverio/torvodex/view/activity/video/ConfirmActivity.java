/*
 * Confirms the member list of a new video meeting before it starts, showing the chosen contacts
 * plus the current user in a five-column grid and letting the user enter a subject. The contacts
 * arrive in the "selectContact" extra, and onCreate inserts a bean for the current user at index
 * 0. That same bean is taken out whenever the list is sent to SelectActivity for additions, and
 * put back at index 0 when control returns. The phone button checks the member count and the
 * network, then hands the subject and members to MeetingVideoModeActivity and closes this screen
 * together with any open SelectActivity and RecordActivity.
 */
package com.alverio.torvodex.view.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.adapter.video.ConfirmMemberAdapter;
import com.alverio.torvodex.view.view.NoSnapItemAnimator;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;

/**
 * 视频会议发起前确认页面
 */
public class ConfirmActivity extends BaseActivity implements View.OnClickListener {

    /** 请求码：追加成员 */
    private static final int REQUEST_CODE_ADD_MEMBER = 0x01;

    /** 会议主题编辑框 */
    private EditText ed_meeting_subject;
    /** 参会成员列表显示控件 */
    private RecyclerView rvMembers;
    /** 会议参与人列表适配器 */
    private ConfirmMemberAdapter adapter;
    /** 会议成员列表 */
    private ArrayList<SelectContactBean> selectMembers = new ArrayList<SelectContactBean>();
    /** 当前Activity的context对象(非Application对象) */
    private Activity mContext;
    /** 自己 */
    private SelectContactBean mySelfSCB;
    /** 电话 */
    private LinearLayout btn_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_confirm);
        ActivityHelper.setup(this);
        mContext = this;
        // The extra must be a non-empty ArrayList. Null or empty closes the screen at once, before
        // initView runs, so no views or adapter exist in that case.
        ArrayList<SelectContactBean> selectContact = (ArrayList<SelectContactBean>) getIntent().getSerializableExtra("selectContact");
        LogUtil.log("BlueBlue", "ConfirmActivity select contact " + (selectContact == null ? "null" : selectContact.size() + ""));
        if (selectContact == null || selectContact.size() == 0) {
            finish();
            return;
        }
        selectMembers.addAll(selectContact);
        // The current user's bean gets check type 0 and is kept in mySelfSCB so the same object
        // can later be removed and re-inserted. With two picked contacts a and b the list becomes
        // [self, a, b].
        mySelfSCB = new SelectContactBean();
        mySelfSCB.setCheckType(0);
        mySelfSCB.setPersonInfo(MainApplication.currentPerson);
        selectMembers.add(0, mySelfSCB);
        initView();
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.video_call);
        ed_meeting_subject = (EditText) findViewById(R.id.ed_meeting_subject);
        btn_phone = (LinearLayout) findViewById(R.id.btn_phone);
        btn_phone.setOnClickListener(this);
        rvMembers = (RecyclerView) findViewById(R.id.rv_members);
        // Five members per row. Auto-measure and disabled nested scrolling let the grid size
        // itself to its content inside the page.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        rvMembers.setLayoutManager(gridLayoutManager);
        rvMembers.setHasFixedSize(true);
        rvMembers.setNestedScrollingEnabled(false);
        rvMembers.setFocusable(false);
        rvMembers.setItemAnimator(new NoSnapItemAnimator());
        // The adapter is built over selectMembers, and every later change to that list is followed
        // by notifyDataSetChanged.
        adapter = new ConfirmMemberAdapter(this, selectMembers);
        adapter.setOnAddMemberListener(new ConfirmMemberAdapter.OnAddMemberListener() {
            @Override
            public void onAddMember() {
                // Self is removed before the list goes to SelectActivity with isAppend true, so
                // the picker receives only other contacts. onActivityResult puts the bean back in
                // both the cancel path and the success path.
                selectMembers.remove(mySelfSCB);
                Intent intent = new Intent();
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("selectContact", selectMembers);
                intent.putExtra("isAppend", true);
                mContext.startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
                CommonUtils.overrideSlideIn(mContext);
            }
        });
        rvMembers.setAdapter(adapter);
        // The watcher only logs each edit. The subject is read straight from the field when the
        // phone button is pressed.
        ed_meeting_subject.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.log("BlueDebug", String.format("onTextChanged =  s=%1$s, start=%2$d, count=%3$d", s, start, count));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.log("BlueDebug", String.format("beforeTextChanged => s=%1$s, start=%2$d, count=%3$d, after=%4$d", s, start, count, after));
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.log("BlueDebug", String.format("afterTextChanged => s=%1$s", s));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone:
                if (selectMembers == null || selectMembers.size() == 0) {
                    mToast.show("请选择与会人员");
                    return;
                }
                // The limit counts the current user too: 31 contacts plus self is 32 and passes,
                // while 32 contacts plus self is 33 and shows the limit message.
                if (selectMembers.size() > 32) {
                    mToast.show(R.string.join_meeting_count_limit, 300);
                    return;
                }
                // A screenFlag of 0 shows the no-network notice and stops before the meeting
                // screen is opened.
                if (MainApplication.screenFlag == 0) {
                    mToast.show(getString(R.string.no_net_notice_false));
                    return;
                }
                String subject = ed_meeting_subject.getText().toString();
                // An empty subject falls back to the video_meeting string.
                subject = TextUtils.isEmpty(subject) ? mContext.getString(R.string.video_meeting) : subject;
                Intent intent = new Intent();
                intent.putExtra("subject", subject);
                intent.setClass(this, MeetingVideoModeActivity.class);
                intent.putExtra("selectMembers", selectMembers);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                // The earlier selection screens are finished along with this one, so they are no
                // longer in the back stack behind the meeting screen.
                MainApplication.finishActivitiesOfClass(SelectActivity.class);
                MainApplication.finishActivitiesOfClass(RecordActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no list, so the list left by onAddMember (without self) is
        // kept. mySelfSCB is rebuilt if null, and self is re-inserted at index 0 only if it is
        // missing.
        if (resultCode == RESULT_CANCELED) {
            if (mySelfSCB == null) {
                mySelfSCB = new SelectContactBean();
                mySelfSCB.setCheckType(0);
                mySelfSCB.setPersonInfo(MainApplication.currentPerson);
            }
            if (!selectMembers.contains(mySelfSCB)) {
                selectMembers.add(0, mySelfSCB);
            }
            adapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_MEMBER:
                    // On success the returned list replaces the current one entirely. An empty or
                    // missing result closes the screen instead of showing a list that holds only
                    // self.
                    ArrayList<SelectContactBean> selectContact = (ArrayList<SelectContactBean>) data.getSerializableExtra("selectContact");
                    LogUtil.log("BlueBlue", "ConfirmActivity onActivityResult contact " + (selectContact == null ? "null" : selectContact.size() + ""));
                    if (selectContact == null || selectContact.size() == 0) {
                        finish();
                        return;
                    }
                    selectMembers.clear();
                    selectMembers.addAll(selectContact);
                    if (mySelfSCB == null) {
                        mySelfSCB = new SelectContactBean();
                        mySelfSCB.setCheckType(0);
                        mySelfSCB.setPersonInfo(MainApplication.currentPerson);
                    }
                    // Self goes in after the clear and addAll, so the current user is again first
                    // in the grid.
                    selectMembers.add(0, mySelfSCB);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
