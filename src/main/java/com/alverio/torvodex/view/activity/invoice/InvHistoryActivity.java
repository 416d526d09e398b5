/*
 * Shows the invoice history list in an XListView. It loads the first page on create, appends more
 * pages when the user pulls up, and shows an empty-state text when nothing has been loaded.
 * initData builds filter items from three cursor fields (etag, maxId, minCreateTime) and calls
 * InteractService.qryInvoiceList with page size 20. Its callback updates those cursors and mData,
 * then posts a message to mBaseHandler, and handleBaseMessage switches the views. Leaving via back
 * or the left button sets result 3, and a result of 3 from a started activity resets all paging
 * state and reloads.
 */
package com.alverio.torvodex.view.activity.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.InvHistoryListAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceListPacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.response.InvoiceListResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 发票明细Activity
 *
 */
public class InvHistoryActivity extends BaseActivity {
    private XListView mInvListView;
    private InvHistoryListAdapter adapter;
    /**
     * The same list object is handed to the adapter. initData adds to it and onActivityResult
     * clears it.
     */
    private List<Invoice> mData = new ArrayList<Invoice>();
    /**
     * Passed both to the service and to initData, where it selects the filter conditions and how
     * new items are merged into mData.
     */
    private static final String OPT_REFRESH = "refresh";
    private static final String OPT_LOAD = "load";
    private static final int HANDLE_SHOW_VIEW = 1;
    private static final int HANDLE_LOAD_FAIL = 2;
    private TextView tv_empty;
    private LinearLayout line;
    /**
     * 1-based page number sent with each query. It grows by one only after a non-empty response
     * and goes back to 1 in onActivityResult.
     */
    private int page = 1;
    /**
     * etag and maxId are copied from the last successful response and used only as "gte"
     * conditions on a refresh query.
     */
    private String etag;
    private String maxId;

    /**
     * Upper bound for the "lte" createdate condition on load-more. It is null until a response
     * holds an item older than its first one.
     */
    private String minCreateTime;

    /**
     * This static field hides the inherited Activity.RESULT_OK, so inside this class RESULT_OK
     * means 3, both in setResult and in the onActivityResult check.
     */
    public static final int RESULT_OK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inv_history);

        ActivityHelper.setupActivity(this);
        initView();
        initData(OPT_REFRESH);
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.inv_history2));
        mInvListView = (XListView) findViewById(R.id.lv_inv_history);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        line = (LinearLayout) findViewById(R.id.v_inv_history);
        adapter = new InvHistoryListAdapter(mContext, mData);
        mInvListView.setAdapter(adapter);
        mInvListView.setPullLoadEnable(true);
        // Pull-to-refresh is off and onRefresh is empty, so only onLoadMore starts a query after
        // the first load.
        mInvListView.setPullRefreshEnable(false);
        mInvListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                initData(OPT_LOAD);
            }
        });
    }

    /**
     * 查询发票列表
     */
    private void initData(final String opt) {
        List<InvoiceListPacket.Item> items =new ArrayList<InvoiceListPacket.Item>();
       if(OPT_REFRESH.equals(opt)){
           if(etag!=null){
               // 添加Etag查询条件
               items.add(new InvoiceListPacket.Item("etag", "gte", etag));
           }
           //搜集本次更新查询条件
           if(maxId!=null){
           items.add(new InvoiceListPacket.Item("createdate", "gte", maxId));}
       }else if(OPT_LOAD.equals(opt)){
           if(minCreateTime!=null){
           //分页查询X页条件
               items.add(new InvoiceListPacket.Item("createdate", "lte", minCreateTime));}
       }
        // Requests 20 invoices per page, using the current page and the filter items collected
        // above.
        InteractService.qryInvoiceList(page,20,opt,items,new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean result, Object object) {
                if (result) {
                    InvoiceListResponse invoiceListResponse = (InvoiceListResponse) object;
                    etag = invoiceListResponse.getEtag();
                    maxId = invoiceListResponse.getMaxId();
                    List<Invoice> invoiceList = invoiceListResponse.getShowInvoices();
                    // An empty or null list leaves page unchanged, so the next load-more asks for
                    // the same page again.
                    if (null != invoiceList && invoiceList.size() > 0) {
                        page++;

                        // A refresh appends the whole batch without checking for duplicates. A
                        // load instead adds each item inside the loop only when mData does not
                        // already contain it.
                        if (!OPT_LOAD.equals(opt)) {
                        mData.addAll(invoiceList);
                        }

                        long firstTime = 0;
                        // createDate must be 17 digits, from year down to milliseconds, or parse
                        // throws.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        try {
                            for (Invoice invoice : invoiceList) {
                                // 去重
                                if(OPT_LOAD.equals(opt)){
                                    if(!mData.contains(invoice)){
                                        mData.add(invoice);
                                    }
                                }
                                //选自X页组件<minCreateTime
                                String createDate  = invoice.getCreateDate();
                                long time = simpleDateFormat.parse(createDate).getTime();
                                // firstTime keeps only the first item's time; minCreateTime takes each
                                // later item older than that one, and keeps its previous value if
                                // none is older.
                                if(firstTime==0){
                                    firstTime = time;
                                }else {
                                // Example: with parsed times 500, 300, 400, firstTime stays 500.
                                // minCreateTime becomes the date of 300, then the date of 400, so
                                // it ends on the last item older than the first, not the oldest
                                // one.
                                if(time<firstTime){
                                    minCreateTime = createDate;
                                }}
                            }
                        } catch (ParseException e) {
                            // A parse error ends the loop, so on a load the remaining items are
                            // not added. The show message below is still sent.
                            e.printStackTrace();
                        }
                    }
                    // Sent even for an empty batch so the empty-state switch and stopLoad still
                    // run.
                    mBaseHandler.sendEmptyMessage(HANDLE_SHOW_VIEW);
                } else {
                    mBaseHandler.sendEmptyMessage(HANDLE_LOAD_FAIL);
                }
            }
        });
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what){
            case HANDLE_SHOW_VIEW:
                // Empty state hides the list container and shows tv_empty.
                if (mData.size() == 0) {
                    line.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    adapter.setData(mData);
                }
                // Both stops are called because this handler does not know which gesture started
                // the query.
                stopLoad();
                break;
            case HANDLE_LOAD_FAIL:
                stopLoad();
                break;
        }
    }

    private void stopLoad() {
        mInvListView.stopRefresh();
        mInvListView.stopLoadMore();
    }

    @Override
    protected void HandleLeftNavBtn() {
        // Sets result 3 before the base class handles the navigation.
        setResult(RESULT_OK);
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeated key events are ignored, so holding back triggers the left-button path once.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears mData and every cursor so the refresh query has no etag or createdate filter and
        // starts again from page 1.
        if(resultCode==RESULT_OK){
            this.page = 1;
            this.mData.clear();
            this.etag=null;
            this.maxId=null;
            initData(OPT_REFRESH);
        }
    }
}
