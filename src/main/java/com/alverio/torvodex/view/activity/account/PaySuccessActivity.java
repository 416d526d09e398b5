/*
 * Shows the summary of a paid order. onCreate reads the "orderId" extra and loadData requests that
 * order's detail from InteractService; the response is posted to mHandler so that
 * handleBaseMessage fills in the id, name, count, pay type and amount on the handler's thread. The
 * order-detail button gets its listener only once an order arrives, and it then opens
 * OrderDetailActivity with that order.
 */
package com.alverio.torvodex.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderDetailResponse;

import java.text.DecimalFormat;

public class PaySuccessActivity extends BaseActivity {

    private String orderId;
    private TextView tvOrderId;
    private TextView tvProductName;
    private TextView tvProductCount;
    private TextView tvPayType;
    private TextView tvPayAmount;
    private Button btnOrderDetail;

    /**
     * The only message code this screen handles; a detail response carries the OrderBean in
     * msg.obj.
     */
    private static final int HANDLER_REFRESH_ORDER = 2;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleBaseMessage(msg);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ActivityHelper.initActivity(this);
        // Set before loadData and before the button listener, which uses mContext.
        mContext = this;
        Intent in = getIntent();
        orderId = in.getStringExtra("orderId");
        initView();
        loadData();
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.detail_order);
        tvOrderId = (TextView) findViewById(R.id.tv_order_id);
        tvProductName = (TextView) findViewById(R.id.tv_product_name);
        tvProductCount = (TextView) findViewById(R.id.tv_product_count);
        tvPayType = (TextView) findViewById(R.id.tv_pay_type);
        tvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
        btnOrderDetail = (Button) findViewById(R.id.btn_order_detail);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_REFRESH_ORDER:
                OrderBean order = (OrderBean) msg.obj;
                setOrderInfo(order);
                break;
        }
    }

    private void setOrderInfo(final OrderBean order) {
        // A null order from the response leaves every field unchanged and the button without a
        // listener.
        if (order != null) {


            float generalFee = order.getGeneralFee();
            DecimalFormat df = new DecimalFormat("0.00");
            tvOrderId.setText(order.getOrderId());
            tvProductName.setText(order.getOrderName());
            tvProductCount.setText(order.getAmount() + "");
            String payTypeName = "";
            // Same code-to-name mapping as the detail screen; unknown codes leave the pay type
            // text as it was.
            String typeId = order.getPayTypeId();
            if ("01".equals(typeId)) {
                payTypeName = "银联支付";
            } else if ("02".equals(typeId)) {
                payTypeName = "微信支付";
            } else if ("03".equals(typeId)) {
                payTypeName = "支付宝支付";
            }
            if (!TextUtils.isEmpty(payTypeName)) {
                tvPayType.setText(payTypeName);
            }
            // For example, a fee of 99.9 shows as ¥99.90.
            tvPayAmount.setText("¥" + df.format(generalFee));
            btnOrderDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
                    // The whole order is passed, so the detail screen can draw at once before its
                    // own refresh.
                    in.putExtra("order", order);
                    startActivity(in);
                    CommonUtils.getStatusBarHeight(mContext);
                }
            });
        }
    }

    private void loadData() {
        // Sent with whatever orderId the intent carried. Only a successful OrderDetailResponse
        // reaches the screen, and other results are dropped.
        InteractService.getOrderDetail(orderId, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success && result instanceof OrderDetailResponse) {
                    OrderDetailResponse response = (OrderDetailResponse) result;
                    OrderBean order = response.getOrder();
                    mHandler.sendMessage(mHandler.obtainMessage(HANDLER_REFRESH_ORDER, order));
                }
            }
        });
    }
}
