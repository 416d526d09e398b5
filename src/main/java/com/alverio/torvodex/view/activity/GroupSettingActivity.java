/*
 * Shows and edits the settings of one group or discussion group, taken from the `groupInfo` and
 * `chatEntity` extras of the launching Intent. `onCreate` sets `flag` from the group type and
 * builds the views. Discussion groups then load their configuration from a preferences cache and
 * from the server; the other types go straight to loading members. Background results and
 * broadcasts are posted to `mBaseHandler`, and `handleBaseMessage` does the matching UI work.
 * `initData` turns stored members into the `personInfos` and `subPersonInfos` lists that feed the
 * grid. The user's own role, read from the local member table, decides which management rows
 * `setDeleteView` shows.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.receiver.CancelAdminReceiver;
import com.alverio.torvodex.receiver.GrpInfoNoticeReceiver;
import com.alverio.torvodex.receiver.GrpMembNoticeReceiver;
import com.alverio.torvodex.util.MyGridView;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.AffiliationComparator;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.util.CameraHelper;
import com.alverio.torvodex.view.adapter.PhotoGridViewAdapter;
import com.alverio.torvodex.view.fragment.GroupFragment;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.conference.GroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.MembGroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 群/讨论组设置
 *
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener,
        CancelAdminReceiver.CancelAdminCallback {
    /**
     * Derived in `onCreate` from `groupInfo.getType()`: "1" gives 1, "2" gives 2, any other
     * non-null type gives 0, and a null type gives 1. It keeps the default 2 only when no
     * `groupInfo` arrives.
     */
    private int flag = 2;// ---flag为1、2时群，为0时讨论组---

    private String groupName = "";// ---当前群名---

    private TextView activity_group_setting_name_text;// ---群名---
    private TextView tv_group_add;

    private TextView tv_search_content;// ---查找内容---
    private TextView tv_search_file;// ---查找文件---
    private TextView tv_search_meeting;// ---会议记录---
    private TextView tv_group_setting_avatar_title;
    Uri imageUri;
    private RelativeLayout rl_update_head;
    private ImageView iv_msg_update_head;
    private RelativeLayout activity_group_setting_delete;
    private TextView tv_new_people;

    private ImageView iv_down_ic;
    private MyGridView gv_group_setting;

    private PhotoGridViewAdapter adapter;

    private RelativeLayout rl_group_verify_add;
    private RelativeLayout rl_setting_owner;
    private RelativeLayout rl_transfer_group;
    private TextView tv_owner_ratio;

    private TextView qrcode_name;
    private RelativeLayout activity_group_setting_qrcode;

    private List<GroupMember> groupMembers = new ArrayList<>();// ---群中的成员集合---
    /**
     * Each entry is resolved from a `groupMembers` row in `initData`. Index 0 may hold a marker
     * entry whose name is "last_position" rather than a real person.
     */
    private List<PersonInfo> personInfos = new ArrayList<>();// ---群组中的成员集合---
    /**
     * The grid adapter is built with this list, and the expand toggle swaps the adapter between it
     * and `personInfos`. Both lists are only cleared and refilled, never replaced, so the adapter
     * keeps seeing their current contents.
     */
    private List<PersonInfo> subPersonInfos = new ArrayList<>();// ---前8条显示群组成员集合---
    private boolean isShow = false;// ---成员是否显示全状态---

    /**
     * Static, so it is shared by every instance of this screen. `initData` rebuilds it in member
     * order, skipping unresolved persons and persons of type 1, and `onDestroy` clears it.
     */
    public static List<String> groupPreofiles = new ArrayList<>();// ---存放profileId，供点击成员时传递---

    public static final char BACK_SELECT_CONTACT = 10;
    /**
     * Its value 10086 still fits in a char, and it widens to int in `msg.what`. Posting it reruns
     * `initData` through `handleBaseMessage`; `processGroupMembSum` posts it after member changes.
     */
    public static final char SHOW_GROUP_MEMBER_SUCESS = 10086;
    /**
     * The broadcast action that `choiceNotice` listens for. The Intent carries the new
     * configuration as the serializable extra "configEntity".
     */
    public static final String REFRESH_GROUP_SETTING = "REFRESH_GROUP_SETTING";

    /**
     * Message codes for `mBaseHandler`. The codes 0 and 1 are used by `handleBaseMessage` for the
     * room deletion result that `deleteRoom` reports through the same handler.
     */
    private final char SHOW_NOTICE_CHANGE = 2;
    private final char SHOW_GROUP_INFO_CHANGE = 3;
    private final char SHOW_MINE_INFO_CHANGE = 4;
    private final char SHOW_GROUP_MSG = 5;
    private final char SHOW_GROUP_MEMBERS = 6;
    private final char SET_ADD_AND_LOOK = 7;
    private LinearLayout ll_down_item;
    private RelativeLayout rl_group_add;

    /**
     * For flag 2 it is set from the own member row in `initView` and again in `setDeleteView`; for
     * flag 0 it is set only in `setDeleteView`. It stays false when no member row is found the
     * first time.
     */
    private boolean isOwner = false;// ---判断是不是群主或创建者---
    private boolean isManager = false;// ---判断是不是群管理员---

    private String headUrl = "";// ---群头像---
    private ImageLoader imageLoader;

    private Button btn_out;

    private ImageButton ib_mine_add;
    private ImageButton ib_new_people;
    private ImageButton ib_mine_new_msg;
    private ImageButton ib_mine_top;

    private ScrollView sv_scrollview;

    private ChatEntity chatEntity;
    private GroupChatsManager groupChatsManager;
    private List<UserInfo> userInfos = new ArrayList<>();
    private GroupInfo groupInfo;
    /**
     * Copied from `groupInfo` in `onCreate` and changed only after the server accepts a new value.
     * `true` shows the `mine_close` background, both in `setDeleteView` and on
     * `SHOW_NOTICE_CHANGE`.
     */
    private boolean is_notice_msg;
    /**
     * Mirrors the join-verification switch. It is flipped when the switch is tapped and
     * overwritten by `initConfig` when the server reports needaudit 0 or 1.
     */
    private boolean is_verify_add = true;
    /**
     * Shared Intent field. The QR code, admin and transfer clicks assign a fresh Intent to it,
     * while the preset-avatar dialog option calls `setClass` and `putExtra` on whatever instance
     * it currently holds.
     */
    private Intent intent = new Intent();

    private ImageButton ib_mine_verify_add;

    /**
     * Only `getGroupConfig` (through the cache or the server) fills this. That method runs only
     * for flag 0, so for other types the field stays null and every null-guarded use of it is
     * skipped.
     */
    private GroupConfigEntity groupConfigEntity;
    private MembGroupConfigEntity membGroupConfigEntity;

    private String groupJid = "";

    /**
     * Request codes for `startActivityForResult`; `onActivityResult` routes each result by these
     * values. Camera, gallery, crop and preset-avatar results all end in an avatar update.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    private Bitmap head;
    private static final char REQUEST_CODE_CROP = 3025; // 裁剪的FLAG
    /**
     * Pixel width and height asked of the crop activity in `getCropImageIntent`, which gives a 480
     * x 480 square.
     */
    private int crop = 480;

    private String fileName = null;
    /**
     * Set by each `getCropImageIntent` call to a new timestamped file URI, which is also parsed
     * into `imageUri` for the crop result.
     */
    private String image_file_location = "";

    private final char RESULT_CONFIG_OK = 8;
    private final char RESULT_FAILED = 9;
    private final char NET_Exception = 10;
    private final char SHOW_GROUP_CONFIG_CHANGE_SUCESS = 11;
    /**
     * Public request codes for the admin setting and owner transfer screens. Their results reload
     * the member list in `onActivityResult`.
     */
    public static final int SET_OWNER = 3060;
    public static final int TRANSFER_OWNER = 3050;
    private String conversationId = "";
    /**
     * Reloaded from preferences on every pin toggle. Each element is a single-entry map from a
     * conversation id to a time or rank value.
     */
    List<Map<String, Long>> topChatIDList;
    /**
     * 1 means the conversation is pinned and 0 means it is not. It starts from
     * `chatEntity.getTop()` and is flipped in `onClick`.
     */
    private int weight = 0;
    private ImageView iv_head_right;
    private ImageView iv_right;
    public static final int Head_WITH_DATA = 3080;
    /**
     * Labels put after "正在退出" in the `processExitGroup` progress dialog: `group1` when flag is 0,
     * `group2` otherwise.
     */
    private String group1 = "讨论组";
    private String group2 = "群组";

    /**
     * 接收群配置刷新的广播
     */
    BroadcastReceiver choiceNotice = new BroadcastReceiver() {
        // Registered in `onCreate` and unregistered in `onDestroy`. A refresh is applied only when
        // a configuration is already held and the incoming one has the same group JID. It then
        // replaces the held configuration, saves it to preferences, posts `SHOW_GROUP_MSG` for the
        // avatar and switches, and rebuilds the member lists directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(REFRESH_GROUP_SETTING, intent.getAction())) {
                final GroupConfigEntity configEntity = (GroupConfigEntity) intent.getSerializableExtra("configEntity");
                if (groupConfigEntity != null && configEntity != null && groupConfigEntity.getGroupJId() != null && groupConfigEntity.getGroupJId().equals(configEntity.getGroupJId())) {
                    groupConfigEntity = configEntity;
                    saveGroupConfigEntity();
                    mBaseHandler.sendEmptyMessage(SHOW_GROUP_MSG);
                    initData();
                }
            }
        }
    };
    public Context mmContext;
    boolean isLoading = false;//标记已使用本地缓存的群配置加载过

    /**
     * 群配置信息改变的广播
     */
    private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        // Only posts `SHOW_GROUP_CONFIG_CHANGE_SUCESS` to `mBaseHandler`, whatever the Intent
        // carries.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("zhangsan", "--------群配置信息改变的广播接收者---- 接收到了数据------");
            mBaseHandler.sendEmptyMessage(SHOW_GROUP_CONFIG_CHANGE_SUCESS);
        }
    };

    /**
     * The order matters here: `flag` must be known before `initView`, because `initView` branches
     * on it. Handler messages are only queued here, so `groupChatsManager`, which is created at
     * the end, is already set when those messages run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        ActivityHelper.initActivity(this);
        mmContext = mContext;
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        chatEntity = (ChatEntity) intent.getSerializableExtra("chatEntity");
        if (chatEntity != null) {
            conversationId = chatEntity.getConversationId();
            weight = chatEntity.getTop();
        }
        groupInfo = (GroupInfo) intent.getSerializableExtra("groupInfo");
        if (groupInfo != null) {
            if (groupInfo.getType() != null) {
                // For example, type "2" gives 2 (a group), and type "5" gives 0, which is handled
                // as a discussion group.
                flag = groupInfo.getType().equals("1") ? 1 : (groupInfo.getType().equals("2") ? 2 : 0);
            } else {
                flag = 1;
            }
            groupJid = groupInfo.getJid();
            groupName = groupInfo.getName();
            is_notice_msg = groupInfo.getIsMsgNotice();
            initView();
            // Starts the scroll view at the top so the header rows show first.
            sv_scrollview.smoothScrollTo(0, 0);
            // Discussion groups show the QR code row and fetch their configuration first. The
            // loading dialog opened here is dismissed in the `getGroupConfig` server callback.
            if (flag == 0) {
                loadProgressDialog(getString(R.string.xlistview_header_hint_loading), false);
                activity_group_setting_qrcode.setVisibility(View.VISIBLE);
                getGroupConfig();
            } else {
                // Groups skip the configuration fetch and load members right away through the
                // handler.
                mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBERS);
            }
        } else {
            initView();
            sv_scrollview.smoothScrollTo(0, 0);
            // Without a group there is nothing to configure: the views are still bound, a toast
            // reports it, and the screen leaves through the back navigation path.
            mToast.show("该群组不存在");
            HandleLeftNavBtn();
        }

        // Registers this screen as the static callback, so a cancelled admin role triggers
        // `cancelAdmin`.
        CancelAdminReceiver.setCallback(this);
        groupChatsManager = GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(), MainApplication.getAppContext(), GeneralManager.getUserJid());
        registerReceiver(choiceNotice, new IntentFilter(REFRESH_GROUP_SETTING));
        MainApplication.addActivity(this);
    }

    /**
     * 获取群组配置
     */
    private void getGroupConfig() {
        // Two-stage load. A cached configuration, if any, is used at once: roles are shown and
        // members are requested, with `isLoading` recording that. The server copy then replaces it
        // in the callback. Because the callback requests members only when `isLoading` is false,
        // the member list is requested once per call. That holds whether the server succeeds or
        // fails.
        getGroupConfigEntity();
        if (groupConfigEntity != null) {
            isLoading = true;
            setDeleteView();
            mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBERS);
        }
        InteractService.getGroupConfig(groupJid, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean status, Object result) {
                dismissProgressDialog();
                if (status && result != null) {
                    groupConfigEntity = (GroupConfigEntity) result;
                    // `SET_ADD_AND_LOOK` ends in `setAddAndLook`, which also writes this server
                    // copy back to the preferences cache.
                    mBaseHandler.sendEmptyMessage(SET_ADD_AND_LOOK);
                }
                if (!isLoading) {
                    mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBERS);
                }
            }
        });
    }

    /**
     * 存储群组配置信息
     */
    private void saveGroupConfigEntity() {
        // Keys are the group JID followed by a field name, all in the "setting_info" preferences
        // file. Invite and privacy are written only when they are not -1, so an unknown value
        // never overwrites a stored one. Avatar and subject are always written. The caller must
        // make sure `groupConfigEntity` is not null.
        if (groupConfigEntity.getInvite() != -1)//只有有意义的数据才存
            PrefsUtil.put(MainApplication.getAppContext(), groupJid + groupConfigEntityInvite, groupConfigEntity.getInvite(), "setting_info");
        if (groupConfigEntity.getPrivacy() != -1)
            PrefsUtil.put(MainApplication.getAppContext(), groupJid + groupConfigEntityPrivacy, groupConfigEntity.getPrivacy(), "setting_info");
        PrefsUtil.put(MainApplication.getAppContext(), groupJid + groupConfigEntityAvatar, groupConfigEntity.getAvatar(), "setting_info");
        PrefsUtil.put(MainApplication.getAppContext(), groupJid + groupConfigEntitySubject, groupConfigEntity.getSubject(), "setting_info");
    }

    /**
     * Key suffixes for the cache. For a group JID "g1", the invite key is
     * "g1groupConfigEntityInvite".
     */
    String groupConfigEntityInvite = "groupConfigEntityInvite";
    String groupConfigEntityPrivacy = "groupConfigEntityPrivacy";
    String groupConfigEntityAvatar = "groupConfigEntityAvatar";
    String groupConfigEntitySubject = "groupConfigEntitySubject";

    /**
     * 获取群组配置信息
     */
    private void getGroupConfigEntity() {
        // A non-blank cached subject is taken as proof that a configuration was saved. Without it
        // nothing is loaded and the field keeps its previous value, which may be null. Missing
        // invite and privacy values load as -1, and a missing avatar loads as "".
        String value = PrefsUtil.get(MainApplication.getAppContext(), groupJid + groupConfigEntitySubject, "", "setting_info");
        if (!CommonUtils.isBlank(value)) {
            if (groupConfigEntity == null) {
                groupConfigEntity = new GroupConfigEntity();
            }
            groupConfigEntity.setGroupJId(groupJid);
            groupConfigEntity.setInvite(PrefsUtil.get(MainApplication.getAppContext(), groupJid + groupConfigEntityInvite, -1, "setting_info"));
            groupConfigEntity.setPrivacy(PrefsUtil.get(MainApplication.getAppContext(), groupJid + groupConfigEntityPrivacy, -1, "setting_info"));
            groupConfigEntity.setAvatar(PrefsUtil.get(MainApplication.getAppContext(), groupJid + groupConfigEntityAvatar, "", "setting_info"));
            groupConfigEntity.setSubject(value);
        }
    }

    /**
     * Clears the static profile list so the next screen does not start with stale ids, and
     * unregisters `choiceNotice`. The member and info receivers go through `unregisterReceivers`
     * instead.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupPreofiles.clear();
        if (choiceNotice != null) {
            unregisterReceiver(choiceNotice);
        }
        MainApplication.removeActivity(this);
    }

    private TextView activity_group_setting_name_title;

    /**
     * 初始化界面
     */
    private void initView() {
        // Binds every view and then applies the per-type labels and rows. For flag 2 it also reads
        // the user's role and starts the XMPP configuration query. Listeners for the shared rows
        // are attached after the type branch, so they apply to all three types. The pin switch
        // background follows `weight`.
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        activity_group_setting_name_title = (TextView) findViewById(R.id.activity_group_setting_name_title);
        activity_group_setting_name_text = (TextView) findViewById(R.id.activity_group_setting_name_text);
        tv_group_setting_avatar_title = (TextView) findViewById(R.id.tv_group_setting_avatar_title);

        tv_group_add = (TextView) findViewById(R.id.tv_group_add);

        tv_new_people = (TextView) findViewById(R.id.tv_new_people);

        tv_search_content = (TextView) findViewById(R.id.tv_search_content);
        tv_search_file = (TextView) findViewById(R.id.tv_search_file);
        tv_search_meeting = (TextView) findViewById(R.id.tv_search_meeting);
        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        sv_scrollview = (ScrollView) findViewById(R.id.sv_scrollview);
        gv_group_setting = (MyGridView) findViewById(R.id.gv_group_setting);
        ll_down_item = (LinearLayout) findViewById(R.id.ll_down_item);
        iv_down_ic = (ImageView) findViewById(R.id.iv_down_ic);

        iv_msg_update_head = (ImageView) findViewById(R.id.iv_msg_update_head);
        activity_group_setting_delete = (RelativeLayout) findViewById(R.id.activity_group_setting_delete);

        rl_update_head = (RelativeLayout) findViewById(R.id.rl_update_head);
        rl_group_add = (RelativeLayout) findViewById(R.id.rl_group_add);
        activity_group_setting_qrcode = (RelativeLayout) findViewById(R.id.activity_group_setting_qrcode);

        ib_mine_new_msg = (ImageButton) findViewById(R.id.ib_mine_new_msg);
        ib_mine_top = (ImageButton) findViewById(R.id.ib_mine_top);

        ib_mine_add = (ImageButton) findViewById(R.id.ib_mine_add);
        ib_new_people = (ImageButton) findViewById(R.id.ib_new_people);
        btn_out = (Button) findViewById(R.id.btn_out);

        rl_group_verify_add = (RelativeLayout) findViewById(R.id.rl_group_verify_add);
        rl_setting_owner = (RelativeLayout) findViewById(R.id.rl_setting_owner);
        rl_transfer_group = (RelativeLayout) findViewById(R.id.rl_transfer_group);

        tv_owner_ratio = (TextView) findViewById(R.id.tv_owner_ratio);

        qrcode_name = (TextView) findViewById(R.id.activity_group_setting_qrcode_name);
        ib_mine_verify_add = (ImageButton) findViewById(R.id.ib_mine_verify_add);
        // Plain group: the management rows are hidden, but the owner and transfer rows still get
        // listeners so that a later visibility change works.
        if (flag == 1) {
            titleText.setText("群设置");
            activity_group_setting_name_title.setText("群名称");
            rl_group_add.setVisibility(View.GONE);
            tv_group_setting_avatar_title.setText("群头像");
            iv_msg_update_head.setImageResource(R.drawable.icon_group3);
            iv_head_right.setVisibility(View.GONE);
            rl_update_head.setOnClickListener(this);
            rl_group_verify_add.setVisibility(View.GONE);
            rl_setting_owner.setVisibility(View.GONE);
            rl_transfer_group.setVisibility(View.GONE);
            rl_setting_owner.setOnClickListener(this);
            rl_transfer_group.setOnClickListener(this);
        } else if (flag == 0) {
            titleText.setText(R.string.discussion_group_setting);
            activity_group_setting_name_title.setText(R.string.discussion_group_name);
            rl_group_add.setVisibility(View.GONE);
            tv_group_setting_avatar_title.setText(R.string.group_discuss_head);

            rl_update_head.setOnClickListener(this);
            iv_head_right.setVisibility(View.VISIBLE);
            rl_group_verify_add.setVisibility(View.GONE);
            rl_setting_owner.setVisibility(View.GONE);
            rl_transfer_group.setVisibility(View.GONE);
            tv_owner_ratio.setVisibility(View.GONE);
        } else if (flag == 2) {
            titleText.setText("群设置");
            activity_group_setting_name_title.setText("群名称");
            rl_group_add.setVisibility(View.GONE);
            tv_group_setting_avatar_title.setText("群头像");
            iv_msg_update_head.setImageResource(R.drawable.icon_group3);
            iv_head_right.setVisibility(View.GONE);
            rl_update_head.setOnClickListener(this);
            qrcode_name.setText("群二维码");
            activity_group_setting_qrcode.setVisibility(View.VISIBLE);
            rl_setting_owner.setOnClickListener(this);
            rl_transfer_group.setOnClickListener(this);
            try {
                //根据自己在群中的角色决定是否隐藏群内管理功能项
                GroupMember groupMember = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(String.valueOf(MainApplication.currentPerson.getJid()), groupJid);
                // With no member row for the current user, both role flags stay false and the rows
                // below are hidden.
                if (groupMember != null) {
                    String affiliation = groupMember.getAffiliation();
                    Log.i("zhangsan", "wo在该群中的角色: " + affiliation);
                    isOwner = "owner".equals((affiliation == null ? "" : affiliation));
                    isManager = "admin".equals((affiliation == null ? "" : affiliation));
                    Log.i("zhangsan", " isOwner = " + isOwner + " ,isManager =" + isManager);
                }
                // Admins are not owners either, so the management rows are hidden here for them
                // too. `setDeleteView` later shows the verification row again for admins.
                if (!isOwner) {
                    hideGroupItem();
                }
                if (!isManager && !isOwner) {
                    hideGroupItem();
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
            // Asks the server for this group's configuration; the reply updates the verification
            // switch, the avatar and `groupName` in `initConfig`.
            queryGroupConfig();

        }
        // A null name is shown as empty. `setDeleteView` and `SHOW_GROUP_INFO_CHANGE` may replace
        // it later.
        activity_group_setting_name_text.setText(groupName == null ? "" : groupName);
        btn_out.setOnClickListener(this);
        ib_mine_new_msg.setOnClickListener(this);
        ib_mine_add.setOnClickListener(this);
        ib_new_people.setOnClickListener(this);
        ib_mine_top.setOnClickListener(this);

        tv_search_content.setOnClickListener(this);
        tv_search_file.setOnClickListener(this);
        tv_search_meeting.setOnClickListener(this);
        activity_group_setting_delete.setOnClickListener(this);
        ll_down_item.setOnClickListener(this);
        activity_group_setting_qrcode.setOnClickListener(this);
        ib_mine_verify_add.setOnClickListener(this);

        findViewById(R.id.rl_update_group_name).setOnClickListener(this);

        // `weight` 1 (pinned) shows `mine_open`, and any other value shows `mine_close`, the same
        // mapping that the pin click uses.
        if (weight == 1)
            ib_mine_top.setBackgroundResource(R.drawable.mine_open);
        else
            ib_mine_top.setBackgroundResource(R.drawable.mine_close);
    }

    /**
     * 只有拥有者拥有的功能，普通成员隐藏
     */
    private void hideGroupItem() {
        // Hides the owner-only rows, including the member delete entry. `displayGroupItem` shows
        // the same four rows, and `setDeleteView` calls it for owners.
        rl_group_verify_add.setVisibility(View.GONE);
        rl_setting_owner.setVisibility(View.GONE);
        rl_transfer_group.setVisibility(View.GONE);
        activity_group_setting_delete.setVisibility(View.GONE);
    }

    /**
     * 显示拥有者的功能
     */
    private void displayGroupItem() {
        rl_group_verify_add.setVisibility(View.VISIBLE);
        rl_setting_owner.setVisibility(View.VISIBLE);
        rl_transfer_group.setVisibility(View.VISIBLE);
        activity_group_setting_delete.setVisibility(View.VISIBLE);
    }

    /**
     * 查询群的配置信息
     */
    private void queryGroupConfig() {
        // A `screenFlag` of 0 is treated as offline: only a toast is shown and nothing is sent.
        // Otherwise a background thread sends an IQ get that carries only the group JID. A
        // listener filtered to that stanza's id passes a result reply to `initConfig` via
        // `RESULT_CONFIG_OK`. Not being connected posts `NET_Exception` with a toast text.
        if (MainApplication.screenFlag == 0) {
            mToast.show("网络不给力,请检查!");
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    GroupConfigEntity configEntity = new GroupConfigEntity();
                    configEntity.setGroupJId(groupJid);
                    final ConferenceConfigPacket configPacket = new ConferenceConfigPacket(IQ.Type.get, configEntity, GeneralManager.getServiceGroupName(), "");
                    final UXMPPTCPConnection connection = GeneralManager.getInstance().getConnection();

                    StanzaListener stanzaListener = new StanzaListener() {

                        @Override
                        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                            // Removes itself on the first reply with the matching id, so it
                            // handles exactly one response. A reply that is not a result
                            // `ConferenceConfigPacket` posts nothing.
                            connection.removeAsyncStanzaListener(this);
                            final IQ iq = (IQ) packet;
                            Message message = new Message();
                            if (IQ.Type.result.equals(iq.getType())
                                    && iq instanceof ConferenceConfigPacket) {
                                ConferenceConfigPacket conferenceConfigPacket = (ConferenceConfigPacket) iq;
                                message.what = RESULT_CONFIG_OK;
                                message.obj = conferenceConfigPacket;
                                mBaseHandler.sendMessage(message);
                            }
                        }
                    };
                    // The listener is added before the stanza is sent, so a quick reply cannot
                    // arrive before anyone listens for it.
                    connection.addAsyncStanzaListener(stanzaListener, new StanzaIdFilter(configPacket));
                    connection.sendStanza(configPacket);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = NET_Exception;
                    message.obj = "网络连接异常,请检查!";
                    mBaseHandler.sendMessage(message);
                }
            }
        };
        ThreadPools.executor.execute(run);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Rebuilds both person lists from `groupMembers`, reading the database only when the
        // in-memory list is empty. Each member is resolved to a `PersonInfo` from the local table
        // or through `CommonUtils.loadPersonInfo`. The preview size then depends on type and role.
        // For flag 2 the preview is reordered around the owner and the admin count is shown.
        subPersonInfos.clear();
        personInfos.clear();

        // ---展示前8个成员---
        if (groupMembers == null || groupMembers.size() == 0) {
            // ---获取群/讨论组的成员集合---
            try {
                // A failed lookup leaves `groupMembers` as it was, and the empty branch below then
                // shows the loading dialog.
                groupMembers = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupMembById(groupJid);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        if (groupMembers != null && groupMembers.size() != 0) {
            setDeleteView();
            groupPreofiles.clear();
            for (int i = 0; i < groupMembers.size(); i++) {
                GroupMember groupMember = groupMembers.get(i);
                PersonInfo personInfo = null;
                try {
                    personInfo = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getPersonInfoByJid(groupMember.getMemberJid());
                    if (personInfo == null) {
                        personInfo = CommonUtils.loadPersonInfo(groupMember.getMemberJid());
                    }
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
                // Unresolved persons and persons of type 1 are left out of both lists and of
                // `groupPreofiles`.
                if (personInfo == null || personInfo.getType() == 1)
                    continue;
                groupPreofiles.add(String.valueOf((personInfo.getProfileId())));

                // For flag 0 and 2 an owner is put at index 0 and everyone else is appended; flag
                // 1 keeps database order. The `contains` checks rely on `PersonInfo.equals` to
                // drop repeated people.
                if (flag != 1) {//调整排序，群主排在最前
                    GroupMember grp = null;
                    try {
                        grp = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(String.valueOf(personInfo.getJid()), groupJid);
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                    if (grp != null) {
                        String affiliation = grp.getAffiliation();
                        affiliation = affiliation == null ? "" : affiliation;
                        if ("owner".equals(affiliation)) {
                            if (!personInfos.contains(personInfo))
                                personInfos.add(0, personInfo);
                        } else {
                            if (!personInfos.contains(personInfo))
                                personInfos.add(personInfo);
                        }
                    } else {
                        if (!personInfos.contains(personInfo))
                            personInfos.add(personInfo);
                    }
                } else {
                    if (!personInfos.contains(personInfo))
                        personInfos.add(personInfo);
                }
            }
        } else {
            // No members yet: the dialog stays until a later `initData` with an existing adapter
            // dismisses it.
            loadProgressDialog(getString(R.string.xlistview_header_hint_loading), false);
        }

        if (personInfos != null && personInfos.size() != 0) {
            // A discussion group shows 8 member cells when the user cannot add people, and 7 when
            // an add marker will be put first below. For example, 10 members and an owner give 7
            // people plus the marker, so 8 cells. A non-owner with invite 0 gets 8 people and no
            // marker.
            if (flag == 0) {//讨论组7或者8个位
                if (personInfos.size() > 7) {
                    if (!isOwner && (groupConfigEntity == null || groupConfigEntity.getInvite() != 1)) {
                        subPersonInfos.addAll(personInfos.subList(0, 8));
                    } else {
                        subPersonInfos.addAll(personInfos.subList(0, 7));
                    }
                } else {
                    subPersonInfos.addAll(personInfos);
                }
            } else if (flag == 2) {//7个位
                if (personInfos.size() > 7) {
                    subPersonInfos.addAll(personInfos.subList(0, 7));
                } else {
                    subPersonInfos.addAll(personInfos);
                }
            } else {
                if (personInfos.size() > 8) {//群8个位
                    subPersonInfos.addAll(personInfos.subList(0, 8));
                } else {
                    subPersonInfos.addAll(personInfos);
                }
            }
        }

        // The single `|` evaluates both sides, which gives the same result as `||` here. A marker
        // `PersonInfo` named "last_position" goes to index 0 of both lists when invite is 1 or the
        // user is the owner. Later code in this method looks for this marker by name.
        if (((flag == 0) | (flag == 1))) {
            if ((groupConfigEntity != null && groupConfigEntity.getInvite() == 1) || isOwner) {
                PersonInfo personInfo = new PersonInfo();
                personInfo.setName("last_position");
                subPersonInfos.add(0, personInfo);
                personInfos.add(0, personInfo);
            }
        }
        if (flag == 2) {
            PersonInfo personInfo = new PersonInfo();
            personInfo.setName("last_position");
            subPersonInfos.add(0, personInfo);
            personInfos.add(0, personInfo);
        }

        // The size includes any marker. For example, 8 people plus the marker gives 9, so the
        // expand arrow shows.
        if (personInfos.size() <= 8) {
            // ---隐藏箭头图标---
            iv_down_ic.setVisibility(View.GONE);
        } else {
            iv_down_ic.setVisibility(View.VISIBLE);
        }
        // Only the first call creates the adapter, bound to `subPersonInfos`. Later calls just
        // refresh it and close the dialog from the empty-member path.
        if (adapter == null) {
            adapter = new PhotoGridViewAdapter(GroupSettingActivity.this, subPersonInfos, imageLoader, groupJid, flag);
            gv_group_setting.setAdapter(adapter);
        } else {
            dismissProgressDialog();
            adapter.notifyDataSetChanged();
        }
        // Group-only reordering of the preview. After sorting with `AffiliationComparator`, the
        // owner is taken out and put back at index 1, right after the first entry. If the first
        // entry is not the marker, the two are swapped so the owner leads. Admins are counted over
        // the full list.
        if (flag == 2) {
            try {
                Collections.sort(subPersonInfos, new AffiliationComparator(groupJid));
                int i = 0;
                Log.i("zhangsan", "第 " + i + " 遍调用");
                PersonInfo personInfo2 = null;
                if (subPersonInfos != null && subPersonInfos.size() > 0) {
                    int size = subPersonInfos.size();
                    int j = 0;
                    // 使用iterator自己的remove方法删除
                    Iterator<PersonInfo> iterator = subPersonInfos.iterator();
                    while (iterator.hasNext()) {
                        PersonInfo personInfo = iterator.next();
                        // One database lookup is made per preview entry, including the marker, to
                        // read each affiliation.
                        GroupMember grp = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(String.valueOf(personInfo.getJid()), groupJid);
                        if (grp != null) {
                            String affiliation = grp.getAffiliation();
                            Log.i("zhangsan", "第 " + (j++) + " 成员在该群组中的角色: " + affiliation);
                            boolean isAdmin = "admin".equals(affiliation);
                            if ("owner".equals(affiliation)) {
                                personInfo2 = personInfo;
                                // Removing through the iterator avoids a
                                // `ConcurrentModificationException` while walking the same list.
                                iterator.remove();
                            }
                        }
                    }
                    int administratorNum = 0;// ---管理员计算数量---
                    Iterator<PersonInfo> personsIterator = personInfos.iterator();
                    while (personsIterator.hasNext()) {
                        PersonInfo personInfo = personsIterator.next();
                        GroupMember grp = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(String.valueOf(personInfo.getJid()), groupJid);
                        if (grp != null) {
                            String affiliation = grp.getAffiliation();
                            boolean isAdmin = "admin".equals(affiliation);
                            if (isAdmin) {
                                administratorNum++;
                            }
                        }
                    }
                    if (flag == 2) {
                        // Shown as the admin count over five; two admins display "2/5".
                        tv_owner_ratio.setText(administratorNum + "/5");
                    }
                    if (flag == 2) {
                        if (personInfo2 != null)
                            subPersonInfos.add(1, personInfo2);
                    }
                    if (!("last_position".equals(subPersonInfos.get(0).getName()))) {
                        if (personInfo2 != null && subPersonInfos != null && subPersonInfos.size() > 1)
                            Collections.swap(subPersonInfos, 0, 1);
                    }
                }
            } catch (UnloginException | AccountException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置群/讨论组是否要解散
     */
    private void setDeleteView() {
        // Sets the exit button, delete row and management rows from the user's role for the
        // current type. Plain groups hide exit and delete. For flag 2, owners get every management
        // row and the dissolve label, admins get delete and verification, and members get neither.
        // For flag 0, only the owner keeps the add and history controls. It then syncs the notice
        // switch and posts `SHOW_GROUP_MSG` for the avatar.
        if (flag == 1) {
            btn_out.setVisibility(View.GONE);
            activity_group_setting_delete.setVisibility(View.GONE);
        } else if (flag == 2) {
            btn_out.setVisibility(View.VISIBLE);
            try {
                // The role is read again here because it may have changed since `initView`, for
                // example after `SHOW_MINE_INFO_CHANGE`.
                GroupMember grp = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(String.valueOf(MainApplication.currentPerson.getJid()), groupJid);
                if (grp != null) {
                    String affiliation = grp.getAffiliation();
                    isOwner = "owner".equals((affiliation == null ? "" : affiliation));
                    isManager = "admin".equals((affiliation == null ? "" : affiliation));
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
            if (isOwner) {//群主显示全部管理功能
                activity_group_setting_delete.setVisibility(View.VISIBLE);
                displayGroupItem();
                btn_out.setText("解散该群");
                iv_right.setVisibility(View.VISIBLE);
                iv_head_right.setVisibility(View.VISIBLE);
            } else if (isManager) {
                activity_group_setting_delete.setVisibility(View.VISIBLE);
                rl_group_verify_add.setVisibility(View.VISIBLE);
                btn_out.setText("退出该群");
                iv_right.setVisibility(View.VISIBLE);
                iv_head_right.setVisibility(View.VISIBLE);
            } else {
                hideGroupItem();
                btn_out.setText("退出该群");
            }

        } else if (flag == 0) {
            btn_out.setVisibility(View.VISIBLE);
            GroupMember grp = null;
            try {
                grp = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(String.valueOf(MainApplication.currentPerson.getJid()), groupJid);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
            // With no own member row, `isOwner` keeps its earlier value, and the visibility below
            // follows that value.
            if (grp != null) {
                String affiliation = grp.getAffiliation();
                affiliation = affiliation == null ? "" : affiliation;
                isOwner = "owner".equals(affiliation);
                rl_group_add.setVisibility(View.VISIBLE);
                iv_right.setVisibility(View.VISIBLE);
                iv_head_right.setVisibility(View.VISIBLE);
                ib_mine_add.setVisibility(View.VISIBLE);
                ib_new_people.setVisibility(View.VISIBLE);
            }
            if (!isOwner) {
                rl_group_add.setVisibility(View.GONE);
                activity_group_setting_delete.setVisibility(View.GONE);
                activity_group_setting_name_text.setText(groupName);
                iv_right.setVisibility(View.GONE);
                iv_head_right.setVisibility(View.GONE);
                ib_mine_add.setVisibility(View.GONE);
                ib_new_people.setVisibility(View.GONE);
            }
        }
        // Same mapping as `SHOW_NOTICE_CHANGE`: `is_notice_msg` true shows `mine_close`.
        if (is_notice_msg) {
            ib_mine_new_msg.setBackgroundResource(R.drawable.mine_close);
        } else
            ib_mine_new_msg.setBackgroundResource(R.drawable.mine_open);
        mBaseHandler.sendEmptyMessage(SHOW_GROUP_MSG);
    }

    /**
     * Any result other than `RESULT_OK`, such as a cancelled picker, is dropped before the switch.
     * Each case ends in an avatar update, a member reload or the next step of the photo flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case Head_WITH_DATA:
                // The preset avatar screen returns "headUrl". It is shown at once and, when a
                // configuration is held, saved through `updataGroupData`.
                headUrl = data.getStringExtra("headUrl");
                Log.i("zhangsan", "头像的avatarUrl = " + headUrl);
                if (!CommonUtils.isBlank(headUrl)) {
                    imageLoader.displayImage(headUrl, iv_msg_update_head, CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
                    if (groupConfigEntity != null) {
                        groupConfigEntity.setAvatar(headUrl);
                        groupInfo.setIconUrl(headUrl);
                        updataGroupData(groupConfigEntity);
                    }
                }
                // The URL is wrapped in an XML CDATA section before it goes into the configuration
                // packet, so characters such as & are read as plain text. The avatar is the third
                // argument; the nulls leave the other fields unset.
                updateGroupConfig(groupJid, null, "<![CDATA[" + headUrl + "]]>", null, null, null);
                break;

            case SET_OWNER://指定管理员设置
                Log.i("zhangsan", data.getStringExtra("admin_ok"));
                // The member list is reloaded through the handler after admins change. The
                // `notifyDataSetChanged` call redraws the current data in the meantime.
                CommonUtils.loadGroupMembers(personInfos, groupJid, mContext, mBaseHandler);
                adapter.notifyDataSetChanged();
                break;

            case TRANSFER_OWNER://转让群主
                Log.i("zhangsan", "转让群主设置返回: " + data.getStringExtra("transfer"));
                // After a transfer the user is no longer the owner, so the owner-only rows are
                // hidden right away.
                hideGroupItem();
                CommonUtils.loadGroupMembers(personInfos, groupJid, mContext, mBaseHandler);
                adapter.notifyDataSetChanged();
                break;

            case CAMERA_WITH_DATA://拍照跳到此处询问是否剪切照片
                if (!CommonUtils.isExternalStorageMounted()) {
                    mToast.show("请插入SD卡!");
                    return;
                }
                // This is the same file that `doTakePhoto` told the camera to write.
                File imgUri = new File(CommonUtils.getStarDir("/image_files/"), "starNewHead.jpg");
                Uri avatarUrl;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    avatarUrl = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", imgUri);
                } else {
                    avatarUrl = Uri.fromFile(imgUri);
                }
                Log.i("zhangsan", "拍照的图片 avatarUrl = " + avatarUrl);
                if (avatarUrl != null) {
                    doCropPhoto(avatarUrl);
                }
                break;

            // 相册返回
            case PHOTO_PICKED_WITH_DATA:
                // The gallery returns a content URI in the result Intent, and it goes straight to
                // cropping.
                Uri uri_fromLocal = data.getData();
                doCropPhoto(uri_fromLocal);
                break;
            case REQUEST_CODE_CROP:  // 保存 + 上传图片
                // The crop activity wrote its output to `imageUri`, which `getCropImageIntent` set
                // before launching it. The bitmap is decoded, saved to the local head file and
                // shown. The URI is then uploaded, and only a successful upload stores the server
                // URL and sends it to the server as the avatar.
                if (imageUri != null) {
                    LogUtil.debug("fill", "imageUri-->" + imageUri.toString());
                    head = decodeUriAsBitmap(imageUri);
                    setPicToView(head);
                    headUrl = imageUri.toString();
                    if (!CommonUtils.isBlank(headUrl)) {
                        imageLoader.displayImage(headUrl, iv_msg_update_head, CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
                        if (groupConfigEntity != null) {
                            groupInfo.setIconUrl(headUrl);
                        }
                    }
                    // The upload reads from the crop output URI, not from the file that
                    // `setPicToView` just wrote.
                    FileUploader.upload(GeneralManager.getFileServer(), imageUri == null ? "" : imageUri.toString(), FileManager.DirType.im, MainApplication.currentPerson.getProfileId() + "", -1, new FileUploader.UploadCallback() {
                        @Override
                        public void onResult(boolean status, String result, int type) {
                            Log.i("zhangsan", "status = " + status + " ,resultInfo = " + result + " ,type = " + type);
                            if (status) {
                                headUrl = result;
                                if (groupConfigEntity != null) {
                                    groupConfigEntity.setAvatar(result);
                                    updataGroupData(groupConfigEntity);
                                }
                                groupInfo.setIconUrl(result);
                                result = "<![CDATA[" + result + "]]>";
                                updateGroupConfig(groupJid, null, result, null, null, null);
                            }
                            // On failure, the text that the uploader returned in `result` is shown
                            // as the toast.
                            mToast.show(status ? "上传头像成功" : result);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 保存群配置消息更新界面
     *
     * @param groupConfigEntity
     */
    private void updataGroupData(GroupConfigEntity groupConfigEntity) {
        // Sends the whole configuration through `InteractService`. On success, `SET_ADD_AND_LOOK`
        // saves the cache and refreshes the switches. Whatever the status, the matching entry in
        // `GroupFragment`'s static list, found with `GroupInfo.equals`, gets the current
        // `headUrl`, and that fragment is told to redraw.
        InteractService.setGroupConfig(groupJid, groupConfigEntity, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean status, Object result) {
                if (status) {
                    mBaseHandler.sendEmptyMessage(SET_ADD_AND_LOOK);
                }
                int i = GroupFragment.groupInfos.indexOf(groupInfo);
                if (i != -1) {
                    GroupFragment.groupInfos.get(i).setIconUrl(headUrl);
                    if (GroupFragment.mBaseHandler != null) GroupFragment.mBaseHandler.sendEmptyMessage(GroupFragment.OTHER_SHOW_GROUP_SUCESS);
                }
            }
        });

    }


    /**
     * A second tap soon after the first is ignored, so one tap cannot start the same screen or
     * request twice. The view id then selects the action; several actions also send an analytics
     * event.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {

            case R.id.rl_update_head:
                // The discussion owner goes straight to the preset avatar screen. For flag 2, an
                // owner or admin picks in a dialog between camera, gallery and presets. Other
                // users get no reaction.
                if (isOwner && flag == 0) {//讨论组
                    MobclickAgent.onEvent(mContext, "DisscussionSettingAvatar");
                    Intent intent = new Intent(mContext, HeadSelectActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("headUrl", CommonUtils.isBlank(headUrl) ? "" : headUrl);
                    startActivityForResult(intent, Head_WITH_DATA);
                    CommonUtils.overrideSlideIn(mContext);
                } else if (flag == 2 && (isOwner || isManager)) {//创建者或是管理者
                    DialogUtil.showHeadSelectDialog(mContext, "", "", "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                // From Android 6, camera and storage permissions are checked at
                                // run time. If any is missing, they are requested with code 812
                                // and the camera is not opened on this tap.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断是否小于6.0 高于的话手动申请，否则默认赋予
                                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                    PermissionsChecker checker = new PermissionsChecker(mContext);
                                    if (checker.lacksPermissions(permissions)) { // 请求权限

                                        requestPermissions(permissions, 812);
                                        return;
                                    }
                                }
                                doTakePhoto();// 用户点击了从照相机获取
                            } else {
                                mToast.show("没有SD卡");
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The gallery needs only the storage permissions; missing ones are
                            // requested with code 817, and the picker does not open on this tap.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断是否小于6.0 高于的话手动申请，否则默认赋予
                                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                PermissionsChecker checker = new PermissionsChecker(mContext);
                                if (checker.lacksPermissions(permissions)) { // 请求权限

                                    requestPermissions(permissions, 817);
                                    return;
                                }
                            }
                            doPickPhotoFromGallery();// 从相册中去获取
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            intent.setClass(mContext, HeadSelectActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("headUrl", CommonUtils.isBlank(headUrl) ? "" : headUrl);
                            startActivityForResult(intent, Head_WITH_DATA);
                            CommonUtils.overrideSlideIn(mContext);
                        }
                    });
                }
                break;
            case R.id.btn_out:
                Map<String, String> umMap;
                // Flags 0 and 1 use the same leave flow. It is skipped when offline or when no
                // members are loaded. The user's own row comes from the loaded list or from the
                // database. An owner names the first other member as the new owner. Success closes
                // this screen and the open chat screens. Flag 2 uses `processExitGroup` instead.
                if (flag == 0) {
                    umMap = new HashMap<>();
                    DialogUtil.showStandardDialog(getString(R.string.setting_group_important_msg), getString(R.string.setting_group_out_discussion), getString(R.string.setting_group_out), mContext, new DialogUtil.ButtonCallback() {

                        @Override
                        public void sure() {
                            umMap.put("action", "确定");
                            MobclickAgent.onEvent(mContext, "DisscussionSettingWithdraw", umMap);

                            if (MainApplication.screenFlag == 0) {
                                mToast.show(getString(R.string.no_net_notice));
                                return;
                            }
                            if (groupMembers == null || groupMembers.size() <= 0)
                                return;
                            GroupMember newGroupMember = new GroupMember();
                            newGroupMember.setMemberJid(GeneralManager.getUserJid());
                            newGroupMember.setGroupJid(groupJid);
                            String newOwnerjid = "";
                            int indextemp = groupMembers.indexOf(newGroupMember);
                            if (indextemp != -1) {
                                newGroupMember = groupMembers.get(indextemp);
                            }else{
                                try {
                                    newGroupMember = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(GeneralManager.getUserJid(), groupJid);
                                } catch (UnloginException e) {
                                    e.printStackTrace();
                                } catch (AccountException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (newGroupMember == null)
                                return;
                            // This local `isOwner` shadows the field and is based only on the
                            // member row just found.
                            boolean isOwner = TextUtils.equals(newGroupMember.getAffiliation(), "owner");

                            if (isOwner) {
                                GroupMember newgrpInfo = null;
                                for (GroupMember memb : groupMembers) {
                                    if (newGroupMember.getMemberJid().equals(memb.getMemberJid())) {

                                    } else {
                                        newgrpInfo = memb;
                                        break;
                                    }
                                }
                                // For example, members [me (owner), B, C] give B as the new owner.
                                // An owner alone in the group passes their own JID.
                                newOwnerjid = (newgrpInfo != null ? newgrpInfo.getMemberJid() : newGroupMember.getMemberJid());
                            }

                            loadProgressDialog("正在退出讨论组", false);
                            groupChatsManager.exitMultiUserChat(groupInfo.getJid(), newOwnerjid, isOwner, new GroupChatsManager.GroupOperateListener() {
                                @Override
                                public void onGroupOperateResult(boolean isSuccess, final String msg) {
                                    dismissProgressDialog();
                                    if (isSuccess) {
                                        finish();
                                        MainApplication.finishChatActivities();
                                        CommonUtils.overrideSlideLeft(mContext);
                                        mToast.show("退出成功！");
                                    } else {
                                        mToast.show("退出失败！");
                                    }
                                }

                            });

                        }

                        @Override
                        public void cancel() {
                            umMap.put("action", "取消");
                            MobclickAgent.onEvent(mContext, "DisscussionSettingWithdraw", umMap);
                        }
                    });
                } else if (flag == 1) {
                    umMap = new HashMap();
                    DialogUtil.showStandardDialog(getString(R.string.setting_group_important_msg), getString(R.string.setting_group_out_discussion), getString(R.string.setting_group_out), mContext, new DialogUtil.ButtonCallback() {

                        @Override
                        public void sure() {
                            umMap.put("action", "确定");
                            MobclickAgent.onEvent(mContext, "DisscussionSettingWithdraw", umMap);

                            if (MainApplication.screenFlag == 0) {
                                mToast.show(getString(R.string.no_net_notice));
                                return;
                            }
                            if (groupMembers == null || groupMembers.size() <= 0)
                                return;
                            GroupMember newGroupMember = new GroupMember();
                            newGroupMember.setMemberJid(GeneralManager.getUserJid());
                            newGroupMember.setGroupJid(groupJid);
                            String newOwnerjid = "";
                            int indextemp = groupMembers.indexOf(newGroupMember);
                            if (indextemp != -1) {
                                newGroupMember = groupMembers.get(indextemp);
                            }else{
                                try {
                                    newGroupMember = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(GeneralManager.getUserJid(), groupJid);
                                } catch (UnloginException e) {
                                    e.printStackTrace();
                                } catch (AccountException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (newGroupMember == null)
                                return;
                            boolean isOwner = TextUtils.equals(newGroupMember.getAffiliation(), "owner");

                            if (isOwner) {
                                GroupMember newgrpInfo = null;
                                for (GroupMember memb : groupMembers) {
                                    if (newGroupMember.getMemberJid().equals(memb.getMemberJid())) {

                                    } else {
                                        newgrpInfo = memb;
                                        break;
                                    }
                                }
                                newOwnerjid = (newgrpInfo != null ? newgrpInfo.getMemberJid() : newGroupMember.getMemberJid());
                            }

                            loadProgressDialog("正在退出讨论组", false);
                            groupChatsManager.exitMultiUserChat(groupInfo.getJid(), newOwnerjid, isOwner, new GroupChatsManager.GroupOperateListener() {
                                @Override
                                public void onGroupOperateResult(boolean isSuccess, final String msg) {
                                    dismissProgressDialog();
                                    if (isSuccess) {
                                        finish();
                                        MainApplication.finishChatActivities();
                                        CommonUtils.overrideSlideLeft(mContext);
                                        mToast.show("退出成功！");
                                    } else {
                                        mToast.show("退出失败！");
                                    }
                                }

                            });

                        }

                        @Override
                        public void cancel() {
                            umMap.put("action", "取消");
                            MobclickAgent.onEvent(mContext, "DisscussionSettingWithdraw", umMap);
                        }
                    });
                } else if (flag == 2) {
                    processExitGroup();
                }
                break;
            case R.id.ib_mine_add://开启允许添加群成员
                MobclickAgent.onEvent(mContext, "DisscussionSettingAddPermission");
                if (groupConfigEntity != null) {
                    // This local `flag` shadows the field. Invite 0 becomes 1, and any other
                    // value, including -1, becomes 0. The change is then sent to the server; the
                    // switch updates only through `SET_ADD_AND_LOOK` on success.
                    int flag = groupConfigEntity.getInvite() == 0 ? 1 : 0;
                    groupConfigEntity.setInvite(flag);
                    updataGroupData(groupConfigEntity);//发送服务器
                }
                break;
            case R.id.ib_new_people:
                MobclickAgent.onEvent(mContext, "DisscussionSettingViewHistory");
                if (groupConfigEntity != null) {
                    // Same toggle for privacy: 0 becomes 1, anything else becomes 0, and it is
                    // then sent to the server.
                    int flag = groupConfigEntity.getPrivacy() == 0 ? 1 : 0;
                    groupConfigEntity.setPrivacy(flag);
                    updataGroupData(groupConfigEntity);//发送服务器
                }
                break;
            case R.id.ll_down_item:
                if (personInfos == null || adapter == null) {
                    return;
                }
                // Switches the adapter between the preview list and the full list, and turns the
                // arrow to match.
                if (isShow) {

                    isShow = false;
                    adapter.setData(subPersonInfos);
                    adapter.notifyDataSetChanged();
                    iv_down_ic.setImageDrawable(resource.getDrawable(R.drawable.group_down_ic));
                } else {

                    isShow = true;
                    adapter.setData(personInfos);
                    adapter.notifyDataSetChanged();
                    iv_down_ic.setImageDrawable(resource.getDrawable(R.drawable.group_top_ic));
                }
                break;
            case R.id.rl_update_group_name:
                // Owners of either type, and admins of a flag 2 group, can rename; anyone else
                // gets no reaction.
                if ((isOwner || (flag == 2 && isManager))) {//不是群主或管理员则不处理
                    MobclickAgent.onEvent(mContext, "DisscussionSettingName");
                    Intent intent = new Intent(GroupSettingActivity.this,
                            UpdateGroupNameActvity.class);
                    intent.putExtra("groupInfo", groupInfo);
                    intent.putExtra("flag", flag);
                    startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }

                break;
            case R.id.tv_search_content://查找聊天内容
                if (flag == 1) {
                    MobclickAgent.onEvent(mContext, "GroupSettingHistoryChat");
                } else if (flag == 2) {
                    MobclickAgent.onEvent(mContext, "DisscussionSettingHistoryChat");
                }
                Intent historyIntent = new Intent(this, ChatHistoryActivity.class);
                historyIntent.putExtra("type", 1);
                historyIntent.putExtra("chatEntity", chatEntity);
                startActivity(historyIntent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.tv_search_file://查找文件
                if (flag == 1) {
                    MobclickAgent.onEvent(mContext, "GroupSettingHistoryFile");
                } else if (flag == 2) {
                    MobclickAgent.onEvent(mContext, "DisscussionSettingHistoryFile");
                }
                Intent intent = new Intent(this, ChatSearchActivity.class);
                intent.putExtra("title", getString(R.string.history_file));
                intent.putExtra("msgType", ChatMsg.ChatMsgType.FILE.getType());
                intent.putExtra("chatEntity", chatEntity);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.tv_search_meeting://查找会议
                if (flag == 1) {
                    MobclickAgent.onEvent(mContext, "GroupSettingHistoryMetting");
                } else if (flag == 2) {
                    MobclickAgent.onEvent(mContext, "DisscussionSettingHistoryMetting");
                }
                // Meeting search only shows a "coming soon" toast after logging the event.
                mToast.show("功能开发中，敬请期待！");
                break;

            case R.id.activity_group_setting_delete:
                MobclickAgent.onEvent(mContext, "DisscussionSettingDelete");
                Intent delIntent = new Intent(mContext, DeleteMemberActivity.class);
                // The full list is passed, so the delete screen also receives the "last_position"
                // marker when it is present.
                delIntent.putExtra("orgMembSumInfos", (Serializable) personInfos);
                delIntent.putExtra("groupJid", groupJid);
                delIntent.putExtra("flag", flag);
                startActivity(delIntent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.ib_mine_new_msg: {
                if (flag == 1) {
                    MobclickAgent.onEvent(mContext, "GroupSettingMsgNotice");
                } else if (flag == 2) {
                    MobclickAgent.onEvent(mContext, "DisscussionSettingMsgNotice");
                }
                LogUtil.debug("testtt", "onclick   ib_mine_new_msg");
                // The new state is worked out first and saved to `is_notice_msg` only after the
                // server accepts it. A failure leaves the switch as it was and shows a toast.
                final boolean tempFlag = !is_notice_msg;
                //开启消息免打扰，修改本地数据库，放入管理器，修改按钮背景
                MembGroupConfigEntity membGroupConfigEntity = new MembGroupConfigEntity();
                membGroupConfigEntity.setGroupJId(groupJid);
                membGroupConfigEntity.setNotice(tempFlag ? 1 : 0);
                InteractService.setGroupSettingInfo(membGroupConfigEntity, groupJid, tempFlag, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean status, Object result) {
                        if (status) {
                            is_notice_msg = tempFlag;
                            mBaseHandler.sendEmptyMessage(SHOW_NOTICE_CHANGE);
                        } else {
                            mToast.show("更改失败");
                        }
                    }
                });
                break;
            }
            case R.id.activity_group_setting_qrcode:
                intent = new Intent(this, QrcodeDiscussionActivity.class);
                intent.putExtra("groupInfo", groupInfo);
                intent.putExtra("flag", flag);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.ib_mine_top: {
                if (flag == 1) {
                    MobclickAgent.onEvent(mContext, "GroupSettingTop");
                } else if (flag == 2) {
                    MobclickAgent.onEvent(mContext, "DisscussionSettingTop");
                }
                //切换置顶
                weight = Math.abs(weight - 1);
                // `weight` was flipped just above by `Math.abs(weight - 1)`: 1 becomes 0 and 0
                // becomes 1. The switch is redrawn, and the pin list in preferences is then
                // updated.
                if (weight == 0)
                    ib_mine_top.setBackgroundResource(R.drawable.mine_close);
                else
                    ib_mine_top.setBackgroundResource(R.drawable.mine_open);

                setChatSettingConfig();
                break;
            }
            case R.id.rl_setting_owner:
                intent = new Intent();
                intent.putExtra("personInfos", (Serializable) personInfos);
                intent.putExtra("groupJid", groupJid);
                intent.setClass(mContext, AdminSetActivity.class);
                startActivityForResult(intent, SET_OWNER);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.ib_mine_verify_add://是否开启验证
                // The icon and flag change before the request is sent. The sixth argument is
                // needaudit: "0" turns verification off and "1" turns it on.
                if (is_verify_add) {//开启，点击则关闭
                    ib_mine_verify_add.setImageResource(R.drawable.mine_close);
                    is_verify_add = false;
                    updateGroupConfig(groupJid, null, null, null, null, "0");
                } else {
                    ib_mine_verify_add.setImageResource(R.drawable.mine_open);
                    is_verify_add = true;
                    updateGroupConfig(groupJid, null, null, null, null, "1");
                }
                break;
            case R.id.rl_transfer_group:
                intent = new Intent();
                intent.putExtra("groupjid", groupJid);
                intent.setClass(mContext, TransferGroupActivity.class);
                startActivityForResult(intent, TRANSFER_OWNER);
                CommonUtils.overrideSlideIn(mContext);
                break;
        }
    }

    /**
     * 发送请求修改群配置信息
     *
     * @param avatarUrl
     * @param subject
     */
    private void updateGroupConfig(final String groupJid, final String subject, final String avatarUrl, final String doInvite, final String havePrivacy, final String needaudit) {
        // Any null argument leaves that field unset in the request. Non-null invite, privacy and
        // needaudit values are parsed as integers. Offline, only a toast is shown. Otherwise a
        // background thread sends an IQ set and listens for the one reply with the same stanza id.
        // An error carrying an `ErrorPacket` shows its description through `RESULT_FAILED`, and a
        // result reply changes nothing on screen.
        if (MainApplication.screenFlag == 0) {
            mToast.show("网络不给力,请检查!");
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {
                    GroupConfigEntity configEntity = new GroupConfigEntity();
                    configEntity.setGroupJId(groupJid);
                    configEntity.setSubject(subject);
                    configEntity.setAvatar(avatarUrl);
                    if (havePrivacy != null)
                        configEntity.setPrivacy(Integer.parseInt(havePrivacy));
                    if (doInvite != null)
                        configEntity.setInvite(Integer.parseInt(doInvite));
                    if (needaudit != null)
                        configEntity.setNeedaudit(Integer.parseInt(needaudit));
                    final ConferenceConfigPacket configPacket = new ConferenceConfigPacket(IQ.Type.set, configEntity, GeneralManager.getServiceGroupName(), "");
                    final UXMPPTCPConnection connection = GeneralManager.getInstance().getConnection();


                    StanzaListener stanzaListener = new StanzaListener() {

                        @Override
                        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                            connection.removeAsyncStanzaListener(this);

                            final IQ iq = (IQ) packet;
                            Message message = new Message();
                            if (IQ.Type.error.equals(iq.getType())) {
                                if (iq.getError() instanceof ErrorPacket) {
                                    ErrorPacket ep = (ErrorPacket) iq.getError();
                                    String errInfo = ep.getDesp();
                                    message.what = RESULT_FAILED;
                                    message.obj = errInfo;
                                    mBaseHandler.sendMessage(message);
                                }
                            } else if (IQ.Type.result.equals(iq.getType())
                                    && iq instanceof ConferenceConfigPacket) {

                                ConferenceConfigPacket conferenceConfigPacket = (ConferenceConfigPacket) iq;

                            }
                        }
                    };
                    // The listener is registered before sending so the reply cannot be missed.
                    connection.addAsyncStanzaListener(stanzaListener, new StanzaIdFilter(configPacket));
                    connection.sendStanza(configPacket);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = NET_Exception;
                    message.obj = "网络连接异常,请检查!";
                    mBaseHandler.sendMessage(message);
                }
            }
        };
        ThreadPools.executor.execute(r);
    }

    /**
     * 处理退出当前群的逻辑
     */
    private void processExitGroup() {
        // The dialog text depends on the `isOwner` field, with dissolve wording for owners. On
        // confirm, ownership is decided again from the member row. Members leave through
        // `exitMultiUserChat`. An owner deletes the room instead, and the outcome comes back to
        // `handleBaseMessage` as message 0 or 1.
        Map<String, String> umMap = new HashMap<String, String>();
        DialogUtil.showCommonDialog(isOwner ? "解散后,该群的信息将被清空,且不可恢复。" : "您确定要退出群吗？", "确定", "取消", mContext, new DialogUtil.SureCancelCallback() {
            @Override
            public void sure() {
                umMap.put("action", "确定");
                MobclickAgent.onEvent(mContext, "DisscussionSettingWithdraw", umMap);

                if (MainApplication.screenFlag == 0) {
                    mToast.show(getString(R.string.no_net_notice));
                    return;
                }
                if (groupMembers == null || groupMembers.size() <= 0)
                    return;
                GroupMember newGroupMember = new GroupMember();
                newGroupMember.setMemberJid(GeneralManager.getUserJid());
                newGroupMember.setGroupJid(groupJid);
                String newOwnerjid = "";
                int indextemp = groupMembers.indexOf(newGroupMember);
                if (indextemp != -1) {
                    newGroupMember = groupMembers.get(indextemp);
                }else{
                    try {
                        newGroupMember = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(GeneralManager.getUserJid(), groupJid);
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
                if (newGroupMember == null)
                    return;
                // This local `isOwner` shadows the field; it alone chooses between leaving and
                // deleting below.
                boolean isOwner = TextUtils.equals(newGroupMember.getAffiliation(), "owner");

                if (isOwner) {
                    GroupMember newgrpInfo = null;
                    for (GroupMember memb : groupMembers) {
                        if (newGroupMember.getMemberJid().equals(memb.getMemberJid())) {

                        } else {
                            newgrpInfo = memb;
                            break;
                        }
                    }
                    newOwnerjid = (newgrpInfo != null ? newgrpInfo.getMemberJid() : newGroupMember.getMemberJid());
                }

                loadProgressDialog("正在退出" + (flag == 0 ? group1 : group2), false);
                if (!isOwner) {
                    groupChatsManager.exitMultiUserChat(groupInfo.getJid(), newOwnerjid, isOwner, new GroupChatsManager.GroupOperateListener() {
                        @Override
                        public void onGroupOperateResult(boolean isSuccess, final String msg) {
                            dismissProgressDialog();
                            if (isSuccess) {
                                finish();
                                MainApplication.finishChatActivities();
                                CommonUtils.overrideSlideLeft(mContext);
                                mToast.show("退出成功！");
                            } else {
                                mToast.show("退出失败！");
                            }
                        }

                    });
                } else {
                    // Deletion reports through `mBaseHandler`: code 0 closes the screens with a
                    // success toast, and code 1 shows a failure toast.
                    groupChatsManager.deleteRoom(GeneralManager.getInstance().getConnection(), groupInfo.getJid(), mBaseHandler);
                }
            }

            @Override
            public void cancel() {
                umMap.put("action", "取消");
                MobclickAgent.onEvent(mContext, "DisscussionSettingWithdraw", umMap);
            }
        });
    }


    /**
     * 拍照获取头像
     */
    protected void doTakePhoto() {
        // The camera writes a full-size photo to a fixed file, which the `CAMERA_WITH_DATA` result
        // reads again. On API 24 and above the file is shared through a `FileProvider` content
        // URI. The authority, the package name plus ".fileprovider", has to match the provider
        // declared for the app.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgUri = new File(CommonUtils.getStarDir("/image_files/"), "starNewHead.jpg");
        imgUri.getParentFile().mkdirs();// the camera writes into this folder: it must exist
        Uri cameraUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            cameraUri = FileProvider.getUriForFile(mContext, getPackageName()+".fileprovider",imgUri);
        }else {
            cameraUri = Uri.fromFile(imgUri);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, CAMERA_WITH_DATA);
        CameraHelper.showCameraTipIfFirst(this);
    }

    /**
     * 从相册获取头像
     */
    protected void doPickPhotoFromGallery() {
        // Opens the system picker for images from external media. If no app can handle it, the
        // exception is logged and nothing else happens.
        try {//取系统图片
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用系统裁剪工具
     */
    protected void doCropPhoto(Uri uri) {
        // Any failure to start the crop activity is only logged, and the avatar stays unchanged.
        try {
            startActivityForResult(getCropImageIntent(uri), REQUEST_CODE_CROP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system crop action for a 1:1 square scaled to `crop` pixels, written as a JPEG. The
     * read grant lets the crop app open content URIs from `FileProvider`. Each call points
     * `imageUri` at a new file named from the current time, so this must run before the crop
     * result arrives.
     */
    public Intent getCropImageIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", crop);
        intent.putExtra("outputY", crop);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);// 结果写入imageUri，不通过data返回
        image_file_location = "file:///sdcard/" + System.currentTimeMillis() + ".jpg";
        imageUri = Uri.parse(image_file_location);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        return intent;
    }

    /**
     * Returns null when the URI cannot be opened, and also when `BitmapFactory` cannot decode the
     * data. The stream is closed in every case.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG at quality 100 to the fixed head file, replacing any earlier
     * photo. Without mounted external storage only a toast is shown. A null bitmap fails inside
     * the try block and is only logged.
     */
    private void setPicToView(Bitmap mBitmap) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mToast.show("请插入SD卡!");
            return;
        }
        File headDir = new File(CommonUtils.getStarDir("/image_files/"));
        headDir.mkdirs();
        fileName = "starNewHead.jpg";
        File file = new File(headDir, fileName);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // The file is flushed and closed in the `finally` block, so it is released even when
            // compression fails.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置会话置顶
     */
    private void setChatSettingConfig() {
        // Pins or unpins this conversation in the shared list stored under "chat_msg_top" and
        // "str_list_map_data". Unpinning removes the first map that holds this conversation id,
        // then re-sorts and renumbers the rest. Pinning puts a new map with the current time at
        // the front. The list is saved back in both cases.
        topChatIDList = PrefsUtil.getList(MainApplication.getAppContext(),
                "chat_msg_top",
                "str_list_map_data");

        if (weight == 0) {
            for (int i = 0; i < topChatIDList.size(); i++) {
                Map<String, Long> topMap = topChatIDList.get(i);
                if (topMap.containsKey(conversationId)) {
                    topChatIDList.remove(i);
                    orderChatTopIDList(topChatIDList);
                    break;
                }
            }
        } else {
            Map<String, Long> topMap = new HashMap<>();
            topMap.put(conversationId, System.currentTimeMillis());
            topChatIDList.add(0, topMap);
        }
        PrefsUtil.putList(MainApplication.getAppContext(), "chat_msg_top", topChatIDList, "str_list_map_data");
    }

    /**
     * @description:根据置顶时间先后排序
     */
    private void orderChatTopIDList(List<Map<String, Long>> topChatIDList) {
        // 如果传入集合为空，直接返回
        if (topChatIDList == null || topChatIDList.size() == 0) {
            return;
        }
        // Sorts ascending by each map's value, taking the last value when a map has several. It
        // then keeps the sorted list in the field and replaces the values with ranks. For example,
        // times 300, 100, 200 sort to 100, 200, 300 and become 0, 1, 2.
        Collections.sort(topChatIDList, new Comparator<Map<String, Long>>() {
            @Override
            public int compare(Map<String, Long> lhs, Map<String, Long> rhs) {
                Long topTime1 = (long) 0;
                Long topTime2 = (long) 0;
                Collection<Long> values1 = lhs.values();
                Iterator<Long> iterator1 = new ArrayList<Long>(values1)
                        .iterator();
                while (iterator1.hasNext()) {
                    topTime1 = iterator1.next();
                }
                Collection<Long> values2 = rhs.values();
                Iterator<Long> iterator2 = new ArrayList<Long>(values2)
                        .iterator();
                while (iterator2.hasNext()) {
                    topTime2 = iterator2.next();
                }
                // Returns 1 only when the left time is larger; equal or smaller times both give
                // -1.
                if (topTime1 > topTime2) {
                    return 1;
                }
                return -1;
            }
        });
        this.topChatIDList = topChatIDList;
        resetTopOrder();
    }

    /**
     * Replaces each stored value with its position, from 0 upward. The order stays the same but
     * the numbers become small and consecutive. The maps are changed in place, so the list saved
     * by `setChatSettingConfig` carries the ranks.
     */
    private void resetTopOrder() {
        Long start = (long) 0;
        Map<String, Long> top;
        Set<Map.Entry<String, Long>> entries;
        Iterator<Map<String, Long>> iteratorTop;
        iteratorTop = topChatIDList.iterator();
        while (iteratorTop.hasNext()) {
            top = iteratorTop.next();
            entries = top.entrySet();
            if (entries != null) {
                Iterator<Map.Entry<String, Long>> iterator1 = entries
                        .iterator();
                while (iterator1.hasNext()) {
                    Map.Entry<String, Long> entry = iterator1.next();
                    entry.setValue(start);
                }
            }
            start++;
        }
    }

    /**
     * Adds the member-change and group-info-change receivers to the ones the base class registers;
     * `unregisterReceivers` below removes the same two.
     */
    @Override
    protected void registerReceivers() {
        mContext.registerReceiver(showGroupMemList, new IntentFilter("com.alverio.torvodex.group_memb_change"));
        mContext.registerReceiver(showGroupList, new IntentFilter("com.alverio.torvodex.group_info_change"));
        super.registerReceivers();
    }

    @Override
    protected void unregisterReceivers() {
        if (showGroupMemList != null)
            mContext.unregisterReceiver(showGroupMemList);
        if (showGroupList != null)
            mContext.unregisterReceiver(showGroupList);
        super.unregisterReceivers();
    }

    /**
     * Passes the member broadcast lists on to `processGroupMembSum`.
     */
    GrpMembNoticeReceiver showGroupMemList = new GrpMembNoticeReceiver() {
        @Override
        public void processData(List<GroupMember> addGrpMembList, List<GroupMember> revokeGrpMembList, List<GroupMember> alterGrpMemList, boolean isAllChange) {
            processGroupMembSum(addGrpMembList, revokeGrpMembList, alterGrpMemList, isAllChange);
        }
    };

    /**
     * 处理群成员变化
     *
     * @param addGrpMembList
     * @param revokeGrpMembList
     * @param alterGrpMemList
     */
    private synchronized void processGroupMembSum(List<GroupMember> addGrpMembList, List<GroupMember> revokeGrpMembList, List<GroupMember> alterGrpMemList, boolean isAllChange) {
        // Synchronized so two member broadcasts do not change `groupMembers` at the same time. A
        // partial change edits the in-memory list; a full change clears all three lists and
        // reloads members from the database. Either way, `SHOW_GROUP_MEMBER_SUCESS` then rebuilds
        // the person lists through `initData`.
        if (!isAllChange) {
            if (groupMembers == null)
                groupMembers = new ArrayList<>();
            if (addGrpMembList != null && addGrpMembList.size() > 0) {
                groupMembers.addAll(addGrpMembList);
            }
            if (revokeGrpMembList != null && revokeGrpMembList.size() > 0) {
                GroupMember grpMemb;
                for (int i = 0; i < revokeGrpMembList.size(); i++) {
                    grpMemb = revokeGrpMembList.get(i);
                    for (int j = 0; j < groupMembers.size(); j++) {
                        GroupMember grpMem = groupMembers.get(j);
                        if (grpMem.equals(grpMemb)) {
                            // `remove(Object)` drops the first element equal to the revoked
                            // member, as decided by `GroupMember.equals`.
                            groupMembers.remove(grpMem);
                        }
                        // If the revoked member is the current user in this group, the user was
                        // removed, so the screen closes.
                        if (TextUtils.equals(GeneralManager.getUserJid(), grpMemb.getMemberJid()) && TextUtils.equals(groupJid, grpMemb.getGroupJid())) {
                            finish();
                            CommonUtils.overrideSlideLeft(mContext);
                        }
                    }
                }
            }
            if (alterGrpMemList != null && alterGrpMemList.size() > 0) {
                for (int i = 0; i < alterGrpMemList.size(); i++) {
                    int index = groupMembers.indexOf(alterGrpMemList.get(i));
                    if (index != -1) {
                        groupMembers.remove(index);
                        // Replacing at the same index keeps the member order used for display.
                        groupMembers.add(index, alterGrpMemList.get(i));
                    }
                    // A change to the user's own row, such as a new role, reruns `setDeleteView`
                    // through `SHOW_MINE_INFO_CHANGE`.
                    if (TextUtils.equals(GeneralManager.getUserJid(), alterGrpMemList.get(i).getMemberJid()) && TextUtils.equals(groupJid, alterGrpMemList.get(i).getGroupJid())) {
                        mBaseHandler.sendEmptyMessage(SHOW_MINE_INFO_CHANGE);
                    }
                }
            }
        } else {
            if (groupMembers != null) {
                groupMembers.clear();
            }
            if (personInfos != null) {
                personInfos.clear();
            }
            if (subPersonInfos != null) {
                subPersonInfos.clear();
            }
            try {
                groupMembers = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupMembById(groupJid);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBER_SUCESS);
    }

    /**
     * Passes the group-info broadcast lists on to `processGroupInfo`.
     */
    private GrpInfoNoticeReceiver showGroupList = new GrpInfoNoticeReceiver() {
        @Override
        public void processData(List<GroupInfo> addGrpInfoList, List<GroupInfo> revokeGrpInfoList, List<GroupInfo> alterGrpInfoList, boolean isAllChange) {
            processGroupInfo(addGrpInfoList, revokeGrpInfoList, alterGrpInfoList, isAllChange);
        }
    };

    /**
     * 处理群信息变化
     *
     * @param addGrpInfoList
     * @param revokeGrpInfoList
     * @param alterGrpInfoList
     */
    private synchronized void processGroupInfo(List<GroupInfo> addGrpInfoList, List<GroupInfo> revokeGrpInfoList, List<GroupInfo> alterGrpInfoList, boolean isAllChange) {
        // Added groups are ignored. If the current group, matched with `GroupInfo.equals`, was
        // revoked, the screen closes. A changed copy of it has its member count, name and notice
        // flag copied into the held `groupInfo`. The name label is refreshed through
        // `SHOW_GROUP_INFO_CHANGE` in every case.
        if (!isAllChange) {
            GroupInfo grpInfo;
            if (addGrpInfoList != null) {
                int temp = addGrpInfoList.size();//add do nothing
            }
            if (revokeGrpInfoList != null && revokeGrpInfoList.size() > 0) {
                for (int i = 0; i < revokeGrpInfoList.size(); i++) {
                    grpInfo = revokeGrpInfoList.get(i);
                    if (grpInfo.equals(groupInfo)) {
                        finish();
                        CommonUtils.overrideSlideLeft(mContext);
                    }
                }
            }
            if (alterGrpInfoList != null && alterGrpInfoList.size() > 0) {
                for (int i = 0; i < alterGrpInfoList.size(); i++) {
                    grpInfo = alterGrpInfoList.get(i);
                    if (grpInfo.equals(groupInfo)) {
                        groupInfo.setMemberCount(grpInfo.getMemberCount());
                        groupInfo.setName(grpInfo.getName());
                        groupInfo.setIsMsgNotice(grpInfo.getIsMsgNotice());
                    }
                }
            }
        }
        mBaseHandler.sendEmptyMessage(SHOW_GROUP_INFO_CHANGE);
    }

    /**
     * Background callbacks post here, so all view updates for those results run on the handler's
     * thread. Codes 0 and 1 are the room deletion result from `processExitGroup`. The other codes
     * are the constants declared at the top of the class.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case 0:// ---处理服务器成功回应---
                dismissProgressDialog();
                finish();
                MainApplication.finishChatActivities();
                CommonUtils.overrideSlideLeft(mContext);
                mToast.show("解散成功！");
                break;
            case 1:// ---解散失败---
                dismissProgressDialog();
                mToast.show("解散失败！");
                break;

            case SHOW_GROUP_INFO_CHANGE:
                groupName = groupInfo.getName();
                activity_group_setting_name_text.setText(groupInfo.getName());
                break;

            case SHOW_NOTICE_CHANGE:
                if (is_notice_msg)
                    ib_mine_new_msg.setBackgroundResource(R.drawable.mine_close);
                else
                    ib_mine_new_msg.setBackgroundResource(R.drawable.mine_open);
                break;
            case SHOW_MINE_INFO_CHANGE:
                setDeleteView();
                break;
            case SHOW_GROUP_MSG:
                //更新群头像和配置显示
                if (groupConfigEntity != null) {
                    headUrl = groupConfigEntity.getAvatar();
                    if (headUrl == null && groupInfo.getIconUrl() != null)//groupConfigEntity拿不到Avatar
                        headUrl = groupInfo.getIconUrl();
                    imageLoader.displayImage(CommonUtils.isBlank(headUrl) ? "" : headUrl, iv_msg_update_head, CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
                    setAddAndLook();
                }
                break;

            // Builds the lists from what is stored now, then asks `CommonUtils.loadGroupMembers`
            // to refresh `personInfos` using this handler.
            case SHOW_GROUP_MEMBERS:
                initData();
                CommonUtils.loadGroupMembers(personInfos, groupJid, mContext, mBaseHandler);
                break;
            case SHOW_GROUP_MEMBER_SUCESS:
                initData();
                break;
            case SET_ADD_AND_LOOK:
                setAddAndLook();
                break;
            case RESULT_CONFIG_OK:
                initConfig(msg);
                break;
            case RESULT_FAILED:
                String error = (String) msg.obj;
                mToast.show(error);
                break;
            case NET_Exception:
                String notice = (String) msg.obj;
                mToast.show(notice);
                break;
        }
    }

    /**
     * 根据查询到的群配置更新界面
     *
     * @param msg
     */
    private void initConfig(Message msg) {
        // Takes the configuration from the IQ reply and updates `groupJid` and `groupName`, but
        // not the name label. The needaudit number is turned into a string: "0" switches
        // verification off and "1" on. Any other value, such as -1, leaves the switch as it was.
        // The avatar is then shown.
        ConferenceConfigPacket configPacket = (ConferenceConfigPacket) msg.obj;
        GroupConfigEntity configEntity = configPacket.getGroupConfigEntity();
        groupJid = configEntity.getGroupJId();
        String imgUrl = configEntity.getAvatar();
        groupName = configEntity.getSubject();
        String needaudit = configEntity.getNeedaudit() + "";
        if (!TextUtils.isEmpty(needaudit) && "0".equals(needaudit)) {
            ib_mine_verify_add.setImageResource(R.drawable.mine_close);
            is_verify_add = false;
        } else if (!TextUtils.isEmpty(needaudit) && "1".equals(needaudit)) {
            ib_mine_verify_add.setImageResource(R.drawable.mine_open);
            is_verify_add = true;
        }
        imageLoader.displayImage(imgUrl, iv_msg_update_head, CommonUtils.getHeadOptionsBySex(groupInfo.getType()));

    }

    /**
     * Caches the configuration and then syncs the invite and privacy switches. The caller must
     * make sure `groupConfigEntity` is not null. With invite 0 the switch shows `mine_open` and
     * the QR code row is hidden. Otherwise the label depends on ownership, and the QR row is shown
     * only for discussion groups. Privacy follows the same pattern for the history switch.
     */
    private void setAddAndLook() {
        saveGroupConfigEntity();
        if (groupConfigEntity.getInvite() == 0) {
            ib_mine_add.setBackgroundResource(R.drawable.mine_open);
            tv_group_add.setText(getString(R.string.group_add));
            activity_group_setting_qrcode.setVisibility(View.GONE);
        } else {
            if (isOwner) {
                tv_group_add.setText(getString(R.string.group_add));
            } else {
                tv_group_add.setText(getString(R.string.group_add_all_sure));
            }
            ib_mine_add.setBackgroundResource(R.drawable.mine_close);

            if (flag == 0) {
                activity_group_setting_qrcode.setVisibility(View.VISIBLE);
            } else {
                activity_group_setting_qrcode.setVisibility(View.GONE);
            }
        }
        if (groupConfigEntity.getPrivacy() == 0) {
            ib_new_people.setBackgroundResource(R.drawable.mine_open);
            tv_new_people.setText(getString(R.string.group_new_people));
        } else {
            if (isOwner) {
                tv_new_people.setText(getString(R.string.group_new_people));
            } else {
                tv_new_people.setText(getString(R.string.group_new_people_sure));
            }
            ib_new_people.setBackgroundResource(R.drawable.mine_close);

        }
    }

    /**
     * Adds the slide-out animation to the base class's back navigation.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    protected void HandleRightLeftNavBtn() {
        super.HandleRightLeftNavBtn();

    }

    /**
     * The back key goes through `HandleLeftNavBtn` only on its first down event, so a held key
     * does not repeat it; `super` is not called here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    HandleLeftNavBtn();
                }
                break;
        }
        return false;
    }

    /**
     * Called through `CancelAdminReceiver` when an admin role is removed. It reloads the member
     * list and redraws the grid.
     */
    @Override
    public void cancelAdmin() {
        CommonUtils.loadGroupMembers(personInfos, groupJid, mContext, mBaseHandler);
        adapter.notifyDataSetChanged();
    }
}
