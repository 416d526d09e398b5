/*
 * Shows the user's paid, not yet invoiced orders of type 01 as a paged, multi-select list, and
 * sends the chosen ones to InvClaimActivity to request an invoice. Pages are fetched through
 * InteractService and appended to mData. Every change in data or selection ends in a
 * HANDLE_SHOW_VIEW message, whose handler redraws the list, the empty view and the totals. The
 * select-all box, row clicks and submit button share the running count isAllSelect and the fee sum
 * nums. The button is enabled only when at least one row is picked and the rounded sum reaches
 * 500. A result of 3 from the claim or history screen clears everything and reloads from page 1.
 */
package com.alverio.torvodex.view.activity.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.InvAdminListAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.db.account.OrderItems;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectOrderBean;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderListPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderListResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description: 发票管理界面<br>
 */
public class InvAdminActivity extends BaseActivity {

	/**
	 * Message codes for handleBaseMessage: 1 starts a page load, 2 redraws from mData and the
	 * selection totals, and 16 only ends the loading UI.
	 */
	private final static int HANDLE_MESSAGE_FAIL = 16;
    private final static int HANDLE_MESSAGE_REFRESH = 1;
    private final static int HANDLE_SHOW_VIEW = 2;
    private final static String OPT_QRY = "qry";  // 查询
    private TextView tv_title, tv_empty, tv_select_nums;
    private CheckBox cb_select_all;
    private Button btn_ok;
    private RelativeLayout ll_bottom_get;
    private InvAdminListAdapter adapter;
    private XListView mInvListView;
    /**
     * Rows shown by the adapter; each wraps an OrderBean and its selected flag (clickable). Loads
     * append here and onActivityResult clears it.
     */
    private List<SelectOrderBean> mData = new ArrayList<SelectOrderBean>();
    /**
     * Next page number to request. It advances only when a load returns at least one order, so an
     * empty page is requested again on the next load-more.
     */
    private int page = 1;
    /**
     * Used both as the request code for child screens and as the result code onActivityResult
     * waits for; it hides Activity.RESULT_OK, which is -1.
     */
    public static final int RESULT_OK = 3;
    boolean isSelectOne = false;  // 是否可以申请发票（至少选中一个且金额不低于500）
    /**
     * Sum of getGeneralFee over the selected rows. The submit button sends it, rounded to 2
     * places, as the invoice amount, so it must always match the selection.
     */
    private double nums = 0;
    /**
     * Count of selected rows, not a flag; it is compared with mData.size() to keep the select-all
     * box in step.
     */
    private int isAllSelect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inv_admin);
        ActivityHelper.init(this);
        initView();
        MainApplication.addActivity(InvAdminActivity.this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // onActivityResult runs initView again, so each call rebinds the views, builds a new
        // adapter and listeners, and posts a fresh load.
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        showRightNavaBtn(getString(R.string.inv_history));
        titleText.setText(getString(R.string.inv_admin));
        mInvListView = (XListView) findViewById(R.id.lv_inv_admin);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_select_nums = (TextView) findViewById(R.id.tv_select_nums);
        cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        ll_bottom_get = (RelativeLayout) findViewById(R.id.ll_bottom_get);
        adapter = new InvAdminListAdapter(mContext, mData);
        mInvListView.setAdapter(adapter);
        mInvListView.setPullLoadEnable(true);
        // Pull-to-refresh is off; only load-more is active, and it posts HANDLE_MESSAGE_REFRESH
        // for the next page.
        mInvListView.setPullRefreshEnable(false);
        cb_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed from scratch: checking marks every row selected and sums all fees,
                // while unchecking clears every row and leaves the sum at 0.
                nums = 0;
                boolean isCb_select_all = cb_select_all.isChecked();  // 发票管理界面 点击全选的时候，isClickable为true;
                for (SelectOrderBean bean : mData) {
                    bean.setClickable(isCb_select_all);
                    if (isCb_select_all) { //isCb_select_all为真，数据就可以  每项的金额相加
                        nums = nums + bean.getOrderBean().getGeneralFee();
                    }
                }
                isAllSelect = isCb_select_all ? mData.size() : 0;  // 选中数
                mBaseHandler.sendEmptyMessage(HANDLE_SHOW_VIEW);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Ignores a quick second tap so the claim screen is not opened twice.
            	if(CommonUtils.isDoubleClick()){
            		return;
            	}
                Intent intent = new Intent(mContext, InvClaimActivity.class);
                Invoice invoice = new Invoice();
                List<OrderItems> list = new ArrayList<>();
                // Only selected rows that carry an order become OrderItems; the amount sent is
                // nums, not a sum over this list.
                for (SelectOrderBean bean : mData) {
                    OrderBean orderBean = bean.getOrderBean();
                    if (bean.isClickable() && orderBean != null) {
                        OrderItems oi = new OrderItems();
                        oi.setCdate(orderBean.getPayDate());
                        oi.setOrderid(orderBean.getOrderId());
                        oi.setGeneralfee("" + orderBean.getGeneralFee());  //金额
                        oi.setOrdername(orderBean.getOrderName());  //订单名称
                        list.add(oi);
                    }
                }
                invoice.setOrderBeens(list);
                invoice.setInvoiceMoney(CommonUtils.roundDouble(nums, 2) + "");
                intent.putExtra("invoice", invoice);
                // If the claim screen returns result 3, onActivityResult resets and reloads the
                // list.
                startActivityForResult(intent, RESULT_OK);
                CommonUtils.overrideSlideIn(mContext);
            }
        });
        mInvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recounts from scratch after toggling one row. Positions are compared with i + 1,
                // so position 1 is mData[0] and position 0 toggles nothing. With three rows all
                // selected, clicking position 2 clears row 1, isAllSelect ends at 2 and the
                // select-all box is unchecked.
                nums = 0;
                isAllSelect = 0;
                for (int i = 0; i < mData.size(); i++) {
                    SelectOrderBean bean = mData.get(i);
                    if (position == i + 1) {
                        bean.setClickable(!bean.isClickable());
                    }
                    if (bean.isClickable()) {
                        isAllSelect++;  // 选中数
                        nums = nums + bean.getOrderBean().getGeneralFee();  // 费用
                    }
                }
                if ((isAllSelect) == mData.size()) {
                    cb_select_all.setChecked(true);
                } else {
                    cb_select_all.setChecked(false);
                }
                mBaseHandler.sendEmptyMessage(HANDLE_SHOW_VIEW);
            }
        });
        mInvListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                mBaseHandler.sendEmptyMessage(HANDLE_MESSAGE_REFRESH);
            }
        });
        // First load, posted as soon as the views are bound.
        mBaseHandler.sendEmptyMessage(HANDLE_MESSAGE_REFRESH);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLE_MESSAGE_REFRESH:
                // The query range ends at the current time, shifted back by MainApplication.userId
                // when that is non-null, and the next page is then requested.
                loadProgressDialog();
                Long curTime = System.currentTimeMillis(); //系统当前时间
                Long regTime = curTime;
                if (MainApplication.userId != null) {
                    regTime = curTime - MainApplication.userId;  //获取时间差
                }
                Date userRegDate = new Date(regTime);
                if (userRegDate != null) {
                    loadData(getTime(userRegDate));
                }
                break;
            case HANDLE_SHOW_VIEW:
                dismissProgressDialog();
                // No rows: the title, list and bottom bar are hidden and only the empty text
                // shows.
                if (mData.size() == 0) {
                    tv_title.setVisibility(View.GONE);
                    mInvListView.setVisibility(View.GONE);
                    ll_bottom_get.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    tv_title.setVisibility(View.VISIBLE);
                    mInvListView.setVisibility(View.VISIBLE);
                    ll_bottom_get.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    adapter.setData(mData);
                }
                // For example, selected fees of 300 and 250 give 550 and enable the button, while
                // 300 and 150 give 450 and keep it disabled; with nothing selected it stays
                // disabled whatever nums holds.
                if (this.isAllSelect > 0 && CommonUtils.roundDouble(nums, 2) >= 500) {
                    this.isSelectOne = true;
                } else {
                    this.isSelectOne = false;
                }
                btn_ok.setEnabled(isSelectOne);
                // Puts the count and the rounded sum into the inv_select_nums format string, each
                // wrapped in colour markup, and renders the result as HTML.
                tv_select_nums.setText(Html.fromHtml(String.format(getString(R.string.inv_select_nums), CommonUtils.wrapWithColor("#22D0B4", "" + isAllSelect), CommonUtils.wrapWithColor("#22D0B4", "" + CommonUtils.roundDouble(nums, 2)))));
                // Ends both the refresh and the load-more indicators, so the list accepts the next
                // pull.
                stopLoad();
                break;
            // A failed or unrecognised response leaves mData and the selection unchanged and only
            // stops the loading UI.
            case HANDLE_MESSAGE_FAIL:
                dismissProgressDialog();
                stopLoad();
                break;
        }
    }

    /**
     * Returns "start,end". For a date on 10 January the year drops by one, so the range starts at
     * 1 January of the previous year; from 15 January on, it starts at 1 January of the date's own
     * year. The start is the year plus 13 fixed digits, matching the 17-digit end.
     */
    private String getTime(Date userRegDate) {
        StringBuffer buffer = new StringBuffer();
        Calendar c = Calendar.getInstance();
        c.setTime(userRegDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DAY_OF_MONTH);
        if (month == 1 && date < 15) {
            year = year - 1;
        }
        buffer.append(year).append("0101000000000,").append(getDateSSS(userRegDate));
        return buffer.toString();
    }

    public String getDateSSS(Date time) {
        // A new formatter is made on each call and uses the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return formatter.format(time);
    }

    private void stopLoad() {
        mInvListView.stopRefresh();
        mInvListView.stopLoadMore();
    }

    private void loadData(String time) {
        // A screenFlag of 0 is treated as no network: the loading UI stops and a toast is shown
        // without sending a request.
        if (MainApplication.screenFlag == 0) {
            dismissProgressDialog();
            stopLoad();
            ToastUtil.getInstance(mContext).show(mContext.getString(R.string.no_net_notice_false));
            return;
        }
        OrderListPacket.Item item = new OrderListPacket.Item(OPT_QRY, page, 30, ""); //page初始值为1
        // time holds the "start,end" pair from getTime, matched by the gte,lte operators.
        item.addCondition(new OrderListPacket.QryCondition("createtime", "gte,lte", time)); //时间
        item.addCondition(new OrderListPacket.QryCondition("drawingstate", "eq", "0")); //发票状态
        item.addCondition(new OrderListPacket.QryCondition("ordertypeid", "eq", "01")); //订单类型01
        item.addCondition(new OrderListPacket.QryCondition("paystatus", "eq", "2")); //2 已支付
        item.addCondition(new OrderListPacket.QryCondition("creator", "eq", MainApplication.currentPerson.getJid())); //创建者jid
        InteractService.getOrderList(item, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuc, Object obj) {
                // Only a successful OrderListResponse posts HANDLE_SHOW_VIEW; any other result
                // posts HANDLE_MESSAGE_FAIL.
                if (isSuc) {
                    if (obj instanceof OrderListResponse) {
                        List<OrderBean> datas = ((OrderListResponse) obj).getOrders();
                        if (datas != null && datas.size() != 0) {
                            // Only a non-empty page advances page. New rows arrive unselected, so
                            // the count and sum keep their values.
                            page++;
                            for (OrderBean b : datas) {
                                SelectOrderBean selectBean = new SelectOrderBean();
                                selectBean.setClickable(false);
                                selectBean.setOrderBean(b);
                                mData.add(selectBean);
                            }
                        }
                        Message msg = new Message();
                        msg.what = HANDLE_SHOW_VIEW;
                        mBaseHandler.sendMessage(msg);
                        return;
                    }
                }
                mBaseHandler.sendEmptyMessage(HANDLE_MESSAGE_FAIL);
            }
        });

    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Refreshes person names after the base class has handled the back action.
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            //这里-是返回键
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    // Back goes to the same handler as the left nav button, once per press; the
                    // method returns false for every key.
                    HandleLeftNavBtn();
                }
                break;
        }
        return ret;
    }

    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        Intent intent = new Intent(mContext, InvHistoryActivity.class);  // 历史记录界面
        // Uses the same request code, so a result of 3 from the history screen also triggers the
        // reload.
        startActivityForResult(intent, RESULT_OK);
        CommonUtils.overrideSlideIn(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {  //3
            // Paging, rows and selection are reset before initView posts a new load, so the list
            // is rebuilt from page 1 instead of being appended to.
            page = 1;
            mData.clear();
            isSelectOne = false;
            nums = 0;
            isAllSelect = 0;  // 选中数
            cb_select_all.setChecked(false);          // 未选中复选框
            initView();
        }
    }

}
