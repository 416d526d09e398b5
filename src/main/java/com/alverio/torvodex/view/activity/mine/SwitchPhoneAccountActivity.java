/*
 * Shows the account list for the phone setting: the personal account, then the organisations that
 * qualify, then a "this phone" entry, with the current selection applied from CallManager. The
 * list is built at once on the UI thread. A pool thread then asks the server for the account
 * config and stores the reply in preferences under keys suffixed with the current account.
 * mHandler then brings the refresh back to the UI thread, where the adapter's selection is
 * reapplied. Order matters in onCreate: mContext must be assigned before loadData, because
 * initData builds the adapter with it.
 */
package com.alverio.torvodex.view.activity.mine;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.AccountListAdapter;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.UseAccountBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.AccountConfigPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 切换手机的公私人帐号界面
 *
 */
public class SwitchPhoneAccountActivity extends BaseActivity {

    /**
     * Activity reference used by the back-button transition, the preferences writes and the
     * adapter; it is assigned in onCreate after initView and before loadData.
     */
    private Activity mContext;

    private ListView lv_account_list;

    /**
     * Rows in display order, filled once by initData: the personal account, the organisations
     * sorted by numeric id, then the this-phone entry.
     */
    private List<UseAccountBean> useAccountList;
    private AccountListAdapter accountListAdapter;

    /**
     * Created in onCreate on the UI thread, so messages sent from the pool thread in loadData are
     * handled on that thread, where the adapter can be touched.
     */
    private Handler mHandler;

