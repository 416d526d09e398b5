/*
 * Binds search results to rows of a list, where each SearchBean's tag picks its section: contact
 * (0), group (1 or 2), chat record (3) or notice (4). getView fills a cached GroupHolder, uses
 * neighbouring items' tags to decide where a section header and a "see more" button appear, and
 * wires two click listeners. When type is 1, tapping a contact or group opens a send dialog whose
 * confirm readdresses the messages in chatMsgList to that target and opens ChatActivity.
 * Otherwise, rows open details, chat or record screens, and "see more" opens SearchDetailsActivity
 * with the tag and the current search key.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.SearchAllRecordActivity;
import com.alverio.torvodex.view.activity.SearchDetailsActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class SearchAdapter extends BaseAdapter {

	/**
	 * Activity rather than a plain Context, because the click handlers call startActivity, finish
	 * and the slide-in transition on it.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Mutated in place by setData, so the list given to the constructor must be non-null and
	 * modifiable.
	 */
	List<SearchBean> searchBeans;// 搜索完后的数据源
	/**
	 * Messages to send to a tapped contact or group when type is 1. They are also passed on by the
	 * "see more" button in that mode.
	 */
	private List<ChatMsg> chatMsgList;
	/**
	 * 1 switches both click handlers into send mode. Any other value gives normal navigation.
	 */
	private int type;
	/**
	 * Last key passed to setData. It drives highlighting and is forwarded to every screen opened
	 * from a row.
	 */
	private String searchKey = "";
	/**
	 * Created on each row tap and filled later by the dialog callbacks in setChatMsg and
	 * setGroupMsg, so it must be assigned before those dialogs confirm.
	 */
	private ChatEntity chatEntity;

	public SearchAdapter() {
		
	}
	
	/**
	 * Keeps the given lists by reference and takes the shared ImageLoader singleton.
	 */
	public SearchAdapter(Activity context, List<SearchBean> searchBeans,
			List<ChatMsg> chatMsgList, int type) {
		this.mContext = context;
		this.searchBeans = searchBeans;
		inflater = LayoutInflater.from(context);
		this.type = type;
		this.chatMsgList = chatMsgList;
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * A null list is ignored and also leaves searchKey unchanged. The input is copied first so
	 * that passing the adapter's own list does not empty it: without the copy, clear() would wipe
	 * the source before addAll read it.
	 */
	public void setData(List<SearchBean> searchBeans, String key) {
		if(searchBeans == null)
			return;
		List<SearchBean> beans = new ArrayList<SearchBean>();
		beans.addAll(searchBeans);
		if (beans != null) {
			this.searchBeans.clear();
			this.searchBeans.addAll(beans);
		}
		searchKey = key;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports zero rows when no list was supplied, e.g. after the no-argument constructor.
		if (searchBeans == null)
			return 0;
		return searchBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list yields null. getView checks for that, but the neighbour lookups there cast
		// getItem results directly.
		if (searchBeans == null || searchBeans.size() == 0) {
			return null;
		}
		return searchBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever setData reorders the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates item_search only when no recycled view is given. The holder stored as the
		// view's tag spares repeated findViewById calls on reuse.
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_search, parent, false);
			holder.iv_item_search = (ImageView) convertView
					.findViewById(R.id.iv_item_search);
			holder.tv_search_title = (TextView) convertView
					.findViewById(R.id.tv_search_title);
			holder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			holder.tv_search_number = (TextView) convertView
					.findViewById(R.id.tv_search_number);
			holder.tv_search_name = (TextView) convertView
					.findViewById(R.id.tv_search_name);
			holder.tv_search_nickname = (TextView) convertView
					.findViewById(R.id.tv_search_nickname);
			holder.btn_search_more = (Button) convertView
					.findViewById(R.id.btn_search_more);
			holder.v_line = convertView.findViewById(R.id.v_line);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		final SearchBean searchBean = (SearchBean) getItem(position);
		if (searchBean != null) {
			final SearchChatBean reChat = searchBean.getSearchChatBean();
			final SearchNoticeBean reNotice = searchBean.getSearchNoticeBean();
			// A chat result supplies the person and possibly a group. Otherwise the notice result
			// supplies the person, and groupInfo is null.
			final PersonInfo personInfo = reChat == null ? reNotice
					.getPersonInfo() : reChat.getPersonInfo();
			final GroupInfo groupInfo = reChat == null ? null : reChat
					.getGroupInfo();
			String name = "";
			String number = "";
			switch (searchBean.getTag()) {
			// Contacts get their header only at position 0, so this section is expected to come
			// first in the list.
			case 0:// 联系人
				if (position == 0) {
					holder.tv_search_title.setText(R.string.contact_list);
					holder.tv_search_title.setVisibility(View.VISIBLE);
				} else {
					holder.tv_search_title.setVisibility(View.GONE);
				}
				if (personInfo == null) {
					holder.tv_search_number.setVisibility(View.GONE);
					holder.btn_search_more.setVisibility(View.GONE);
					holder.v_line.setVisibility(View.GONE);
					holder.tv_search_name.setText("");
					break;
				}
				// A missing URL is passed as an empty string. The display options depend on person
				// type: type 1 uses gender avatar options, any other type uses group icon options,
				// both keyed by sex.
				imageLoader.displayImage(
						personInfo.getHeadIconUrl() == null ? ""
								: personInfo.getHeadIconUrl(),
						holder.iv_item_search,
						personInfo
								.getType() == 1 ? CommonUtils
								.getGenderAvatarOptions(personInfo.getSex()) : CommonUtils
								.getGroupIconOptions(personInfo.getSex()));
				// Produces an HTML string, rendered later through Html.fromHtml, built from the
				// name, both sort keys and the search key.
				name = CommonUtils.highlightMatch(personInfo
						.getName(), personInfo.getNameSortKey1(), personInfo
						.getNameSortKey2(), searchKey);
				holder.tv_search_number.setVisibility(View.GONE);
				// The contact "see more" button sits on position 2, the third contact row,
				// matching the three rows a section shows at most.
				if (position == 2) {
					holder.btn_search_more.setText("查看更多联系人");
					holder.btn_search_more.setVisibility(View.VISIBLE);
					holder.v_line.setVisibility(View.VISIBLE);
				} else {
					holder.btn_search_more.setVisibility(View.GONE);
					holder.v_line.setVisibility(View.GONE);
				}
				break;
			case 1:
			case 2:
				if (groupInfo == null) {
					break;
				}
				// The group header shows on the first row, or when the previous row is a contact.
				// Example: tags [0,0,1,1] show it at position 2 only.
				if (position == 0 || (position > 0
						&& ((SearchBean) getItem(position - 1)).getTag() == 0)) {
					holder.tv_search_title.setText(R.string.contact_group);
					holder.tv_search_title.setVisibility(View.VISIBLE);
				} else {
					holder.tv_search_title.setVisibility(View.GONE);
				}
				imageLoader.displayImage(
						groupInfo.getIconUrl() == null ? "" : groupInfo
								.getIconUrl(),
						holder.iv_item_search, CommonUtils.getHeadOptionsBySex(groupInfo
								.getType()));
				name = CommonUtils.highlightMatch(groupInfo
						.getName(), groupInfo.getNameSortKey1(), groupInfo
						.getNameSortKey2(), searchKey);
				int memberCount = groupInfo.getMemberCount();
				holder.tv_search_number.setVisibility(View.VISIBLE);
				holder.tv_search_number.setText("(" + memberCount + ")");

				// The button appears when the row two places back has the same tag, which marks
				// the third row of a run. Example: tags [0,0,0,1,1,1] put it at position 5
				// (getItem(3) has tag 1) but not at position 4 (getItem(2) has tag 0).
				if (position < 2
						|| ((SearchBean) getItem(position - 2)).getTag() != searchBean
								.getTag()) {
					holder.btn_search_more.setVisibility(View.GONE);
					holder.v_line.setVisibility(View.GONE);
				} else {
					holder.btn_search_more.setText("查看更多群组");
					holder.btn_search_more.setVisibility(View.VISIBLE);
					holder.v_line.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				// Record and notice sections get a header wherever the tag changes from the
				// previous row.
				if (position == 0 || (position > 0 && ((SearchBean) getItem(position - 1))
						.getTag() != 3)) {
					holder.tv_search_title
							.setText(R.string.search_history);
					holder.tv_search_title.setVisibility(View.VISIBLE);
				} else {
					holder.tv_search_title.setVisibility(View.GONE); 
				}
				String nameStr = "";
				// Record type 0 is a private chat showing the person; any other type is a group
				// chat showing the group with its member count.
				if (reChat.getType() == 0) {// 私聊
					if (personInfo == null) {
						break;
					}
					imageLoader.displayImage(
							personInfo.getHeadIconUrl() == null ? ""
									: personInfo.getHeadIconUrl(),
							holder.iv_item_search,
							CommonUtils.getGroupIconOptions(personInfo
									.getSex()));
					nameStr = personInfo.getName();
					holder.tv_search_number.setVisibility(View.GONE);
				} else {// 群聊
					if (groupInfo == null) {
						break;
					}
					imageLoader.displayImage(
							groupInfo.getIconUrl() == null ? "" : groupInfo
									.getIconUrl(),
							holder.iv_item_search, CommonUtils.getHeadOptionsBySex(groupInfo
									.getType()));

					int memberGroupCount = groupInfo.getMemberCount();
					nameStr = groupInfo.getName();
					holder.tv_search_number.setVisibility(View.VISIBLE);
					holder.tv_search_number.setText("(" + memberGroupCount
							+ ")");
				}

				if (position < 2
						|| ((SearchBean) getItem(position - 2)).getTag() != searchBean
								.getTag()) {
					holder.btn_search_more.setVisibility(View.GONE);
					holder.v_line.setVisibility(View.GONE);
				} else {
					holder.btn_search_more.setText("查看更多通信记录");
					holder.btn_search_more.setVisibility(View.VISIBLE);
					holder.v_line.setVisibility(View.VISIBLE);
				}
				// The secondary line shows how many matching records the conversation holds. It
				// appears in the nickname view below.
				number = reChat.getCount() + "条相关通信记录";
				// Record names go through highlightGreen with only the search key, unlike contacts
				// and groups, which also match sort keys.
				name = CommonUtils.highlightGreen(nameStr, searchKey);
				break;
			case 4:
				if (position == 0 || (position > 0 && ((SearchBean) getItem(position - 1))
						.getTag() != 4)) {
					holder.tv_search_title.setText(R.string.search_msg);
					holder.tv_search_title.setVisibility(View.VISIBLE);
				} else {
					holder.tv_search_title.setVisibility(View.GONE);
				}
				if (reNotice == null || personInfo == null) {
					break;
				}
				imageLoader.displayImage(
						personInfo.getHeadIconUrl() == null ? ""
								: personInfo.getHeadIconUrl(),
						holder.iv_item_search,
						CommonUtils.getGroupIconOptions(personInfo
								.getSex()));
				String nameNotice = personInfo.getName();
				holder.tv_search_number.setVisibility(View.GONE);
				if (position < 2
						|| ((SearchBean) getItem(position - 2)).getTag() != searchBean
								.getTag()) {
					holder.btn_search_more.setVisibility(View.GONE);
					holder.v_line.setVisibility(View.GONE);
				} else {
					holder.btn_search_more.setText("查看更多通知消息");
					holder.btn_search_more.setVisibility(View.VISIBLE);
					holder.v_line.setVisibility(View.VISIBLE);
				}
				number = reNotice.getCount() + "条相关通知消息";
				name = CommonUtils.highlightGreen(nameNotice, searchKey);
				break;
			default:
				break;
			}
			// A blank name leaves the name view's previous text untouched. A blank number hides
			// the nickname view.
			if (!CommonUtils.isBlank(name)) {
				holder.tv_search_name.setText(Html.fromHtml(name));
			}
			if (!CommonUtils.isBlank(number)) {
				holder.tv_search_nickname.setText(number);
				holder.tv_search_nickname.setVisibility(View.VISIBLE);
			} else {
				holder.tv_search_nickname.setVisibility(View.GONE);
			}
			// Listeners are replaced on every bind so the captured searchBean, person and group
			// belong to the row now shown.
			holder.btn_search_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i_search = new Intent();
					i_search.setClass(mContext, SearchDetailsActivity.class);
					// Copies the row's tag 0 to 4 into the "tag" extra. Other tags send no tag.
					switch (searchBean.getTag()) {
					case 0:
						i_search.putExtra("tag", 0);
						break;
					case 1:
						i_search.putExtra("tag", 1);
						break;
					case 2:
						i_search.putExtra("tag", 2);
						break;
					case 3:
						i_search.putExtra("tag", 3);
						break;
					case 4:
						i_search.putExtra("tag", 4);
						break;
					default:
						break;
					}
					// In send mode the pending messages and the type travel on, so the details
					// screen can carry on sending.
					if (type == 1) {
						i_search.putExtra("type", type);
						i_search.putExtra("chatMsg",
								(Serializable) chatMsgList);
					}
					i_search.putExtra("searchKey", searchKey);
					mContext.startActivity(i_search);
					CommonUtils.overrideSlideIn(mContext);
					// The search screen closes after opening the details screen.
					mContext.finish();
				}
			});
			holder.rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chatEntity = new ChatEntity();
					// Send mode acts only on contact and group rows and only with a message list.
					// Record and notice rows do nothing here.
					if (type == 1) {
						if (chatMsgList != null) {
							MainApplication.getAppContext();
							MainApplication.getAppContext();
							Intent intent = new Intent();
							switch (searchBean.getTag()) {
							case 0:// 人
								setChatMsg(personInfo, intent);
								break;
							case 1:
							case 2:
								setGroupMsg(groupInfo, intent, "");
								break;
							default:
								break;
							}
						}
					} else {
						Intent intent = new Intent();
						switch (searchBean.getTag()) {
						case 0:// 联系人
							intent.putExtra("orgMembSumInfo", personInfo);
							intent.setClass(mContext, DetailsActivity.class);
							break;
						case 1:
						case 2:
							MainApplication
									.getAppContext();
							// The conversation id joins the user's JID and the group's JID with a
							// slash. Example: "u@h" and "g@h" give "u@h/g@h".
							chatEntity.setConversationId(GeneralManager
									.getUserJid()
									+ "/"
									+ groupInfo
											.getJid());
							chatEntity.setIconUrl(groupInfo
									.getIconUrl());
							chatEntity.setJid(groupInfo
									.getJid());
							chatEntity.setName(groupInfo.getName());
							chatEntity.setConversationType(Message.Type.groupchat.toString());
							chatEntity.setGroupType(groupInfo.getType());

							// type_chat 0 opens the chat normally. The send dialogs use 1 and
							// attach messages.
							intent.putExtra("type_chat", 0);
							intent.putExtra("chat_data", chatEntity);
							intent.putExtra("groupType", groupInfo.getType());
							intent.setClass(mContext, ChatActivity.class);
							break;
						case 3://通信记录页
							intent.putExtra("searchKey", searchKey);
							intent.putExtra("converstationId", reChat.getConversationId());
							// The char literals '0' and '1' select Java's char putExtra overload,
							// so the receiver must read the extra as a char, not an int.
							intent.putExtra("searchType", '0');
							intent.setClass(mContext, SearchAllRecordActivity.class);
							break;
						case 4:
							intent.putExtra("searchKey", searchKey);
							// For notices the conversation id passed on is the notice's sender.
							intent.putExtra("converstationId", reNotice.getNotice().getFromUser());
							intent.putExtra("searchType", '1');
							intent.setClass(mContext, SearchAllRecordActivity.class);
							break;
						default:
							break;
						}
						// Runs for every tag. A tag outside 0 to 4 starts an intent with no class
						// set.
						mContext.startActivity(intent);
						CommonUtils.overrideSlideIn(mContext);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the row's subviews. It is stored as the row view's tag and read back on reuse.
	 */
	class GroupHolder {
		ImageView iv_item_search;// 头像
		TextView tv_search_title;// 标题
		RelativeLayout rl_item;// 条目
		TextView tv_search_number;// 人数
		TextView tv_search_name;// 名字
		TextView tv_search_nickname;// 昵称
		Button btn_search_more;// 查看更多
		View v_line;
	}

	/**
	 * Shows a confirm dialog titled with the contact's name. On confirm it points chatEntity at
	 * that contact as a one-to-one chat and readdresses every message in chatMsgList. It then
	 * opens ChatActivity with FLAG_ACTIVITY_SINGLE_TOP and finishes this Activity. Cancel does
	 * nothing.
	 */
	private void setChatMsg(final PersonInfo personInfo, final Intent intent) {
		DialogUtil.showColoredDialog("发送到  " + personInfo
				.getName(), "[图片]", mContext.getString(R.string.send),
				R.color.theme_green, mContext, new DialogUtil.ButtonCallback() {
					@Override
					public void sure() {
						ChatMsg chatMsg = null;
						List<ChatMsg> chatListMsg = new ArrayList<ChatMsg>();
						MainApplication
								.getAppContext();
						// The entity fields are set on each pass but are the same every time. An
						// empty chatMsgList still opens the chat with an empty list.
						for (int i = 0; i < chatMsgList.size(); i++) {
							chatMsg = chatMsgList.get(i);
							chatEntity.setConversationId(GeneralManager
									.getUserJid()
									+ "/"
									+ personInfo
											.getJid());
							chatEntity.setIconUrl(personInfo
									.getHeadIconUrl());
							chatEntity.setConversationType(Message.Type.chat.toString());
							chatEntity.setName(personInfo.getName());
							chatEntity.setJid(personInfo.getJid());
							chatMsg.setMsgType(Message.Type.chat.toString());
							chatMsg.setToUser(chatEntity.getJid());
							chatMsg.setFromUser(GeneralManager.getUserJid());
							chatMsg.setConversationId(chatEntity
									.getConversationId());
							// The same ChatMsg objects from chatMsgList are changed and added, so
							// the caller's list sees the new addressing too.
							chatListMsg.add(chatMsg);
						}

						intent.putExtra("type_chat", 1);
						intent.putExtra("chat_msg",
								(Serializable) chatListMsg);
						intent.putExtra("chat_data", chatEntity);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClass(mContext, ChatActivity.class);
						mContext.startActivity(intent);
						mContext.finish();
						CommonUtils.overrideSlideIn(mContext);
					}

					@Override
					public void cancel() {
					}
				});
	}

	/**
	 * Same flow as setChatMsg, but for a group: msg is the dialog body (row taps pass ""), and the
	 * entity and messages use the groupchat type and the group's type.
	 */
	private void setGroupMsg(final GroupInfo groupInfo, final Intent intent,
			String msg) {
		DialogUtil.showColoredDialog("发送到  " + groupInfo.getName(), msg, mContext
				.getString(R.string.send), R.color.theme_green, mContext,
				new DialogUtil.ButtonCallback() {
					@Override
					public void sure() {
						MainApplication
								.getAppContext();
						ChatMsg chatMsg = null;
						List<ChatMsg> chatListMsg = new ArrayList<ChatMsg>();
						for (int i = 0; i < chatMsgList.size(); i++) {
							chatMsg = chatMsgList.get(i);
							chatEntity.setConversationId(GeneralManager
									.getUserJid()
									+ "/" + groupInfo.getJid());
							chatEntity.setIconUrl(groupInfo.getIconUrl());
							chatEntity.setJid(groupInfo.getJid());
							chatEntity.setName(groupInfo.getName());
							chatEntity.setConversationType(Message.Type.groupchat.toString());
							chatEntity.setGroupType(groupInfo.getType());
							// Each message is sent from the current user to the group JID and
							// joins the group conversation id built above.
							chatMsg.setToUser(chatEntity.getJid());
							chatMsg.setFromUser(GeneralManager.getUserJid());
							chatMsg.setMsgType(Message.Type.groupchat.toString());
							chatMsg.setConversationId(chatEntity
									.getConversationId());
							chatListMsg.add(chatMsg);
						}
						intent.putExtra("type_chat", 1);
						intent.putExtra("chat_msg",
								(Serializable) chatListMsg);
						intent.putExtra("chat_data", chatEntity);
						// SINGLE_TOP reuses a ChatActivity already at the top of the stack rather
						// than stacking another one.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClass(mContext, ChatActivity.class);
						mContext.startActivity(intent);
						mContext.finish();
						CommonUtils.overrideSlideIn(mContext);
					}

					@Override
					public void cancel() {
					}
				});
	}

}
