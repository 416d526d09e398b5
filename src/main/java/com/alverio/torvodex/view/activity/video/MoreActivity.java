/*
 * Shows the full result list for one contact category and keyword, and returns the entry the user
 * taps. The searchType extra picks the title and the data source: 1 merges friends with person
 * records and can page more results from InteractService.searchProfile, 3 reads phone contacts,
 * and 4 reads recent contacts. Every source appends SelectContactBean items to searchBeans, which
 * is the list the adapter holds, and HANDLE_REFRESH_DATA redraws it. A tap, or a phone contact
 * confirmed through a 10010 result, ends the activity with RESULT_OK and the bean under
 * "selectContact"; the back button returns RESULT_CANCELED.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.video.MoreContactAdapter;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.bean.RecentContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity {

    /**
     * The only message code handled here; it redraws the whole adapter.
     */
    private static final int HANDLE_REFRESH_DATA = 1;

    /**
     * Defaults to 0 when the extra is absent. Type 0 gets an empty title and loads no rows.
     */
    private int searchType = 0;
    private String searchKeyword;

    private RecyclerView rvMoreContact;
    private MoreContactAdapter mMoreAdapter;
    private Button btnOk;

    /**
     * Shared by reference with mMoreAdapter, so it is only ever appended to, never replaced. The
     * server callback declares a local of the same name, which is why it writes through
     * MoreActivity.this.
     */
    private List<SelectContactBean> searchBeans = new ArrayList<>();

    /**
     * All five DAOs are fetched in one try block, so if one getInstance throws, that field and
     * every one after it stay null.
     */
    private MultiDaoImp multiDaoImp;
    private ChatMsgDaoImp chatMsgDaoImp;
    private FriendBeanDaoImp friendBeanDaoImp;
    private PersonInfoDaoImp personInfoDaoImp;
    private PhoneContactDaoImp phoneContactDaoImp;

    /**
     * Set before each server request and cleared in its callback, so a second scroll to the end
     * does not send an overlapping request.
     */
    private boolean isLoading = false;
    /**
     * Becomes true once a page returns null or fewer than pageSize items, after which scrolling
     * never requests more.
     */
    private boolean isNoMoreData = false;
    private int startIndex = 0;
    /**
     * startIndex is sent as a page number and goes up by one per successful response. For example,
     * after two successful responses it is 2 and the next request asks for page 2 of 15.
     */
    private int pageSize = 15;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleBaseMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_more);
        ActivityHelper.setupActivity(this);

        Intent intent = getIntent();
        // searchKeyword may be null when the extra is missing. It is passed unchanged to every
        // search below.
        searchType = intent.getIntExtra("searchType", 0);
        searchKeyword = intent.getStringExtra("searchKeyword");

        try {
            multiDaoImp = MultiDaoImp.getInstance(this);
            chatMsgDaoImp = ChatMsgDaoImp.getInstance(this);
            friendBeanDaoImp = FriendBeanDaoImp.getInstance(this);
            personInfoDaoImp = PersonInfoDaoImp.getInstance(this);
            phoneContactDaoImp = PhoneContactDaoImp.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
        initData();
    }

    private void initView() {
        initBaseView();

        String title = "";
        // Type 5 only sets a title: loadLocalData has no branch for it, so it starts with an empty
        // list.
        switch (searchType) {
            case 1:
                title = "联系人";
                break;
            case 3:
                title = "手机通讯录";
                break;
            case 4:
                title = "最近联系人";
                break;
            case 5:
                title = "选择联系人";
                break;
        }

        titleText.setText(title);
        showLeftTxtBtn(R.drawable.bg_back_selector);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        rvMoreContact = (RecyclerView) findViewById(R.id.rv_more_contact);
        rvMoreContact.setLayoutManager(linearLayoutManager);
        rvMoreContact.setHasFixedSize(true);
        rvMoreContact.setNestedScrollingEnabled(false);
        rvMoreContact.setFocusable(false);

        mMoreAdapter = new MoreContactAdapter(mContext, searchType, searchKeyword, searchBeans);
        mMoreAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.log("blue", "" + position);

                Intent intent = new Intent();
                // Returns the tapped bean itself to the caller as a Serializable extra.
                intent.putExtra("selectContact", (Serializable) searchBeans.get(position));
                mContext.setResult(RESULT_OK, intent);
                mContext.finish();
                CommonUtils.overrideSlideLeft(mContext);
            }
        });
        rvMoreContact.setAdapter(mMoreAdapter);

        // This is the scroll listener's end-of-list test, run once at setup, because no scroll
        // event fires until the user actually scrolls.
        if (rvMoreContact.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && linearLayoutManager.findLastVisibleItemPosition() == mMoreAdapter.getItemCount() - 1) {
            // 最后一个可见
            if (!isLoading && !isNoMoreData && searchType == 1) {
                // 加载新数据
                isLoading = true;
                LogUtil.log("BlueV3", "加载");
                loadServerData();
            }
        }

        // Requests the next server page when scrolling stops with the adapter's last item visible.
        // This happens only for type 1, with no request outstanding and more data still available.
        rvMoreContact.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                int lastItem = linearLayoutManager.findLastVisibleItemPosition();

                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItem == mMoreAdapter.getItemCount() - 1) {
                    // 最后一个可见
                    if (!isLoading && !isNoMoreData && searchType == 1) {
                        // 加载新数据
                        isLoading = true;
                        LogUtil.log("BlueV3", "加载");
                        loadServerData();
                    }
                }
            }
        });
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_REFRESH_DATA:
                mMoreAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 10010. The returned data carries the contact id and a mobile
        // number, and an empty id ends the handling.
        if (requestCode == 10010) {
            if (data != null) {
                String phoneContactMobile = data.getStringExtra("phoneContactMobile");
                String phoneContactId = data.getStringExtra("phoneContactId");
                if (TextUtils.isEmpty(phoneContactId))
                    return;
                // Looks only at phone-contact beans (checkType 3). The first bean with the same
                // contact id is marked checked, given the returned number and sent back as the
                // result. If nothing matches, the screen stays open.
                for (final SelectContactBean selectContactBean1 : searchBeans) {
                    if (selectContactBean1.getCheckType() != 3) {
                        continue;
                    }
                    if (phoneContactId.equals(selectContactBean1.getPhoneContact().getContactId())) {
                        selectContactBean1.setChecked(true);
                        selectContactBean1.getPhoneContact().setMobile(phoneContactMobile);
                        Intent intent = new Intent();
                        intent.putExtra("selectContact", selectContactBean1);
                        setResult(RESULT_OK, intent);
                        finish();
                        CommonUtils.overrideSlideLeft(this);
                        break;
                    }
                }
            }
        }
    }

    private void initData() {
        loadLocalData();
    }

    /**
     * Type 1 writes straight into searchBeans; types 3 and 4 collect into scBeans, which is
     * appended at the end.
     */
    private void loadLocalData() {
        List<SelectContactBean> scBeans = new ArrayList<>();
        switch (searchType) {
            case 1: // 联系人
                List<FriendBean> friendBeans = friendBeanDaoImp.searchWithLimit(searchKeyword, 0);
                List<PersonInfo> personInfos = personInfoDaoImp.searchWithLimit(searchKeyword, 0);
                if (friendBeans != null && friendBeans.size() > 0) {
                    for (int i = 0; i < friendBeans.size(); i++) {
                        FriendBean friendBean = friendBeans.get(i);
                        PersonInfo personInfo = new PersonInfo();
                        personInfo.setName(friendBean.getName());
                        personInfo.setSex(friendBean.getSex());
                        personInfo.setJid(friendBean.getJid());
                        personInfo.setProfileId(friendBean.getProfileId());
                        personInfo.setHeadIconUrl(friendBean.getHeadIconUrl());
                        personInfo.setMobile(friendBean.getMobile());
                        personInfo.setNameSortKey1(friendBean.getNameSortKey1());
                        personInfo.setNameSortKey2(friendBean.getNameSortKey2());
                        // Each friend is copied into a PersonInfo and skipped when personInfos
                        // already holds an equal one, so person records take priority. If
                        // personInfos is null, every friend is skipped. Kept friends are inserted
                        // at index 0, so friends A then B end up as [B, A, persons...].
                        if (personInfos == null || personInfos.contains(personInfo)) {
                            continue;
                        }
                        SelectContactBean scBean = new SelectContactBean();
                        scBean.setCheckType(1);
                        scBean.setPersonInfo(personInfo);
                        searchBeans.add(0, scBean);
                    }
                }
                if (personInfos != null && personInfos.size() > 0) {
                    for (PersonInfo base : personInfos) {
                        // Person records whose jid is "sec.y" are left out of the list.
                        if (TextUtils.equals(base.getJid(), "sec.y")) {
                            continue;
                        }
                        SelectContactBean scBean = new SelectContactBean();
                        scBean.setCheckType(1);
                        scBean.setPersonInfo(base);
                        searchBeans.add(scBean);
                    }
                }
                if (searchBeans.size() > 0) {
                    mHandler.sendEmptyMessage(HANDLE_REFRESH_DATA);
                }

                // With no local match, a loading dialog opens and the first server page is
                // requested, using startIndex 0.
                if (searchBeans.size() == 0) {
                    // 本地没数据，从服务器取
                    loadProgressDialog("加载中...");
                    loadServerData();
                }
                break;
            case 3: // 手机通讯录
                List<PhoneContact> phoneContacts = phoneContactDaoImp.searchWithLimit(searchKeyword, 0);
                if (phoneContacts != null && phoneContacts.size() > 0) {
                    multiDaoImp.getPhoneContactBeanByList(phoneContacts);
                    for (int i = 0; i < phoneContacts.size(); i++) {
                        SelectContactBean scBean = new SelectContactBean();
                        PhoneContact contact = phoneContacts.get(i);
                        scBean.setCheckType(3);
                        scBean.setPhoneContact(contact);
                        scBeans.add(scBean);
                    }
                }
                break;
            case 4: // 最近联系人
                // When the recent search is null or empty, the method returns early; nothing would
                // be appended anyway.
                List<RecentContactBean> recentContacts = chatMsgDaoImp.searchRecentContact(mContext, searchKeyword, 0);
                if (recentContacts != null && recentContacts.size() != 0) {
                    for (int i = 0; i < recentContacts.size(); i++) {
                        SelectContactBean scBean = new SelectContactBean();
                        scBean.setCheckType(4);
                        scBean.setPersonInfo(recentContacts.get(i).getPersonInfo());
                        scBeans.add(scBean);
                    }
                } else {
                    return;
                }
                break;
        }
        // For type 1, scBeans is still empty here because those rows were already added directly.
        searchBeans.addAll(scBeans);
    }

    /**
     * Asks searchProfile for page startIndex of pageSize results. On success, each PersonInfo is
     * wrapped as a type 1 bean and kept only if searchBeans has no equal bean, so rows already
     * found locally are not repeated. For example, a page of 9 with pageSize 15 adds up to 9 rows,
     * shows bottom type 2 and stops further loading.
     */
    private void loadServerData() {
        InteractService.searchProfile(searchKeyword, startIndex, pageSize, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object result) {
                List<SelectContactBean> scBeans = new ArrayList<>();

                if (success) {
                    List<PersonInfo> searchBeans = (List<PersonInfo>) result;
                    // A short or null page means the server has no more results, so the adapter
                    // footer switches and further scroll loads stop.
                    if (searchBeans == null || searchBeans.size() < pageSize) {
                        mMoreAdapter.setBottomType(2);
                        isNoMoreData = true;
                        LogUtil.log("BlueV3", "没有更多数据了");
                    }
                    // A null result adds nothing, but the shared cleanup below still runs.
                    if (result != null) {
                        for (int i = 0; i < searchBeans.size(); i++) {
                            SelectContactBean scBean = new SelectContactBean();
                            scBean.setCheckType(1);
                            scBean.setPersonInfo(searchBeans.get(i));
                            if (!MoreActivity.this.searchBeans.contains(scBean)) {
                                scBeans.add(scBean);
                            }
                        }
                    }
                }

                // This runs on failure too. The dialog is dismissed and isLoading is cleared;
                // startIndex advances only on success.
                MoreActivity.this.searchBeans.addAll(scBeans);
                mHandler.sendEmptyMessage(HANDLE_REFRESH_DATA);
                dismissProgressDialog();
                isLoading = false;
                if (success) {
                    startIndex++;
                }
            }
        });
    }

    @Override
    protected void HandleLeftNavBtn() {
        setResult(RESULT_CANCELED);
        finish();
        CommonUtils.overrideSlideLeft(this);
    }
}
