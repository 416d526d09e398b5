/*
 * Lets the user pick members of one group for a video meeting. onCreate reads the chat and group
 * from the intent, empties the static selectContact list and builds the views. onPostCreate then
 * posts HANDLE_LOAD_MEMBERS, whose handler runs initData to fill the member list from the local
 * DAOs and also passes personInfos, groupJid and mHandler to CommonUtils.loadGroupMembers; a
 * HANDLE_LOAD_MEMBERS_SUCCESS message reruns initData. Taps on member rows and on the horizontal
 * selected strip both edit selectContact, whose size the confirm button shows, and confirming
 * hands that list to MeetingVideoModeActivity.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.adapter.video.GroupMemberAdapter;
import com.alverio.torvodex.view.adapter.video.SelectedContactsAdapter;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseActivity {

    /**
     * Message code that reloads the list from local data and also starts
     * CommonUtils.loadGroupMembers.
     */
    private static final int HANDLE_LOAD_MEMBERS = 6;// 加载群成员
    /**
     * Message code that only reruns initData and does not start another loadGroupMembers call.
     */
    private static final int HANDLE_LOAD_MEMBERS_SUCCESS = 10086;

    // 保存已选中的人员
    public static ArrayList<SelectContactBean> selectContact = new ArrayList<>();
    private ChatEntity chatEntity;
    private GroupInfo groupInfo;
    /**
     * Cached across initData runs: the DAO is asked again only while this is null or empty, so a
     * later run reuses the members it already has.
     */
    private List<GroupMember> groupMembers = new ArrayList<>();
    /**
     * Cleared and refilled by every initData run; the same list object is passed to
     * CommonUtils.loadGroupMembers.
     */
    private List<PersonInfo> personInfos = new ArrayList<>();

    private String conversationId;
    private String groupJid;

    private RecyclerView rvMember; // 群成员列表
    private GroupMemberAdapter memberAdapter; // 群成员列表adatp

    private RelativeLayout rlRootSearch;
    /**
     * Backing list of memberAdapter, so it is cleared and refilled in place and never reassigned,
     * or the adapter would keep showing the old list. It is also sent to the search screen.
     */
    private ArrayList<SelectContactBean> groupSCBeans = new ArrayList<SelectContactBean>();
    /**
     * Staging list that initData builds completely before copying it into groupSCBeans.
     */
    private ArrayList<SelectContactBean> tmpGroupSCBeans = new ArrayList<SelectContactBean>();
    private RecyclerView rvSelected;
    private SelectedContactsAdapter mSelectAdapter;
    private Button btnOk;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * message, and the initData it triggers, runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleBaseMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select_group);
        ActivityHelper.setupActivity(this);
        // Both extras are required; if either is missing, the activity shows a toast and closes,
        // and the return keeps initView from running against null fields.
        chatEntity = (ChatEntity) getIntent().getSerializableExtra("chatEntity");
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (chatEntity == null || groupInfo == null) {
            Toast.makeText(mContext, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        conversationId = chatEntity.getConversationId();
        groupJid = groupInfo.getJid();
        // selectContact is static and outlives earlier instances, so it is emptied here, before
        // initView, because the strip adapter and the button label read it.
        selectContact.clear();
        initView();
        MainApplication.addActivity(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LogUtil.log("BlueGroup", "GroupMemberActivity.onPostCreate send HANDLE_LOAD_MEMBERS");
        // Posting the message from onPostCreate makes the load run after initView has created the
        // adapters it updates.
        mHandler.sendEmptyMessage(HANDLE_LOAD_MEMBERS);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_LOAD_MEMBERS: // 加载群成员
                // Local data is shown first, either as rows or as a loading dialog, before the
                // group load is started with the same personInfos list.
                initData();
                CommonUtils.loadGroupMembers(personInfos, groupJid, mContext, mHandler);
                break;
            case HANDLE_LOAD_MEMBERS_SUCCESS:
                initData();
                break;
        }
    }

    private void initView() {
        initBaseView();
        titleText.setText("选择与会成员");
        showLeftTxtBtn(R.drawable.bg_back_selector);
        rlRootSearch = (RelativeLayout) findViewById(R.id.rl_root_search);
        rlRootSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SearchGroupMemberActivity.class);
                // The search screen receives the whole visible member list together with the
                // current selection.
                intent.putExtra("members", groupSCBeans);
                intent.putExtra("selectMembers", selectContact);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }
        });

        rvMember = (RecyclerView) findViewById(R.id.rv_group_member);
        rvMember.setHasFixedSize(true);
        rvMember.setLayoutManager(new LinearLayoutManager(mContext));
        memberAdapter = new GroupMemberAdapter(mContext, groupSCBeans);
        memberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.log("BlueGroup", "adapter.onItemClick: " + position);
                // The bean is wrapped in a one-item list so single taps take the same path as
                // batch updates; its current checked flag decides whether it is added or removed.
                onContactSelected(groupSCBeans.get(position));
            }
        });
        rvMember.setAdapter(memberAdapter);

        rvSelected = (RecyclerView) findViewById(R.id.rv_selected_contacts);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelected.setLayoutManager(manager);
        rvSelected.setHasFixedSize(true);

        mSelectAdapter = new SelectedContactsAdapter(mContext, selectContact);
        mSelectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Removing from the strip also unchecks the bean. Member rows reuse the selected
                // bean objects (see initData), so the matching row in the member list loses its
                // check mark when memberAdapter is refreshed.
                SelectContactBean item = selectContact.get(position);
                selectContact.remove(item);
                mSelectAdapter.notifyDataSetChanged();
                item.setChecked(false);
                memberAdapter.notifyDataSetChanged();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same label rule as initView: for example, 2 left selected reads 确认(2),
                        // and 0 disables the button.
                        if (selectContact.size() > 0) {
                            btnOk.setEnabled(true);
                            btnOk.setText(String.format("确认(%1$d)", selectContact.size()));
                        } else {
                            btnOk.setEnabled(false);
                            btnOk.setText(getText(R.string.confirm1));
                        }
                    }
                });
            }
        });
        rvSelected.setAdapter(mSelectAdapter);

        btnOk = (Button) findViewById(R.id.btn_ok);
        // Sets the starting state. selectContact was just emptied in onCreate, so the button
        // normally starts disabled with the confirm1 text.
        if (selectContact.size() > 0) {
            btnOk.setEnabled(true);
            btnOk.setText(String.format("确认(%1$d)", selectContact.size()));
        } else {
            btnOk.setEnabled(false);
            btnOk.setText(getText(R.string.confirm1));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toStartMeeting();
            }
        });
    }

    public void onContactSelected(SelectContactBean selectContactBean) {
        List<SelectContactBean> scBeans = new ArrayList<SelectContactBean>();
        scBeans.add(selectContactBean);
        selectContact(scBeans);
    }

    /**
     * Applies each bean's checked flag in three places: the matching bean in
     * ContactListFragment.contactBeans, found through indexOf and so through equals; the shared
     * selection, which gains it at the end when checked and absent or loses it when unchecked; and
     * finally the strip and the button.
     */
    public void selectContact(List<SelectContactBean> scBeans) {

        for (SelectContactBean selectContactBean : scBeans) {

            // A bean that has no equal in contactBeans is skipped here but still updates the local
            // selection.
            int index = ContactListFragment.contactBeans.indexOf(selectContactBean);
            if (index != -1) {
                SelectContactBean res = ContactListFragment.contactBeans.get(index);
                res.setChecked(selectContactBean.isChecked());
            }

            // 本地select的内容
            if (selectContactBean.isChecked()) {
                // The contains check keeps a second tap on an already selected member from adding
                // a duplicate.
                if (!selectContact.contains(selectContactBean)) {
                    selectContact.add(selectContact.size(), selectContactBean);
                }
            } else {
                selectContact.remove(selectContactBean);
            }
        }

        int count = selectContact.size();

        mSelectAdapter.notifyDataSetChanged();

        int itemCount = mSelectAdapter.getItemCount();
        // Scrolls the strip to its last item: with 4 items it goes to position 3, and with 0 or 1
        // it goes to 0.
        rvSelected.smoothScrollToPosition(itemCount > 1 ? itemCount - 1 : 0);

        // For example, 3 selected enables the button with the text 确认(3).
        if (count >= 1) {
            btnOk.setEnabled(true);
            btnOk.setText(String.format("确认(%1$d)", count));
        } else {
            btnOk.setEnabled(false);
            btnOk.setText("确认");
        }
    }

    /**
     * Rebuilds the member rows from the cached group members. It logs one stack frame above this
     * method to record which message led to the reload.
     */
    private void initData() {
        // The frame index depends on the call depth, so moving this code into a helper would
        // change which frame gets logged.
        StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
        LogUtil.log("BlueGroup", "initData: " + trace.getClassName() + "." + trace.getMethodName() + "(" + trace.getLineNumber() + ")");
        personInfos.clear();
        // The DAO is queried only while the cache is empty. If it throws, the exception is printed
        // and groupMembers keeps its previous value.
        if (groupMembers == null || groupMembers.size() == 0) {
            LogUtil.log("BlueGroup", "GroupMembers1: " + (groupMembers == null ? "null" : groupMembers.size()));
            try {
                groupMembers = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupMembById(groupJid);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }

        LogUtil.log("BlueGroup", "GroupMembers2: " + (groupMembers == null ? "null" : groupMembers.size()));
        // With no members yet, only a loading dialog is shown. It stays until a later run finds at
        // least one person.
        if (groupMembers == null || groupMembers.size() == 0) {
            loadProgressDialog(getString(R.string.xlistview_header_hint_loading), false);
        } else {
            for (int i = 0; i < groupMembers.size(); i++) {
                GroupMember member = groupMembers.get(i);
                try {
                    // Looks in the local person store first and falls back to
                    // CommonUtils.loadPersonInfo. Persons of type 1 and duplicates by equals are
                    // dropped. Exceptions are caught per member, so one failure does not stop the
                    // loop.
                    PersonInfo person = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByJid(member.getMemberJid());
                    if (person == null) {
                        person = CommonUtils.loadPersonInfo(member.getMemberJid());
                    }
                    if (person != null && person.getType() != 1 && !personInfos.contains(person)) {
                        personInfos.add(person);
                    }
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.log("BlueGroup", "Group member size:" + (groupMembers == null ? "null" : groupMembers.size()));
        LogUtil.log("BlueGroup", "Group person size:" + (personInfos == null ? "null" : personInfos.size()));

        // When no person was found, the existing rows and any open dialog are left as they were.
        if (personInfos != null && personInfos.size() > 0) {
            dismissProgressDialog();
            tmpGroupSCBeans.clear();
            groupSCBeans.clear();

            for (PersonInfo personInfo : personInfos) {
                // Leaves out the logged-in user. If currentPerson is null, nobody is left out.
                if (MainApplication.currentPerson == null || !MainApplication.currentPerson.getJid().equals(personInfo.getJid())) {
                    SelectContactBean contactBean = new SelectContactBean();
                    contactBean.setPersonInfo(personInfo);
                    // An already selected member keeps its selected bean, so the row stays checked.
                    int selectedIndex = selectContact.indexOf(contactBean);
                    if (selectedIndex != -1) {
                        contactBean = selectContact.get(selectedIndex);
                    }
                    tmpGroupSCBeans.add(contactBean);
                }
            }
            // Swapping in the complete list at once means the adapter never sees half-built data.
            groupSCBeans.addAll(tmpGroupSCBeans);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty selection shows a prompt, and more than 31 shows the limit message and stays on
     * this screen. For example, 32 is rejected and 31 is accepted.
     */
    private void toStartMeeting() {
        if (selectContact == null || selectContact.size() == 0) {
            mToast.showText("请选择参会人员");
        } else {
            if (selectContact.size() > 31) {
                mToast.showTextRes(R.string.join_meeting_count_limit, 300);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("subject", getString(R.string.video_call));
            intent.setClass(this, MeetingVideoModeActivity.class);
            intent.putExtra("selectMembers", selectContact);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
            // Closes the picker, so returning from the meeting screen does not land back here.
            finish();
        }
    }

}
