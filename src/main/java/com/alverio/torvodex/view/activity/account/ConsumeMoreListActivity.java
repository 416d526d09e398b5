/*
 * Pages through the voice or SMS consumption records of one account, the record passed in from
 * ConsumeListActivity. initIntent reads the "type" and "consumerListBean" extras and sets the
 * title, and initData sends a first query filtered to that account. Each time the list's load-more
 * footer fires, onLoadMore waits one second and loadMoreData queries again with the tag of the
 * last row shown. Every callback posts a message code to mBaseHandler, and handleBaseMessage
 * appends the results to listDatas or shows the empty view or a toast. A floating button scrolls
 * back to the top once the user has moved far down.
 */
package com.alverio.torvodex.view.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.imp.InteractService.OnInteractListener;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.ConsumeMoreListAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.alverio.torvodex.view.view.XListView.IXListViewListener;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.ConsumerListBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Filter;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.response.DialResponse;

import java.util.ArrayList;
import java.util.List;

public class ConsumeMoreListActivity extends BaseActivity implements OnClickListener, IXListViewListener {

    /**
     * Codes 1 to 3 belong to the first load in initData and 4 to 6 to loadMoreData. The first-load
     * fail code shows the empty view, while the load-more fail code only shows a toast and keeps
     * the rows already loaded.
     */
    private static final int HANDLE_GET_CONSUMER_CALL_LIST = 1;
    private static final int HANDLE_GET_CONSUMER_SMS_LIST = 2;
    private static final int HANDLE_GET_CONSUMER_FAIL_LIST = 3;
    private static final int HANDLE_GET_MORE_CONSUMER_CALL_LIST = 4;
    private static final int HANDLE_GET_MORE_CONSUMER_SMS_LIST = 5;
    private static final int HANDLE_GET_MORE_CONSUMER_FAIL_LIST = 6;
    private Context mContext;
    private ConsumeMoreListAdapter adapter;
    /**
     * Shared by the adapter, handleBaseMessage and onLoadMore. It is only appended to, never
     * cleared, so its last element is the row whose tag onLoadMore passes to the next loadMoreData
     * call.
     */
    private ArrayList<ConsumerListBean> listDatas = new ArrayList<ConsumerListBean>();
    private XListView lvCallList;
    private TextView tv_empty;
    private String type;
    /**
     * Its account type and id drive the title and every query filter; when it is null, no query is
     * sent.
     */
    private ConsumerListBean consumerListBean;

