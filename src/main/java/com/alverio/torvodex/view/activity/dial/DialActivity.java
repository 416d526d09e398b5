/*
 * Shows a dial pad above the user's call history list and places calls from it. Digit buttons
 * append to the number field, and a text watcher filters the loaded records by the typed digits;
 * the call button dials through CallManager. getData fetches one page of records on every onResume
 * and on each load-more request. Its callback merges only records whose phone is not already held
 * into callRecordList and posts SHOW_CALL or SHOW_FAIL to the base handler, which refreshes the
 * adapter or reports the failure. The isOpen flag ties whether the keypad panel is visible to how
 * the close button looks, through setTextBg.
 */
package com.alverio.torvodex.view.activity.dial;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.adapter.DialAdapter;
import com.alverio.torvodex.view.view.ListViewCompat;
import com.alverio.torvodex.view.view.MyEditText;
import com.alverio.torvodex.view.view.SlideView;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Filter;
import com.torvodex.umtv.simplexmpp.protocol.record.response.DialResponse;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 拨号
 *
 */
public class DialActivity extends BaseActivity implements View.OnClickListener, SlideView.OnSlideListener, XListView.IXListViewListener {
    /**
     * One list reference is handed to the adapter and to the search screen's intent. getData
     * appends to it and reads the smallest etag from it, and the text watcher filters it.
     */
    private List<CallRecordBean> callRecordList = new ArrayList<>();
    private ListViewCompat listView;
    private ImageView gotoTop;
    private DialAdapter adapter;
    /**
     * Trimmed copy of the number field, updated by PhoneNumberTextWatcher on every change; the
     * call button dials this value and does not re-read the field.
     */
    private String input;
    private MyEditText et_tel_num;
    /**
     * The row that last reported status 2 to onSlide; onSlide shrinks it when a different row
     * reports status 1.
     */
    private SlideView mLastSlideViewOn;
    private TextView ib_contact;
    private TextView ib_close;
    private ImageButton ib_call;
    private ImageButton ib_delete;
    private LinearLayout ll_dial;
    /**
     * Starts true, so the keypad panel shows at launch; the first scroll state change of the list
     * sets it false and hides the panel.
     */
    private boolean isOpen = true;

    /**
     * Message codes for mBaseHandler, read in handleBaseMessage: SHOW_CALL after new records were
     * merged, SHOW_FAIL after a failed or empty fetch, LOAD_MORE to fetch the next page.
     */
    private final int SHOW_CALL = 0;

