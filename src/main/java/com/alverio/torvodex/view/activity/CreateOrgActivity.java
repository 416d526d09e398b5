/*
 * Collects an organisation's name, abbreviation, contact, email and type from a form, and enables
 * the create button only while every field passes simple length checks. MyTextWatcher copies each
 * edit into the org_* fields, which the create click reads; the type is picked in a bottom dialog,
 * and its button label is mapped to a numeric code by getOrgType. On a successful create, the new
 * organisation is fetched again by id and recorded in the shared application state and the local
 * database, then all activities are closed and the index screen is opened. Failures and a
 * ten-second timeout come back as messages through the base handler.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.LoginStatusEntity;
import com.torvodex.umtv.simplexmpp.protocol.org.response.CreateOrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;

import java.util.ArrayList;
import java.util.List;

public class CreateOrgActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * Trimmed copy of the name field, refreshed on every edit of any of the four EditTexts; the
     * create click reads these org_* fields, not the views.
     */
    private String org_name;

    private String org_short;

    private String org_contact;

    private String org_email;

    /**
     * Code returned by getOrgType for the current type label, or -1 while no known label is shown;
     * -1 keeps the create button disabled.
     */
    private int org_type;

    /**
     * Current person's profile id as text, passed to createOrg; it stays null when onCreate
     * returns early.
     */
    private String profileId;

    private EditText ed_org_name, ed_org_short, ed_org_contact, ed_org_email;

    private Button btn_create_org;

    private TextView tv_org_type, tv_register_agree1, tv_register_agree2;

    private Intent it = new Intent();

    public static final String DATA_PROFILE_ID = "profileId";

    /**
     * Sent after the new organisation is saved; this class's handleBaseMessage has no case for it,
     * so only the base class can act on it.
     */
    public static final int HANDLER_OTHER_DATA_FINISH = 3;

    /**
     * Posted with a 10 second delay when the create request starts; on arrival it only dismisses
     * the progress dialog.
     */
    public static final int ORG_OUT_TIME_FAIL = 5;

    public static final int CREATE_ORG_FAIL = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_org);
        initBaseView();
        titleText.setText(getString(R.string.create_org));
        showLeftTxtBtn(R.drawable.bg_back_selector);
        initView();
        // With no intent, onCreate returns before profileId is assigned.
        if (CreateOrgActivity.this.getIntent() == null) {
            return;
        }

        // Concatenating with "" turns the numeric profile id into a string; this needs
        // MainApplication.currentPerson to be set already.
        profileId = "" + MainApplication.currentPerson.getProfileId();
    }

    private void initView() {
        ed_org_name = (EditText) findViewById(R.id.ed_org_name);
        ed_org_short = (EditText) findViewById(R.id.ed_org_short);
        ed_org_contact = (EditText) findViewById(R.id.ed_org_contact);
        ed_org_email = (EditText) findViewById(R.id.ed_org_email);
        tv_org_type = (TextView) findViewById(R.id.tv_org_type);
        tv_register_agree1 = (TextView) findViewById(R.id.tv_register_agree1);
        tv_register_agree2 = (TextView) findViewById(R.id.tv_register_agree2);
        btn_create_org = (Button) findViewById(R.id.btn_create_org);

        // Each field gets its own watcher, but every watcher re-reads all four fields and the type
        // label, so any single edit re-validates the whole form.
        ed_org_name.addTextChangedListener(new MyTextWatcher());
        ed_org_short.addTextChangedListener(new MyTextWatcher());
        ed_org_contact.addTextChangedListener(new MyTextWatcher());
        ed_org_email.addTextChangedListener(new MyTextWatcher());
        // Setting the name to "" fires afterTextChanged once, so the button starts disabled,
        // because an empty name fails the length > 1 check.
        ed_org_name.setText("");
        btn_create_org.setOnClickListener(this);
        tv_register_agree1.setOnClickListener(this);
        tv_register_agree2.setOnClickListener(this);
        tv_org_type.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_org_type:
                showOrgSelectDialog();
                break;
            case R.id.tv_register_agree1:
                // The two agreement links differ only in the third argument, 0 or 1.
                WebPageActivity.startActivity(mContext, null, 0, false, null);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_register_agree2:
                WebPageActivity.startActivity(mContext, null, 1, false, null);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.btn_create_org:
                try {
                    // The progress dialog is shown before validation, so the bad-email branch has
                    // to dismiss it again before leaving the switch.
                    loadProgressDialog(false);
                    OrgInfo info = new OrgInfo();
                    info.setName(org_name);
                    info.setAbbrName(org_short);
                    info.setContact(org_contact);
                    info.setEmail(org_email);
                    info.setType(org_type);
                    // The email format is checked only here; the watcher checks only that the
                    // email is longer than 7 characters.
                    if (!CommonUtils.isEmail(org_email)) {// 邮箱格式错误
                        mToast.showMessage(getString(R.string.email_address_wrong));
                        dismissProgressDialog();
                        break;
                    }
                    // The timeout is queued before the request is sent and is not removed on
                    // success in this method.
                    mBaseHandler.sendEmptyMessageDelayed(ORG_OUT_TIME_FAIL, 10 * 1000);
                    InteractService.createOrg(info, profileId, new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean isSuccess, final Object data) {
                            // Success needs both the flag and a non-null response; anything else
                            // goes to the else branch, which shows the failure toast.
                            if (isSuccess && data != null) {
                                final CreateOrgResponse result = (CreateOrgResponse) data;
                                List<String> orgIds = new ArrayList<String>();
                                // The create response carries only the new id, so the organisation
                                // is fetched again by that single id to get a full OrgInfo.
                                orgIds.add(String.valueOf(result.getOrgId()));
                                InteractService
                                        .getOrg(orgIds, ""
                                                + MainApplication.currentPerson.getProfileId(),
                                                new InteractService.OnInteractListener() {
                                                    @Override
                                                    public void onResult(boolean isSuccess,
                                                                         final Object data) {
                                                        // The dialog is dismissed on every reply from
                                                        // getOrg, whether it succeeds or fails.
                                                        dismissProgressDialog();
                                                        if (isSuccess) {
                                                            if (data instanceof OrgResponse) {
                                                                List<OrgInfo> orgInfos = ((OrgResponse) data)
                                                                        .getOrgInfos();
                                                                // An empty result list does nothing further: no
                                                                // toast, no navigation, and the user stays on this
                                                                // screen.
                                                                if (orgInfos.size() > 0) {
                                                                    // loginStatus is created on demand, then the admin
                                                                    // count is set to 1 and the admin organisation to
                                                                    // the new id, replacing any earlier values.
                                                                    if (MainApplication.loginStatus == null) {
                                                                        MainApplication.loginStatus = new LoginStatusEntity();
                                                                    }
                                                                    MainApplication.loginStatus
                                                                            .setAdminCount(1);
                                                                    MainApplication.loginStatus
                                                                            .setAdminOrg(result.getOrgId());
                                                                    OrgInfo orgInfo = orgInfos
                                                                            .get(0);
                                                                    // The duplicate check uses OrgInfo.equals, and the
                                                                    // shared list is re-sorted only when an entry was
                                                                    // actually added.
                                                                    if (!MainApplication.orgList
                                                                            .contains(orgInfo)) {
                                                                        MainApplication.orgList
                                                                                .add(orgInfo);
                                                                        OrgInfoSorter
                                                                                .sortOrgInfos(MainApplication.orgList);
                                                                    }

                                                                    // Database errors are only logged, and navigation
                                                                    // below still runs.
                                                                    try {
                                                                        OrgInfoDaoImp
                                                                                .getInstance(CreateOrgActivity.this.mContext)
                                                                                .updateWithId(
                                                                                        orgInfos.get(0),
                                                                                        null, null);
                                                                    } catch (UnloginException e) {
                                                                        e.printStackTrace();
                                                                    } catch (AccountException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    mBaseHandler
                                                                            .sendEmptyMessage(HANDLER_OTHER_DATA_FINISH);
                                                                    Intent intent = new Intent();
                                                                    // All activities are finished before the index
                                                                    // screen starts, so it opens alone on the contact
                                                                    // tab, with join_new_org set to true.
                                                                    MainApplication.finishAllActivities();
                                                                    intent.setClass(mContext, IndexActivity.class);
                                                                    intent.putExtra("join_new_org", true);
                                                                    intent.putExtra("index",
                                                                            "contactFragment");
                                                                    startActivity(intent);
                                                                    CreateOrgActivity.this.finish();
                                                                    CommonUtils
                                                                            .getStatusBarHeight(mContext);
                                                                }
                                                            }
                                                        } else {
                                                            // Reached when getOrg reports failure; if it
                                                            // succeeds with data that is not an OrgResponse,
                                                            // nothing is shown.
                                                            mBaseHandler
                                                                    .sendEmptyMessage(CREATE_ORG_FAIL);
                                                        }
                                                    }

                                                });
                            } else {
                                // The first request failed or returned no data, so the dialog is
                                // closed here before the failure message is sent.
                                dismissProgressDialog();
                                mBaseHandler.sendEmptyMessage(CREATE_ORG_FAIL);
                            }
                        }

                    }, mContext);

                } catch (Exception e) {
                    // Exceptions thrown while building or sending the request are only logged.
                    e.printStackTrace();
                }

                break;
        }
    }

    @SuppressLint("NewApi")
    class MyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            org_name = ed_org_name.getText().toString().trim();
            org_short = ed_org_short.getText().toString().trim();
            org_contact = ed_org_contact.getText().toString().trim();
            org_email = ed_org_email.getText().toString().trim();
            // The type label is a TextView without a watcher, so a new type choice is only
            // re-validated on the next edit of one of the EditTexts.
            org_type = getOrgType(tv_org_type.getText().toString());
            if (org_name.length() > 1 && org_short.length() > 0 && org_contact.length() > 0
                    && org_email.length() > 7 && org_type != -1) {
                btn_create_org.setEnabled(true);
                btn_create_org.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn_create_org.setEnabled(false);
                btn_create_org.setTextColor(getResources().getColor(R.color.login_no));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Compares the label with the six type strings in order and returns 0, 3, 4, 5, 6 or 99; for
     * example, the org_type2 text gives 3, and any other text gives -1.
     */
    private int getOrgType(String org) {
        int type = -1;
        if (getString(R.string.org_type1).equals(org)) {
            type = 0;
        } else if (getString(R.string.org_type2).equals(org)) {
            type = 3;
        } else if (getString(R.string.org_type3).equals(org)) {
            type = 4;
        } else if (getString(R.string.org_type4).equals(org)) {
            type = 5;
        } else if (getString(R.string.org_type5).equals(org)) {
            type = 6;
        } else if (getString(R.string.org_type6).equals(org)) {
            type = 99;
        }
        return type;
    }

    /**
     * Builds a full-width dialog with six type buttons and a cancel button; each type button
     * writes its own text into tv_org_type, which getOrgType later maps to a code.
     */
    public void showOrgSelectDialog() {
        final Dialog photo_from_dialog = new Dialog(mContext,
                R.style.CommonDialogStyle);
        View view = View.inflate(mContext, R.layout.dialog_pop_select_org, null);
        final Button btn_type1 = (Button) view.findViewById(R.id.dialog_org_type1);
        final Button btn_type2 = (Button) view.findViewById(R.id.dialog_org_type2);
        final Button btn_type3 = (Button) view.findViewById(R.id.dialog_org_type3);
        final Button btn_type4 = (Button) view.findViewById(R.id.dialog_org_type4);
        final Button btn_type5 = (Button) view.findViewById(R.id.dialog_org_type5);
        final Button btn_type6 = (Button) view.findViewById(R.id.dialog_org_type6);
        Button btn_sex_cancel = (Button) view.findViewById(R.id.dialog_sex_cancel);
        btn_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same double-click guard appears on every button, so a quick second tap
                // neither sets the label twice nor dismisses twice.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                tv_org_type.setText(btn_type1.getText().toString());
                photo_from_dialog.dismiss();
            }
        });

        btn_type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                tv_org_type.setText(btn_type2.getText().toString());
                photo_from_dialog.dismiss();
            }

        });
        btn_type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                tv_org_type.setText(btn_type3.getText().toString());
                photo_from_dialog.dismiss();
            }
        });
        btn_type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                tv_org_type.setText(btn_type4.getText().toString());
                photo_from_dialog.dismiss();
            }

        });
        btn_type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                tv_org_type.setText(btn_type5.getText().toString());
                photo_from_dialog.dismiss();
            }
        });
        btn_type6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                tv_org_type.setText(btn_type6.getText().toString());
                photo_from_dialog.dismiss();
            }
        });
        btn_sex_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                photo_from_dialog.dismiss();
            }

        });

        photo_from_dialog.setContentView(view);
        // Touching outside the dialog or pressing back cancels it, and the cancel listener below
        // then dismisses it.
        photo_from_dialog.setCanceledOnTouchOutside(true);
        photo_from_dialog.setCancelable(true);
        Window dialogWindow = photo_from_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With TOP gravity, lp.y is an offset from the top of the screen, which the calculation
        // below relies on.
        dialogWindow.setGravity(Gravity.TOP);
        lp.x = 0;
        DisplayMetrics d = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(d);

        // The view is measured with unspecified specs to get its natural height before the window
        // exists, because lp.y and lp.height need that height.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(0,
                android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec
                .makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        // Places the dialog's bottom edge at the screen's bottom; for example, a screen height of
        // 1920 and a measured height of 600 give y = 1320.
        lp.y = MainApplication.screenHeight - view.getMeasuredHeight();
        lp.width = MainApplication.screenWidth;
        lp.height = view.getMeasuredHeight();
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);

        // The content slides up from one screen height below its place to its place over 500 ms.
        TranslateAnimation ta = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
        ta.setDuration(500);
        view.startAnimation(ta);
        photo_from_dialog.show();
        photo_from_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                photo_from_dialog.dismiss();
                photo_from_dialog.cancel();
            }
        });
    }

    /**
     * After the base back handling, person names are refreshed.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back press runs the left-nav handling; the method always
        // returns false, so the event is not reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            // The timeout only closes the dialog and shows no message.
            case ORG_OUT_TIME_FAIL:
                dismissProgressDialog();
                break;
            case CREATE_ORG_FAIL:
                mToast.showMessage("创建组织失败");
                break;
        }
    }
}
