/*
 * Shows a service screen with an auto-advancing advertisement pager above a grid of service
 * entries. On creation it queues reads of the locally stored ad and service configs on the shared
 * thread pool, guarded by one lock, and also requests both configs from the server. Server results
 * are written into the local DAOs and then reach the screen either directly or through a reload
 * message. Every list shown on screen is replaced, sorted by sort index and pushed to its adapter
 * inside the main-thread handler, which also tells IndexActivity when a service carries an update
 * flag. Broadcast receivers feed ad, service, content and org-member changes into the same handler
 * path, and a Timer posts paging ticks until onDestroy cancels it.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.imp.InteractService.OnInteractListener;
import com.alverio.torvodex.receiver.NotifyADChangeReceiver;
import com.alverio.torvodex.receiver.NotifyContentUpdateReceiver;
import com.alverio.torvodex.receiver.NotifyServiceChangeReceiver;
import com.alverio.torvodex.receiver.OrgMemberChangeReceiver;
import com.alverio.torvodex.receiver.ServiceConfigInfoReceiver;
import com.alverio.torvodex.util.MyGridView;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.adapter.AdPagerAdapter;
import com.alverio.torvodex.view.adapter.ServiceItemAdapter;
import com.alverio.torvodex.view.view.NoScrollViewPager;
import com.alverio.torvodex.view.view.OptionPopWindow;
import com.torvodex.umtv.simplexmpp.db.account.ADConfig;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.ServiceConfig;
import com.torvodex.umtv.simplexmpp.db.impl.ADConfigDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ServiceConfigDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryServiceResponse;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetADPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetADPacket.PicList.ADItem;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket.ServiceItem;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyContentUpdatedPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.response.ConfigResponse;
import com.torvodex.umtv.simplexmpp.protocol.config.response.ConfigResponse.ConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 服务申请界面
 */
public class ServiceApplyActivity extends BaseActivity implements OnClickListener {
    /**
     * Obtained in initView and shared by the service grid adapter and the ad image views built in
     * getViews.
     */
    private ImageLoader imageLoader;
    /**
     * Created anew on each right navigation press while an org member is current; onClick
     * dismisses it before starting the chosen screen.
     */
    private OptionPopWindow optionPopWindow;

    /**
     * Created in registerReceivers only inside the branch that also creates configInfoReceiver,
     * and set back to null in unregisterReceivers.
     */
    private OrgMemberChangeReceiver orgmembchange;// 组织成员变更广播

    /**
     * The first layout is the placeholder shown when there are no ads; the second holds the ad
     * pager and is shown once at least one ad exists.
     */
    private RelativeLayout rl_service_imgview_ad, rl_viewpager_adimg;
    public ScrollView scrollview;
    private NoScrollViewPager viewpager_adimg;
    /**
     * Holds one radio button per ad page; getViews gives each button an id equal to its page
     * index, so onPageSelected can check it by position.
     */
    private RadioGroup rg_index;
    private ServiceConfigInfoReceiver configInfoReceiver;
    private ServiceItemAdapter serviceItemAdapter;
    /**
     * Built in initView over the views list, so refilling views in getViews and calling
     * notifyDataSetChanged updates the pages in place.
     */
    private AdPagerAdapter adadapter;

    private List<ADItem> show_adItems = new ArrayList<ADItem>();
    /**
     * One ImageView per ad, shared by reference with adadapter; its size decides whether
     * auto-paging runs and how many indicator dots exist.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Next page index, computed on each STARTONSCROLL tick as the current page plus one.
     */
    private int count = 0;

    /**
     * Touch state shared by all ad images: isdowm marks a press in progress, time_dowm holds the
     * press timestamp and then the press duration, and isTimer is false while a finger is down so
     * timer ticks skip paging.
     */
    private boolean isdowm = false;
    private long time_dowm = 0;
    private boolean isTimer = true;
    private MyGridView grid_service_item = null;

    /**
     * The list the grid adapter reads; the handler clears and refills this same object instead of
     * assigning a new one, so the adapter keeps seeing current data.
     */
    private List<ServiceItem> show_serviceitems = new ArrayList<GetServiceInfoPacket.ServiceItem>();

    /**
     * True when at least one service is flagged as updated; updateIndexActSer sends this value to
     * IndexActivity.
     */
    private boolean show_index = false;
    private NotifyADChangeReceiver adUpdateReceiver;// 广告配置变更广播
    private NotifyServiceChangeReceiver serviceUpdateReceiver;// 工作台配置变更广播
    private NotifyContentUpdateReceiver contentUpdateReceiver;
    /**
     * Obtained in onCreate; both loaders call getInstance again when a field is still null because
     * the earlier lookup threw.
     */
    private ADConfigDaoImp adConfigDaoImp;
    private ServiceConfigDaoImp serviceConfigDaoImp;

    private String advUrl = "";
    List<OrgMember> allOrgMembersSelf = new ArrayList<OrgMember>();

    private Timer timer;
    boolean isShow = false;
    /**
     * Auto-paging interval in seconds, restored from preferences and overwritten by a server value
     * or by processAD; startOnScroll replaces a non-positive value with 3.
     */
    public int intervalTime = 3;

    /**
     * Both background loaders synchronize on this object, so the ad load and the service load
     * never run at the same time.
     */
    private Object lock = new Object();
    /**
     * Timer tick that advances the ad pager by one page.
     */
    public static final int STARTONSCROLL = 2320;

