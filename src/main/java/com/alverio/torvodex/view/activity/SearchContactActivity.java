/*
 * Searches the local phone-contact store for the typed key and lists the matches, with a visible
 * empty text when a search finds nothing. onCreate reads the key and a view type from the intent,
 * builds the adapter, then initView wires the views and listeners before initData runs the first
 * search. After that, each text edit and each press of the keyboard search key sets searchKey and
 * calls initData again. initData clears searchBeans, queries PhoneContactDaoImp, hands wrapped
 * results to the adapter and switches visibility between the list and the empty text. Cancel and
 * the back key both end with CommonUtils.refreshPersonNames.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.view.adapter.PhoneContactAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通讯录搜索页面
 * 
 */
public class SearchContactActivity extends BaseActivity
{
	private EditText et_search_content; // 输入框
	private TextView tv_cancel; // 取消按钮
	private TextView tv_empty; // 空布局显示
	private XListView lv_search; // listview控件

	private PhoneContactAdapter adapter; // 搜索结果适配器
	private String searchKey = ""; // 搜索关键字
	/**
	 * Read from the intent with default 0 and used only to construct PhoneContactAdapter.
	 */
	private int viewType;
	
	private List<PhoneContact> searchBeans = new ArrayList<PhoneContact>(); // 搜索结果内容
	private List<PhoneContact> loadMoreBeans = new ArrayList<PhoneContact>();

	private static final int REFRESH_DATA = 1; // 刷新数据
	
	private CustomProgressDialog progressDialog = null;
	private Timer dialogTimer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ActivityHelper.init(this);

		Intent intent = getIntent();
		// Null when the extra is absent; initView turns a blank key into "".
		searchKey = intent.getStringExtra("searchKey"); // 获取搜索关键字
		viewType = intent.getIntExtra("viewType", 0);
		adapter = new PhoneContactAdapter(this,viewType); // 初始化适配器

		initView(); // 界面初始化
		initData(); // 数据初始化

		MainApplication.addActivity(this);
	}

	private void initView()
	{
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_search = (XListView) findViewById(R.id.lv_search);

		lv_search.setPullRefreshEnable(false);// 关闭下拉刷新功能
		lv_search.setPullLoadEnable(false);// 关闭上拉加载更多
		// The watcher is attached before the intent's key is written into the box below, so that
		// write fires afterTextChanged and runs a search, and onCreate then runs initData a second
		// time.
		et_search_content.addTextChangedListener(new textChangedListener()); // 设置监听器
		lv_search.setAdapter(adapter);

		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				// finish() does not stop this method, so the name refresh still runs after the
				// activity is marked to close.
				CommonUtils.refreshPersonNames(mContext);
			}
		});

		// No search has run yet, so searchBeans is empty here and both views start hidden.
		if (searchBeans == null || searchBeans.size() == 0)
		{
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
		}
		else
		{
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.VISIBLE);
		}

		// 是否又输入的数据
		if (CommonUtils.isBlank(searchKey))
		{
			searchKey = "";
		}
		else
		{
			et_search_content.setText(searchKey);
			et_search_content.setSelection(searchKey.length());
		}

		// 软键盘搜索按钮回调
		et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// 3 is the value of EditorInfo.IME_ACTION_SEARCH; a hardware Enter key is accepted
				// too.
				if (actionId == 3 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					searchKey = et_search_content.getText().toString(); // 搜索的关键字
					// A blank key returns false, leaving the action unconsumed and the current
					// list as it is.
					if (CommonUtils.isBlank(searchKey))
						return false;
					initData(); // 本地搜索
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * The dialog object is reused while it is non-null, and each call cancels the previous timer
	 * so that only the latest 15000 ms countdown dismisses it.
	 */
	protected void initProgressDialog(String msg, boolean cancelable)
	{
		try
		{
			if (progressDialog == null)
			{
				progressDialog = CustomProgressDialog.create(mContext);
			}

			progressDialog.setMessage(msg);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();

			// 15秒后自动取消弹框
			if (dialogTimer != null)
				dialogTimer.cancel();
			Timer timer = new Timer();
			dialogTimer = timer;
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}, 15 * 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void closeProgressDialog()
	{
		// Clearing the field makes the next initProgressDialog create a new dialog.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 数据初始化
	private void initData()
	{
		// The list is cleared first. If the lookup fails or returns null, the method returns early
		// with the list empty and the empty view shown.
		searchBeans.clear();
		// A blank key hides both the list and the empty text, so blank input shows neither results
		// nor a no-result message.
		if (!CommonUtils.isBlank(searchKey))
		{
			List<PhoneContact> result = null;

            try{
                // DAO exceptions are only printed and leave result null, which the check below
                // treats as no match.
                result = PhoneContactDaoImp.getInstance(mContext).searchWithLimit(searchKey, 0);
            }catch (UnloginException e) {
                e.printStackTrace();
            }catch(AccountException e){
                e.printStackTrace();
            }
            if (result == null)
            {
                tv_empty.setVisibility(View.VISIBLE);
                lv_search.setVisibility(View.GONE);
                return;
            }
			// The adapter lists SelectContactBeans, so each match goes to it wrapped in one.
			List<SelectContactBean> beans = new ArrayList<SelectContactBean>();
			for (int i = 0; i < result.size(); i++)
			{
				searchBeans.add(result.get(i));
				SelectContactBean bean = new SelectContactBean();
				bean.setPhoneContact(result.get(i));
				beans.add(bean);
			}
			// The key goes along with the data on each search.
			adapter.setData(beans, searchKey);
			if (searchBeans == null || searchBeans.size() == 0)
			{
				tv_empty.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.GONE);
			}
			else
			{
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
			}
		}else{
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
		}
	}

	/**
	 * 数据加载完成
	 */
	private void onLoad()
	{
		lv_search.stopRefresh();
		lv_search.stopLoadMore();
	}

	// 左按钮回调
	@Override
	protected void HandleLeftNavBtn()
	{
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	// 键盘事件回调
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 limits this to the first down event of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			HandleLeftNavBtn();
		}
		return false;
	}

	private class textChangedListener implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Every edit reruns the search, including deleting down to an empty box, which hides
			// both views.
			searchKey = s.toString();
			initData(); // 本地搜索
		}
	}
}
