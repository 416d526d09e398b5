/*
 * Shows a service screen: an auto-advancing ad pager with dot indicators above a grid of service
 * items, fed both from local database tables and from server requests. initData first queues
 * background reads of the stored ad and service rows, then asks the server for fresh configs.
 * Server callbacks write results through the DAOs and post messages to the main-thread handler,
 * which copies the lists into the shown collections, sorts them by sort index and refreshes the
 * adapters. Receivers registered in registerReceivers route pushed ad, service and content changes
 * through the same handler path. A Timer posts STARTONSCROLL every intervalTime seconds to advance
 * the pager; it pauses while an ad image is pressed and is cancelled in onDestroyView.
 */
package com.alverio.torvodex.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.receiver.NotifyADChangeReceiver;
import com.alverio.torvodex.receiver.NotifyContentUpdateReceiver;
import com.alverio.torvodex.receiver.NotifyServiceChangeReceiver;
import com.alverio.torvodex.receiver.OrgMemberChangeReceiver;
import com.alverio.torvodex.receiver.ServiceConfigInfoReceiver;
import com.alverio.torvodex.util.MyGridView;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.view.activity.AddContactsActivity;
import com.alverio.torvodex.view.activity.CreateNoticeActivity;
import com.alverio.torvodex.view.activity.CreateOrgActivity;
import com.alverio.torvodex.view.activity.EducationWebviewActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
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
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyContentUpdatedPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.response.ConfigResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for the service tab that is also the click listener for the option popup it creates in
 * HandleRightNavBtn, and for any view with an id handled in onClick.
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener {
    // ViewPager 轮播图布局
    private RelativeLayout rl_service_imgview_ad, rl_viewpager_adimg;
    //定时器
    private Timer timer;

    // 滑动的图片集合
    private NoScrollViewPager viewpager_adimg;

    /**
     * Pager adapter over the shared views list; init creates it, and later ad loads only rebuild
     * views and call notifyDataSetChanged on it.
     */
    private AdPagerAdapter adadapter;

    // 图片的集合
    private List<GetADPacket.PicList.ADItem> show_adItems = new ArrayList<>();
    // 圆点的视图集合
    private List<View> views = new ArrayList<>();
    // 中部服务 布局
    private MyGridView grid_service_item = null;

    // 圆点图片布局
    private RadioGroup rg_index;
    // 服务数据集合
    private List<GetServiceInfoPacket.ServiceItem> show_serviceitems = new ArrayList<>();

    /**
     * Set on each STARTONSCROLL tick to the current page plus one; nothing here wraps it, and
     * onPageSelected reduces positions past the last view with a modulo when picking the dot.
     */
    private int count = 0;
    /**
     * Both DAOs are fetched in onCreateView; getInstance can throw account exceptions, leaving
     * them null, which is why the local load methods fetch them again when null.
     */
    private ADConfigDaoImp adConfigDaoImp;
    private ServiceConfigDaoImp serviceConfigDaoImp;

    /**
     * Set on ACTION_DOWN over an ad image and cleared on up, cancel, outside and other actions, so
     * only a press that began on an image can count as a tap.
     */
    private boolean isdowm = false;
    /**
     * Holds the press start time in milliseconds, then on ACTION_UP is reused for the elapsed
     * press duration before being reset to zero.
     */
    private long time_dowm = 0;

    /**
     * Read by the timer task; false while a finger is down on an ad image, so automatic paging
     * does not move the pager under the touch.
     */
    private boolean isTimer = true;
    /**
     * Receivers are created in registerReceivers when null and nulled again in
     * unregisterReceivers, so each registration is paired with one unregistration.
     */
    private ServiceConfigInfoReceiver configInfoReceiver;
    private OrgMemberChangeReceiver orgmembchange;
    private NotifyContentUpdateReceiver contentUpdateReceiver;
    private NotifyServiceChangeReceiver serviceUpdateReceiver;
    private NotifyADChangeReceiver adUpdateReceiver;
    /**
     * Message codes for handler; AD_INTERVALTIMET is sent to IndexActivity's handler instead of
     * this one.
     */
    public static final int STARTONSCROLL = 2320;
    public static final int GET_SERVICE_DATA = 2321;
    public static final int NOTIFY_SERVICECONTENT_UPDATED = 2322;
    public static final int GET_UPDATE_SERVICE_REMIND = 2323;
    public static final int RESULT_UPDATE_SERVICE_REMIND = 2324;
    public static final int SET_UPDATE_SERVICE_REMIND = 2325;
    public static final int GET_AD_DATA = 2326;
    public static final int NOTIFY_AD_CHANGE = 2327;
    public static final int NOTIFY_SERVICE_CHANGE = 2328;
    public static final int AD_INTERVALTIMET = 2329;
    private static final int SHOW_CREATENOTICE = 2330;
    private static final int SERVICE_ADD = 2331;
    public ScrollView scrollview;
    /**
     * True when at least one shown service carries the update flag, or after any partial server
     * change; updateIndexActSer passes it to IndexActivity.
     */
    private boolean show_index = false;
    private ImageView service_imgview_ad;
    private String advUrl = "";

    /**
     * Image loader singleton shared by the ad pages and the service grid adapter; assigned in
     * init.
     */
    private ImageLoader imageLoader;
    /**
     * Current member's org memberships, refilled by setShowCreateNotice; starts empty so it is
     * never null before the first reload.
     */
    List<OrgMember> allOrgMembersSelf = new ArrayList<OrgMember>();

    boolean isShow = false;

    private ServiceItemAdapter serviceItemAdapter;
    /**
     * Ad auto-scroll period in seconds: read from preferences in onCreateView with default 3,
     * replaced by positive server or push values, and forced back to 3 by startOnScroll when not
     * positive.
     */
    public int intervalTime = 3;
    /**
     * Shared by both background loaders, so an ad reload and a service reload never read their
     * tables at the same time.
     */
    private Object lock = new Object();
    /**
     * Created anew on each right nav press; every popup entry in onClick dismisses it before
     * opening its screen.
     */
    private OptionPopWindow optionPopWindow;
    /**
     * Main-thread handler for all list and view updates; background loaders, server callbacks and
     * timer ticks only post messages here, so adapters and views are changed on the thread that
     * created the handler.
     */
    @SuppressLint("HandlerLeak") public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // A change notice does not patch the shown list; it re-reads the whole service
                // table on a pool thread, and that read posts GET_SERVICE_DATA back here.
                case NOTIFY_SERVICE_CHANGE: {
                    ThreadPools.executor.execute(baseRunableService);
                }
                break;
                // Same pattern for ads: the table is re-read in the background and posted back as
                // GET_AD_DATA.
                case NOTIFY_AD_CHANGE:
                    ThreadPools.executor.execute(baseRunableAD);
                    break;
                case GET_AD_DATA: {
                    // The object is the full ad list, from either the local table or the server
                    // response.
                    final ArrayList<GetADPacket.PicList.ADItem> serviceItems = (ArrayList<GetADPacket.PicList.ADItem>) msg.obj;
                    // arg1 carries the server interval; local loads leave it at 0, so the current
                    // value is kept. For example arg1 5 sets 5 seconds and saves it, while arg1 0
                    // keeps and re-saves the old value.
                    intervalTime = msg.arg1 > 0 ? msg.arg1 : intervalTime;
                    if (intervalTime > 0) {
                        PrefsUtil.putInt(mContext, "ad_intervalTime",
                                intervalTime, "star_prefsname");
                    }
                    // Both branches leave show_adItems holding exactly the new items while keeping
                    // the same list object.
                    if (show_adItems.size() == 0) {
                        show_adItems.addAll(serviceItems);
                    } else {
                        show_adItems.clear();
                        show_adItems.addAll(serviceItems);
                    }
                    // With ads present the static ad image is hidden and the pager shown; swiping
                    // is turned off when there is a single ad.
                    if (show_adItems != null && show_adItems.size() > 0) {

                        viewpager_adimg.setNoScroll(show_adItems.size() == 1);
                        rl_service_imgview_ad.setVisibility(View.GONE);
                        rl_viewpager_adimg.setVisibility(View.VISIBLE);

                        // Sorting must come before getViews so pages and dots follow ascending
                        // sort index.
                        orderAdItems(show_adItems);
                        getViews(show_adItems);
                        // init always creates the adapter before any load starts, so normally only
                        // the refresh branch runs.
                        if (adadapter != null) {
                            adadapter.notifyDataSetChanged();
                        } else {
                            adadapter = new AdPagerAdapter(views, mContext);
                            viewpager_adimg.setAdapter(adadapter);
                        }
                    }
                }
                break;
                case GET_SERVICE_DATA: {
                    // Reset, then set again below only if a freshly loaded item carries the update
                    // flag.
                    show_index = false;
                    if (show_serviceitems == null) {
                        show_serviceitems = new ArrayList<GetServiceInfoPacket.ServiceItem>();
                    }
                    // The object is the complete service list to show, built from the table by
                    // loadLocalServiceData.
                    List<GetServiceInfoPacket.ServiceItem> serviceItems = (List<GetServiceInfoPacket.ServiceItem>) msg.obj;

                    if (show_serviceitems.size() == 0) {
                        show_serviceitems.addAll(serviceItems);
                    } else {
                        show_serviceitems.clear();
                        show_serviceitems.addAll(serviceItems);
                    }
                    // Sorted in place by sort index before the grid adapter is refreshed.
                    orderServiceItems(show_serviceitems);
                    if (serviceItemAdapter != null) {
                        serviceItemAdapter.notifyDataSetChanged();
                    } else {

                        serviceItemAdapter = new ServiceItemAdapter(mContext, imageLoader, show_serviceitems);
                        grid_service_item.setAdapter(serviceItemAdapter);
                    }

                    // Stops at the first flagged item; IndexActivity is told only when one exists,
                    // so this path never sends a false value.
                    for (int i = 0; i < show_serviceitems.size(); i++) {
                        if (show_serviceitems.get(i).isUpdate()) {
                            show_index = true;
                            break;
                        }
                    }
                    if (show_index) {
                        updateIndexActSer();
                    }
                }
                break;
                case NOTIFY_SERVICECONTENT_UPDATED: {
                    // Service ids with updated content: each is marked in the table, then the
                    // whole service list is reloaded so the grid shows the new flags.
                    List<String> updateList = (List<String>) msg.obj;
                    if (updateList != null && updateList.size() > 0) {
                        for (int i = 0; i < updateList.size(); i++) {
                            serviceConfigDaoImp.UpdateServiceConfigByserviceID(updateList.get(i), true);
                        }
                    }
                    ThreadPools.executor.execute(baseRunableService);
                }
                break;
                case STARTONSCROLL:
                    // Ticks that arrive before any ad view exists are ignored.
                    if (views.size() > 0) {
                        count = viewpager_adimg.getCurrentItem() + 1;
                        viewpager_adimg.setCurrentItem(count, true);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The DAOs are fetched before init because init starts the loads that use them.
        View view = inflater.inflate(R.layout.fragment_service, container, false);

        try {
            adConfigDaoImp = ADConfigDaoImp.getInstance(mContext);
            serviceConfigDaoImp = ServiceConfigDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Restores the last saved interval, defaulting to 3 seconds.
        intervalTime = PrefsUtil.getInt(mContext, "ad_intervalTime", 3, "star_prefsname");
        // initBaseView must run before titleText is set; init then wires the views and starts
        // loading.
        initBaseView(view);
        titleText.setText(getResources().getString(R.string.service));
        init(view);
        DensityUtil.dipToPx(mContext, 501.0f);
        return view;
    }

    /**
     * Runs on a pool thread: copies every stored ADConfig into an ADItem and posts the list as
     * GET_AD_DATA with arg1 left at 0, so the handler keeps the current interval. An empty table
     * posts nothing, leaving the banner as it was. Account exceptions propagate to baseRunableAD,
     * which drops them.
     */
    public void loadLocalADData() throws AccountException, UnloginException {
        // Fetches the DAO again in case onCreateView could not.
        if (adConfigDaoImp == null) {
            adConfigDaoImp = ADConfigDaoImp.getInstance(mContext);
        }
        List<ADConfig> adConfigs = adConfigDaoImp.getAllADConfig();
        List<GetADPacket.PicList.ADItem> adItems = new ArrayList();
        for (final ADConfig adConfig : adConfigs) {
            GetADPacket.PicList.ADItem item = new GetADPacket.PicList.ADItem();
            item.setAdUrl(adConfig.getAdUrl());
            item.setForwardUrl(adConfig.getForwardUrl());
            item.setAdPicId(adConfig.getAdPicId());
            item.setSortIndex(adConfig.getSortIndex());
            adItems.add(item);
        }
        // Only a non-empty list is posted, so the handler never clears the shown ads from here.
        if (adItems != null && adItems.size() > 0) {
            Message message = new Message();
            message.what = GET_AD_DATA;
            message.obj = adItems;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on a pool thread: copies every stored ServiceConfig, including its update flag, into a
     * ServiceItem and posts the list as GET_SERVICE_DATA; an empty table posts nothing.
     */
    public void loadLocalServiceData() throws AccountException, UnloginException {
        if (serviceConfigDaoImp == null) {
            serviceConfigDaoImp = ServiceConfigDaoImp.getInstance(mContext);
        }
        List<ServiceConfig> serviceConfigs = serviceConfigDaoImp.getAllServiceConfig();
        List<GetServiceInfoPacket.ServiceItem> serviceItems = new ArrayList();
        for (final ServiceConfig serviceConfig : serviceConfigs) {
            GetServiceInfoPacket.ServiceItem item = new GetServiceInfoPacket.ServiceItem();
            item.setForwardUrl(serviceConfig.getForwardUrl());
            item.setRemark(serviceConfig.getRemark());
            item.setSortIndex(serviceConfig.getSortIndex());
            item.setIconUrl(serviceConfig.getIconUrl());
            item.setServiceName(serviceConfig.getServiceName());
            item.setServiceID(serviceConfig.getServiceID());
            item.setUpdate(serviceConfig.getUpdate());
            serviceItems.add(item);
        }
        if (serviceItems != null && serviceItems.size() > 0) {
            Message message = new Message();
            message.what = GET_SERVICE_DATA;
            message.obj = serviceItems;
            handler.sendMessage(message);
        }
    }

    // 在后台读取本地保存的广告数据
    BackgroundTask baseRunableAD = new BackgroundTask() {

        // Reusable task reloading the ad table; queued by initData and on every NOTIFY_AD_CHANGE.
        @Override
        public void run() {
            try {
                // The lock keeps this read from overlapping a service reload; account errors are
                // swallowed, so with no login nothing is shown.
                synchronized (lock) {
                    loadLocalADData();
                }
            } catch (AccountException e) {

            } catch (UnloginException e) {

            }
        }
    };
    /**
     * Reusable task reloading the service table; queued by initData, on NOTIFY_SERVICE_CHANGE and
     * after content updates are marked.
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
     * Local rows are queued first so cached content can show before the server answers; the two
     * server requests are then started from the calling thread, and their callbacks write the
     * tables and post new lists.
     */
    private void initData() {
        ThreadPools.executor.execute(baseRunableAD);
        ThreadPools.executor.execute(baseRunableService);
        initDataADConfig();
        initDataServiceConfig();
    }

    /**
     * Asks the server for the ad list. On success each ad is written through updateWithAdPicId and
     * the server list is posted as GET_AD_DATA with its interval in arg1. No stored ads are
     * deleted here, and exceptions from the request are swallowed.
     */
    private void initDataADConfig() {
        LogUtil.debug("testtt", "初始化数据 （访问服务器）");
        try {
            InteractService.getADConfig(new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        GetADPacket getADPacket;
                        if (result != null) {
                            getADPacket = (GetADPacket) result;
                            // A response without a picture list changes nothing.
                            if (getADPacket.getPicList() == null) {
                                return;
                            }
                            final List<GetADPacket.PicList.ADItem> adItems = getADPacket.getPicList().getAdItems();
                            if (adItems != null && adItems.size() > 0) {
                                for (int i = 0; i < adItems.size(); i++) {
                                    ADConfig config = new ADConfig();
                                    config.setAdUrl(adItems.get(i).getAdUrl());
                                    config.setAdPicId(adItems.get(i).getAdPicId());
                                    config.setForwardUrl(adItems.get(i).getForwardUrl());
                                    config.setSortIndex(adItems.get(i).getSortIndex());
                                    adConfigDaoImp.updateWithAdPicId(config);
                                }
                                Message message = new Message();
                                message.what = GET_AD_DATA;
                                message.obj = adItems;
                                message.arg1 = getADPacket.getPicList().getIntervalTime();
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            }, mContext);
        } catch (Exception e) {
        }
    }

    /**
     * Requests service config with an empty first argument. The response's sync type selects
     * between applying add, delete and modify lists (PARTSCALE) or replacing the whole table
     * (FULLSCALE); any other type changes nothing. Each applied path ends with
     * NOTIFY_SERVICE_CHANGE, so the grid is rebuilt from the table, not from the response.
     */
    private void initDataServiceConfig() {
        try {
            InteractService.getServicesConfig("", new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        GetServiceInfoPacket getServiceInfoPacket = (GetServiceInfoPacket) result;
                        final List<GetServiceInfoPacket.ServiceItem> items = getServiceInfoPacket.getItems();
                        final List<GetServiceInfoPacket.ServiceItem> addItems = getServiceInfoPacket.getAddServiceItems();
                        final List<GetServiceInfoPacket.ServiceItem> deleteItems = getServiceInfoPacket.getDeleteServiceItems();
                        final List<GetServiceInfoPacket.ServiceItem> modifyItems = getServiceInfoPacket.getModifyServiceItems();
                        // Used only by the add branch and the full branch, which never both run;
                        // the delete and modify branches send their own empty messages.
                        Message message = new Message();
                        message.what = NOTIFY_SERVICE_CHANGE;
                        // Partial sync: each non-empty list is applied and followed by its own
                        // reload request and IndexActivity update, so a response with all three
                        // lists triggers three reloads.
                        if (TextUtils.equals(getServiceInfoPacket.getSynType(), GetServiceInfoPacket.PARTSCALE)) {
                            if (addItems != null && addItems.size() > 0) {
                                for (int i = 0; i < addItems.size(); i++) {
                                    ServiceConfig config = new ServiceConfig();
                                    config.setForwardUrl(addItems.get(i).getForwardUrl());
                                    config.setIconUrl(addItems.get(i).getIconUrl());
                                    config.setRemark(addItems.get(i).getRemark());
                                    config.setServiceID(addItems.get(i).getServiceID());
                                    config.setServiceName(addItems.get(i).getServiceName());
                                    config.setSortIndex(addItems.get(i).getSortIndex());
                                    config.setUpdate(addItems.get(i).isUpdate());
                                    serviceConfigDaoImp.updateWithServiceID(config,null,null);
                                }
                                handler.sendMessage(message);
                                // Forced true for any partial change, so IndexActivity is told of
                                // updates even when no item carries the update flag.
                                show_index = true;
                                updateIndexActSer();
                            }
                            if (deleteItems != null && deleteItems.size() > 0) {
                                for (int i = 0; i < deleteItems.size(); i++) {
                                    serviceConfigDaoImp.deleteServiceConfigByserviceID(deleteItems.get(i).getServiceID());
                                }
                                handler.sendEmptyMessage(NOTIFY_SERVICE_CHANGE);
                                show_index = true;
                                updateIndexActSer();
                            }
                            if (modifyItems != null && modifyItems.size() > 0) {
                                for (int i = 0; i < modifyItems.size(); i++) {
                                    ServiceConfig config = new ServiceConfig();
                                    config.setForwardUrl(modifyItems.get(i).getForwardUrl());
                                    config.setIconUrl(modifyItems.get(i).getIconUrl());
                                    config.setRemark(modifyItems.get(i).getRemark());
                                    config.setServiceID(modifyItems.get(i).getServiceID());
                                    config.setServiceName(modifyItems.get(i).getServiceName());
                                    config.setSortIndex(modifyItems.get(i).getSortIndex());
                                    config.setUpdate(modifyItems.get(i).isUpdate());
                                    serviceConfigDaoImp.updateWithServiceID(config,null,null);
                                }
                                handler.sendEmptyMessage(NOTIFY_SERVICE_CHANGE);
                                show_index = true;
                                updateIndexActSer();
                            }
                        } else if (TextUtils.equals(getServiceInfoPacket.getSynType(), GetServiceInfoPacket.FULLSCALE)) {
                            serviceConfigDaoImp.deleteAll();
                            for (int i = 0; i < items.size(); i++) {
                                ServiceConfig config = new ServiceConfig();
                                config.setForwardUrl(items.get(i).getForwardUrl());
                                config.setIconUrl(items.get(i).getIconUrl());
                                config.setRemark(items.get(i).getRemark());
                                config.setServiceID(items.get(i).getServiceID());
                                config.setServiceName(items.get(i).getServiceName());
                                config.setSortIndex(items.get(i).getSortIndex());
                                config.setUpdate(items.get(i).isUpdate());
                                serviceConfigDaoImp.updateWithServiceID(config,null,null);
                            }
                            handler.sendMessage(message);
                        }
                    }
                }
            }, mContext);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化推送信息是否已读
     */
    public void initDataServiceUpdate(final ArrayList<String> serviceId, final boolean isRedemption) {
        // Asks the server which of the given service ids have updated content, passing
        // isRedemption through. Items flagged as updated are reduced to the part of their jid
        // before '@' and posted as NOTIFY_SERVICECONTENT_UPDATED. When isRedemption is false, the
        // first given id is also stored with a false flag and a reload is posted, which needs a
        // non-empty serviceId list.
        InteractService.getNotifyContentUpdated(serviceId, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    Message message = new Message();
                    if (result instanceof NotifyContentUpdatedPacket) {
                        NotifyContentUpdatedPacket notifyContentUpdatedPacket = (NotifyContentUpdatedPacket) result;
                        List<NotifyContentUpdatedPacket.Item> items = notifyContentUpdatedPacket.getItems();
                        List<String> updateList = new ArrayList<>();
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                String serviceIds = items.get(i).getJid();
                                if (items.get(i).isUpdate()) {
                                    // For a jid such as "svc@host" this keeps "svc"; a jid without
                                    // '@' is kept whole.
                                    updateList.add(serviceIds.split("@")[0]);
                                }
                            }
                        }
                        if (updateList.size() > 0) {
                            message.what = NOTIFY_SERVICECONTENT_UPDATED;
                            message.obj = updateList;
                            handler.sendMessage(message);
                        }
                    }

                    // Runs after the content check whether or not any updates were found.
                    if (!isRedemption) {
                        serviceConfigDaoImp.UpdateServiceConfigByserviceID(serviceId.get(0), isRedemption);
                        handler.sendEmptyMessage(NOTIFY_SERVICE_CHANGE);
                    }
                }
            }
        }, mContext, isRedemption);
    }

    /**
     * Requests update history for the current person's profile id and current org id; a non-empty
     * item list is posted as GET_UPDATE_SERVICE_REMIND. Any exception, including one from reading
     * the current person, is swallowed.
     */
    public void initUpdateitem() {
        try {
            InteractService.getServiceUpdateConfig(MainApplication.currentPerson.getProfileId() + "", new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        HistoryServiceResponse response = (HistoryServiceResponse) result;
                        List<HistoryServiceResponse.Item> items = response.getItems();
                        if (items.size() > 0) {
                            Message message = new Message();
                            message.obj = items;
                            message.what = GET_UPDATE_SERVICE_REMIND;
                            handler.sendMessage(message);
                        }
                    }
                }
            }, mContext, String.valueOf(MainApplication.currentOrgMember.getOrgId()));
        } catch (Exception e) {
        }

    }

    //初始化控件
    @SuppressLint("NewApi") private void init(View view) {
        // Order matters: views are looked up and both adapters attached before initData starts
        // loading, so handler messages find non-null views and adapters.
        imageLoader = ImageLoader.getInstance();
        rl_service_imgview_ad = (RelativeLayout) view.findViewById(R.id.rl_service_imgview_ad);
        rl_viewpager_adimg = (RelativeLayout) view.findViewById(R.id.rl_viewpager_adimg);
        grid_service_item = (MyGridView) view.findViewById(R.id.grid_service_item);
        service_imgview_ad = (ImageView) view.findViewById(R.id.service_imgview_ad);
        // Cell width and minimum height are a third of the screen width, e.g. 1080 px gives 360
        // px.
        grid_service_item.setColumnWidth(MainApplication.screenWidth / 3);
        grid_service_item.setMinimumHeight(MainApplication.screenWidth / 3);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        viewpager_adimg = (NoScrollViewPager) view.findViewById(R.id.viewpager_adimg);
        // 添加底部圆点
        rg_index = (RadioGroup) view.findViewById(R.id.rg_ad_img);
        // Bound to the shared views list, which getViews later clears and refills in place.
        adadapter = new AdPagerAdapter(views, mContext);
        viewpager_adimg.setAdapter(adadapter);

        serviceItemAdapter = new ServiceItemAdapter(mContext, imageLoader, show_serviceitems);
        grid_service_item.setAdapter(serviceItemAdapter);

        viewpager_adimg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps a position past the last view back into range, e.g. position 5 with 3 views
                // checks dot 2, matching the dot ids 0 to n-1 set in getViews.
                if (position > views.size() - 1) {
                    position = position % views.size();
                }
                rg_index.check(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        initData();
    }

    // 设置ViewPager 视图 获取视图
    public List<View> getViews(List<GetADPacket.PicList.ADItem> adItems) {
        // Called from the handler with the sorted ads: clears the pages and dots, builds one
        // ImageView per ad, then one dot per page, selects the first dot and restarts the timer.
        // The same views list is returned.
        ImageView imageView;
        if (adItems != null && adItems.size() > 0) {
            views.clear();
            rg_index.removeAllViews();
            for (final GetADPacket.PicList.ADItem adItem : adItems) {
                final String url = adItem.getForwardUrl();
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A null image url is passed as an empty string; display options come from
                // MainApplication.serviceAdOptions.
                imageLoader.displayImage(adItem.getAdUrl() == null ? "" : adItem.getAdUrl(), imageView, MainApplication.serviceAdOptions);

                // Tap detection is done here and true is returned, consuming each event. A press
                // shorter than 200 ms that began on this image opens the ad's forward url in
                // EducationWebviewActivity with type 2; for example up 150 ms after down opens it,
                // 300 ms does not. A blank url opens nothing.
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN://按下
                                // Pausing isTimer keeps auto-scroll from changing the page during
                                // the press.
                                isTimer = false;
                                isdowm = true;
                                time_dowm = System.currentTimeMillis();
                                LogUtil.debug("testtt", "按下" + isdowm);
                                break;
                            case MotionEvent.ACTION_UP://抬起
                                LogUtil.debug("testtt", "抬起" + isdowm);
                                // Converts the stored start time into the elapsed press duration.
                                time_dowm = System.currentTimeMillis() - time_dowm;
                                isTimer = true;
                                if (time_dowm < 200 && isdowm) {
                                    if (!CommonUtils.isBlank(url)) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, EducationWebviewActivity.class);
                                        intent.putExtra("type", 2);
                                        intent.putExtra("url", url);
                                        mContext.startActivity(intent);
                                        CommonUtils.getStatusBarHeight(mContext);
                                    }
                                }
                                // Reset so the next press starts fresh.
                                isdowm = false;
                                time_dowm = 0;
                                break;
                            // Cancel, as when a parent takes over a swipe, resumes auto-scroll
                            // without opening anything.
                            case MotionEvent.ACTION_CANCEL:// 取消
                                isTimer = true;
                                isdowm = false;
                                break;
                            // Moves keep the press alive, so only the 200 ms limit separates a tap
                            // from a drag.
                            case MotionEvent.ACTION_MOVE://移动
                                break;
                            case MotionEvent.ACTION_OUTSIDE://移到屏幕之外
                                isTimer = true;
                                isdowm = false;
                                break;
                            default:
                                isdowm = false;
                                time_dowm = 0;
                                break;
                        }
                        return true;
                    }
                });
                views.add(imageView);
            }
        }
        // 添加底部小圆点
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                RadioButton mButton = new RadioButton(mContext);
                // 设置id 页数
                mButton.setId(i);
                // 设置布局
                RadioGroup.LayoutParams rl = new RadioGroup.LayoutParams(
                        DensityUtil.dipToPx(7.33f),
                        DensityUtil.dipToPx(7.33f));
                // 7.33 dp dots with 4.83 dp side margins and an 8 dp bottom margin, converted to
                // pixels.
                rl.setMargins(DensityUtil.dipToPx(4.83f), DensityUtil.dipToPx(0f), DensityUtil.dipToPx(4.83f), DensityUtil.dipToPx(8f));
                mButton.setButtonDrawable(R.drawable.radio_service_ad_img);
                mButton.setLayoutParams(rl);
                rg_index.addView(mButton);
            }
            // Selects the first dot, then restarts the timer so a new ad set begins with a full
            // interval.
            rg_index.check(0);
            startOnScroll();
        }
        return views;
    }

    /**
     * Cancels any previous timer so only one ticks; a non-positive interval falls back to 3
     * seconds. Delay and period are both intervalTime seconds, e.g. 5 gives a first tick after
     * 5000 ms and then every 5000 ms. The task runs on the Timer thread and only posts
     * STARTONSCROLL; the handler changes the page.
     */
    private void startOnScroll() {
        if (timer != null) {
            timer.cancel();
        }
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

    /**
     * Stops the timer and drops queued ticks so no page change reaches the destroyed layout;
     * getViews starts a new timer once ads load again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(STARTONSCROLL);
    }

    @Override
    protected void HandleLeftNavBtn() {

    }

    /**
     * Opens the option popup only when an org member is current; the offsets are 84 left and 3.67
     * down scaled by MainApplication.scaleFactor, e.g. factor 2 gives -168 and 7 px.
     */
    @Override
    protected void HandleRightNavBtn(View view) {
        super.HandleRightNavBtn();
        if (MainApplication.currentOrgMember != null) {
            optionPopWindow = new OptionPopWindow(mContext, this);
            optionPopWindow.showAsDropDown(view, -(int) (MainApplication.scaleFactor.floatValue() * 84.0), (int) (MainApplication.scaleFactor.floatValue() * 3.67));
        }
    }

    /**
     * 单击事件的回调函数
     */
    @Override
    public void onClick(View v) {
        // Returns early on a repeated click as reported by CommonUtils.isDoubleClick, so quick
        // taps do not open two screens.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            // Each popup entry dismisses the popup, if showing, before starting its activity.
            case R.id.pop_window_option_add_contacts: {
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent in = new Intent();
                in.setClass(mContext, AddContactsActivity.class);
                mContext.startActivity(in);
                CommonUtils.getStatusBarHeight(mContext);
            }
            break;
            case R.id.pop_window_option_add_org: {
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent in = new Intent();
                in.setClass(mContext, CreateOrgActivity.class);
                mContext.startActivity(in);
                CommonUtils.getStatusBarHeight(mContext);
            }
            break;
            case R.id.pop_window_option_create_group: {
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent in = new Intent();
                in.setClass(mContext, SelectContactActivity.class);
                mContext.startActivity(in);
                CommonUtils.getStatusBarHeight(mContext);
            }
            break;
            case R.id.pop_window_option_create_notice: {
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent in = new Intent();
                in.setClass(mContext, CreateNoticeActivity.class);
                mContext.startActivity(in);
                CommonUtils.getStatusBarHeight(mContext);
            }
            break;
            case R.id.pop_window_option_working_circle: {
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent in = new Intent();
                in.setClass(mContext, WorklineEditOrSendActivity.class);
                mContext.startActivity(in);
                CommonUtils.getStatusBarHeight(mContext);
            }
            break;
            case R.id.rl_service_management: {
                // The clicked view carries its ServiceItem as tag; without a tag nothing opens.
                // Type 1 with url_service separates this from ad taps, which use type 2 with url.
                GetServiceInfoPacket.ServiceItem serviceItem = (GetServiceInfoPacket.ServiceItem) v.getTag();
                if (serviceItem != null) {
                    intent.setClass(mContext, EducationWebviewActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("url_service", serviceItem.getForwardUrl());
                    mContext.startActivity(intent);
                    CommonUtils.getStatusBarHeight(mContext);
                }
            }
            break;

            // Matches a view whose id is the literal 2; it sends setHelperContactChoice(true) and
            // only logs on success.
            case 2:
                InteractService.setHelperContactChoice(true, null, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        if (success) {
                            Log.i("testtt", "返回成功");
                        }
                    }
                }, mContext);
                break;
        }
    }

    /**
     * Creates any missing receivers, then registers all five for their app-specific actions on
     * every call. The org member receiver is created inside the config receiver's null check, so
     * both are built together.
     */
    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        if (configInfoReceiver == null) {
            LogUtil.debug("testtt", "configInfoReceiver == null");
            configInfoReceiver = new ServiceConfigInfoReceiver() {
                @Override
                public void processData(List<ConfigResponse.ConfigInfo> addInfos, List<ConfigResponse.ConfigInfo> deleteInfos, List<ConfigResponse.ConfigInfo> modifyInfos) {
                    processConfigInfo(addInfos, deleteInfos, modifyInfos);
                }
            };
            if (orgmembchange == null) {
                orgmembchange = new OrgMemberChangeReceiver() {
                    public void processData(List<OrgMember> addOrg, List<OrgMember> deleteOrg, List<OrgMember> modifyOrg, boolean isDataInfo) {
                        processOrgMember(addOrg, deleteOrg, modifyOrg, isDataInfo);
                    }
                };
            }
        }

        if (contentUpdateReceiver == null) {
            contentUpdateReceiver = new NotifyContentUpdateReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String updateStatus = intent.getStringExtra("updateStatus");
                    // Only updateStatus "1" is forwarded, with the service id string as the
                    // message object.
                    if ("1".equals(updateStatus)) {
                        Message message = new Message();
                        message.obj = intent.getStringExtra("serviceId");
                        message.what = SET_UPDATE_SERVICE_REMIND;
                        handler.sendMessage(message);
                    }
                }
            };
        }

        if (serviceUpdateReceiver == null) {
            serviceUpdateReceiver = new NotifyServiceChangeReceiver() {
                @Override
                public void processData(List<GetServiceInfoPacket.ServiceItem> addItems, List<GetServiceInfoPacket.ServiceItem> deleteItems, List<GetServiceInfoPacket.ServiceItem> modifyItems) {
                    processService(addItems, deleteItems, modifyItems);
                }
            };
        }
        if (adUpdateReceiver == null) {
            adUpdateReceiver = new NotifyADChangeReceiver() {
                @Override
                public void processData(List<GetADPacket.PicList.ADItem> addItems, List<GetADPacket.PicList.ADItem> deleteItems, List<GetADPacket.PicList.ADItem> modifyItems, int intervalTime) {
                    processAD(addItems, deleteItems, modifyItems, intervalTime);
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
     * Only logs the modified config entries.
     */
    private synchronized void processConfigInfo(final List<ConfigResponse.ConfigInfo> addInfos, final List<ConfigResponse.ConfigInfo> deleteInfos, final List<ConfigResponse.ConfigInfo> modifyInfos) {
        LogUtil.debug("testtt", "configInfoReceiver == modifyInfos" + modifyInfos);
    }

    /**
     * Each receiver is unregistered and nulled, so the next registerReceivers builds fresh ones;
     * super is called last, the reverse of registerReceivers.
     */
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

    public synchronized void processService(final List<GetServiceInfoPacket.ServiceItem> addItems, final List<GetServiceInfoPacket.ServiceItem> deleteItems, final List<GetServiceInfoPacket.ServiceItem> modifyItems) {
    }


    /**
     * Applies one kind of pushed change, checked in order add, delete, modify, then interval; e.g.
     * a push with both added and deleted ads only stores the added ones. Table changes post
     * NOTIFY_AD_CHANGE for a background reload. An interval-only push saves the new period and
     * restarts a running timer.
     */
    public synchronized void processAD(final List<GetADPacket.PicList.ADItem> addItems, final List<GetADPacket.PicList.ADItem> deleteItems, final List<GetADPacket.PicList.ADItem> modifyItems, int intervalTime_ad) {
        Message message = new Message();
        message.what = NOTIFY_AD_CHANGE;
        if (addItems != null && addItems.size() > 0) {
            for (int i = 0; i < addItems.size(); i++) {
                ADConfig config = new ADConfig();
                config.setAdUrl(addItems.get(i).getAdUrl());
                config.setAdPicId(addItems.get(i).getAdPicId());
                config.setForwardUrl(addItems.get(i).getForwardUrl());
                config.setSortIndex(addItems.get(i).getSortIndex());
                adConfigDaoImp.updateWithAdPicId(config);
            }
            handler.sendMessage(message);
        } else if (deleteItems != null && deleteItems.size() > 0) {
            for (int i = 0; i < deleteItems.size(); i++) {
                adConfigDaoImp.deleteADConfigByadPicId(deleteItems.get(i).getAdPicId());
            }
            handler.sendMessage(message);
        } else if (modifyItems != null && modifyItems.size() > 0) {
            for (int i = 0; i < modifyItems.size(); i++) {
                ADConfig config = new ADConfig();
                config.setAdUrl(modifyItems.get(i).getAdUrl());
                config.setAdPicId(modifyItems.get(i).getAdPicId());
                config.setForwardUrl(modifyItems.get(i).getForwardUrl());
                config.setSortIndex(modifyItems.get(i).getSortIndex());
                adConfigDaoImp.updateWithAdPicId(config);
            }
            handler.sendMessage(message);
        } else if (intervalTime_ad > 0) {
            intervalTime = intervalTime_ad;
            PrefsUtil.putInt(mContext, "ad_intervalTime",
                    intervalTime_ad, "star_prefsname");
            // Restarted only when a timer exists; otherwise getViews picks up the new interval
            // when ads are shown.
            if (timer != null) {
                startOnScroll();
            }
        }
    }

    /**
     * Any non-empty list among add, delete and modify triggers setShowCreateNotice.
     */
    private synchronized void processOrgMember(final List<OrgMember> addOrg, final List<OrgMember> deleteOrg, final List<OrgMember> modifyOrg, boolean isDataInfo) {
        if (modifyOrg != null && modifyOrg.size() > 0 || addOrg != null && addOrg.size() > 0 || deleteOrg != null && deleteOrg.size() > 0) {
            setShowCreateNotice();
        }
    }

    /**
     * Reloads the current member's org memberships by jid into allOrgMembersSelf, keeping the old
     * list if the DAO cannot be opened or no member is current, then posts SHOW_CREATENOTICE.
     */
    public void setShowCreateNotice() {
        try {
            OrgMemberDaoImp dao = OrgMemberDaoImp.getInstance(mContext);
            if (MainApplication.currentOrgMember != null) {
                allOrgMembersSelf = dao.getOrgMembsByJid(MainApplication.currentOrgMember.getJid());
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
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

    /**
     * Tells IndexActivity through its static handler whether services have updates, sending
     * show_index boxed as a Boolean under AD_INTERVALTIMET; does nothing if that handler is null.
     * Called from server callbacks as well as the main handler, since sendMessage can be called
     * from any thread.
     */
    public void updateIndexActSer() {
        if (IndexActivity.handler != null) {
            Message message = new Message();
            message.obj = show_index;

            //更新ServiceFragment 的Service 和 简讯 的有无更新
            message.what = AD_INTERVALTIMET;
            IndexActivity.handler.sendMessage(message);
        }
    }

    /**
     * 排列索引
     */
    private void orderServiceItems(List<GetServiceInfoPacket.ServiceItem> items) {
        // Sorts ascending by sort index in place; Collections.sort is stable, so equal indexes
        // keep their order, e.g. indexes 3, 1, 2 become 1, 2, 3. Null or empty input returns at
        // once.
        if (null == items || 0 == items.size()) {
            return;
        }
        Collections.sort(items, new Comparator<GetServiceInfoPacket.ServiceItem>() {

            @Override
            public int compare(GetServiceInfoPacket.ServiceItem lhs, GetServiceInfoPacket.ServiceItem rhs) {
                // Negative when lhs sorts first, e.g. 1 - 4 = -3 puts index 1 ahead of 4.
                return lhs.getSortIndex() - rhs.getSortIndex();
            }
        });
    }


    /**
     * 排列索引
     */
    private void orderAdItems(List<GetADPacket.PicList.ADItem> items) {
        // Same ascending in-place sort for ads, so pages and dots follow sort index; null or empty
        // input returns at once.
        if (null == items || 0 == items.size()) {
            return;
        }
        Collections.sort(items, new Comparator<GetADPacket.PicList.ADItem>() {
            @Override
            public int compare(GetADPacket.PicList.ADItem lhs, GetADPacket.PicList.ADItem rhs) {
                return lhs.getSortIndex() - rhs.getSortIndex();
            }
        });
    }

}
