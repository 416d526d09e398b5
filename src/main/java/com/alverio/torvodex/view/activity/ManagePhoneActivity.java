/*
 * Shows the current organization member's outgoing call number and answer number, and lets the
 * user change the answer number. Tapping the answer row opens EditPhoneActivity, which returns an
 * edited OrgMember. onActivityResult sends its answer number to InteractService along with the
 * member's profile and member ids. On success it replaces MainApplication.currentOrgMember, saves
 * it through OrgMemberDaoImp, and posts HANDLER_MODIFY_ANSWER so handleBaseMessage refreshes the
 * label.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.mine.EditPhoneActivity;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

/**
 * 语音号码管理
 */
public class ManagePhoneActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final int HANDLER_CALL_PHONE = 3;

    private static final int HANDLER_TOPHONE = 2;

    private RelativeLayout rl_listen_phone;

    private RadioGroup radioGroup;
    private TextView tv_to_phone_num, tv_listen_phone_num;
    /**
     * REQ_ANSWER_PHONE and HANDLER_MODIFY_ANSWER are both 1, but one is an activity request code
     * and the other a handler message code, so they never meet.
     */
    public static final int REQ_ANSWER_PHONE = 1;
    private static final int HANDLER_MODIFY_ANSWER = 1;

    private String callPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_phone);
        initBaseView();
        titleText.setText(getString(R.string.manage_phone));
        showLeftTxtBtn(R.drawable.bg_back_selector);
        initView();
        initData();
        MainApplication.addActivity(this);
    }

    private void initView() {

        tv_to_phone_num = (TextView) findViewById(R.id.tv_to_phone_num);
        tv_listen_phone_num = (TextView) findViewById(R.id.tv_listen_phone_num);
        rl_listen_phone = (RelativeLayout) findViewById(R.id.rl_listen_phone);
        radioGroup = (RadioGroup) findViewById(R.id.rg_manage_phone_setting);

        radioGroup.setOnCheckedChangeListener(this);

        rl_listen_phone.setOnClickListener(this);

        String toPhoneNum = MainApplication.currentOrgMember.getCallPhone();
        // The answer number falls back to the logged-in person's mobile number when the member's
        // own answer number is blank.
        callPhone = MainApplication.currentOrgMember.getAnswerPhone();
        if (CommonUtils.isBlank(callPhone)) {
            callPhone = MainApplication.currentPerson.getMobile();
        }
        // Empty numbers leave each label with its layout text.
        if (!TextUtils.isEmpty(toPhoneNum)) {
            tv_to_phone_num.setText(toPhoneNum);
        }
        if (!TextUtils.isEmpty(callPhone)) {
            tv_listen_phone_num.setText(callPhone);
        }
    }

    private void initData() {
        loadProgressDialog(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_listen_phone:
                //防止重复点击
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                Intent answerPhoneIntent = new Intent(mContext, EditPhoneActivity.class);
                answerPhoneIntent.putExtra("handler_type", "type_answer_phone");
                // Passes the current member so the edit screen starts from the current values; the
                // edited copy returns in the same "orgMember" extra.
                answerPhoneIntent.putExtra("orgMember", MainApplication.currentOrgMember);
                mContext.startActivityForResult(answerPhoneIntent, REQ_ANSWER_PHONE);
                CommonUtils.getStatusBarHeight(mContext);
                break;
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        // Only these three message codes change a label; HANDLER_TOPHONE and HANDLER_CALL_PHONE
        // expect msg.obj to be the number as a String.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case HANDLER_MODIFY_ANSWER:
                tv_listen_phone_num.setText(MainApplication.currentOrgMember.getAnswerPhone());
                break;
            case HANDLER_TOPHONE:
                String toPhoneNo = (String) msg.obj;
                tv_to_phone_num.setText(toPhoneNo);
                break;
            case HANDLER_CALL_PHONE:
                String phoneNo = (String) msg.obj;
                tv_listen_phone_num.setText(phoneNo);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, a missing Intent, or a missing orgMember extra all return without a
        // request or a dialog.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQ_ANSWER_PHONE) {
            if (data == null) {
                return;
            }
            final OrgMember orgMember = (OrgMember) data.getSerializableExtra("orgMember");
            if (orgMember == null) {
                return;
            }
            loadProgressDialog();
            // The profile and member ids are converted to strings by concatenating them with an
            // empty string.
            InteractService.setUserPhoneAccount(orgMember.getAnswerPhone(), MainApplication.currentOrgMember.getProfileId() + "", MainApplication.currentOrgMember.getMemberId() + "", new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean isSuccessful, Object object) {
                    dismissProgressDialog();
                    if (isSuccessful) {
                        mToast.show("修改成功！");
                        // The in-memory member is replaced before the database write. Login and
                        // account exceptions from the DAO are only printed, so the label still
                        // updates if saving fails.
                        MainApplication.currentOrgMember = orgMember;
                        try {
                            OrgMemberDaoImp.getInstance(mContext).updateOrgMemb(orgMember);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        // The label update goes through mBaseHandler and is handled in
                        // handleBaseMessage, not set inside this callback.
                        mBaseHandler.sendEmptyMessage(HANDLER_MODIFY_ANSWER);
                    } else {
                        mToast.show("修改失败！");
                    }
                }
            });
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    //监听手机系统返回键
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Only the first back press goes to HandleLeftNavBtn, and false is returned for every key.
        if (KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}