    private final int SHOW_FAIL = 1;
    private final int LOAD_MORE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        ActivityHelper.initActivity(this);
        // initView only wires views and asks for permission; the first data load happens in
        // onResume, which runs after onCreate.
        initView();
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.umai_call);
        listView = (ListViewCompat) findViewById(R.id.dial_list);
        // Pull-to-refresh is disabled and load-more is enabled, with this activity as listener, so
        // scrolling to the end ends up in onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        ll_dial = (LinearLayout) findViewById(R.id.ll_dial);
        et_tel_num = (MyEditText) findViewById(R.id.et_tel_num);
        ib_close = (TextView) findViewById(R.id.ib_close);
        ib_call = (ImageButton) findViewById(R.id.ib_call);
        ib_delete = (ImageButton) findViewById(R.id.ib_delete);
        ib_contact = (TextView) findViewById(R.id.ib_contact);
        gotoTop = (ImageView) findViewById(R.id.iv_goto_top);
        // All twelve keypad buttons route to onClick, which maps each id to the character that
        // setEdText appends.
        findViewById(R.id.DigitOneButton).setOnClickListener(this);
        findViewById(R.id.DigitTwoButton).setOnClickListener(this);
        findViewById(R.id.DigitThreeButton).setOnClickListener(this);
        findViewById(R.id.DigitFourButton).setOnClickListener(this);
        findViewById(R.id.DigitFiveButton).setOnClickListener(this);
        findViewById(R.id.DigitSixButton).setOnClickListener(this);
        findViewById(R.id.DigitSevenButton).setOnClickListener(this);
        findViewById(R.id.DigitEightButton).setOnClickListener(this);
        findViewById(R.id.DigitNineButton).setOnClickListener(this);
        findViewById(R.id.DigitXHButton).setOnClickListener(this);
        findViewById(R.id.DigitZeroButton).setOnClickListener(this);
        findViewById(R.id.DigitJHButton).setOnClickListener(this);
        ib_close.setOnClickListener(this);
        ib_call.setOnClickListener(this);
        ib_delete.setOnClickListener(this);
        ib_contact.setOnClickListener(this);

        View searchView = LayoutInflater.from(mContext).inflate(R.layout.search, null);
        // Opens CallSearchActivity with the whole current record list as the "callRecordBeens"
        // extra; callRecordList is always an ArrayList, which is what makes the Serializable cast
        // succeed.
        searchView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(mContext, CallSearchActivity.class);
                searchIntent.putExtra("callRecordBeens", (Serializable) callRecordList);
                mContext.startActivity(searchIntent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(searchView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, including the start of a drag, collapses the keypad
                // once; setTextBg still runs every time to keep the close button matching isOpen.
                if (isOpen) {
                    isOpen = false;
                    ll_dial.setVisibility(View.GONE);
                }
                setTextBg();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the search header as position 0; the button shows at
                // index 51 and hides again at 50 or below.
                if (firstVisibleItem > 50) {
                    gotoTop.setVisibility(View.VISIBLE);
                } else {
                    gotoTop.setVisibility(View.GONE);
                }
            }
        });

        adapter = new DialAdapter(mContext, callRecordList, this, this);
        listView.setAdapter(adapter);
        et_tel_num.addTextChangedListener(new PhoneNumberTextWatcher());
        // Clicking scrolls smoothly to the header and hides the button; onScroll shows it again if
        // the list is still past index 50.
        gotoTop = (ImageView) findViewById(R.id.iv_goto_top);
        gotoTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listView.smoothScrollToPosition(0);
                gotoTop.setVisibility(View.GONE);

            }
        });
        // From API 23 on, CALL_PHONE must be granted at runtime; the request uses code 805, which
        // onRequestPermissionsResult checks for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissions = {
                    Manifest.permission.CALL_PHONE,
            };
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
            //缺少权限时请求权限
            if (mPermissionsChecker.hasMissingPermissions(mPermissions)) {
                requestPermissions(mPermissions, 805);
                return;
            }
        }


    }

    /**
     * The progress dialog appears only on the first call for this activity instance, because
     * isShowed never goes back to false; later loads run without it.
     */
    private void getData() {
        if (!isShowed) {
            isShowed = true;
            loadProgressDialog("加载中...");
        }

        Filter filter = new Filter();
        filter.setMyPhone(MainApplication.currentPerson.getMobile());

        // The etag becomes the smallest etag among the loaded records, compared as longs: etags
        // "120", "95" and "130" give "95". Every etag must parse as a decimal long, or
        // Long.parseLong throws.
        String etag = "";
        if (callRecordList != null && callRecordList.size() > 0) {
            for (CallRecordBean callRecordBean : callRecordList) {
                if (CommonUtils.isBlank(etag) || Long.parseLong(callRecordBean.getEtag()) < Long.parseLong(etag)) {
                    etag = callRecordBean.getEtag();
                }
            }
        }

        // With an empty list no bound is set on the filter; otherwise the smallest etag is sent as
        // the page bound.
        if (!CommonUtils.isBlank(etag)) {
            filter.setStarEnd(etag);
        }

        // Asks for up to 100 "voice" records. The callback only merges data and posts a message,
        // and all view updates happen in handleBaseMessage.
        InteractService.getDial("", "voice", 100, filter, new InteractService.OnInteractListener() {

            @Override
            public void onResult(boolean success, Object obj) {
                if (success  && obj != null) {
                    DialResponse dialResponse = (DialResponse) obj;

                    List<CallRecordBean> tmpRecords = new ArrayList<>();
                    // A returned record is kept only if no loaded record and no record already
                    // kept from this batch has the same phone. If "111" is loaded and the response
                    // holds "111", "222", "222", only the first "222" is added, so each phone
                    // appears at most once.
                    for (CallRecordBean callRecordBean : dialResponse.getAddDatas()) {
                        boolean isExist = false;

                        for (CallRecordBean tmp : callRecordList) {
                            if (TextUtils.equals(callRecordBean.getPhone(), tmp.getPhone())) {
                                isExist = true;
                                break;
                            }
                        }
                        for (CallRecordBean tmp : tmpRecords) {
                            if (TextUtils.equals(callRecordBean.getPhone(), tmp.getPhone())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {//新拨打记录
                            tmpRecords.add(callRecordBean);
                        }
                    }

                    // SHOW_FAIL is also sent when the page held only phones that were already
                    // present.
                    if (tmpRecords.size() > 0) {
                        callRecordList.addAll(tmpRecords);
                        mBaseHandler.sendEmptyMessage(SHOW_CALL);
                    } else {
                        mBaseHandler.sendEmptyMessage(SHOW_FAIL);
                    }

                } else {
                    mBaseHandler.sendEmptyMessage(SHOW_FAIL);
                }

            }
        });
        // Keeps the soft keyboard from appearing for the number field: up to API 10 through
        // TYPE_NULL, later through a hidden soft input state plus a reflective call to
        // setShowSoftInputOnFocus(false). That method is public only from API 21; where it is
        // absent, the exception is printed and ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            et_tel_num.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(false);
                setShowSoftInputOnFocus.invoke(et_tel_num, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        // Selectable text keeps the cursor visible with the keyboard suppressed; the focus calls
        // then put the cursor in the field. All of this repeats on every getData call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            et_tel_num.setTextIsSelectable(true);
        }
        et_tel_num.setFocusable(true);
        et_tel_num.setFocusableInTouchMode(true);
        et_tel_num.requestFocus();
        et_tel_num.requestFocusFromTouch();
    }

    //滑动项处理
    @Override
    public void onSlide(View view, int status) {
        // Status 1 from a different row shrinks the tracked row, status 3 shrinks it only if it is
        // the reporting row, and status 2 makes the reporting view the tracked row. With no
        // tracked row, statuses 1 and 3 fall through to the status 2 check and do nothing.
        if (mLastSlideViewOn != null && status == 1) {
            if (mLastSlideViewOn != view) {
                mLastSlideViewOn.shrink();
            }
        } else if (mLastSlideViewOn != null && status == 3) {
            if (mLastSlideViewOn == view) {
                mLastSlideViewOn.shrink();
            }
        } else if (status == 2) {
            mLastSlideViewOn = (SlideView) view;
        }
    }

    //弹出删除确认框
    private void deleteMsgItem(View view) {
        // The dialog height is 60 scaled by MainApplication.scaleFactor; both buttons hand the
        // tracked row to onSlide with SLIDE_STATUS_OFF.
        DialogUtil.showHeightDialog((int) (60 * MainApplication.scaleFactor),
                "删除", "是否删除本条记录？", "", 0, mContext, new DialogUtil.ButtonCallback() {

                    @Override
                    public void sure() {
                        if (mLastSlideViewOn != null) {
                            onSlide(mLastSlideViewOn, SLIDE_STATUS_OFF);
                        }

                    }

                    @Override
                    public void cancel() {
                        if (mLastSlideViewOn != null) {
                            onSlide(mLastSlideViewOn, SLIDE_STATUS_OFF);
                        }

                    }
                });
    }

    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
    }




    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        Intent addContactIntent;
        // The holder id opens the delete dialog, the twelve keypad ids append a character, and the
        // remaining ids toggle the keypad, call, delete a character or pick a contact.
        switch (v.getId()) {
            case R.id.holder:
                deleteMsgItem(v);
                break;
            case R.id.DigitOneButton:
                setEdText("1");
                break;
            case R.id.DigitTwoButton:
                setEdText("2");
                break;
            case R.id.DigitThreeButton:
                setEdText("3");
                break;
            case R.id.DigitFourButton:
                setEdText("4");
                break;
            case R.id.DigitFiveButton:
                setEdText("5");
                break;
            case R.id.DigitSixButton:
                setEdText("6");
                break;
            case R.id.DigitSevenButton:
                setEdText("7");
                break;
            case R.id.DigitEightButton:
                setEdText("8");
                break;
            case R.id.DigitNineButton:
                setEdText("9");
                break;
            case R.id.DigitXHButton:
                setEdText("*");
                break;
            case R.id.DigitZeroButton:
                setEdText("0");
                break;
            case R.id.DigitJHButton:
                setEdText("#");
                break;
            case R.id.ib_close:
                // Toggles the keypad panel; reopening also gives the number field focus again so
                // its cursor shows.
                if (isOpen) {
                    isOpen = false;
                    ll_dial.setVisibility(View.GONE);
                } else {
                    isOpen = true;
                    ll_dial.setVisibility(View.VISIBLE);
                    et_tel_num.setFocusable(true);
                    et_tel_num.setFocusableInTouchMode(true);
                    et_tel_num.requestFocus();
                    et_tel_num.requestFocusFromTouch();
                }
                setTextBg();
                break;
            case R.id.ib_call:
                // At least three characters must be in the field: "12" shows the toast and "123"
                // dials. The length is read from the field, but the number dialed is the trimmed
                // input.
                if (et_tel_num.getText().toString().length() >= 3) {
                    dialCallPhone(mContext, input);
                } else {
                    mToast.showToast("请输入正确号码");
                }
                break;
            case R.id.ib_delete:
                // Removes the last character and clears the field when nothing but spaces would
                // remain: "12" becomes "1" and " 5" becomes "". An empty field stays empty, which
                // avoids substring(0, -1).
                String inputStr = et_tel_num.getText().toString();
                String text = null;
                if (TextUtils.isEmpty(inputStr)) {
                    text = "";
                } else {
                    text = inputStr.substring(0, inputStr.length() - 1);
                }
                if (TextUtils.isEmpty(text.trim())) {
                    text = "";
                }
                et_tel_num.setText(text);
                et_tel_num.setSelection(text.length());
                break;
            case R.id.ib_contact:
                addContactIntent = new Intent(mContext, SelectContactActivity.class);
                // Opens contact selection in CALL_MEMBERS mode.
                addContactIntent.putExtra("create_type", SelectContactActivity.CALL_MEMBERS);// 呼叫
                startActivity(addContactIntent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            default:
                break;
        }
    }

    /**
     * 设置拨打按钮背景
     */
    private void setTextBg() {
        // isOpen chooses both the drawable and the text color. Bounds must be set because
        // setCompoundDrawables draws drawables with the bounds they already carry.
        Drawable drawable = resource.getDrawable(isOpen ? R.drawable.dia_dial_num_close_select : R.drawable.dia_dial_num_close_no);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ib_close.setCompoundDrawables(null, drawable, null, null);
        ib_close.setTextColor(isOpen ? resource.getColor(R.color.theme_green) : resource.getColor(R.color.edit_input));
    }


    /**
     * 拨号
     *
     * @param callRecordBean
     */
    public static void dialCallPhone(Activity activity, CallRecordBean callRecordBean) {
        // Looks the phone up in the person table first, then among friends. Login or account
        // exceptions are printed and leave bean null, and the fallback builds a PersonInfo from
        // the record's name, phone, sex and head icon.
        PersonInfo bean = null;
        try {
            bean = PersonInfoDaoImp.getInstance(activity).getPersonInfoByPhone(callRecordBean.getPhone());
            if (bean == null) {
                bean = FriendBeanDaoImp.getInstance(activity).getFriendBeanByPhone(callRecordBean.getPhone());
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

        if (bean == null) {
            bean = new PersonInfo();
            bean.setName(callRecordBean.getName());
            bean.setMobile(callRecordBean.getPhone());
            bean.setSex(callRecordBean.getSex());
            bean.setHeadIconUrl(callRecordBean.getHeadUrl());
        }

        CallManager.getInstance().call(bean, activity);
    }

    public static void dialCallPhone(Activity activity, String callRecordBean) {
        // Same lookup as the record overload; when nothing is found, the number is used as both
        // name and mobile.
        PersonInfo bean = null;
        try {
            bean = PersonInfoDaoImp.getInstance(activity).getPersonInfoByPhone(callRecordBean);
            if (bean == null) {
                bean = FriendBeanDaoImp.getInstance(activity).getFriendBeanByPhone(callRecordBean);
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

        if (bean == null) {
            bean = new PersonInfo();
            bean.setName(callRecordBean);
            bean.setMobile(callRecordBean);
        }
        CallManager.getInstance().call(bean, activity);
    }

    /**
     * 拨打按钮
     *
     * @param digit
     */
    private void setEdText(String digit) {

        // A field that is blank by CommonUtils.isBlank is replaced by the digit, not appended to.
        // setText fires the watcher, which filters the list, and the cursor is then moved to the
        // end.
        String number = et_tel_num.getText().toString();
        if (!CommonUtils.isBlank(number)) {
            number = number + digit;
        } else {
            number = digit;
        }
        et_tel_num.setText(number);
        et_tel_num.setSelection(et_tel_num.getText().length());
    }

    @Override
    protected void HandleLeftNavBtn() {
        // After the base back handling, person names are refreshed.
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called and false is returned for every key; only the first back
        // press, not repeats of a held key, calls HandleLeftNavBtn.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is disabled in initView; this only stops the refresh indicator after one
        // second.
        mBaseHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After one second LOAD_MORE is posted. The handler then sets isLoadMore, calls getData
        // and stops the load-more indicator at once, without waiting for the result.
        mBaseHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mBaseHandler.sendEmptyMessage(LOAD_MORE);
            }
        }, 1000);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        // SHOW_CALL hands the merged list to the adapter; SHOW_FAIL only closes the dialog and,
        // during load-more, shows a toast.
        switch (msg.what) {
            case SHOW_CALL:
                dismissProgressDialog();
                adapter.setData(callRecordList);
                break;
            case LOAD_MORE:
                isLoadMore = true;
                getData();
                listView.stopLoadMore();
                break;
            case SHOW_FAIL:
                dismissProgressDialog();
                // onResume resets isLoadMore, so an empty load on resume stays silent and only a
                // load-more reports that nothing more came.
                if (isLoadMore) {
                    mToast.showToast("未加载到更多");
                }
                break;

            default:
                break;
        }

    }

    /**
     * isLoadMore selects the load-more toast in SHOW_FAIL; isShowed, once true, suppresses the
     * progress dialog for later loads.
     */
    private boolean isLoadMore = false;
    boolean isShowed = false;

    @Override
    protected void onResume() {
        // Each resume clears isLoadMore and fetches again from the smallest held etag before the
        // base onResume runs.
        isLoadMore = false;
        getData();
        super.onResume();
    }

    class PhoneNumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The typed text is trimmed into input. When it is empty, the search list is dropped,
            // the full list is shown with an empty filter text and the delete button is hidden.
            input = s.toString();
            if (!CommonUtils.isBlank(input)) {
                input = input.trim();
            }
            if (TextUtils.isEmpty(input)) {
                if (TextUtils.isEmpty(input) || searchList != null) {
                    if (searchList != null) {
                        searchList = null;
                    }
                    adapter.setData(callRecordList, "");
                    ib_delete.setVisibility(View.GONE);
                }
                return;
            }
            // Builds a fresh list of records whose phone contains input anywhere: "38" matches
            // "13800" and "0380". That list and the typed text go to the adapter, and the cursor
            // is moved to the end of the trimmed length.
            ib_delete.setVisibility(View.VISIBLE);
            searchList = new ArrayList<>();
            for (int i = 0; i < callRecordList.size(); i++) {
                searchBean = callRecordList.get(i);
                if (searchBean.getPhone().contains(input)) {

                    searchList.add(searchBean);
                }
            }
            if (searchList != null && input != null) {
                adapter.setData(searchList, input);
            }
            et_tel_num.setSelection(input.length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Null while the field is empty, and rebuilt on every non-empty change; searchBean only holds
     * the record being tested in that loop.
     */
    private List<CallRecordBean> searchList;
    private CallRecordBean searchBean;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 805 matches the request in initView. A grant does nothing more, while a denial or
        // an empty result, as when the request is cancelled, shows the missing-permission dialog.
        if (requestCode == 805) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                showMissingPermissionDialog("缺少电话权限", false);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }


}
