/*
 * Shows one screen of consumption records for the signed-in user, either voice or SMS depending on
 * the "type" intent extra. onCreate reads the type and builds the list. initData then builds one
 * "private" filter plus one "org" filter per qualifying organisation and sends a single record
 * query. Its callback flattens the response and posts a message code to mBaseHandler, and
 * handleBaseMessage fills listDatas or shows the empty view. Tapping a row's btn_search_more
 * control opens ConsumeMoreListActivity for that record's account.
 */
package com.alverio.torvodex.view.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.imp.InteractService.OnInteractListener;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.CallListAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.ConsumerListBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Filter;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.response.DialResponse;

import java.util.ArrayList;
import java.util.List;

public class ConsumeListActivity extends BaseActivity implements OnClickListener {

    /**
     * Message codes posted by the query callbacks and dispatched in handleBaseMessage. The call
     * and SMS codes carry the flattened record list in Message.obj, and the fail code carries
     * nothing.
     */
    private static final int HANDLE_GET_CONSUMER_CALL_LIST = 1;
    private static final int HANDLE_GET_CONSUMER_SMS_LIST = 2;
    private static final int HANDLE_GET_CONSUMER_FAIL_LIST = 3;

    private Context mContext;
    private CallListAdapter adapter;
    /**
     * Handed to the adapter in initView and refilled in place (clear then addAll) rather than
     * reassigned, so the object given to the adapter is the one that changes.
     */
    private ArrayList<ConsumerListBean> listDatas = new ArrayList<ConsumerListBean>();

    private XListView lvCallList;
    private TextView tv_empty;

    /**
     * Compared against QueryRecordPacket.TYPE_VOICE and TYPE_SMS. Any other value, including null,
     * leaves the title unchanged and sends no query.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_list);
        MainApplication.addActivity(this);
        ActivityHelper.setupActivity(this);
        mContext = this;

        // Order matters: initIntent sets type and writes titleText, initView needs type for the
        // adapter, and initData's results end in handleBaseMessage, which uses the adapter and
        // views that initView created.
        initBaseView();
        initIntent();
        initView();
        initData();
    }


    private void initIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if (TextUtils.equals(type, QueryRecordPacket.TYPE_VOICE)) {
            titleText.setText(R.string.call_list);
        } else if (TextUtils.equals(type, QueryRecordPacket.TYPE_SMS)) {
            titleText.setText(R.string.sms_list);
        }
    }


    /**
     * 初始化
     */
    private void initData() {

        List<Filter> fs = new ArrayList<Filter>();
        Filter f1 = new Filter();
        f1.setAccountType("private");
        // The account and profile ids are filled only when a user JID is present; otherwise the
        // private filter carries only its account type and the setStarEnd value.
        if (!CommonUtils.isBlank(GeneralManager.getUserJid())) {
            f1.setAccountId(GeneralManager.getAccount());
            f1.setProfileId(GeneralManager.getAccount());
        }
        f1.setStarEnd("");
        fs.add(f1);

        // org
        if (MainApplication.orgList != null && MainApplication.orgList.size() > 0) {
            for (OrgInfo info : MainApplication.orgList) {
                if (info.getType() == 1 || info.getType() == 2) {
                    continue;
                }
                Filter f = new Filter();
                f.setAccountType("org");
                if (!CommonUtils.isBlank(info.getOrgId() + "")) {
                    f.setAccountId(info.getOrgId() + "");
                }
                f.setProfileId(GeneralManager.getAccount());
                f.setStarEnd("");
                fs.add(f);
            }
        }
        // 获取消费列表
        if (TextUtils.equals(type, QueryRecordPacket.TYPE_VOICE)) {
            // 3 sits in the argument slot where ConsumeMoreListActivity passes its count of 20.
            InteractService.getQueryRecord(QueryRecordPacket.P_VOCIE, QueryRecordPacket.TYPE_VOICE, 3, fs, new OnInteractListener() {

                @Override
                public void onResult(boolean success, Object obj) {
                    // Only a successful, non-null result posts a message; otherwise neither the
                    // list nor the empty view is touched.
                    if (success && obj != null) {
                        List<ConsumerListBean> consumerListBeans = new ArrayList<ConsumerListBean>();
                        if (obj instanceof DialResponse) {
                            // The response holds a list of lists, which is flattened in order into
                            // one list, e.g. [[a,b],[c]] becomes [a,b,c].
                            List<List<ConsumerListBean>> cls = ((DialResponse) obj).getConsumerListBeans();
                            for (int i = 0; i < cls.size(); i++) {
                                List<ConsumerListBean> csList = cls.get(i);
                                for (int j = 0; j < csList.size(); j++) {
                                    consumerListBeans.add(csList.get(j));
                                }
                            }
                        }
                        // A result that is not a DialResponse, or that flattens to zero records,
                        // is posted as HANDLE_GET_CONSUMER_FAIL_LIST so the empty view appears.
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
            // Mirrors the voice branch, differing only in the P_SMS/TYPE_SMS arguments and the
            // HANDLE_GET_CONSUMER_SMS_LIST success code.
            InteractService.getQueryRecord(QueryRecordPacket.P_SMS, QueryRecordPacket.TYPE_SMS, 3, fs, new OnInteractListener() {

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

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLE_GET_CONSUMER_CALL_LIST:
                tv_empty.setVisibility(View.GONE);
                lvCallList.setVisibility(View.VISIBLE);
                if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                    // Clearing first makes each result replace the rows shown rather than add to
                    // them.
                    listDatas.clear();
                    listDatas.addAll((ArrayList<ConsumerListBean>) msg.obj);
                    ConsumerListBean.dataRefresh(listDatas);
                    adapter.notifyDataSetChanged();
                }
                break;
            case HANDLE_GET_CONSUMER_SMS_LIST:
                tv_empty.setVisibility(View.GONE);
                lvCallList.setVisibility(View.VISIBLE);
                if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                    listDatas.clear();
                    listDatas.addAll((ArrayList<ConsumerListBean>) msg.obj);
                    ConsumerListBean.dataRefresh(listDatas);
                    adapter.notifyDataSetChanged();
                }

                break;
            case HANDLE_GET_CONSUMER_FAIL_LIST:
                tv_empty.setVisibility(View.VISIBLE);
                lvCallList.setVisibility(View.GONE);

                break;
        }
    }

    private void initView() {
        showLeftTxtBtn(R.drawable.bg_back_selector);
        // This activity is passed as the adapter's listener argument; onClick below handles
        // btn_search_more views.
        adapter = new CallListAdapter(mContext, listDatas, this, type);
        lvCallList = (XListView) findViewById(R.id.lv_call);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // Pull-to-refresh and load-more are both switched off, so this screen shows only what the
        // single query in initData returns.
        lvCallList.setPullRefreshEnable(false);
        lvCallList.setPullLoadEnable(false);
        lvCallList.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_more:
                // The tag is cast to ConsumerListBean, so whatever sets it must store that type; a
                // null tag does nothing.
                Object tag = v.getTag();
                if (tag != null) {
                    ConsumerListBean consumerListBean = (ConsumerListBean) tag;
                    Intent intent = new Intent();
                    intent.setClass(mContext, ConsumeMoreListActivity.class);
                    // The record goes as a Serializable extra together with type, and
                    // ConsumeMoreListActivity reads both back in its initIntent.
                    intent.putExtra("consumerListBean", consumerListBean);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    CommonUtils.overrideSlideIn(((Activity) mContext));
                }
                break;
        }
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
