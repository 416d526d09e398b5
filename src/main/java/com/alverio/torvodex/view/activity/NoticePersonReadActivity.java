package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.UserInfoNoticeReceiver;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.adapter.ReadPersonListAdapter;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.RelNoticeInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows who has read, or not yet read, one notice. The server status is first written to the local
 * notice table. The list is then built from the local person and user tables, and users missing
 * from both are fetched from the server.
 */
public class NoticePersonReadActivity extends BaseActivity {

    private ListView notice_contactlistview;

    private String title = "";

    // 把未读正确读正确的 单独列出来
    List<ReliableNoticeInfo> reliableNoticeInfos = new ArrayList<ReliableNoticeInfo>();
    private ReadPersonListAdapter adapter;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    // 人员列表数据(联系人+非联系人)
    private List<PersonInfo> personInfos = new ArrayList<PersonInfo>();

    private List<UserInfo> userInfos = new ArrayList<UserInfo>();

    RelNoticeInfoDaoImp noticeInfoDaoImp = null;

    PersonInfoDaoImp personInfoDaoImp;

    UserInfoDaoImp userInfoDaoImp;

    private String noticeId;

    private boolean statusFlag;

    /**
     * These codes share mBaseHandler with the two below, so all four values must stay distinct:
     * 2211, 2212, 2213 and 2214.
     */
    public static final int GET_ITEM_PERSON = 2213;
    public static final int GET_ITEM_PERSON_FAIL = 2214;

