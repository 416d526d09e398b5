/*
 * Shows the signed-in person's profile and a menu of entries that open other screens, web pages or
 * a share sheet, and keeps that view in step with broadcasts and server data. onActivityCreated
 * creates the static mBaseHandler, registers two receivers, posts an initial render and asks the
 * server for unread work-circle counts. Those counts are stored in preferences and read back by
 * updateIndexActSer, which drives a marker and notifies IndexActivity. The receivers replace
 * MainApplication.currentPerson or currentOrgMember and re-post the render message, which
 * handleBaseMessage turns into view updates. Sharing first fills the four share_* fields from the
 * system_config preferences in onClick; showPopupWindow then builds the popup whose items read
 * those fields. The render and icon cases of the handler touch views found in onCreateView, so
 * those messages are expected only after it has run.
 */
package com.alverio.torvodex.view.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.api.TextObject;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.receiver.PersInfoNoticeReceiver;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.activity.AddContactsActivity;
import com.alverio.torvodex.view.activity.dial.DialActivity;
import com.alverio.torvodex.view.activity.CreateNoticeActivity;
import com.alverio.torvodex.view.activity.CreateOrgActivity;
import com.alverio.torvodex.view.activity.FileManageActivity;
import com.alverio.torvodex.view.activity.ForgetPasswordActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.ManagePhoneActivity;
import com.alverio.torvodex.view.activity.NoticeShowActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.ServiceApplyActivity;
import com.alverio.torvodex.view.activity.SetIpPortActivity;
import com.alverio.torvodex.view.activity.SingleImageScanActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.alverio.torvodex.view.activity.account.MyAccountActivity;
import com.alverio.torvodex.view.activity.mine.MsgUpdateActivity;
import com.alverio.torvodex.view.activity.mine.SettingActivity;
import com.alverio.torvodex.view.activity.workline.WorkLineActivity;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.adapter.ShareUmAdapter;
import com.alverio.torvodex.view.view.OptionPopWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;
import com.torvodex.common.httpmodule.HttpModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.ShareUmBean;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineNewMsgPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Clicks on this fragment's own rows and on the share popup's controls all arrive at onClick and
 * are told apart by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_mine_head;
    private TextView tv_mine_name;
    private TextView tv_mine_phone;
    private TextView tv_mine_my_account;
    private RelativeLayout rl_mine;
    private RelativeLayout rl_mine_input_ip;
    private RelativeLayout rl_mine_reset_paw;
    private RelativeLayout rl_mine_phone_manager;
    private ImageLoader imageLoader;
    /**
     * Shared by most click cases. Cases that call setClass on it keep any extras an earlier click
     * put on it, such as phone and type from the reset-password row, while cases that assign a new
     * Intent start empty.
     */
    private Intent intent;
    private TextView mineNewVersion;
    /**
     * Message code for the profile render. The char value 0x02 widens to int 2 when compared with
     * Message.what, so it must stay distinct from CLEAR_CACHE_FINISH (4) and from the public codes
     * below.
     */
    private final char SHOW_MINE_SUCESS = 0x02;
    private final int CLEAR_CACHE_FINISH = 4;
    private OptionPopWindow optionPopWindow;
    private TextView tv_mine_setting, tv_mine_share_torvodex, tv_mine_apply, tv_mine_coworkers, tv_mine_file_manage,
            tv_mine_reliable_notification, tv_mine_torvodex_phone, tv_mine_class, tv_moos_manage, tv_mine_focus,
            tv_mine_sub, tv_mine_bluetest;
    private ImageView iv_contact_red;
    /**
     * Public message codes handled by mBaseHandler: 600 and 700 show or hide the new-version
     * marker, and 800 shows the iv_contact_red marker.
     */
    public final static int ACTION_UPDATE_ICON_SHOW = 600;
    public final static int ACTION_UPDATE_ICON_GONE = 700;
    public final static int action_read_new_msg = 800;
    /**
     * Mirrors the visibility of iv_contact_red as last set by updateIndexActSer, and is the value
     * sent to IndexActivity with WORKLINE_REMIND.
     */
    private boolean show_index = false;

    /**
     * These four URLs are built once, when the class initializes, from the base URL in
     * HttpModuleManager's config. onClick passes each through CommonUtils.toHttps before opening
     * it in WebPageActivity.
     */
    public static final String MY_COURSEURL = HttpModuleManager.getInstance().getConfig().getBaseUrl()+"/Moos/mobile/moosNew/myCource.html";
    public static final String MOOS_MANAGE_URL = HttpModuleManager.getInstance().getConfig().getBaseUrl()+"/Moos/static/mobile/index.html#/leadstep";
    public static final String MY_FOCUS = HttpModuleManager.getInstance().getConfig().getBaseUrl()+"/Moos/static/mobile/index.html#/myfollow";
    public static final String MY_SUB = HttpModuleManager.getInstance().getConfig().getBaseUrl()+"/Moos/static/mobile/index.html#/subscribe";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The callback delegates to handleBaseMessage and returns false, which lets the Handler
        // also run its own handleMessage. The Handler binds to the looper of the lifecycle thread,
        // so messages sent from clearCache's worker thread are still handled on the UI thread.
        // Because mBaseHandler is static, this assignment replaces any handler set by an earlier
        // instance.
        mBaseHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleBaseMessage(msg);
                return false;
            }
        });
        // Reset on each creation so the click cases start from an Intent with no extras.
        intent = new Intent();
        IntentFilter mMsgFilter = new IntentFilter();
        mMsgFilter.addAction("action_show_mine");
        mMsgFilter.addAction("com.alverio.torvodex.org_memb_change");
        mMsgFilter.addAction("action_show_mine_workline_red");
        mMsgFilter.addAction("action_show_mine_workline_unred");
        // Both receivers are unregistered in onDestroy, so registration and unregistration must
        // stay paired if either call moves.
        mContext.registerReceiver(showMineMsg, mMsgFilter);
        mContext.registerReceiver(showContactList, new IntentFilter("com.alverio.torvodex.org_memb_sum_change"));
        // Posted rather than run directly, so the first render happens after this method returns
        // and shows whatever MainApplication.currentPerson holds at that time.
        mBaseHandler.sendEmptyMessage(SHOW_MINE_SUCESS);

        //请求工作圈的消息
        InteractService.getWorkMsgUnread(new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean b, Object t) {
                // Acts only when the request succeeded and returned a packet; a failure leaves the
                // stored counts and the marker as they were.
                if (b&&t!=null){
                    WorklineNewMsgPacket pt= (WorklineNewMsgPacket) t;
                    int unsend=pt.item.getUnsend();
                    int newMsg=pt.item.getNewMsg();

                    // Both counts are saved in the star_prefsname file under the keys
                    // updateIndexActSer reads, so the later red and unred broadcasts can recompute
                    // the marker without a new request.
                    PrefsUtil.putInt(mContext,"jkey_workline_msg_unread",unsend,"star_prefsname");
                    PrefsUtil.putInt(mContext,"jkey_workline_new_work_msg",newMsg,"star_prefsname");
                    // updateIndexActSer changes a view's visibility, so the call is moved onto the
                    // UI thread in case the listener runs on another thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateIndexActSer();
                        }
                    });
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
        // mDialog is shown when a share starts and closed on its result, error or cancel, and
        // again in onResume.
        mDialog = CustomProgressDialog.create(getActivity());
        // umShareAPI must be set before any share method runs, since each of them checks client
        // installation through it.
        umShareAPI = UMShareAPI.get(getContext());
    }

    /**
     * Dispatches on the action. Only the four actions added to mMsgFilter reach this receiver, so
     * action is one of those strings.
     */
    private BroadcastReceiver showMineMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_show_mine")) {
                mBaseHandler.sendEmptyMessage(SHOW_MINE_SUCESS);
            } else if (action.equals("com.alverio.torvodex.org_memb_change")) {
                // The member lists arrive as serialized extras, and any of them may be null;
                // processOrgMember acts on the modified and added lists.
                List<OrgMember> added = (List<OrgMember>) intent.getSerializableExtra("add");
                List<OrgMember> deleted = (List<OrgMember>) intent.getSerializableExtra("delete");
                List<OrgMember> modify = (List<OrgMember>) intent.getSerializableExtra("modify");
                // is_all_field defaults to false when the extra is absent.
                boolean isAll = intent.getBooleanExtra("is_all_field", false);
                processOrgMember(added, deleted, modify, isAll);
            }else if(action.equals("action_show_mine_workline_red")||action.equals("action_show_mine_workline_unred")){
                updateIndexActSer();
            }
        }
    };

    /**
     * Applies member changes in two passes. The first finds, in modify, the entry with the same
     * profile id as MainApplication.currentOrgMember, replaces the cached member, writes it to the
     * database, refreshes the phone-manager row and stops at that first match. The second looks up
     * each added member's org in the local database and, for each org not found, asks the server
     * for it and stores the first org returned. For example, added members from orgs 7 and 9, with
     * 7 already stored, produce one request for the id list ["9"].
     */
    private void processOrgMember(List<OrgMember> added, List<OrgMember> deleted, List<OrgMember> modify, boolean isAll) {
        if (modify != null && modify.size() > 0) {
            Iterator<OrgMember> it = modify.iterator();
            while (it.hasNext()) {
                OrgMember mem = it.next();
                //更新本地缓存数据
                if (MainApplication.currentOrgMember != null && mem.getProfileId() == MainApplication.currentOrgMember.getProfileId()) {
                    MainApplication.currentOrgMember = mem;
                    // A failed database update is only logged; the in-memory member has already
                    // been replaced above.
                    try {
                        OrgMemberDaoImp.getInstance(mContext).updateOrgMemb(mem);
                    } catch (UnloginException ex1) {
                        ex1.printStackTrace();
                    } catch (AccountException ex2) {
                        ex2.printStackTrace();
                    }
                    setShowPhoneManager();
                    break;
                }
            }
        }
        if (added != null && added.size() > 0) {
            try {
                // Kept in a field so the asynchronous getOrg callback below can write through it.
                // If getInstance throws, the whole added pass is skipped and the exception is
                // logged.
                orgInfoDaoImp = OrgInfoDaoImp.getInstance(mContext);
                //获取机构信息
                for (int i = 0; i < added.size(); i++) {
                    OrgInfo orgInfo = orgInfoDaoImp.getOrgInfoById(String.valueOf(added.get(i).getOrgId()));
                    if (orgInfo == null) {
                        List<String> orgIds = new ArrayList<>();
                        orgIds.add(String.valueOf(added.get(i).getOrgId()));
                        // Sends one request per missing org, each with a one-element id list and
                        // the current person's profile id, so MainApplication.currentPerson must
                        // be set at this point.
                        InteractService.getOrg(orgIds, String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean isSuccess, Object obj) {
                                if (isSuccess && obj instanceof OrgResponse) {
                                    OrgResponse ores = (OrgResponse) obj;
                                    List<OrgInfo> orgs = ores.getOrgInfos();
                                    // Only the first returned org is stored, and an empty list
                                    // stores nothing.
                                    if (orgs.size() > 0) {
                                        orgs.get(0);
                                        orgInfoDaoImp.updateWithId(orgs.get(0),null,null);
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (UnloginException ex1) {
                ex1.printStackTrace();
            } catch (AccountException ex2) {
                ex2.printStackTrace();
            }

        }
    }

    private OrgInfoDaoImp orgInfoDaoImp;

    /**
     * Receives the org_memb_sum_change broadcast registered in onActivityCreated and passes the
     * lists given to processData on to processPersonInfo.
     */
    private PersInfoNoticeReceiver showContactList = new PersInfoNoticeReceiver() {
        @Override
        public void processData(List<PersonInfo> added, List<PersonInfo> deleted, List<PersonInfo> modify, boolean is_all_field) {
            processPersonInfo(added, deleted, modify, is_all_field);
        }
    };


    /**
     * Handles person changes only when is_all_field is false. For each modified entry whose
     * profile id matches the current person, a changed mobile number sends ER_LOGIN with the new
     * number to IndexActivity. The entry then replaces MainApplication.currentPerson and a render
     * is posted. For example, a current mobile A and a modified entry with mobile B produce one
     * ER_LOGIN message carrying B, then a render that shows B. The method is synchronized on the
     * fragment so two calls cannot interleave their updates to currentPerson.
     */
    private synchronized void processPersonInfo(List<PersonInfo> added, List<PersonInfo> deleted, List<PersonInfo> modify, boolean is_all_field) {
        //更新联系人的缓存
        if (!is_all_field) {
            if (modify != null && modify.size() > 0) {
                for (int i = 0; i < modify.size(); i++) {
                    // MainApplication.currentPerson is read on each pass and replaced below, so a
                    // second matching entry is compared against the first one.
                    if (modify.get(i).getProfileId() == MainApplication.currentPerson.getProfileId()) {
                        PersonInfo ph = modify.get(i);
                        if (!ph.getMobile().equals(MainApplication.currentPerson.getMobile())) {
                            //用户修改了手机号，重新绑定新的手机号
                            Message m = new Message();
                            m.what = IndexActivity.ER_LOGIN;
                            m.obj = ph.getMobile();
                            IndexActivity.handler.sendMessage(m);
                        }
                        MainApplication.currentPerson = ph;
                        mBaseHandler.sendEmptyMessage(SHOW_MINE_SUCESS);
                    }
                }
            }

        }
    }

    /**
     * Runs on the thread mBaseHandler was created on. The render case fills the name, phone and
     * head image from MainApplication.currentPerson. It then posts the update-icon message chosen
     * from the is_update flag instead of changing the marker directly.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case SHOW_MINE_SUCESS:
                if (MainApplication.currentPerson != null) {
                    PersonInfo mine = MainApplication.currentPerson;
                    tv_mine_name.setText(mine.getName());
                    // For type 4, the literal text wechat is shown in place of the mobile number.
                    String phone = mine.getType() != 4 ? MainApplication.currentPerson.getMobile() : "wechat";
                    tv_mine_phone.setText(phone);
                    // A null head-icon URL is passed as an empty string, and the display options
                    // come from CommonUtils.getGenderAvatarOptions for the person's sex.
                    imageLoader.displayImage(MainApplication.currentPerson.getHeadIconUrl() == null ? "" : MainApplication.currentPerson.getHeadIconUrl(), iv_mine_head, CommonUtils.getGenderAvatarOptions(MainApplication.currentPerson.getSex()));
                }

                // The is_update flag is read from the setting_info preferences with false as the
                // default, so a missing flag hides the new-version marker.
                boolean is_update = PrefsUtil.getBoolean(mContext, "is_update", false, "setting_info");
                if (is_update) {

                    mBaseHandler.sendEmptyMessage(ACTION_UPDATE_ICON_SHOW);
                } else {
                    mBaseHandler.sendEmptyMessage(ACTION_UPDATE_ICON_GONE);
                }
                break;
            // Posted by clearCache's worker thread once the chat records and files are deleted.
            // Handling it here closes the progress dialog and shows the completion text on the UI
            // thread.
            case CLEAR_CACHE_FINISH:
                dismissProgressDialog();
                loadOkProgressDialog(getString(R.string.mine_clear_room_ok));
                break;
            case ACTION_UPDATE_ICON_GONE:
                mineNewVersion.setVisibility(View.GONE);
                break;
            case ACTION_UPDATE_ICON_SHOW:
                mineNewVersion.setVisibility(View.VISIBLE);
                break;
            // Only shows iv_contact_red; hiding it is left to updateIndexActSer.
            case action_read_new_msg:
                iv_contact_red.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the view and wires its listeners. initShareData runs here so datas exists before the
     * share popup's adapter is created. setShowPhoneManager and the ImageLoader set-up happen
     * before returning, because the render message posted from onActivityCreated uses imageLoader
     * and these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initBaseView(view);
        initShareData(); ///初始化分享所需要的数据源
        titleText.setText(R.string.mine); //设置title
        rl_mine = (RelativeLayout) view.findViewById(R.id.rl_mine);
        iv_mine_head = (ImageView) view.findViewById(R.id.iv_mine_head);
        iv_contact_red = (ImageView) view.findViewById(R.id.iv_contact_red);
        tv_mine_name = (TextView) view.findViewById(R.id.tv_mine_name);
        tv_mine_phone = (TextView) view.findViewById(R.id.tv_mine_phone);
        tv_mine_setting = (TextView) view.findViewById(R.id.tv_mine_setting);
        tv_mine_share_torvodex = (TextView) view.findViewById(R.id.tv_mine_share_torvodex);
        tv_mine_bluetest = (TextView) view.findViewById(R.id.tv_mine_bluetest);
        tv_mine_apply = (TextView) view.findViewById(R.id.tv_mine_apply);
        tv_mine_coworkers = (TextView) view.findViewById(R.id.tv_mine_coworkers);
        tv_mine_file_manage = (TextView) view.findViewById(R.id.tv_mine_file_manage);
        tv_mine_reliable_notification = (TextView) view.findViewById(R.id.tv_mine_reliable_notification);
        tv_mine_torvodex_phone = (TextView) view.findViewById(R.id.tv_mine_torvodex_phone);
        tv_mine_my_account = (TextView) view.findViewById(R.id.tv_mine_my_account);

        tv_mine_class = (TextView) view.findViewById(R.id.tv_mine_class);
        tv_moos_manage = (TextView) view.findViewById(R.id.tv_moos_manage);
        tv_mine_focus = (TextView) view.findViewById(R.id.tv_mine_focus);
        tv_mine_sub = (TextView) view.findViewById(R.id.tv_mine_sub);
        //添加事件监听
        tv_mine_class.setOnClickListener(this);
        tv_moos_manage.setOnClickListener(this);
        tv_mine_focus.setOnClickListener(this);
        tv_mine_sub.setOnClickListener(this);


        rl_mine_reset_paw = (RelativeLayout) view.findViewById(R.id.rl_mine_reset_paw);
        rl_mine_phone_manager = (RelativeLayout) view.findViewById(R.id.rl_mine_phone_manager);
        rl_mine_input_ip = (RelativeLayout) view.findViewById(R.id.rl_mine_input_ip);
        mineNewVersion = (TextView) view.findViewById(R.id.activity_main_mine_new);
        // The IP entry row is hidden here, though its click listener is still set below.
        rl_mine_input_ip.setVisibility(View.GONE);
        rl_mine.setOnClickListener(this);
        iv_mine_head.setOnClickListener(this);
        rl_mine_reset_paw.setOnClickListener(this);
        rl_mine_phone_manager.setOnClickListener(this);
        rl_mine_input_ip.setOnClickListener(this);
        tv_mine_setting.setOnClickListener(this);
        tv_mine_share_torvodex.setOnClickListener(this);
        tv_mine_apply.setOnClickListener(this);
        tv_mine_coworkers.setOnClickListener(this);
        tv_mine_file_manage.setOnClickListener(this);
        tv_mine_reliable_notification.setOnClickListener(this);
        tv_mine_torvodex_phone.setOnClickListener(this);
        tv_mine_my_account.setOnClickListener(this);
        tv_mine_bluetest.setOnClickListener(this);
        setShowPhoneManager();
        // ImageLoader is a shared singleton, initialized with a default configuration each time
        // the view is created.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        return view;
    }

    /**
     * Sets the visibility of rl_mine_phone_manager after checking MainApplication.currentOrgMember
     * and its net-phone switch. It is called from onCreateView, onStart and processOrgMember, so
     * the row must already have been found in onCreateView.
     */
    public void setShowPhoneManager() {
        if (MainApplication.currentOrgMember != null && MainApplication.currentOrgMember.getNetPhoneSwitcher() != 1) {
            rl_mine_phone_manager.setVisibility(View.GONE);

        } else {
            rl_mine_phone_manager.setVisibility(View.GONE);
        }
    }

    /**
     * The double-click guard is skipped for ll_lianjie and ll_message. Their cases run their own
     * isDoubleClick check, so a tap on them is checked once rather than twice.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.ll_lianjie && view.getId() != R.id.ll_message && CommonUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_mine:
                MobclickAgent.onEvent(mContext, "MinePersonProfile");
                intent.setClass(mContext, MsgUpdateActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;

            case R.id.iv_mine_head:
                // Uses a fresh Intent so extras left by earlier clicks don't reach the image
                // viewer. It passes the head-icon URL and the person's sex.
                intent = new Intent();
                intent.setClass(mContext, SingleImageScanActivity.class);
                intent.putExtra(SingleImageScanActivity.IMAGE_URL_DATA, MainApplication.currentPerson.getHeadIconUrl());
                //由于加载显示默认图片设置了自已的panding和空格数据，启动此activity的时候需要再在这里再次标记是男生还是女生
                intent.putExtra("sex", MainApplication.currentPerson.getSex());
                mContext.startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;

            case R.id.rl_mine_reset_paw:
                intent.setClass(mContext, ForgetPasswordActivity.class);
                // Passes the current mobile and type 1. Both extras stay on the shared intent for
                // later clicks that reuse it with setClass.
                intent.putExtra("phone", MainApplication.currentPerson.getMobile());
                intent.putExtra("type", 1);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.rl_mine_phone_manager:
                intent.setClass(mContext, ManagePhoneActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.rl_mine_input_ip:
                intent = new Intent(mContext, SetIpPortActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_mine_setting:
                MobclickAgent.onEvent(mContext, "MineSetting");
                intent.setClass(mContext, SettingActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_mine_coworkers:
                MobclickAgent.onEvent(mContext, "MineWorkCircle");
                intent = new Intent();
                intent.setClass(mContext, WorkLineActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_mine_share_torvodex:
                // Each share field takes the shareInvitation value from the system_config
                // preferences when that value is not blank, and otherwise takes the
                // registerInvitation value. The values are whatever the preferences hold right
                // after fetchSystemConfig is called. For example, a blank shareInvitation-title
                // with registerInvitation-title set to Join gives share_title Join. A key missing
                // from both leaves the field null.
                CommonUtils.fetchSystemConfig(mContext, "registerInvitation-title", "registerInvitation-content", "registerInvitation-pic", "registerInvitation-url");
                HashMap<String, String> config = (HashMap<String, String>) PrefsUtil.getAll(MainApplication.appContext, "system_config", "star_prefsname");
                if (!CommonUtils.isBlank(config.get("shareInvitation-title"))) {
                    share_title = config.get("shareInvitation-title");
                } else {
                    share_title = config.get("registerInvitation-title");
                }
                if (!CommonUtils.isBlank(config.get("shareInvitation-content"))) {

                    share_content = config.get("shareInvitation-content");
                } else {
                    share_content = config.get("registerInvitation-content");
                }

                if (!CommonUtils.isBlank(config.get("shareInvitation-pic"))) {
                    share_pic = config.get("shareInvitation-pic");
                } else {
                    share_pic = config.get("registerInvitation-pic");
                }

                if (!CommonUtils.isBlank(config.get("shareInvitation-url"))) {
                    share_url = config.get("shareInvitation-url");
                } else {
                    share_url = config.get("registerInvitation-url");
                }

                // Shown only after the four fields are set, since every share path in the popup
                // reads them.
                showPopupWindow(view);
                break;
            case R.id.tv_mine_apply:
                MobclickAgent.onEvent(mContext, "MineSetting");
                intent.setClass(mContext, ServiceApplyActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_mine_file_manage:
                MobclickAgent.onEvent(mContext, "MineFileManager");
                intent.setClass(mContext, FileManageActivity.class);
                intent.putExtra("file_entrance", 1);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_mine_reliable_notification:
                MobclickAgent.onEvent(mContext, "MineNotification");
                intent.setClass(mContext, NoticeShowActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            // Each pop_window_option case first closes optionPopWindow when it is showing, then
            // starts its screen through a fresh Intent.
            case R.id.pop_window_option_create_group:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(mContext, SelectContactActivity.class);
                mContext.startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.pop_window_option_add_org:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), CreateOrgActivity.class);
                getActivity().startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.pop_window_option_add_contacts:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), AddContactsActivity.class);
                getActivity().startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.pop_window_option_working_circle:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), WorklineEditOrSendActivity.class);
                getActivity().startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.pop_window_option_create_notice:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), CreateNoticeActivity.class);
                getActivity().startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            // Opens no screen. It asks OrganizationFragment to reload through its static handler,
            // when one exists.
            case R.id.tv_mine_bluetest:
                if (OrganizationFragment.handler != null)
                    OrganizationFragment.handler.sendEmptyMessage(OrganizationFragment.MOOS_NOTIFY_RELOADING);
                break;
            case R.id.tv_mine_torvodex_phone:
                intent.setClass(mContext, DialActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.tv_mine_my_account:
                intent.setClass(mContext, MyAccountActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            // Web entries open WebPageActivity with the https form of the URLs built at class
            // load, passing -1, true and null as given.
            case R.id.tv_moos_manage:
                WebPageActivity.startActivity(getActivity(), CommonUtils.toHttps(MOOS_MANAGE_URL), -1,true, null);
                break;
            case R.id.tv_mine_class:
                WebPageActivity.startActivity(getActivity(), CommonUtils.toHttps(MY_COURSEURL), -1,true, null);
                break;
            case R.id.tv_mine_focus:
                WebPageActivity.startActivity(getActivity(), CommonUtils.toHttps(MY_FOCUS), -1,true, null);
                break;
            case R.id.tv_mine_sub:

                WebPageActivity.startActivity(getActivity(), CommonUtils.toHttps(MY_SUB), -1,true, null);
                break;
            // Copies share_url, closes the share popup and shows a centered toast. The
            // double-click check is made here because the guard at the top of onClick skips this
            // id.
            case R.id.ll_lianjie:
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                copyTorvoDexURL();
                sharePopupWindow.dismiss();
                Toast copiedToast = Toast.makeText(MainApplication.getAppContext(), "分享链接已复制", Toast.LENGTH_SHORT);
                copiedToast.setGravity(Gravity.CENTER, 0, 0);
                copiedToast.show();
                break;
            // Sends the share text by SMS and closes the popup, with the same local double-click
            // check as the copy-link item.
            case R.id.ll_message:
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                shareToSMS();
                sharePopupWindow.dismiss();
                break;
            // Taps on the top area or the dismiss button only close the share popup.
            case R.id.ll_popupwindow_top:
                sharePopupWindow.dismiss();
                break;
            case R.id.pup_dismiss:
                sharePopupWindow.dismiss();
                break;
        }

    }

    /**
     * The popup and its views are rebuilt by every showPopupWindow call, and these fields point at
     * the latest ones.
     */
    private PopupWindow sharePopupWindow;
    private LinearLayout ll_popupwindow_top;
    private Button pup_dismiss;
    private LinearLayout shareToMessage;
    private LinearLayout copyLink;
    private RecyclerView mRecyclerView;
    private ShareUmAdapter mAdapter;
    private ArrayList<ShareUmBean> datas;
    /**
     * Icons for the share list. initShareData pairs index i with title i from
     * R.array.share_torvodex_arrays, and the adapter's click position uses the same index, so
     * position 0 maps to share_weixin_group and to shareToWeixin(1).
     */
    private int[] share_images = new int[]{R.drawable.share_weixin_group, R.drawable.share_weixin_frends,R.drawable.share_qq_frends, R.drawable.share_qq_qzone};

    /**
     * Builds datas with one ShareUmBean per entry of share_images. The string array therefore
     * needs at least as many titles, four here, or the loop fails with an index out of range.
     */
    private void initShareData() {

        String[] titles =   mContext.getResources().getStringArray(R.array.share_torvodex_arrays);
        datas = new ArrayList<ShareUmBean>();
        for (int i = 0;i<share_images.length;i++){
            ShareUmBean bean = new ShareUmBean();
            bean.setShareImage(share_images[i]);
            bean.setShareText(titles[i]);
            datas.add(bean);
        }
    }

    /**
     * 创建弹出框
     */
    private void showPopupWindow(View view) {
        // Inflates a new popup view on each call, with a horizontal RecyclerView over datas, and
        // shows it full screen at the bottom of the anchor view's window. The click listeners are
        // attached after showing, all to this fragment, so their taps go through onClick.
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.share_torvodex_popup, null);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // initAdapter replaces mAdapter, so each popup gets its own adapter over the same datas.
        initAdapter();
        mRecyclerView.setAdapter(mAdapter);


        //创建并显示popWindow
        sharePopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        pup_dismiss = (Button) contentView.findViewById(R.id.pup_dismiss);
        ll_popupwindow_top = (LinearLayout) contentView.findViewById(R.id.ll_popupwindow_top);
        shareToMessage = (LinearLayout) contentView.findViewById(R.id.ll_message);
        copyLink = (LinearLayout) contentView.findViewById(R.id.ll_lianjie);
        ll_popupwindow_top.setOnClickListener(this);
        pup_dismiss.setOnClickListener(this);
        shareToMessage.setOnClickListener(this);
        copyLink.setOnClickListener(this);
    }

    /**
     * Maps list positions to share targets: 0 to WEIXIN_CIRCLE, 1 to WEIXIN, 2 to QQ, 3 to QZONE
     * and 4 to SINA. Each case drops repeated taps and shows the no-network notice when
     * MainApplication.screenFlag is 0. Otherwise it shares and then closes the popup.
     */
    private void initAdapter() {
        mAdapter = new ShareUmAdapter(datas) {
            @Override
            public void setOnItemClick(View view, int postion) {
                switch (postion){
                    case 0:
                        if (CommonUtils.isDoubleClick()) {
                            return;
                        }
                        if (MainApplication.screenFlag == 0) {
                            mToast.show(getString(R.string.no_net_notice_false));
                        } else {
                            shareToWeixin(1);
                            sharePopupWindow.dismiss();
                        }
                        break;
                    case 1:
                        if (CommonUtils.isDoubleClick()) {
                            return;
                        }
                        if (MainApplication.screenFlag == 0) {
                            mToast.show(getString(R.string.no_net_notice_false));
                        } else {
                            shareToWeixin(0);
                            sharePopupWindow.dismiss();
                        }
                        break;
                    case 2:
                        if (CommonUtils.isDoubleClick()) {
                            return;
                        }
                        if (MainApplication.screenFlag == 0) {
                            mToast.show(getString(R.string.no_net_notice_false));
                        } else {
                            shareToTxqq();
                            sharePopupWindow.dismiss();
                        }
                        break;

                    case 3:
                        if (CommonUtils.isDoubleClick()) {
                            return;
                        }
                        if (MainApplication.screenFlag == 0) {
                            mToast.show(getString(R.string.no_net_notice_false));
                        } else {
                            shareToQzone();
                            sharePopupWindow.dismiss();
                        }
                        break;
                    case 4:
                        if (CommonUtils.isDoubleClick()) {
                            return;
                        }
                        if (MainApplication.screenFlag == 0) {
                            mToast.show(getString(R.string.no_net_notice_false));
                        } else {
                            sendToWeibo(true, false, true);
                            sharePopupWindow.dismiss();
                        }
                        break;
                }
            }
        };
    }



    /**
     * Builds the SMS body as a fixed prefix, the app name, a colon, share_title and then
     * share_url, with no separator between title and URL; title T and URL U give a body ending in
     * app:TU. It then starts an activity for request code 1002. If none can be started, the
     * exception is logged and a failure toast is shown.
     */
    private void shareToSMS() {
        String share_sms_with_url = "分享来自" + mContext.getString(R.string.app_name) + "app:" + share_title;
        share_sms_with_url += share_url;
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", share_sms_with_url);
        intent.setType("vnd.android-dir/mms-sms");
        try {
            startActivityForResult(intent, 1002);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance(getContext()).show("发送失败");
        }

    }

    /**
     * Copies share_url to the clipboard as plain text under a fixed label; the caller shows the
     * toast.
     */
    private void copyTorvoDexURL() {
        String url = share_url;
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("newPlainTextLabel", url);
        clipboardManager.setPrimaryClip(clipData); //复制到剪贴板
    }

    /**
     * Shares a web link to QQ built from the four share fields, with results arriving through
     * umShareListener. When the QQ client is not installed, it closes the popup, shows a centered
     * notice and returns before anything is built.
     */
    public void shareToTxqq() {
        if (!umShareAPI.isInstall(getActivity(), SHARE_MEDIA.QQ)) {
            sharePopupWindow.dismiss();
            Toast toast = Toast.makeText(MainApplication.getAppContext(), "尚未安装QQ,请先安装QQ", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        UMImage thumb = new UMImage(getContext(), share_pic);
        UMWeb web = new UMWeb(share_url);
        web.setTitle(share_title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(share_content);//描述
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                .withText("")
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Works like shareToTxqq but targets QZONE; the install check is still made against the QQ
     * client.
     */
    private void shareToQzone() {

        if (!umShareAPI.isInstall(getActivity(), SHARE_MEDIA.QQ)) {
            sharePopupWindow.dismiss();
            Toast toast = Toast.makeText(MainApplication.getAppContext(), "尚未安装QQ,请先安装QQ", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        UMImage thumb = new UMImage(getContext(), share_pic);
        UMWeb web = new UMWeb(share_url);
        web.setTitle(share_title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(share_content);//描述
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE)
                .withText("")
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

   /* *
     *share_type 分享类型 0，微信好友，1微信朋友圈
     *分享到微信*/

    private void shareToWeixin(int share_type) {
        // Checks the WEIXIN client first. A missing client closes the popup and returns after a
        // centered notice.
        if (!umShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
            sharePopupWindow.dismiss();
            Toast toast = Toast.makeText(MainApplication.getAppContext(), "尚未安装微信,请先安装微信", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }


        UMImage thumb = new UMImage(getContext(), share_pic);
        UMWeb web = new UMWeb(share_url);
        web.setTitle(share_title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(share_content);//描述
        // share_type 0 posts to WEIXIN and 1 to WEIXIN_CIRCLE; any other value builds the link but
        // shares nothing.
        if (share_type == 0) {
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withText("")
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else if (share_type == 1) {
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withText("")
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        }

    }

    /**
     * 发送微博
     */
    private void sendToWeibo(boolean text, boolean img, boolean video) {
        // Shares the same web link to SINA after checking that the SINA client is installed, with
        // the same close-and-notice path when it is not.
        if (!umShareAPI.isInstall(getActivity(), SHARE_MEDIA.SINA)) {
            sharePopupWindow.dismiss();
            Toast toast = Toast.makeText(MainApplication.getAppContext(), "尚未安装微博,请先安装微博", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }


        UMImage thumb = new UMImage(getContext(), share_pic);
        UMWeb web = new UMWeb(share_url);
        web.setTitle(share_title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(share_content);//描述
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
                .withText("")
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Wraps share_title in a Weibo SDK TextObject.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = share_title;
        return textObject;
    }

    /**
     * Set in onActivityCreated; every share method calls isInstall on it.
     */
    private UMShareAPI umShareAPI;


    /**
     * Reports whether the package com.tencent.mobileqq is installed by asking PackageManager for
     * its application info; a NameNotFoundException means it is not.
     */
    public static boolean isQQClientAvailable(Context context) {
        //此方法通过检测包名判断用户是否安装了QQ
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Undoes onActivityCreated: both receivers are unregistered, pending messages and callbacks
     * are removed, and the static handler is cleared. Any code outside this fragment that posts to
     * mBaseHandler sees null after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (showMineMsg != null) {
            mContext.unregisterReceiver(showMineMsg);
        }
        if (showContactList != null) {
            mContext.unregisterReceiver(showContactList);
        }
        if (mBaseHandler != null) {
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Closes any share progress dialog still open when returning to the fragment, and starts the
     * Umeng page timing that onPause ends.
     */
    @Override
    public void onResume() {
        super.onResume();
        SocializeUtils.safeCloseDialog(mDialog);
        MobclickAgent.onPageStart("MineFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineFragment");
    }

    /**
     * Refreshes the phone-manager row each time the fragment starts, before the base class's
     * onStart runs.
     */
    @Override
    public void onStart() {
        setShowPhoneManager();
        super.onStart();
    }

    /**
     * The left navigation button does nothing here.
     */
    @Override
    protected void HandleLeftNavBtn() {
    }

    /**
     * Opens the Umeng share board with the text hello for SINA, QQ and WEIXIN, reporting through
     * the same umShareListener as the popup shares.
     */
    @Override
    protected void HandleRightNavBtn(View view) {
        super.HandleRightNavBtn();

        new ShareAction(mContext).withText("hello")
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener).open();
    }

    /**
     * Forwards every result to UMShareAPI, including request 1002 from shareToSMS, so the share
     * SDK can finish shares that returned from another app.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }


    private Dialog mDialog;

    /**
     * The progress dialog opened in onStart is closed in each of the three end callbacks, and each
     * of those also shows its own toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(mDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.getInstance(getContext()).show("发送成功");
            SocializeUtils.safeCloseDialog(mDialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(mDialog);
            ToastUtil.getInstance(getContext()).show("发送失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(mDialog);
            ToastUtil.getInstance(getContext()).show("发送取消");
        }
    };

    private byte[] wxHtmlByteArray;

    private String qqIconLocalUrl;


    private static final int GET_WXBYTEARRAY_SUCCESS = 1;


    /**
     * Filled in onClick when the share entry is tapped, and null until then; the popup, SMS and
     * copy paths all read them.
     */
    private String share_content, share_url, share_pic, share_title;

    /**
     * Static and public so other classes can post to this fragment; set in onActivityCreated and
     * nulled in onDestroy.
     */
    public static Handler mBaseHandler;

    /**
     * Recomputes the marker from the two stored counts, each defaulting to 0. If either count is
     * positive, the marker is shown and show_index is set to true. For example, 0 unsent and 3 new
     * give a visible marker and a WORKLINE_REMIND message carrying true. That message goes to
     * IndexActivity only when its static handler exists.
     */
    public void updateIndexActSer() {
        //读取sharepreference里面的
        int unwork_count = PrefsUtil.getInt(mContext, "jkey_workline_msg_unread", 0, "star_prefsname");
        int new_work_count = PrefsUtil.getInt(mContext, "jkey_workline_new_work_msg", 0, "star_prefsname");
        if (unwork_count > 0 || new_work_count > 0) {
            show_index = true;
            iv_contact_red.setVisibility(View.VISIBLE);
        } else {
            show_index = false;
            iv_contact_red.setVisibility(View.GONE);
        }
        if (IndexActivity.handler != null) {
            Message m = new Message();
            m.obj = show_index;
            m.what = IndexActivity.WORKLINE_REMIND;
            IndexActivity.handler.sendMessage(m);
        }
    }

    /**
     * On a new thread, deletes all chat info and chat message records and the files under
     * CommonUtils.getStarDir(""). It then posts CLEAR_CACHE_FINISH to this fragment and
     * HANDLER_CLEAR_MSG_CACHE to MsgFragment, leaving the view work to those handlers. If a DAO
     * throws UnloginException or AccountException, the error is logged and neither message is
     * posted.
     */
    private void clearCache() {
        new Thread() {
            public void run() {
                try {
                    ChatInfoDaoImp ciDaoImp = ChatInfoDaoImp.getInstance(MainApplication.getAppContext());
                    ChatMsgDaoImp msgDaoImp = ChatMsgDaoImp.getInstance(MainApplication.getAppContext());
                    ciDaoImp.deleteAll();
                    msgDaoImp.deleteAll();
                    StorageManager.deleteFile(CommonUtils.getStarDir(""));
                    mBaseHandler.sendEmptyMessage(CLEAR_CACHE_FINISH);
                    if (MsgFragment.handler != null) {
                        MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_CLEAR_MSG_CACHE);
                    }
                    dismissProgressDialog();
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


}