    /**
     * Passed as the count argument of every query on this screen, for the first page and for later
     * pages alike.
     */
    private final int count = 20;
    private ImageView gotoTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_list_move);
        MainApplication.addActivity(this);

        ActivityHelper.setupActivity(this);
        mContext = this;

        // Same order rule as ConsumeListActivity: initIntent fills type and consumerListBean,
        // which initView and initData then read.
        initBaseView();
        initIntent();
        initView();

        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // getSerializableExtra returns null when the extra is missing; the title then stays
        // unchanged, and initData and loadMoreData both return at once.
        consumerListBean = (ConsumerListBean) intent.getSerializableExtra("consumerListBean");
        if (consumerListBean != null) {
            // Private accounts get the fixed personal_account title and org accounts get the name
            // CommonUtils.getOrgName finds for the account id. Any other account type leaves the
            // title as it was.
            if (TextUtils.equals(consumerListBean.getAccountType(), QueryRecordPacket.TYPE_PRIVATE)) {
                titleText.setText(getString(R.string.personal_account));
            } else if (TextUtils.equals(consumerListBean.getAccountType(), QueryRecordPacket.TYPE_ORG)) {
                titleText.setText(CommonUtils.getOrgName(consumerListBean.getAccountId(), mContext));
            }
        }
    }


    /**
     * 初始化
     */
    private void initData() {
        // With no record there is nothing to filter on, so the screen keeps its initial layout
        // state.
        if (consumerListBean == null) {
            return;
        }
        List<Filter> fs = new ArrayList<Filter>();
        // A single filter narrowed to the chosen account and the current profile. Unlike
        // loadMoreData, setStarEnd is not called here.
        Filter f1 = new Filter();
        f1.setAccountType(consumerListBean.getAccountType());
        f1.setAccountId(consumerListBean.getAccountId());
        f1.setProfileId(GeneralManager.getAccount());
        fs.add(f1);

        // 获取消费列表
        if (TextUtils.equals(type, QueryRecordPacket.TYPE_VOICE)) {
            InteractService.getQueryRecord(QueryRecordPacket.P_VOCIE, QueryRecordPacket.TYPE_VOICE, count, fs, new OnInteractListener() {

                @Override
                public void onResult(boolean success, Object obj) {
                    // A failed or null result posts nothing here, whereas loadMoreData's else
                    // branch reports failure.
                    if (success && obj != null) {
                        List<ConsumerListBean> consumerListBeans = new ArrayList<ConsumerListBean>();
                        if (obj instanceof DialResponse) {
                            // Flattens the list of lists in order, e.g. [[a,b],[c]] becomes
                            // [a,b,c].
                            List<List<ConsumerListBean>> cls = ((DialResponse) obj).getConsumerListBeans();
                            for (int i = 0; i < cls.size(); i++) {
                                List<ConsumerListBean> csList = cls.get(i);
                                for (int j = 0; j < csList.size(); j++) {
                                    consumerListBeans.add(csList.get(j));
                                }
                            }
                        }
                        // A result that is not a DialResponse, or that flattens to nothing, posts
                        // the first-load fail code and so shows the empty view.
                        if (consumerListBeans != null && consumerListBeans.size() > 0) {
                            Message message = new Message();
                            message.what = HANDLE_GET_CONSUMER_CALL_LIST;
                            message.obj = consumerListBeans;
                            mBaseHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = HANDLE_GET_CONSUMER_FAIL_LIST;
                            mBaseHandler.sendMessage(message);
                        }
                    }
                }
            });
        } else if (TextUtils.equals(type, QueryRecordPacket.TYPE_SMS)) {
            // Mirrors the voice branch with P_SMS/TYPE_SMS and the HANDLE_GET_CONSUMER_SMS_LIST
            // success code.
            InteractService.getQueryRecord(QueryRecordPacket.P_SMS, QueryRecordPacket.TYPE_SMS, count, fs, new OnInteractListener() {

                @Override
                public void onResult(boolean success, Object obj) {
                    if (success && obj != null) {
                        List<ConsumerListBean> consumerListBeans = new ArrayList<ConsumerListBean>();
                        if (obj instanceof DialResponse) {
                            List<List<ConsumerListBean>> cls = ((DialResponse) obj).getConsumerListBeans();
                            for (int i = 0; i < cls.size(); i++) {
                                List<ConsumerListBean> csList = cls.get(i);
                                for (int j = 0; j < csList.size(); j++) {
                                    consumerListBeans.add(csList.get(j));
                                }
                            }
                        }
                        if (consumerListBeans != null && consumerListBeans.size() > 0) {
                            Message message = new Message();
                            message.what = HANDLE_GET_CONSUMER_SMS_LIST;
                            message.obj = consumerListBeans;
                            mBaseHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = HANDLE_GET_CONSUMER_FAIL_LIST;
                            mBaseHandler.sendMessage(message);
                        }
                    }
                }
            });
        }

    }

    /**
     * Builds the same single-account filter as initData, adds setStarEnd(tag) and sends the query.
     * Each outcome posts code 4, 5 or 6, and handleBaseMessage calls stopLoadMore for all three.
     */
    private void loadMoreData(String tag) {
        if (consumerListBean == null) {
            return;
        }
        List<Filter> fs = new ArrayList<Filter>();
        Filter f1 = new Filter();
        f1.setAccountType(consumerListBean.getAccountType());
        f1.setAccountId(consumerListBean.getAccountId());
        f1.setProfileId(GeneralManager.getAccount());
        // The tag comes from the last row in listDatas (see onLoadMore), so each request is keyed
        // to where the loaded data currently ends.
        f1.setStarEnd(tag);
        fs.add(f1);

        // 获取消费列表
        if (TextUtils.equals(type, QueryRecordPacket.TYPE_VOICE)) {
            InteractService.getQueryRecord(QueryRecordPacket.P_VOCIE, QueryRecordPacket.TYPE_VOICE, count, fs, new OnInteractListener() {

                @Override
                public void onResult(boolean success, Object obj) {
                    // Both a failed query and an empty or non-DialResponse result map to
                    // HANDLE_GET_MORE_CONSUMER_FAIL_LIST, which the user sees as the
                    // no_more_consumer_list toast.
                    if (success && obj != null) {
                        List<ConsumerListBean> consumerListBeans = new ArrayList<ConsumerListBean>();
                        if (obj instanceof DialResponse) {
                            List<List<ConsumerListBean>> cls = ((DialResponse) obj).getConsumerListBeans();
                            for (int i = 0; i < cls.size(); i++) {
                                List<ConsumerListBean> csList = cls.get(i);
                                for (int j = 0; j < csList.size(); j++) {
                                    consumerListBeans.add(csList.get(j));
                                }
                            }
                        }
                        if (consumerListBeans != null && consumerListBeans.size() > 0) {
                            Message message = new Message();
                            message.what = HANDLE_GET_MORE_CONSUMER_CALL_LIST;
                            message.obj = consumerListBeans;
                            mBaseHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = HANDLE_GET_MORE_CONSUMER_FAIL_LIST;
                            mBaseHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = HANDLE_GET_MORE_CONSUMER_FAIL_LIST;
                        mBaseHandler.sendMessage(message);
                    }
                }
            });
        } else if (TextUtils.equals(type, QueryRecordPacket.TYPE_SMS)) {
            // Mirrors the voice branch, posting code 5 on success and code 6 otherwise.
            InteractService.getQueryRecord(QueryRecordPacket.P_SMS, QueryRecordPacket.TYPE_SMS, count, fs, new OnInteractListener() {

                @Override
                public void onResult(boolean success, Object obj) {
                    if (success && obj != null) {
                        List<ConsumerListBean> consumerListBeans = new ArrayList<ConsumerListBean>();
                        if (obj instanceof DialResponse) {
                            List<List<ConsumerListBean>> cls = ((DialResponse) obj).getConsumerListBeans();
                            for (int i = 0; i < cls.size(); i++) {
                                List<ConsumerListBean> csList = cls.get(i);
                                for (int j = 0; j < csList.size(); j++) {
                                    consumerListBeans.add(csList.get(j));
                                }
                            }
                        }
                        if (consumerListBeans != null && consumerListBeans.size() > 0) {
                            Message message = new Message();
                            message.what = HANDLE_GET_MORE_CONSUMER_SMS_LIST;
                            message.obj = consumerListBeans;
                            mBaseHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = HANDLE_GET_MORE_CONSUMER_FAIL_LIST;
                            mBaseHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = HANDLE_GET_MORE_CONSUMER_FAIL_LIST;
                        mBaseHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLE_GET_CONSUMER_CALL_LIST:
                tv_empty.setVisibility(View.GONE);
                lvCallList.setVisibility(View.VISIBLE);
                if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                    listDatas.addAll((ArrayList<ConsumerListBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                }
                break;
            case HANDLE_GET_CONSUMER_SMS_LIST:
                tv_empty.setVisibility(View.GONE);
                lvCallList.setVisibility(View.VISIBLE);
                if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                    listDatas.addAll((ArrayList<ConsumerListBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                }

                break;
            case HANDLE_GET_CONSUMER_FAIL_LIST:
                tv_empty.setVisibility(View.VISIBLE);
                lvCallList.setVisibility(View.GONE);

                break;
            case HANDLE_GET_MORE_CONSUMER_CALL_LIST:
                // Load-more results are appended without touching the empty view, then
                // stopLoadMore resets the footer so it can fire again.
                if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                    listDatas.addAll((ArrayList<ConsumerListBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                }
                lvCallList.stopLoadMore();
                break;
            case HANDLE_GET_MORE_CONSUMER_SMS_LIST:
                if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                    listDatas.addAll((ArrayList<ConsumerListBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                }
                lvCallList.stopLoadMore();
                break;
            case HANDLE_GET_MORE_CONSUMER_FAIL_LIST:
                // The toast uses the application context, and the rows already shown stay in
                // place.
                Toast.makeText(MainApplication.appContext, mContext.getString(R.string.no_more_consumer_list), Toast.LENGTH_LONG).show();
                lvCallList.stopLoadMore();
                break;
        }
    }

    private void initView() {
        showLeftTxtBtn(R.drawable.bg_back_selector);
        adapter = new ConsumeMoreListAdapter(mContext, listDatas, this, type);
        lvCallList = (XListView) findViewById(R.id.lv_call_list);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // Pull-to-refresh stays off and load-more is on with this activity as listener, so
        // onLoadMore is the path that fetches further pages.
        lvCallList.setPullRefreshEnable(false);
        lvCallList.setPullLoadEnable(true);
        lvCallList.setXListViewListener(this);
        lvCallList.setAdapter(adapter);

        // 返回顶部
        gotoTop = (ImageView) findViewById(R.id.iv_goto_top);
        // Button visibility is recomputed on every scroll callback from the first visible
        // position: above 50 it shows, and at 50 or below it hides. Example: once item 51 is first
        // on screen, the button appears.
        lvCallList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("Blue", firstVisibleItem + "-------");
                if(firstVisibleItem>50){
                    gotoTop.setVisibility(View.VISIBLE);
                }else{
                    gotoTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        gotoTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lvCallList.smoothScrollToPosition(0);
                // The button hides as soon as the smooth scroll starts; later onScroll calls set
                // it again from the current position.
                gotoTop.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The fetch runs 1000 ms later on mBaseHandler, and the last row's tag is read at that
        // moment. With no rows there is no tag to continue from, so the footer is only reset.
        mBaseHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listDatas != null && listDatas.size() > 0) {
                    String tag = listDatas.get(listDatas.size() - 1).getTag();
                    loadMoreData(tag);
                } else {
                    lvCallList.stopLoadMore();
                }
            }
        }, 1000);
    }

    private void showTopBtn() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {// 返回键
                HandleLeftNavBtn();
                break;
            }
            default:
                break;
        }
        return false;
    }

}
