/*
 * Shows the device's phone contacts as a list sorted by name key, with an A–Z side bar that jumps
 * the list and a floating popup that shows the chosen letter and its neighbours. onActivityCreated
 * builds the views and adapter. loadPhoneContat then reads the database on a pool thread, merges
 * the result into SelectContactBean entries, swaps the static phoneContacts and contactBeans on
 * the main thread, and sends SHOW_CONTACT_LIST_SUCESS so handleBaseMessage renders them. Both
 * lists are static, so all instances share them. The popup lives in its own window; it is removed
 * in onPause and onDestroy and rebuilt in onResume.
 */
package com.alverio.torvodex.view.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ContactLoader;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.PermissionActivity;
import com.alverio.torvodex.view.activity.video.SelectActivity;
import com.alverio.torvodex.view.adapter.PhoneContactAdapter;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactRelationDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 类描述: 手机联系人
 */
public class PhoneContactFragment extends BaseFragment {

    /**
     * Empty-state view. handleBaseMessage shows it, and hides the list and side bar, when
     * contactBeans is empty.
     */
    private LinearLayout ll_empty;
    /**
     * Broadcast action registered in onActivityCreated. On receipt, showPhoneContactList calls
     * loadPhoneContat(true), which forces a database query even when the cache already holds
     * contacts.
     */
    public static final String ACTION_PHONE_CONTACT_LOADING = "action_phone_contact_loading";
    /**
     * Action for which showPhoneContactList removes one contact, looked up through the "profileId"
     * extra, from phoneContacts.
     */
    public static final String ACTION_PHONE_CONTACT_DELETE = "action_phone_contact_delete";
    /**
     * Message code sent to mBaseHandler by handlerShowOrg. handleBaseMessage answers it by
     * rendering the current contactBeans or the empty state.
     */
    public static final char SHOW_CONTACT_LIST_SUCESS = 1;
    /**
     * Static cache shared by every instance. loadPhoneContat queries the database only while this
     * is empty unless forced, and replaces the reference on the main thread.
     */
    public static List<PhoneContact> phoneContacts = new ArrayList<PhoneContact>();
    /**
     * When mHandle receives this code, it refreshes the adapter if one exists.
     */
    public static final char RE_CONTACT_LIST_SUCESS = 12;
    /**
     * Sent by getFristPhoneContacts when the cache is still empty after a sync. handleBaseMessage
     * then runs loadPhoneContat(false).
     */
    public static final char show_phone_contat = 20;
    Logger logger = Logger.getLogger(PhoneContactFragment.class);
    private ListView mContactListView = null;
    public PhoneContactAdapter adapter = null;
    /**
     * Popup added straight to the WindowManager. Its nine slots show the current letter and its
     * neighbours while the side bar is touched.
     */
    private LinearLayout mCurrentLetterView;
    /**
     * Letter last chosen on the side bar, or worked out from the first visible row when scrolling
     * stops.
     */
    private String mCurrentLetter = "A";
    /**
     * Slots tv_content1..tv_content9: slot 4 holds the current letter in white, slots 1–3 the
     * letters before it and 5–9 the letters after it. getThemeColor is called with an index that
     * grows with distance from slot 4.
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
    /**
     * DisapearThread compares this with SCROLL_STATE_IDLE and hides the popup only while they are
     * equal.
     */
    private int scrollState;
    /**
     * Passed to PhoneContactAdapter when setData builds it.
     */
    private boolean hasCheckBox = false;
    /**
     * Window that holds the popup. onPause and onDestroy set it to null after removing the popup;
     * onResume takes null as the sign to rebuild.
     */
    private WindowManager windowManager;
    /**
     * Set in onAttach only when the host implements OnContactSelectedListener, otherwise left
     * null. It is handed to the adapter and called from onActivityResult.
     */
    private OnContactSelectedListener mListener;
    /**
     * Passed to the adapter. The value 8 turns on the member-count limit in onActivityResult.
     */
    private int viewType = 0;
    /**
     * The three DAO fields are filled in onActivityCreated and stay null if getInstance throws
     * UnloginException or AccountException.
     */
    PhoneContactDaoImp phoneContactDaoImp;
    PhoneContactRelationDaoImp phoneContactRelationDaoImp;
    MultiDaoImp multiDaoImp;
    /**
     * View id of the side-bar letter currently coloured theme_red. -100 means no letter has been
     * highlighted yet.
     */
    private int oldid = -100;
    /**
     * Index into mAzStr of the current letter: 0 is "#", 1 is "A" and 26 is "Z".
     */
    public int now_index = 0;

