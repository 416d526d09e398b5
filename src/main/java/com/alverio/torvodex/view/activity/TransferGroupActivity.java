/*
 * Lets the user pick another member of a group chat and hand group ownership to them over XMPP. On
 * create, the group JID is read from the intent. Cached members are loaded and a server fetch of
 * the member list is started; its callback posts to mBaseHandler, and handleBaseMessage then
 * builds PersonInfo rows through initorgMembSumInfos. Missing profiles are filled from the local
 * user table and then from the server before the sorted list is shown. A confirmed row tap sends
 * an ownership packet on a pool thread, and the reply comes back through mHandle. A search box
 * filters the rows, and an A–Z sidebar scrolls them while a floating popup shows nearby letters.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.adapter.SelectPersonAdapter;
import com.alverio.torvodex.view.fragment.ContactFragment;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.RemindAllConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.TransferownerPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.response.GroupMembReponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.IQReplyFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Description: 转让群的联系人选择界面
 */
public class TransferGroupActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    public static final String KEY_JID = "jid";
    private ListView list_selectperson;
    public TextView tv_empty;
    private EditText edit_search;
    private LinearLayout ll_bg;
    private LinearLayout ll_search;
    private View remind_all;//提醒所有人
    private TextView tv_remind_numbers;//提醒所有人次数
    private SelectPersonAdapter adapter;
    private View mAtoZView;
    /**
     * Twenty-seven view ids, in the same order as the 27 labels in mAzStr.
     */
    private final int[] mAzId = {R.id.az01, R.id.az02, R.id.az03, R.id.az04, R.id.az05, R.id.az06,
            R.id.az07, R.id.az08, R.id.az09, R.id.az10, R.id.az11, R.id.az12, R.id.az13, R.id.az14,
            R.id.az15, R.id.az16, R.id.az17, R.id.az18, R.id.az19, R.id.az20, R.id.az21, R.id.az22,
            R.id.az23, R.id.az24, R.id.az25, R.id.az26, R.id.az27};
    /**
     * Index 0 is "#" and indexes 1 to 26 are A to Z; showUpLetter turns a touched letter into an
     * index here and reads its neighbours by offset, so every offset it uses must stay within
     * 0..26.
     */
    private final String[] mAzStr = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Taken from the tag of the sidebar child under the finger.
     */
    private String mCurrentLetter = "A";
    /**
     * Nine slots of the floating popup: slot 4 holds the current letter, slots 1 to 3 the letters
     * before it and slots 5 to 9 the letters after it, hidden where the alphabet runs out.
     */
    private TextView tv_content1;
    private TextView tv_content2;
    private TextView tv_content3;
    private TextView tv_content4;
    private TextView tv_content5;
    private TextView tv_content6;
    private TextView tv_content7;
    private TextView tv_content8;
    private TextView tv_content9;
    private LinearLayout mCurrentLetterView;
    /**
     * Assigned in initView; populateFastClick and onDestroy use it to add and remove the popup
     * overlay.
     */
    private WindowManager windowManager;
    /**
     * DisapearThread hides the popup only while this equals SCROLL_STATE_IDLE.
     */
    private int scrollState;
    /**
     * Position in mAzStr of the letter last touched.
     */
    public int now_index = 0;
    /**
     * View id of the sidebar letter currently drawn in the highlight colour; -100 means none has
     * been highlighted yet.
     */
    private int oldid = -100;
    /**
     * Reposted on every sidebar touch, so the popup hides 700 ms after the last touch rather than
     * the first.
     */
    private DisapearThread disapearThread = new DisapearThread();
    /**
     * Built on the activity's thread, so transferGroup's pool thread hands its outcome here: what
     * 0 carries an error description in obj, 1 means the transfer succeeded, 2 means the stanza
     * could not be sent.
     */
    private Handler mHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:  //错误

                    String errorText = (String) msg.obj;

                    mToast.show(errorText);
                    break;
                case 1:  //正确
                    // On success the caller gets Activity.RESULT_OK plus a "transfer" extra, and
                    // this screen closes.
                    loadOkProgressDialog("转让成功");
                    Intent it = new Intent();
                    it.putExtra("transfer", "OK,回传成功");
                    setResult(Activity.RESULT_OK, it);
                    finish();
                    break;
                case 2:
                    mToast.show("检查网络连接");
                    break;
            }
            return false;
        }
    });
    /**
     * Set on row tap before the confirm dialog, so the dialog text and the transfer use the same
     * person.
     */
    private PersonInfo tranPerson;//要转让群的联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initBaseView comes before titleText is used, and initView assigns
        // windowManager, which populateFastClick needs; the list view is also set by the time the
        // async member callback lands.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_group);
        ActivityHelper.setup(this);
        initBaseView();
        MainApplication.addActivity(this);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText("转让该群");
        initIntent();
        initView();
        // GetContacts does no background work; its onPostExecute posts UpdateUi, which wires the
        // sidebar touch handling.
        new GetContacts().execute();
        populateFastClick();
        initSystemCofig();
    }

    /**
     * Asks the server for the "atmax-count" setting; the remaining remind-all count is fetched
     * only after this reply, through HANDLER_REFRESH_ATMAX, so that count is computed against the
     * configured limit.
     */
    private void initSystemCofig() {
        InteractService.getSystemConfig(GeneralManager.getUserJid(), GeneralManager.getServiceSystemConfig(), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object response) {
                if (success && response != null && response instanceof SystemConfigPacket) {
                    SystemConfigPacket systemConfigPacket = (SystemConfigPacket) response;
                    HashMap<String, String> getHashMap = systemConfigPacket.getConfigValues();
                    // Cached settings live in prefs under "system_config"; a null read means
                    // nothing is saved yet, so an empty map is used.
                    HashMap<String, String> saveHashMap = (HashMap<String, String>) PrefsUtil.readObject(MainApplication.appContext, "system_config", "star_prefsname");
                    if (saveHashMap == null)
                        saveHashMap = new HashMap<>();
                    // Only replies with at most one entry go on; a larger map returns without
                    // caching or refreshing.
                    if (getHashMap.size() > 1) {
                        return;
                    }
                    for (String key : getHashMap.keySet()) {
                        // Prefs are rewritten only when the server value differs from the cached
                        // one.
                        if (!TextUtils.equals(getHashMap.get(key), saveHashMap.get(key))) {
                            saveHashMap.put(key, getHashMap.get(key));
                            PrefsUtil.saveObject(MainApplication.appContext, "system_config", saveHashMap, "star_prefsname");
                        }
                        // Only an all-digit value replaces the default limit of 10.
                        if (CommonUtils.isDigits(getHashMap.get(key)))
                            NUM_REMIND_ALL_SYSTEMCOFIG = Integer.parseInt(getHashMap.get(key));
                        // Sent once per entry, and so at most once given the size check above.
                        Message message = new Message();
                        message.what = HANDLER_REFRESH_ATMAX;
                        mBaseHandler.sendMessage(message);
                    }
                }
            }
        }, mContext, "atmax-count");
    }

    /**
     * Fetches how many remind-all uses this group has already counted and posts that number in
     * arg1 as GET_REMIND_ALL_NUMBERS. A blank groupJid skips the request.
     */
    private void initRemindAllNumbers() {
        if (CommonUtils.isBlank(groupJid)) {
            return;
        }
        InteractService.getRemindAllNumbers(groupJid, GeneralManager.getUserJid(), GeneralManager.getServiceGroupName(), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object response) {
                if (success && response != null && response instanceof RemindAllConferencePacket) {
                    RemindAllConferencePacket remindAllConferencePacket = (RemindAllConferencePacket) response;
                    int numbers = remindAllConferencePacket.getAtcount();
                    Message message = new Message();
                    message.arg1 = remindAllConferencePacket.getAtcount();
                    message.what = GET_REMIND_ALL_NUMBERS;
                    mBaseHandler.sendMessage(message);
                }
            }
        }, mContext);
    }

    /**
     * Inflates the letter popup once and adds it, hidden, as an overlay window. It is flagged not
     * touchable and not focusable, so finger moves over the sidebar still reach the sidebar. If
     * addView throws, the exception is dropped and the popup stays detached.
     */
    private void populateFastClick() {
        if (mCurrentLetterView == null) {
            mCurrentLetterView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.list_popup_char_hint, null);
            tv_content1 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num1);
            tv_content2 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num2);
            tv_content3 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num3);
            tv_content4 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num4);
            tv_content5 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num5);
            tv_content6 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num6);
            tv_content7 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num7);
            tv_content8 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num8);
            tv_content9 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num9);
            mCurrentLetterView.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            try {
                windowManager.addView(mCurrentLetterView, lp);
            } catch (Exception e) {
            }
        }
    }

    private void initView() {
        // Inflated with no parent; GET_REMIND_ALL_NUMBERS writes the remaining count into its
        // label.
        remind_all = LayoutInflater.from(mContext).inflate(R.layout.remind_all, null);
        tv_remind_numbers = (TextView) remind_all.findViewById(R.id.tv_remind_numbers);
        mAtoZView = findViewById(R.id.aazz);
        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        list_selectperson = (ListView) findViewById(R.id.list_selectperson);
        list_selectperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // The position indexes orgSearchPersonInfos, the list the adapter was built on, so
                // a tap on a filtered list still picks the person shown in that row.
                tranPerson = orgSearchPersonInfos.get(position);
                DialogUtil.showCommonDialog("你确定要将群主转让给 " + tranPerson.getName() + "?", "确定", "取消", mContext, new DialogUtil.SureCancelCallback() {

                    @Override
                    public void sure() {
                        transferGroup(tranPerson);
                    }

                    @Override
                    public void cancel() {
                    }
                });

            }
        });
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        edit_search = (EditText) findViewById(R.id.edit_search);
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        // Filtering runs on each edit, not on submit.
        edit_search.addTextChangedListener(new textEditChangedListener());
        // A touch on the background collapses the search box again.
        ll_bg.setOnTouchListener(this);
        ll_search.setOnClickListener(this);
    }

    /**
     * Builds an IQ with a single item giving the "owner" affiliation to the chosen JID. It
     * registers a listener for replies to that packet and then sends it, all on
     * ThreadPools.executor so the network call stays off the UI thread. The outcome reaches the UI
     * only through mHandle.
     */
    private void transferGroup(final PersonInfo tranPerson) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    List<Item> list = new ArrayList<>();
                    Item item = new Item();
                    item.setAffiliation("owner");
                    item.setMemberJid(tranPerson.getJid());
                    list.add(item);
                    final TransferownerPacket p = new TransferownerPacket(groupJid, "", GeneralManager.getServiceGroupName(), list);
                    final XMPPConnection coon = GeneralManager.getInstance().getConnection();
                    StanzaFilter filter = new IQReplyFilter(p, coon);
                    final StanzaListener listener = new StanzaListener() {
                        @Override
                        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                            // The listener removes itself first, so each request is handled by at
                            // most one reply.
                            coon.removeAsyncStanzaListener(this);

                            IQ iq = (IQ) packet;

                            String jid = null;
                            Message msg = new Message();
                            // An error reply produces a toast only when its error is an
                            // ErrorPacket; any other error type posts nothing.
                            if (iq.getType().equals(IQ.Type.error)) {
                                //收到错误响应
                                if (iq.getError() instanceof ErrorPacket) {
                                    final ErrorPacket e = (ErrorPacket) iq.getError();
                                    String content = e.getDesp();
                                    msg.what = 0;
                                    msg.obj = content;
                                    mHandle.sendMessage(msg);
                                }
                            } else if (iq instanceof TransferownerPacket) {
                                final TransferownerPacket data = (TransferownerPacket) iq;
                                jid = data.getRoomJid();

                                // Success is reported only when the reply names this same group; a
                                // reply for another room posts nothing.
                                if (!TextUtils.isEmpty(jid)) {
                                    if (TextUtils.equals(groupJid, jid)) {
                                        msg.what = 1;
                                        mHandle.sendMessage(msg);
                                    }
                                }
                            }


                        }
                    };
                    // The listener is registered before sending, so a reply that arrives quickly
                    // is not missed.
                    coon.addAsyncStanzaListener(listener, filter);
                    try {
                        coon.sendStanza(p);
                    } catch (SmackException.NotConnectedException e) {
                        // When sending fails, the listener is removed and the exception rethrown,
                        // so the outer catch posts what 2.
                        coon.removeAsyncStanzaListener(listener);
                        throw e;
                    }

                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    mHandle.sendMessage(msg);
                }
            }
        };
        ThreadPools.executor.execute(run);

    }

    /**
     * Filled from the "groupjid" intent extra in initIntent.
     */
    private String groupJid = "";
    /**
     * Member rows from the local table for groupJid; they are read again after the server member
     * fetch returns.
     */
    private List<GroupMember> groupMembers = new ArrayList();//群成员
    private static final int SHOW_GROUP_MEMBER_SUCESS = 2001;//成员加载成功
    private static final int SHOW_SEARCH_SUCESS = 2002;//查找成功
    private static final int SHOW_GROUP_ORGMEMBER_SUCESS = 2003;//组织内成员加载完毕

    private GroupChatsManager groupChatsManager;//创建讨论组管理类
    private String keyword = "";
    /**
     * Every candidate, sorted; an empty search restores the list from this one, and a search keeps
     * only JIDs found here.
     */
    private List<PersonInfo> personInfos = new ArrayList<>();
    /**
     * The list backing the adapter; search rewrites it in place.
     */
    private List<PersonInfo> orgSearchPersonInfos = new ArrayList<>();
    /**
     * Candidates as built by initorgMembSumInfos, copied into personInfos once complete.
     */
    private List<PersonInfo> group_personInfos = new ArrayList<>();
    private static final int GET_REMIND_ALL_NUMBERS = 2004;//获取提醒所有人剩余次数
    private static final int HANDLER_REFRESH_ATMAX = 2005;//刷新提醒所有人
    /**
     * Configured limit minus uses already counted.
     */
    private int num_remind_all = 0;//提醒所有人剩余次数
    /**
     * Default limit of 10, replaced by an all-digit server value.
     */
    private int NUM_REMIND_ALL_SYSTEMCOFIG = 10;//提醒所有人系统配置
    /**
     * These values match the what codes handled in mHandle: 0 error, 1 success, 2 send failure.
     */
    private final int RESULT_OK = 1;
    private final int RESULT_FAILED = 0;
    private final int NET_EXCEPTION = 2;

    private void initIntent() {
        Intent intent = getIntent();
        groupJid = intent.getStringExtra("groupjid");
        if (!CommonUtils.isBlank(groupJid)) {
            // Member loading starts only when a group JID was passed.
            loadGroupMembers(groupJid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
        if (mCurrentLetterView != null && windowManager != null) {
            try {
                // Views added through WindowManager are not removed with the activity's own
                // window, so the popup is removed here; a failure to remove is ignored.
                windowManager.removeView(mCurrentLetterView);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Person names are refreshed after the base back handling, on both the nav button and the
        // back key.
        CommonUtils.refreshPersonNames(mContext);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event runs the nav-button path, so a held key does not repeat it;
        // every key returns false and is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case SHOW_GROUP_MEMBER_SUCESS:
                try {
                    GroupMemberDaoImp groupMemberDaoImp = GroupMemberDaoImp.getInstance(mContext);
                    // Reads the member table again, since the server fetch may have written newer
                    // rows since loadGroupMembers first read it.
                    groupMembers = groupMemberDaoImp.getGroupMembById(groupJid);
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
                try {
                    initorgMembSumInfos();
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
                break;
            case SHOW_SEARCH_SUCESS:
                // An empty result hides the list and shows the empty label instead.
                if (orgSearchPersonInfos.size() > 0) {
                    list_selectperson.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                } else {
                    list_selectperson.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                }

                if (adapter != null) {
                    adapter.setData(keyword);
                }
                break;
            case SHOW_GROUP_ORGMEMBER_SUCESS://组织成员加载完成
                // Closes the loading dialog opened in loadGroupMembers, sorts the candidates,
                // appends them to the displayed list and attaches a new adapter over that list.
                dismissProgressDialog();
                personInfos.clear();
                personInfos.addAll(group_personInfos);
                personInfos = SortOrgSearchPersonInfo(personInfos);
                orgSearchPersonInfos.addAll(personInfos);
                adapter = new SelectPersonAdapter(orgSearchPersonInfos, mContext);
                list_selectperson.setAdapter(adapter);
                break;
            case GET_REMIND_ALL_NUMBERS:
                // Example: limit 10 and 3 used gives 7, shown with the 7 highlighted; if 12 were
                // used the result is -2, falls outside 0..10, and the label is left as it was.
                num_remind_all = NUM_REMIND_ALL_SYSTEMCOFIG - msg.arg1;
                if (num_remind_all >= 0 && num_remind_all <= NUM_REMIND_ALL_SYSTEMCOFIG)
                    tv_remind_numbers.setText(Html.fromHtml(CommonUtils.highlightRedHtml("剩余" + num_remind_all + "次", num_remind_all + "")));
                break;
            case HANDLER_REFRESH_ATMAX:
                initRemindAllNumbers();
                break;
        }
        return;
    }

    /**
     * Reads cached members, shows a loading dialog and asks the server for the member list. The
     * callback posts SHOW_GROUP_MEMBER_SUCESS whether or not the fetch succeeded, so cached
     * members are still shown after a failure.
     */
    private void loadGroupMembers(String groupJid) {
        try {
            GroupMemberDaoImp groupMemberDaoImp = GroupMemberDaoImp.getInstance(mContext);
            groupMembers = groupMemberDaoImp.getGroupMembById(groupJid);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        loadProgressDialog(getString(R.string.xlistview_header_hint_loading), true);
        groupChatsManager = GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(), this, GeneralManager.getUserJid());
        //获取群成员列表
        groupChatsManager.getGroupMembers(GeneralManager.getInstance().getConnection(), groupJid, this, false, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object response) {
                if (response instanceof GroupMembReponse) {
                    GroupMembReponse groupMembReponse = (GroupMembReponse) response;
                }
                mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBER_SUCESS);
            }
        });
    }

    /**
     * Turns member JIDs, minus the current user, into PersonInfo rows. It tries the person table
     * first, then the user table, then the server for any still missing. Each step posts
     * SHOW_GROUP_ORGMEMBER_SUCESS once it has done what it can; the server path posts from its
     * callback.
     */
    private void initorgMembSumInfos() throws UnloginException, AccountException {
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        UserInfoDaoImp userInfoDaoImp = UserInfoDaoImp.getInstance(mContext);
        PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
        List<String> orgMembJids = new ArrayList<>();
        group_personInfos.clear();
        // With no members, the method returns before posting any message.
        if (groupMembers == null || groupMembers.size() == 0) return;
        for (int i = 0; i < groupMembers.size(); i++) {
            // The current user is left out, since ownership is handed to someone else.
            if (!TextUtils.equals(groupMembers.get(i).getMemberJid(), GeneralManager.getUserJid())) {
                orgMembJids.add(groupMembers.get(i).getMemberJid());
            }
        }
        List<PersonInfo> infos = personInfoDaoImp.getAllPersonInfoByJids(orgMembJids);
        // A null lookup keeps the just-cleared list, so the code below never sees null here.
        group_personInfos = infos == null ? group_personInfos : infos;
        //如果本地其中用户的PersonInfo信息为空
        if (group_personInfos == null || group_personInfos.size() <= 0 || group_personInfos.size() < orgMembJids.size()) {
            List<String> positivePersonInfoJids = new ArrayList<>();
            List<String> nagetivePersonInfoJids = new ArrayList<>();
            // Missing JIDs are all member JIDs minus those found.
            nagetivePersonInfoJids.addAll(orgMembJids);
            for (PersonInfo personInfo : group_personInfos) {
                String jid = personInfo.getJid();
                positivePersonInfoJids.add(jid);
                nagetivePersonInfoJids.remove(jid);
            }
            // Each missing JID found in the user table is copied into a PersonInfo, added to the
            // list and written back to the person table.
            List<UserInfo> orgMembSumInfos_temp = userInfoDaoImp.getUserInfoByJids(nagetivePersonInfoJids);
            if (orgMembSumInfos_temp != null) {
                //将添加情况刷新到数据库
                for (UserInfo userInfo : orgMembSumInfos_temp) {
                    PersonInfo personInfo = new PersonInfo();
                    personInfo.setName(userInfo.getName());
                    personInfo.setJid(userInfo.getJid());
                    personInfo.setProfileId(userInfo.getProfileId());
                    personInfo.setHeadIconUrl(userInfo.getAvatar());
                    personInfo.setTel(userInfo.getPhoneNum());
                    personInfo.setType(userInfo.getType());
                    personInfo.setNameSortKey1(userInfo.getNameSortKey1());
                    personInfo.setNameSortKey2(userInfo.getNameSortKey2());
                    group_personInfos.add(personInfo);
                    List<PersonInfo> personInfos_temp = new ArrayList<>();
                    personInfos_temp.add(personInfo);
                    logger.info("testperson进入 updateWithProfileId personInfos_temp.size== ");
                    personInfoDaoImp.updateWithProfileId(personInfos_temp, null, null);//插入或更新人名簿的数据
                }
            }
            //如果PersonInfo信息还是为空，说明人名簿返回该人员信息为空，向服务器在次请求该用户信息
            positivePersonInfoJids.clear();
            nagetivePersonInfoJids.clear();
            nagetivePersonInfoJids.addAll(orgMembJids);
            for (PersonInfo personInfo : group_personInfos) {
                String jid = personInfo.getJid();
                positivePersonInfoJids.add(jid);
                nagetivePersonInfoJids.remove(jid);
            }
            // If every JID now has a row, the list is ready without a server round trip.
            if (positivePersonInfoJids.size() == orgMembJids.size()) {
                mBaseHandler.sendEmptyMessage(SHOW_GROUP_ORGMEMBER_SUCESS);
            } else {
                if (nagetivePersonInfoJids != null && nagetivePersonInfoJids.size() > 0) {
                    for (int i = 0; i < nagetivePersonInfoJids.size(); i++) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setJid(nagetivePersonInfoJids.get(i));
                        // The part before "@" is parsed as a numeric profile id; a JID whose local
                        // part is not a number is skipped and not requested.
                        String items[] = nagetivePersonInfoJids.get(i).split("@");
                        if (items.length > 0) {
                            try {
                                long profileId = Long.parseLong(items[0]);
                                userInfo.setProfileId(profileId);
                                userInfos.add(userInfo);
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                // Requests the still-missing profiles. The callback appends the new users to the
                // request list, then looks each one up in the user table and adds only those found
                // before posting completion.
                InteractService.getUserInfo(MainApplication.currentPerson.getJid(), GeneralManager.getServiceGroup(), userInfos, mContext, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object response) {
                        UserInfoResponse userInfoResponse = (UserInfoResponse) response;
                        List<UserInfo> newUserInfo_temp2 = userInfoResponse.getNewUserInfos();
                        if (newUserInfo_temp2 != null)
                            userInfos.addAll(newUserInfo_temp2);
                        for (UserInfo userInfo : userInfos) {
                            UserInfo userInfo_temp = userInfoDaoImp.getUserInfoByJid(userInfo.getJid());
                            if (userInfo_temp != null) {
                                PersonInfo personInfo = new PersonInfo();
                                personInfo.setName(userInfo_temp.getName());
                                personInfo.setJid(userInfo_temp.getJid());
                                personInfo.setProfileId(userInfo_temp.getProfileId());
                                personInfo.setHeadIconUrl(userInfo_temp.getAvatar());
                                personInfo.setTel(userInfo_temp.getPhoneNum());
                                personInfo.setType(userInfo_temp.getType());
                                personInfo.setNameSortKey1(userInfo_temp.getNameSortKey1());
                                personInfo.setNameSortKey2(userInfo_temp.getNameSortKey2());
                                group_personInfos.add(personInfo);
                                List<PersonInfo> personInfos_temp = new ArrayList<>();
                                personInfos_temp.add(personInfo);
                                logger.info("testperson进入 updateWithProfileId personInfos_temp.size== ");
                                personInfoDaoImp.updateWithProfileId(personInfos_temp, null, null);//插入或更新人名簿的数据
                            }
                        }
                        if (group_personInfos != null) {
                            int size = group_personInfos.size();
                        }
                        mBaseHandler.sendEmptyMessage(SHOW_GROUP_ORGMEMBER_SUCESS);
                    }
                });
            }
            userInfos.clear();

        } else {
            // 本地人数多于群成员数时，按 profileId 去重
            if (group_personInfos.size() != orgMembJids.size()) {
                for (int i = 0; i < group_personInfos.size(); i++) {
                    for (int j = group_personInfos.size() - 1; j > i; j--) {
                        if (group_personInfos.get(i).getProfileId() == group_personInfos.get(j).getProfileId()) {
                            group_personInfos.remove(j);
                        }
                    }
                }
            }
            mBaseHandler.sendEmptyMessage(SHOW_GROUP_ORGMEMBER_SUCESS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                ll_search.setVisibility(View.GONE);
                edit_search.setVisibility(View.VISIBLE);
                CommonUtils.getAppVersionName(mContext);
                edit_search.setFocusable(true);
                edit_search.setFocusableInTouchMode(true);
                edit_search.requestFocus();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ll_bg:
                edit_search.setFocusable(false);
                edit_search.setFocusableInTouchMode(false);
                edit_search.requestFocus();
                ll_search.setVisibility(View.VISIBLE);
                edit_search.setVisibility(View.GONE);
                CommonUtils.hideKeyboard(mContext, v);
                break;
        }
        return false;
    }

    /**
     * Fills a blank sort key from the name, drops null persons and empty keys, and groups the rest
     * by first character: ASCII digit, other, then Latin letter or CJK ideograph. The list is then
     * sorted with ContactFragment.ComparatorUser. Collections.sort is stable, so the grouping
     * decides the order only among entries the comparator ranks equal. The same list instance is
     * cleared, refilled and returned.
     */
    public List<PersonInfo> SortOrgSearchPersonInfo(List<PersonInfo> personInfos) {
        List<PersonInfo> letterPersonList = new ArrayList<PersonInfo>();
        List<PersonInfo> numPersonList = new ArrayList<PersonInfo>();
        List<PersonInfo> otherPersonList = new ArrayList<PersonInfo>();
        for (int i = 0; i < personInfos.size(); i++) {
            // 按名称首字符分组
            PersonInfo person = personInfos.get(i);
            if (person == null)
                continue;

            String nameSortKey1 = person.getNameSortKey1();
            if (CommonUtils.isBlank(nameSortKey1)) {
                String name = person.getName();
                person.setNameSortKey1(name);
                person.setNameSortKey2(name);
                nameSortKey1 = name;
            }

            char[] sortKey_array = nameSortKey1.toCharArray();
            if (sortKey_array.length <= 0) {
                continue;
            }
            char key = sortKey_array[0]; //名称首字符

            String keyStr = String.valueOf(key);
            if (keyStr.matches("[0-9]")) {
                numPersonList.add(personInfos.get(i));
                continue;
            }

            if (keyStr.matches("[a-z]") || keyStr.matches("[A-Z]") || keyStr.matches("[\\u4e00-\\u9fa5]")) {
                letterPersonList.add(personInfos.get(i));
            } else {
                otherPersonList.add(personInfos.get(i));
            }
        }

        personInfos.clear();
        personInfos.addAll(numPersonList);
        personInfos.addAll(otherPersonList);
        personInfos.addAll(letterPersonList);
        Collections.sort(personInfos, new ContactFragment.ComparatorUser());

        return personInfos;
    }

    /**
     * Has no background work; it only defers sidebar setup until after onCreate.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void a) {
            mHandle.post(new UpdateUi());
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }
    }

    private class UpdateUi implements Runnable {
        @Override
        public void run() {
            SetUPLetterNavio();
        }
    }

    /**
     * On DOWN or MOVE, finds the sidebar child whose hit rect contains the touch point and passes
     * it to showUpLetter. The event is consumed only when a child is hit; other actions return
     * false. The child count is read once, when the listener is attached.
     */
    public void SetUPLetterNavio() {

        mAtoZView = findViewById(R.id.aazz);
        final int count = ((LinearLayout) mAtoZView).getChildCount();
        mAtoZView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                boolean findit = false;
                Rect rect = new Rect();
                v.getHitRect(rect);
                if (event.getAction() != MotionEvent.ACTION_MOVE
                        && event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;
                for (int i = 0; i < count; i++) {
                    View layout = (View) ((ViewGroup) mAtoZView).getChildAt(i);
                    layout.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        showUpLetter(layout);
                        findit = true;
                        break;
                    }
                }

                return findit;

            }
        });

    }

    /**
     * Highlights the touched letter, works out its index, fills the popup slots around it,
     * restarts the hide timer and scrolls the list to the first matching row.
     */
    private void showUpLetter(View v) {

        mCurrentLetter = (String) v.getTag();
        // "#" jumps to the top and resets the old highlight's colour, but keeps oldid.
        if ("#".equals(mCurrentLetter)) {
            list_selectperson.setSelection(0);
            if (oldid != -100) {
                TextView old = (TextView) findViewById(oldid);
                old.setTextColor(getResources().getColor(R.color.contact_hint_text_bg));
            }
        } else {
            // The first letter only gets highlighted; later letters first reset the previous one.
            if (oldid == -100) {
                oldid = v.getId();
                TextView del = (TextView) findViewById(oldid);
                del.setTextColor(getResources().getColor(R.color.theme_red));

            } else {
                TextView old = (TextView) findViewById(oldid);
                old.setTextColor(getResources().getColor(R.color.contact_hint_text_bg));
                oldid = v.getId();
                TextView del = (TextView) findViewById(oldid);
                del.setTextColor(getResources().getColor(R.color.theme_red));
            }
        }

        // If the tag is not in mAzStr, now_index keeps its previous value.
        for (int i = 0; i < mAzStr.length; i++) {
            if (mCurrentLetter.equals(mAzStr[i])) {
                now_index = i;
            }
        }

        // The branches keep every offset inside mAzStr. Example, index 2 ("B"): slots 2 and 3 show
        // "#" and "A", slot 1 is hidden, and setAD puts B to G in slots 4 to 9.
        if (now_index == 2) {
            tv_content1.setVisibility(View.GONE);
            tv_content2.setVisibility(View.VISIBLE);
            tv_content3.setVisibility(View.VISIBLE);
            tv_content2.setText(mAzStr[now_index - 2]);
            tv_content2.setTextColor(CommonUtils.getThemeColor(3));
            tv_content3.setText(mAzStr[now_index - 1]);
            tv_content3.setTextColor(CommonUtils.getThemeColor(2));
            setAD();

        } else if (now_index == 1) {
            tv_content1.setVisibility(View.GONE);
            tv_content2.setVisibility(View.GONE);
            tv_content3.setVisibility(View.VISIBLE);
            tv_content3.setText(mAzStr[now_index - 1]);
            tv_content3.setTextColor(CommonUtils.getThemeColor(2));
            setAD();
        } else if (now_index == 0) {
            tv_content1.setVisibility(View.GONE);
            tv_content2.setVisibility(View.GONE);
            tv_content3.setVisibility(View.GONE);
            setAD();
        } else if (now_index == 26) {
            tv_content5.setVisibility(View.GONE);
            tv_content6.setVisibility(View.GONE);
            tv_content7.setVisibility(View.GONE);
            tv_content8.setVisibility(View.GONE);
            tv_content9.setVisibility(View.GONE);
            setSZ();

        } else if (now_index == 25) {
            tv_content5.setVisibility(View.VISIBLE);
            tv_content6.setVisibility(View.GONE);
            tv_content7.setVisibility(View.GONE);
            tv_content8.setVisibility(View.GONE);
            tv_content9.setVisibility(View.GONE);
            tv_content5.setText(mAzStr[now_index + 1]);
            tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            setSZ();
        } else if (now_index == 24) {
            tv_content5.setVisibility(View.VISIBLE);
            tv_content6.setVisibility(View.VISIBLE);
            tv_content7.setVisibility(View.GONE);
            tv_content8.setVisibility(View.GONE);
            tv_content9.setVisibility(View.GONE);
            tv_content5.setText(mAzStr[now_index + 1]);
            tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            tv_content6.setText(mAzStr[now_index + 2]);
            tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            setSZ();
        } else if (now_index == 23) {
            tv_content5.setVisibility(View.VISIBLE);
            tv_content6.setVisibility(View.VISIBLE);
            tv_content7.setVisibility(View.VISIBLE);
            tv_content8.setVisibility(View.GONE);
            tv_content9.setVisibility(View.GONE);
            tv_content5.setText(mAzStr[now_index + 1]);
            tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            tv_content6.setText(mAzStr[now_index + 2]);
            tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            tv_content7.setText(mAzStr[now_index + 3]);
            tv_content7.setTextColor(CommonUtils.getThemeColor(4));
            setSZ();
        } else if (now_index == 22) {
            tv_content5.setVisibility(View.VISIBLE);
            tv_content6.setVisibility(View.VISIBLE);
            tv_content7.setVisibility(View.VISIBLE);
            tv_content8.setVisibility(View.VISIBLE);
            tv_content9.setVisibility(View.GONE);
            tv_content5.setText(mAzStr[now_index + 1]);
            tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            tv_content6.setText(mAzStr[now_index + 2]);
            tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            tv_content7.setText(mAzStr[now_index + 3]);
            tv_content7.setTextColor(CommonUtils.getThemeColor(4));
            tv_content8.setText(mAzStr[now_index + 4]);
            tv_content8.setTextColor(CommonUtils.getThemeColor(5));
            setSZ();
        } else {
            tv_content1.setVisibility(View.VISIBLE);
            tv_content2.setVisibility(View.VISIBLE);
            tv_content3.setVisibility(View.VISIBLE);
            tv_content1.setText(mAzStr[now_index - 3]);
            tv_content1.setTextColor(CommonUtils.getThemeColor(4));
            tv_content2.setText(mAzStr[now_index - 2]);
            tv_content2.setTextColor(CommonUtils.getThemeColor(3));
            tv_content3.setText(mAzStr[now_index - 1]);
            tv_content3.setTextColor(CommonUtils.getThemeColor(2));
            setAD();
        }
        // Shows the popup and restarts the 700 ms hide timer.
        mCurrentLetterView.setVisibility(View.VISIBLE);
        mHandle.removeCallbacks(disapearThread);
        mHandle.postDelayed(disapearThread, 700);

        // No match (-1) leaves the list where it is.
        int section = binSearch(mCurrentLetter);
        if (section != -1) {
            list_selectperson.setSelection(section);
        }
    }


    /**
     * Scans the displayed list in order and returns the first position whose sort key has an index
     * letter matching, ignoring case. "#" never matches, so it gives -1. Example: "c" with the
     * first "C" row at position 4 gives 4.
     */
    private int binSearch(String letter) {

        int len = orgSearchPersonInfos.size();
        for (int i = 0; i < len; i++) {

            PersonInfo personInfo = orgSearchPersonInfos.get(i);
            String pinyin = personInfo.getNameSortKey1();

            String first_alpha = CommonUtils.getIndexLetter(pinyin);
            // A blank index letter becomes an empty string, which never equals a letter.
            String pinyin__ = "" +  ((CommonUtils.isBlank(first_alpha)) ? ""
                    : first_alpha.charAt(0));
            if (!letter.equals("#") && letter.equalsIgnoreCase(pinyin__)) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Fills slots 1 to 4 with the three letters before the current one and the current letter
     * itself; used where fewer than five letters follow, so now_index must be at least 3.
     */
    private void setSZ() {
        tv_content1.setVisibility(View.VISIBLE);
        tv_content2.setVisibility(View.VISIBLE);
        tv_content3.setVisibility(View.VISIBLE);
        tv_content4.setVisibility(View.VISIBLE);
        tv_content1.setText(mAzStr[now_index - 3]);
        // The colour argument grows with the distance from the current letter, which is drawn
        // white.
        tv_content1.setTextColor(CommonUtils.getThemeColor(4));
        tv_content2.setText(mAzStr[now_index - 2]);
        tv_content2.setTextColor(CommonUtils.getThemeColor(3));
        tv_content3.setText(mAzStr[now_index - 1]);
        tv_content3.setTextColor(CommonUtils.getThemeColor(2));
        tv_content4.setText(mAzStr[now_index]);
        tv_content4.setTextColor(Color.WHITE);
    }

    /**
     * Fills slots 4 to 9 with the current letter and the five after it, so now_index must be at
     * most 21.
     */
    private void setAD() {
        tv_content4.setVisibility(View.VISIBLE);
        tv_content5.setVisibility(View.VISIBLE);
        tv_content6.setVisibility(View.VISIBLE);
        tv_content7.setVisibility(View.VISIBLE);
        tv_content8.setVisibility(View.VISIBLE);
        tv_content9.setVisibility(View.VISIBLE);
        tv_content4.setText(mAzStr[now_index]);
        tv_content4.setTextColor(Color.WHITE);
        tv_content5.setText(mAzStr[now_index + 1]);
        tv_content5.setTextColor(CommonUtils.getThemeColor(2));
        tv_content6.setText(mAzStr[now_index + 2]);
        tv_content6.setTextColor(CommonUtils.getThemeColor(3));
        tv_content7.setText(mAzStr[now_index + 3]);
        tv_content7.setTextColor(CommonUtils.getThemeColor(4));
        tv_content8.setText(mAzStr[now_index + 4]);
        tv_content8.setTextColor(CommonUtils.getThemeColor(5));
        tv_content9.setText(mAzStr[now_index + 5]);
        tv_content9.setTextColor(CommonUtils.getThemeColor(6));
    }

    /**
     * Posted with a delay by showUpLetter to hide the popup.
     */
    private class DisapearThread implements Runnable {

        @Override
        public void run() {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                mCurrentLetterView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Rebuilds orgSearchPersonInfos on each edit and then posts SHOW_SEARCH_SUCESS. Blank text
     * restores every candidate. Other text searches the person table and keeps only hits whose JID
     * is among the candidates. If the lookup throws, the list stays cleared and no message is
     * posted.
     */
    private class textEditChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            keyword = s.toString();
            orgSearchPersonInfos.clear();
            if (CommonUtils.isBlank(keyword)) {
                orgSearchPersonInfos.addAll(personInfos);
                mBaseHandler.sendEmptyMessage(SHOW_SEARCH_SUCESS);
            } else {
                try {
                    PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
                    List<PersonInfo> tempList = personInfoDaoImp.searchWithLimit(keyword, 0);

                    if (tempList != null) {
                        for (int i = 0; i < tempList.size(); i++) {  //全局查出的数据
                            for (int j = 0; j < personInfos.size(); j++) {   //组织架构查出的数据
                                // The hit object is added, not the matching candidate, and a JID
                                // repeated among the candidates would be added once per match.
                                if (tempList.get(i).getJid().equals(personInfos.get(j).getJid())) {
                                    orgSearchPersonInfos.add(tempList.get(i));
                                }
                            }
                        }
                    }
                    mBaseHandler.sendEmptyMessage(SHOW_SEARCH_SUCESS);
                } catch (UnloginException e1) {
                    e1.printStackTrace();
                } catch (AccountException e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }
}
