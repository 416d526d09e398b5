/*
 * Shows one order's details and lets the user pay for it, buy it again or cancel it, keeping the
 * view in step with the server. The screen first draws from an OrderBean passed in the intent.
 * loadData then asks InteractService for the order detail and for the system config, and each
 * answer is posted to mHandler so that handleBaseMessage updates views on the handler's thread.
 * setOrderInfo fills the fields and hands off to initTimeOutView, which turns the creation date,
 * the server's current date and the stored "order-timeout" hours into payRemainTime and starts one
 * CountDownTimer for a pending order. When that countdown runs out, or the user confirms a cancel,
 * cancelOrder asks the server to cancel; on success the order is marked cancelled and the change
 * is broadcast, while order-change broadcasts received from elsewhere trigger a fresh loadData.
 */
package com.alverio.torvodex.view.activity.account;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.OrderChangeReceiver;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCancelResponse;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderDetailResponse;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class OrderDetailActivity extends BaseActivity {

    private TextView orderId;
    private TextView tvPayAmount;
    private TextView orderAmount;
    private TextView orderContent;
    private TextView remainTime;
    private TextView orderStatus;
    private TextView createTime;
    private TextView payType;
    private TextView payTime;
    private TextView orderName;
    private Button btnPay;
    private Button btnCancel;
    private RelativeLayout rlPayType;
    private RelativeLayout rlRemainTime;
    private RelativeLayout rlPayTime;
    private RelativeLayout rlOrderStatus;

    private OnClickListener onClickListener;
    /**
     * The order being shown. Each detail response replaces it and a successful cancel changes it
     * in place, so the pay button and cancelOrder always act on the latest copy.
     */
    private OrderBean order;
    /**
     * Order id from the "orderId" extra, used by loadData only when no whole order was passed in.
     */
    private String intentOrderId;

    /**
     * Message codes for mHandler; each routes a background result to one branch of
     * handleBaseMessage.
     */
    private static final int HANDLER_REFRESH_REMAIN_TIME = 1;
    private static final int HANDLER_REFRESH_ORDER = 2;
    private static final int HANDLER_REFRESH_CANCEL_ORDER = 3;
    private static final int HANDLER_REFRESH_TIMEOUT_ORDER = 4;

    /**
     * Milliseconds left to pay: set by initTimeOutView, decremented by the countdown ticks and
     * read by setRemainTime. It stays 0 until a server current date is parsed, and at 0 no
     * countdown can start.
     */
    private long payRemainTime = 0;
    Timer timer = new Timer();
    private boolean isStartTimer = false;
    private android.os.CountDownTimer payTimer;


    /**
     * Created on the thread that builds the activity, so messages posted from network callbacks
     * are handled there; returning false hands the message on to Handler's own handleMessage,
     * which is not overridden here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleBaseMessage(msg);
            return false;
        }
    });
    private BroadcastReceiver orderChangeReceiver;
    /**
     * Monitor held in processOrderChange around the reload.
     */
    private Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);
        ActivityHelper.initActivity(this);
        onClickListener = new OnClickListener();
        Intent in = getIntent();
        order = (OrderBean) in.getSerializableExtra("order");
        intentOrderId = in.getStringExtra("orderId");
        // When set, open ConfirmOrderActivity screens are closed, so going back does not return to
        // the confirmation.
        boolean finishActivity = in.getBooleanExtra("finishActivity", false);
        if (finishActivity) {
            MainApplication.finishActivitiesOfClass(ConfirmOrderActivity.class);
        }
        // initView must run before loadData, because the handler messages that loadData triggers
        // write to the views it looks up.
        initView();
        loadData();
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.detail_order);
        tvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
        createTime = (TextView) findViewById(R.id.tv_create_time);
        payTime = (TextView) findViewById(R.id.tv_pay_time);
        orderName = (TextView) findViewById(R.id.tv_order_name);
        orderContent = (TextView) findViewById(R.id.tv_order_content);
        orderAmount = (TextView) findViewById(R.id.tv_order_amount);
        orderStatus = (TextView) findViewById(R.id.tv_order_status);
        orderId = (TextView) findViewById(R.id.tv_order_id);
        remainTime = (TextView) findViewById(R.id.tv_remain_time);
        payType = (TextView) findViewById(R.id.tv_pay_type);
        rlPayType = (RelativeLayout) findViewById(R.id.rl_pay_type);
        rlRemainTime = (RelativeLayout) findViewById(R.id.rl_remain_time);
        rlPayTime = (RelativeLayout) findViewById(R.id.rl_pay_time);
        rlOrderStatus = (RelativeLayout) findViewById(R.id.rl_order_status);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        // Without an order in the intent the fields stay empty until the detail response arrives.
        if (order != null) {
            // Status 1 is the pending state, the only one in which the countdown may start.
            boolean isPayStatus = order.getPayStatus() == 1 ? true : false;
            setOrderInfo(order, isPayStatus);
        }

        btnPay.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_REFRESH_REMAIN_TIME:
                setRemainTime();
                break;
            case HANDLER_REFRESH_ORDER:
                // The server copy replaces the held order, so later clicks and cancels use server
                // data.
                order = (OrderBean) msg.obj;
                boolean isPayStatus = order.getPayStatus() == 1 ? true : false;
                setOrderInfo(order, isPayStatus);
                break;
            case HANDLER_REFRESH_CANCEL_ORDER:
                //更新订单状态
                if (order != null) {
                    // 9 is the cancelled status rendered by setOrderInfo and initTimeOutView;
                    // passing false keeps setOrderInfo from starting a countdown.
                    order.setPayStatus(9);
                    setOrderInfo(order, false);
                    ArrayList<OrderBean> list = new ArrayList<>();
                    list.add(order);
                    // the status-change slot, which the order list reads
                    BroadcastSender.sendOrderChange(mContext, null, list, null, false);
                }
                break;
            case HANDLER_REFRESH_TIMEOUT_ORDER:
                //更新订单状态
                if (order != null) {
                    // Reruns the remaining-time calculation with the timeout config that was just
                    // saved.
                    initTimeOutView(order);
                }
                break;
        }
    }

    /**
     * Fills every field from order, sets the status rows and buttons, and then calls
     * initTimeOutView, which repeats the status layout and recomputes payRemainTime from the
     * dates. isPayStatus only gates starting the countdown here.
     */
    private void setOrderInfo(OrderBean order, boolean isPayStatus) {


        float generalFee = order.getGeneralFee();
        // For example, a fee of 12.5 shows as ¥12.50.
        DecimalFormat df = new DecimalFormat("0.00");
        tvPayAmount.setText("¥" + df.format(generalFee));
        String typeId = order.getPayTypeId();
        // Codes 01, 02 and 03 map to the three payment names; a null or other code leaves the
        // previous pay type text as it was.
        if (typeId != null) {
            String payName = "";
            if ("01".equals(typeId)) {
                payName = "银联支付";
            } else if ("02".equals(typeId)) {
                payName = "微信支付";
            } else if ("03".equals(typeId)) {
                payName = "支付宝支付";
            }
            if (!TextUtils.isEmpty(payName)) {
                payType.setText(payName);
            }
        }
        orderName.setText(order.getOrderName());
        orderContent.setText(order.getOrderContent());
        orderAmount.setText(order.getAmount() + "");
        orderId.setText(order.getOrderId());
        // Statuses other than 1, 2 and 9 change no row or button here.
        int payStatus = order.getPayStatus();
        if (payStatus == 1) {//待支付
            rlOrderStatus.setVisibility(View.VISIBLE);
            rlPayTime.setVisibility(View.GONE);
            rlPayType.setVisibility(View.GONE);
            rlRemainTime.setVisibility(View.VISIBLE);
            // isStartTimer is set when the countdown starts and never cleared, so later refreshes
            // do not start another countdown once one is ticking.
            if (payRemainTime > 0 && isPayStatus && !isStartTimer) {
                long millisInFuture = payRemainTime;
                isStartTimer = true;
                payTimer = new android.os.CountDownTimer(millisInFuture, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // The display follows this field, not millisUntilFinished, so a later
                        // recompute in initTimeOutView changes what is shown while the timer keeps
                        // its original length.
                        payRemainTime = payRemainTime - 1000;
                        // Less than one second left counts as expired and sends the cancel
                        // request.
                        if (payRemainTime < 1000) {
                            onFinish();
                        }
                        mHandler.sendEmptyMessage(HANDLER_REFRESH_REMAIN_TIME);
                    }

                    public void onFinish() {
                        // Expiry cancels the order on the server, subject to the same network and
                        // null checks as a cancel by the user.
                        cancelOrder();
                    }
                }.start();
            }
            orderStatus.setText("待支付");
            orderStatus.setTextColor(getResources().getColor(R.color.red));
            btnCancel.setVisibility(View.VISIBLE);
            btnPay.setText("立即支付");
        } else if (payStatus == 2) {//已支付
            rlOrderStatus.setVisibility(View.GONE);
            rlPayTime.setVisibility(View.VISIBLE);
            rlPayType.setVisibility(View.VISIBLE);
            rlRemainTime.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnPay.setText("再次购买");
        } else if (payStatus == 9) {//已取消
            rlOrderStatus.setVisibility(View.VISIBLE);
            rlPayTime.setVisibility(View.GONE);
            rlPayType.setVisibility(View.GONE);
            rlRemainTime.setVisibility(View.GONE);
            orderStatus.setText("已取消");
            orderStatus.setTextColor(getResources().getColor(R.color.theme_green));
            btnCancel.setVisibility(View.GONE);
            btnPay.setText("再次购买");
        }
        // Runs after the fields are set so that it can recompute payRemainTime from the order's
        // dates. On the first call payRemainTime is still 0 above, so a pending order's countdown
        // normally starts from in here.
        initTimeOutView(order);
    }

    /**
     * Splits payRemainTime into hours, minutes and seconds. For example, 3,725,000 ms gives
     * 01时02分05秒; hours are not capped at 24.
     */
    private void setRemainTime() {
        int hours = (int) (payRemainTime / 1000 / 60 / 60);
        int minutes = (int) (payRemainTime / 1000 / 60 % 60);
        int seconds = (int) (payRemainTime / 1000 % 60);
        remainTime.setText(String.format("%02d时%02d分%02d秒", hours, minutes, seconds));
    }

    /**
     * Requests the order detail, using the passed order's id or else the intent id and skipping
     * the request when neither exists, and also requests the order-timeout config. Each callback
     * only posts to mHandler or saves preferences.
     */
    private void loadData() {
        String orderId = null;
        if (order != null) {
            orderId = order.getOrderId();
        } else if (intentOrderId != null) {
            orderId = intentOrderId;
        }
        if (orderId != null) {
            InteractService.getOrderDetail(orderId, new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success && result instanceof OrderDetailResponse) {
                        OrderDetailResponse response = (OrderDetailResponse) result;
                        OrderBean order = response.getOrder();
                        // Posted rather than applied, so that the views change on the handler's
                        // thread.
                        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_REFRESH_ORDER, order));
                    }
                }
            });
        }
        // 获取配置信息
        InteractService.getSystemConfig(GeneralManager.getUserJid(), GeneralManager.getServiceSystemConfig(), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success && result != null) {
                    if (result instanceof SystemConfigPacket) {
                        SystemConfigPacket packet = (SystemConfigPacket) result;
                        HashMap<String, String> systemConfigs = packet.getConfigValues();

                        // 获取旧的配置信息文件
                        HashMap<String, String> mapFile = (HashMap<String, String>) PrefsUtil.getPrefsMap(MainApplication.appContext, "system_config", "star_prefsname");
                        if (mapFile == null) {
                            mapFile = new HashMap<>();
                        }
                        //多于一个配置项时不处理
                        if (systemConfigs.size() > 1) {
                            return;
                        }

                        // With at most one entry this loop runs once. An equal value returns
                        // early; a new value is stored, and a HANDLER_REFRESH_TIMEOUT_ORDER
                        // message recomputes the countdown from it.
                        for (String key : systemConfigs.keySet()) {
                            if (TextUtils.equals(systemConfigs.get(key), mapFile.get(key))) {
                                return;
                            }
                            //更新配置
                            mapFile.put(key, systemConfigs.get(key));
                            //保存
                            PrefsUtil.saveMap(MainApplication.appContext, "system_config", mapFile, "star_prefsname");
                            Message msg = new Message();
                            msg.what = HANDLER_REFRESH_TIMEOUT_ORDER;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }, mContext, "order-timeout");
    }

    /**
     * Asks the server to cancel the held order. Nothing is sent when MainApplication.screenFlag is
     * 0 (the no_net_notice_false toast is shown instead) or when no order is loaded yet. Only an
     * OrderCancelResponse result posts HANDLER_REFRESH_CANCEL_ORDER, and any other result changes
     * nothing on screen.
     */
    private void cancelOrder() {
        if (MainApplication.screenFlag == 0) {
            ToastUtil.getInstance(mContext).showToast(mContext.getString(R.string.no_net_notice_false));
            return;
        }
        if (order == null) {
            return;
        }
        InteractService.cancelOrder(order.getOrderId(), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    boolean isOrderCancel = result instanceof OrderCancelResponse;
                    // 返回成功后，更新订单状态
                    if (isOrderCancel && success) {
                        if (isOrderCancel) {
                            Message msg = new Message();
                            msg.what = HANDLER_REFRESH_CANCEL_ORDER;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();

        if (orderChangeReceiver == null) {
            orderChangeReceiver = new OrderChangeReceiver() {
                @Override
                public void processData(List<OrderBean> addList, List<OrderBean> uptdList, List<OrderBean> delList, boolean changed) {
                    Message msg = new Message();
                    // The lists are not inspected: any change with changed set reloads the whole
                    // order detail.
                    processOrderChange(addList, uptdList, delList, changed);
                }
            };
        }

        registerReceiver(orderChangeReceiver, new IntentFilter("com.alverio.torvodex.notify_order_change"));
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    protected void onDestroy() {
        // The pay countdown ends with the screen: a left screen no longer cancels the order.
        if (payTimer != null) {
            payTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        if (orderChangeReceiver != null) {
            unregisterReceiver(orderChangeReceiver);
            orderChangeReceiver = null;
        }
    }

    /**
     * 根据创建时间、当前时间和超时配置计算剩余支付时间，并刷新订单状态显示
     *
     * @param order 订单
     */
    public void initTimeOutView(OrderBean order) {
        if (order == null) {
            return;
        }
        // Dates arrive as 17-character yyyyMMddHHmmssSSS strings and are shown as yyyy-MM-dd
        // HH:mm.
        SimpleDateFormat formatterS = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        SimpleDateFormat formatterOut = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // If the creation date fails to parse, the rest of the try block is skipped and
            // payRemainTime keeps its previous value; the status layout below still runs.
            Date dCreateTime = formatterS.parse(order.getCreateDate());
            createTime.setText(formatterOut.format(dCreateTime));
            // The pay date and current date are parsed only when exactly 17 characters long.
            // Otherwise the pay time keeps its old text and payRemainTime is not recomputed.
            if (order.getPayDate() != null && order.getPayDate().length() == 17) {
                Date dPayDate = formatterS.parse(order.getPayDate());
                payTime.setText(formatterOut.format(dPayDate));
            }

            Calendar createCal = Calendar.getInstance();
            createCal.setTime(dCreateTime);
            HashMap<String, String> mapFile = (HashMap<String, String>) PrefsUtil.getPrefsMap(MainApplication.appContext, "system_config", "star_prefsname");
            // With no saved order-timeout the value is 0 hours, so the deadline is the creation
            // time itself and payRemainTime comes out zero or negative, which starts no countdown.
            int hours = 0;
            if (mapFile != null && mapFile.size() > 0 && mapFile.get("order-timeout") != null) {
                hours = Integer.parseInt(mapFile.get("order-timeout"));
            }
            createCal.add(Calendar.HOUR, hours);//加上订单超时的小时数
            long timeCreatTime;
            if (order.getCurrentDate() != null && order.getCurrentDate().length() == 17) {
                Date currentDate = formatterS.parse(order.getCurrentDate());
                // For example, an order created at 10:00:00.000 with order-timeout "2" and a
                // server current date of 11:30:00.000 gives 12:00 minus 11:30, which is 1,800,000
                // ms. The server's date is used, not the device clock.
                timeCreatTime = createCal.getTimeInMillis() - currentDate.getTime();
                payRemainTime = timeCreatTime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int payStatus = order.getPayStatus();
        // A paid or cancelled order has nothing left to count down to.
        if (payStatus != 1 && payTimer != null) {
            payTimer.cancel();
        }
        // This repeats setOrderInfo's layout so that the method also works when called on its own,
        // as the timeout-config refresh does.
        if (payStatus == 1) {//待支付
            rlOrderStatus.setVisibility(View.VISIBLE);
            rlPayTime.setVisibility(View.GONE);
            rlPayType.setVisibility(View.GONE);
            rlRemainTime.setVisibility(View.VISIBLE);
            // Same start rule as in setOrderInfo; isStartTimer keeps a refresh from starting a
            // second countdown.
            if (payRemainTime > 0 && order.getPayStatus() == 1 && !isStartTimer) {
                long millisInFuture = payRemainTime;
                isStartTimer = true;
                payTimer = new android.os.CountDownTimer(millisInFuture, 1000) {
                    public void onTick(long millisUntilFinished) {
                        payRemainTime = payRemainTime - 1000;
                        if (payRemainTime < 1000) {
                            onFinish();
                        }
                        mHandler.sendEmptyMessage(HANDLER_REFRESH_REMAIN_TIME);
                    }

                    public void onFinish() {
                        cancelOrder();
                    }
                }.start();
            }
            orderStatus.setText("待支付");
            orderStatus.setTextColor(getResources().getColor(R.color.red));
            btnCancel.setVisibility(View.VISIBLE);
            btnPay.setText("立即支付");
        } else if (payStatus == 2) {//已支付
            rlOrderStatus.setVisibility(View.GONE);
            rlPayTime.setVisibility(View.VISIBLE);
            rlPayType.setVisibility(View.VISIBLE);
            rlRemainTime.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnPay.setText("再次购买");
        } else if (payStatus == 9) {//已取消
            rlOrderStatus.setVisibility(View.VISIBLE);
            rlPayTime.setVisibility(View.GONE);
            rlPayType.setVisibility(View.GONE);
            rlRemainTime.setVisibility(View.GONE);
            orderStatus.setText("已取消");
            orderStatus.setTextColor(getResources().getColor(R.color.theme_green));
            btnCancel.setVisibility(View.GONE);
            btnPay.setText("再次购买");
        }
    }

    /**
     * Both this and lock are held, so overlapping broadcasts start their reloads one at a time;
     * when changed is false, nothing happens.
     */
    private synchronized void processOrderChange(List<OrderBean> addList, List<OrderBean> uptdList, List<OrderBean> delList, boolean changed) {
        synchronized (lock) {
            if (changed) {
                loadData();
            }
        }
    }

    /**
     * Shared listener for the pay and cancel buttons, switched on the clicked view's id.
     */
    class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_pay:
                    // Opened with only an order id, the screen has no order to pay until its
                    // detail arrives.
                    if (order == null) {
                        break;
                    }
                    int payStatus = order.getPayStatus();
                    Intent in = new Intent(mContext, ConfirmOrderActivity.class);
                    // A pending order goes to ConfirmOrderActivity to be paid as it is; a paid or
                    // cancelled order sends only its product id, which matches the buy-again
                    // label.
                    if (payStatus == 1) {
                        in.putExtra("order", order);
                    } else {
                        in.putExtra("productId", order.getProduct().getId());
                    }
                    mContext.startActivity(in);
                    CommonUtils.getStatusBarHeight(mContext);
                    break;
                case R.id.btn_cancel:
                    // Cancels only after the user confirms; the negative choice does nothing.
                    DialogUtil.showBlueDialog("", "确定取消订单？", "是", "否", mContext, new DialogUtil.PositiveNegativeCallback() {
                        @Override
                        public void onPositive() {
                            cancelOrder();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    break;
            }
        }
    }
}