    /**
     * Each call returns a new fragment. viewType is set on the field directly, not through
     * arguments.
     */
    public static synchronized PhoneContactFragment getInstance(int viewType) {
        PhoneContactFragment fragment = new PhoneContactFragment();
        fragment.viewType = viewType;
        return fragment;
    }

    /**
     * Same as the one-argument factory, but also sets whether the adapter shows check boxes.
     */
    public static synchronized PhoneContactFragment getInstance(boolean hasCheckBox, int viewType) {
        PhoneContactFragment fragment = new PhoneContactFragment();
        fragment.viewType = viewType;
        fragment.hasCheckBox = hasCheckBox;
        return fragment;
    }

    /**
     * Implemented by the host activity to learn when a phone contact is checked from an activity
     * result.
     */
    public interface OnContactSelectedListener {
        void onContactSelected(SelectContactBean contactBean);
    }

    /**
     * Root view from onCreateView. initView and the side-bar code look up all child views through
     * it.
     */
    private View mParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.activity_phone_contact, container, false);
        return mParent;
    }

    /**
     * Order matters here: initView must come first because setData uses mContactListView. The DAO
     * fields must be set before loadPhoneContat, because its task calls phoneContactDaoImp.
     * Request code 802 is matched in onRequestPermissionsResult. Below API 23 no runtime request
     * is made.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        try {
            phoneContactDaoImp = PhoneContactDaoImp.getInstance(mContext);
            phoneContactRelationDaoImp = PhoneContactRelationDaoImp.getInstance(mContext);
            multiDaoImp = MultiDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        setData();
        this.mContext.registerReceiver(showPhoneContactList, new IntentFilter(ACTION_PHONE_CONTACT_LOADING));
        // With a non-empty shared cache this republishes the cached list without querying, so a
        // second instance reuses what the first loaded.
        loadPhoneContat(false);
        String[] mPermissionList = new String[]{Manifest.permission.READ_CONTACTS};
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker.lacksPermissions(mPermissionList)) {
                requestPermissions(mPermissionList, 802);
            }
        }
    }

    /**
     * A host that does not implement the listener makes the cast throw. The catch prints the error
     * and leaves mListener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnContactSelectedListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Written on a pool thread by loadPhoneContat once a load yields at least one contact. Read by
     * loadDataAndPermissions.
     */
    private boolean isFirstShow = false;


    /**
     * Once a load has returned contacts, and the first-login preference (default true) is still
     * set while the cache is empty, a dialog offers the app's settings page. Choosing it starts
     * that page and finishes the host activity. In every other case a reload runs only when the
     * cache is empty.
     */
    public void loadDataAndPermissions() {
        if (isFirstShow) {
            if (PrefsUtil.getBooleanPref(mContext, "jkey_frist_login_app", true, "star_prefsname") && phoneContacts.size() == 0) {
                DialogUtil.showStandardDialogReplacing("匹配手机通讯录", "匹配手机通讯录U脉能够更高效的帮您找人和拓展人脉", "去设置", "知道了", mContext, R.color.black, new DialogUtil.ButtonCallback() {
                    @Override
                    public void sure() {
                        mContext.startActivity(getAppDetailSettingIntent(mContext));
                        mContext.finish();
                        CommonUtils.getStatusBarHeight(mContext);
                    }

                    @Override
                    public void cancel() {
                    }
                }, false);
            } else if (phoneContacts.size() == 0) {
                loadPhoneContat(false);
            }

        } else if (phoneContacts.size() == 0) {
            loadPhoneContat(false);
        }
    }

    /**
     * 启动应用的设置
     */
    private Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return intent;
    }


    /**
     * Only sends a message, so it may be called from pool threads. Rendering happens in
     * handleBaseMessage on the handler's thread. The null check guards the handler inherited from
     * BaseFragment.
     */
    private void handlerShowOrg() {
        if (mBaseHandler != null) {
            mBaseHandler.sendEmptyMessage(SHOW_CONTACT_LIST_SUCESS);
        }
    }

    /**
     * Static list behind the adapter. A reload updates or appends entries in a copy, never dropping
     * any, and swaps the copy in on the main thread.
     */
    public static List<SelectContactBean> contactBeans = new ArrayList<SelectContactBean>();

    /**
     * For request 10010, the result carries the chosen contact id and mobile. The first bean with
     * checkType 3 and that contact id is checked, gets the new mobile, and is passed to the
     * listener. With viewType 8, an unchecked bean is refused with a toast when selected plus
     * meeting members is 31 or more. For example, 20 + 11 = 31 is refused, while 20 + 10 = 30 is
     * accepted. An already-checked bean skips the limit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10010) {
            if (data != null) {
                String phoneContactMobile = data.getStringExtra("phoneContactMobile");
                String phoneContactId = data.getStringExtra("phoneContactId");
                if (!TextUtils.isEmpty(phoneContactId)) {
                    for (SelectContactBean selectContactBean : contactBeans) {
                        if (selectContactBean.getCheckType() == 3 && phoneContactId.equals(selectContactBean.getPhoneContact().getContactId())) {
                            if (!selectContactBean.isChecked() && viewType == 8 && (SelectActivity.selectContact.size() + SelectActivity.meetingMembers.size()) >= 31) {
                                ToastUtil.getInstance(mContext).show(R.string.join_meeting_count_limit, 300);
                                return;
                            }
                            selectContactBean.setChecked(true);
                            selectContactBean.getPhoneContact().setMobile(phoneContactMobile);
                            adapter.notifyDataSetChanged();
                            if (mListener != null) {
                                mListener.onContactSelected(selectContactBean);
                            }
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Must run after onCreateView, because every lookup goes through mParent.
     */
    private void initView() {
        mContactListView = (ListView) mParent.findViewById(R.id.contactlistview);
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        ll_empty = (LinearLayout) mParent.findViewById(R.id.ll_empty);
        mAtoZView = mParent.findViewById(R.id.aazz);
        rl_contactlist = (RelativeLayout) mParent.findViewById(R.id.rl_contactlist);
    }


    /**
     * Runs on the thread pool. The database is queried only when the shared cache is empty or
     * isLoad is set. A null or empty result, or an exception from the query, leaves the previous
     * contents of phoneContacts in place. The new lists are built here and swapped in on the main
     * thread, which reads them.
     */
    private void loadPhoneContat(final boolean isLoad) {
        BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            public void run() {
                // Starts as the current cache, so a skipped, empty or failed query republishes the
                // existing list unchanged.
                List<PhoneContact> loaded = phoneContacts;
                if (phoneContacts.size() == 0 || isLoad) {
                    LogUtil.print("contactload", "*******服务器返回*************收到广播**读取本地数据结束时间0000000000000000000");
                    List<PhoneContact> contacts = null;
                    try {
                        contacts = phoneContactDaoImp.getAllPhoneContactByContactId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.print("contactload", "*******服务器返回*************收到广播**读取本地数据结束时间111111111111111111");
                    if (contacts != null && contacts.size()>0) {
                        multiDaoImp.getPhoneContactBeanByList(contacts);
                        loaded = contacts;
                    }
                    LogUtil.print("contactload", "*******服务器返回*************收到广播**读取本地数据结束时间22222222222222222222");
                    if (loaded.size() > 0) {
                        // Set only when the published list is non-empty, whether it came from the
                        // cache or the new query.
                        isFirstShow = true;
                    }
                    LogUtil.print("contactload", "*******服务器返回*************收到广播**读取本地数据结束时间33333333333333333333");
                }
                final List<PhoneContact> newPhoneContacts = loaded;
                // The merge and sort happen here, off the main thread. Only the finished lists are
                // handed over.
                final List<SelectContactBean> newContactBeans = setSelectContactBeanByPhoneContact(loaded);
                // Both lists are assigned together on the main thread, then handlerShowOrg queues
                // the render. The render message is therefore handled after the swap and reads the
                // new contactBeans.
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        phoneContacts = newPhoneContacts;
                        contactBeans = newContactBeans;
                        handlerShowOrg();
                    }
                });
                super.run();
            }
        };
        ThreadPools.EXECUTOR.execute(backgroundTask);
    }

    /**
     * count is read once, when the listener is installed. Touch coordinates are relative to the
     * side bar, and child hit rects are in the same parent coordinates, so they can be compared
     * directly. Returning true on DOWN keeps the MOVE events of that gesture coming. A DOWN that
     * falls between children returns false, so the rest of that gesture is not delivered.
     */
    public void SetUPLetterNavio() {
        mAtoZView = mParent.findViewById(R.id.aazz);
        final int count = ((LinearLayout) mAtoZView).getChildCount();

        mAtoZView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                Rect frame = new Rect();

                view.getHitRect(frame);
                int action = event.getAction();

                if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
                    for (int i = 0; i < count; i++) {
                        View v = ((ViewGroup) mAtoZView).getChildAt(i);
                        v.getHitRect(frame);

                        if (frame.contains(x, y)) {
                            showUpLetter(v);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }


    /**
     * If the adapter constructor throws, the error is printed and adapter may stay null.
     * GetContacts does nothing in the background; its onPostExecute posts UpdateUi, so the
     * side-bar listener is installed after a main-thread round trip. populateFastClick then
     * creates the popup.
     */
    private void setData() {
        try {
            adapter = new PhoneContactAdapter(this, mListener, hasCheckBox, viewType);
            mContactListView.setOnScrollListener(new ListViewScrollListener());
            mContactListView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new GetContacts().execute();
        populateFastClick();

    }

    /**
     * 27 entries, "#" at 0 and A–Z at 1–26. Indices line up one to one with mAzId.
     */
    private final String[] mAzStr = {"#", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z",};

    /**
     * Side-bar TextView ids in mAzStr order. The scroll listener maps a letter's index to the view
     * to highlight.
     */
    private final int[] mAzId = {R.id.az01, R.id.az02, R.id.az03, R.id.az04, R.id.az05, R.id.az06,
            R.id.az07, R.id.az08, R.id.az09, R.id.az10, R.id.az11, R.id.az12, R.id.az13, R.id.az14,
            R.id.az15, R.id.az16, R.id.az17, R.id.az18, R.id.az19, R.id.az20, R.id.az21, R.id.az22,
            R.id.az23, R.id.az24, R.id.az25, R.id.az26, R.id.az27,};

    /**
     * The popup window is not focusable and not touchable, so list and side-bar touches pass
     * through it. If addView throws, the error is printed and the inflated view is kept.
     */
    private void populateFastClick() {
        if (mCurrentLetterView == null) {
            // The popup is created and added to the window when missing; later calls do nothing
            // while it exists.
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

            // Stays invisible until the first side-bar touch.
            mCurrentLetterView.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            try {
                windowManager.addView(mCurrentLetterView, lp);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * The touched child's tag is read as its letter. "#" scrolls to the top and resets the old
     * highlight's colour, but keeps oldid. Any other letter resets the previous highlight, if
     * there is one, and colours the new one theme_red.
     */
    private void showUpLetter(View v) {
        mCurrentLetter = (String) v.getTag();
        if ("#".equals(mCurrentLetter)) {
            mContactListView.setSelection(0);
            if (oldid != -100) {
                ((TextView) mParent.findViewById(oldid)).setTextColor(getResources().getColor(R.color.contact_hint_text_bg));
            }
        } else if (oldid == -100) {
            oldid = v.getId();
            ((TextView) mParent.findViewById(oldid)).setTextColor(getResources().getColor(R.color.theme_red));
        } else {
            ((TextView) mParent.findViewById(oldid)).setTextColor(getResources().getColor(R.color.contact_hint_text_bg));
            oldid = v.getId();
            ((TextView) mParent.findViewById(oldid)).setTextColor(getResources().getColor(R.color.theme_red));
        }
        // If the tag matches no entry, now_index keeps its previous value.
        for (int i = 0; i < mAzStr.length; i++) {
            if (mCurrentLetter.equals(mAzStr[i])) {
                now_index = i;
            }
        }
        // The branches keep every index within 0–26. Near the start, missing earlier slots are
        // hidden. Near the end, missing later slots are hidden. Example: index 2 ("B") hides slot
        // 1, puts "#" and "A" in slots 2–3, and setAD fills slots 4–9 with B–G. Index 25 ("Y")
        // shows only "Z" in slot 5, and setSZ fills slots 1–4 with V–Y.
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
        // Removing the pending hide first means repeated touches restart the 700 ms timer instead
        // of stacking. The popup hides 700 ms after the last touch.
        mCurrentLetterView.setVisibility(View.VISIBLE);

        mHandle.removeCallbacks(disapearThread);
        mHandle.postDelayed(disapearThread, 700);
        // For "#", binSearch returns -1, so only the earlier setSelection(0) applies.
        int _position = binSearch(mCurrentLetter);
        if (_position != -1) {
            mContactListView.setSelection(_position);
        }

    }

    /**
     * 显示当前字母及其前三个字母
     */
    private void setSZ() {
        // Reads now_index - 3, so callers use it only for indices 22–26.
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
     * 显示当前字母及其后五个字母
     */
    private void setAD() {
        // Reads now_index + 5, so callers use it only for indices 0–21.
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
     * Bound to the looper of the thread that constructs the fragment. It runs the popup hide timer
     * and the UpdateUi post. Returning false leaves the message to Handler's default
     * handleMessage.
     */
    private Handler mHandle = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case RE_CONTACT_LIST_SUCESS:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * One shared instance, so removeCallbacks in showUpLetter can cancel the pending hide.
     */
    private DisapearThread disapearThread = new DisapearThread();
    private RelativeLayout rl_contactlist;
    private View mAtoZView;

    private class DisapearThread implements Runnable {
        public void run() {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mCurrentLetterView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * When scrolling stops, the first visible row's NameSortKey2 is turned into an index letter
     * and the matching side-bar entry is highlighted. The loop starts at 1, so "#" is never
     * highlighted this way. An empty list makes contactBeans.get throw, and the catch absorbs it.
     */
    private class ListViewScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    try {
                        mCurrentLetter = CommonUtils.getIndexLetter(contactBeans.get(view.getFirstVisiblePosition()).getPhoneContact().getNameSortKey2());
                        for (int i = 1; i < mAzStr.length; i++) {
                            if (mCurrentLetter.equals(mAzStr[i])) {
                                // The letter is already highlighted, so nothing changes.
                                if (mAzId[i] == oldid) {
                                    break;
                                } else {
                                    if (oldid == -100) {
                                        oldid = mAzId[i];
                                        ((TextView) mParent.findViewById(oldid)).setTextColor(mContext.getResources().getColor(R.color.theme_red));
                                    } else {
                                        ((TextView) mParent.findViewById(oldid)).setTextColor(mContext.getResources().getColor(R.color.contact_hint_text_bg));
                                        oldid = mAzId[i];
                                        ((TextView) mParent.findViewById(oldid)).setTextColor(mContext.getResources().getColor(R.color.theme_red));
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }

    /**
     * Posted to mHandle from GetContacts.onPostExecute to install the side-bar touch listener.
     */
    private class UpdateUi implements Runnable {
        public void run() {
            SetUPLetterNavio();
        }
    }


    /**
     * doInBackground returns at once. The task's effect is onPostExecute, which runs on the main
     * thread and posts UpdateUi.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            mHandle.post(new UpdateUi());
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

    }

    /**
     * Linear scan in contactBeans order. Returns the first index whose NameSortKey2 index letter
     * starts with the given letter, ignoring case, or -1. "#" always gives -1, and a blank index
     * letter becomes "" and matches no letter. Example: if the first "C" contact is at position 7,
     * "c" or "C" returns 7.
     */
    private int binSearch(String mCurrentLetter) {
        String sideAlpha;
        int size = contactBeans.size();
        for (int i = 0; i < size; i++) {
            String indexLetter = contactBeans.get(i).getPhoneContact().getNameSortKey2();
            sideAlpha = CommonUtils.getIndexLetter(indexLetter);
            if (!"#".equals(mCurrentLetter) && mCurrentLetter.equalsIgnoreCase("" + (CommonUtils.isBlank(sideAlpha) ? "" : sideAlpha.charAt(0)))) {
                return i;
            }
        }
        return -1;
    }


    /**
     * The loading action forces a database reload. The delete action removes the contact from
     * phoneContacts only, relying on PhoneContact.equals. contactBeans and the adapter are left as
     * they are until the next load.
     */
    private BroadcastReceiver showPhoneContactList = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PHONE_CONTACT_LOADING.equals(action)) {
                LogUtil.print("contactload", "***********************服务器返回*********************收到广播时间");
                loadPhoneContat(true);
            } else if (ACTION_PHONE_CONTACT_DELETE.equals(action)) {
                String profileId = intent.getStringExtra("profileId");
                PhoneContactRelation phoneContactRelation = phoneContactRelationDaoImp.getPhoneContactRelationByProfileId(profileId);
                if (phoneContactRelation != null) {
                    PhoneContact phoneContact = phoneContactDaoImp.getPhoneContactByContactId(phoneContactRelation.getContactId());
                    if (phoneContact != null && phoneContacts.contains(phoneContact)) {
                        phoneContacts.remove(phoneContact);
                    }
                }
            }
        }
    };

    /**
     * Unregisters the receiver registered in onActivityCreated. If onPause already removed the
     * popup, windowManager is null and removal is skipped. Other removeView failures are printed.
     */
    @Override
    public void onDestroy() {
        if (showPhoneContactList != null)
            this.mContext.unregisterReceiver(showPhoneContactList);
        try {
            if (windowManager != null) {
                if (mCurrentLetterView != null) {
                    windowManager.removeView(mCurrentLetterView);
                }

                windowManager = null;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onDestroy();
    }


    /**
     * Removes the popup window and clears windowManager, so onResume knows to rebuild. The
     * analytics page name matches the one started in onResume.
     */
    @Override
    public void onPause() {
        try {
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
        MobclickAgent.onPageEnd("PhoneContactActivity");
        MobclickAgent.onPause(mContext);
    }

    /**
     * SHOW_CONTACT_LIST_SUCESS toggles between the empty state and the list, and hands the current
     * contactBeans to the adapter. show_phone_contat runs loadPhoneContat(false), which queries
     * the database if the cache is still empty at that moment.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case SHOW_CONTACT_LIST_SUCESS:
                dismissProgressDialog();
                LogUtil.print("contactload", "*******服务器返回*************收到广播**显示前时间");
                if (contactBeans.size() <= 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                    mContactListView.setVisibility(View.GONE);
                    mAtoZView.setVisibility(View.GONE);
                } else {
                    ll_empty.setVisibility(View.GONE);
                    mAtoZView.setVisibility(View.VISIBLE);
                    mContactListView.setVisibility(View.VISIBLE);
                    mContactListView.requestLayout();
                    adapter.setData(contactBeans);
                    LogUtil.print("contactload", "*******服务器返回*************收到广播**显示后时间");
                }
                LogUtil.print("contactload", "数据显示结束   phoneContacts.size()===" + phoneContacts.size() + "");
                break;
            case show_phone_contat:
                dismissProgressDialog();
                loadPhoneContat(false);
                break;
        }
    }


    /**
     * Rebuilds only after onPause has removed the popup. mCurrentLetterView is set to null so the
     * guard in populateFastClick inflates a new view, and the tv_content fields then point into
     * that new view.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PhoneContactActivity");
        MobclickAgent.onResume(mContext);
        if (windowManager == null && mCurrentLetterView != null) {
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mCurrentLetterView = null;
            populateFastClick();
        }
    }

    /**
     * For 802, a grant syncs device contacts unless the first-login preference is set and the
     * cache already holds contacts. Example: preference true with 10 cached contacts skips the
     * sync. A denial shows the missing-permission dialog. Either way handlerShowOrg re-renders the
     * current list straight away, before any sync ends.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 802:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!PrefsUtil.getBooleanPref(mContext, "jkey_frist_login_app", true, "star_prefsname") || phoneContacts.size() == 0) {
                        getFristPhoneContacts();
                    }
                } else {
                    showMissingPermissionDialog("缺少通讯录权限");
                }
                handlerShowOrg();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * ContactLoader.syncPhoneContacts runs on a pool thread. Afterwards an empty cache triggers a
     * database load through show_phone_contat, and a non-empty one is just re-rendered.
     */
    private void getFristPhoneContacts() {
        BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            public void run() {
                ContactLoader.syncPhoneContacts(mContext);
                if (phoneContacts.size() == 0) {
                    mBaseHandler.sendEmptyMessage(show_phone_contat);
                } else {
                    handlerShowOrg();
                }
                super.run();
            }
        };
        ThreadPools.EXECUTOR.execute(backgroundTask);
    }

    /**
     * Runs showTip every time the hint turns visible, not just the first time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            showTip();
        }
    }

    /**
     * On a pool thread, reads the UMENG_CHANNEL metadata and the contacts sync flag (default
     * false). It starts PermissionActivity only when the flag is unset and the channel equals one
     * fixed name.
     */
    private void showTip() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String umeng_channel = CommonUtils.getMetaDataString("UMENG_CHANNEL", mContext);
                boolean contactsAsyncFlag = PrefsUtil.getBooleanPref(mContext, "jkey_contacts_async_flag", false, "star_prefsname");
                if (!contactsAsyncFlag && TextUtils.equals(umeng_channel, "huawei")) {
                    Intent intent = new Intent(mContext, PermissionActivity.class);
                    mContext.startActivity(intent);
                }
            }
        };
        ThreadPools.EXECUTOR.execute(runnable);
    }

    /**
     * Synchronized because loads can run on several pool threads at once. Works on a copy of
     * contactBeans, which it returns: for each contact, an entry that indexOf finds equal is
     * replaced in place, and any other is appended. The whole copy is then sorted by NameSortKey1.
     */
    private synchronized List<SelectContactBean> setSelectContactBeanByPhoneContact(List<PhoneContact> tempContacts) {
        // A null argument falls back to the shared cache.
        List<PhoneContact> phoneContactList = tempContacts != null ? tempContacts : phoneContacts;
        List<SelectContactBean> beans = new ArrayList<SelectContactBean>(contactBeans);
        for (PhoneContact phoneContact : phoneContactList) {
            SelectContactBean selectContactBean = new SelectContactBean();
            PersonInfo personInfo = new PersonInfo();
            personInfo.setMobile(phoneContact.getMobile());
            personInfo.setHeadIconUrl(phoneContact.getAvator());
            personInfo.setName(phoneContact.getName());
            personInfo.setNameSortKey1(phoneContact.getNameSortKey1());
            personInfo.setNameSortKey2(phoneContact.getNameSortKey2());
            personInfo.setSex(-1);
            selectContactBean.setPersonInfo(personInfo);
            // Type 3 marks phone-contact entries. onActivityResult matches only beans with this
            // type.
            selectContactBean.setCheckType(3);
            selectContactBean.setPersonInfo(personInfo);
            List<PhoneContactRelation> phoneContactRelations = phoneContact.getPhoneContactRelations();
            // Overwrites the contact's own mobile with its first relation's mobile. personInfo
            // already copied the earlier mobile, so the two can differ afterwards.
            if (phoneContactRelations != null && phoneContactRelations.size() > 0) {
                phoneContact.setMobile(phoneContactRelations.get(0).getMobile());
            }
            selectContactBean.setPhoneContact(phoneContact);
            // Whether an entry is replaced or added depends on SelectContactBean.equals.
            int containsItem = beans.indexOf(selectContactBean);
            if (containsItem != -1) {
                beans.set(containsItem, selectContactBean);
            } else {
                beans.add(selectContactBean);
            }
        }
        Comparator comparator = new ComparatorSelectContact();
        // Collections.sort is stable, so beans with equal keys keep their merged order. Example:
        // keys "bob", "Alice" and null sort as Alice, bob, null.
        Collections.sort(beans, comparator);
        return beans;

    }

    /**
     * Example: "Bob" against "adam" compares "bob" with "adam", which puts adam first.
     */
    class ComparatorSelectContact implements Comparator<SelectContactBean> {
        @Override
        public int compare(SelectContactBean selectContactBean, SelectContactBean o1) {

            // Compares NameSortKey1 ignoring case. Null keys sort after all others and equal to
            // each other.
            if (selectContactBean.getPhoneContact().getNameSortKey1() != null && o1.getPhoneContact().getNameSortKey1() != null) {
                return selectContactBean.getPhoneContact().getNameSortKey1().toLowerCase().compareTo(o1.getPhoneContact().getNameSortKey1().toLowerCase());
            } else if (selectContactBean.getPhoneContact().getNameSortKey1() != null) {
                return -1;
            } else if (o1.getPhoneContact().getNameSortKey1() != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Case-sensitive String order on NameSortKey2, so "Z" sorts before "a". A null key on either
     * side throws NullPointerException.
     */
    public static class ComparatorPhoneContact implements Comparator<PhoneContact> {
        @Override
        public int compare(PhoneContact contactModel1, PhoneContact contactModel2) {
            return contactModel1.getNameSortKey2().compareTo(contactModel2.getNameSortKey2());
        }
    }
}
