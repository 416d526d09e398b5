/*
 * Shows one invoice from the launching intent's "invoice" extra: title, amount, recipient, phone,
 * area, address, claim date, a colored status and the list of its orders. Status 1 reveals a
 * cancel button, and status 3 reveals the courier name and tracking number. Cancelling asks for
 * confirmation and calls InteractService.cancelInvoice. A reply with one error code posts a toast
 * message, and the screen then always sets result 3 and finishes.
 */
package com.alverio.torvodex.view.activity.invoice;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.InvDetailsListAdapter;
import com.alverio.torvodex.view.view.NoScrollListView;
import com.torvodex.umtv.simplexmpp.db.account.Invoice;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;

/**
 * 发票领取的详细
 * 
 *
 */
public class InvDetailsActivity extends BaseActivity{
	/**
	 * Posted when cancelling fails with error code "0180132"; the handler shows a toast.
	 */
	public static final int SHOW_HAS_INV_FIAL = 180132;
	private TextView tv_inv_title;
	private TextView tv_money;
	private TextView tv_claim_time;
	private TextView tv_status;
	private TextView tv_people;
	private TextView tv_phone;
	private TextView tv_data_address;
	private TextView tv_address;
	private TextView tv_express;
	private TextView tv_express_no;
	private NoScrollListView lv_inv_details;
	private LinearLayout ll_express;
	private Button btn_ok;
	/**
	 * Read from the intent before the views are set up; when it is null, initData leaves every
	 * view at its layout default.
	 */
	private Invoice invoice;
	private InvDetailsListAdapter adapter;
	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inv_details);
		ActivityHelper.initActivity(this);
		initView();
		initData();
		// 滚动到顶部附近
		scrollView.smoothScrollTo(0, 20);
		MainApplication.addActivity(this);
	}

	private void initView() {
		invoice = (Invoice) getIntent().getSerializableExtra("invoice");
		
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.inv_details));
		
		tv_inv_title = (TextView) findViewById(R.id.tv_inv_title);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_claim_time = (TextView) findViewById(R.id.tv_claim_time);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		scrollView = (ScrollView) findViewById(R.id.sv_inv_details);
		
		tv_data_address = (TextView) findViewById(R.id.tv_data_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_express = (TextView) findViewById(R.id.tv_express);
		tv_express_no = (TextView) findViewById(R.id.tv_express_no);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		ll_express = (LinearLayout) findViewById(R.id.ll_express);
		lv_inv_details = (NoScrollListView) findViewById(R.id.lv_inv_details);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 判断快速点击
				if (CommonUtils.isDoubleClick()) {
					return;
				}
				// 通用确定，取消  提示
				DialogUtil.showCommonDialog("确认取消索取该发票", InvDetailsActivity.this.getString(R.string.update_paw_true), getString(R.string.cancel), mContext, new DialogUtil.SureCancelCallback() {
					
					@Override
					public void sure() {
						InteractService.cancelInvoice(invoice.getInvoiceId(), "", new InteractService.OnInteractListener() {
							
							@Override
							public void onResult(boolean sucess, Object obj) {
								// Only the error code "0180132" gets its own message; success,
								// other errors and non-error results all go straight on to
								// closing.
								if(obj!=null&&obj instanceof ErrorPacket){
									ErrorPacket error = (ErrorPacket) obj;
                                	if("0180132".equals(error.getCode())){
                                		// 提示用户该状态已经改变，不能取消申请
                                		mBaseHandler.sendEmptyMessage(SHOW_HAS_INV_FIAL);
                                	}
								}
								// Runs whatever the outcome, so the caller gets result 3 even when
								// the cancel failed.
								mContext.setResult(3);        
								 finish();
							}
						});
					}
					
					@Override
					public void cancel() {
						
					}
				});
			}
		});
	}
	private void initData() {
		if(invoice!=null){
			tv_inv_title.setText(CommonUtils.isBlank(invoice.getInvoiceTitle())?"" :invoice.getInvoiceTitle() );
			//加钱符号
			String money = invoice.getInvoiceMoney();
			// A blank amount becomes "0"; otherwise the value is parsed with Double.parseDouble,
			// which throws on non-numeric text, and rounded to 2 places by
			// CommonUtils.roundDouble.
			money =  CommonUtils.isBlank(money)?"0" :   CommonUtils.roundDouble(Double.parseDouble(invoice.getInvoiceMoney()), 2)+"";
			tv_money.setText(money+"元");
			tv_people.setText(CommonUtils.isBlank(invoice.getRecipients())?"" :invoice.getRecipients());
			tv_phone.setText(CommonUtils.isBlank(invoice.getPhone())?"" :invoice.getPhone());
			tv_data_address.setText(CommonUtils.isBlank(invoice.getArea())?"" :invoice.getArea());
			tv_address.setText(CommonUtils.isBlank(invoice.getAddress())?"" :invoice.getAddress());
			
			String status = "";
			String color ="";
			// Statuses 4 and 9 both show the cancelled label; any other value leaves status and
			// color empty, so the status view gets empty text.
			switch (invoice.getStatus()) {
			case 1:
				status = getString(R.string.inv_has_claim);
				color ="#FF3B30";
				//btn显示取消索取
				btn_ok.setVisibility(View.VISIBLE);
				
				break;
			case 2:
				status = getString(R.string.inv_has_open);
				color = "#22D0B4";
				
				break;
			case 3:
				status = getString(R.string.inv_give);
				color = "#8F8F94";
				//显示快递的名字和单号
				ll_express.setVisibility(View.VISIBLE);
				tv_express.setText(CommonUtils.isBlank(invoice.getLogCompany())?"" :invoice.getLogCompany());
				tv_express_no.setText(CommonUtils.isBlank(invoice.getTrackingNo())?"" :invoice.getTrackingNo());
				break;
			case 4:
			case 9:
				status = getString(R.string.inv_cancel);
				color = "#8F8F94";
				break;
			default:
				break;
			}
			
			// The status text is wrapped with its color and rendered through Html.fromHtml.
			String colorTemp = CommonUtils.wrapWithColor(color, status);
			tv_status.setText(Html.fromHtml(colorTemp));
			
			// 正常的时间 如 7月15日
			tv_claim_time.setText(CommonUtils.formatDate(CommonUtils.parseCompactDate(invoice.getCreateDate())));
			
			//所有的订单
			adapter = new InvDetailsListAdapter(mContext, invoice.getOrderBeans());
			// The adapter gets the invoice's order list, shown in a NoScrollListView inside the
			// ScrollView.
			lv_inv_details.setAdapter(adapter);
			
		}
				
	}
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// The toast shows just as the activity finishes, because the cancel callback finishes
		// right after posting this message.
		case SHOW_HAS_INV_FIAL:
			// 提示用户该状态已经改变，不能取消申请
			mToast.show("状态已变更，不能取消申请");
			break;
		default:
			break;
		}
	}
}
