/*
 * Shows the members of a group chat that the current user may remove, and removes them one at a
 * time through the group chat manager. The list, groupJid and flag come from the intent. initView
 * filters the list, sorts it with AffiliationComparator, drops an owner at the head, then binds
 * the adapter. Rows are SlideViews: onSlide tracks the open row so only one stays open, and a
 * click on a row's holder sends the removal; on success the person moves from beans to
 * deleteMember.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.AffiliationComparator;
import com.alverio.torvodex.view.adapter.DeleteMembAdapter;
import com.alverio.torvodex.view.view.DeleteMembListView;
import com.alverio.torvodex.view.view.SlideView;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/************************
 * 选择删除成员
 ********************************/
public class DeleteMemberActivity extends BaseActivity implements View.OnClickListener, SlideView.OnSlideListener {

    /**
     * Members shown in the list; removals are followed by notifyDataSetChanged.
     */
    private List<PersonInfo> beans;

    private DeleteMembAdapter adapter;

    private DeleteMembListView listView;

    private String groupJid;

    /**
     * Read from the intent with -1 as default; only the value 2 turns on affiliation filtering in
     * initView.
     */
    private int flag;

    /**
     * Row most recently reported with status 2; it is closed when another row reports status 1.
     */
    private SlideView mLastSlideViewOn;

    /**
     * People whose removal the server confirmed, in the order they were removed.
     */
    private List<PersonInfo> deleteMember = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_member);
        ActivityHelper.initActivity(this);
        initView();
        initData();
        // Registered here and removed in onDestroy, so the application's activity list follows
        // this screen's lifecycle.
        MainApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    private void initView() {

        Intent intent = getIntent();

        if (intent == null) {
            mToast.showMessage("数据异常");
            this.finish();
            CommonUtils.refreshPersonNames(mContext);
            return;
        }

        initBaseView();

        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.delete_member);

        listView = (DeleteMembListView) findViewById(R.id.activity_delete_member_list);
        // A missing extra gives null, which is replaced with an empty list so the loop and sort
        // below still run.
        beans = (List<PersonInfo>) intent.getSerializableExtra("orgMembSumInfos");
        groupJid = intent.getStringExtra("groupJid");
        flag = intent.getIntExtra("flag", -1);
        if (beans == null) {
            beans = new ArrayList<PersonInfo>();
        }
        GroupMember groupManage = null;// 当前登录用户在群中的成员信息
        GroupMember groupMember = null;// 需要删除的群成员角色
        // An explicit iterator is used because entries are removed during the walk;
        // Iterator.remove does this without a ConcurrentModificationException.
        Iterator<PersonInfo> it = beans.iterator();

        while (it.hasNext()) {
            PersonInfo personInfo = it.next();
            try {
                // 并remove 自己, and the settings grid's add-member cell ("last_position") that comes with the list
                if (TextUtils.equals(personInfo.getJid(), GeneralManager.getUserJid()) || "last_position".equals(personInfo.getName())) {
                    it.remove();
                } else {
                    if (flag == 2) {
                        // The current user's own membership is looked up once, on the first member
                        // that needs it, and reused for the rest.
                        if (groupManage == null) {
                            groupManage = GroupMemberDaoImp.getInstance(MainApplication.getAppContext())
                                    .getGroupInfo(GeneralManager.getUserJid() + "", groupJid);
                        }
                        groupMember = GroupMemberDaoImp.getInstance(MainApplication.getAppContext())
                                .getGroupInfo(personInfo.getJid() + "", groupJid);
                        if (groupMember != null && groupManage != null) {
                            String managerAffiliation = groupManage.getAffiliation();
                            String groupMemberAffiliation = groupMember.getAffiliation();
                            // Filtering applies only when the current user is an admin: then other
                            // admins and owners are removed, while plain members stay; an owner,
                            // or a user with no record, sees everyone.
                            if ("admin".equals(managerAffiliation)) {
                                if ("admin".equals(groupMemberAffiliation) || "owner".equals(groupMemberAffiliation)) {
                                    it.remove();
                                }
                            }
                        }
                    }
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(beans, new AffiliationComparator(groupJid));
        // An empty or missing groupJid closes the screen; the list has already been filtered and
        // sorted by this point.
        if (TextUtils.isEmpty(groupJid)) {
            mToast.showMessage("数据异常");
            this.finish();
            CommonUtils.refreshPersonNames(mContext);
            return;
        }

        // 移除排序后的第一位
        if (beans.size() > 0) {
            // This runs after the user's own entry was removed, so the dropped entry is never the
            // current user. Only an owner at the head is dropped. On an empty list nothing is removed.
            try {
                // Only the head of the sorted list is checked, so at most one owner is dropped
                // here.
                GroupMember firstInfo = GroupMemberDaoImp.getInstance(MainApplication.getAppContext())
                        .getGroupInfo(beans.get(0).getJid() + "", groupJid);
                if (firstInfo != null && "owner".equals(firstInfo.getAffiliation())) {
                    beans.remove(0);
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        // The adapter is created once and gets the flag and groupJid before it is attached.
        if (adapter == null) {
            adapter = new DeleteMembAdapter(this, beans, this, this);
            adapter.setFlagAndGrougJid(flag, groupJid);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onSlide(View view, int status) {
        // A status 1 from a different row closes the open row, a status 3 from the open row closes
        // it, and a status 2 records the row as open.
        if (mLastSlideViewOn != null && status == 1) {
            if (mLastSlideViewOn != view) {
                mLastSlideViewOn.shrink();
            }
        } else if (mLastSlideViewOn != null
                && status == 3) {
            if (mLastSlideViewOn == view) {
                mLastSlideViewOn.shrink();
            }
        } else if (status == 2) {
            mLastSlideViewOn = (SlideView) view;
        }
    }

    @Override
    public void onClick(View v) {

        // A quick repeat tap is ignored, so one row cannot send two removals.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        Object tag = v.getTag();

        // Clicks without a tag are ignored; the holder's tag is the PersonInfo to remove, and the
        // delete icons' tag is the row's SlideView.
        if (tag == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.holder:
                if (mLastSlideViewOn != null) {
                    // Any open row is closed before the removal starts.
                    onSlide(mLastSlideViewOn, SLIDE_STATUS_OFF);
                }
                final PersonInfo bean = (PersonInfo) tag;
                loadProgressDialog("正在删除该成员", false);

                GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(),
                        DeleteMemberActivity.this, GeneralManager.getUserJid()).deleteMember(new GroupChatsManager.GroupOperateListener() {

                    @Override
                    public void onGroupOperateResult(boolean result, String failreason) {
                        dismissProgressDialog();
                        if (result) {
                            // The list changes only after the server confirms; on failure, only a
                            // toast is shown and the row stays.
                            beans.remove(bean);
                            deleteMember.add(bean);
                            adapter.notifyDataSetChanged();
                        } else {
                            mToast.showMessage("删除失败！");
                        }
                    }

                }, bean.getJid(), groupJid, GeneralManager.getInstance().getConnection());
                break;
            // Both the delete icon and its layout only slide the row out; the removal itself
            // starts from the holder click.
            case R.id.list_delete_member_delete_icon:
            case R.id.list_delete_member_delete_icon_layout:
                ((SlideView) tag).slideOut();
                break;
        }
    }

    private void initData() {

    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back handling as the nav button: only the first, non-repeated press acts, and false
        // is always returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}
