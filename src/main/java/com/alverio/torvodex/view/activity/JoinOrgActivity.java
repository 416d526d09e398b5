/*
 * Joins the current user to an organization passed in as the "OrgInfo" serializable extra, using
 * an invite code the user types. The header shows the org's logo, name and scale, and
 * MyTextWatcher enables the join button only once the trimmed code has at least six characters.
 * The join request goes to InteractService.joinOrg. On success, the org is added to the shared
 * MainApplication.orgList, stored as the default org in preferences, and re-fetched with
 * getOrgSum; a non-empty result posts JOIN_SUCCESS and writes the fresh record to the local
 * database. handleBaseMessage turns JOIN_SUCCESS into a restart of IndexActivity on the contact
 * tab and JOIN_FAILED into a toast. The progress dialog opened before joinOrg is closed on each
 * failure path and by the JOIN_SUCCESS handler.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:加入组织页面
 */
public class JoinOrgActivity extends BaseActivity {
    private ImageView iv_join_org;
    private TextView tv_join_org_name;
    private TextView tv_join_org_nums;

    private EditText et_join_org;
    private Button btn_join;

    /**
     * Read from the "OrgInfo" extra and may be null; in that case the header stays unfilled and a
     * join attempt shows the failure toast.
     */
    private OrgInfo orgInfo;

