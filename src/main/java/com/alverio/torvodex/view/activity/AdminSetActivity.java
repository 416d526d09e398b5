/*
 * Lets the user choose which members of a group are admins and sends the change to the server as
 * one SetManagerPacket. initData takes the member list and group jid from the intent, drops the
 * owner, records the current admins and gives the sorted list to AdminSetAdapter.
 * HandleRightNavBtn reads the adapter's static selection map by row position and turns it into
 * people to promote and to demote. setManager sends them on a pool thread, and the reply comes
 * back to the main thread through handler, which closes the page or shows an error. Typing in the
 * search box swaps the shown rows for matching members in place, and clearing it restores the
 * saved full list.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.AffiliationComparator;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.AdminSetAdapter;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.SetManagerPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.IQReplyFilter;
import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.pubsub.Affiliation;

public class AdminSetActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	/**
	 * Maps a row position in personInfos to its checked state. HandleRightNavBtn replaces it with
	 * the adapter's static map before reading it.
	 */
	private HashMap<Integer, Boolean> isSelected;

	/**
	 * The list the adapter shows. Searches and restores clear and refill this same object rather
	 * than assigning a new list, so the adapter keeps seeing the current rows.
	 */
	private ArrayList<PersonInfo> personInfos;
	private String groupJid;
	private EditText edit_search;
	private LinearLayout ll_search;
	/**
	 * Latest search-box text, written on the main thread by afterTextChanged. The handler compares
	 * it with each search's keyword to drop results of older searches.
	 */
	private String keyword;
	private TextView tv_empty;
	private List<PersonInfo> orgSearchPersonInfos = new ArrayList<PersonInfo>();
	private ArrayList<PersonInfo> savePersonInfos = new ArrayList<PersonInfo>();
	private static final int SHOW_SEARCH_SUCESS = 2002;
	private ArrayList<PersonInfo> subPersonInfos = new ArrayList<PersonInfo>();
	private AdminSetAdapter adapter;
	/**
	 * Filled by HandleRightNavBtn and read by setManager's pool thread: the first list becomes
	 * items with affiliation admin, the second items with affiliation member.
	 */
	private ArrayList<PersonInfo> selectPersons = new ArrayList<PersonInfo>();
	private ArrayList<PersonInfo> unSelectPersons = new ArrayList<PersonInfo>();

	/**
	 * These are message codes for handler, not activity results.
	 */
	private final int RESULT_OK = 1;
	private final int RESULT_FAILED = 0;
	private final int RESULT_FAILED_EMTPY = 10;
	private final int NET_EXCEPTION = 2;
	private final int NO_CHANGE = 3;

	/**
	 * Rewritten for every member in initData's loop, so afterwards they hold only the last
	 * looked-up member's affiliation.
	 */
	private boolean isOwner = false;
	private boolean isAdmin = false;
	/**
	 * Members whose stored affiliation was admin when the page opened. They are not re-promoted,
	 * and outside search they decide whom to demote.
	 */
	private ArrayList<PersonInfo> adminPersonInfos = new ArrayList<PersonInfo>();
	/**
	 * True while the list shows search matches. HandleRightNavBtn then demotes unchecked visible
	 * rows instead of the original admins, because selection positions no longer refer to the full
	 * list.
	 */
	private boolean isSearcResult = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_set);
		initBaseView();
		MainApplication.addActivity(this);
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText("设置管理员");
		rightBtn.setText("完成");
		rightBtn.setVisibility(View.VISIBLE);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		edit_search = (EditText) findViewById(R.id.edit_search);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		edit_search.addTextChangedListener(new EditChangedListener());
		ll_search.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);

		initData();
	}

	private void initData() {

		// Both extras come from the opening activity, and personInfos needs at least one entry
		// because get(0) is read without a check.
		personInfos = (ArrayList<PersonInfo>)getIntent().getSerializableExtra("personInfos");
		groupJid = getIntent().getStringExtra("groupJid");
				
		if ("last_position".equals(personInfos.get(0).getName())) {
			//如果该list中第一个是该字符串，就移除掉
			personInfos.remove(0);
		}

		// 判断成员中是否包含群主，如果有就将群主从集合中移除
		GroupMember groupMember = null;

		// Each member's affiliation is looked up in the local group-member table by jid and group
		// jid, and members with no row count as neither owner nor admin. The iterator's remove
		// drops the owner without breaking the loop. An UnloginException or AccountException ends
		// the loop early, and the list is still sorted and shown.
		try {
			Iterator<PersonInfo> it = personInfos.iterator();

			while (it.hasNext()) {
				PersonInfo personinfo = it.next();

				groupMember = GroupMemberDaoImp.getInstance(
						MainApplication.getAppContext()).getGroupInfo(
						personinfo.getJid() + "", groupJid);

				if (groupMember != null) {
					String affiliation = groupMember.getAffiliation();

					if (affiliation == null) {
						affiliation = "";
					}

					isOwner = "owner".equals(affiliation);
					isAdmin = "admin".equals(affiliation);

					if (isOwner) {
						it.remove();
					}

					if (isAdmin) {
						adminPersonInfos.add(personinfo);
					}
				}
			}

		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}

		// 按身份排序
		Collections.sort(personInfos, new AffiliationComparator(groupJid));

		// Snapshot of the sorted full list: searches match against it, and it is restored when the
		// search box is cleared.
		savePersonInfos.addAll(personInfos);

		// Starts empty. HandleRightNavBtn later reads the adapter's static map rather than this
		// reference.
		isSelected = new HashMap<Integer, Boolean>();

		adapter = new AdminSetAdapter(mContext, personInfos, isSelected,
				groupJid);
		listView.setAdapter(adapter);

	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();

		// Both lists are rebuilt on every tap, so a second tap after a failed request does not
		// send the same people twice.
		selectPersons.clear();
		unSelectPersons.clear();

		if (null != personInfos && personInfos.size() > 0) {
			isSelected = AdminSetAdapter.getIsSelected();
			Log.i("devuser", "成员条目总数: " + isSelected.size());

			// 被选中的管理员个数
			int count = 0;

			// 第一步: 将之前已设置为管理员的人筛选出来并设置为非管理员
			if (adminPersonInfos.size() > 0) {

				// Reads selection position i for the i-th admin, so this step treats the first
				// adminPersonInfos.size() rows as the admins. isSelected.get must return a value
				// for each of those positions.
				for (int i = 0; i < adminPersonInfos.size(); i++) {
					Log.i("devuser", "修改之前的大小adminPersonInfos.size() = "
							+ adminPersonInfos.size() + " ,传递过来位置: " + i
							+ " ,是否选中: " + isSelected.get(i) + " ,名称: "
							+ adminPersonInfos.get(i).getName());

					// 原子条目中的管理员未被选中，进行筛选
					if (!isSelected.get(i) && !isSearcResult) {
						PersonInfo unSelectPerson = adminPersonInfos.get(i);
						unSelectPersons.add(unSelectPerson);
					}
				}
			}

			// 第二步: 判断当前选中几个管理员并设置
			int selectCount = 0;
			// When the map has fewer entries than there are rows, selectCount stays 0 and no one
			// is promoted; otherwise every row is checked.
			if (isSelected.size() >= personInfos.size()) {
				selectCount = personInfos.size();
			} else if (isSelected.size() == personInfos.size()) {
				selectCount = isSelected.size();
			}

			for (int a = 0; a < selectCount; a++) {
				Log.i("devuser", count + ", 成员大小personInfos.size() = "
						+ personInfos.size() + " ,传递过来位置: " + a + " ,是否选中: "
						+ isSelected.get(a) + " ,名称: "
						+ personInfos.get(a).getName());

				// 原子条目中的人被选中
				if (isSelected.get(a)) {
					// Uses PersonInfo equality: people who were already admins are neither counted
					// nor sent again.
					if (adminPersonInfos.contains(personInfos.get(a))) {
						// do nothing
					} else {
						++count;
						selectPersons.add(personInfos.get(a));
					}
				} else {// 原子条目中的人未被选中
					// In search mode every unchecked visible row is demoted to member, whether it
					// was an admin or not, because the admin pass above was skipped.
					if (isSearcResult) {
						unSelectPersons.add(personInfos.get(a));
					}
				}
			}

			Log.i("devuser", "---------需要设置的管理员个数---------: "
					+ selectPersons.size());

			// count holds only new promotions, not kept admins, so the cap of five applies to
			// additions. For example, 2 kept and 4 newly checked gives count 4 and is sent, while
			// 6 new ones only show the toast. A count of 0 still calls setManager, so demotions
			// alone go through.
			if (count <= 5 && count > 0) {
				setManager();
			} else if (count == 0) {
				setManager();
			} else {
				mToast.show("管理员最多设置5个");
			}
		}
	}

	/**
	 * Runs on ThreadPools.executor and reports back only through handler messages, since views may
	 * be touched only on the main thread.
	 */
	private void setManager() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					List<Item> items = new ArrayList<Item>();

					// 将勾选的构建item，affiliation为admin
					if (null != selectPersons && selectPersons.size() > 0) {
						for (PersonInfo info : selectPersons) {
							Item item = new Item();

							item.setAffiliation("admin");
							item.setMemberJid(info.getJid());
							items.add(item);
						}
					}

					// 将未勾选的构建item，affiliation为member
					if (unSelectPersons.size() > 0) {
						for (PersonInfo info : unSelectPersons) {
							Item item = new Item();

							item.setAffiliation(Affiliation.Type.member.toString());
							item.setMemberJid(info.getJid());
							items.add(item);
						}
					}

					// 用户未更改身份依然执行finish操作
					if (items.size() == 0) {
						Message msg = new Message();
						msg.what = NO_CHANGE;

						handler.sendMessage(msg);

						return;
					}

					SetManagerPacket packet = new SetManagerPacket(groupJid,
							"",
							GeneralManager.getServiceGroupName(), items);
					final XMPPConnection connection = GeneralManager
							.getInstance().getConnection();

					// The listener is added before sendStanza so the reply cannot arrive unheard.
					// IQReplyFilter passes only the reply to this packet. The reply, or a send that
					// fails, takes the listener off the connection again.
					final StanzaListener listener = new StanzaListener() {

						@Override
						public void processPacket(Stanza arg0)
								throws SmackException.NotConnectedException {
							connection.removeAsyncStanzaListener(this);
							// The cast relies on IQReplyFilter, which passes only IQ replies.
							IQ iq = (IQ) arg0;

							LogUtil.log("devuser", iq.toXML().toString());

							Message msg = new Message();

							// An error whose object is not an ErrorPacket sends no message, and
							// the page stays as it is. Code 0020804 maps to RESULT_FAILED_EMTPY,
							// and any other code passes its description on to the toast.
							if (iq.getType().equals(IQ.Type.error)) {
								if (iq.getError() instanceof ErrorPacket) {
									ErrorPacket error = (ErrorPacket) iq
											.getError();
									String code = error.getCode();

									if ("0020804".equals(code)) {
										msg.what = RESULT_FAILED_EMTPY;
									} else {
										String desp = error.getDesp();

										msg.what = RESULT_FAILED;
										msg.obj = desp;
									}

									handler.sendMessage(msg);
								}

							} else {
								// A result counts only if it parses as a SetManagerPacket naming
								// this group; any other result sends nothing.
								if (iq instanceof SetManagerPacket) {
									String roomJid = ((SetManagerPacket) iq)
											.getRoomJid();

									if (!TextUtils.isEmpty(roomJid)
											&& TextUtils.equals(groupJid,
													roomJid)) {
										msg.what = RESULT_OK;
										handler.sendMessage(msg);
										
									}
								}
							}

						}
					};
					connection.addAsyncStanzaListener(listener, new IQReplyFilter(packet, connection));

					try {
						connection.sendStanza(packet);
					} catch (SmackException.NotConnectedException e) {
						connection.removeAsyncStanzaListener(listener);
						throw e;
					}

				} catch (SmackException.NotConnectedException e) {
					// Also reached through the rethrow above after the listener is removed, so a
					// failed send shows the network toast.
					e.printStackTrace();

					Message msg = new Message();

					msg.what = NET_EXCEPTION;
					handler.sendMessage(msg);
				}
			}
		};
		ThreadPools.executor.execute(runnable);
	}

	/**
	 * Created with the activity on the main thread, so every message is handled there; the pool
	 * thread, the XMPP listener and the search threads all report through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RESULT_OK:
				loadOkProgressDialog("设置成功");
				Intent intent = new Intent();
				intent.putExtra("admin_ok", "管理员设置ok啦");
				// The class's own RESULT_OK (1) is only a handler code, so the platform's is named
				// through Activity.
				setResult(Activity.RESULT_OK, intent);

				finish();

				CommonUtils.refreshPersonNames(mContext);
				break;
			// Leaves through HandleLeftNavBtn, which refreshes person names after its base
			// handling.
			case RESULT_FAILED_EMTPY:
				mToast.show("成员已不在该群组，无法设置管理员");
				HandleLeftNavBtn();
				break;
			case RESULT_FAILED:
				String message = (String) msg.obj;
				mToast.show(message);
				break;
			case NET_EXCEPTION:
				mToast.show("检查网络连接");
				break;
			// Closes without setResult, so the caller gets no admin_ok extra.
			case NO_CHANGE:
				finish();

				CommonUtils.refreshPersonNames(mContext);
				break;
			case SHOW_SEARCH_SUCESS:
				// Each search hands its own matches here; only the one for the latest text is shown,
				// an earlier search that ends later being dropped.
				if (!TextUtils.equals(keyword, msg.getData().getString("keyword"))) {
					break;
				}
				orgSearchPersonInfos = (List<PersonInfo>) msg.obj;
				if (orgSearchPersonInfos != null
						&& orgSearchPersonInfos.size() > 0) {
					isSearcResult = true;
					listView.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
					personInfos.clear();

					personInfos.addAll(orgSearchPersonInfos);
					adapter.notifyDataSetChanged();
					// Emptied after copying; each search fills a list of its own.
					orgSearchPersonInfos.clear();
				} else if (!TextUtils.isEmpty(edit_search.getText().toString()
						.trim())) {
					// No matches while the box has text: the list is hidden and the empty view is
					// shown, while personInfos and isSearcResult keep their previous values.
					listView.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);

				} else {
					// A blank search arrives here with a null obj: the full list comes back and
					// search mode ends.
					isSearcResult = false;
					listView.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
					personInfos.clear();
					// 将之前搜索前的数据添加到这里面去
					personInfos.addAll(savePersonInfos);

					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Replaces the search placeholder with the edit box and focuses it.
		case R.id.ll_search:
			ll_search.setVisibility(View.GONE);
			edit_search.setVisibility(View.VISIBLE);
			// 显示软键盘
			CommonUtils.getAppVersionName(mContext);
			edit_search.setFocusable(true);
			edit_search.setFocusableInTouchMode(true);
			edit_search.requestFocus();
			break;

		default:
			break;
		}
	}

	/**
	 * Only afterTextChanged does work; the other two callbacks are empty.
	 */
	private class EditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts a new thread with its own keyword and list of matches, which it
			// hands to the main thread in its message; the field keeps the latest text there.
			keyword = s.toString();
			final String searchKeyword = keyword;
			Log.i("devuser", "改变后: " + keyword);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// obtainMessage ties the message to handler, and the keyword travels in its
					// data bundle so the handler can match it against the latest text.
					Message msg = handler.obtainMessage(SHOW_SEARCH_SUCESS);
					msg.getData().putString("keyword", searchKeyword);
					// A blank keyword skips the database and sends the message with a null obj,
					// which the handler turns into a restore of the full list.
					if (!CommonUtils.isBlank(searchKeyword)) {
						try {
							List<PersonInfo> searchResultPersonInfos = PersonInfoDaoImp
									.getInstance(mContext).searchWithLimit(
											searchKeyword, 0);
							List<PersonInfo> orgSearchPersonInfos = new ArrayList<PersonInfo>();

							if (searchResultPersonInfos != null) {
								Log.i("devuser", "搜索结果: "
										+ searchResultPersonInfos.size());
							}

							if (searchResultPersonInfos != null) {
								// Matches keep the search's order, and a member is added once for
								// each search hit with its jid.
								for (int i = 0; i < searchResultPersonInfos
										.size(); i++) {
									// Only the group's members are kept: each match is found by jid
									// in the full list saved in initData, whose own row is added.
									for (PersonInfo member : savePersonInfos) {
										if (TextUtils.equals(member.getJid(),
												searchResultPersonInfos.get(i)
														.getJid())) {
											orgSearchPersonInfos.add(member);
										}
									}
								}
							}
							msg.obj = orgSearchPersonInfos;
							handler.sendMessage(msg);

						} catch (UnloginException e) {
							// On either exception no message is sent, so the list keeps whatever
							// it showed before this search.
							e.printStackTrace();
						} catch (AccountException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendMessage(msg);
					}

				}
			}).start();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// setManager checks selectPersons for null before reading it.
		selectPersons.clear();
		selectPersons = null;
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key runs the back path. false is returned for every
		// key, so the event is reported as not handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
