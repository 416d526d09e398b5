/*
 * Shows an A-to-Z contact list whose rows come from a static list of SelectContactBean that every
 * instance shares and that is guarded by the ContactListFragment class lock. loadingDada clears
 * that list on a background executor and fills it from the stored friends, sorted by nameSortKey1
 * (plus, when viewType is 0, the entry from PersonInfoLoader.findServiceSecInfo). It then sends
 * SHOW_CONTACT_LIST_SUCESS through mBaseHandler so the main thread copies the list into the
 * adapter. A column of letter cells jumps the list to the first contact under the touched letter
 * and shows a window overlay of that letter and its neighbours, hidden 700 ms after the last
 * touch. The overlay leaves the window on pause and destroy and is added again on resume.
 */
package com.alverio.torvodex.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.PersonInfoLoader;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.adapter.ContactListAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Instances are configured only through the getInstance factories, which set fields directly
 * before the fragment is attached, so those values are in place when onActivityCreated builds the
 * adapter.
 */
public class ContactListFragment extends BaseFragment {
    /**
     * Passed to ContactListAdapter as its isSelect flag.
     */
    boolean isSelect=false;
    /**
     * Chooses what loadingDada adds or removes: 0 adds the PersonInfoLoader entry, 8 removes the
     * entry whose jid is "sec.y"; setData passes it to the adapter unless type is true, in which
     * case 4 is passed instead.
     */
    int viewType = 0;//给哪里用

    private OnArticleSelectedListener mListener;
    private OrgMemberDaoImp orgMemberDaoImp;

    /**
     * This is static and reassigned on every onActivityCreated, and on onResume of an instance
     * whose handler another took. Messages sent through it reach that instance only.
     */
    public static Handler handler;
    /**
     * This instance's own handler; the static handler may point at another instance's handler, and
     * onResume and onDestroy compare the two to take it back or release it.
     */
    private Handler mContactHandler;
    public static final char SHOW_CONTACT_LIST_SUCESS = 1;
    public static final char OTHER_SHOW_CONTACT_LIST_SUCESS = 2;
    public static final char RE_CONTACT_LIST_SUCESS = 12;
    public static final char RE_CONTACT_ALL_SUCESS = 13;

    /**
     * Shared by every instance; loadingLocalContactData replaces its contents under the class lock
     * before they are copied into contactBeans.
     */
    public static List<FriendBean> friendBeans = new ArrayList<FriendBean>();// 朋友列表
    /**
     * The rows behind every list, the letter search and the scroll highlight; writes and copies go
     * through the ContactListFragment class lock, and setSelectContactBeanByFriendBean keeps it
     * sorted by nameSortKey1.
     */
    public static List<SelectContactBean> contactBeans = new ArrayList<SelectContactBean>();// 选择联系人列表
    private View mParent;

    public interface OnArticleSelectedListener {
        void onArticleSelected(SelectContactBean bean);
    }

    /**
     * Overlay inflated in populateFastClick and added straight to the WindowManager, not to the
     * fragment's layout, so it has to be removed by hand in onPause and onDestroy.
     */
    private LinearLayout mCurrentLetterView; // 当前显示的字母View
    private ListView mContactListView = null;
    public ContactListAdapter adapter = null;
    private RelativeLayout rl_contactlist;
    private View mAtoZView; // 右侧字母索引
    private WindowManager windowManager;
    private TextView tv_empty;// 空列表提示框

    private String mCurrentLetter = "A";// 默认为A字母
    /**
     * Id of the letter cell currently drawn in the highlight colour; -100 means no cell is
     * highlighted yet.
     */
    private int oldid = -100;
    /**
     * Position in mAzStr of the letter last shown in the overlay; it keeps its old value when a
     * touched cell's tag is not in mAzStr.
     */
    public int now_index = 0;
    private TextView tv_content1, tv_content2, tv_content3, tv_content4,
            tv_content5, tv_content6, tv_content7,tv_content8,tv_content9;
    /**
     * Parallel to mAzStr: the cell at mAzId[i] stands for mAzStr[i], and the scroll listener
     * relies on that to map a letter back to the cell to highlight.
     */
    private final int[] mAzId = {R.id.az01, R.id.az02, R.id.az03, R.id.az04, R.id.az05,
            R.id.az06, R.id.az07, R.id.az08, R.id.az09, R.id.az10, R.id.az11,
            R.id.az12,R.id.az13,R.id.az14,R.id.az15,R.id.az16,R.id.az17,R.id.az18
            ,R.id.az19,R.id.az20,R.id.az21,R.id.az22,R.id.az23,R.id.az24,R.id.az25
            ,R.id.az26,R.id.az27}; // 字母索引的id
    /**
     * Position 0 is "#" and positions 1 to 26 are A to Z, so a letter's index in the overlay runs
     * from 0 to 26.
     */
    private final String[] mAzStr = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"}; // 字母索引