    private static final int GETNOTICEINFOSTATUS_SUCCEED = 2211;
    /**
     * Derived as 2211 + 1 = 2212. Raising GETNOTICEINFOSTATUS_SUCCEED by one would make this 2213
     * and clash with GET_ITEM_PERSON.
     */
    private static final int HANDLER_DATA_CHANGE_FINISH = GETNOTICEINFOSTATUS_SUCCEED + 1;// 数据更新成功，刷新界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_readperson);
        ActivityHelper.setupActivity(this);
        initBaseView();
        initIntent();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(title);
        initView();
        initData();
        MainApplication.addActivity(this);
    }

    /**
     * The two-argument Bundle.getString below needs API level 12, hence the suppressed lint check.
     */
    @SuppressLint("NewApi")
    private void initIntent() {
        Intent intent = getIntent();
        // Callers must put a "bundle" extra; without it the next line throws NullPointerException.
        Bundle bundle = intent.getBundleExtra("bundle");
        title = bundle.getString("title", "");
        noticeId = bundle.getString("noticeId", "");
        // True lists readers and false lists non-readers. It selects the stored rows in
        // initPersons and picks the title text.
        statusFlag = bundle.getBoolean("statusFlag");
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        switch (msg.what) {
            // Sent only after the status was stored locally, so initPersons can read it back. An
            // empty server list leaves the current list untouched.
            case GETNOTICEINFOSTATUS_SUCCEED:
                List<Notice> notices = null;
                notices = ((List<Notice>) msg.obj);
                if (notices == null || notices.size() <= 0) {
                    break;
                }
                initPersons();
                break;
            case HANDLER_DATA_CHANGE_FINISH:
                // Sorting happens before the adapter is notified, so rows appear in sorted order.
                // A failed sort is logged and the unsorted list is shown.
                if (personInfos != null && personInfos.size() > 0) {
                    try {
                        CommonUtils.sortPersonInfos(personInfos);
                        LogUtil.d("zzw", "personInfos.size() === " + personInfos.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ReadPersonListAdapter(NoticePersonReadActivity.this, imageLoader, personInfos);
                    notice_contactlistview.setAdapter(adapter);
                }
                // The count is written into the title only below 30 people. At 30 or more, the
                // title passed in the bundle stays.
                if (personInfos.size() < 30) {
                    if (statusFlag) {
                        titleText.setText("已读人员(" + personInfos.size() + ")");
                    } else {
                        titleText.setText("未读人员(" + personInfos.size() + ")");
                    }
                }

                break;
            // People fetched from the server are appended to those found locally, and the whole
            // list is sorted again.
            case GET_ITEM_PERSON:
                dismissProgressDialog();
                if (msg.obj != null) {
                    ArrayList<PersonInfo> personInfos_temp = (ArrayList<PersonInfo>) msg.obj;
                    personInfos.addAll(personInfos_temp);
                    try {
                        CommonUtils.sortPersonInfos(personInfos);
                        LogUtil.d("zzw", "personInfos.size() === " + personInfos.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                refreshUI();

                break;
            case GET_ITEM_PERSON_FAIL:
                // On failure the list still refreshes, so people found locally are shown.
                dismissProgressDialog();
                refreshUI();
                break;
        }
    }

    /**
     * Posts the update instead of running it, so it is handled in queue order after messages
     * already sent.
     */
    private void refreshUI() {
        dismissProgressDialog();
        Message msg = new Message();
        msg.what = HANDLER_DATA_CHANGE_FINISH;
        mBaseHandler.sendMessage(msg);
    }

    /**
     * Gets the notice DAO before the request because the callback writes through it. If getting it
     * throws, noticeInfoDaoImp stays null.
     */
    private void initData() {
        loadProgressDialog();
        try {
            noticeInfoDaoImp = RelNoticeInfoDaoImp.getInstance(MainApplication.getAppContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        adapter = new ReadPersonListAdapter(NoticePersonReadActivity.this, imageLoader, personInfos);
        notice_contactlistview.setAdapter(adapter);
        InteractService.getNoticeInfoStatus(mContext, noticeId, "", Notice.NoticeType.query, new InteractService.OnInteractListener() {

            @Override
            public void onResult(boolean success, Object data) {
                if (success && noticeInfoDaoImp != null) {

                    List<Notice> notices = null;
                    notices = ((List<Notice>) data);

                    if (notices == null || notices.size() <= 0) {
                        mBaseHandler.sendEmptyMessage(GET_ITEM_PERSON_FAIL);
                        return;
                    }
                    Notice notice = ((List<Notice>) data).get(0);
                    ReliableNoticeInfo reliableNoticeInfo;
                    // Numbers from getRnums are stored with status true and those from getUrnums
                    // with false; initPersons selects by that status. Each number becomes a jid,
                    // e.g. "1001" turns into "1001@" plus the service name.
                    for (String rnums : notice.getRnums()) {
                        reliableNoticeInfo = new ReliableNoticeInfo();
                        if (notice.getEtag() != null) {
                            CommonUtils.formatMillisString(notice.getEtag());
                        }

                        reliableNoticeInfo.setNoticeId(notice.getId());
                        reliableNoticeInfo.setJid(rnums + "@" + GeneralManager.getServiceName());
                        reliableNoticeInfo.setStatus(true);
                        reliableNoticeInfos.add(reliableNoticeInfo);
                    }

                    for (String rnums : notice.getUrnums()) {
                        reliableNoticeInfo = new ReliableNoticeInfo();
                        if (notice.getEtag() != null) {
                            CommonUtils.formatMillisString(notice.getEtag());
                        }

                        reliableNoticeInfo.setNoticeId(notice.getId());
                        reliableNoticeInfo.setJid(rnums + "@" + GeneralManager.getServiceName());
                        reliableNoticeInfo.setStatus(false);
                        reliableNoticeInfos.add(reliableNoticeInfo);
                    }

                    // The write must finish before the message below, since initPersons reads the
                    // entries back from the DAO.
                    if (reliableNoticeInfos != null && reliableNoticeInfos.size() > 0) {
                        ArrayList<ReliableNoticeInfo> tmp_temp = new ArrayList<ReliableNoticeInfo>();
                        ArrayList<ReliableNoticeInfo> update_temp = new ArrayList<ReliableNoticeInfo>();
                        noticeInfoDaoImp.updateWithId(reliableNoticeInfos, tmp_temp, update_temp);
                    }
                    Message msg = new Message();
                    msg.what = GETNOTICEINFOSTATUS_SUCCEED;
                    msg.obj = data;
                    mBaseHandler.sendMessage(msg);
                } else {
                    mBaseHandler.sendEmptyMessage(GET_ITEM_PERSON_FAIL);
                }
            }
        });

    }

    /**
     * Rebuilds personInfos for this notice and status. Each jid is looked up as a contact first,
     * then in the local user table (converted and saved as a contact). If found in neither, it is
     * queued in userInfos for one server request.
     */
    public void initPersons() {

        personInfos.clear();
        // Replaces the field with the stored rows matching noticeId and statusFlag; entries
        // collected in initData are dropped here.
        reliableNoticeInfos = noticeInfoDaoImp.getReliableNoticeInfoByIdStatus(noticeId, statusFlag);

        if (reliableNoticeInfos != null && reliableNoticeInfos.size() > 0) {
            // 初始化成员
            try {
                personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
                userInfoDaoImp = UserInfoDaoImp.getInstance(mContext);

                String jid_num;
                for (int i = 0; i < reliableNoticeInfos.size(); i++) {
                    jid_num = reliableNoticeInfos.get(i).getJid();
                    // Keeps the part before "@" and appends the current service name. A stored jid
                    // without "@" makes indexOf return -1, and substring then throws.
                    jid_num = jid_num.substring(0, jid_num.indexOf("@")) + "@" + GeneralManager.getServiceName();

                    // 判断是否属于联系人
                    PersonInfo personInfo_local = personInfoDaoImp.getPersonInfoByJid(jid_num);
                    if (personInfo_local != null) {
                        personInfos.add(personInfo_local);
                    } else {
                        UserInfo userinfoTemp = userInfoDaoImp.getUserInfoByJid(jid_num);
                        if (userinfoTemp != null) {// 如果userinfo存在，直接封装成personInfo
                            // Converted to PersonInfo so the adapter and sort see one type. Saving
                            // it lets the contact lookup above find it next time.
                            personInfo_local = new PersonInfo();
                            personInfo_local.setName(userinfoTemp.getName());
                            personInfo_local.setJid(userinfoTemp.getJid());
                            personInfo_local.setProfileId(userinfoTemp.getProfileId());
                            personInfo_local.setHeadIconUrl(userinfoTemp.getAvatar());
                            personInfo_local.setTel(userinfoTemp.getPhoneNum());
                            personInfo_local.setType(userinfoTemp.getType());
                            personInfo_local.setNameSortKey1(userinfoTemp.getNameSortKey1());
                            personInfo_local.setNameSortKey2(userinfoTemp.getNameSortKey2());
                            personInfos.add(personInfo_local);
                            // 写入本地personinfo表中
                            ArrayList<PersonInfo> personInfos_temp = new ArrayList<PersonInfo>();
                            personInfos_temp.add(personInfo_local);
                            logger.info("testperson进入 updateWithProfileId personInfos_temp.size== ");
                            personInfoDaoImp.updateWithProfileId(personInfos_temp, null, null);
                        } else {
                            // 如果本地userinfo表里没有，创建一个新的userinfo
                            UserInfo newUserInfo = new UserInfo();
                            newUserInfo.setJid(jid_num);
                            // The profile id is the number before "@", e.g. 1001 for "1001@" plus
                            // the service name. The catches below take only UnloginException and
                            // AccountException, so a NumberFormatException from a non-numeric part
                            // propagates.
                            if (jid_num.contains("@")) {
                                newUserInfo.setProfileId(Long.parseLong(jid_num.substring(0, jid_num.indexOf("@"))));
                            }
                            userInfos.add(newUserInfo);
                        }
                    }
                }
                // 本地没有的用户，需要去服务器取头像等信息
                if (userInfos != null && userInfos.size() > 0) {
                    // 从接口获取非联系人名单
                    InteractService.getUserInfo(MainApplication.currentPerson.getJid(), GeneralManager.getServiceGroup(), userInfos, mContext, new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean success, Object data) {
                            ArrayList<PersonInfo> personInfos_temp = new ArrayList<PersonInfo>();
                            // Only users present in the local user table at this point are shown;
                            // the others are skipped.
                            List<UserInfo> newUsers = ((UserInfoResponse) data).getNewUserInfos();
                            if (newUsers != null && newUsers.size() > 0) {
                                PersonInfo personInfo_local;
                                for (UserInfo userInfo : newUsers) {
                                    UserInfo userinfo = userInfoDaoImp.getUserInfoByJid(userInfo.getJid());

                                    if (userinfo != null) {
                                        personInfo_local = new PersonInfo();
                                        personInfo_local.setName(userinfo.getName());
                                        personInfo_local.setJid(userinfo.getJid());
                                        personInfo_local.setProfileId(userinfo.getProfileId());
                                        personInfo_local.setHeadIconUrl(userinfo.getAvatar());
                                        personInfo_local.setTel(userinfo.getPhoneNum());
                                        personInfo_local.setType(userinfo.getType());
                                        personInfo_local.setNameSortKey1(userinfo.getNameSortKey1());
                                        personInfo_local.setNameSortKey2(userinfo.getNameSortKey2());
                                        personInfos_temp.add(personInfo_local);
                                        // 写入本地personinfo表中
                                        ArrayList<PersonInfo> personInfoList = new ArrayList<PersonInfo>();
                                        personInfoList.add(personInfo_local);
                                        logger.info("testperson进入 updateWithProfileId personInfos_temp.size== ");
                                        personInfoDaoImp.updateWithProfileId(personInfoList, null, null);
                                    }
                                }

                                if (personInfos_temp != null && personInfos_temp.size() > 0) {
                                    Message message = new Message();
                                    message.obj = personInfos_temp;
                                    message.what = GET_ITEM_PERSON;
                                    mBaseHandler.sendMessage(message);
                                }
                            } else {
                                // An empty or missing list of new users is reported as a failure,
                                // which still refreshes the list.
                                Message message = new Message();
                                message.what = GET_ITEM_PERSON_FAIL;
                                mBaseHandler.sendMessage(message);
                            }
                        }
                    });
                } else {
                    refreshUI();
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        // Runs in every case, including when no rows are stored, so the list and title show what
        // was found locally before any server reply.
        refreshUI();
    }

    private void initView() {
        notice_contactlistview = (ListView) findViewById(R.id.notice_contactlistview);
    }

    /** 监听用户信息变化 **/
    private BroadcastReceiver userInfoReceiver;

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        if (userInfoReceiver == null) {
            userInfoReceiver = new UserInfoNoticeReceiver() {
                @Override
                public void processData(List<UserInfo> infoList, List<UserInfo> invalidJids, List<UserInfo> failedList, boolean isDownloadHeadIcon) {
                    ArrayList<PersonInfo> personInfos_temp = new ArrayList<PersonInfo>();
                    ArrayList<PersonInfo> personInfoList = new ArrayList<PersonInfo>();
                    ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>();
                }
            };
        }
        // Registration pairs with unregisterReceivers, which clears the field so the next
        // registration builds a new receiver.
        registerReceiver(userInfoReceiver, new IntentFilter("com.alverio.torvodex.user_info_change"));
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        if (userInfoReceiver != null) {
            unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    /**
     * The title-bar back button and the hardware back key both end here, so both refresh person
     * names.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, not repeats from holding the key. False is returned for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

}
