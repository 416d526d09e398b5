/*
 * Shows the user's account balances above a paged product list. On every resume it resets paging
 * and asks for the first product page, the balances of the personal account and the qualifying
 * organizations, and the unpaid order count. Each network callback wraps its result in a Message
 * and posts it to mHandler, so handleBaseMessage applies every list, pager and badge change on the
 * thread that created the handler. The header's ViewPager reports Integer.MAX_VALUE pages and maps
 * each position onto a two-row grid of prebuilt views, so swiping between accounts never ends.
 * Pull-to-refresh and reaching the footer drive paging through startIndex, isLoading and
 * isNoMoreData.
 */
package com.alverio.torvodex.view.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.invoice.InvAdminActivity;
import com.alverio.torvodex.view.adapter.ProductAdapter;
import com.alverio.torvodex.view.view.AccountPopWindow;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.AccountBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCountResponse;
import com.torvodex.umtv.simplexmpp.protocol.product.response.ProductListResponse;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryAccountPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.AbsListViewOverScrollDecorAdapter;

/**
 * Its UI state is changed only from handleBaseMessage or from view callbacks, so it is all touched
 * on the main thread.
 */
public class MyAccountActivity extends BaseActivity {

    // View
    private View titleBar;
    /**
     * Menu with four entries opening consumption, order and invoice screens; it also shows the
     * unpaid order count that HANDLE_NON_PAYMENT_COUNT delivers.
     */
    private AccountPopWindow popWindow;
    /**
     * Visible only while the last unpaid order count was above zero.
     */
    private ImageView redDot;
    private ListView lvProducts;
    /**
     * The header holds the account pager, or the single-account card; the footer holds the loading
     * row that handleFooterView hides.
     */
    private View header, footer;
    private ProductAdapter adapter;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list shared with ProductAdapter; pages are appended in place and it is cleared only
     * when page 0 returns data.
     */
    private List<ProductBean> products;

    /**
     * A page number, not an item offset: loadData sends startIndex * pageSize, so page 2 with 20
     * per page starts at item 40.
     */
    private int startIndex = 0; // 分页起始页
    private int pageSize = 20; // 页面数量
    private boolean isRefreshing = false; // 是否刷新
    private boolean isNoMoreData = false; // 是否没有数据
    private boolean isLoading = false; // 是否正在加载
    /**
     * Set at the end of initHeaderView during onCreate, so every onResume, the first included,
     * queries balances again.
     */
    private boolean falgInitData = false;

    private ViewPager vp;
    private PagerAdapter adapter_vp;
    /**
     * Two rows of page views, one column per entry of accountBeens_vp; both rows show the same
     * accounts, which doubles the number of distinct views the pager can attach.
     */
    private View[][] mViews;
    /**
     * Starts with one blank placeholder bean and is replaced by each non-empty balance reply; its
     * size drives the pager's position-to-view mapping.
     */
    private List<AccountBean> accountBeens_vp = new ArrayList<>();

    // tag
    private static final int HANDLE_REFRESH_DATA = 1;
    private static final int HANDLE_GET_QUERY_ACCOUNT = 2;
    private static final int HANDLE_NON_PAYMENT_COUNT = 3;
    /**
     * Self-rescheduling one-second tick for promotion countdowns.
     */
    private static final int HANDLE_TIMER = 4;

    /**
     * Set when the first page with data arrives and never cleared, so at most one tick chain is
     * started per activity instance.
     */
    private boolean isSendTimer = false;
    /**
     * One plus the number of organizations whose type is neither 1 nor 2; this matches the number
     * of items initData asks for and picks the pager's start page.
     */
    private int countAaccount = 1;

