/*
 * Screen for setting a new password, in one of two modes picked by the integer "type" extra. With
 * type 0 only the new password and its confirmation are asked for, and a successful
 * InteractService.modifyPwd(1, ...) call leads to LoginActivity. With any other type the old
 * password is also required and must match the current account's stored auth info before
 * modifyPwd(0, ...) runs; success then closes any meeting and runs loginout() to end the session.
 * MyTextWatcher enables the confirm button only while every required field holds at least six
 * trimmed characters, and the click handler re-checks the inputs before any request is made.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.InputFocusWatcher;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.AccountDataCleaner;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;

/**
 * 修改密码/重置密码
 */
public class UpdatePasswordActivity extends BaseActivity
{
    /**
     * Intent extra keys callers can use for the phone number and account; "username" and "type"
     * are read under literal keys in onCreate.
     */
    public static final String DATA_PHONE = "phone";
    public static final String DATA_ACCOUNT = "account";
    private EditText ed_update_paw, ed_update_paw_old, ed_update_paw_again;
    private Button btn_sure;
    private TextView tv_update_title;
    private String phone;
    private String username;
    private String account;
    private RelativeLayout rl_update_old;
    /**
     * Mode flag from the intent, defaulting to 0. Type 0 hides the old-password row and skips the
     * old-password checks; every other value shows that row and requires it.
     */
    private int type = 0;
    private ImageView update_paw_old_clear,  update_paw_clear, update_paw_again_clear;
    private View update_userpwd_old, update_userpwd_input, update_userpwd_comfirm;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        
        ActivityHelper.init(this);
        
        // All four extras may be absent: the strings then stay null and type stays 0.
        Intent intent = getIntent();
        this.phone = intent.getStringExtra(DATA_PHONE);
        this.username = intent.getStringExtra("username");
        this.account = intent.getStringExtra(DATA_ACCOUNT);
        this.type = intent.getIntExtra("type", 0);
        
        initView();
        // Registers this screen with MainApplication so finishAllActivities() in loginout() can
        // close it; onDestroy removes it again.
        MainApplication.addActivity(UpdatePasswordActivity.this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MainApplication.removeActivity(UpdatePasswordActivity.this);
    }
    
