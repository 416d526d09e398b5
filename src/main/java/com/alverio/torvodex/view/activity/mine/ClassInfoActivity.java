/*
 * Shows one class the signed-in user belongs to, and lets the user rename their own nickname in it
 * or leave it. onCreate needs a MoosClassInfo extra under PARAM_CLASS_INFO. initData uses that
 * extra and the current profile id to load the user's cached member record into moosMemberInfo,
 * which both later actions read. Rename and exit each show a progress dialog, call
 * MoosHttpManager, and branch in the callback on whether the result is an APIResult, a
 * RetrofitException or another Throwable. A successful exit clears the local rows and stored Etags
 * for the class, and for its school when the user has no other class there, then broadcasts a
 * change and closes.
 */
package com.alverio.torvodex.view.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.http.MoosHttpManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.common.httpmodule.entity.APIResult;
import com.torvodex.common.httpmodule.retrofit.RetrofitException;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosClassInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosSchoolInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

public class ClassInfoActivity extends BaseActivity {
    /**
     * Intent extra key whose value initData casts directly to a Serializable MoosClassInfo.
     */
    public static final String PARAM_CLASS_INFO = "class_info";
    private TextView nickNameText;

    private MoosClassInfo classInfo;
    /**
     * The signed-in user's member record for this class, or null when the lookup throws or finds
     * nothing; rename and exit both check it before use.
     */
    private MoosMemberInfo moosMemberInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_info);
        ActivityHelper.setupActivity(this);
        initBaseView();
        Intent intent = getIntent();
        // Without the class extra nothing can be shown, so a data error toast appears and the
        // screen closes. initView must run before initData, because initData writes into
        // nickNameText.
        if (intent == null || !intent.hasExtra(PARAM_CLASS_INFO)) {
            ToastUtil.getInstance(this).show("数据异常");
            finish();
        } else {
            initView();
            initData();
            initEvent();
        }
    }

    private void initEvent() {
        nickNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an edit dialog prefilled with the current nickname; only the confirm
                // callback acts, and cancel changes nothing.
                DialogUtil.showEditDialog("修改成员昵称", nickNameText.getText().toString(), 12, ClassInfoActivity.this, new DialogUtil.EditCallback() {
                    @Override
                    public void sure(String text) {
                        // A null record means initData could not load the membership, so the
                        // rename is reported as failed without sending a request.
                        if (moosMemberInfo == null) {
                            mToast.show("修改失败");
                            return;
                        }
                        // The profile id is passed as both the first and the last argument, with
                        // the class member id between them.
                        modifyName(moosMemberInfo.getProfileId(), text, moosMemberInfo.getClassMemberId(), moosMemberInfo.getProfileId());
                    }

                    @Override
                    public void cancel(String text) {

                    }
                });
            }
        });

    }


    /**
     * Empty names are rejected locally; otherwise the progress dialog stays up until the callback,
     * which dismisses it first on every path.
     */
    public void modifyName(String id, final String name, String mid, String profileId) {
        if (TextUtils.isEmpty(name)) {
            mToast.show("请输入名字");
            return;
        }
        loadProgressDialog();
        MoosHttpManager.getInstance().modifyMemberClassNickName(id, name, mid, profileId, new MoosHttpManager.OnResultListener() {
            @Override
            public void onResult(Object result) {
                dismissProgressDialog();
                // On success the local record is updated before the label changes, so the cached
                // name matches the server. A failed APIResult or a RetrofitException shows a plain
                // failure toast, while any other Throwable has its text appended.
                if (result instanceof APIResult) {
                    if (((APIResult) result).isSuccess()) {
                        handleModifyNameSuccess(name);
                        mToast.show("修改成功");
                        nickNameText.setText(name);
                    } else {
                        mToast.show("修改失败");
                    }
                }
                else
                if (result instanceof RetrofitException) {
                    mToast.show("修改失败");
                } else if (result instanceof Throwable) {
                    mToast.show("修改失败" + (Throwable)result);
                }
            }
        });
    }

    /**
     * Changes the shared moosMemberInfo object in place and writes it to the member table; a
     * database error is only printed, so the screen still reports success.
     */
    private void handleModifyNameSuccess(String name) {
        try {
            MoosMembInfoDaoImp moosMembInfoDao = MoosMembInfoDaoImp.getInstance(this);
            moosMemberInfo.setName(name);
            moosMembInfoDao.updateWithMember(moosMemberInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        nickNameText = (TextView) findViewById(R.id.activity_class_info_nick);
        showRightNavaBtn(R.drawable.out_organ);
        showLeftTxtBtn(getResources().getString(R.string.back));

    }
    private void initData() {
        Intent intent = getIntent();
        classInfo = (MoosClassInfo) intent.getSerializableExtra(PARAM_CLASS_INFO);
        titleText.setText(classInfo.getName());
        try {
            // A missing record leaves the nickname label blank rather than failing.
            moosMemberInfo = MoosMembInfoDaoImp.getInstance(this).getMemberInfoById("" + MainApplication.currentPerson.getProfileId(), classInfo.getClassId());
            nickNameText.setText(moosMemberInfo != null && moosMemberInfo.getName() != null ? moosMemberInfo.getName() : "");
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void HandleRightNavBtn() {
        // The confirmation text includes the class name and warns that all records for the class
        // will be cleared; only the confirm button leads to handleExit.
        DialogUtil.showOutDialog(mContext, "退出" + classInfo.getName() + "\n（将清除该班级所有相关记录，请慎重考虑）", "确认退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleExit();
            }
        });
    }

    private void handleExit() {
        // With no member record there is no class member id to send, so the failure dialog is
        // shown with code -1.
        if (moosMemberInfo == null) {
            handleExitFailed("-1", null);
            return;
        }
        loadProgressDialog();
        MoosHttpManager.getInstance().exitClass(moosMemberInfo.getClassMemberId(), new MoosHttpManager.OnResultListener() {
            @Override
            public void onResult(Object result) {
                dismissProgressDialog();
                if (result instanceof APIResult) {
                    APIResult apiResult = (APIResult) result;
                    if (apiResult.isSuccess()) {
                        handleExitSuccess();
                    } else {
                        handleExitFailed(apiResult.getStatusCode() + "", apiResult.getMessage());
                    }
                } else if (result instanceof RetrofitException) {
                    RetrofitException retrofitException = (RetrofitException) result;
                    handleExitFailed(retrofitException.getCode() + "", retrofitException.getMessage());
                } else if (result instanceof Throwable) {
                    Throwable throwable = (Throwable) result;
                    handleExitFailed("-1", throwable.getMessage());
                }
            }
        });
    }

    private void handleExitSuccess() {
        try {
            MoosMembInfoDaoImp moosMembInfoDao = MoosMembInfoDaoImp.getInstance(this);
            MoosClassInfoDaoImp moosClassInfoDao = MoosClassInfoDaoImp.getInstance(this);
            MoosSchoolInfoDaoImp moosSchoolInfoDao = MoosSchoolInfoDaoImp.getInstance(this);
            EtagDaoImp etagDao = EtagDaoImp.getInstance(this);

            // Removes this member row, the class row, the Etag keyed by GET_MOOS_MEMBER plus the
            // class id, and then every member row of that class.
            moosMembInfoDao.deleteById(moosMemberInfo);
            moosClassInfoDao.deleteById(moosMemberInfo.getSchoolId(), moosMemberInfo.getClassId());
            Etag etag = new Etag();
            etag.setKey(etagDao.GET_MOOS_MEMBER + moosMemberInfo.getClassId());
            etagDao.deleteEtag(etag);
            // This runs before the isInSchool check below, so that check sees only the user's
            // memberships in other classes of the same school.
            moosMembInfoDao.deleteByClassId(moosMemberInfo.getClassId());
            // no other class left in this school: drop the school's cached data too
            if (!moosMembInfoDao.isInSchool(moosMemberInfo.getProfileId(), moosMemberInfo.getSchoolId())) {
                // Repeats the class cleanup one level up: the school row, the Etag keyed by
                // GET_MOOS_CLASS plus the school id, then every class and member row of that
                // school.
                moosSchoolInfoDao.deleteById(moosMemberInfo.getSchoolId());
                Etag etag1 = new Etag();
                etag1.setKey(etagDao.GET_MOOS_CLASS + moosMemberInfo.getSchoolId());
                etagDao.deleteEtag(etag1);
                moosClassInfoDao.deleteByShoolId(moosMemberInfo.getSchoolId());
                moosMembInfoDao.deleteBySchoolId(moosMemberInfo.getSchoolId());
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        } finally {
            // Runs even when a database call throws, so after a successful server exit listeners
            // are always notified and the screen always closes.
            BroadcastSender.sendClassInfoChange(this);
            finish();
        }


    }

    private void handleExitFailed(String errorCode, String message) {

        String errorMsg = "";
        // The text depends on errorCode alone. Code 10001001 gets its own text, telling a head
        // teacher to have the school administrator perform the exit; any other code, including -1,
        // gets a generic failure text.
        if ("10001001".equals(errorCode)) {
            errorMsg = "班主任退出班级请联系慕校管理员后台操作";
        } else {
            errorMsg = "退出班级失败";
        }
        // The dialog's confirm callback is empty, so confirming just closes the dialog and the
        // user stays on this screen.
        DialogUtil.showSureDialog(mContext, getString(R.string.update_apk_dialog_title), errorMsg, mContext, new DialogUtil.SureCallback() {
            @Override
            public void sure() {

            }
        });
    }


}