    private int scrollState; // listview滚动状态
    /**
     * One shared Runnable, so removeCallbacks in showUpLetter can cancel the pending hide before
     * posting a new one.
     */
    private DisapearThread disapearThread = new DisapearThread(); // 消失线程

    private boolean hasCheckBox = false; // 是否有多选项

    // 主线程Handler，用于刷新列表和延时隐藏字母提示
    private Handler mHandle = new Handler(new Handler.Callback() {
        // Created with the looper of the thread that constructs the fragment; apart from
        // RE_CONTACT_LIST_SUCESS it mostly runs posted runnables (the overlay hide and UpdateUi),
        // and returning false lets the Handler fall through to its own handleMessage.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RE_CONTACT_LIST_SUCESS && adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    /**
     * Plain list with no preselection; viewType stays 0, so loadingDada adds the PersonInfoLoader
     * entry.
     */
    public static synchronized ContactListFragment getInstance(
            boolean hasCheckBox) {
        ContactListFragment clf = new ContactListFragment();
        clf.hasCheckBox = hasCheckBox;
        return clf;
    }

    /**
     * selectContactBeans are beans already chosen elsewhere; after each load loadingDada puts each
     * one in place of the equal entry in contactBeans, which keeps their state in the rows.
     */
    public static synchronized ContactListFragment getInstance(
            boolean hasCheckBox, List<SelectContactBean> selectContactBeans, boolean isSelect, int viewType) {
        ContactListFragment clf = new ContactListFragment();
        clf.hasCheckBox = hasCheckBox;
        clf.selectContactBeans = selectContactBeans;
        clf.isSelect=isSelect;
        clf.viewType = viewType;
        return clf;
    }

    private boolean isRelay = false;
    private boolean type = false;
    private int typeFile = -1;
    private List<ChatMsg> chatMsgList;

    /**
     * Used for forwarding chat messages: chatMsgList, isRelay and typeFile go unchanged to the
     * adapter, and type true drops the list's padding and makes the adapter get 4 as its view
     * type.
     */
    public static synchronized ContactListFragment getInstance(
            boolean hasCheckBox, boolean type, List<ChatMsg> chatMsgList, boolean isRelay, int typeFile, int viewType) {
        ContactListFragment clf = new ContactListFragment();
        clf.hasCheckBox = hasCheckBox;
        clf.type = type;
        clf.chatMsgList = chatMsgList;
        clf.isRelay = isRelay;
        clf.typeFile = typeFile;
        clf.viewType = viewType;
        return clf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactlist, container,
                false);
        return view;
    }

    private List<SelectContactBean> selectContactBeans = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is only non-null after onCreateView, which runs before onActivityCreated;
        // initView reads every child view from mParent.
        mParent = getView();
        //产生handler
        handler = mContactHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The Handler is created on the thread running onActivityCreated, the main thread,
                // so every case here runs on the UI thread and may touch views.
                switch (msg.what) {
                    case SHOW_CONTACT_LIST_SUCESS:
                        LogUtil.d("testtt", "刷你界面");
                        // With no contacts the letter column is hidden, so touching it cannot jump
                        // into an empty list.
                        if (contactBeans.size() <= 0) {
                            mAtoZView.setVisibility(View.GONE);
                        }else {
                            mAtoZView.setVisibility(View.VISIBLE);
                        }
                        mContactListView.setVisibility(View.VISIBLE);
                        mContactListView.requestLayout();
                        // The adapter gets a copy taken under the class lock, so the background
                        // load can clear and refill contactBeans while the adapter still shows its
                        // own snapshot.
                        List<SelectContactBean> tempContactBeans = new ArrayList<SelectContactBean>();
                        synchronized (ContactListFragment.class) {
                            tempContactBeans.addAll(contactBeans);
                        }
                        // Every row's jid goes into one presence request; the listener ignores the
                        // result, so this branch does not wait for presence before filling the
                        // adapter.
                        ArrayList<String> jids = new ArrayList<String>();
                        for (int i = 0; i < tempContactBeans.size(); i++) {
                            PersonInfo info = tempContactBeans.get(i).getPersonInfo();
                            jids.add(info.getJid());
                        }

                        InteractService.getPresenceInfo(new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean success, Object object) {

                            }
                        }, jids);

