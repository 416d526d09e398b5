/*
 * Shows one contact's header (avatar, name, phone) and a paged list of voice call records between
 * the signed-in user and that phone. getData asks InteractService for a page and stores the
 * grouped records in callRecordBeens. It then hands control back through handler messages, where
 * handleBaseMessage refreshes the adapter. Loading more waits one second, then LOAD_MORE takes a
 * paging token from the last loaded record and fetches the next page. A scroll listener shows a
 * back-to-top button once enough records have scrolled past.
 */
package com.alverio.torvodex.view.activity.dial;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.CallDetailAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Filter;
import com.torvodex.umtv.simplexmpp.protocol.record.response.DialResponse;

import java.util.ArrayList;
import java.util.List;

public class CallDetailsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView lv_list;
	private ImageView iv_head,gotoTop;
	private TextView tv_name, tv_phone;
	private ImageLoader imageLoader;
	private CallDetailAdapter adapter;
	/**
	 * Records held in groups; the scroll listener maps list positions to these groups by index.
	 * getData replaces this reference rather than changing the list in place.
	 */
	private List<List<CallRecordBean>> callRecordBeens = new ArrayList<List<CallRecordBean>>();
	private final int SHOW_CALL_DETAIL = 0;
	private final int SHOW_FAIL = 1;
	private final int LOAD_MORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_details);
		ActivityHelper.setupActivity(this);
		imageLoader = ImageLoader.getInstance();
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(R.string.call_record_deail);
		iv_head = (ImageView) findViewById(R.id.iv_rl_call_detail_head);
		tv_name = (TextView) findViewById(R.id.tv_rl_call_detail_name);
		tv_phone = (TextView) findViewById(R.id.tv_rl_call_detail_phone);
		lv_list = (XListView) findViewById(R.id.lv_call_details);
		// Only loading more at the bottom is enabled; onRefresh does nothing.
		lv_list.setPullRefreshEnable(false);
		lv_list.setPullLoadEnable(true);
		lv_list.setXListViewListener(this);
		gotoTop = (ImageView) findViewById(R.id.iv_goto_top);
		callRecordBean = (CallRecordBean)getIntent().getSerializableExtra("callRecordBean");
		// Without a record in the intent, nothing is loaded and no adapter is set.
		if (callRecordBean != null) {
			String headUrl = callRecordBean.getHeadUrl();
			int sex = callRecordBean.getSex();
			String name = callRecordBean.getName();
			String phone = callRecordBean.getPhone();
			imageLoader.displayImage(headUrl == null ? "" : headUrl, iv_head, CommonUtils.getGenderAvatarOptions(sex));
			tv_name.setText(CommonUtils.isBlank(name) ? "" : name);
			tv_phone.setText(CommonUtils.isBlank(phone) ? "" : phone);
			// The adapter can be created after getData because results reach it only through
			// handler messages, which are queued rather than handled inside this call.
			getData("");
			adapter = new CallDetailAdapter(mContext, callRecordBeens);
			lv_list.setAdapter(adapter);

		}
		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.i("Blue",firstVisibleItem+"-------");
				if(callRecordBeens != null && callRecordBeens.size() > 0) {
					int item_num = 0;
					// Sums the sizes of the groups at positions 0 up to two below the last visible
					// position. Example: first visible 3 and 5 visible gives i < 6, so groups 0 to
					// 5; with 10 records each that is 60, above 49, so the button appears.
					for (int i = 0; i < firstVisibleItem + visibleItemCount - 2; i++){
						item_num = item_num + callRecordBeens.get(i).size();

					}
					if(item_num > 49){
						gotoTop.setVisibility(View.VISIBLE);

					}else{
						gotoTop.setVisibility(View.GONE);
					}
					

				}
			}
		});
		gotoTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lv_list.smoothScrollToPosition(0);
				gotoTop.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * The record passed in the intent. getData reads its phone, so it must be set before any load.
	 */
	CallRecordBean callRecordBean;

	private void getData(String etag){
		loadProgressDialog("努力获取中");
		Filter filter = new Filter();
		// Matches calls on both numbers, the signed-in user's mobile and the record's phone,
		// joined by a comma.
		filter.setAllPhone(MainApplication.currentPerson.getMobile()+","+callRecordBean.getPhone());
		if(!CommonUtils.isBlank(etag)){
			filter.setStarEnd(etag);
		}
		// A blank etag means the first page; the flag is final so the callback can read it.
		final boolean firstPage = CommonUtils.isBlank(etag);
		// Requests voice records, passing 100 and the filter. A failure, a null result or an empty
		// page becomes SHOW_FAIL, which only closes the progress dialog and keeps the records
		// already loaded.
		InteractService.getDial("", "voice", 100, filter, new InteractService.OnInteractListener() {
			@Override
			public void onResult(boolean success, Object arg) {
				if (success && arg != null){
					DialResponse dialResponse = (DialResponse)arg;
					if(dialResponse.getCallRecordLists().size()>0){
						// The first page replaces the whole list; later pages are appended to it.
						if(firstPage){
							callRecordBeens = dialResponse.getCallRecordLists();
						}else{
							// Copies the current list before appending, so earlier pages stay in
							// front of the new ones.
							List<List<CallRecordBean>> merged = new ArrayList<List<CallRecordBean>>(callRecordBeens);
							merged.addAll(dialResponse.getCallRecordLists());
							callRecordBeens = merged;
						}
						mBaseHandler.sendEmptyMessage(SHOW_CALL_DETAIL);
					}else {
						mBaseHandler.sendEmptyMessage(SHOW_FAIL);
					}
				}else{
					mBaseHandler.sendEmptyMessage(SHOW_FAIL);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what){
			case SHOW_CALL_DETAIL:
				dismissProgressDialog();
				// Keeps the adapter from being handed an empty list.
				if(callRecordBeens.size()>0) {
					adapter.setData(callRecordBeens);
				}
				break;
			case SHOW_FAIL:
				dismissProgressDialog();
				break;
			case LOAD_MORE:
				// The etag of the last record in the last group marks where the next page starts.
				// If nothing is loaded, it stays empty and getData fetches the first page again.
				String etag = "";
				if(callRecordBeens != null && callRecordBeens.size() > 0){
					List<CallRecordBean> callRecordBeans = callRecordBeens.get(callRecordBeens.size() - 1);
					if(callRecordBeans != null && callRecordBeans.size() > 0) {
						etag = callRecordBeans.get(callRecordBeans.size() - 1).getEtag();
					}
				}
				getData(etag);
				// Stops the footer's loading state at once; the progress dialog covers the actual
				// fetch.
				lv_list.stopLoadMore();
				break;
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, not auto-repeats, triggers HandleLeftNavBtn. Returning
		// false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Waits 1000 ms before posting LOAD_MORE, so the page request is made from
		// handleBaseMessage.
		mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBaseHandler.sendEmptyMessage(LOAD_MORE);
			}
		},1000);
	}
}
