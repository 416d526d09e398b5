/*
 * Shows the signed-in user's orders in a pull-to-refresh list and keeps that list current. Each
 * load or refresh request is built in loadData from cursors saved from earlier responses. The
 * reply callback passes the orders to mHandler, and handleBaseMessage merges them into mData,
 * which the adapter shares. Order-change broadcasts update pay status in place. A broadcast that
 * asks for an update sets a flag, and onResume acts on that flag with a refresh.
 */
package com.alverio.torvodex.view.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.receiver.OrderChangeReceiver;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.OrderAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderListPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderListResponse;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

    private final static String OPT_REFRESH = "refresh";
    private final static String OPT_LOAD = "load";
    private XListView lvOrderList;
    private OrderAdapter mAdapter;
    private Context mContext;
    private List<OrderBean> mData = new ArrayList<OrderBean>();
    /**
     * Cursor taken from the latest successful response and sent back on refresh as an "etag gte"
     * condition.
     */
    private String etag;
    /**
     * Value taken from the latest response and sent on refresh as a "createtime gte" condition.
     */
    private String maxId;
    /**
     * Oldest order create date seen so far, as text in yyyyMMddHHmmssSSS form; it is the upper
     * bound for load-more requests.
     */
    private String minCreateTime;

    private final static int HANDLE_MESSAGE_REFRESH = 1;
    private final static int HANDLE_MESSAGE_LOAD = 2;
    private final static int HANDLER_DATA_CHANGE_FINISH = 3;
    private BroadcastReceiver orderChangeReceiver;
    /**
     * Set by an order-change broadcast that asks for an update; onResume clears it and refreshes
     * once.
     */
    private boolean falgUpdate = false;
    /**
     * Created during field setup, so it is bound to the thread that builds the activity; list
     * changes therefore run in handleBaseMessage on that thread, not in the request callback.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            handleBaseMessage(msg);
        }

        ;
    };
    /**
     * Guards the pay-status edits that processOrderChange makes to mData.
     */
    private Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        ActivityHelper.setupActivity(this);
        mContext = this;
        initView();
        loadData(OPT_REFRESH);
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.my_order));
        lvOrderList = (XListView) findViewById(R.id.lv_order_list);
        // The adapter holds mData itself, so the handler only edits this list and calls
        // notifyDataSetChanged.
        mAdapter = new OrderAdapter(mContext, mData);
        lvOrderList.setAdapter(mAdapter);
        lvOrderList.setPullLoadEnable(true);
        lvOrderList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                loadData(OPT_REFRESH);
            }

            @Override
            public void onLoadMore() {
                loadData(OPT_LOAD);
            }
        });
        lvOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // Positions are offset by one from mData: a click at list position 1 opens mData
                // index 0.
                intent.putExtra("order", (Serializable) mData.get(position - 1));
                startActivity(intent);
                CommonUtils.overrideSlideIn((Activity) mContext);
            }
        });
    }

    @Override
    protected void handleBaseMessage(android.os.Message msg) {

        switch (msg.what) {
            case HANDLE_MESSAGE_REFRESH:
                // Walks the response from last to first and inserts unseen orders at index 0, so
                // they end up at the top in response order. For example, new orders [A, B] give B
                // at the front first, then A ahead of it: [A, B, ...].
                List<OrderBean> refreshNotes = (List<OrderBean>) msg.obj;
                for (int i = refreshNotes.size() - 1; i >= 0; i--) {
                    // An order already present, as judged by OrderBean.equals, is replaced at its
                    // index so its position stays the same. After the replacement, the next check
                    // finds it and skips the insert.
                    if (mData.contains(refreshNotes.get(i))) {
                        int index = mData.indexOf(refreshNotes.get(i));
                        mData.remove(index);
                        mData.add(index, refreshNotes.get(i));
                    }
                    if (!mData.contains(refreshNotes.get(i))) {
                        mData.add(0, refreshNotes.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
                stopLoad();
                break;
            case HANDLE_MESSAGE_LOAD:
                // Load-more results go at the end in response order. Orders already in the list
                // are skipped.
                List<OrderBean> loadOrders = (List<OrderBean>) msg.obj;
                for (int i = 0; i < loadOrders.size(); i++) {
                    if (!mData.contains(loadOrders.get(i))) {
                        mData.add(loadOrders.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
                stopLoad();
                break;
            case HANDLER_DATA_CHANGE_FINISH:
                if (lvOrderList != null && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void loadData(final String flag) {
        // When screenFlag is 0 no request is sent; the list's spinners are stopped and a toast is
        // shown instead.
        if (MainApplication.screenFlag == 0) {
            stopLoad();
            ToastUtil.getInstance(mContext).show(mContext.getString(R.string.no_net_notice_false));
            return;
        }
        OrderListPacket.Item item = new OrderListPacket.Item(flag, 1, 20,
                "orderid,ordername,orderdetail,totalfee,paystatus,paytypeid,paymethod,paymoney,createtime,currentdate,etag");
        // A refresh asks for orders at or after the saved cursors. A load asks for orders at or
        // before the oldest create time held. On the first call no cursor is set, so no condition
        // is added.
        if (OPT_REFRESH.equals(flag)) {
            if (etag != null) {
                item.addCondition(new OrderListPacket.QryCondition("etag", "gte", etag));
            }
            if (maxId != null) {
                item.addCondition(new OrderListPacket.QryCondition("createtime", "gte", maxId));
            }
        } else if (OPT_LOAD.equals(flag)) {
            if (minCreateTime != null) {
                item.addCondition(new OrderListPacket.QryCondition("createtime", "lte", minCreateTime));
            }
        }
        InteractService.getOrderList(item, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object value) {
                if (success && value instanceof OrderListResponse) {
                    OrderListResponse res = (OrderListResponse) value;
                    List<OrderBean> orders = res.getOrders();
                    // Both cursors are overwritten by every successful response, whether it came
                    // from a refresh or a load.
                    etag = res.getEtag();
                    maxId = res.getMaxId();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    try {
                        // Zero means no order seen yet. The oldest time held so far is kept
                        // unless this response holds an older one (a refresh brings only newer
                        // orders), and with an empty response minCreateTime keeps its value.
                        long minCreateTimeL = minCreateTime == null ? 0 : sdf.parse(minCreateTime).getTime();
                        for (OrderBean orderBean : orders) {
                            String createDate = orderBean.getCreateDate();
                            Date date = sdf.parse(createDate);
                            long time = date.getTime();
                            if (minCreateTimeL == 0 || time < minCreateTimeL) {
                                minCreateTimeL = time;
                                minCreateTime = createDate;
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Message msg = new Message();
                    msg.obj = orders;
                    // The flag is always one of the two constants, so every message sent here has
                    // a what value.
                    if (OPT_LOAD.equals(flag)) {
                        msg.what = HANDLE_MESSAGE_LOAD;
                    } else if (OPT_REFRESH.equals(flag)) {
                        msg.what = HANDLE_MESSAGE_REFRESH;
                    }
                    mHandler.sendMessage(msg);
                } else {
                    // On failure the list's spinners are stopped on the handler's thread, and the
                    // data stays unchanged.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopLoad();
                        }
                    });
                }
            }
        });
    }

    /**
     * Ends both the pull-to-refresh and the load-more states, and sets the refresh-time label to a
     * fixed text.
     */
    private void stopLoad() {
        lvOrderList.stopRefresh();
        lvOrderList.stopLoadMore();
        lvOrderList.setRefreshTime("刚刚");
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        // The receiver is created only when none exists. unregisterReceivers clears it, so the
        // next registration builds a new one.
        if (orderChangeReceiver == null) {
            orderChangeReceiver = new OrderChangeReceiver() {

                @Override
                public void processData(List<OrderBean> newOrders, List<OrderBean> statusChangeOrders,
                                        List<OrderBean> infoChangeOrders, boolean needUpdate) {
                    Message msg = new Message();
                    processOrderChange(newOrders, statusChangeOrders, infoChangeOrders, needUpdate);
                }
            };
        }
        // Listens only for the order-change action, and hands each batch to processOrderChange.
        registerReceiver(orderChangeReceiver, new IntentFilter("com.alverio.torvodex.notify_order_change"));
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        if (orderChangeReceiver != null) {
            unregisterReceiver(orderChangeReceiver);
            orderChangeReceiver = null;
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft((Activity) mContext);
    }

    /**
     * For each order with a changed status, the new pay status is copied onto every mData entry
     * with the same order id, compared by TextUtils.equals. The UI is redrawn once, and only if at
     * least one entry matched. A null or empty status list changes nothing.
     */
    private synchronized void processOrderChange(List<OrderBean> newOrders,
                                                 List<OrderBean> statusChangeOrders, List<OrderBean> infoChangeOrders, boolean needUpdate) {
        synchronized (lock) {
            if (statusChangeOrders != null && statusChangeOrders.size() > 0) {
                boolean changeFlag = false;
                for (OrderBean orderBean : statusChangeOrders) {
                    String orderId = orderBean.getOrderId();
                    for (int i = 0; i < mData.size(); i++) {
                        if (TextUtils.equals(orderId, mData.get(i).getOrderId())) {
                            mData.get(i).setPayStatus(orderBean.getPayStatus());
                            changeFlag = true;
                        }
                    }
                }
                if (changeFlag) {
                    refreshUI();
                }
            }

            // Only a true value is stored. A later false does not clear a pending update.
            if (needUpdate) {
                falgUpdate = needUpdate;
            }
        }
    }

    /**
     * Sends the redraw through mHandler so that notifyDataSetChanged runs on the handler's thread.
     */
    private void refreshUI() {
        Message msg = new Message();
        msg.what = HANDLER_DATA_CHANGE_FINISH;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one broadcast causes one refresh, on the next
        // resume.
        if (falgUpdate) {
            falgUpdate = false;
            loadData(OPT_REFRESH);
        }
    }
}
