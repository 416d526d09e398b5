/*
 * Searches the local messages of one conversation for a typed keyword, lists the matches in pages
 * and opens a tapped match in ChatActivity. onCreate requires a ChatEntity extra with a
 * conversation id; without it the screen closes before any view or handler is set up. A search
 * runs searchRunnable on ThreadPools.backgroundExecutor. Its listener posts the result lists to
 * mHandler and then sends REFRESH_SEARCH_DATA, so the lists change on the main thread before the
 * refresh message redraws the list. keyword, startIndex, searchBeans and searchResult are shared
 * between the UI callbacks and the background search: editing the text resets them, pressing
 * search starts from zero and load-more advances startIndex.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.entity.MsgEntity;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.adapter.ChatHistoryAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Title： ChatHistoryActivity.java
 * Description： 聊天记录
 */
public class ChatHistoryActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    
    private XListView chatHistory;
    
    private EditText searchKeyword;
    
    private TextView tvCancel;
    
    private TextView tvEmpty;
    
    private LinearLayout defaultView;
    
    private Handler mHandler;
    
    private Activity mContext;
    
    private ToastUtil mToast;
    
    /**
     * Last submitted search term, read by searchRunnable when it runs; the text watcher does not
     * update it.
     */
    private String keyword = "";
    
    /**
     * Start index passed to searchChatBean: reset to 0 by a new search or a text edit and raised
     * by one on each load-more.
     */
    private int startIndex = 0;
    
    /**
     * Number of results requested from each search call.
     */
    private int pageSize = 30;
    
    /**
     * Taken from the "type" extra, -1 when absent; the value 1 hides the default view from the
     * start.
     */
    private int type = -1;
    
    private MsgEntity msgEntity;
    
    private ChatEntity chatEntity;
    
    private Intent intent;
    
    /**
     * Backing list of the adapter, holding every match loaded so far across calls.
     */
    private List<SearchChatBean> searchBeans;
    
    /**
     * Matches of the latest call only, cleared each time; an empty list after a call triggers the
     * no-more-data toast.
     */
    List<SearchChatBean> searchResult = new ArrayList<>();
    
    private static final int REFRESH_SEARCH_DATA = 1;// 刷新数据
    
    private ChatHistoryAdapter chatHistoryAdapter;// 搜索消息适配器
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_chat_history);
        ActivityHelper.attachToActivity(this);
        mContext = this;
        mToast = ToastUtil.create(this);
        intent = getIntent();
        type = intent.getIntExtra("type",-1);
        chatEntity = (ChatEntity) intent.getSerializableExtra("chatEntity");
        //必要字段为空则报错关闭
        if (chatEntity != null && !TextUtils.isEmpty(chatEntity.getConversationId())) {
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Runs after the posted list update, because both were queued on this handler
                    // in that order.
                    if (msg.what == REFRESH_SEARCH_DATA) {
                        defaultView.setVisibility(View.GONE);
                        chatHistoryAdapter.setSearchKeyword(keyword);
                        // 无数据时显示空视图
                        chatHistory.setEmptyView(tvEmpty);
                        chatHistory.requestLayout();
                        chatHistoryAdapter.notifyDataSetChanged();
                        chatHistory.stopRefresh();
                        chatHistory.stopLoadMore();
                        // searchResult holds only the latest call's matches, so this toast also
                        // shows when a later load-more returns nothing.
                        if (0 == searchResult.size()) {
                            mToast.show(getString(R.string.no_more_data));
                        }
                    }
                    return true;
                }
            });
            
            initView();
        } else {
            mToast.show("数据错误！");
            finish();
            CommonUtils.overrideSlideLeft(mContext);
        }
    }
    
    private void initView() {
        tvCancel = (TextView)findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CommonUtils.overrideSlideLeft(mContext);
            }
        });
        tvEmpty = (TextView)findViewById(R.id.tv_empty);
        defaultView = (LinearLayout)findViewById(R.id.default_view);
        chatHistory = (XListView)findViewById(R.id.chat_history);
        searchKeyword = (EditText)findViewById(R.id.search_keyword);
        
        // searchBeans is assigned only here, so the adapter and the search share this one list
        // instance.
        if(null==searchBeans) {
            searchBeans = new ArrayList<>();
        }
        
        chatHistoryAdapter = new ChatHistoryAdapter(this, searchBeans, this);
        chatHistory.setAdapter(chatHistoryAdapter);
        
        chatHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchChatBean searchChatBean = (SearchChatBean)parent.getAdapter().getItem(position);
                ChatMsg chatMsg = searchChatBean.getChatMsg();
                if (chatMsg == null) {
                    mToast.show("数据异常!");
                    return;
                }
                
                Intent intent = new Intent();
                
                ChatEntity chatEntity = new ChatEntity();
                chatEntity.setConversationId(searchChatBean.getConversationId());
                
                // Type 0 with person info opens a one-to-one chat, and type 1 with group info
                // opens a group chat carrying its group type; any other combination is rejected
                // with a toast.
                if (searchChatBean.getType() == 0 && searchChatBean.getPersonInfo() != null) {
                    PersonInfo personInfo = searchChatBean.getPersonInfo();
                    chatEntity.setIconUrl(personInfo.getHeadIconUrl());
                    chatEntity.setJid(personInfo.getJid());
                    chatEntity.setName(personInfo.getName());
                    chatEntity.setConversationType(org.jivesoftware.smack.packet.Message.Type.chat.toString());
                } else if (searchChatBean.getType() == 1 && searchChatBean.getGroupInfo() != null) {
                    GroupInfo groupInfo = searchChatBean.getGroupInfo();
                    chatEntity.setIconUrl(groupInfo.getIconUrl());
                    chatEntity.setJid(groupInfo.getJid());
                    chatEntity.setName(groupInfo.getName());
                    chatEntity.setConversationType(org.jivesoftware.smack.packet.Message.Type.groupchat.toString());
                    chatEntity.setGroupType(groupInfo.getType());
                } else {
                    mToast.show("数据异常!");
                    return;
                }
                // Open chat screens are closed first, then ChatActivity starts with the matched
                // ChatMsg and the rebuilt entity, and this screen finishes.
                MainApplication.finishChatActivities();
                intent.putExtra("type_chat", 6);
                intent.putExtra("chat_msg", chatMsg);
                intent.putExtra("chat_data", chatEntity);
                intent.setClass(mContext, ChatActivity.class);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                finish();
            }
        });
        
        // 设置是否可以下拉刷新
        chatHistory.setPullRefreshEnable(false);
        // 设置是否可以上拉加载
        chatHistory.setPullLoadEnable(true);
        
        chatHistory.setXListViewListener(new XListView.IXListViewListener() {
            // 刷新方法
            @Override
            public void onRefresh() {
            }
            
            // 加载更多的方法
            @Override
            public void onLoadMore() {
                // startIndex is raised on the main thread before the search is queued, so the
                // runnable reads the new value.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startIndex +=1;
                        ThreadPools.backgroundExecutor.execute(searchRunnable);
                    }
                });
            }
        });
        
        searchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both action id 3 and an Enter key event start a new search; returning false for
                // an empty keyword leaves the event to the default handling.
                if (actionId == 3
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    keyword = searchKeyword.getText().toString();
                    //搜索关键字不能为空
                    if("".equals(keyword)) {
                        return false;
                    }
                    // A new search restarts from the first position and drops earlier pages; the
                    // adapter is not notified until the refresh message arrives.
                    startIndex = 0;
                    searchBeans.clear();
                    ThreadPools.backgroundExecutor.execute(searchRunnable);
                    return true;
                }
                return false;
            }
        });
        
        searchKeyword.addTextChangedListener(new EditTextContentChanged() {
            @Override
            protected void onTextChanged() {
                // Any edit discards the loaded results at once but starts no search; a search runs
                // only from the editor action.
                startIndex = 0;
                searchBeans.clear();
                chatHistoryAdapter.notifyDataSetChanged();
            }
        });
        
        if (type == 1) {
            defaultView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
    }
    
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
    
    /**
     * 搜索本地消息
     */
    private Runnable searchRunnable = new Runnable() {
        // Runs on ThreadPools.backgroundExecutor and reads keyword and startIndex as they are when
        // it runs. Each call's matches are appended to searchBeans, so pages add up, while
        // searchResult is replaced. A login or account exception stops the footer and says so.
        @Override
        public void run() {
            try {
                MultiDaoImp.getInstance(ChatHistoryActivity.this).searchChatBean(keyword,
                        -1, startIndex, pageSize,
                        chatEntity,
                        mContext, new MultiDaoImp.SearchListener() {
                            @Override
                            public void onGetSearchReslut(List<PersonInfo> matchPerson, List<GroupInfo> matchGroups,
                                                          List<SearchChatBean> matchChat,
                                                          List<SearchNoticeBean> noticeList,
                                                          List<PersonInfo> matchContacts,
                                                          List<PhoneContact> matchPhoneContacts) {
                                // Captured in a final local for the main-thread runnable; a null
                                // or empty list leaves searchBeans unchanged but still clears
                                // searchResult.
                                final List<SearchChatBean> pageChat = matchChat;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 清空 然后加载新的搜索结果
                                        searchResult.clear();
                                        if (null != pageChat && pageChat.size() > 0) {
                                            searchBeans.addAll(pageChat);
                                            searchResult.addAll(pageChat);
                                        }
                                    }
                                });
                                mHandler.sendEmptyMessage(REFRESH_SEARCH_DATA);// 刷新数据
                                
                            }
                        });
            } catch (UnloginException e) {
                e.printStackTrace();
                onSearchFailed();
            } catch (AccountException e) {
                e.printStackTrace();
                onSearchFailed();
            }
        }
    };
    
    /**
     * Called on the background thread, so the footer and toast updates are posted to the main
     * thread.
     */
    private void onSearchFailed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                chatHistory.stopRefresh();
                chatHistory.stopLoadMore();
                mToast.show("搜索失败!");
            }
        });
    }
    
    /**
     * Adapts TextWatcher to a single no-argument callback fired from onTextChanged, leaving the
     * other two methods empty.
     */
    private abstract class EditTextContentChanged implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChanged();
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
        
        protected abstract void onTextChanged();
    }
    
    @Override
    public void onBackPressed() {
        // Calls finish after the base back handling and then applies the slide-left transition.
        super.onBackPressed();
        finish();
        CommonUtils.overrideSlideLeft(mContext);
    }
    
}