    /**
     * Message codes handled by this activity's handler; GET_SERVICE_DATA and GET_AD_DATA carry a
     * list in obj, NOTIFY_SERVICECONTENT_UPDATED carries a list of service ids.
     */
    public static final int GET_SERVICE_DATA = 2321;
    public static final int NOTIFY_SERVICECONTENT_UPDATED = 2322;
    public static final int GET_UPDATE_SERVICE_REMIND = 2323;
    public static final int RESULT_UPDATE_SERVICE_REMIND = 2324;
    public static final int SET_UPDATE_SERVICE_REMIND = 2325;

    public static final int GET_AD_DATA = 2326;
    public static final int NOTIFY_AD_CHANGE = 2327;
    public static final int NOTIFY_SERVICE_CHANGE = 2328;
    /**
     * Used as the message code when sending the update flag to IndexActivity's handler, not to
     * this one.
     */
    public static final int AD_INTERVALTIMET = 2329;
    private static final int SHOW_CREATENOTICE = 2330;
    private static final int SERVICE_ADD = 2331;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_service);
        ActivityHelper.register(this);

        // Both lookups can throw when no account is available; the exception is only printed and
        // the field stays null for the loaders to retry.
        try {
            adConfigDaoImp = ADConfigDaoImp.getInstance(mContext);
            serviceConfigDaoImp = ServiceConfigDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Restores the last interval from the "star_prefsname" preferences, defaulting to 3; this
        // happens before initView starts any loading that could deliver a new value.
        intervalTime = PrefsUtil.getInt(mContext, "ad_intervalTime", 3, "star_prefsname");
        // Base views are set up before titleText is used two lines later.
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getResources().getString(R.string.mine_apply));
        // initView binds views and adapters and ends by starting data loading, so it must follow
        // setContentView.
        initView();
        DensityUtil.dip2px(mContext, 501.0F);
    }

    /**
     * A single instance is reused for every ad reload; account exceptions are discarded, in which
     * case nothing is posted and the screen keeps its current ads.
     */
    BackgroundTask baseRunableAD = new BackgroundTask() {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    loadLocalADData();
                }
            } catch (AccountException e) {
            } catch (UnloginException e) {
            }

        }
    };

    /**
     * Runs on a pool thread: copies every stored ADConfig's url, forward url, picture id and sort
     * index into a new ADItem, then hands the list to the main-thread handler as GET_AD_DATA with
     * arg1 left at 0, so the stored interval is kept.
     */
    public void loadLocalADData() throws AccountException, UnloginException {
        if (adConfigDaoImp == null) {
            adConfigDaoImp = ADConfigDaoImp.getInstance(mContext);
        }
        List<ADConfig> adConfigs = adConfigDaoImp.getAllADConfig();
        List<ADItem> lists = new ArrayList<ADItem>();
        ADItem adConfig;
        for (ADConfig config : adConfigs) {
            adConfig = new ADItem();
            adConfig.setAdUrl(config.getAdUrl());
            adConfig.setForwardUrl(config.getForwardUrl());
            adConfig.setAdPicId(config.getAdPicId());
            adConfig.setSortIndex(config.getSortIndex());
            lists.add(adConfig);
        }
        // The list is never null here; the size check means an empty table posts nothing rather
        // than clearing the shown ads.
        if (lists != null && lists.size() > 0) {
            Message message = new Message();
            message.what = GET_AD_DATA;
            message.obj = lists;
            handler.sendMessage(message);
        }
    }

    /**
     * A single instance is reused for every service reload; account exceptions are discarded and
     * nothing is posted.
     */
    BackgroundTask baseRunableService = new BackgroundTask() {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    loadLocalServiceData();
                }
            } catch (AccountException e) {
            } catch (UnloginException e) {
            }

        }
    };

    /**
     * Runs on a pool thread: copies seven fields of every stored ServiceConfig, including the
     * update flag, into ServiceItem objects and posts them as GET_SERVICE_DATA.
     */
    public void loadLocalServiceData() throws AccountException, UnloginException {
        if (serviceConfigDaoImp == null) {
            serviceConfigDaoImp = ServiceConfigDaoImp.getInstance(mContext);
        }
        List<ServiceConfig> serviceConfigs = serviceConfigDaoImp.getAllServiceConfig();
        List<ServiceItem> lists = new ArrayList<ServiceItem>();
        ServiceItem serviceItem;
        for (ServiceConfig config : serviceConfigs) {
            serviceItem = new ServiceItem();
            serviceItem.setForwardUrl(config.getForwardUrl());
            serviceItem.setRemark(config.getRemark());
            serviceItem.setSortIndex(config.getSortIndex());
            serviceItem.setIconUrl(config.getIconUrl());
            serviceItem.setServiceName(config.getServiceName());
            serviceItem.setServiceID(config.getServiceID());
            serviceItem.setUpdate(config.getUpdate());
            lists.add(serviceItem);
        }
        // An empty table posts nothing, so the grid keeps what it shows.
        if (lists != null && lists.size() > 0) {
            Message message = new Message();
            message.what = GET_SERVICE_DATA;
            message.obj = lists;
            handler.sendMessage(message);
        }
    }

    /**
     * Local loads are queued before the server requests; since every GET_AD_DATA and
     * GET_SERVICE_DATA replaces the shown list, whichever message reaches the handler last decides
     * what is displayed.
     */
    private void initData() {
        ThreadPools.executor.execute(baseRunableAD);
        ThreadPools.executor.execute(baseRunableService);
        // 广告配置接口
        initDataADConfig();
        // 工作台配置接口
        initDataServiceConfig();

    }

    /**
     * Opens the option pop-up below the button only when an org member is current; offsets scale
     * with scaleFactor, for example 2.0 gives x = -168 and y = (int) 7.34 = 7.
     */
    protected void HandleRightNavBtn(View bt) {
        super.HandleRightNavBtn();
        if (MainApplication.currentOrgMember != null) {
            optionPopWindow = new OptionPopWindow(mContext, this);
            optionPopWindow.showAsDropDown(bt, -(int) (MainApplication.scaleFactor * 84.0),
                (int) (3.67 * MainApplication.scaleFactor));
        }
    }

    /**
     * Constructed during field initialization of the activity, so it runs on the main thread;
     * background loaders and server callbacks post here to touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STARTONSCROLL:
                // Paging needs at least two pages; onPageSelected maps the growing index back to a
                // dot with a modulo.
                if (views.size() > 1) {
                    count = viewpager_adimg.getCurrentItem() + 1;
                    viewpager_adimg.setCurrentItem(count, true);
                }
                break;
            case GET_SERVICE_DATA:
                // Reset before the new list is scanned, so a flag left over from an earlier list
                // cannot survive.
                show_index = false;
                if (show_serviceitems == null) {
                    show_serviceitems = new ArrayList<GetServiceInfoPacket.ServiceItem>();
                }
                List<ServiceItem> item = (List<ServiceItem>) msg.obj;
                // Both branches leave the list equal to the incoming one; clearing in place keeps
                // the adapter's reference valid.
                if (show_serviceitems.size() == 0) {
                    show_serviceitems.addAll(item);
                } else {
                    show_serviceitems.clear();
                    show_serviceitems.addAll(item);
                }
                // Sorted ascending by sort index before the adapter is refreshed.
                orderServiceItems(show_serviceitems);
                // The adapter normally exists from initView; the else branch only covers it being
                // absent.
                if (serviceItemAdapter != null) {
                    serviceItemAdapter.notifyDataSetChanged();
                } else {
                    serviceItemAdapter = new ServiceItemAdapter(mContext, imageLoader, show_serviceitems);
                    grid_service_item.setAdapter(serviceItemAdapter);
                }
                // Stops at the first flagged item; for flags [false, true, false] the loop ends at
                // index 1 with show_index true.
                for (int i = 0; i < show_serviceitems.size(); i++) {
                    if (show_serviceitems.get(i).isUpdate()) {
                        show_index = true;
                        break;
                    }

                }
                // 检测有更新要显示在IndexActivity中
                if (show_index) {
                    // Only a true value is sent from this path.
                    updateIndexActSer();
                }
                break;
            case GET_AD_DATA:
                // Comes either from loadLocalADData or from the server callback in
                // initDataADConfig.
                List<ADItem> addItem = (List<ADItem>) msg.obj;
                // The interval comes from arg1. Local loads leave arg1 at 0, so the field keeps
                // its restored value and the preference write below is skipped.
                if (msg.arg1 > 0) {
                    intervalTime = msg.arg1;
                    PrefsUtil.putInt(mContext, "ad_intervalTime", intervalTime, "star_prefsname");
                }
                // Both branches leave show_adItems equal to the incoming list.
                if (show_adItems.size() == 0) {
                    show_adItems.addAll(addItem);
                } else {
                    show_adItems.clear();
                    show_adItems.addAll(addItem);
                }
                if (show_adItems != null && show_adItems.size() > 0) {
                    // With one ad, swiping is turned off; with two or more it is allowed.
                    if (show_adItems.size() == 1) {
                        viewpager_adimg.setNoScroll(true);
                    } else {
                        viewpager_adimg.setNoScroll(false);
                    }
                    rl_service_imgview_ad.setVisibility(View.GONE);
                    // 有广告图片，显示广告viewpager
                    rl_viewpager_adimg.setVisibility(View.VISIBLE);
                    // Sorting must come before getViews, because pages and dots are built in list
                    // order.
                    orderAdItems(show_adItems);
                    getViews(show_adItems);
                    // The adapter already wraps views, which getViews has just refilled.
                    if (adadapter != null) {
                        adadapter.notifyDataSetChanged();
                    } else {
                        adadapter = new AdPagerAdapter(views, mContext);
                        viewpager_adimg.setAdapter(adadapter);
                    }

                } else {
                    // Placeholder shown when no ads are present.
                    rl_service_imgview_ad.setVisibility(View.VISIBLE);
                }
                break;

            case NOTIFY_SERVICECONTENT_UPDATED:
                // Marks each id as updated in the DAO on the main thread, then reloads services on
                // the pool so the grid and the IndexActivity flag follow.
                ArrayList<String> serviceIds = (ArrayList<String>) msg.obj;
                if (serviceIds != null && serviceIds.size() > 0) {
                    for (int i = 0; i < serviceIds.size(); i++) {
                        String serviceId = serviceIds.get(i);
                        serviceConfigDaoImp.UpdateServiceConfigByserviceID(serviceId, true);
                    }
                }
                // 刷新界面要更新item，刷新tab状态
                ThreadPools.executor.execute(baseRunableService);
                break;

            case NOTIFY_AD_CHANGE:// 广告配置变更通知
                // Reloads ads from the DAO, which processAD has just changed; the result comes
                // back as GET_AD_DATA.
                ThreadPools.executor.execute(baseRunableAD);
                break;
            case NOTIFY_SERVICE_CHANGE:// 工作台配置变更通知
                // Reloads services from the DAO; the result comes back as GET_SERVICE_DATA.
                ThreadPools.executor.execute(baseRunableService);
                break;

            case SHOW_CREATENOTICE:

                break;

            default:
                break;
            }
        }
    };

    @SuppressLint("NewApi")
    private void initView() {
        imageLoader = ImageLoader.getInstance();
        rl_service_imgview_ad = (RelativeLayout) findViewById(R.id.rl_service_imgview_ad);
        rl_viewpager_adimg = (RelativeLayout) findViewById(R.id.rl_viewpager_adimg);
        grid_service_item = (MyGridView) findViewById(R.id.grid_service_item);
        // Three columns sized from screen width; for example 1080 px gives 360 px columns and a
        // 360 px minimum height.
        grid_service_item.setColumnWidth(MainApplication.screenWidth / 3);
        grid_service_item.setMinimumHeight(MainApplication.screenWidth / 3);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        viewpager_adimg = (NoScrollViewPager) findViewById(R.id.viewpager_adimg);
        rg_index = (RadioGroup) findViewById(R.id.rg_ad_img);
        adadapter = new AdPagerAdapter(views, mContext);
        viewpager_adimg.setAdapter(adadapter);
        serviceItemAdapter = new ServiceItemAdapter(this, imageLoader, show_serviceitems);
        grid_service_item.setAdapter(serviceItemAdapter);
        viewpager_adimg.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For 3 pages, position 5 maps to 5 % 3 = 2, and the dot with id 2 is checked.
                if (position > views.size() - 1) {
                    position = position % views.size();
                }
                rg_index.check(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Loading starts last, after both adapters exist, so any handler message finds them ready.
        initData();
    }

    /**
     * 初始化广告配置
     */
    private void initDataADConfig() {
        LogUtil.d("testtt", "初始化数据 （访问服务器）");
        try {
            InteractService.getADConfig(new OnInteractListener() {
                @Override
                public void onResult(boolean success, Object object) {
                    if (success) {
                        GetADPacket getADPacket = (GetADPacket) object;
                        List<ADItem> items = null;
                        // A null packet or picture list leaves items null, and the block below is
                        // skipped.
                        if (getADPacket != null && getADPacket.getPicList() != null) {
                            items = getADPacket.getPicList().getAdItems();
                        }
                        // An empty server list changes neither the DAO nor the screen, so locally
                        // stored ads stay visible.
                        if (items != null && items.size() > 0) {
                            int count = items.size();
                            for (int i = 0; i < count; i++) {
                                ADConfig adConfig = new ADConfig();
                                adConfig.setAdUrl(items.get(i).getAdUrl());
                                adConfig.setAdPicId(items.get(i).getAdPicId());
                                adConfig.setForwardUrl(items.get(i).getForwardUrl());
                                adConfig.setSortIndex(items.get(i).getSortIndex());
                                adConfigDaoImp.updateWithAdPicId(adConfig);
                            }
                            Message msg = new Message();
                            msg.what = GET_AD_DATA;
                            msg.obj = items;
                            // The handler saves this interval only when it is greater than zero.
                            msg.arg1 = getADPacket.getPicList().getIntervalTime();
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, mContext);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化工作台配置
     */
    private void initDataServiceConfig() {
        // Server request for services; partial syncs apply added, deleted and modified items to
        // the DAO, a full sync replaces the table, and in both cases the screen reloads from the
        // DAO through NOTIFY_SERVICE_CHANGE.
        try {
            InteractService.getServicesConfig("", new OnInteractListener() {
                @Override
                public void onResult(boolean success, Object object) {
                    if (success) {

                        GetServiceInfoPacket getServiceInfoPacket = (GetServiceInfoPacket) object;
                        List<ServiceItem> items = getServiceInfoPacket.getItems();
                        List<ServiceItem> addServiceItems = getServiceInfoPacket.getAddServiceItems();
                        List<ServiceItem> deleteServiceItems = getServiceInfoPacket.getDeleteServiceItems();
                        List<ServiceItem> modifyServiceItems = getServiceInfoPacket.getModifyServiceItems();
                        // Sent as-is only by the added branch and the full branch; the deleted and
                        // modified branches send fresh empty messages, since a Message already
                        // queued cannot be sent again.
                        Message msg = new Message();
                        msg.what = NOTIFY_SERVICE_CHANGE;
                        // Each non-empty list among added, deleted and modified of one
                        // partial-sync packet is applied, in that order. Each
                        // branch marks an update and notifies IndexActivity whether or not any
                        // item carries the update flag.
                        if (TextUtils.equals(getServiceInfoPacket.getSynType(), GetServiceInfoPacket.PARTSCALE)) {// 部分同步
                            if (addServiceItems != null && addServiceItems.size() > 0) {
                                int count = addServiceItems.size();
                                for (int i = 0; i < count; i++) {
                                    ServiceConfig serviceConfig = new ServiceConfig();
                                    serviceConfig.setForwardUrl(addServiceItems.get(i).getForwardUrl());
                                    serviceConfig.setIconUrl(addServiceItems.get(i).getIconUrl());
                                    serviceConfig.setRemark(addServiceItems.get(i).getRemark());
                                    serviceConfig.setServiceID(addServiceItems.get(i).getServiceID());
                                    serviceConfig.setServiceName(addServiceItems.get(i).getServiceName());
                                    serviceConfig.setSortIndex(addServiceItems.get(i).getSortIndex());
                                    serviceConfig.setUpdate(addServiceItems.get(i).isUpdate());
                                    // Upserts by service id, carrying the server's update flag.
                                    serviceConfigDaoImp.updateWithServiceID(serviceConfig, null, null);
                                }
                                handler.sendMessage(msg);
                                // IndexActivity gets true here directly, even though the reload
                                // that follows recomputes show_index from the stored flags.
                                show_index = true;
                                updateIndexActSer();
                            }
                            if (deleteServiceItems != null && deleteServiceItems.size() > 0) {
                                int count = deleteServiceItems.size();
                                for (int i = 0; i < count; i++) {
                                    String deleteId = deleteServiceItems.get(i).getServiceID();
                                    // Deletion is keyed by service id only; other fields of the
                                    // deleted items are ignored.
                                    serviceConfigDaoImp.deleteServiceConfigByserviceID(deleteId);
                                }
                                handler.sendEmptyMessage(NOTIFY_SERVICE_CHANGE);
                                show_index = true;
                                updateIndexActSer();
                            }
                            if (modifyServiceItems != null && modifyServiceItems.size() > 0) {
                                int count = modifyServiceItems.size();
                                for (int i = 0; i < count; i++) {
                                    ServiceConfig serviceConfig = new ServiceConfig();
                                    serviceConfig.setForwardUrl(modifyServiceItems.get(i).getForwardUrl());
                                    serviceConfig.setIconUrl(modifyServiceItems.get(i).getIconUrl());
                                    serviceConfig.setRemark(modifyServiceItems.get(i).getRemark());
                                    serviceConfig.setServiceID(modifyServiceItems.get(i).getServiceID());
                                    serviceConfig.setServiceName(modifyServiceItems.get(i).getServiceName());
                                    serviceConfig.setSortIndex(modifyServiceItems.get(i).getSortIndex());
                                    serviceConfig.setUpdate(modifyServiceItems.get(i).isUpdate());
                                    serviceConfigDaoImp.updateWithServiceID(serviceConfig, null, null);
                                }
                                handler.sendEmptyMessage(NOTIFY_SERVICE_CHANGE);
                                show_index = true;
                                updateIndexActSer();
                            }
                        } else if (TextUtils.equals(getServiceInfoPacket.getSynType(), GetServiceInfoPacket.FULLSCALE)) {
                            // Clearing first means services missing from a full packet disappear
                            // from the table.
                            serviceConfigDaoImp.deleteAll();
                            int count = items.size();
                            for (int i = 0; i < count; i++) {
                                ServiceConfig serviceConfig = new ServiceConfig();
                                serviceConfig.setForwardUrl(items.get(i).getForwardUrl());
                                serviceConfig.setIconUrl(items.get(i).getIconUrl());
                                serviceConfig.setRemark(items.get(i).getRemark());
                                serviceConfig.setServiceID(items.get(i).getServiceID());
                                serviceConfig.setServiceName(items.get(i).getServiceName());
                                serviceConfig.setSortIndex(items.get(i).getSortIndex());
                                serviceConfig.setUpdate(items.get(i).isUpdate());
                                serviceConfigDaoImp.updateWithServiceID(serviceConfig, null, null);
                            }
                            // One reload after all inserts; a full sync does not notify
                            // IndexActivity here, but the reload's GET_SERVICE_DATA does if any
                            // item is flagged.
                            handler.sendMessage(msg);
                        }

                    }

                }
            }, mContext);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server which of serviceIds have new content; each item flagged as updated
     * contributes the part of its jid before "@" (for example "svc42@host" gives "svc42"), and
     * those ids go to the handler as NOTIFY_SERVICECONTENT_UPDATED.
     */
    public void initDataServiceUpdate(final ArrayList<String> serviceIds, final boolean isRead) {
        InteractService.getNotifyContentUpdated(serviceIds, new OnInteractListener() {

            @Override
            public void onResult(boolean success, Object object) {
                if (success) {
                    Message msg = new Message();
                    if (object instanceof NotifyContentUpdatedPacket) {
                        NotifyContentUpdatedPacket mNotifyContentUpdatedPacket = (NotifyContentUpdatedPacket) object;
                        List<NotifyContentUpdatedPacket.Item> Items = mNotifyContentUpdatedPacket.getItems();
                        ArrayList<String> updatedIds = new ArrayList<String>();
                        if (Items != null && Items.size() > 0) {
                            for (int i = 0; i < Items.size(); i++) {
                                String jid = Items.get(i).getJid();
                                boolean isUpdate = Items.get(i).isUpdate();
                                if (isUpdate) {
                                    updatedIds.add(jid.split("@")[0]);
                                }
                            }
                        }
                        if (updatedIds.size() > 0) {// 更新界面显示
                            msg.what = NOTIFY_SERVICECONTENT_UPDATED;
                            msg.obj = updatedIds;
                            handler.sendMessage(msg);
                        }
                    }
                    // When isRead is false, the first id's flag is written as false in the DAO and
                    // the grid reloads; this path needs serviceIds to hold at least one entry.
                    if (!isRead) {
                        String serviceId = serviceIds.get(0);
                        serviceConfigDaoImp.UpdateServiceConfigByserviceID(serviceId, isRead);
                        Message changeMsg = new Message();
                        changeMsg.what = NOTIFY_SERVICE_CHANGE;
                        handler.sendMessage(changeMsg);
                    }

                }
            }
        }, mContext, isRead);
    }

    /**
     * Requests update history using the current person's profile id and the current org id, and
     * posts GET_UPDATE_SERVICE_REMIND with the items when there are any; any exception while
     * building or sending the request is swallowed.
     */
    public void initUpdateitem() {
        try {
            String FromJid = MainApplication.currentPerson.getProfileId() + "";
            InteractService.getServiceUpdateConfig(FromJid, new OnInteractListener() {
                @Override
                public void onResult(boolean success, Object object) {
                    if (success) {
                        HistoryServiceResponse mHistoryServiceResponse = (HistoryServiceResponse) object;
                        List<HistoryServiceResponse.Item> Items = mHistoryServiceResponse.getItems();
                        if (Items.size() > 0) {
                            Message msg = new Message();
                            msg.obj = Items;
                            msg.what = GET_UPDATE_SERVICE_REMIND;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, mContext, String.valueOf(MainApplication.currentOrgMember.getOrgId()));
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds one ImageView per ad and one indicator dot per view, checks the first dot and
     * starts auto-paging; views is refilled only for a non-empty list.
     */
    public List<View> getViews(List<ADItem> lists) {
        if (lists != null && lists.size() > 0) {
            views.clear();
            rg_index.removeAllViews();
            for (ADItem item : lists) {
                final String url = item.getForwardUrl();
                ImageView view = new ImageView(mContext);
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // A null ad url is passed as an empty string.
                imageLoader.displayImage(item.getAdUrl() == null ? "" : item.getAdUrl(), view,
                    MainApplication.serviceAdOptions);
                // Detects a tap on the image by hand and pauses auto-paging while the finger is
                // down.
                view.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            LogUtil.d("testtt", "抬起" + isdowm);
                            // Turns the press timestamp into a duration; a press at 1000 ms
                            // released at 1150 ms gives 150, below 200, so the forward url opens
                            // if it is not blank.
                            time_dowm = System.currentTimeMillis() - time_dowm;
                            // Auto-paging resumes on release whether or not the press counted as a
                            // tap.
                            isTimer = true;
                            if (time_dowm < 200 && isdowm) {
                                if (!CommonUtils.isBlank(url)) {
                                    Intent webView_intent = new Intent();
                                    webView_intent.setClass(mContext, EducationWebviewActivity.class);
                                    webView_intent.putExtra("type", 2);
                                    webView_intent.putExtra("url", url);
                                    startActivity(webView_intent);
                                    CommonUtils.overrideSlideIn(mContext);
                                }
                            }
                            // Cleared so the next release needs a fresh ACTION_DOWN before it can
                            // count as a tap.
                            isdowm = false;
                            time_dowm = 0;
                            break;
                        }
                        case MotionEvent.ACTION_DOWN: {
                            // Pauses timer paging and records when the press began.
                            isTimer = false;
                            isdowm = true;
                            time_dowm = System.currentTimeMillis();
                            LogUtil.d("testtt", "按下" + isdowm);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                        }
                            break;
                        // A cancelled gesture resumes paging and can no longer count as a tap.
                        case MotionEvent.ACTION_CANCEL: {
                            isTimer = true;
                            isdowm = false;
                        }
                            break;
                        case MotionEvent.ACTION_OUTSIDE: {
                            isTimer = true;
                            isdowm = false;
                        }
                            break;
                        default:
                            isdowm = false;
                            time_dowm = 0;
                            break;
                        }
                        // Consuming every event is what makes the view receive the ACTION_UP that
                        // follows its ACTION_DOWN.
                        return true;
                    }
                });
                views.add(view);
            }
        }
        // Each dot gets an id equal to its page index; sizes are 7.33 dp with 4.83 dp side margins
        // and an 8 dp bottom margin.
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                RadioButton radioButton = new RadioButton(mContext);
                radioButton.setId(i);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(DensityUtil.dp2px(7.33f),
                    DensityUtil.dp2px(7.33f));
                layoutParams.setMargins(DensityUtil.dp2px(4.83f), DensityUtil.dp2px(0.0f), DensityUtil.dp2px(
                    4.83f), DensityUtil.dp2px(8.0f));
                radioButton.setButtonDrawable(R.drawable.radio_service_ad_img);
                radioButton.setLayoutParams(layoutParams);
                rg_index.addView(radioButton);
            }
            rg_index.check(0);
            // Only the first call creates the timer; later calls leave it running.
            startOnScroll();
        }
        return views;
    }

    /**
     * Creates the paging timer once; for an interval of 5 the first tick comes after 5000 ms and
     * then every 5000 ms. Ticks run on the Timer thread and post STARTONSCROLL only while no
     * finger is down, and a changed interval applies only to a timer created later.
     */
    private void startOnScroll() {
        if (timer == null) {
            timer = new Timer();
            intervalTime = intervalTime > 0 ? intervalTime : 3;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isTimer && handler != null) {
                        handler.sendEmptyMessage(STARTONSCROLL);
                    }
                }
            }, intervalTime * 1000, intervalTime * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.rl_pop_window_option_working_circle: {
            if (optionPopWindow != null && optionPopWindow.isShowing()) {
                optionPopWindow.dismiss();
            }
            intent.setClass(mContext, WorklineEditOrSendActivity.class);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }
            break;
        case R.id.rl_pop_window_option_create_notice: {
            if (optionPopWindow != null && optionPopWindow.isShowing()) {
                optionPopWindow.dismiss();
            }
            intent.setClass(mContext, CreateNoticeActivity.class);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }
            break;
        case R.id.rl_pop_window_option_create_group: {
            if (optionPopWindow != null && optionPopWindow.isShowing()) {
                optionPopWindow.dismiss();
            }
            intent.setClass(mContext, SelectContactActivity.class);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }
            break;
        case R.id.rl_pop_window_option_add_org: {
            if (optionPopWindow != null && optionPopWindow.isShowing()) {
                optionPopWindow.dismiss();
            }
            intent.setClass(mContext, CreateOrgActivity.class);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }
            break;
        case R.id.rl_pop_window_option_add_contacts: {
            if (optionPopWindow != null && optionPopWindow.isShowing()) {
                optionPopWindow.dismiss();
            }
            intent.setClass(mContext, AddContactsActivity.class);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }
            break;
        // A view with id 2 sends setHelperContactChoice(true, ...); the result is only logged.
        case 2:
            InteractService.setHelperContactChoice(true, null, new OnInteractListener() {
                @Override
                public void onResult(boolean success, Object object) {
                    if (success) {
                        Log.i("testtt", "返回成功");
                    }
                }
            }, mContext);
            break;
        case R.id.rl_service_management:
            // The tapped entry carries its ServiceItem as tag; a null tag opens nothing, otherwise
            // the forward url opens in the web view with type 1.
            ServiceItem item = (ServiceItem) v.getTag();
            if (item != null) {
                Intent webView_intent = new Intent();
                webView_intent.setClass(mContext, EducationWebviewActivity.class);
                webView_intent.putExtra("type", 1);
                webView_intent.putExtra("url_service", item.getForwardUrl());
                startActivity(webView_intent);
                CommonUtils.overrideSlideIn(mContext);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        if (configInfoReceiver == null) {
            LogUtil.d("testtt", "configInfoReceiver == null");
            configInfoReceiver = new ServiceConfigInfoReceiver() {
                @Override
                public void processData(List<ConfigInfo> addedInfos, List<ConfigInfo> deletedInfos,
                                        List<ConfigInfo> modifyInfos) {
                    processConfigInfo(addedInfos, deletedInfos, modifyInfos);
                }
            };
            if (orgmembchange == null) {
                orgmembchange = new OrgMemberChangeReceiver() {
                    @Override
                    public void processData(List<OrgMember> addedOrgMembers, List<OrgMember> deletedOrgMembers,
                                            List<OrgMember> modifiedOrgMembers, boolean isAllUpdate) {
                        processOrgMember(addedOrgMembers, deletedOrgMembers, modifiedOrgMembers, isAllUpdate);
                    }
                };
            }
        }
        if (contentUpdateReceiver == null) {
            contentUpdateReceiver = new NotifyContentUpdateReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only status "1" posts SET_UPDATE_SERVICE_REMIND, with the service id in obj.
                    String status = intent.getStringExtra("updateStatus");
                    if ("1".equals(status)) {
                        Message msg = new Message();
                        String serviceId = intent.getStringExtra("serviceId");
                        msg.obj = serviceId;
                        msg.what = SET_UPDATE_SERVICE_REMIND;
                        handler.sendMessage(msg);
                    }
                }
            };
        }
        if (serviceUpdateReceiver == null) {
            serviceUpdateReceiver = new NotifyServiceChangeReceiver() {
                @Override
                public void processData(final List<ServiceItem> newAddeditems,
                                        final List<ServiceItem> newDeletedditems,
                                        final List<ServiceItem> newModifiedditems) {
                    processService(newAddeditems, newDeletedditems, newModifiedditems);
                }
            };
        }
        if (adUpdateReceiver == null) {
            adUpdateReceiver = new NotifyADChangeReceiver() {
                @Override
                public void processData(List<ADItem> addedItems, List<ADItem> deletedItems,
                                        List<ADItem> modifiedItems, int intervalTime) {
                    // Forwards the change lists and the pushed interval to processAD, which
                    // updates the DAO and triggers a reload.
                    processAD(addedItems, deletedItems, modifiedItems, intervalTime);
                }
            };
        }
        mContext.registerReceiver(serviceUpdateReceiver, new IntentFilter("com.alverio.torvodex.notify_service_update"));
        mContext.registerReceiver(adUpdateReceiver, new IntentFilter("com.alverio.torvodex.notify_AD_update"));
        mContext.registerReceiver(contentUpdateReceiver, new IntentFilter("com.alverio.torvodex.notify_content_update"));
        mContext.registerReceiver(configInfoReceiver, new IntentFilter("com.alverio.torvodex.system_config_change"));
        mContext.registerReceiver(orgmembchange, new IntentFilter("com.alverio.torvodex.org_memb_change"));
    }

    /**
     * Only logs the modified list; the added and deleted lists are not used.
     */
    private synchronized void processConfigInfo(List<ConfigResponse.ConfigInfo> addedInfos,
                                                List<ConfigResponse.ConfigInfo> deletedInfos, List<ConfigResponse.ConfigInfo> modifyInfos) {
        LogUtil.d("testtt", "configInfoReceiver == modifyInfos" + modifyInfos);
    }

    @Override
    protected void unregisterReceivers() {
        if (configInfoReceiver != null) {
            mContext.unregisterReceiver(configInfoReceiver);
            configInfoReceiver = null;
        }
        if (orgmembchange != null) {
            mContext.unregisterReceiver(orgmembchange);
            orgmembchange = null;
        }
        if (contentUpdateReceiver != null) {
            mContext.unregisterReceiver(contentUpdateReceiver);
            contentUpdateReceiver = null;
        }
        if (serviceUpdateReceiver != null) {
            mContext.unregisterReceiver(serviceUpdateReceiver);
            serviceUpdateReceiver = null;
        }
        if (adUpdateReceiver != null) {
            mContext.unregisterReceiver(adUpdateReceiver);
            adUpdateReceiver = null;
        }
        super.unregisterReceivers();
    }

    public synchronized void processService(final List<ServiceItem> addedItems,
                                            final List<ServiceItem> removedItems, final List<ServiceItem> modifiedItems) {
    }

    /**
     * Applies only the first non-empty list among added, removed and modified; for example, when
     * both added and removed hold items, only the added ones reach the DAO. The pushed interval is
     * stored only when all three lists are empty, and in that case no reload is posted.
     */
    public synchronized void processAD(final List<ADItem> addedItems, final List<ADItem> removedItems,
                                       final List<ADItem> modifiedItems, final int intervalTime) {
        Message message = new Message();
        message.what = NOTIFY_AD_CHANGE;
        if (addedItems != null && addedItems.size() > 0) {
            int count = addedItems.size();
            for (int i = 0; i < count; i++) {
                ADConfig adConfig = new ADConfig();
                adConfig.setAdUrl(addedItems.get(i).getAdUrl());
                adConfig.setAdPicId(addedItems.get(i).getAdPicId());
                adConfig.setForwardUrl(addedItems.get(i).getForwardUrl());
                adConfig.setSortIndex(addedItems.get(i).getSortIndex());
                // Upserts by picture id, so an ad already stored is overwritten rather than
                // duplicated.
                adConfigDaoImp.updateWithAdPicId(adConfig);
            }
            handler.sendMessage(message);
        } else if (removedItems != null && removedItems.size() > 0) {
            int count = removedItems.size();
            for (int i = 0; i < count; i++) {
                adConfigDaoImp.deleteADConfigByadPicId(removedItems.get(i).getAdPicId());
            }
            handler.sendMessage(message);
        } else if (modifiedItems != null && modifiedItems.size() > 0) {
            int count = modifiedItems.size();
            for (int i = 0; i < count; i++) {
                ADConfig adConfig = new ADConfig();
                adConfig.setAdUrl(modifiedItems.get(i).getAdUrl());
                adConfig.setAdPicId(modifiedItems.get(i).getAdPicId());
                adConfig.setForwardUrl(modifiedItems.get(i).getForwardUrl());
                adConfig.setSortIndex(modifiedItems.get(i).getSortIndex());
                adConfigDaoImp.updateWithAdPicId(adConfig);
            }
            handler.sendMessage(message);
        } else if (intervalTime > 0) {
            this.intervalTime = intervalTime;
            PrefsUtil.putInt(mContext, "ad_intervalTime", intervalTime, "star_prefsname");

        }
    }

    /**
     * Any non-empty change list triggers setShowCreateNotice; the isAllUpdate flag is not
     * consulted.
     */
    private synchronized void processOrgMember(List<OrgMember> addedOrgMembers, List<OrgMember> deletedOrgMembers,
                                               List<OrgMember> modifiedOrgMembers, boolean isAllUpdate) {
        if ((modifiedOrgMembers != null && modifiedOrgMembers.size() > 0) ||
            (addedOrgMembers != null && addedOrgMembers.size() > 0) ||
            (deletedOrgMembers != null && deletedOrgMembers.size() > 0)) {
            setShowCreateNotice();
        }
    }

    /**
     * Reloads the current member's own records by jid when a current org member exists, resets
     * isShow, and posts SHOW_CREATENOTICE; account exceptions are only printed and leave the
     * previous list in place.
     */
    public void setShowCreateNotice() {
        // 从数据库中取得当前用户的组织成员记录
        try {
            OrgMemberDaoImp orgMemberDaoImp = OrgMemberDaoImp.getInstance(mContext);
            if (MainApplication.currentOrgMember != null) {
                allOrgMembersSelf = orgMemberDaoImp.getOrgMembsByJid(MainApplication.currentOrgMember.getJid());
            }
        } catch (UnloginException e1) {
            e1.printStackTrace();
        } catch (AccountException e1) {
            e1.printStackTrace();
        }
        isShow = false;
        if (allOrgMembersSelf != null) {
            allOrgMembersSelf.size();
        }
        handler.sendEmptyMessage(SHOW_CREATENOTICE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(STARTONSCROLL);
        super.onDestroy();
    }

    /**
     * 通知IndexActivity是否有服务更新
     */
    public void updateIndexActSer() {
        if (IndexActivity.handler != null) {
            Message msg = new Message();
            msg.obj = show_index;
            msg.what = AD_INTERVALTIMET;
            IndexActivity.handler.sendMessage(msg);
        }
    }

    /**
     * Sorts ascending by sort index via subtraction; indices 3 and 1 give 2, so the item with 1
     * comes first. Collections.sort is stable, so equal indices keep their load order.
     */
    private void orderServiceItems(List<ServiceItem> list) {
        if (list != null && list.size() != 0) {
            Collections.sort(list, new Comparator<ServiceItem>() {
                @Override
                public int compare(ServiceItem lhs, ServiceItem rhs) {
                    return lhs.getSortIndex() - rhs.getSortIndex();
                }
            });
        }
    }

    /**
     * Same ascending order by sort index for ads; pages and dots are built in this order.
     */
    private void orderAdItems(List<ADItem> list) {
        if (list != null && list.size() != 0) {
            Collections.sort(list, new Comparator<ADItem>() {
                @Override
                public int compare(ADItem lhs, ADItem rhs) {
                    return lhs.getSortIndex() - rhs.getSortIndex();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}
