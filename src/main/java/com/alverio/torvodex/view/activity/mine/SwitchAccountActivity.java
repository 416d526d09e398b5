/*
 * Account security screen that shows the masked number from getSmobile and opens the
 * password-change and bound-number-change screens. initView reads MainApplication.currentPerson,
 * fills the number and registers the three rows with onClick. clearDB empties the local chat,
 * department, group, member, person and notice tables. Back navigation runs through
 * HandleLeftNavBtn.
 */
package com.alverio.torvodex.view.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.UpdateBindNumActivity;
import com.alverio.torvodex.view.activity.UpdatePasswordActivity;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

public class SwitchAccountActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout rl_account_update_password;
    private RelativeLayout rl_account_update_phone;
    private RelativeLayout rl_account_out_org;

    /**
     * Reused for both navigation targets; setClass switches the destination on each click.
     */
    private Intent intent;
    private TextView tv_mine_smobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        ActivityHelper.init(this);
        intent = new Intent();
        initView();
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.switch_account));
        rl_account_update_password = (RelativeLayout) findViewById(R.id.rl_account_update_password);
        rl_account_update_phone = (RelativeLayout) findViewById(R.id.rl_account_update_phone);
        rl_account_out_org = (RelativeLayout) findViewById(R.id.rl_account_out_org);
        tv_mine_smobile = (TextView) findViewById(R.id.tv_mine_smobile);

        // A blank number hides the row. Otherwise the last four characters become asterisks:
        // 12345678 becomes 1234****. Numbers of four characters or fewer are shown unmasked.
        String smobile = MainApplication.currentPerson.getSmobile();

        if (CommonUtils.isBlank(smobile)) {
            tv_mine_smobile.setVisibility(View.GONE);
        } else {
            if (smobile.length() > 4) {
                String substring = smobile.substring(0, smobile.length() - 4);
                substring = substring + "****";
                smobile = substring;
            }
            // The row's layout text is used as a format string, and the masked number is inserted
            // with four leading spaces.
            tv_mine_smobile.setText(String.format(tv_mine_smobile.getText().toString(), "    " + smobile));
        }


        rl_account_update_password.setOnClickListener(this);
        rl_account_update_phone.setOnClickListener(this);
        rl_account_out_org.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_account_update_password://修改密码
                MobclickAgent.onEvent(mContext, "SettingAccountSecurityModifyPassword");
                intent.setClass(mContext, UpdatePasswordActivity.class);
                // UpdatePasswordActivity receives the mobile number, the account from
                // GeneralManager and type 1.
                intent.putExtra("phone", MainApplication.currentPerson.getMobile());
                intent.putExtra("account", GeneralManager.getAccount());
                intent.putExtra("type", 1);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.rl_account_update_phone://绑定手机号码
                MobclickAgent.onEvent(mContext, "SettingAccountSecurityBindMobile");
                intent.setClass(mContext, UpdateBindNumActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
        }
    }

    /**
     * Adds no cases of its own, so every message gets only the base handling.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {

        }
    }

    /**
     * Gets every DAO first, then deletes table by table. A failing getInstance stops the method
     * before anything is deleted. An UnloginException or AccountException thrown mid-way is
     * printed and stops the remaining deletes, so tables after the failing one keep their rows.
     */
    private void clearDB(Context mContext) {
        ChatInfoDaoImp chatInfoDaoImp;
        try {
            chatInfoDaoImp = ChatInfoDaoImp.getInstance(mContext);
            ChatMsgDaoImp chatMsgDaoImp = ChatMsgDaoImp.getInstance(mContext);
            DepartmentInfoDaoImp departmentInfoDaoImp = DepartmentInfoDaoImp.getInstance(mContext);
            GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp.getInstance(mContext);
            GroupMemberDaoImp groupMemberDaoImp = GroupMemberDaoImp.getInstance(mContext);
            OrgMembDeptDaoImp orgMembDeptDaoImp = OrgMembDeptDaoImp.getInstance(mContext);
            PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
            OrgMemberDaoImp orgMemberDaoImp = OrgMemberDaoImp.getInstance(mContext);
            PersonInfoDaoImp personInfoDaoImp1 = PersonInfoDaoImp.getInstance(mContext);
            ReliableNoticeDaoImp reliableNoticeDaoImp = ReliableNoticeDaoImp.getInstance(mContext);

            chatInfoDaoImp.deleteAll();
            chatMsgDaoImp.deleteAll();
            departmentInfoDaoImp.deleteAll();
            groupInfoDaoImp.deleteAll();
            groupMemberDaoImp.deleteAll();
            orgMembDeptDaoImp.deleteAll();
            personInfoDaoImp.deleteAll();
            orgMemberDaoImp.deleteAll();
            personInfoDaoImp1.deleteAll();
            reliableNoticeDaoImp.deleteAll();
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the slide-left exit transition after the base back handling.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first back press acts, and repeats are ignored. Because super.onKeyDown is
            // not called, a back press is handled only by HandleLeftNavBtn.
            if (event.getRepeatCount() == 0) {
                HandleLeftNavBtn();
            }
        }
        return false;
    }

}
