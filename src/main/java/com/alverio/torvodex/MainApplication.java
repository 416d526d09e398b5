/*
 * Sets up the app process and holds state that the rest of the process reads through public static
 * fields. In any process other than the main one, onCreate returns right after super.onCreate. In
 * the main process it registers broadcast receivers, starts InitializeService, loads the "release"
 * app config, records device and version strings, and registers Smack IQ and extension providers.
 * Session data and image-loader display options are exposed as static fields, and the display
 * options stay null until initDisplayOptions builds them. Activities are tracked in one list,
 * which the synchronized helpers below add to, search, and trim by closing activities of a given
 * type.
 */
package com.alverio.torvodex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alverio.torvodex.protocol.call.provider.ClickToCallProvider;
import com.alverio.torvodex.protocol.helpermsg.provider.HelperInfoProvider;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.push.UnionPushReceiver;
import com.alverio.torvodex.receiver.CancelAdminReceiver;
import com.alverio.torvodex.receiver.PhoneStatusReceiver;
import com.alverio.torvodex.receiver.SyncContactReceiver;
import com.alverio.torvodex.service.InitializeService;
import com.alverio.torvodex.util.NetworkUtil;
import com.alverio.torvodex.util.PersonStateMachine;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.ChatSearchActivity;
import com.alverio.torvodex.view.activity.ChatSettingActivity;
import com.alverio.torvodex.view.activity.CloudFileActivity;
import com.alverio.torvodex.view.activity.CloudOrgFileActivity;
import com.alverio.torvodex.view.activity.DetailsNoticeActivity;
import com.alverio.torvodex.view.activity.FileActivity;
import com.alverio.torvodex.view.activity.FileManageActivity;
import com.alverio.torvodex.view.activity.ForwardSelectActivity;
import com.alverio.torvodex.view.activity.GroupSettingActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.alverio.torvodex.view.activity.NoticePersonReadActivity;
import com.alverio.torvodex.view.activity.NoticeShowActivity;
import com.alverio.torvodex.view.activity.NoticeShowSendedActivity;
import com.alverio.torvodex.view.activity.ReceivedFileActivity;
import com.alverio.torvodex.view.activity.ReliableNoticeActivity;
import com.alverio.torvodex.view.activity.SearchOrgActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.SelectImageScanActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingSpeechModeActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.activity.mine.SwitchAccountActivity;
import com.alverio.torvodex.view.share.activity.ShareOrgActivity;
import com.alverio.torvodex.view.share.activity.ShareSendActivity;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.chat.provider.ChatFileReplyProvider;
import com.torvodex.umtv.simplexmpp.protocol.chat.provider.ChatListEntityProvider;
import com.torvodex.umtv.simplexmpp.protocol.chat.provider.QueryHistoryMsgProvider;
import com.torvodex.umtv.simplexmpp.protocol.chat.provider.RegisterChatProvider;
import com.torvodex.umtv.simplexmpp.protocol.common.provider.NoticePacketProvider;
import com.torvodex.umtv.simplexmpp.protocol.conference.provider.ConferenceProvider;
import com.torvodex.umtv.simplexmpp.protocol.config.provider.ConfigProvider;
import com.torvodex.umtv.simplexmpp.protocol.contact.provider.ContactProvider;
import com.torvodex.umtv.simplexmpp.protocol.inform.provider.InformProvider;
import com.torvodex.umtv.simplexmpp.protocol.invoice.provider.InvoiceProvider;
import com.torvodex.umtv.simplexmpp.protocol.order.provider.OrderPrivider;
import com.torvodex.umtv.simplexmpp.protocol.pay.provider.PayProvider;
import com.torvodex.umtv.simplexmpp.protocol.product.provider.ProductPrivider;
import com.torvodex.umtv.simplexmpp.protocol.record.provider.RecordProvider;
import com.torvodex.umtv.simplexmpp.protocol.update.provider.UpdatePacketProvider;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.provider.WorkLineProvider;
import com.torvodex.umtv.simplexmpp.protocol.msg.provider.RelNoticeExtensionProvider;
import com.torvodex.umtv.simplexmpp.protocol.msg.provider.RelNoticeProvider;
import com.torvodex.umtv.simplexmpp.protocol.msg.provider.SysMsgExtensionProvider;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.LoginStatusEntity;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.provider.ProviderManager;

