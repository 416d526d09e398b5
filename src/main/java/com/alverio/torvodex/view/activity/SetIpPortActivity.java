/*
 * Lets the user save a custom server IP and port, or switch the app configuration between DEV,
 * TEST and RELEASE. Pressing confirm checks both fields, saves them in the "star_prefsname"
 * preferences, wipes the local database tables and in-memory caches, then closes the activities
 * and ends the process. initIpPort is the static read side: it loads those saved values into
 * GeneralManager. Choosing a config radio button reloads AppConfig on an IO thread and then
 * rebuilds the view on the main thread, so the displayed addresses and checked button refresh.
 */
package com.alverio.torvodex.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alverio.torvodex.AppConfig;
import com.alverio.torvodex.AppConfig.CONFIG;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.GroupFragment;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SetIpPortActivity extends BaseActivity {

    private EditText ed_IP, ed_Port;
    private Button btn_sure;
    private TextView tv_ip_port, tv_account_paw;
    /**
     * Hold the raw texts read from the inputs when confirm is pressed; they stay empty strings
     * until then.
     */
    private String IP = "", port = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setip_port);
        ActivityHelper.setup(this);
        // initView also runs again after every config change, so each step in it must be safe to
        // repeat: views are looked up again and each setOnClickListener replaces the earlier
        // listener.
        initView();
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.setip_title));
        ed_IP = (EditText) findViewById(R.id.et_input_ip);
        ed_Port = (EditText) findViewById(R.id.et_input_port);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        tv_ip_port = (TextView) findViewById(R.id.tv_ip_port);
        tv_account_paw = (TextView) findViewById(R.id.tv_account_paw);
        
        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                IP = ed_IP.getText().toString();
                port = ed_Port.getText().toString();
                // The IP is checked first, so with both fields blank only the IP message shows;
                // nothing is saved unless both fields are non-blank.
                if (CommonUtils.isBlank(IP)) {
                    mToast.show(getString(R.string.setip_null));
                } else if (CommonUtils.isBlank(port)) {
                    mToast.show(getString(R.string.port_null));
                } else {
                    // This one exact IP and port pair takes a separate path: it only hides and
                    // empties the account text, saves nothing and keeps the app running.
                    if (IP.equals("31.00.13") && port.equals("310013")) {
                        tv_account_paw.setVisibility(View.GONE);
                        tv_account_paw.setText("");

                    } else {
                        tv_account_paw.setVisibility(View.GONE);
                        mToast.show(getString(R.string.setip_port_sucess));

                        // These keys must match the ones initIpPort reads, including the "prot"
                        // spelling used on both sides; renaming only one side would lose the saved
                        // port.
                        PrefsUtil.putString(mContext, "jkey_app_switch_ip", IP, "star_prefsname");
                        PrefsUtil.putString(mContext, "jkey_app_switch_prot", port, "star_prefsname");
                        // The local tables are emptied before the process ends, so no records
                        // stored under the old address remain when the app starts again.
                        clearAllDB(mContext);
                        MainApplication.finishAllActivities();
						// The analytics session is closed first because System.exit(0) ends the
						// process at once and no later lifecycle callback runs.
						MobclickAgent.onKillProcess(mContext);
						System.exit(0);
                    }
                }
            }
        });

        // Shows the addresses currently held by GeneralManager, not the saved preferences, so
        // after a config switch this text reflects whatever reloadAppConfig set.
        tv_ip_port.setText("负载IP:\t\t  " + GeneralManager.getLoadBanlanceIP() +
                "\n负载端口\t\t" + GeneralManager.getLoadBanlancePort() +
                "\n登录IP:\t\t" + GeneralManager.getIP() +
                "\n登录端口:\t\t" + GeneralManager.getPORT());

        RadioButton rb_dev = (RadioButton) findViewById(R.id.rb_dev);
        RadioButton rb_test = (RadioButton) findViewById(R.id.rb_test);
        RadioButton rb_release = (RadioButton) findViewById(R.id.rb_release);
		CONFIG config = AppConfig.getInstance().getConfig();
        rb_dev.setChecked(config == CONFIG.DEV);
        rb_test.setChecked(config == CONFIG.TEST);
        rb_release.setChecked(config == CONFIG.RELEASE);
        
        // Each click calls changeConfig, even on the button that is already checked, so that
        // config is reloaded again.
        rb_dev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeConfig(CONFIG.DEV);
			}
		});
        
        rb_release.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeConfig(CONFIG.RELEASE);
			}
		});
        
        rb_test.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeConfig(CONFIG.TEST);
			}
		});
    }
    
    /**
     * reloadAppConfig and a 1500 ms sleep run on an IO scheduler thread, which keeps the UI thread
     * free; the result arrives on the main thread, where initView redraws the addresses and radio
     * states. On error the message is toasted, with String.valueOf turning a null message into
     * "null", and initView still runs so the radios match whatever config AppConfig now holds.
     */
    private void changeConfig(final CONFIG config) {
		Observable.just(config).doOnNext(new Action1<CONFIG>() {
			@Override
			public void call(CONFIG arg0) {
				AppConfig.getInstance().reloadAppConfig(arg0);
				SystemClock.sleep(1500);
			}
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<CONFIG>() {
			@Override
			public void call(CONFIG config) {
				initView();
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable t) {
				mToast.show(String.valueOf(t.getMessage()));
				initView();
			}
		});
	}

    /** 初始化IP和port */
    public static void initIpPort(Context context) {

        String IP = PrefsUtil.getString(context, "jkey_app_switch_ip", "star_prefsname");
        String portStr = PrefsUtil.getString(context, "jkey_app_switch_prot", "star_prefsname");
        if (CommonUtils.isBlank(portStr)) {
            return;
        }
        try {
            int port = Integer.parseInt(portStr);
            GeneralManager.setPORT(port);
            if (!CommonUtils.isBlank(IP)) {
                GeneralManager.setIP(IP);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Held-key repeats are ignored; only the first back event goes through HandleLeftNavBtn,
        // which adds the slide-left transition.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	HandleLeftNavBtn();
        }
        return false;
    }
    
    
    /**
     * Gets each DAO singleton, deletes all rows from each table, then resets the static caches in
     * MainApplication and the two fragments. If any getInstance or delete call throws
     * UnloginException or AccountException, the remaining deletes and resets are skipped and the
     * error is only printed.
     */
    private static void clearAllDB(Context context){
        try {
            AccountInfoDaoImpl instanceAccountInfo = AccountInfoDaoImpl.getInstance(context);
            ChatInfoDaoImp instanceChatInfo = ChatInfoDaoImp.getInstance(context);
            ChatMsgDaoImp instanceChatMsg = ChatMsgDaoImp.getInstance(context);
            DepartmentInfoDaoImp instanceDeparmentInfo = DepartmentInfoDaoImp.getInstance(context);
            GroupInfoDaoImp instanceGroupInfo = GroupInfoDaoImp.getInstance(context);
            GroupMemberDaoImp instanceGroupMember = GroupMemberDaoImp.getInstance(context);
            OrgInfoDaoImp instanceOrgInfo = OrgInfoDaoImp.getInstance(context);
            OrgMembDeptDaoImp instanceOrgmemDept = OrgMembDeptDaoImp.getInstance(context);
            OrgMemberDaoImp instanceOrgmember = OrgMemberDaoImp.getInstance(context);
            PersonInfoDaoImp instancePersion = PersonInfoDaoImp.getInstance(context);
            ReliableNoticeDaoImp instanceReliableNotice = ReliableNoticeDaoImp.getInstance(context);
          
            instanceAccountInfo.deleteAllAccount();
            instanceChatInfo.deleteAll();
            instanceChatMsg.deleteAll();
            instanceDeparmentInfo.deleteAll();
            instanceGroupInfo.deleteAll();
            instanceGroupMember.deleteAll();
            instanceOrgInfo.deleteAll();
            instanceOrgmemDept.deleteAll();
            instanceOrgmember.deleteAll();
            instancePersion.deleteAll();
            instanceReliableNotice.deleteAll();
            
            // The static fields are set to null, so any code using them later has to load them
            // again; friendBeans is instead cleared in place, which needs it to be non-null at
            // this point.
            MainApplication.currentOrgMember=null;
            MainApplication.orgList=null;
            MainApplication.currentPerson=null;
            MainApplication.personStateMachines=null;
            MainApplication.pendingIds=null;

    		/** 群组 */
    		GroupFragment.groupInfos = null;
    		/** 联系人列表 */
    		ContactListFragment.contactBeans = null;
    		ContactListFragment.friendBeans.clear();
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }
}