    /**
     * These what codes are posted to mBaseHandler from the network callbacks and handled in
     * handleBaseMessage.
     */
    private static final int JOIN_SUCCESS = 0;
    private static final int JOIN_FAILED = 1;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_org);
        MainApplication.addActivity(this);
        initBaseView();
        titleText.setText(getString(R.string.join_org));
        showLeftTxtBtn(R.drawable.bg_back_selector);

        imageLoader = ImageLoader.getInstance();
        orgInfo = (OrgInfo) getIntent().getSerializableExtra("OrgInfo");
        initView();
    }

    private void initView() {
        iv_join_org = (ImageView) findViewById(R.id.iv_join_org);
        tv_join_org_name = (TextView) findViewById(R.id.tv_join_org_name);
        tv_join_org_nums = (TextView) findViewById(R.id.tv_join_org_nums);
        et_join_org = (EditText) findViewById(R.id.et_join_org);
        btn_join = (Button) findViewById(R.id.btn_join);
        et_join_org.addTextChangedListener(new MyTextWatcher());
        if (orgInfo != null) {
            // A null logo becomes an empty URI, so the loader is never handed null.
            imageLoader.displayImage(orgInfo.getLogo() == null ? "" : orgInfo.getLogo(), iv_join_org,
                    MainApplication.orgIconOptions);
            tv_join_org_name.setText(CommonUtils.isBlank(orgInfo.getName()) ? "" : orgInfo.getName());
            tv_join_org_nums.setText(orgInfo.getScale() + "人");
        }
        btn_join.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code is sent as typed, without trimming; the trimmed length check in
                // MyTextWatcher only decides whether the button is enabled.
                String code = et_join_org.getText().toString();
                if (CommonUtils.isBlank(code)) {
                    mToast.showToast(getString(R.string.forget_code_wrong));
                } else if (orgInfo == null) {
                    mToast.showToast(getString(R.string.search_join_fail));
                } else {
                        loadProgressDialog();
                        // Sends the org's agree type with the typed code, the org id and the
                        // current user's profile id. The progress dialog opened above stays up
                        // until one of the result paths closes it.
                        InteractService.joinOrg(orgInfo.getAgreeType(), code, String.valueOf(orgInfo.getOrgId()),
                                String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {

                                    @Override
                                    public void onResult(boolean isSuccess, Object data) {
                                        if (isSuccess) {
                                            // contains relies on OrgInfo.equals, so an org already
                                            // in the shared list is not added twice; after an
                                            // insert, the list is re-sorted with OrgInfoSorter.
                                            if (!MainApplication.orgList.contains(orgInfo)) {
                                                MainApplication.orgList.add(orgInfo);
                                                OrgInfoSorter.sortOrgInfos(MainApplication.orgList);
                                            }
                                            // cutOrgInfo为进入主页面的默认组织，设置为当前组织
                                            PrefsUtil.putString(mContext, "jkey_app_cut_orginfo",
                                                    orgInfo.getOrgId(), "star_prefsname");
                                            // 下面是确保组织在首界面出现的操作
                                            List<String> orgIds = new ArrayList<String>();
                                            orgIds.add(orgInfo.getOrgId());
                                            InteractService.getOrgSum(orgIds, String.valueOf(MainApplication.currentPerson
                                                            .getProfileId()),
                                                    new InteractService.OnInteractListener() {

                                                        @Override
                                                        public void onResult(boolean isSuccess, Object data) {
                                                            if (isSuccess && data != null) {
                                                                OrgSumResponse response = (OrgSumResponse) data;
                                                                List<OrgInfo> orgInfos = response.getOrgInfos();
                                                                // An empty list counts as failure. For a non-empty
                                                                // one, JOIN_SUCCESS is posted before the database
                                                                // write, and database exceptions are only printed,
                                                                // so the user still sees success if the write fails.
                                                                if (orgInfos.size() > 0) {
                                                                    mBaseHandler.sendEmptyMessage(JOIN_SUCCESS);
                                                                    // 新获取的orginfo，更新到数据库，确保本地orginfo包含此字段。
                                                                    try {
                                                                        OrgInfoDaoImp.getInstance(mContext)
                                                                                .updateWithId(orgInfos.get(0), null,
                                                                                        null);
                                                                    } catch (UnloginException e) {
                                                                        e.printStackTrace();
                                                                    } catch (AccountException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else {
                                                                    dismissProgressDialog();
                                                                    mBaseHandler.sendEmptyMessage(JOIN_FAILED);
                                                                }
                                                            } else {
                                                                dismissProgressDialog();
                                                                mBaseHandler.sendEmptyMessage(JOIN_FAILED);
                                                            }
                                                        }
                                                    });
                                        } else {
                                            dismissProgressDialog();
                                            // 返回错误码0070716： 邀请码错误！
                                            String errorCode = (String) data;
                                            if (errorCode != null) {
                                                if ("0070716".equals(errorCode)) {
                                                    mToast.showToast(getString(R.string.forget_get_code_wrong));
                                                } else {
                                                    mBaseHandler.sendEmptyMessage(JOIN_FAILED);
                                                }
                                            } else {
                                                mBaseHandler.sendEmptyMessage(JOIN_FAILED);
                                            }
                                        }
                                    }
                                }, mContext);
                }
            }
        });
    }

    /**
     * Keeps the join button enabled and white only while the trimmed code is at least six
     * characters long. It reacts in afterTextChanged and leaves the other two callbacks empty.
     */
    @SuppressLint("NewApi")
    class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            // Example: "  ab12c " trims to five characters and disables the button, while "ab12cd"
            // enables it.
            if (et_join_org.getText().toString().trim().length() >= 6) {
                btn_join.setEnabled(true);
                btn_join.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn_join.setEnabled(false);
                btn_join.setTextColor(getResources().getColor(R.color.login_no));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
        case JOIN_SUCCESS:
            // Closes the dialog that the success callback left open.
            dismissProgressDialog();
            mToast.showToast(getString(R.string.search_join_success));
            Intent intent = new Intent();
            // Index activities are finished before a fresh IndexActivity starts with join_new_org
            // set and the contact fragment selected. This page and the search-org activities are
            // then closed too.
            MainApplication.finishIndexActivities();
            intent.setClass(mContext, IndexActivity.class);
            intent.putExtra("join_new_org", true);
            intent.putExtra("index", "contactFragment");
            startActivity(intent);
            finish();
            MainApplication.finishSearchOrgActivities();
            CommonUtils.getStatusBarHeight(mContext);
            break;

        case JOIN_FAILED:
            // Failure leaves the page open, so the user can change the code and try again.
            mToast.showToast(mContext.getString(R.string.search_join_fail));
            break;

        default:
            break;
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press takes the same path as the left nav button; every key event is
        // reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    /**
     * Both remaining overrides only defer to BaseActivity.
     */
    @Override
    protected void registerReceivers() {
        super.registerReceivers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