    /**
     * Message code sent once the server reply has been written to preferences.
     */
    private static final int REFRESH_DATA = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_setting);
        ActivityHelper.setupActivity(this);

        initView();
        // Assigned after initView: the back listener only reads it when clicked, but loadData
        // below needs it set.
        mContext = this;
        useAccountList = new ArrayList<UseAccountBean>();

        // The callback returns false, so the Handler's own handleMessage still runs after
        // handleBaseMessage.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                handleBaseMessage(msg);
                return false;
            }
        });

        MainApplication.addActivity(this);
        loadData();
    }

    private void initView() {
        initBaseView();
        titleText.setText(R.string.setting_phone);
        lv_account_list = (ListView) findViewById(R.id.lv_account_list);

    }

    @Override
    protected void initBaseView() {
        leftBtn = (TextView) findViewById(R.id.common_title_left_btn);
        rightBtn = (TextView) findViewById(R.id.common_title_right_btn);
        titleText = (TextView) findViewById(R.id.common_title_middle_text);
        // The title's left button gets the back selector drawable and a finishing click listener.
        showLeftTxtBtn(R.drawable.bg_back_selector);
    }

    @Override
    protected void showLeftTxtBtn(int backGroundId) {
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText("");
        // setCompoundDrawables draws nothing without bounds, so the bounds are first set to the
        // drawable's minimum size.
        Drawable drawable = getResources().getDrawable(backGroundId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                .getMinimumHeight());
        leftBtn.setCompoundDrawables(drawable, null, null, null);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes the activity, then plays the slide-left transition.
                finish();
                CommonUtils.overrideSlideLeft(mContext);
            }
        });
    }

    /**
     * Fills the list synchronously through initData, then fetches the account config off the UI
     * thread; the reply only updates preferences and the selection, never the rows.
     */
    private void loadData() {
        initData();
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A get request with no data; the listener writes preferences here and leaves
                // every view change to mHandler.
                InteractService.accountConfig(IQ.Type.get, null,
                        new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean result,
                                    Object resultObj) {
                                if (result) {
                                    if (resultObj != null) {
                                        AccountConfigPacket packet = (AccountConfigPacket) resultObj;
                                        // Only the first item of the reply is read: islocal marks
                                        // whether this phone is the default, and value holds the
                                        // default phone.
                                        String islocal = ((AccountConfigPacket.Item) packet.getItems().get(0))
                                                .getIslocal();
                                        String defaultPhone = ((AccountConfigPacket.Item) packet.getItems()
                                                .get(0)).getValue();
                                        // A blank value ends the callback without writing
                                        // preferences or refreshing.
                                        if (CommonUtils.isBlank(defaultPhone)) {
                                            return;
                                        }

                                        // 当前的手机
										if (!CommonUtils.isBlank(islocal) && islocal.equals("1")) {
                                            PrefsUtil.putString(mContext,
                                                    "phone_account_default"
                                                            + GeneralManager
                                                            .getAccount(),
                                                    "phone",
                                                    "star_prefsname");
                                            PrefsUtil.putString(mContext,
                                                    "phone_account_local"
                                                            + GeneralManager
                                                            .getAccount(),
                                                    "phone",
                                                    "star_prefsname");
                                        } else {
                                            // Otherwise the default key holds the server's value
                                            // and the local key is cleared to "".
                                            PrefsUtil.putString(mContext,
                                                    "phone_account_default"
                                                            + GeneralManager
                                                            .getAccount(),
                                                    defaultPhone,
                                                    "star_prefsname");
                                            PrefsUtil.putString(mContext,
                                                    "phone_account_local"
                                                            + GeneralManager
                                                            .getAccount(), "",
                                                    "star_prefsname");

                                        }
                                        // Sent only after both writes; the UI thread then
                                        // reapplies the selection from CallManager.
                                        mHandler.sendEmptyMessage(REFRESH_DATA);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Builds the rows and attaches a new adapter, then applies the selection known before the
     * server replies.
     */
    private void initData() {
        if (MainApplication.orgList != null) {
            // Sorts the shared orgList in place, so any other reader of MainApplication.orgList
            // also sees it ordered by numeric id.
            Collections.sort(MainApplication.orgList, new OrgIDCompare());
        }
        UseAccountBean defaultAccount = new UseAccountBean();
        // The profile id is turned into a string by concatenation with "".
        defaultAccount.setAccountId(MainApplication.currentPerson
                .getProfileId() + "");
        defaultAccount.setAccountType("private");
        // Tags tell the adapter the row kind: 1 personal, 0 organisation, 2 this phone.
        defaultAccount.setTag(1);
        defaultAccount.setAccountName(getResources().getString(
                R.string.personal_account));
        useAccountList.add(defaultAccount);

        if (MainApplication.orgList != null && MainApplication.orgList.size() > 0) {
            for (int i = 0; i < MainApplication.orgList.size(); i++) {
                // Organisations of type 1 or 2 are left out; every other type becomes a row.
                if (MainApplication.orgList.get(i).getType() != 1 && MainApplication.orgList.get(i).getType() != 2) {
                    UseAccountBean useAccountBean = new UseAccountBean();
                    useAccountBean.setAccountId(MainApplication.orgList.get(i).getOrgId());
                    useAccountBean.setAccountType("org");
                    useAccountBean.setTag(0);
                    useAccountBean.setAccountName(MainApplication.orgList.get(i).getName());
                    useAccountList.add(useAccountBean);
                }


            }
        }
        // 此手机账号
        UseAccountBean thisAccount = new UseAccountBean();
        // The id "phone" equals the value stored in preferences when the server marks this phone
        // as local.
        thisAccount.setAccountId("phone");
        thisAccount.setAccountType("phone");
        thisAccount.setTag(2);
        thisAccount.setAccountName(getResources().getString(R.string.this_phone_account));
        useAccountList.add(thisAccount);
        accountListAdapter = new AccountListAdapter(mContext, useAccountList);
        lv_account_list.setAdapter(accountListAdapter);

        accountListAdapter.setBeSelectedData(CallManager.getInstance().getSelectedData());
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        // Only REFRESH_DATA is handled; other codes are ignored.
        switch (msg.what) {
            case REFRESH_DATA:
                accountListAdapter.setBeSelectedData(CallManager.getInstance().getSelectedData());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press closes the screen; auto-repeats from a held key have a nonzero
        // repeat count and are skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            CommonUtils.overrideSlideLeft(this);
        }
        // Returns false for every key, including back, so the event is reported as not consumed.
        return false;
    }

    /**
     * Orders organisations by orgId parsed as a long, so "9" sorts before "10", which string order
     * would reverse; an id that does not parse as a long makes parseLong throw
     * NumberFormatException and aborts the sort.
     */
    public static class OrgIDCompare implements Comparator<OrgInfo> {

        @Override
        public int compare(OrgInfo p1, OrgInfo p2) {
            return Long.valueOf(Long.parseLong(p1.getOrgId())).compareTo(
                    Long.valueOf(Long.parseLong(p2.getOrgId())));
        }

    }

}