public class MainApplication extends Application {

    public static int maxRetryCount = 3;
    /** Pings failed in a row; GeneralManager counts them and resets on success. */
    public static int failCount;
    /**
     * These start as empty strings, not null. Readers get "" in a secondary process, where
     * onCreate returns early, and before onCreate fills them in.
     */
    public static String deviceModel = "";
    public static String deviceId = "";
    public static String systemVersion = "";
    public static String appVersion = "";
    /**
     * This class never assigns these three, so they keep the Java defaults false, 0 and false
     * until other code sets them.
     */
    public static boolean isDebugMode;
    public static int networkType;
    public static boolean isNetworkReady;
    /**
     * Assigned in onCreate from getApplicationContext, only in the main process. It stays null
     * elsewhere, and getAppContext simply returns it.
     */
    public static Context appContext;
    public static String channelName;
    /**
     * Created lazily by addActivity or getActivityList, so it can be null, and every method here
     * checks for null or empty before reading it. Entries are kept in the order addActivity was
     * called, so the last element is the most recently added activity still listed.
     */
    private static List<Activity> activityStack;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * A boxed Long that is null until some caller assigns it. Unboxing it before then would throw.
     */
    public static Long userId;
    /**
     * Assigned in onCreate from NetworkUtil.getNetworkState, not from any screen measurement.
     */
    public static int screenFlag;
    public static Float scaleFactor = 1.5f;
    /**
     * Starts as an empty PersonInfo rather than null, so readers can touch its fields before login
     * unless someone later assigns null.
     */
    public static PersonInfo currentPerson = new PersonInfo();
    /**
     * Keyed by String. A get with an unknown key returns null, and a put with an existing key
     * replaces the older PersonInfo.
     */
    public static Map<String, PersonInfo> personCache = new HashMap<>();
    public static List<OrgInfo> orgList = new ArrayList<>();
    public static OrgMember currentOrgMember = new OrgMember();
    public static List<OrgApplyInfo> orgApplyList = new ArrayList<>();
    /**
     * Null until assigned elsewhere; this class only declares it.
     */
    public static LoginStatusEntity loginStatus;