                        adapter.setData(tempContactBeans);
                        break;
                    case OTHER_SHOW_CONTACT_LIST_SUCESS: {
                        // Unlike SHOW_CONTACT_LIST_SUCESS, an empty list only hides the letter
                        // column and leaves the adapter with whatever data it had before.
                        if (contactBeans.size() <= 0) {
                            mAtoZView.setVisibility(View.GONE);
                        } else {
                            mAtoZView.setVisibility(View.VISIBLE);
                            mContactListView.requestLayout();
                            List<SelectContactBean> otherContactBeans = new ArrayList<SelectContactBean>();
                            synchronized (ContactListFragment.class) {
                                otherContactBeans.addAll(contactBeans);
                            }
                            adapter.setData(otherContactBeans);
                        }
                        break;
                    }
                    case RE_CONTACT_LIST_SUCESS:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // Runs loadingLocalContactData on the main thread, which reads the database
                    // there and re-merges and re-sorts contactBeans without clearing it first.
                    case RE_CONTACT_ALL_SUCESS:
                        try {
                            loadingLocalContactData();
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // initView must come after mParent is set; it builds the adapter, which the handler above
        // uses once a load finishes.
        initView();
        try {
            // Any UnloginException or AccountException is only printed and orgMemberDaoImp stays
            // null.
            orgMemberDaoImp = OrgMemberDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Started last so the adapter exists before the background load asks for the list to be
        // shown.
        loadingDada();
    }
    private void handlerShowOrg() {
        // Does nothing while mBaseHandler is null; handleBaseMessage answers this code with the
        // same steps as the SHOW_CONTACT_LIST_SUCESS case of mContactHandler.
        if (mBaseHandler != null) {
            mBaseHandler.sendEmptyMessage(SHOW_CONTACT_LIST_SUCESS);
        }
    }

    public void loadingDada() {
        // The whole load runs on ThreadPools.backgroundExecutor, so the database reads never block
        // the UI; every change to contactBeans below takes the class lock.
        Runnable runnable = new Runnable() {
            public void run() {
                // Each instance builds the shared list afresh: what another instance added earlier
                // (its service account, a friend since deleted) does not show here.
                synchronized (ContactListFragment.class) {
                    contactBeans.clear();
                }
                try {
                    // The callback may add its entry whenever PersonInfoLoader calls it; the
                    // contains check keeps a second call from adding it twice.
                    if (viewType == 0) {//服务号
                        PersonInfoLoader.findServiceSecInfo(mContext, new PersonInfoLoader.PersonInfoCallback() {
                            @Override
                            public void OnGetInfo(PersonInfo personInfo) {
                                if (personInfo != null) {
                                    SelectContactBean bean = new SelectContactBean();
                                    bean.setPersonInfo(personInfo);
                                    synchronized (ContactListFragment.class) {
                                        if (!contactBeans.contains(bean)) {
                                            contactBeans.add(bean);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // Searches contactBeans under the lock and removes the first entry whose jid
                    // equals "sec.y", if one is there.
                    if(viewType == 8){//去掉服务号
                        synchronized (ContactListFragment.class) {
                            SelectContactBean temp = null;
                            for (SelectContactBean bean : contactBeans){
                                if(bean.getPersonInfo() != null && "sec.y".equals(bean.getPersonInfo().getJid())){
                                    temp = bean;
                                    break;
                                }
                            }
                            if(temp != null){
                                contactBeans.remove(temp);
                            }
                        }
                    }
                    // Merges the stored friends into contactBeans and sorts the result; an
                    // UnloginException or AccountException thrown here skips straight to the
                    // preselection step.
                    loadingLocalContactData();
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
                // Each preselected bean replaces the equal entry (by SelectContactBean.equals) so
                // its state shows in the row; a preselected bean with no equal entry is not added.
                if (selectContactBeans!=null&&selectContactBeans.size()>0) {
                    synchronized (ContactListFragment.class) {
                        for (SelectContactBean selectContactBean : selectContactBeans) {
                            int indexOf = contactBeans.indexOf(selectContactBean);
                            if (indexOf != -1) {
                                contactBeans.set(indexOf, selectContactBean);
                            }

                        }
                    }
                }
                // Called from the background thread; sending a Handler message is what moves the
                // result back to the main thread.
                handlerShowOrg();
            }
        };
        ThreadPools.backgroundExecutor.execute(runnable);
    }

    private class DisapearThread implements Runnable {

        @Override
        public void run() {
            // Hides the overlay only while scrollState equals SCROLL_STATE_IDLE; any other value
            // leaves it visible.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 不滚动时
                mCurrentLetterView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement OnArticleSelectedListener leaves mListener null,
            // and setData then hands null to the adapter.
            mListener = (OnArticleSelectedListener) activity;
        } catch (ClassCastException e) {

        }
    }

    private void initView() {
        // The WindowManager is taken from mContext here and is needed by populateFastClick, which
        // setData calls.
        mContactListView = (ListView) mParent.findViewById(R.id.contactlistview);
        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        tv_empty = (TextView) mParent.findViewById(R.id.tv_empty);
        mAtoZView = mParent.findViewById(R.id.aazz);
        rl_contactlist = (RelativeLayout) mParent.findViewById(R.id.rl_contactlist);
        // type comes only from the chat-message getInstance overload.
        if (type) {
            rl_contactlist.setPadding(0, 0, 0, 0);
        }
        // setData builds the adapter before handlerShowOrg, so a show message handled later finds
        // an adapter to fill.
        setData();
        handlerShowOrg();
    }

    // 为右侧字母索引设置触摸监听
    public void SetUPLetterNavio() {

        mAtoZView = mParent.findViewById(R.id.aazz);
        // The child count is read once, so cells added to the column later are not hit-tested.
        final int count = ((LinearLayout) mAtoZView).getChildCount();
        // Event coordinates are relative to mAtoZView and each child's hit rect is in its parent's
        // coordinates, which is the same column, so the two can be compared directly.
        mAtoZView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isCon = false;
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                Rect rect = new Rect();
                v.getHitRect(rect);
                // Only press and drag pick a letter, so sliding a finger along the column moves
                // through the letters; a lift or cancel only returns false.
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN) {
                    for (int i = 0; i < count; i++) {
                        ViewGroup sv = (ViewGroup) mAtoZView;
                        View c = sv.getChildAt(i);
                        c.getHitRect(rect);
                        // The first cell whose rectangle holds the point wins; a point between
                        // cells matches none and returns false.
                        if (rect.contains(x, y)) {
                            showUpLetter(c);
                            isCon = true;
                            break;
                        }
                    }
                }
                return isCon;
            }

        });
    }

    private void setData() {
        try {
            // Any exception while building the adapter is printed and the list is left without
            // one, but the GetContacts task and the overlay setup still run.
            adapter = new ContactListAdapter(mContext,
                    hasCheckBox,
                    mListener,
                    chatMsgList, type?4:viewType,isSelect
                    ,isRelay,typeFile);

            // The scroll listener highlights the letter of the first visible row each time
            // scrolling stops.
            mContactListView.setOnScrollListener(new ListViewScrollListener());
            mContactListView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The task does no background work; its onPostExecute runs on the main thread after this
        // method returns and only then attaches the letter column's touch listener.
        new GetContacts().execute();
        populateFastClick();
    }

    /**
     * popupview准备
     */
    private void populateFastClick() {

        // The popup view is added to the window once, and again after each pause. The null check
        // stops a second addView of the same view.
        if (mCurrentLetterView == null) {
            // Nine cells: tv_content4 holds the chosen letter and tv_content1 to 3 and 5 to 9 hold
            // its neighbours before and after it.
            mCurrentLetterView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_popup_char_hint, null);
            tv_content1 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num1);
            tv_content2 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num2);
            tv_content3 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num3);
            tv_content4 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num4);
            tv_content5 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num5);
            tv_content6 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num6);
            tv_content7 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num7);
            tv_content8 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num8);
            tv_content9 = (TextView) mCurrentLetterView.findViewById(R.id.tv_num9);
            // Starts hidden; showUpLetter makes it visible and DisapearThread hides it again.
            mCurrentLetterView.setVisibility(View.INVISIBLE);
            // 悬浮提示view的布局参数
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, // 初始化桌面view宽高
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 设置不能获取焦点
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, // 设置不能进行触摸事件
                    PixelFormat.TRANSLUCENT // 透明
            );
            try {
                // FLAG_NOT_TOUCHABLE lets touches pass through the overlay to the list and letter
                // column under it; a failure to add is printed and the view is left unattached.
                windowManager.addView(mCurrentLetterView, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute already runs on the main thread; posting to mHandle delays the touch
            // setup one more pass of the message queue.
            mHandle.post(new UpdateUi());
        }
    }

    /**
     * 刷新UI
     */
    private class UpdateUi implements Runnable {
        @Override
        public void run() {
            // Attaches the touch listener to the letter column.
            SetUPLetterNavio();
        }
    }

    // 显示当前字母
    private void showUpLetter(View v) {
        // The cell's tag holds its letter; the cast fails if a tag is not a String.
        mCurrentLetter = (String) v.getTag();
        // "#" scrolls to the top and drops the old highlight's colour, but leaves oldid set, so
        // the next letter touched recolours that same cell again.
        if ("#".equals(mCurrentLetter)) {
            mContactListView.setSelection(0);
            if (oldid != -100) {
                TextView tv = (TextView) mParent.findViewById(oldid);
                tv.setTextColor(getResources().getColor(R.color.contact_hint_text_bg));
            }
        } else {
            // The first letter ever touched only gains the highlight; after that the old cell goes
            // back to the hint colour before the new one turns red.
            if (oldid == -100) {
                oldid = v.getId();
                TextView tv = (TextView) mParent.findViewById(oldid);
                tv.setTextColor(getResources().getColor(R.color.theme_red));
            } else {
                TextView tv = (TextView) mParent.findViewById(oldid);
                tv.setTextColor(getResources().getColor(R.color.contact_hint_text_bg));
                oldid = v.getId();
                tv = (TextView) mParent.findViewById(oldid);
                tv.setTextColor(getResources().getColor(R.color.theme_red));
            }

        }
        // Scans every entry with no break; each of the 27 strings is different, so at most one
        // index matches.
        for (int i = 0; i < mAzStr.length; i++) {
            if (mCurrentLetter.equals(mAzStr[i])) {
                now_index = i;
            }
        }
        // Index 2 ("B") has only two letters before it, "#" and "A", so tv_content1 is hidden and
        // the rest is filled by setAD.
        if (now_index ==2) {
        tv_content1.setVisibility(View.GONE);
        tv_content2.setVisibility(View.VISIBLE);
        tv_content3.setVisibility(View.VISIBLE);
        tv_content2.setText(mAzStr[now_index - 2]);
        tv_content2.setTextColor(CommonUtils.getThemeColor(3));
        tv_content3.setText(mAzStr[now_index - 1]);
        tv_content3.setTextColor(CommonUtils.getThemeColor(2));
        setAD();
        } else if (now_index ==1) {
            tv_content1.setVisibility(View.GONE);
            tv_content2.setVisibility(View.GONE);
            tv_content3.setVisibility(View.VISIBLE);
            tv_content3.setText(mAzStr[now_index - 1]);
            tv_content3.setTextColor(CommonUtils.getThemeColor(2));
            setAD();
        } else if (now_index ==0) {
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
        } else if (now_index ==25) {
            tv_content5.setVisibility(View.VISIBLE);
            tv_content6.setVisibility(View.GONE);
            tv_content7.setVisibility(View.GONE);
            tv_content8.setVisibility(View.GONE);
            tv_content9.setVisibility(View.GONE);
            tv_content5.setText(mAzStr[now_index+1]);
            tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            setSZ();
        } else if (now_index ==24) {
            tv_content5.setVisibility(View.VISIBLE);
            tv_content6.setVisibility(View.VISIBLE);
            tv_content7.setVisibility(View.GONE);
            tv_content8.setVisibility(View.GONE);
            tv_content9.setVisibility(View.GONE);
            tv_content5.setText(mAzStr[now_index+1]);
            tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            tv_content6.setText(mAzStr[now_index+2]);
            tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            setSZ();
        } else if (now_index==23) {
            tv_content5.setVisibility(View.VISIBLE);
            tv_content6.setVisibility(View.VISIBLE);
            tv_content7.setVisibility(View.VISIBLE);
            tv_content8.setVisibility(View.GONE);
            tv_content9.setVisibility(View.GONE);
            tv_content5.setText(mAzStr[now_index+1]);
            tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            tv_content6.setText(mAzStr[now_index+2]);
            tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            tv_content7.setText(mAzStr[now_index+3]);
            tv_content7.setTextColor(CommonUtils.getThemeColor(4));
            setSZ();
        }else if (now_index ==22) {
            tv_content5.setVisibility(View.VISIBLE);
            tv_content6.setVisibility(View.VISIBLE);
            tv_content7.setVisibility(View.VISIBLE);
            tv_content8.setVisibility(View.VISIBLE);
            tv_content9.setVisibility(View.GONE);
            tv_content5.setText(mAzStr[now_index+1]);
            tv_content5.setTextColor(CommonUtils.getThemeColor(2));
            tv_content6.setText(mAzStr[now_index+2]);
            tv_content6.setTextColor(CommonUtils.getThemeColor(3));
            tv_content7.setText(mAzStr[now_index+3]);
            tv_content7.setTextColor(CommonUtils.getThemeColor(4));
            tv_content8.setText(mAzStr[now_index+4]);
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
        // Showing the overlay and moving the 700 ms hide are done on every touch event, so the
        // overlay stays up while the finger moves and disappears 700 ms after the last touch.
        mCurrentLetterView.setVisibility(View.VISIBLE);
        mHandle.removeCallbacks(disapearThread);
        mHandle.postDelayed(disapearThread, 700);
        // -1 means no contact starts with the letter, and then the list is not moved.
        int index = binSearch(mCurrentLetter);
        if (index != -1) {
            mContactListView.setSelection(index);
        }

    }
    /**
     * 做左上角排列
     */
    private void setSZ(){
        // Fills the chosen letter and the three before it; the callers set visibility and text for
        // the cells after it.
        tv_content1.setVisibility(View.VISIBLE);
        tv_content2.setVisibility(View.VISIBLE);
        tv_content3.setVisibility(View.VISIBLE);
        tv_content4.setVisibility(View.VISIBLE);
        tv_content1.setText(mAzStr[now_index - 3]);
        tv_content1.setTextColor(CommonUtils.getThemeColor(4));
        tv_content2.setText(mAzStr[now_index - 2]);
        tv_content2.setTextColor(CommonUtils.getThemeColor(3));
        tv_content3.setText(mAzStr[now_index - 1]);
        tv_content3.setTextColor(CommonUtils.getThemeColor(2));
        tv_content4.setText(mAzStr[now_index]);
        tv_content4.setTextColor(Color.WHITE);
    }

    /**
     * 做右上角排列
     */
    private void setAD(){
        // Fills the chosen letter and the five after it, so now_index must be at most 21; callers
        // reach it only for indexes 0 to 21.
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

    // 查找当前字母首次出现的位置
    private int binSearch(String mCurrentLetter) {
        // A linear scan from the top under the class lock; the first row whose index letter of
        // nameSortKey1 equals the letter, ignoring case, gives the answer.
        int index = -1;
        synchronized (ContactListFragment.class) {
            int size = contactBeans.size();
            for (int i = 0; i < size; i++) {
                PersonInfo dto = contactBeans.get(i).getPersonInfo();
                // A blank index letter becomes an empty string, which never equals a single
                // letter, so such rows are skipped.
                String indexLetter = CommonUtils.getIndexLetter(dto.getNameSortKey1());
                // "#" never matches here; showUpLetter handles it apart by selecting position 0.
                if (!mCurrentLetter.equals("#") && mCurrentLetter.equalsIgnoreCase(""
                        + (CommonUtils.isBlank(indexLetter) ? "" : indexLetter.charAt(0)))) {
                    index = i;
                    break;
                }

            }
        }

        return index;
    }

    /**
     * 手指滑动监听
     */
    private class ListViewScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 首字母显示
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 滑翔
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸滚动
                    break;
                // Only the idle state picks a letter; fling and touch scroll leave the highlight
                // as it is.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 不滚动
                    try {
                        synchronized (ContactListFragment.class) {
                            // Reads nameSortKey2 of the first visible row; an empty list or a
                            // position past the end throws, and the catch below swallows it.
                            mCurrentLetter = CommonUtils.getIndexLetter(contactBeans.get(view.getFirstVisiblePosition()).getPersonInfo().getNameSortKey2());
                        }
                        // Starts at 1, so "#" is never highlighted by scrolling.
                        for (int i = 1; i < mAzStr.length; i++) {
                            if (mCurrentLetter.equals(mAzStr[i])) {
                                // When the row's letter is already highlighted nothing is redrawn.
                                if (mAzId[i] != oldid) {
                                    if (oldid != -100) {
                                        TextView tv = (TextView) mParent.findViewById(oldid);
                                        tv.setTextColor(mContext.getResources()
                                                .getColor(
                                                        R.color.contact_hint_text_bg));
                                    }
                                    oldid = mAzId[i];
                                    TextView tv = (TextView) mParent
                                            .findViewById(oldid);
                                    tv.setTextColor(mContext.getResources().getColor(
                                            R.color.theme_red));
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 销毁componse联级
    @Override
    public void onDestroy() {
        try {
            // The overlay is in the window only if populateFastClick added it; removeView failures
            // go to the catch, and windowManager is nulled either way.
            if (windowManager != null) {
                if (mCurrentLetterView != null) {
                    windowManager.removeView(mCurrentLetterView);
                }
                windowManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dropping pending messages keeps none of them from reaching views after destroy.
        if (mContactHandler != null) {
            mContactHandler.removeCallbacksAndMessages(null);
            // The static handler is cleared only if it is still this instance's, so a newer list's
            // handler is left alone.
            if (handler == mContactHandler) {
                handler = null;
            }
        }
        super.onDestroy();
    }

    // 暂停componse联级
    @Override
    public void onPause() {
        try {
            // Removing the overlay on pause and nulling windowManager are what later tell onResume
            // to rebuild it.
            if (windowManager != null) {
                if (mCurrentLetterView != null) {
                    windowManager.removeView(mCurrentLetterView);
                }
                windowManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    // The letter popup that onPause took off the window is built and added again.
    @Override
    public void onResume() {
        super.onResume();
        // A list opened over this one took the shared handler and, destroyed, left it null: this
        // one takes it back and loads again, so the friends changed meanwhile show.
        if (handler != mContactHandler) {
            // Takes the shared handler back and reloads the shared list.
            handler = mContactHandler;
            loadingDada();
        }
        // True only after onPause; on the first resume initView has set windowManager, so nothing
        // is added twice.
        if (windowManager == null && mCurrentLetterView != null) {
            windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            // Clearing the view makes populateFastClick inflate and add a fresh overlay instead of
            // skipping.
            mCurrentLetterView = null;
            populateFastClick();
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Refreshes the stored person names when the left button is handled.
        CommonUtils.refreshPersonNames(mContext);
    }

    // 系统通知处理
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        // Repeats the SHOW_CONTACT_LIST_SUCESS branch of mContactHandler, so a show request fills
        // the adapter whichever handler delivers it.
        switch (msg.what) {
            case SHOW_CONTACT_LIST_SUCESS: {
                LogUtil.d("testtt", "刷你界面");
                // The size is read without the lock; the copy used for the adapter is taken under
                // it just below.
                if (contactBeans.size() <= 0) {
                    mAtoZView.setVisibility(View.GONE);
                }else {
                    mAtoZView.setVisibility(View.VISIBLE);
                }
                mContactListView.setVisibility(View.VISIBLE);
                mContactListView.requestLayout();
                List<SelectContactBean> tempContactBeans = new ArrayList<SelectContactBean>();
                synchronized (ContactListFragment.class) {
                    tempContactBeans.addAll(contactBeans);
                }
                ArrayList<String> jids = new ArrayList<String>();
                for (int i = 0; i < tempContactBeans.size(); i++) {
                    PersonInfo info = tempContactBeans.get(i).getPersonInfo();
                    jids.add(info.getJid());
                }

                InteractService.getPresenceInfo(new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object object) {

                    }
                }, jids);

                adapter.setData(tempContactBeans);
            }
            break;
        }

    }

    /**
     * 获取本地联系人信息
     */

    public void loadingLocalContactData()
            throws UnloginException, AccountException {
        // Errors are printed and swallowed, so a failed read leaves this list empty.
        List<FriendBean> loadedFriendBeans = new ArrayList<FriendBean>();
        try {
            loadedFriendBeans.addAll(MultiDaoImp.getInstance(MainApplication.getAppContext()).getAllFriendBeans());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an empty read, friendBeans is emptied and nothing is added to contactBeans, but
        // they are still sorted.
        synchronized (ContactListFragment.class) {
            if (friendBeans != null) friendBeans.clear();
            friendBeans.addAll(loadedFriendBeans);
            // setSelectContactBeanByFriendBean is static synchronized and takes the same class
            // lock again; Java locks are reentrant, so this nested call does not block.
            setSelectContactBeanByFriendBean(null);
        }
    }

    /**
     * A null argument means the static friendBeans. Each friend becomes a bean with checkType 1
     * that replaces an equal entry or is appended. Entries are never removed here; loadingDada
     * empties contactBeans before each load.
     */
    public static synchronized void setSelectContactBeanByFriendBean(List<FriendBean> friendBeans1) {
        // Reads the static friendBeans directly; callers using null should hold the class lock, as
        // loadingLocalContactData does.
        if (friendBeans1 == null) friendBeans1 = friendBeans;
        for (FriendBean bean : friendBeans1) {
            SelectContactBean selectContactBean = new SelectContactBean();
            PersonInfo secPerson = new PersonInfo();
            secPerson.setJid(bean.getJid());
            secPerson.setProfileId(bean.getProfileId());
            secPerson.setMobile(bean.getMobile());
            secPerson.setHeadIconUrl(bean.getHeadIconUrl());
            secPerson.setName(bean.getName());
            secPerson.setNameSortKey1(bean.getNameSortKey1());
            secPerson.setNameSortKey2(bean.getNameSortKey2());
            secPerson.setSex(bean.getSex());
            selectContactBean.setPersonInfo(secPerson);
            selectContactBean.setCheckType(1);
            // indexOf goes through SelectContactBean.equals, so whatever that method compares
            // decides which entry is replaced.
            int index = contactBeans.indexOf(selectContactBean);
            if (index != -1) {
                contactBeans.set(index, selectContactBean);
            } else {
                contactBeans.add(selectContactBean);
            }
        }
        // Sorting after each merge keeps contactBeans in the order binSearch scans.
        ComparatorSelectContact comparator = new ComparatorSelectContact();
        Collections.sort(contactBeans, comparator);
    }

    /**
     * This orders by nameSortKey1, ignoring case. A null key sorts before any non-null key.
     */
    public static class ComparatorSelectContact implements Comparator<SelectContactBean> {
        @Override
        public int compare(SelectContactBean o1, SelectContactBean o2) {
            // For example keys null and "bob" give -1, putting the null first; two nulls give 0.
            if (o1.getPersonInfo().getNameSortKey1() == null
                    || o2.getPersonInfo().getNameSortKey1() == null) {
                return o1.getPersonInfo().getNameSortKey1() == null
                        ? (o2.getPersonInfo().getNameSortKey1() == null ? 0 : -1) : 1;
            }
            // Both keys are lower-cased first, so "Alice" sorts before "bob" even though 'A' and
            // 'b' differ in case.
            return o1.getPersonInfo().getNameSortKey1().toLowerCase().compareTo(o2.getPersonInfo().getNameSortKey1().toLowerCase());
        }
    }

    public static class ComparatorUser implements Comparator<SelectContactBean> {
        @Override
        public int compare(SelectContactBean o1, SelectContactBean o2) {
            // Plain String.compareTo on nameSortKey2, which is case-sensitive and has no null
            // handling.
            return o1.getPersonInfo().getNameSortKey2().compareTo(o2.getPersonInfo().getNameSortKey2());
        }
    }
}
