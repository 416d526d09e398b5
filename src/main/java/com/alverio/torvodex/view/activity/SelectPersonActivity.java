/*
 * Lets the user pick one member of a group chat, or the whole group, and returns the chosen JID to
 * the caller under KEY_JID. The group comes from the "groupjid" extra. Members are read from the
 * local database and requested from the server, and initorgMembSumInfos turns them into person
 * rows, fetching missing profiles if needed, before SHOW_GROUP_ORGMEMBER_SUCESS fills the list. A
 * search box filters those rows, and a touchable A–Z sidebar scrolls them while a floating
 * nine-slot hint shows nearby letters. A fetched config value minus a fetched usage count gives
 * the remaining whole-group reminders shown in the header row.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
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
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.RemindAllConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.response.GroupMembReponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SelectPersonActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * The message codes 2001–2005 in this class are the what values switched on in
     * handleBaseMessage. They chain the asynchronous steps: members fetched (2001), search done
     * (2002), person rows ready (2003), usage count received (2004) and config read (2005).
     */
    private static final int SHOW_GROUP_MEMBER_SUCESS = 2001;
    private EditText edit_search;
    private View mAtoZView;
    private int scrollState;
    private LinearLayout ll_bg;
    private GroupChatsManager groupChatsManager;
    private WindowManager windowManager;

    /**
     * Result extra key for the chosen member's JID, or "all@y" when the header row is picked.
     */
    public static final String KEY_JID = "jid";

    private final int[] mAzId = new int[]{R.id.az01, R.id.az02, R.id.az03, R.id.az04, R.id.az05, R.id.az06, R.id.az07,
            R.id.az08, R.id.az09, R.id.az10, R.id.az11, R.id.az12, R.id.az13, R.id.az14, R.id.az15, R.id.az16, R.id.az17,
            R.id.az18, R.id.az19, R.id.az20, R.id.az21, R.id.az22, R.id.az23, R.id.az24, R.id.az25, R.id.az26, R.id.az27};

    /**
     * Sidebar letters in order. showUpLetter sets now_index to a position here, 0 for "#" and 1–26
     * for A–Z, and the hint slots read their letters by offset from it.
     */
    private final String[] mAzStr = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Tag of the last touched sidebar child; binSearch matches row index letters against it.
     */
    private String mCurrentLetter = "A";
    public int now_index = 0;
    /**
     * -100 means no sidebar letter has been highlighted yet. Otherwise it holds the view id of the
     * red letter, which is reset to the hint color when another letter is touched.
     */
    private int oldid = -100;
    /**
     * Nine slots of the floating hint: slot 4 shows the touched letter, slots 1–3 the three before
     * it and slots 5–9 the five after it, with unused slots hidden near either end.
     */
    private TextView tv_content1, tv_content2, tv_content3, tv_content4, tv_content5, tv_content6,
            tv_content7, tv_content8, tv_content9;
    private LinearLayout mCurrentLetterView;

    /**
     * One shared instance, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private DisapearThread disapearThread = new DisapearThread();
    /**
     * Its callback handles no codes and returns false. The handler is only used to post runnables
     * (UpdateUi and the delayed hide) on the thread that created the activity.
     */
    private Handler mHandle = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }

            return false;
        }
    });
    private ListView list_selectperson;
    public TextView tv_empty;
    private SelectPersonAdapter adapter;
    private TextView tv_remind_numbers;
    private View remind_all;
    private final static int HANDLER_REFRESH_ATMAX = 2005;
    private final static int GET_REMIND_ALL_NUMBERS = 2004;

    /**
     * Rebuilds orgSearchPersonInfos from the full personInfos on every edit, not from the previous
     * result, so deleting characters widens the match again.
     */
    private class textEditChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString();
            // orgSearchPersonInfos is the same list object that is passed to the adapter
            // constructor and used for row clicks, so it is refilled in place rather than
            // replaced.
            orgSearchPersonInfos.clear();
            // A blank keyword restores every member.
            if (CommonUtils.isBlank(keyword)) {
                orgSearchPersonInfos.addAll(personInfos);
                mBaseHandler.sendEmptyMessage(SHOW_SEARCH_SUCESS);
            } else {
                // fields are compared in lower case, so the keyword is too
                String lowerKeyword = keyword.toLowerCase();
                // A person is kept if the name, the mobile or either sort key contains the
                // keyword, and null fields are skipped. For example, the keyword "li" keeps a
                // person named "Lily" even if the mobile field is null. The add flag stops a
                // person who matches several fields from being added more than once.
                for (int i = 0; i < personInfos.size(); i++) {
                    PersonInfo personInfo = personInfos.get(i);
                    boolean add = false;
                    if (personInfo.getName() != null && personInfo.getName().toLowerCase().contains(lowerKeyword)) {
                        add = true;
                    }
                    if (personInfo.getMobile() != null && personInfo.getMobile().toLowerCase().contains(lowerKeyword)) {
                        add = true;
                    }
                    if (personInfo.getNameSortKey1() != null && personInfo.getNameSortKey1().toLowerCase().contains(lowerKeyword)) {
                        add = true;
                    }
                    if (personInfo.getNameSortKey2() != null && personInfo.getNameSortKey2().toLowerCase().contains(lowerKeyword)) {
                        add = true;
                    }
                    if (add) {
                        orgSearchPersonInfos.add(personInfo);
                    }
                }
                mBaseHandler.sendEmptyMessage(SHOW_SEARCH_SUCESS);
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
     * Full member list, ordered by SortOrgSearchPersonInfo; searches filter from it.
     */
    private List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
    /**
     * Rows currently listed. List position p (p ≥ 1) maps to index p − 1 here because the header
     * row takes position 0.
     */
    private List<PersonInfo> orgSearchPersonInfos = new ArrayList<PersonInfo>();
    private String keyword = "";
    private final static int SHOW_SEARCH_SUCESS = 2002;
    /**
     * Read from the "groupjid" extra. When blank, no members are loaded and no usage count is
     * requested.
     */
    private String groupJid = "";
    private List<GroupMember> groupMembers = new ArrayList<GroupMember>();
    private final static int SHOW_GROUP_ORGMEMBER_SUCESS = 2003;
    /**
     * Working list that initorgMembSumInfos and UserInfoResultListener fill;
     * SHOW_GROUP_ORGMEMBER_SUCESS copies it into personInfos.
     */
    private List<PersonInfo> group_personInfos = new ArrayList<>();
    /**
     * Whole-group reminders left. It starts at 0, so picking the header row shows the toast until
     * GET_REMIND_ALL_NUMBERS sets a positive value.
     */
    private int num_remind_all = 0;
    /**
     * Monthly limit, 10 unless the "atmax-count" config returns a digit string.
     */
    private int NUM_REMIND_ALL_SYSTEMCOFIG = 10;
    private LinearLayout ll_search;

    /**
     * Ignores both the success flag and the payload, so the member list is re-read from the local
     * database even when the server request fails.
     */
    class GroupMembersResultListener implements InteractService.OnInteractListener {
        GroupMembersResultListener() {
        }

        public void onResult(boolean success, Object ob) {
            if (ob instanceof GroupMembReponse) {
                GroupMembReponse response = (GroupMembReponse) ob;
            }
            SelectPersonActivity.this.mBaseHandler.sendEmptyMessage(SelectPersonActivity.SHOW_GROUP_MEMBER_SUCESS);
        }
    }

    /**
     * Completes the remote fallback of initorgMembSumInfos. It receives the same request list,
     * DAOs and result list that initorgMembSumInfos used.
     */
    class UserInfoResultListener implements InteractService.OnInteractListener {
        final UserInfoDaoImp dao;
        final PersonInfoDaoImp personInfoDaoImp;
        final List<UserInfo> userInfos;

        UserInfoResultListener(List<UserInfo> list, UserInfoDaoImp userInfoDaoImp, PersonInfoDaoImp personInfoDaoImp) {
            this.userInfos = list;
            this.dao = userInfoDaoImp;
            this.personInfoDaoImp = personInfoDaoImp;
        }

        /**
         * Adds the returned user infos to the request list and then looks up each JID in the local
         * UserInfo table. A JID with no local row is skipped. Each found user becomes a PersonInfo
         * that is appended to group_personInfos and stored on its own through updateWithProfileId.
         */
        public void onResult(boolean success, Object ob) {
            List<UserInfo> infos = ((UserInfoResponse) ob).getNewUserInfos();
            if (infos != null) {
                this.userInfos.addAll(infos);
            }
            for (UserInfo ui : this.userInfos) {
                UserInfo userInfo = this.dao.getUserInfoByJid(ui.getJid());
                if (userInfo != null) {
                    PersonInfo personInfo = new PersonInfo();
                    personInfo.setName(userInfo.getName());
                    personInfo.setJid(userInfo.getJid());
                    personInfo.setProfileId(userInfo.getProfileId());
                    personInfo.setHeadIconUrl(userInfo.getAvatar());
                    personInfo.setTel(userInfo.getPhoneNum());
                    personInfo.setType(userInfo.getType());
                    personInfo.setNameSortKey1(userInfo.getNameSortKey1());
                    personInfo.setNameSortKey2(userInfo.getNameSortKey2());
                    SelectPersonActivity.this.group_personInfos.add(personInfo);
                    ArrayList<PersonInfo> infos2 = new ArrayList<PersonInfo>();
                    infos2.add(personInfo);
                    SelectPersonActivity.this.logger.info("testperson进入 updateWithProfileId  ");
                    this.personInfoDaoImp.updateWithProfileId(infos2, null, null);
                }
            }
            if (SelectPersonActivity.this.group_personInfos != null) {
                SelectPersonActivity.this.group_personInfos.size();
            }
            // Sent after the loop whether or not any rows were added, so the progress dialog is
            // closed and the list is built in every case.
            SelectPersonActivity.this.mBaseHandler.sendEmptyMessage(SelectPersonActivity.SHOW_GROUP_ORGMEMBER_SUCESS);
        }
    }

    /**
     * Posted 700 ms after each sidebar touch. Each touch cancels the previous post, so the hint
     * hides 700 ms after the last touch.
     */
    private class DisapearThread implements Runnable {
        private DisapearThread() {
        }

        public void run() {
            // Hides the hint only while scrollState is 0. Otherwise the hint stays visible.
            if (SelectPersonActivity.this.scrollState == 0) {
                SelectPersonActivity.this.mCurrentLetterView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Attaches the sidebar touch listener through SetUPLetterNavio.
     */
    private class UpdateUi implements Runnable {
        private UpdateUi() {
        }

        public void run() {
            SelectPersonActivity.this.SetUPLetterNavio();
        }
    }

    /**
     * The background step does no work. onPostExecute runs on the main thread after onCreate has
     * returned, so the sidebar listener is attached once the content view and list exist.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        private GetContacts() {
        }

        protected Void doInBackground(Void... params) {
            return null;
        }

        protected void onPostExecute(Void result) {
            SelectPersonActivity.this.mHandle.post(new UpdateUi());
        }
    }

    /**
     * The order matters: initView obtains windowManager, which populateFastClick needs. If
     * populateFastClick ran first, addView would throw, the exception would be caught, and the
     * hint window would never be attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_person);
        ActivityHelper.init(this);
        initBaseView();
        MainApplication.addActivity(this);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        this.titleText.setText(getString(R.string.select_person));
        // Starts loading members, which shows a progress dialog that SHOW_GROUP_ORGMEMBER_SUCESS
        // dismisses.
        initIntent();
        initView();
        new GetContacts().execute(new Void[0]);
        populateFastClick();
        // The usage-count request waits for this config reply (HANDLER_REFRESH_ATMAX triggers
        // initRemindAllNumbers), so the remaining count is computed against the configured limit.
        initSystemCofig();
    }

    /**
     * Requests the "atmax-count" system setting, merges it into the map stored in preferences
     * under "system_config" and adopts a digit value as the reminder limit.
     */
    private void initSystemCofig() {
        InteractService.getSystemConfig(GeneralManager.getUserJid(), GeneralManager.getServiceSystemConfig(), new InteractService.OnInteractListener() {
            public void onResult(boolean success, Object ob) {
                if (success && ob != null && (ob instanceof SystemConfigPacket)) {
                    HashMap configValues = ((SystemConfigPacket) ob).getConfigValues();
                    // Starts from the stored map, or from an empty one, so only keys whose values
                    // differ are written back.
                    HashMap preMap = (HashMap) PrefsUtil.readObject(MainApplication.appContext, "system_config", "star_prefsname");
                    if (preMap == null) {
                        preMap = new HashMap();
                    }
                    // A reply with more than one entry is dropped: nothing is saved and no refresh
                    // is sent.
                    if (configValues.size() > 1) {
                        return;
                    }
                    for (String key : (Set<String>) configValues.keySet()) {
                        if (!TextUtils.equals((CharSequence) configValues.get(key), (CharSequence) preMap.get(key))) {
                            preMap.put(key, configValues.get(key));
                            PrefsUtil.saveObject(MainApplication.appContext, "system_config", preMap, "star_prefsname");
                        }
                        // For example, a value of "20" sets the limit to 20. A non-digit value
                        // keeps the previous limit, but the refresh below is still sent.
                        if (CommonUtils.isDigits((String) configValues.get(key))) {
                            SelectPersonActivity.this.NUM_REMIND_ALL_SYSTEMCOFIG = Integer.parseInt((String) configValues.get(key));
                        }
                        // Sent once per key, which with at most one entry means one usage-count
                        // request per reply.
                        Message message = new Message();
                        message.what = HANDLER_REFRESH_ATMAX;
                        SelectPersonActivity.this.mBaseHandler.sendMessage(message);
                    }
                }
            }
        }, this.mContext, "atmax-count");
    }

    /**
     * Asks the server how many whole-group reminders this user has already sent in the group. The
     * count travels to handleBaseMessage in arg1.
     */
    private void initRemindAllNumbers() {
        if (!CommonUtils.isBlank(this.groupJid)) {
            InteractService.getRemindAllNumbers(this.groupJid, GeneralManager.getUserJid(), GeneralManager.getServiceGroupName(), new InteractService.OnInteractListener() {
                public void onResult(boolean success, Object ob) {
                    if (success && ob != null && (ob instanceof RemindAllConferencePacket)) {
                        RemindAllConferencePacket rac = (RemindAllConferencePacket) ob;
                        rac.getAtcount();
                        Message message = new Message();
                        message.arg1 = rac.getAtcount();
                        message.what = SelectPersonActivity.GET_REMIND_ALL_NUMBERS;
                        SelectPersonActivity.this.mBaseHandler.sendMessage(message);
                    }
                }
            }, this.mContext);
        }
    }

    /**
     * Inflates the nine-slot hint once and adds it to the window manager as a separate
     * non-focusable overlay above the activity. The null check keeps a second call from adding a
     * second window.
     */
    private void populateFastClick() {
        if (this.mCurrentLetterView == null) {
            this.mCurrentLetterView = (LinearLayout) LayoutInflater.from(this.mContext).inflate(R.layout.list_popup_char_hint, null);
            this.tv_content1 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num1);
            this.tv_content2 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num2);
            this.tv_content3 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num3);
            this.tv_content4 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num4);
            this.tv_content5 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num5);
            this.tv_content6 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num6);
            this.tv_content7 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num7);
            this.tv_content8 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num8);
            this.tv_content9 = (TextView) this.mCurrentLetterView.findViewById(R.id.tv_num9);
            this.mCurrentLetterView.setVisibility(View.INVISIBLE);
            // The flags keep the floating hint from ever taking focus or touches from the list
            // beneath it.
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            try {
                this.windowManager.addView(this.mCurrentLetterView, mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the header row, the list, the click handling and the search box. The list adapter is
     * set later, once the member rows are ready.
     */
    private void initView() {

        this.remind_all = LayoutInflater.from(this.mContext).inflate(R.layout.remind_all, null);
        this.tv_remind_numbers = (TextView) this.remind_all.findViewById(R.id.tv_remind_numbers);
        this.mAtoZView = findViewById(R.id.aazz);
        // Must be set before populateFastClick runs, because that method adds the hint window
        // through it.
        this.windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        this.tv_empty = (TextView) findViewById(R.id.tv_empty);
        this.list_selectperson = (ListView) findViewById(R.id.list_selectperson);
        // The header is added before any adapter is set, which ListView requires on older Android
        // versions. It makes position 0 the "remind all" row.
        this.list_selectperson.addHeaderView(this.remind_all);
        this.list_selectperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // The header row returns the group-wide JID only while uses remain. Otherwise a
                // toast is shown and the screen stays open.
                if (position == 0) {
                    if (SelectPersonActivity.this.num_remind_all > 0) {
                        intent = new Intent();
                        intent.putExtra(SelectPersonActivity.KEY_JID, "all@y");
                        SelectPersonActivity.this.setResult(RESULT_OK, intent);
                        SelectPersonActivity.this.finish();
                        CommonUtils.refreshPersonNames(SelectPersonActivity.this.mContext);
                        return;
                    }
                    Toast.makeText(MainApplication.appContext, "您使用的次数已用完，请下个月可以继续使用该功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent();
                // Data rows are offset by one for the header, so position 3 returns the JID at
                // orgSearchPersonInfos index 2.
                intent.putExtra(SelectPersonActivity.KEY_JID, "" + SelectPersonActivity.this.orgSearchPersonInfos.get(position - 1).getJid());
                SelectPersonActivity.this.setResult(RESULT_OK, intent);
                SelectPersonActivity.this.finish();
                CommonUtils.refreshPersonNames(SelectPersonActivity.this.mContext);
            }
        });
        this.ll_search = (LinearLayout) findViewById(R.id.ll_search);
        this.edit_search = (EditText) findViewById(R.id.edit_search);
        this.ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        this.edit_search.addTextChangedListener(new textEditChangedListener());
        this.ll_bg.setOnTouchListener(this);
        // Tapping the search bar swaps in the edit box (onClick), and touching the background
        // swaps it back (onTouch).
        this.ll_search.setOnClickListener(this);
    }

    private void initIntent() {
        // May be null or blank, in which case loadGroupMembers is skipped and the list stays
        // unset.
        this.groupJid = getIntent().getStringExtra("groupjid");
        if (!CommonUtils.isBlank(this.groupJid)) {
            loadGroupMembers(this.groupJid);
        }
    }

    protected void onDestroy() {
        // Cancels any pending hide so it does not run against a view that is about to leave the
        // window.
        this.mHandle.removeCallbacks(this.disapearThread);
        // getParent is non-null only while the overlay is attached. This check stops removeView
        // from being called on a hint that was never added.
        if (this.mCurrentLetterView != null && this.mCurrentLetterView.getParent() != null) {
            try {
                this.windowManager.removeView(this.mCurrentLetterView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    /**
     * Every way out (back key, left button or a row pick) calls refreshPersonNames after leaving.
     */
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(this.mContext);
    }

    /**
     * The repeat-count check runs the back handling once per press, not on auto-repeats. The
     * event is not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            // Toggles between the list and the empty text by the filtered size. Before the member
            // rows are ready the adapter is null, so only the visibility changes.
            case SHOW_SEARCH_SUCESS:
                if (this.orgSearchPersonInfos.size() > 0) {
                    this.list_selectperson.setVisibility(View.VISIBLE);
                    this.tv_empty.setVisibility(View.GONE);
                } else {
                    this.list_selectperson.setVisibility(View.GONE);
                    this.tv_empty.setVisibility(View.VISIBLE);
                }
                if (this.adapter != null) {
                    this.adapter.setData(this.keyword);
                }
                break;
            case HANDLER_REFRESH_ATMAX:
                initRemindAllNumbers();
                break;
            case GET_REMIND_ALL_NUMBERS:
                // Remaining uses are the limit minus the used count. For example, a limit of 10
                // and 3 used gives 7, shown as a highlighted "7".
                this.num_remind_all = this.NUM_REMIND_ALL_SYSTEMCOFIG - msg.arg1;
                // Out-of-range results leave the old text in place. If more than the limit were
                // used, for example 12 of 10, num_remind_all becomes −2, so the header row is
                // refused.
                if (this.num_remind_all >= 0 && this.num_remind_all <= this.NUM_REMIND_ALL_SYSTEMCOFIG) {
                    this.tv_remind_numbers.setText(Html.fromHtml(CommonUtils.highlightRedHtml("剩余" + this.num_remind_all + "次", this.num_remind_all + "")));
                    break;
                }
                break;
            // Re-reads members from the local database, which the server fetch is expected to have
            // updated, and then resolves them to person rows. Both DAO failures are only printed.
            case SHOW_GROUP_MEMBER_SUCESS:
                try {
                    this.groupMembers = GroupMemberDaoImp.getInstance(this.mContext).getGroupMembById(this.groupJid);
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e2) {
                    e2.printStackTrace();
                }
                try {
                    initorgMembSumInfos();
                    return;
                } catch (UnloginException e) {
                    e.printStackTrace();
                    return;
                } catch (AccountException e22) {
                    e22.printStackTrace();
                    return;
                }
            // Final step of loading: it closes the progress dialog, sorts the rows and binds a new
            // adapter over orgSearchPersonInfos.
            case SHOW_GROUP_ORGMEMBER_SUCESS:
                dismissProgressDialog();
                this.personInfos.clear();
                this.personInfos.addAll(this.group_personInfos);
                // SortOrgSearchPersonInfo sorts the list in place and returns the same list.
                this.personInfos = SortOrgSearchPersonInfo(this.personInfos);
                this.orgSearchPersonInfos.addAll(this.personInfos);
                this.adapter = new SelectPersonAdapter(this.orgSearchPersonInfos, this.mContext);
                this.list_selectperson.setAdapter(this.adapter);
                break;
            default:
                break;
        }
    }

    /**
     * Reads cached members, shows the loading dialog and asks the server for the member list. The
     * reply goes to GroupMembersResultListener, which triggers SHOW_GROUP_MEMBER_SUCESS.
     */
    private void loadGroupMembers(String groupId) {
        try {
            this.groupMembers = GroupMemberDaoImp.getInstance(this.mContext).getGroupMembById(groupId);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e2) {
            e2.printStackTrace();
        }
        List<GroupMember> allgroupMember = this.groupMembers;
        loadProgressDialog(getString(R.string.xlistview_header_hint_loading), true);
        this.groupChatsManager = GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(), this, GeneralManager.getUserJid());
        GroupChatsManager.getGroupMembers(GeneralManager.getInstance().getConnection(), groupId, this, false, new GroupMembersResultListener());
    }

    /**
     * Resolves the member JIDs to person rows in up to three tiers: the local PersonInfo table,
     * then the local UserInfo table, and only if members are still missing, a server request. The
     * synchronous paths send SHOW_GROUP_ORGMEMBER_SUCESS here. The server path sends it from
     * UserInfoResultListener.
     */
    private void initorgMembSumInfos() throws UnloginException, AccountException {
        List<UserInfo> userInfos = new ArrayList();
        UserInfoDaoImp userInfoDaoImp = UserInfoDaoImp.getInstance(this.mContext);
        PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp.getInstance(this.mContext);
        List memberJids = new ArrayList();
        // Cleared first so that a repeated call does not append to earlier results.
        this.group_personInfos.clear();
        // The current user's own JID is left out. With no members, the completion message is still
        // sent and the list stays empty.
        if (this.groupMembers != null && this.groupMembers.size() != 0) {
            int k;
            for (k = 0; k < this.groupMembers.size(); k++) {
                if (!TextUtils.equals(this.groupMembers.get(k).getMemberJid(), GeneralManager.getUserJid())) {
                    memberJids.add(this.groupMembers.get(k).getMemberJid());
                }
            }
            // The returned list replaces group_personInfos. If it is null, the cleared list is
            // kept so that later adds have a target.
            List<PersonInfo> group_personInfos2 = personInfoDaoImp.getAllPersonInfoByJids(memberJids);
            if (group_personInfos2 == null) {
                group_personInfos2 = this.group_personInfos;
            }
            this.group_personInfos = group_personInfos2;
            // Taken when fewer rows than members were found. With only the current user in the
            // group, there are zero JIDs and zero rows, so this branch runs, finds nothing missing
            // and finishes at the size check below.
            if (this.group_personInfos == null || this.group_personInfos.size() <= 0 || this.group_personInfos.size() < memberJids.size()) {
                List<String> non_info;
                List<String> has_info = new ArrayList();
                non_info = new ArrayList();
                // non_info begins as every member JID, and each JID that already has a row is
                // removed from it, leaving the JIDs with no person row.
                non_info.addAll(memberJids);
                for (PersonInfo person : this.group_personInfos) {
                    String jid = person.getJid();
                    has_info.add(jid);
                    non_info.remove(jid);
                }
                // Second tier: local UserInfo rows for the missing JIDs become PersonInfo rows and
                // are stored one at a time through updateWithProfileId.
                List<UserInfo> users = userInfoDaoImp.getUserInfoByJids(non_info);
                if (users != null) {
                    for (UserInfo user : users) {
                        PersonInfo person = new PersonInfo();
                        person.setName(user.getName());
                        person.setJid(user.getJid());
                        person.setProfileId(user.getProfileId());
                        person.setHeadIconUrl(user.getAvatar());
                        person.setTel(user.getPhoneNum());
                        person.setType(user.getType());
                        person.setNameSortKey1(user.getNameSortKey1());
                        person.setNameSortKey2(user.getNameSortKey2());
                        this.group_personInfos.add(person);
                        ArrayList<PersonInfo> infos = new ArrayList<PersonInfo>();
                        infos.add(person);
                        this.logger.info("testperson进入 updateWithProfileId  ");
                        personInfoDaoImp.updateWithProfileId(infos, null, null);
                    }
                }
                // Recounts after the second tier. For example, with 5 members, 3 person rows and 1
                // user row, 4 are found and one JID is left for the server.
                has_info.clear();
                non_info.clear();
                non_info.addAll(memberJids);
                for (PersonInfo person : this.group_personInfos) {
                    String jid = person.getJid();
                    has_info.add(jid);
                    non_info.remove(jid);
                }
                // Compares the number of rows, not of distinct JIDs, with the member count.
                if (has_info.size() == memberJids.size()) {
                    mBaseHandler.sendEmptyMessage(SHOW_GROUP_ORGMEMBER_SUCESS);
                    return;
                }
                if (non_info != null && non_info.size() > 0) {
                    for (k = 0; k < non_info.size(); k++) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setJid(non_info.get(k));
                        // The profile id is parsed from the part of the JID before "@". For
                        // example, "10086@host" gives 10086. A non-numeric part is printed and
                        // left out of the request.
                        String[] jidParts = non_info.get(k).split("@");
                        if (jidParts.length > 0) {
                            try {
                                userInfo.setProfileId(Long.parseLong(jidParts[0]));
                                userInfos.add(userInfo);
                            } catch (NumberFormatException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                }
                // Third tier: the server request. The listener receives the same userInfos list
                // that is cleared on the next line.
                InteractService.getUserInfo(MainApplication.currentPerson.getJid(), GeneralManager.getServiceGroup(), userInfos, this.mContext, new UserInfoResultListener(userInfos, userInfoDaoImp, personInfoDaoImp));
                userInfos.clear();
            } else {
                // Reached when there are at least as many rows as members. Unequal sizes here mean
                // extra rows, so later rows that share a profile id with an earlier one are
                // removed.
                if (this.group_personInfos.size() != memberJids.size()) {
                    for (k = 0; k < this.group_personInfos.size(); k++) {
                        // Walks from the end toward k so that removing index n does not shift the
                        // entries still to be checked.
                        for (int n = this.group_personInfos.size() - 1; n > k; n--) {
                            if (this.group_personInfos.get(k).getProfileId() == this.group_personInfos.get(n).getProfileId()) {
                                this.group_personInfos.remove(n);
                            }
                        }
                    }
                }
                mBaseHandler.sendEmptyMessage(SHOW_GROUP_ORGMEMBER_SUCESS);
            }
        } else {
            // A group with no stored members still completes and shows an empty list.
            mBaseHandler.sendEmptyMessage(SHOW_GROUP_ORGMEMBER_SUCESS);
        }
    }

    /**
     * Replaces the search bar with the edit box and moves focus to the edit box.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ll_search) {
            this.ll_search.setVisibility(View.GONE);
            this.edit_search.setVisibility(View.VISIBLE);
            CommonUtils.getAppVersionName(this.mContext);
            this.edit_search.setFocusable(true);
            this.edit_search.setFocusableInTouchMode(true);
            this.edit_search.requestFocus();
        }
    }

    /**
     * A touch on the background puts the bar back, drops focus from the edit box and hides the
     * keyboard. It returns false so the touch still reaches other handlers.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.ll_bg) {
            this.edit_search.setFocusable(false);
            this.edit_search.setFocusableInTouchMode(false);
            this.edit_search.requestFocus();
            this.ll_search.setVisibility(View.VISIBLE);
            this.edit_search.setVisibility(View.GONE);
            CommonUtils.hideKeyboard(this.mContext, view);
        }
        return false;
    }

    /**
     * Buckets people by the first character of their sort key (digits first, then symbols, then
     * Latin letters and CJK ideographs) and then sorts the whole list with
     * ContactFragment.ComparatorUser. Collections.sort is stable, so the bucket order only decides
     * between people the comparator treats as equal. The input list is modified and returned.
     */
    public List<PersonInfo> SortOrgSearchPersonInfo(List<PersonInfo> persons) {
        List<PersonInfo> orgSortPersonInfo_replys = new ArrayList();
        List<PersonInfo> orgSortPersonInfo_other = new ArrayList();
        List<PersonInfo> orgSortPersonInfo_none = new ArrayList();
        for (PersonInfo person : persons) {
            if (person != null) {
                String keyStr = person.getNameSortKey1();
                // A blank sort key is replaced by the name in both sort keys, and this change
                // persists on the PersonInfo.
                if (CommonUtils.isBlank(keyStr)) {
                    keyStr = person.getName();
                    person.setNameSortKey1(keyStr);
                    person.setNameSortKey2(keyStr);
                }
                char[] keyStrArray = keyStr.toCharArray();
                // A person whose key and name are both empty strings matches no bucket and is left
                // out of the result, as is a null entry.
                if (keyStrArray.length > 0) {
                    String key = String.valueOf(keyStrArray[0]);
                    if (key.matches("[0-9]")) {
                        orgSortPersonInfo_none.add(person);
                    } else {
                        // Upper or lower case Latin letters and characters in the 一–龥 range share
                        // one bucket.
                        if (!key.matches("[a-z]")) {
                            if (!key.matches("[A-Z]")) {
                                if (!key.matches("[一-龥]")) {
                                    orgSortPersonInfo_other.add(person);
                                    continue;
                                }
                            }
                        }
                        orgSortPersonInfo_replys.add(person);
                    }
                }
            }
        }
        persons.clear();
        persons.addAll(orgSortPersonInfo_none);
        persons.addAll(orgSortPersonInfo_other);
        persons.addAll(orgSortPersonInfo_replys);
        Collections.sort(persons, new ContactFragment.ComparatorUser());
        return persons;
    }

    /**
     * Attaches a touch listener to the sidebar that maps a finger position to the child under it
     * and calls showUpLetter. The child count is read once, so children added later are not
     * tested.
     */
    public void SetUPLetterNavio() {
        this.mAtoZView = findViewById(R.id.aazz);
        final int count = ((LinearLayout) this.mAtoZView).getChildCount();
        this.mAtoZView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect1 = new Rect();
                v.getHitRect(rect1);
                // Only ACTION_DOWN and ACTION_MOVE are handled. Returning true keeps the
                // rest of the gesture coming to this listener. Returning false on a DOWN that
                // lands between children drops the whole gesture.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                }
                // The touch coordinates are relative to the sidebar, and child hit rects are in
                // the sidebar's coordinates, so the two can be compared directly.
                for (int i = 0; i < count; i++) {
                    View child = ((ViewGroup) SelectPersonActivity.this.mAtoZView).getChildAt(i);
                    Rect rect = new Rect();
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        SelectPersonActivity.this.showUpLetter(child);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Handles one sidebar touch: it highlights the letter, lays out the hint slots around it,
     * shows the hint, schedules its hide and scrolls to the first matching row.
     */
    private void showUpLetter(View v) {
        // Each sidebar child must carry its letter as a String tag, or the cast fails.
        this.mCurrentLetter = (String) v.getTag();
        // "#" jumps to the top and resets the old highlight but keeps oldid, so the next letter
        // resets that view again before turning red.
        if ("#".equals(this.mCurrentLetter)) {
            this.list_selectperson.setSelection(0);
            if (this.oldid != -100) {
                ((TextView) findViewById(this.oldid)).setTextColor(getResources().getColor(R.color.contact_hint_text_bg));
            }
        } else if (this.oldid == -100) {
            this.oldid = v.getId();
            ((TextView) findViewById(this.oldid)).setTextColor(getResources().getColor(R.color.theme_red));
        } else {
            ((TextView) findViewById(this.oldid)).setTextColor(getResources().getColor(R.color.contact_hint_text_bg));
            this.oldid = v.getId();
            ((TextView) findViewById(this.oldid)).setTextColor(getResources().getColor(R.color.theme_red));
        }
        // If the tag is not in mAzStr, now_index keeps its previous value.
        for (int i = 0; i < this.mAzStr.length; i++) {
            if (this.mCurrentLetter.equals(this.mAzStr[i])) {
                this.now_index = i;
            }
        }
        // Indexes 0–2 hide the slots that would fall before "#". For example, "B" (index 2) hides
        // slot 1, shows "#" in slot 2 and "A" in slot 3, and setAD fills slots 4–9 with B to G.
        if (this.now_index == 2) {
            this.tv_content1.setVisibility(View.GONE);
            this.tv_content2.setVisibility(View.VISIBLE);
            this.tv_content3.setVisibility(View.VISIBLE);
            this.tv_content2.setText(this.mAzStr[this.now_index - 2]);
            this.tv_content2.setTextColor(CommonUtils.getThemeColor(3));
            this.tv_content3.setText(this.mAzStr[this.now_index - 1]);
            this.tv_content3.setTextColor(CommonUtils.getThemeColor(2));
            setAD();
        } else if (this.now_index == 1) {
            this.tv_content1.setVisibility(View.GONE);
            this.tv_content2.setVisibility(View.GONE);
            this.tv_content3.setVisibility(View.VISIBLE);
            this.tv_content3.setText(this.mAzStr[this.now_index - 1]);
            this.tv_content3.setTextColor(CommonUtils.getThemeColor(2));
            setAD();
        } else if (this.now_index == 0) {
            this.tv_content1.setVisibility(View.GONE);
            this.tv_content2.setVisibility(View.GONE);
            this.tv_content3.setVisibility(View.GONE);
            setAD();
        } else if (this.now_index == 26) {
            this.tv_content5.setVisibility(View.GONE);
            this.tv_content6.setVisibility(View.GONE);
            this.tv_content7.setVisibility(View.GONE);
            this.tv_content8.setVisibility(View.GONE);
            this.tv_content9.setVisibility(View.GONE);
            setSZ();
        } else if (this.now_index == 25) {
            this.tv_content5.setVisibility(View.VISIBLE);
            this.tv_content6.setVisibility(View.GONE);
            this.tv_content7.setVisibility(View.GONE);
            this.tv_content8.setVisibility(View.GONE);
            this.tv_content9.setVisibility(View.GONE);
            this.tv_content5.setText(this.mAzStr[this.now_index + 1]);
            this.tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            setSZ();
        } else if (this.now_index == 24) {
            this.tv_content5.setVisibility(View.VISIBLE);
            this.tv_content6.setVisibility(View.VISIBLE);
            this.tv_content7.setVisibility(View.GONE);
            this.tv_content8.setVisibility(View.GONE);
            this.tv_content9.setVisibility(View.GONE);
            this.tv_content5.setText(this.mAzStr[this.now_index + 1]);
            this.tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            this.tv_content6.setText(this.mAzStr[this.now_index + 2]);
            this.tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            setSZ();
        } else if (this.now_index == 23) {
            this.tv_content5.setVisibility(View.VISIBLE);
            this.tv_content6.setVisibility(View.VISIBLE);
            this.tv_content7.setVisibility(View.VISIBLE);
            this.tv_content8.setVisibility(View.GONE);
            this.tv_content9.setVisibility(View.GONE);
            this.tv_content5.setText(this.mAzStr[this.now_index + 1]);
            this.tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            this.tv_content6.setText(this.mAzStr[this.now_index + 2]);
            this.tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            this.tv_content7.setText(this.mAzStr[this.now_index + 3]);
            this.tv_content7.setTextColor(CommonUtils.getThemeColor(4));
            setSZ();
        } else if (this.now_index == 22) {
            this.tv_content5.setVisibility(View.VISIBLE);
            this.tv_content6.setVisibility(View.VISIBLE);
            this.tv_content7.setVisibility(View.VISIBLE);
            this.tv_content8.setVisibility(View.VISIBLE);
            this.tv_content9.setVisibility(View.GONE);
            this.tv_content5.setText(this.mAzStr[this.now_index + 1]);
            this.tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            this.tv_content6.setText(this.mAzStr[this.now_index + 2]);
            this.tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            this.tv_content7.setText(this.mAzStr[this.now_index + 3]);
            this.tv_content7.setTextColor(CommonUtils.getThemeColor(4));
            this.tv_content8.setText(this.mAzStr[this.now_index + 4]);
            this.tv_content8.setTextColor(CommonUtils.getThemeColor(5));
            setSZ();
        } else {
            this.tv_content1.setVisibility(View.VISIBLE);
            this.tv_content2.setVisibility(View.VISIBLE);
            this.tv_content3.setVisibility(View.VISIBLE);
            this.tv_content1.setText(this.mAzStr[this.now_index - 3]);
            this.tv_content1.setTextColor(CommonUtils.getThemeColor(4));
            this.tv_content2.setText(this.mAzStr[this.now_index - 2]);
            this.tv_content2.setTextColor(CommonUtils.getThemeColor(3));
            this.tv_content3.setText(this.mAzStr[this.now_index - 1]);
            this.tv_content3.setTextColor(CommonUtils.getThemeColor(2));
            setAD();
        }
        // Shown on every touch; the hide below is pushed back on each touch.
        this.mCurrentLetterView.setVisibility(View.VISIBLE);
        this.mHandle.removeCallbacks(this.disapearThread);
        this.mHandle.postDelayed(this.disapearThread, 700);
        // binSearch returns a data index, and the header takes position 0, so the list selects
        // index + 1.
        int index = binSearch(this.mCurrentLetter);
        // The header view sits at list position 0, so data row i is at position i + 1.
        if (index != -1) {
            this.list_selectperson.setSelection(index + 1);
        }
    }

    /**
     * Scans the listed rows linearly from the top and returns the first row whose sort key's index
     * letter equals the letter, ignoring case, or -1. "#" never matches, so that letter only
     * scrolls through the setSelection(0) call in showUpLetter. For example, if rows 0–4 start
     * with "a" or "b" and row 5 starts with "c", then "C" returns 5.
     */
    private int binSearch(String letter) {
        int length = this.orgSearchPersonInfos.size();
        for (int i = 0; i < length; i++) {
            String name = this.orgSearchPersonInfos.get(i).getNameSortKey1();
            String sortChar = CommonUtils.getIndexLetter(name);
            if (!letter.equals("#")) {
                // A blank index letter is compared as the empty string, so that row matches no
                // letter.
                if (letter.equalsIgnoreCase(new StringBuilder(String.valueOf(CommonUtils.isBlank(sortChar) ? "" : Character.valueOf(sortChar.charAt(0)))).toString())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Fills slots 1–3 with the three letters before the current one and slot 4 with the current
     * letter in white, so now_index must be at least 3. It is called only for indexes 22–26.
     */
    private void setSZ() {
        this.tv_content1.setVisibility(View.VISIBLE);
        this.tv_content2.setVisibility(View.VISIBLE);
        this.tv_content3.setVisibility(View.VISIBLE);
        this.tv_content4.setVisibility(View.VISIBLE);
        this.tv_content1.setText(this.mAzStr[this.now_index - 3]);
        this.tv_content1.setTextColor(CommonUtils.getThemeColor(4));
        this.tv_content2.setText(this.mAzStr[this.now_index - 2]);
        this.tv_content2.setTextColor(CommonUtils.getThemeColor(3));
        this.tv_content3.setText(this.mAzStr[this.now_index - 1]);
        this.tv_content3.setTextColor(CommonUtils.getThemeColor(2));
        this.tv_content4.setText(this.mAzStr[this.now_index]);
        this.tv_content4.setTextColor(Color.WHITE);
    }

    /**
     * Fills slot 4 with the current letter and slots 5–9 with the next five, so now_index must be
     * at most 21. Colors 2–6 step with the distance from the current letter, and the current
     * letter itself is white.
     */
    private void setAD() {
        this.tv_content4.setVisibility(View.VISIBLE);
        this.tv_content5.setVisibility(View.VISIBLE);
        this.tv_content6.setVisibility(View.VISIBLE);
        this.tv_content7.setVisibility(View.VISIBLE);
        this.tv_content8.setVisibility(View.VISIBLE);
        this.tv_content9.setVisibility(View.VISIBLE);
        this.tv_content4.setText(this.mAzStr[this.now_index]);
        this.tv_content4.setTextColor(Color.WHITE);
        this.tv_content5.setText(this.mAzStr[this.now_index + 1]);
        this.tv_content5.setTextColor(CommonUtils.getThemeColor(2));
        this.tv_content6.setText(this.mAzStr[this.now_index + 2]);
        this.tv_content6.setTextColor(CommonUtils.getThemeColor(3));
        this.tv_content7.setText(this.mAzStr[this.now_index + 3]);
        this.tv_content7.setTextColor(CommonUtils.getThemeColor(4));
        this.tv_content8.setText(this.mAzStr[this.now_index + 4]);
        this.tv_content8.setTextColor(CommonUtils.getThemeColor(5));
        this.tv_content9.setText(this.mAzStr[this.now_index + 5]);
        this.tv_content9.setTextColor(CommonUtils.getThemeColor(6));
    }
}