    private void initView()
    {
        // initBaseView() and the title set-up only run for type 0 or 1, so titleText is not
        // touched for any other type.
        if (this.type == 0)
        {
            initBaseView();
            showLeftTxtBtn(R.drawable.bg_back_selector);
            titleText.setText(getString(R.string.mine_text4));
        }
        else if (this.type == 1)
        {
            initBaseView();
            showLeftTxtBtn(R.drawable.bg_back_selector);
            titleText.setText(getString(R.string.update_paw));
        }
        ed_update_paw_old = (EditText)findViewById(R.id.ed_update_paw_old);
        ed_update_paw = (EditText)findViewById(R.id.ed_update_paw);
        ed_update_paw_again = (EditText)findViewById(R.id.ed_update_paw_again);
        
        update_userpwd_old = findViewById(R.id.update_userpwd_old);
        update_userpwd_input = findViewById(R.id.update_userpwd_input);
        update_userpwd_comfirm = findViewById(R.id.update_userpwd_comfirm);
        
        update_paw_old_clear = (ImageView) findViewById(R.id.update_paw_old_clear);
        update_paw_clear = (ImageView) findViewById(R.id.update_paw_clear);
        update_paw_again_clear = (ImageView) findViewById(R.id.update_paw_again_clear);

        // Each field gets its InputFocusWatcher first and a MyTextWatcher later, so both react to
        // every edit.
        ed_update_paw_old.addTextChangedListener(new InputFocusWatcher(update_userpwd_old, update_paw_old_clear, ed_update_paw_old, InputFocusWatcher.TYPE_PASSWORD));
        ed_update_paw.addTextChangedListener(new InputFocusWatcher(update_userpwd_input, update_paw_clear, ed_update_paw, InputFocusWatcher.TYPE_PASSWORD));
        ed_update_paw_again.addTextChangedListener(new InputFocusWatcher(update_userpwd_comfirm, update_paw_again_clear, ed_update_paw_again, InputFocusWatcher.TYPE_PASSWORD));
        
        btn_sure = (Button)findViewById(R.id.btn_sure);
        tv_update_title = (TextView)findViewById(R.id.tv_update_title);
        rl_update_old = (RelativeLayout)findViewById(R.id.rl_update_old);
        
        // The same enable check is attached to all three fields, so editing any one of them
        // re-evaluates the button.
        ed_update_paw.addTextChangedListener(new MyTextWatcher());
        ed_update_paw_again.addTextChangedListener(new MyTextWatcher());
        ed_update_paw_old.addTextChangedListener(new MyTextWatcher());
        
        // Type 0 keeps tv_update_title's space (INVISIBLE) but removes the old-password row
        // entirely (GONE).
        if (this.type == 0)
        {
            tv_update_title.setVisibility(View.INVISIBLE);
            rl_update_old.setVisibility(View.GONE);
        }
        else
        {
            tv_update_title.setVisibility(View.GONE);
            rl_update_old.setVisibility(View.VISIBLE);
        }
        
        
        update_paw_old_clear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text watchers, so clearing a field also disables
                // the confirm button.
                ed_update_paw_old.setText("");
                
            }
        });
        
        update_paw_clear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ed_update_paw.setText("");
                
            }
        });
        
        update_paw_again_clear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ed_update_paw_again.setText("");
                
            }
        });
        
        btn_sure.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // When MainApplication.screenFlag is 0 only the no_net_notice_false toast is
                // shown; no validation or request happens.
                if (MainApplication.screenFlag == 0)
                {
                    mToast.show(getString(R.string.no_net_notice_false));
                }
                else
                {
                    // Returns before reading any field whenever CommonUtils.isDoubleClick()
                    // reports true.
                    if (CommonUtils.isDoubleClick())
                        return;
                    
                    String old = ed_update_paw_old.getText().toString();
                    String pwd = ed_update_paw.getText().toString();
                    String again_pwd = ed_update_paw_again.getText().toString();
                    
                    // For type 0 the old password is never checked, since that row is hidden.
                    if (type != 0 && (old.isEmpty() || old.isEmpty()))
                    {
                        mToast.show(getString(R.string.login_password_no));
                    }
                    else if (pwd.isEmpty() || again_pwd.isEmpty())
                    {
                        mToast.show(getString(R.string.login_password_no));
                    }
                    else if (!pwd.equals(again_pwd))
                    {
                        mToast.show(getString(R.string.update_paw_2_wrong));
                    }
                    else if (pwd.length() < 6 || !pwd.matches("[0-9a-zA-Z]*"))
                    {
                        mToast.show(getString(R.string.update_paw_wrong));
                    }
                    else
                    {
                        // fall back to the account when no phone was passed
                       if (CommonUtils.isBlank(CommonUtils.isBlank(phone) ? account : phone))
                        {
                            // Reached only when phone and account are both blank; for example
                            // phone null and account "x" passes, because the check falls back to
                            // "x".
                            mToast.show(getString(R.string.update_paw_fail));
                            dismissProgressDialog();
                        }
                        else
                        {
                            // The dialog is shown before the request and dismissed in each result
                            // branch below.
                            loadProgressDialog("请稍候…");
                            
                            if (type == 0)
                            {
                                // Type 0 sends mode 1 with no old password; the username here is
                                // the one passed in the intent.
                                InteractService.modifyPwd(1, username, pwd, null, new InteractService.OnInteractListener()
                                {
                                    
                                    @Override
                                    public void onResult(boolean suc, Object data)
                                    {
                                        dismissProgressDialog();
                                        
                                        if (suc)
                                        {
                                            // Success in this mode goes to LoginActivity and
                                            // finishes this screen without clearing any session
                                            // state.
                                            mToast.show(getString(R.string.update_paw_success));
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                            CommonUtils.getStatusBarHeight(mContext);
                                        }
                                        else
                                        {
                                            mToast.show(getString(R.string.update_paw_fail));
                                            dismissProgressDialog();
                                        }
                                        
                                    }
                                });
                            }
                            else
                            {
                                // If the current account can't be read, the exception is only
                                // printed and authInfo stays null, which makes the check below
                                // report a wrong old password.
                                String authInfo = null;
                                try
                                {
                                    authInfo = AccountInfoDaoImpl.getInstance(mContext).getCurrentAccount().getAuthInfo();
                                    // Overwrites the intent's username with the current account's
                                    // profile id, which is what the mode 0 request below sends.
                                    username = AccountInfoDaoImpl.getInstance(mContext).getCurrentAccount().getProfileId();
                                }
                                catch (AccountException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (UnloginException e)
                                {
                                    e.printStackTrace();
                                }
                                
                                // The request is only sent when the typed old password matches the
                                // stored auth info; otherwise the update_paw_old_fail toast is
                                // shown and the dialog is dismissed.
                                if (authInfo == null || authInfo.isEmpty() || !authInfo.equalsIgnoreCase(old))
                                {
                                    mToast.show(getString(R.string.update_paw_old_fail));
                                    dismissProgressDialog();
                                }
                                else
                                {
                                    try
                                    {
                                        // Mode 0 sends both the new and the old password for the
                                        // logged-in profile.
                                        InteractService.modifyPwd(0, username, pwd, old, new InteractService.OnInteractListener()
                                        {
                                            
                                            @Override
                                            public void onResult(boolean suc, Object data)
                                            {
                                                dismissProgressDialog();
                                                if (suc)
                                                {
                                                    mToast.show(getString(R.string.update_paw_success));
                                                    // After a successful change any meeting is left or
                                                    // closed and a close broadcast is sent before the
                                                    // session is torn down.
                                                    MeetingHelper2.leaveOrCloseMeeting();
                                                    BroadcastSender.sendMeetingClose(mContext);
									                loginout();
                                                    
                                                }
                                                else
                                                {
                                                    mToast.show(getString(R.string.update_paw_fail));
                                                    dismissProgressDialog();
                                                }
                                                
                                            }
                                        });
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        // If modifyPwd throws instead of reporting through the
                                        // listener, LoginActivity is opened but this screen is not
                                        // finished.
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        startActivity(intent);
                                        CommonUtils.getStatusBarHeight(mContext);
                                    }
                                }
                                
                            }
                        }
                        
                    }
                    
                }
                
            }
        });
    }
    
    
    /**
     * Ends the session after a successful change. The try reads the mobile number before the
     * account is cleared, so it can still be handed to LoginActivity; the finally block runs the
     * full teardown even if that read or clearCurrentAccount() throws.
     */
    private void loginout()
    {
        try
        {
            // A null MainApplication.currentPerson throws here and is caught, leaving phone with
            // its previous value.
            phone = MainApplication.currentPerson.getMobile();
            AccountInfoDaoImpl.getInstance(mContext).clearCurrentAccount();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            GeneralManager.getInstance().clearConnectionCache();
            Intent intent = new Intent(mContext, LoginActivity.class);
            // Passes an empty string rather than null when no phone is known.
            intent.putExtra("phone",CommonUtils.isBlank(phone)?"":phone);
            // LoginActivity is started before the other activities are finished, so the app keeps
            // a screen to show.
            startActivity(intent);
            finish();
            CommonUtils.refreshPersonNames(mContext);
            CommonUtils.clearCookies(mContext);
            
            // Managers are re-initialised before LoginManager.logout() and the activity sweep, and
            // the DAOs after the meeting module is released.
            AppDataManager.initManagers();
            
            LoginManager.getInstance().logout();
            MainApplication.finishIndexActivities();
            MainApplication.finishAllActivities();
 
            //退出登录关闭会议模块的逻辑
            MeetingCalledManager.getInstance(mContext).release();
            
            // 初始化所有dao
            AppDataManager.initAllDaos();
            
            // Resets stored account data with argument 0, then writes default preferences and
            // clears session data.
            AccountDataCleaner.reset(0, mContext);
            AppDataManager.saveDefaultPrefs(mContext);
            AppDataManager.clearSessionData();
            
            // The chat notification handler is only told (message what = 1) when it exists; a null
            // handler is skipped.
            if (ChatNotificationManager.uiHandler != null)
            {
            	Message msg = new Message();
            	msg.what = 1;
            	ChatNotificationManager.uiHandler.sendMessage(msg);
            }
            
            CommonUtils.uploadPushToken(false);
        }
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Page start/end pairs in onResume/onPause use the same name so MobclickAgent can time the
        // visit to this screen.
        MobclickAgent.onPageStart("UpdatePasswordActivity");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("UpdatePasswordActivity");
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void HandleLeftNavBtn()
    {
        // In type 0 the back button opens LoginActivity before the base class handling; other
        // types go straight to the base handling.
        if (type == 0)
            startActivity(new Intent(mContext, LoginActivity.class));
        
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only type 0 keeps the default key handling; other types never call super.onKeyDown and
        // return false for every key.
        if (type == 0)
            return super.onKeyDown(keyCode, event);
        
        // A held back key repeats with a non-zero count, so only the first press triggers
        // HandleLeftNavBtn().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            HandleLeftNavBtn();
        }
        return false;
    }
    
    /**
     * Keeps the confirm button's enabled state in step with the three fields; only
     * afterTextChanged does any work.
     */
    @SuppressLint("NewApi")
    class MyTextWatcher implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            // Trims before measuring, so surrounding spaces don't count toward the six-character
            // minimum; the click handler then validates the untrimmed text.
            String old = ed_update_paw_old.getText().toString().trim();
            String pwd = ed_update_paw.getText().toString().trim();
            String again_pwd = ed_update_paw_again.getText().toString().trim();
            
            if (type == 0)
            {
                // "> 5" means at least six characters: "abc12" leaves the button disabled,
                // "abc123" in both fields enables it.
                if (pwd.length() > 5 && again_pwd.length() > 5)
                    btn_sure.setEnabled(true);
                else
                    btn_sure.setEnabled(false);
            }
            else
            {
                // Non-zero types also need the old password to reach six characters before the
                // button is enabled.
                if (old.length() > 5 && pwd.length() > 5 && again_pwd.length() > 5)
                    btn_sure.setEnabled(true);
                else
                    btn_sure.setEnabled(false);
            }
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }
}