    /**
     * Each option set below stays null until initDisplayOptions runs. Code that reads one earlier
     * gets null, not a placeholder configuration.
     */
    public static DisplayImageOptions richTextOptions;// 富文本
    public static DisplayImageOptions groupIconOptions;// 群组图标
    public static DisplayImageOptions defaultMoosOptions;
    public static DisplayImageOptions loadFailedOptions; // 加载失败图片
    public static DisplayImageOptions defaultHeadOptions; // 默认头像
    public static DisplayImageOptions serviceBgFailOptions; // 服务菜单背景
    public static DisplayImageOptions girlOptions; // 女头像图片
    public static DisplayImageOptions girlRoundOptions; // 女头像图片
    public static DisplayImageOptions boyOptions; // 男头像图片
    public static DisplayImageOptions boyRoundOptions; // 男头像图片
    public static DisplayImageOptions manHeadRoundOptions; // 男头像
    public static DisplayImageOptions manHeadOptions; // 男头像
    public static DisplayImageOptions womenHeadRoundOptions; // 女头像
    public static DisplayImageOptions womenHeadOptions; // 女头像
    public static DisplayImageOptions deviceIconOptions; // 设备图标
    public static DisplayImageOptions maleAvatarOptions; // 男性头像
    public static DisplayImageOptions femaleAvatarOptions; // 女性头像
    public static DisplayImageOptions workCircleOptions; // 工作圈默认图
    public static DisplayImageOptions groupIconRoundOptions; // 群组头像
    public static DisplayImageOptions relNoticeOptions; // 通知图标
    public static DisplayImageOptions discussionGroupOptions; // 讨论组头像
    public static DisplayImageOptions orgIconOptions; // 组织图标
    public static DisplayImageOptions launcherOptions; // 应用图标
    public static DisplayImageOptions meetingChatBgOptions; // 会议聊天所有人头像
    public static DisplayImageOptions meetingMemberPhoneOptions; // 会议聊天手机头像
    public static DisplayImageOptions serviceCenterOptions;//服务中心
    public static DisplayImageOptions serviceItemOptions;//服务中心
    public static DisplayImageOptions workCircleLoadOptions;//工作圈加载
    public static DisplayImageOptions serviceAdOptions;//服务系统广告
    /**
     * Scans the tracked list for any LoginActivity, subclasses included, because the test uses
     * instanceof. It returns false when the list was never created or is empty.
     */
    public static boolean isLoginActivityOpen() {
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }
        for (Activity activity : activityStack) {
            if (activity instanceof LoginActivity) {
                return true;
            }
        }
        return false;
    }
    /**
     * 当前系统的版本号
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Both collections start empty. This class creates them but never adds to or reads from them.
     */
    public static Map<String, PersonStateMachine> personStateMachines = new HashMap<>();
    public static List<String> pendingIds = new ArrayList<>();

    /**
     * Receivers are kept in fields so the same instance can later be passed to unregisterReceiver.
     * onTerminate does this for unionPushReceiver.
     */
    private PhoneStatusReceiver phoneStatusReceiver;
    private UnionPushReceiver unionPushReceiver;
    private SyncContactReceiver syncContactReceiver;
    private final String noticeSoundName = "notice.mp3";
    private Logger logger = Logger.getLogger(MainApplication.class);
    /**
     * One LayoutParams per Application instance, built with default values. getLayoutParams hands
     * out this same object every time, so a change made by one caller is seen by the next.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    @Override
    public void onCreate() {
        // super.onCreate runs in every process. The check that follows compares
        // getCurrentProcessName with the package name. A null name, returned when the pid is not
        // found, is not equal to it, so that case also returns early and leaves every static at
        // its default.
        super.onCreate();
        // 判断包名.
        // 判断是否为主进程，防止重复初始化
        if (!TextUtils.equals(getCurrentProcessName(this), getPackageName()))
            return;
        /**
         * 这里的 filter 要在 main process 将它 register
         */
        IntentFilter filter = UnionPushReceiver.getIntentFilter();
        // The push receiver is created and registered on the base context before any other setup
        // in the main process. onTerminate unregisters this same field.
        unionPushReceiver = new UnionPushReceiver();
        getBaseContext().registerReceiver(unionPushReceiver, filter);
        // InitializeService receives the Application itself here, before appContext is assigned
        // two lines below.
        InitializeService.start(this);

        // appContext must be set before the next line, because getAppContext only returns this
        // field. In this order MeetingCalledManager receives a non-null context.
        this.appContext = this.getApplicationContext();
        MeetingCalledManager.getInstance(getAppContext());

        // AppConfig.init(this) is called before AppConfig.getInstance. The config named "release"
        // is then looked up with CONFIG.getConfig and passed to reloadAppConfig. The name is
        // fixed, so this path always loads that entry.
        AppConfig.init(this);
        AppConfig.CONFIG config = AppConfig.CONFIG.getConfig("release");
        AppConfig.getInstance().reloadAppConfig(config);

        // Brand and model are joined with a colon; for example, brand "B" and model "M" give
        // "B:M".
        deviceModel = Build.BRAND + ":" + Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;
        // getVersionName yields "" when the package lookup throws, so appVersion is never left
        // null by this step.
        appVersion = getVersionName();
        screenFlag = NetworkUtil.getNetworkState(this);

        // 注册sdk相关的provider
        registerProviders();
        // registerProviders has already run above, so Smack providers are in place before these
        // receivers start. ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered only to receivers
        // registered from code, not from the manifest, which is why this filter is built and
        // registered here.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_SCREEN_OFF);
        filter1.addAction(Intent.ACTION_SCREEN_ON);
        // The null check reuses an existing receiver object. On a freshly created Application the
        // field is null, so a new receiver is made.
        if (phoneStatusReceiver == null) {
            phoneStatusReceiver = new PhoneStatusReceiver();
        }
        registerReceiver(phoneStatusReceiver, filter1);

        // SyncContactReceiver supplies its own filter through getIntentFilter, so the actions it
        // listens for are defined in that class.
        IntentFilter filter2 = SyncContactReceiver.getIntentFilter();
        if (syncContactReceiver == null) {
            syncContactReceiver = new SyncContactReceiver();
        }
        registerReceiver(syncContactReceiver, filter2);

        // CancelAdminReceiver supplies its filter through createIntentFilter and is registered
        // last, after the screen and contact-sync receivers.
        IntentFilter filter3 = CancelAdminReceiver.createIntentFilter();
        CancelAdminReceiver cancelAdminReceiver = new CancelAdminReceiver();
        registerReceiver(cancelAdminReceiver, filter3);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached, which is before
        // onCreate. Classes packed in secondary dex files can therefore load by the time onCreate
        // touches the rest of the app on runtimes without native multidex support.
        MultiDex.install(base);
        return;
    }

    /**
     * 获取软件版本号
     *
     * @return 软件版本字符串
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // Asks PackageManager for this app's own PackageInfo with flags 0 and returns its
        // versionName. If the lookup throws, the stack trace is printed and "" is returned, so
        // callers get an empty string instead of an exception.
        String packName = getPackageName();

        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packName, 0);
            String version = packInfo.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated process environments, not on production
        // devices, so this cleanup does not run there. It unregisters the push receiver and then
        // calls destroyAppConfig.
        super.onTerminate();
        unregisterReceiver(unionPushReceiver);
        AppConfig.getInstance().destroyAppConfig();
    }

    /**
     * Builds each display-options field only while it is still null. Repeated calls leave the
     * first-built objects in place and cost only the null checks. Every set caches in memory and
     * on disk and honours EXIF orientation. The sets differ in placeholder drawables, bitmap
     * format, rounding and scale type. The method is static and needs no Context.
     */
    public static void initDisplayOptions() {

        // The first four sets decode as RGB_565, two bytes per pixel instead of the four of
        // ARGB_8888. Their bitmaps take half the memory but lose alpha. These four also show a
        // loading drawable while the image is fetched.
        if (richTextOptions == null) {
            richTextOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.richtext_img)
                    .showImageOnFail(R.drawable.richtext_img).showImageOnLoading(R.drawable.loading_image)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();
        }
        if (groupIconOptions == null) {
            groupIconOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_group3)
                    .showImageOnFail(R.drawable.icon_group3).showImageOnLoading(R.drawable.icon_group3)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();
        }

        if (defaultMoosOptions == null) {
            defaultMoosOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_moos)
                    .showImageOnFail(R.drawable.icon_default_moos).showImageOnLoading(R.drawable.icon_default_moos)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();
        }
        if (loadFailedOptions == null) {
            loadFailedOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_image_failed)
                    .showImageOnFail(R.drawable.load_image_failed).showImageOnLoading(R.drawable.loading_image)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();
        }
        // Sets from here on keep the default bitmap format. Those with a RoundedBitmapDisplayer
        // take their radius from ThreadPools.roundRadius, except serviceBgFail, serviceAd and
        // workCircleLoad, which use ThreadPools.cornerRadius.
        if (defaultHeadOptions == null) {
            defaultHeadOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_head)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.icon_default_head).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (serviceBgFailOptions == null) {
            serviceBgFailOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.service_bg_loadfail)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.cornerRadius))
                    .showImageOnFail(R.drawable.service_bg_loadfail).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (manHeadOptions == null) {
            manHeadOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_man_head)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.icon_man_head).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (girlOptions == null) {
            girlOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.girl)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.girl).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        // Built with exactly the same settings as girlOptions. Likewise, boyRoundOptions matches
        // boyOptions, manHeadRoundOptions matches manHeadOptions, and womenHeadRoundOptions
        // matches womenHeadOptions.
        if (girlRoundOptions == null) {
            girlRoundOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.girl)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.girl).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (boyOptions == null) {
            boyOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.boy)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.boy).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }

        if (boyRoundOptions == null) {
            boyRoundOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.boy)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.boy).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }

        if (womenHeadRoundOptions == null) {
            womenHeadRoundOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_women_head)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.icon_women_head).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }

        if (manHeadRoundOptions == null) {
            manHeadRoundOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_man_head)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.icon_man_head).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (womenHeadOptions == null) {
            womenHeadOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_women_head)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.icon_women_head).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (deviceIconOptions == null) {
            deviceIconOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ico_device)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.ico_device).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        // The two work-line avatar sets set no displayer, so their images are shown without
        // rounding, unlike the other head and icon sets.
        if (maleAvatarOptions == null) {
            maleAvatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.workline_avatar_male)
                    .showImageOnFail(R.drawable.workline_avatar_male).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (femaleAvatarOptions == null) {
            femaleAvatarOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.workline_avatar_female)
                    .showImageOnFail(R.drawable.workline_avatar_female).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        // The only set after the first four that also shows a placeholder while loading.
        // workCircleLoadOptions below uses the same drawable but adds cornerRadius rounding and no
        // loading placeholder.
        if (workCircleOptions == null) {
            workCircleOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.workcircle_default)
                    .showImageForEmptyUri(R.drawable.workcircle_default)
                    .showImageOnFail(R.drawable.workcircle_default).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (groupIconRoundOptions == null) {
            groupIconRoundOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_group3)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.icon_group3).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (relNoticeOptions == null) {
            relNoticeOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.relnotice_msg)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.relnotice_msg).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (discussionGroupOptions == null) {
            discussionGroupOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_discussion_group)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.icon_discussion_group).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (orgIconOptions == null) {
            orgIconOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.org_default_icon)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.org_default_icon).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (serviceAdOptions == null) {
            serviceAdOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.service_imgview_bgad)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.cornerRadius))
                    .showImageOnFail(R.drawable.service_imgview_bgad).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (launcherOptions == null) {
            launcherOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher1)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.ic_launcher1).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (meetingChatBgOptions == null) {
            meetingChatBgOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.meeting_chatmsg_bg_img)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.meeting_chatmsg_bg_img).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if (meetingMemberPhoneOptions == null) {
            meetingMemberPhoneOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.meeting_member_img_phone)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius))
                    .showImageOnFail(R.drawable.meeting_member_img_phone).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        if(serviceCenterOptions == null){
            serviceCenterOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.service_center)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius)).showImageOnFail(R.drawable.service_center)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        }
        if(serviceItemOptions == null){
            // ImageScaleType.EXACTLY decodes the image scaled to the target view size exactly,
            // rather than by power-of-two sampling steps. This is the only set here that changes
            // the scale type.
            serviceItemOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.service_item_img)
                    .displayer(new RoundedBitmapDisplayer(ThreadPools.roundRadius)).imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.service_item_img)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        }
        if(workCircleLoadOptions == null){
            workCircleLoadOptions = new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.drawable.workcircle_default).
                    displayer(new RoundedBitmapDisplayer(ThreadPools.cornerRadius)).
                    showImageOnFail(R.drawable.workcircle_default).
                    cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        }

    }

    /**
     * 将必要的provider注册到ProviderManage。<br>
     * 方法内的处理逻辑为同步的，不返回任何值
     */
    public synchronized void registerProviders() {
        /* debug. */
        SmackConfiguration.DEBUG = true;
        // Smack debug output is switched on just above on every run.
        // GeneralManager.getInstance().getConnection(true) is called before any provider is added.
        // The registrations below go to Smack's static ProviderManager, so they apply
        // process-wide, and the method holds the Application's monitor while it runs.
        GeneralManager.getInstance().getConnection(true);
        // 注册xmpp聊天支持的供应器
        ProviderManager.addIQProvider("notify", "jabber:iq:group", new NoticePacketProvider());
        ProviderManager.addIQProvider("publish", "publish.star", new RegisterChatProvider());
        // 注册公告通知
        ProviderManager.addIQProvider("relnotice", "relnotice.star", new RelNoticeProvider());
        // The relnotice/relnotice.star pair is registered both as an IQ provider above and as an
        // extension provider here. Because the tables are separate, a relnotice IQ and a relnotice
        // extension inside another stanza are each parsed by their own class.
        ProviderManager.addExtensionProvider("relnotice", "relnotice.star", new RelNoticeExtensionProvider());
        ProviderManager.addExtensionProvider("sys", "sys.star", new SysMsgExtensionProvider());
        // 聊天记录
        ProviderManager.addIQProvider("query", "history.star", new QueryHistoryMsgProvider());
        // 聊天列表
        ProviderManager.addIQProvider("x", "session.star", new ChatListEntityProvider());
        // 文件回复消息
        ProviderManager.addIQProvider("x", "event.star", new ChatFileReplyProvider());
        // 群、通讯录、工作圈、订单/产品/账户/支付/发票、通知、升级的回复
        ProviderManager.addIQProvider("x", "conference.star", new ConferenceProvider());
        ProviderManager.addIQProvider("x", "contact.star", new ContactProvider());
        ProviderManager.addIQProvider("workline", "workline.star", new WorkLineProvider());
        // The "ecommerce" element is shared by five namespaces: order, product, account, pay and
        // invoice. Each pair is its own key, and the account.star pair is handled by
        // RecordProvider.
        ProviderManager.addIQProvider("ecommerce", "order.star", new OrderPrivider());
        ProviderManager.addIQProvider("ecommerce", "product.star", new ProductPrivider());
        ProviderManager.addIQProvider("ecommerce", "account.star", new RecordProvider());
        ProviderManager.addIQProvider("ecommerce", "pay.star", new PayProvider());
        ProviderManager.addIQProvider("ecommerce", "invoice.star", new InvoiceProvider());
        ProviderManager.addIQProvider("inform", "inform.star", new InformProvider());
        ProviderManager.addIQProvider("upgrade", "upgrade.star", new UpdatePacketProvider());
        ProviderManager.addIQProvider("service", "service.star", new ConfigProvider());
        ProviderManager.addIQProvider("media", "media.star", new ClickToCallProvider());
        ProviderManager.addIQProvider("sec", "sec.star", new HelperInfoProvider());
        // This pair differs from x/contact.star above only by element name. An IQ child named
        // contact goes to InviteBuddyProvider, while one named x goes to ContactProvider.
        ProviderManager.addIQProvider("contact", "contact.star", new com.alverio.torvodex.protocol.relation.provider.InviteBuddyProvider());

    }


    /**
     * Returns the static assigned in onCreate. It is null before that and in any process other
     * than the main one.
     */
    public static Context getAppContext() {
        return appContext;
    }


    /**
     * Finds this process's name by matching its pid against ActivityManager's list of running app
     * processes. Returns null if no entry has that pid.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Application.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }


    /**
     * 添加Activity
     *
     * @param activity
     */
    public static synchronized void addActivity(Activity activity) {
        // Creates the list on first use, then appends. There is no duplicate check: adding the
        // same activity twice leaves two entries, and removeActivity drops only the first of them.
        if (MainApplication.activityStack == null) {
            MainApplication.activityStack = new ArrayList<>();
        }
        MainApplication.activityStack.add(activity);
    }

    /**
     * 获取stack
     *
     * @return
     */
    public static synchronized List<Activity> getActivityList() {
        // Never returns null, because it creates the list if needed. It returns the shared list
        // itself rather than a copy, so edits made through it change what every other method here
        // sees.
        if (MainApplication.activityStack == null) {
            MainApplication.activityStack = new ArrayList<>();
        }
        return MainApplication.activityStack;
    }

    /**
     * 移除Activity
     *
     * @param activity
     */
    public static synchronized void removeActivity(Activity activity) {
        // ArrayList.remove(Object) removes the first entry equal to the argument and does nothing
        // when none matches, for example for an activity a finish helper has already unlisted.
        if (MainApplication.activityStack == null) {
            return;
        }
        MainApplication.activityStack.remove(activity);
    }

    /**
     * Finishes and unlists every activity that is not an IndexActivity. Because the test uses
     * instanceof, subclasses of IndexActivity count as IndexActivity and are kept.
     */
    public static synchronized void finishActivitiesExceptIndex() {
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        // Matches are collected in a separate list and removed with removeAll after the loop.
        // Removing from activityStack while the for-each iterates it would throw
        // ConcurrentModificationException. finish() only requests the close, but the entry leaves
        // the list here right away.
        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if(!(activity instanceof IndexActivity)){
                activities.add(activity);
                activity.finish();
            }

        }
        activityStack.removeAll(activities);
    }

    /**
     * 退出所有界面
     */
    public static synchronized void finishAllActivities() {
        // Finishes every listed activity and empties the list. If any of them later calls
        // removeActivity, nothing is found and nothing changes.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            activities.add(activity);
            activity.finish();
        }
        activityStack.removeAll(activities);
    }

    /**
     * 除去activity以外，退出所有界面
     *
     * @param activity
     */
    public static synchronized void finishActivitiesExcept(Activity activity) {

        // Keeps only entries equal to the given activity. Passing null, or an activity that is not
        // listed, finishes and removes all entries, because equals never matches.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity tmpActivity : activityStack) {
            if (tmpActivity.equals(activity)) {
                continue;
            } else {
                activities.add(tmpActivity);
                tmpActivity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束选择好友的activity
     */
    public static synchronized void finishSelectContactActivities() {

        // Gives the same result as finishContactSelectActivities: both close every
        // SelectContactActivity and its subclasses.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity instanceof SelectContactActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }



    /**
     * 判断是否有某个activity
     *
     * @param activity
     * @return
     */
    public static synchronized boolean containsActivity(Activity activity) {
        // Walks the list comparing entries with equals. Returns false for an empty or
        // never-created list, and also for null, since no entry equals null.
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        } else {
            for (Activity tmpActivity : activityStack) {
                if (tmpActivity.equals(activity)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 结束首页
     */
    public static synchronized void finishIndexActivities() {
        // Closes only IndexActivity entries, the opposite selection from
        // finishActivitiesExceptIndex. Together the two methods cover the whole list.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity instanceof IndexActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束文件模块首页
     */
    public static synchronized void finishFileActivities() {
        // Only FileActivity entries, subclasses included, are finished. The remaining entries keep
        // their relative order, so getTopActivity still returns the latest of them.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity instanceof FileActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束文件管理首页
     */
    public static synchronized void finishFileManageActivities() {
        // Does nothing when no FileManageActivity is listed: the collected list stays empty and
        // removeAll removes nothing.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity instanceof FileManageActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束收到的文件首页
     */
    public static synchronized void finishReceivedFileActivities() {
        // Closes ReceivedFileActivity entries and their subclasses and leaves every other tracked
        // screen open.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity instanceof ReceivedFileActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束云文件首页
     */
    public static synchronized void finishCloudFileActivities() {
        // An instance listed twice is finished twice, and both entries are removed, because
        // removeAll drops every element equal to one in the collected list.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity instanceof CloudFileActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束云文件页面
     */
    public static synchronized void finishCloudOrgFileActivities() {
        // Matches by instanceof on CloudOrgFileActivity and is independent of
        // finishCloudFileActivities; each helper sees only its own class and subclasses.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        List<Activity> activities = new ArrayList<Activity>();
        for (Activity activity2 : activityStack) {
            if (activity2 instanceof CloudOrgFileActivity) {
                activities.add(activity2);
                activity2.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束聊天设置页面
     * */
    public static synchronized void finishChatSettingActivities() {

        // Closes ChatSettingActivity entries and their subclasses. ChatActivity entries are left
        // for finishChatActivities.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof ChatSettingActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束聊天搜索页面
     * */
    public static synchronized void finishChatSearchActivities() {

        // Closes ChatSearchActivity entries and their subclasses. The list is updated under the
        // class lock, so a concurrent addActivity waits until this finishes.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof ChatSearchActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }
    /**
     * 结束分享发送首页
     * */
    public static synchronized void finishShareSendActivities() {

        // Closes ShareSendActivity entries. hasShareOrgActivity tests a different class and is
        // unaffected.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof ShareSendActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束聊天首页
     * */
    public static synchronized void finishChatActivities() {

        // Closes every ChatActivity. hasChatActivity returns false right after this, even if those
        // activities have not yet been destroyed.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof ChatActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }
    /**
     * 首页是否打开
     *
     * @return
     */
    public static synchronized boolean isIndexActivityOpen() {
        // Performs the same check as hasIndexActivity: both return true if any IndexActivity or
        // subclass is listed.
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activity instanceof IndexActivity) {
                return  true;
            }
        }
        return false;
    }
    /**
     * 结束选择图片首页
     * */
    public static synchronized void finishSelectImageScanActivities() {

        // Closes SelectImageScanActivity entries and their subclasses; other entries remain in add
        // order.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof SelectImageScanActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }
    /**
     * 结束通知首页
     * */
    public static synchronized void finishNoticeShowSendedActivities() {
        // Matches NoticeShowSendedActivity. finishNoticeShowActivities below closes
        // NoticeShowActivity entries separately.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof NoticeShowSendedActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }
    /**
     * 结束通知首页
     * */
    public static synchronized void finishReliableNoticeActivities() {

        // Closes ReliableNoticeActivity entries and their subclasses.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof ReliableNoticeActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }
    /**
     * 结束转发选择页面
     * */
    public static synchronized void finishForwardSelectActivities() {

        // Closes ForwardSelectActivity entries and their subclasses; an empty or never-created
        // list returns at once.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof ForwardSelectActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }
    /**
     * Closes GroupSettingActivity entries and their subclasses, in the same collect-then-removeAll
     * way as the other finish helpers.
     */
    public static synchronized void finishGroupSettingActivities() {
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        List<Activity> activities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity instanceof GroupSettingActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束选择联系人页面
     * */
    public static synchronized void finishContactSelectActivities() {

        // Closes every SelectContactActivity, giving the same result as
        // finishSelectContactActivities above.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof SelectContactActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }
    /**
     * 结束搜索组织页面
     * */
    public static synchronized void finishSearchOrgActivities() {

        // Closes SearchOrgActivity entries and their subclasses.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof SearchOrgActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束 切换账号页面
     * */
    public static synchronized void finishSwitchAccountActivities() {

        // Closes SwitchAccountActivity entries and their subclasses.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof SwitchAccountActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }


    /**
     * 判断activity是否存在
     *
     * */
    public static synchronized boolean hasIndexActivity() {
        // Returns true on the first IndexActivity found, so the answer does not depend on how many
        // are listed.
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activity instanceof IndexActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取顶部的activity
     * */
    public static synchronized Activity getTopActivity(){
        // Returns the last appended entry still listed, or null for an empty or never-created
        // list. For example, after adding A, B and C, finishing B leaves C on top; finishing C
        // leaves B on top.
        if(activityStack == null || activityStack.size() == 0){
            return  null;
        }
        return activityStack.get(activityStack.size() - 1);
    }

    /**
     * 判断chatActivity是否存在
     * */
    public static synchronized boolean hasChatActivity() {
        // Returns true while any ChatActivity or subclass is listed. finishChatActivities clears
        // them all.
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activity instanceof ChatActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断loginActivity是否存在
     * */
    public static synchronized boolean hasLoginActivity() {
        // Performs the same check as isLoginActivityOpen, but while holding the class lock.
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activity instanceof LoginActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Video mode and speech mode are checked separately. This method sees only
     * MeetingVideoModeActivity and its subclasses.
     */
    public static synchronized boolean hasMeetingVideoActivity() {
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activity instanceof MeetingVideoModeActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sees only MeetingSpeechModeActivity and its subclasses. A listed video-mode activity does
     * not make this return true.
     */
    public static synchronized boolean hasMeetingSpeechActivity() {
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activity instanceof MeetingSpeechModeActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断shareOrgActivity是否存在
     * */
    public static synchronized boolean hasShareOrgActivity() {
        // Returns true while any ShareOrgActivity or subclass is listed.
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activity instanceof ShareOrgActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * 结束登录页面
     * */
    public static synchronized void finishLoginActivities() {

        // After this runs, hasLoginActivity and isLoginActivityOpen both return false until a
        // LoginActivity is added again.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof LoginActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * Closes NoticeShowActivity entries and their subclasses.
     */
    public static synchronized void finishNoticeShowActivities() {
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<>();

        for (Activity activity : activityStack) {
            if (activity instanceof NoticeShowActivity) {
                activities.add(activity);
                activity.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束通知详情页面
     *
     */
    public static synchronized void finishDetailsNoticeActivities() {

        // Closes DetailsNoticeActivity entries and their subclasses.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<Activity>();

        for (Activity activity2 : activityStack) {
            if (activity2 instanceof DetailsNoticeActivity) {
                activities.add(activity2);
                activity2.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束相同的activity
     *
     * @param cls
     */
    public static synchronized void finishActivitiesOfClass(@SuppressWarnings("rawtypes") Class cls) {

        // Compares exact runtime class names instead of using instanceof, so only instances of cls
        // itself are closed, not instances of its subclasses. For example, passing FileActivity
        // closes FileActivity entries but leaves any subclass of it listed. A null cls throws at
        // cls.getName() only when the list is non-empty, because the empty check returns first.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<Activity>();

        String className = cls.getName();

        for (Activity activity2 : activityStack) {
            String activityClassName = activity2.getClass().getName();
            if (className.equals(activityClassName)) {
                activities.add(activity2);
                activity2.finish();
            }
        }
        activityStack.removeAll(activities);
    }

    /**
     * 结束查看公告未读成员页面
     *
     */
    public static synchronized void finishNoticePersonReadActivities() {

        // Closes NoticePersonReadActivity entries and their subclasses.
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        List<Activity> activities = new ArrayList<Activity>();

        for (Activity activity2 : activityStack) {
            if (activity2 instanceof NoticePersonReadActivity) {
                activities.add(activity2);
                activity2.finish();
            }
        }
        activityStack.removeAll(activities);
    }

}