    /**
     * Created while the activity is constructed, so messages from network callbacks are handled on
     * that thread. Returning false adds nothing beyond handleBaseMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleBaseMessage(msg);
            return false;
        }
    });
    /**
     * Screen width in pixels; setData converts it to dp to decide whether large numbers need a
     * smaller text size.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.account_dark_green));//沉浸式
        width = MainApplication.screenWidth;
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        initView();
        MainApplication.addActivity(this);
    }

    /**
     * Every resume starts over at page 0 with isNoMoreData cleared, then reloads balances and the
     * unpaid count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startIndex = 0;
        isNoMoreData = false;
        loadData();
        if (falgInitData) {
            initCountAaccount();
            initData();
        }
        queryNonPaymentCount();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending HANDLE_TIMER tick and any result messages queued by callbacks that
        // finished late.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.my_account));

        titleBar = findViewById(R.id.rl_title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.account_dark_green));

        redDot = (ImageView) findViewById(R.id.iv_tip_non_payment);
        showRightNavaBtn(R.drawable.my_account_menu);
        // Each entry closes the menu before starting its screen, which in turn restores the window
        // alpha through the dismiss listener.
        popWindow = new AccountPopWindow(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.rl_pop_window_call_list:
                        dismissPopWindow();
                        intent.setClass(mContext, ConsumeListActivity.class);
                        intent.putExtra("type", QueryRecordPacket.TYPE_VOICE);
                        startActivity(intent);
                        CommonUtils.overrideSlideIn((Activity) mContext);
                        break;
                    case R.id.rl_pop_window_sms_list:
                        dismissPopWindow();
                        intent.setClass(mContext, ConsumeListActivity.class);
                        intent.putExtra("type", QueryRecordPacket.TYPE_SMS);
                        startActivity(intent);
                        CommonUtils.overrideSlideIn((Activity) mContext);
                        break;
                    case R.id.rl_pop_window_my_order:
                        dismissPopWindow();
                        intent.setClass(mContext, MyOrderActivity.class);
                        startActivity(intent);
                        CommonUtils.overrideSlideIn((Activity) mContext);
                        break;
                    case R.id.rl_pop_window_invoice_list:
                        dismissPopWindow();
                        intent.setClass(mContext, InvAdminActivity.class);
                        startActivity(intent);
                        CommonUtils.overrideSlideIn((Activity) mContext);
                        break;
                }

            }
        });
        // Undoes the dimming that HandleRightNavBtn applies before showing the menu.
        popWindow.setOnDismissListener(new PopWindowDismissListener());

        lvProducts = (ListView) findViewById(R.id.lv_products);
        // The header is added before setAdapter, so the list's positions count it; the footer is
        // added as well, so the last position is the footer.
        header = getLayoutInflater().inflate(R.layout.listview_item_account, null);
        initHeaderView(header);
        lvProducts.addHeaderView(header);
        // 获取footer对象
        footer = getLayoutInflater().inflate(R.layout.listview_footer_workline, null);
        lvProducts.addFooterView(footer);

        // Adds an elastic bounce to the list; the update listener below turns a deep downward pull
        // into a refresh.
        VerticalOverScrollBounceEffectDecorator verticalOverScrollBounceEffectDecorator = new VerticalOverScrollBounceEffectDecorator(new AbsListViewOverScrollDecorAdapter(lvProducts), 1.5f, 1f, -2f);
        verticalOverScrollBounceEffectDecorator.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                // Fires once per pull: the first bounce-back callback past 240 sets isRefreshing,
                // and it is cleared only when the offset comes back to between 0 and 240. Negative
                // offsets, from pulling past the bottom, leave it unchanged.
                if (offset > 240f) {
                    // 3: 回弹状态
                    if (state == 3 && !isRefreshing) {
                        isRefreshing = true;
                        LogUtil.log("BlueV3", "刷新");

                        showTitleLoading();
                        startIndex = 0;
                        loadData();
                    }
                } else if (!(offset < 0)) {
                    isRefreshing = false;
                }
            }
        });

        products = new ArrayList<>();
        adapter = new ProductAdapter(mContext, products);
        lvProducts.setAdapter(adapter);

        lvProducts.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断是否已经滚动到list的底部
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                    // 正在加载或已经没有更多数据
                    if (isLoading || isNoMoreData) {
                        return;
                    }
                    // The flag blocks further page requests until HANDLE_REFRESH_DATA clears it.
                    isLoading = true;
                    LogUtil.log("BlueV3", "加载");
                    // 加载分页
                    startIndex++;
                    // Runs only when scrolling stops with the footer, the adapter's last position,
                    // in view.
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0) {
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    }
                }
            }
        });

    }

    /**
     * Requests one page of products for the current startIndex; only a successful
     * ProductListResponse is passed on, as HANDLE_REFRESH_DATA.
     */
    private void loadData() {
        showTitleLoading();
        // With screenFlag at 0 a toast is shown and no request is sent.
        if (MainApplication.screenFlag == 0) {
            ToastUtil.getInstance(mContext).showToast(mContext.getString(R.string.no_net_notice_false));
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("display_area", "6002");
        params.put("profile_id", GeneralManager.getAccount());
        // Offset in items: page 3 with pageSize 20 becomes 60.
        params.put("start_index", startIndex * pageSize);
        params.put("page_size", pageSize);
        InteractService.getProductList(params, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean ok, Object result) {
                // A failed or mistyped reply posts nothing, so the list and the paging flags stay
                // as they are.
                if (ok && result != null && result instanceof ProductListResponse) {
                    List<ProductBean> mProducts = ((ProductListResponse) result).getProducts();
                    Message message = new Message();
                    message.what = HANDLE_REFRESH_DATA;
                    message.obj = mProducts;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches the number of unpaid orders and posts it as a boxed int under
     * HANDLE_NON_PAYMENT_COUNT.
     */
    private void queryNonPaymentCount() {
        InteractService.queryNonPaymentCount(new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean ok, Object result) {
                if (ok && result != null && result instanceof OrderCountResponse) {
                    int nonPaymentCount = ((OrderCountResponse) result).getCount();
                    Message message = new Message();
                    message.what = HANDLE_NON_PAYMENT_COUNT;
                    message.obj = nonPaymentCount;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Sets up the account pager with one blank placeholder page until real balances arrive, then
     * starts the first balance query.
     */
    private void initHeaderView(View header) {
        initCountAaccount();
        // Placeholder so the pager has a non-empty list; the touch listener blocks swiping while
        // the size is 1.
        accountBeens_vp.add(new AccountBean(1, "", 0l, 0l));
        mViews = new View[2][accountBeens_vp.size()];
        mViews[0][0] = new View(mContext);
        mViews[1][0] = new View(mContext);
        vp = (ViewPager) header.findViewById(R.id.viewpager);
        // The placeholder offers only two distinct views, so only one page is kept on each side
        // until the accounts arrive; at position 0 just two pages are attached. mViews must offer
        // as many distinct views as pages can be attached, or the same View would be added to
        // the container twice.
        vp.setOffscreenPageLimit(1);
        // Position p maps to mViews[(p / n) % 2][p % n], where n is accountBeens_vp.size(). With n
        // = 4, page 205 gives row 51 % 2 = 1 and column 1. The mapping repeats every 2n pages.
        adapter_vp = new PagerAdapter() {
            //container:容器,ViewPaer本身position:   要显示页面的索引object:给instantiateItem()方法返回的对象
            //销毁某一页显示的内容
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (accountBeens_vp.size() == 1) {
                    // For n = 1 the row alternates with p, so neighbouring pages use the two
                    // different placeholder views.
                    container.removeView(mViews[position / accountBeens_vp.size() % 2][0]);
                } else {
                    container.removeView(mViews[position / accountBeens_vp.size() % 2][position % accountBeens_vp.size()]);
                }
            }


            // container:信使,instantiateItem:将信使和position添加到ViewPager上
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (accountBeens_vp.size() == 1) {
                    container.addView(mViews[position / accountBeens_vp.size() % 2][0]);
                    return mViews[position / accountBeens_vp.size() % 2][0];
                } else {
                    // Uses the same mapping as destroyItem, so the view removed for a position is
                    // the one that was added for it.
                    container.addView(mViews[position / accountBeens_vp.size() % 2][position % accountBeens_vp.size()], 0);
                    return mViews[position / accountBeens_vp.size() % 2][position % accountBeens_vp.size()];
                }
            }

            // PagerAdapter中的抽象方法，必须重写
            @Override
            public int getCount() {
                // Effectively endless, so the pager can start in the middle and be swiped both
                // ways.
                return Integer.MAX_VALUE;
            }

            //Tell the container whether the object and the view are associated
            //判断instantiateItem()与destroyItem()的两个参数是否为同一个对象
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Makes notifyDataSetChanged drop and rebuild every attached page, which picks up
                // a new mViews grid.
                return POSITION_NONE;
            }

            @Override
            public Parcelable saveState() {
                // No adapter state is saved, so nothing is restored for the pager's pages.
                return null;
            }
        };
        vp.setAdapter(adapter_vp);
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming touches here stops swiping while there is no account or only one.
                if (accountBeens_vp.size() == 0 || accountBeens_vp.size() == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        });


        falgInitData = true;
        initData();
    }

    /**
     * Counts the personal account plus every organization whose type is not 1 or 2; with no
     * orgList the count stays 1.
     */
    private void initCountAaccount() {

        countAaccount = 1;
        if (MainApplication.orgList != null && MainApplication.orgList.size() > 0) {
            for (OrgInfo orgInfo : MainApplication.orgList) {
                // Same filter as initData, so the count matches the number of request items.
                if (orgInfo.getType() != 1 && orgInfo.getType() != 2) {
                    countAaccount++;
                }
            }
        }
    }

    /**
     * Builds one "private" item plus one "org" item per qualifying organization and asks for their
     * balances. The reply is turned into AccountBeans with the stored default account first, then
     * posted as HANDLE_GET_QUERY_ACCOUNT.
     */
    private void initData() {

        List<QueryAccountPacket.Item> items = new ArrayList<>();
        QueryAccountPacket.Item itemPrivate = new QueryAccountPacket.Item();
        itemPrivate.setAccountType("private");
        // The private item gets an id only when the user jid is not blank.
        if (!CommonUtils.isBlank(GeneralManager.getUserJid())) {
            itemPrivate.setId(GeneralManager.getAccount());
        }
        items.add(itemPrivate);
        if (MainApplication.orgList != null && MainApplication.orgList.size() > 0) {
            for (OrgInfo orgInfo : MainApplication.orgList) {
                if (orgInfo.getType() != 1 && orgInfo.getType() != 2) {
                    QueryAccountPacket.Item itemOrg = new QueryAccountPacket.Item();
                    itemOrg.setAccountType("org");
                    if (!CommonUtils.isBlank(orgInfo.getOrgId() + "")) {
                        itemOrg.setId(orgInfo.getOrgId() + "");
                    }
                    items.add(itemOrg);
                }
            }
        }

        InteractService.queryAccount(items, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean ok, Object result) {
                if (ok && result != null && result instanceof QueryAccountPacket) {
                    List<QueryAccountPacket.Item> itemList = ((QueryAccountPacket) result).getItems();
                    List<AccountBean> list = new ArrayList<>();
                    AccountBean bean = null;
                    if (itemList != null && itemList.size() > 0) {
                        for (QueryAccountPacket.Item item : itemList) {
                            // Key is per logged-in account; it holds the id of the account to show
                            // first.
                            String accountDefault = PrefsUtil.getString(mContext, "phone_account_default" + GeneralManager.getAccount(), "star_prefsname");
                            if (TextUtils.equals(item.getAccountType(), "private")) {
                                // Type 1 marks the personal account and type 2 an organization;
                                // the header and pager builders pick their colours and icons by
                                // this type.
                                bean = new AccountBean(1, item.getId(), item.getSms(), item.getCall());
                            } else if (TextUtils.equals(item.getAccountType(), "org")) {
                                bean = new AccountBean(2, CommonUtils.getOrgName(item.getId(), mContext), item.getSms(), item.getCall());
                            }
                            // The match is moved to index 0, so the pager's start page shows it;
                            // the other accounts keep the reply order.
                            if (TextUtils.equals(item.getId(), accountDefault)) {
                                list.add(0, bean);
                            } else {
                                list.add(bean);
                            }
                        }
                    }
                    // Posted even when the reply has no items; the handler then ignores the empty
                    // list.
                    Message message = new Message();
                    message.what = HANDLE_GET_QUERY_ACCOUNT;
                    message.obj = list;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Runs once isNoMoreData is set: it hides the footer's loading row and shows a "no more data"
     * toast.
     */
    private void handleFooterView() {
        if (isNoMoreData) {
            LinearLayout llBottomLoading = (LinearLayout) footer.findViewById(R.id.ll_bottom_loading);
            LinearLayout llBottomNoMoreData = (LinearLayout) footer.findViewById(R.id.ll_bottom_nomoredata);
            llBottomLoading.setVisibility(View.GONE);
            ToastUtil.getInstance(mContext).showToast("没有更多数据");
        }
    }

    /**
     * Handles the messages posted by the network callbacks and by the promotion tick.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_REFRESH_DATA:
                // Cleared first so the next scroll to the footer can ask for another page,
                // whatever this reply held.
                isLoading = false;
                if (msg.obj != null) {
                    List<ProductBean> mProductList = (List<ProductBean>) msg.obj;
                    if (mProductList.size() > 0) {
                        // Only page 0 replaces the list, for resume or refresh; later pages
                        // append.
                        if (startIndex == 0) {
                            products.clear();
                            hideTitleLoading();
                        }
                        products.addAll(mProductList);
                        adapter.notifyDataSetChanged();
                        // The first page with data starts the countdown tick; later pages rely on
                        // the chain already running.
                        if (!isSendTimer) {
                            isSendTimer = true;
                            mHandler.sendEmptyMessage(HANDLE_TIMER);
                        }
                    }
                    // 没有更多数据
                    if (mProductList.size() < pageSize || mProductList.size() == 0) {
                        // A short page ends paging: 20 items leave it open, 13 close it. An empty
                        // or null page closes it too.
                        isNoMoreData = true;
                        handleFooterView();
                    }
                } else {
                    // 没有更多数据
                    isNoMoreData = true;
                    handleFooterView();
                }
                hideTitleLoading();
                break;
            case HANDLE_GET_QUERY_ACCOUNT:
                List<AccountBean> qureryAccountList = (List<AccountBean>) msg.obj;
                // An empty reply leaves the current pager, or the placeholder, in place.
                if (qureryAccountList == null || qureryAccountList.size() == 0) {
                    return;
                }
                accountBeens_vp.clear();
                accountBeens_vp.addAll(qureryAccountList);
                // A single account uses the static card in the header instead of the pager; flag
                // true in setData leaves it a wider number area.
                if (accountBeens_vp.size() == 1) {
                    vp.setVisibility(View.GONE);
                    AccountBean bean = accountBeens_vp.get(0);
                    TextView tvName = (TextView) header.findViewById(R.id.tv_account_name);
                    RelativeLayout rlbg = (RelativeLayout) header.findViewById(R.id.rl_background);
                    rlbg.setVisibility(View.VISIBLE);
                    if (bean.getType() == 1) {
                        rlbg.setBackgroundResource(R.drawable.account_detail_bg_green);
                        tvName.setText("个人账户");
                        Drawable img = getResources().getDrawable(R.drawable.account_personal);
                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                        tvName.setCompoundDrawables(img, null, null, null); //设置左图标
                    } else {
                        rlbg.setBackgroundResource(R.drawable.account_detail_bg_yellow);
                        tvName.setText(bean.getName());
                        Drawable img = getResources().getDrawable(R.drawable.account_organization);
                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                        tvName.setCompoundDrawables(img, null, null, null); //设置左图标
                    }
                    setData((TextView) header.findViewById(R.id.tv_call_amount), bean.getCall(), true);
                    setData((TextView) header.findViewById(R.id.tv_sms_amount), bean.getSms(), true);
                } else {
                    // Two or three accounts are listed twice, giving 4 or 6 columns and so 8 or 12
                    // distinct views. The pager keeps up to 7 pages attached, which needs at least
                    // 7.
                    if (accountBeens_vp.size() == 2 || accountBeens_vp.size() == 3) {
                        // 用于循环一页
                        accountBeens_vp.addAll(qureryAccountList);
                    }
                    RelativeLayout rlbg = (RelativeLayout) header.findViewById(R.id.rl_background);
                    rlbg.setVisibility(View.GONE);
                    vp.setVisibility(View.VISIBLE);
                    // A fresh grid sized to the possibly doubled list; both rows get their own
                    // inflated views with the same content.
                    mViews = new View[2][accountBeens_vp.size()];

                    if (mInflater == null) {
                        mInflater = LayoutInflater.from(mContext);
                    }
                    for (int i = 0; i < mViews.length; i++) {
                        for (int j = 0; j < mViews[i].length; j++) {
                            AccountBean bean = accountBeens_vp.get(j);
                            View mView = mInflater.inflate(R.layout.viewpager_view_account, null);
                            TextView tvName = (TextView) mView.findViewById(R.id.tv_account_name);
                            RelativeLayout rlbg1 = (RelativeLayout) mView.findViewById(R.id.rl_background);

                            if (bean.getType() == 1) {
                                rlbg1.setBackgroundResource(R.drawable.account_detail_bg_green);
                                tvName.setText("个人账户");
                                Drawable img = getResources().getDrawable(R.drawable.account_personal);
                                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                                tvName.setCompoundDrawables(img, null, null, null); //设置左图标
                            } else {
                                rlbg1.setBackgroundResource(R.drawable.account_detail_bg_yellow);
                                tvName.setText(bean.getName());
                                Drawable img = getResources().getDrawable(R.drawable.account_organization);
                                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                                tvName.setCompoundDrawables(img, null, null, null); //设置左图标
                            }
                            setData((TextView) mView.findViewById(R.id.tv_call_amount), bean.getCall(), false);
                            setData((TextView) mView.findViewById(R.id.tv_sms_amount), bean.getSms(), false);
                            // Column j always shows bean j, so a page's account depends only on p
                            // % n.
                            mViews[i][j] = mView;
                        }
                    }
                    if (vp != null && adapter_vp != null) {
                        // Keeps up to three pages on each side, so seven pages can be attached at once.
                        vp.setOffscreenPageLimit(3);
                        // Setting the adapter again resets the pager, so the new grid and the new
                        // limit apply.
                        vp.setAdapter(adapter_vp);
                        // Starts far from page 0. When the reply has countAaccount items, page
                        // countAaccount * 50 maps to column 0, the default account. With 3
                        // accounts doubled to 6, page 150 gives row 25 % 2 = 1 and column 0.
                        vp.setCurrentItem(countAaccount * 50, false);
                        adapter_vp.notifyDataSetChanged();
                    }

                }

                break;
            case HANDLE_NON_PAYMENT_COUNT:
                // The callback boxed the count, so unboxing here cannot meet a null.
                int count = (int) msg.obj;
                if (count > 0) {
                    redDot.setVisibility(View.VISIBLE);
                    popWindow.showWaitingPayAmount(count);
                } else {
                    redDot.setVisibility(View.GONE);
                    popWindow.hideWaitingPayAmount();
                }
                break;
            case HANDLE_TIMER:
                boolean isUpdated = false;
                // Advances the current date of each promotion product by one second so the adapter
                // can redraw its countdown.
                for (int i = 0; i < products.size(); i++) {
                    ProductBean productBean = products.get(i);
                    if (productBean.getPromotionFlag() == 1) {
                        Date currentDate = productBean.getCurrentDate();
                        long time = currentDate.getTime();
                        time += 1000;
                        productBean.setCurrentDate(new Date(time));
                        isUpdated = true;
                    }
                }
                adapter.notifyDataSetChanged();
                // The chain stops once no promotion product is left; isSendTimer stays set, so it
                // is not started again.
                if (isUpdated) {
                    mHandler.sendEmptyMessageDelayed(HANDLE_TIMER, 1000);
                }
                break;
        }
    }

    // 消除弹窗
    private void dismissPopWindow() {
        // Safe to call when the menu is already closed.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft((Activity) mContext);
    }

    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        //预览窗口背景变灰
        setBackGroundGray();
        // A scale factor of 0 means the screen metrics are not set yet, so they are loaded before
        // they are used for the offset.
        if (MainApplication.scaleFactor == 0f) {
            CommonUtils.initScreenMetrics(this);
        }
        // Shifts the menu left by 110.33 scaled units so it drops below the right button; the
        // vertical offset is always 0.
        popWindow.showAsDropDown(rightBtn, -(int) (MainApplication.scaleFactor * 110.33), (int) (MainApplication.scaleFactor * 0f));
    }

    /**
     * Restores full window opacity whenever the menu closes, however it was closed.
     */
    private class PopWindowDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // popwindow消失的时候恢复成原来的颜色
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Matches the 0.9 alpha set by setBackGroundGray.
            params.alpha = 1.0f;
            getWindow().setAttributes(params);
        }
    }

    // 预览窗口背景变灰
    private void setBackGroundGray() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Applies to the whole window, not only the list, until the menu's dismiss listener resets
        // it.
        params.alpha = 0.9f;
        getWindow().setAttributes(params);
    }

    /**
     * Caps the display text: 1234567 becomes "999999+", while 999999 stays "999999".
     */
    public String getData(long num) {
        String mString = "";
        // Seven or more digits are shown as the six-digit cap with a plus sign.
        if (num >= 1000000) {
            mString = 999999 + "+";
        } else {
            mString = String.valueOf(num);
        }
        return mString;
    }

    /**
     * Writes the amount and shrinks the text size when a long number would not fit in the space
     * left beside the label. flag true (the single-account header) reserves 9.33 dp instead of
     * 39.33.
     */
    public void setData(TextView tv_account, long data, boolean flag) {
        // Reserved width in dp beside the number; another 9.33 + 1 dp are subtracted below.
        double w  = 39.33;
        if (flag) {
            w = 9.33;
        }
        int len_data = ("" + data).length();
        // Up to seven digits are shown with the current text size.
        if (len_data <= 7) {
            tv_account.setText("" + data);
        } else {
            // Free width in dp. For a 360 dp screen with flag false: 360 - 39.33 - 9.33 - 1 =
            // 310.34.
            double w_dis = DensityUtil.px2dip(mContext, width) - w - 9.33 -
                    1;
            // This equals w_dis / 30, a rough digit capacity at size 30: 310.34 gives 10.
            int maxNums = (int) (w_dis / 2 / 30 * 2);
            if (len_data > maxNums - 2) {
                // Picks the largest size below 30 where len_data + 2 characters fit. With 9 digits
                // and 310.34 dp, size 29 needs 319 and size 28 needs 308, so 28 is used.
                for (int size = 29; size > 0; size--) {
                    DensityUtil.px2dip(mContext, width);
                    // Counts two extra character widths as padding beside the digits.
                    int w_new = (len_data + 2) * size;
                    if (w_new < DensityUtil.px2dip(mContext, width) - w - 9.33 - 1) {
                        tv_account.setTextSize(size);
                        break;
                    }
                }
                tv_account.setText("" + data);
            } else {
                tv_account.setText("" + data);
            }
        }
    }

}
