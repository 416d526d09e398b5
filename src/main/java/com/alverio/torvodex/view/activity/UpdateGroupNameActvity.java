/*
 * Screen for renaming a group or discussion group, whose GroupInfo arrives in the intent extra
 * "groupInfo". The edit box starts with the current name, and a counter shows its length against
 * 20 after every edit. Saving sends the new name through GroupChatsManager. On success the
 * in-memory GroupInfo is updated, the change is broadcast and written to the group database, and
 * the screen closes.
 */
package com.alverio.torvodex.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ToastUtil;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.List;

public class UpdateGroupNameActvity extends BaseActivity {


    private GroupChatsManager groupChatsManager;
    private EditText ed_update_group_name;
    private String groupName;
    private GroupInfo groupInfo;
    private TextView tv_length;
    // 2: 群, 其他: 讨论组
    private int flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_group_name);
        ActivityHelper.init(this);
        // The manager is built from the current connection and user jid. It is used only when
        // saving.
        groupChatsManager = GroupChatsManager.getInstance(
                GeneralManager.getInstance().getConnection(), this,
                GeneralManager.getUserJid());
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        initView();
    }

    private void initView() {
        initBaseView();
        // A missing "flag" extra defaults to 1, so the screen is titled as a discussion group
        // unless 2 is passed.
        flag = getIntent().getIntExtra("flag",1);
        if(flag == 2){
            titleText.setText("修改群名称");
        }else{
            titleText.setText(R.string.setting_group_name);
        }

        showLeftTxtBtn(R.drawable.bg_back_selector);
        showRightNavaBtn(getString(R.string.save_image));

        tv_length = (TextView) findViewById(R.id.tv_length);
        ed_update_group_name = (EditText) findViewById(R.id.ed_update_group_name);
        ed_update_group_name.setVisibility(View.VISIBLE);
        if(groupInfo!=null){
            groupName = groupInfo.getName();
            ed_update_group_name.setText(groupName);
        }
        // Moves the cursor to the end of the name filled in above.
        ed_update_group_name.setSelection(ed_update_group_name.length());

        // Sets the counter for the starting text here; the watcher keeps it up to date after each
        // edit.
        tv_length.setText(ed_update_group_name.length() + "/20");
        ed_update_group_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_length.setText(ed_update_group_name.length() + "/20");
            }
        });
    }

    /**
     * groupName is the name the screen opened with. A null value becomes empty so that the
     * comparison below works, and a blank or unchanged entry is turned away without a server call.
     * super runs in every case, right after the request starts, not after its result comes back.
     */
    @Override
    protected void HandleRightNavBtn() {
        if(CommonUtils.isBlank(groupName)){
            groupName = "";
        }
        final String name = ed_update_group_name.getText().toString();

        if(CommonUtils.isBlank(name) || name.equals(groupName)){
            mToast.show("没有需要保存的内容");
        } else {
            // 更新群名称
            groupChatsManager.changeGroupName(new GroupChatsManager.GroupOperateListener() {

                @Override
                public void onGroupOperateResult(boolean isseccess, String reason) {
                    if (isseccess) {
                        if(flag == 2){
                            ToastUtil.getInstance(mContext).show("保存群名称成功");
                        } else {
                            ToastUtil.getInstance(mContext).show("保存讨论组名称成功");
                        }
                        // Renames the GroupInfo object taken from the intent and broadcasts it as
                        // the only updated entry. The database update then receives this group
                        // with empty lists of new and deleted groups.
                        List<GroupInfo> updateTemp = new ArrayList<>();
                        groupInfo.setName(name);
                        updateTemp.add(groupInfo);
                        BroadcastSender.sendGroupInfoChange(null, null, updateTemp, false, mContext);
                        //更新数据库名称
                        try {
                            GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp.getInstance(mContext);
                            ArrayList<GroupInfo> newTemp = new ArrayList<GroupInfo>();
                            ArrayList<GroupInfo> deleteTemp = new ArrayList<GroupInfo>();
                            groupInfoDaoImp.updateGroupWithJid(groupInfo, newTemp, deleteTemp);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        finish();
                        CommonUtils.refreshPersonNames(mContext);
                    } else {
                        mToast.show("保存讨论组名称失败");
                    }
                }
            }, name, groupInfo.getJid());
        }
        super.HandleRightNavBtn();
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    /**
     * Only the first down event of the back key acts. The method never calls super and returns
     * false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}
