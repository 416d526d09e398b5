/*
 * Shows contacts as list rows with letter section headers, head icons, presence badges and
 * optional check boxes. The initial rows are copied from ContactListFragment.contactBeans, and
 * setData replaces them later. getView binds each row in a fixed order: section header, name,
 * icon, check box, presence badge, then a click listener. The click action depends on type: 4
 * forwards chatMsgList to the tapped contact; with check boxes, a click toggles selection under
 * SelectContactActivity or SelectActivity caps and reports it to mListener; otherwise type 5
 * starts a call and other types open DetailsActivity. Static state from MainApplication,
 * SelectContactActivity, GroupSettingActivity and SelectActivity is read on every bind and click.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PersonStateMachine;
import com.alverio.torvodex.util.PersonStateMachine.PersonStateType;
import com.alverio.torvodex.util.PersonStateMachine.PersonStatus;
import com.alverio.torvodex.util.PersonStateMachine.TerminalStateType;
import com.alverio.torvodex.util.PersonStateMachine.TerminalType;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.GroupSettingActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.video.SelectActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class ContactListAdapter extends BaseAdapter {
	/**
	 * Holds a copy of the list container, so later changes to the caller's list show only after
	 * another setData call; the bean objects themselves are shared.
	 */
	private List<SelectContactBean> beans = new ArrayList<SelectContactBean>();
	private ContactListFragment.OnArticleSelectedListener mListener;
	boolean isSelect = false;
    boolean isRelay = false;
	private Activity mContext = null;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private boolean hasCheckBox = false;
	/**
	 * Picks the click behaviour and the cap message: 4 forwards, 5 calls, 8 is meeting selection,
	 * and 1, 3 and 6 choose the toast text. Both constructors overwrite the default.
	 */
	private int type = 5;
	/**
	 * Passed on as the "type_file" extra when messages are forwarded.
	 */
	private int typeFile = -1;
	/**
	 * Messages to forward when type is 4. The first element's type chooses the share dialog, so
	 * the list must be non-empty in that mode.
	 */
	private List<ChatMsg> chatMsgList;
	Intent intent = new Intent();
	private ChatEntity chatEntity;
	private int maxCount;


	/**
	 * Row holder kept as the row view's tag. Each getter looks its view up by id on first use only
	 * and returns the cached reference afterwards.
	 */
	public class ViewCache {
		private View baseView;
		private LinearLayout ll_contact_list_item;
		private TextView contact_title, contact_name,tv_mine_activation;
		private ImageView contact_head, img_online_state;
		private LinearLayout ll_contact_title;
		private CheckBox contactSelect;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public LinearLayout getContactItem() {
			if (null == ll_contact_list_item) {
				ll_contact_list_item = (LinearLayout) baseView
						.findViewById(R.id.ll_contact_list_item);
			}
			return ll_contact_list_item;
		}

		public TextView getContactActivation() {
			if (null == tv_mine_activation) {
				tv_mine_activation = (TextView) baseView
						.findViewById(R.id.tv_mine_activation);
			}
			return tv_mine_activation;
		}

		public TextView getContactTitle() {
			if (null == contact_title) {
				contact_title = (TextView) baseView
						.findViewById(R.id.tv_contact_title);
			}
			return contact_title;
		}

		public LinearLayout getLLContactTitle() {
			if (null == ll_contact_title) {
				ll_contact_title = (LinearLayout) baseView
						.findViewById(R.id.ll_contact_title);
			}
			return ll_contact_title;
		}

		/**
		 * Replaces the cached title view; getContactTitle then returns it without a lookup.
		 */
		public void setContactTitle(TextView contact_title) {
			this.contact_title = contact_title;
		}

		public TextView getContactName() {
			if (null == contact_name) {
				contact_name = (TextView) baseView
						.findViewById(R.id.tv_contact_name);
			}
			return contact_name;
		}

		public ImageView getContactHead() {
			if (null == contact_head) {
				contact_head = (ImageView) baseView
						.findViewById(R.id.ib_contact_head);
			}
			return contact_head;
		}

		public ImageView getImgOnlineState() {
			if (null == img_online_state) {
				img_online_state = (ImageView) baseView
						.findViewById(R.id.img_online_state);
			}
			return img_online_state;
		}

		public CheckBox getContactSelect() {
			if(contactSelect == null){
				contactSelect = (CheckBox) baseView.findViewById(R.id.cb_select_people);
			}
			return contactSelect;
		}
	}

	/**
	 * A null list is ignored and the current rows stay. Otherwise the rows are replaced with a
	 * copy and the list is refreshed.
	 */
	public void setData(List<SelectContactBean> list) {
		if (list == null)
			return;
		List<SelectContactBean> newList = new ArrayList<SelectContactBean>();
		newList.addAll(list);
		if (newList != null) {
			beans.clear();
			beans.addAll(newList);
		}
		notifyDataSetChanged();
	}

	/**
	 * isSelect and isRelay stay false with this constructor.
	 */
	public ContactListAdapter(Activity context, boolean haveCheck,
                              ContactListFragment.OnArticleSelectedListener mListener, List<ChatMsg> chatList, int type,int typeFile) {
		List<SelectContactBean> newList = new ArrayList<SelectContactBean>();
		newList.addAll(ContactListFragment.contactBeans);
		beans = newList;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		this.hasCheckBox = haveCheck;
		this.mListener = mListener;
		this.type = type;
		this.chatMsgList = chatList;
		this.typeFile = typeFile;
	}

    public ContactListAdapter(Activity context, boolean haveCheck,
                              ContactListFragment.OnArticleSelectedListener mListener, List<ChatMsg> chatMsgList, int type,
                              boolean isSelect, boolean isRelay,int typeFile) {
		List<SelectContactBean> newList = new ArrayList<SelectContactBean>();
		newList.addAll(ContactListFragment.contactBeans);
		mContext = context;
		beans = newList;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		this.hasCheckBox = haveCheck;
		this.mListener = mListener;
		this.type = type;
		this.chatMsgList = chatMsgList;
		this.isSelect = isSelect;
		this.isRelay = isRelay;
		this.typeFile = typeFile;
	}
	public void setMaxCount(int max){
		this.maxCount = max;
	}
	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws for a position outside the rows. No null check is made on beans here.
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewCache contactViewCache;
		// Rows are recycled: a new row is inflated only when there is no convertView, and its
		// ViewCache travels as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact_list, null);
			contactViewCache = new ViewCache(convertView);
			convertView.setTag(contactViewCache);
		} else {
			contactViewCache = (ViewCache) convertView.getTag();
		}

		final SelectContactBean bean = (SelectContactBean) getItem(position);
		
		final PersonInfo personInfo = bean.getPersonInfo();

		LinearLayout ll_contact_list_item = contactViewCache.getContactItem();
		LinearLayout ll_contact_title = contactViewCache.getLLContactTitle();
		TextView contact_title = contactViewCache.getContactTitle();
		TextView contact_name = contactViewCache.getContactName();
		ImageView img_online_state = contactViewCache.getImgOnlineState();
		ImageView contact_head = contactViewCache.getContactHead();
		final CheckBox contactSelect = contactViewCache.getContactSelect();

		// Hidden first so a recycled row does not keep the header of the contact it showed before.
		contact_title.setVisibility(View.GONE);
		ll_contact_title.setVisibility(View.GONE);
		if (personInfo != null) {
			if(position >= 0){
				String nameSortKey = personInfo.getNameSortKey1();
				String firstWord = "";
				String previewFirstWord = "";
				// A blank key gives firstWord "#", which hides the header on every row except
				// position 0. The name cleared here is set again below.
				if(CommonUtils.isBlank(nameSortKey)){
					firstWord = "#";
					contact_name.setText("");
				}else{
					try {
						firstWord = personInfo.getNameSortKey1().substring(0,1).toUpperCase();
						
						// Compares with the previous row's key. At position 0 the row compares
						// with itself, but position 0 is excluded from hiding, so the first row
						// always reaches the header branch. For keys "anna", "adam", "bob": row 1
						// gives "A" = "A", so no header; row 2 gives "B" ≠ "A", so header "B".
						previewFirstWord = position > 0 ? beans.get(position - 1).getPersonInfo().getNameSortKey1() : beans.get(position).getPersonInfo().getNameSortKey1();
						if(CommonUtils.isBlank(previewFirstWord)){
							previewFirstWord = "";
						}else{
							previewFirstWord = previewFirstWord.substring(0,1).toUpperCase();
						}
					} catch (Exception e) {
						contact_title.setVisibility(View.GONE);
						ll_contact_title.setVisibility(View.GONE);
						contact_title.setText("");
						
						e.printStackTrace();
					}
				}
				
				
				
				// Names may carry HTML markup, which is rendered rather than shown raw; a null
				// name shows as empty text.
				contact_name.setText(personInfo.getName() == null ? ""
						: Html.fromHtml(personInfo.getName()));
				if (("#".equals(firstWord) || firstWord.equals(previewFirstWord)) && position != 0) {
					contact_title.setVisibility(View.GONE);
					ll_contact_title.setVisibility(View.GONE);
					contact_title.setText("");
				} else {
					// A header is written only when the key's first character is an ASCII letter
					// or a CJK ideograph from U+4E00 to U+9FA5. Otherwise only the row at position
					// 0 gets "#", and later rows whose key starts with a digit or symbol show
					// none.
					if(nameSortKey != null && nameSortKey.length() > 0){
						String schar = nameSortKey.substring(0, 1);
						if (schar.matches("[a-z]") || schar.matches("[A-Z]") || schar.matches("[\\u4e00-\\u9fa5]")) {//英文字母 或 汉字
							contact_title.setText(firstWord);
							contact_title.setVisibility(View.VISIBLE);
							ll_contact_title.setVisibility(View.VISIBLE);
						} else if (position == 0) {
							contact_title.setText("#");
							contact_title.setVisibility(View.VISIBLE);
							ll_contact_title.setVisibility(View.VISIBLE);
						}
					}
				}

				
				// The display options depend on the person's sex; a blank URL is passed as an
				// empty string.
				imageLoader.displayImage((CommonUtils.isBlank(personInfo.getHeadIconUrl()) ? "" : personInfo.getHeadIconUrl()),
						contact_head,
						CommonUtils.getGroupIconOptions(personInfo.getSex()));
				
				// The box is reset from the bean on every bind so recycled rows carry no stale
				// check state.
				contactSelect.setChecked(bean.isChecked());
				if(hasCheckBox){
					contactSelect.setVisibility(View.VISIBLE);
					contactSelect.setEnabled(true);
					ll_contact_list_item.setEnabled(true);
					// && binds tighter than ||. The condition holds for the current user's own
					// profile when viewType is not 2, or for anyone already listed in
					// GroupSettingActivity.groupPreofiles. Only in viewType 3 or 7 are these rows
					// forced checked and locked; in other view types they stay enabled as set
					// above.
					if(bean.getPersonInfo().getProfileId() == (MainApplication.currentPerson.getProfileId())&& SelectContactActivity.viewType!=2 ||
							GroupSettingActivity.groupPreofiles.contains(String.valueOf(bean.getPersonInfo().getProfileId()))){
						if(SelectContactActivity.viewType==3 || SelectContactActivity.viewType==7){
							contactSelect.setChecked(true);
							ll_contact_list_item.setEnabled(false);
							contactSelect.setEnabled(false);
						}
					}else{
						ll_contact_list_item.setEnabled(true);
						ll_contact_list_item.setVisibility(View.VISIBLE);
					}
				}else{
					contactSelect.setVisibility(View.GONE);
				}
				
				
				
				// With check boxes shown, the fixed jid "sec.y" cannot be picked except in
				// viewType 0. INVISIBLE keeps the box's space so row layout does not shift.
				if(hasCheckBox && bean.getPersonInfo().getJid().equals("sec.y") && SelectContactActivity.viewType!=0){
					contactSelect.setVisibility(View.INVISIBLE);
					ll_contact_list_item.setEnabled(false);
				}
			}
			//不同的状态显示不同的图标
			PersonStateMachine personStateMachine = MainApplication.personStateMachines.get(personInfo.getJid());
			img_online_state.setVisibility(View.INVISIBLE);
			if(null != personStateMachine){
				PersonStatus status = personStateMachine.getPersonState();
				//sec.y为固定jid，不按离线显示
				if(!personInfo.getJid().equals("sec.y") && PersonStateType.USER_OFFILNE.equals(status.getPersonState())){
					img_online_state.setVisibility(View.INVISIBLE);
					contact_head.setAlpha(0.4f);
				}else{
					contact_head.clearColorFilter();
					contact_head.setAlpha(1.0f);
					// MAC shows an icon for ONLINE, AWAY or BUSY. PC shows only AWAY or BUSY, so
					// an online PC contact has no badge. Android and iOS show their icon whatever
					// the terminal state.
					if(TerminalType.MAC.equals(status.getTerminalType())){
						TerminalStateType state = status.getTerminalState();
						if(TerminalStateType.ONLINE.equals(state)){
							img_online_state.setVisibility(View.VISIBLE);
								img_online_state.setBackgroundResource(R.drawable.state_mac);
						}else if(TerminalStateType.AWAY.equals(state)){
							img_online_state.setVisibility(View.VISIBLE);
								img_online_state.setBackgroundResource(R.drawable.state_away);
						}else if(TerminalStateType.BUSY.equals(state)){
							img_online_state.setVisibility(View.VISIBLE);
								img_online_state.setBackgroundResource(R.drawable.state_busy);
							
						}
					}else if(TerminalType.PC.equals(status.getTerminalType())){
						TerminalStateType state = status.getTerminalState();
						if(TerminalStateType.AWAY.equals(state)){
							img_online_state.setVisibility(View.VISIBLE);
								img_online_state.setBackgroundResource(R.drawable.state_away);
						}else if(TerminalStateType.BUSY.equals(state)){
							img_online_state.setVisibility(View.VISIBLE);
								img_online_state.setBackgroundResource(R.drawable.state_busy);
						}
						
					}else if(TerminalType.ADNROID.equals(status.getTerminalType())){
						img_online_state.setVisibility(View.VISIBLE);
							img_online_state.setBackgroundResource(R.drawable.state_android);
					}else if(TerminalType.IOS.equals(status.getTerminalType())){
						img_online_state.setVisibility(View.VISIBLE);
							img_online_state.setBackgroundResource(R.drawable.state_ios);
					}
					
				}
			}else{
				img_online_state.setVisibility(View.INVISIBLE);
				contact_head.setAlpha(0.4f);
			}
			
			// Type 1 persons override the presence result: the head is reloaded with message-image
			// options, never dimmed, and always shows the watch badge.
			if (personInfo.getType() == 1) {
				img_online_state.setVisibility(View.VISIBLE);
					imageLoader.displayImage((personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl()),
							contact_head,
							CommonUtils.getMsgImageOptions(personInfo.getSex()));
				contact_head.clearColorFilter();
				contact_head.setAlpha(1.0f);
					img_online_state.setBackgroundResource(R.drawable.state_watch);
				
			}
		}
		
		// && binds before ||, so a listener is attached whenever type is not 8. In type 8, a
		// listener is attached only when the bean is in neither SelectActivity.meetingMembers nor
		// SelectActivity.selectContact. Rows in either set get no listener and a checked box.
		if(!SelectActivity.meetingMembers.contains(bean) && !SelectActivity.selectContact.contains(bean)
				|| type != 8)
		{
			ll_contact_list_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (type != 4) {
						if (hasCheckBox) {
							// The cap counts selectContact plus hasSelectPeople against maxSize.
							// Only checking a new contact is refused at the cap; unchecking still
							// passes.
							if(!contactSelect.isChecked() && (SelectContactActivity.selectContact.size() + SelectContactActivity.hasSelectPeople) >= SelectContactActivity.maxSize){
								// 已选人数达到上限时提示
								String toast = "";
								// Types 1 and 3 use the limit message when
								// SelectContactActivity.isSelect is set. Type 6 has its own limit
								// string, and every other type gets the start message.
								switch(type){
								case 1:
								case 3:
									if(SelectContactActivity.isSelect){
										toast = String.format(mContext.getString(R.string.select_group_people_num),SelectContactActivity.maxSize);
									}else{
										toast = String.format(mContext.getString(R.string.select_start_people_num),"讨论组");
									}
									break;
								case 6:
									toast = String.format(mContext.getString(R.string.select_group_people_num1),SelectContactActivity.maxSize);
									break;
								default:
									toast = String.format(mContext.getString(R.string.select_start_people_num),"群组");
									break;
								}
								DialogUtil.showTopToast(mContext,toast,R.drawable.top_toast_image);
							}else{//此处增加如果选择的人小于允许选择的人数则进行加入选择好的人中
								// Meeting cap: a new check is refused once selectContact plus
								// meetingMembers reaches 31. For example, 20 members and 11
								// selected gives 31, so a new check is refused; unchecking is not
								// blocked.
								SelectContactBean bn = beans.get(position);
								if(!bn.isChecked() &&  type == 8 && (SelectActivity.selectContact.size()+SelectActivity.meetingMembers.size())>=31){
									ToastUtil.getInstance(mContext).show(R.string.join_meeting_count_limit, 300);
									return ;
								}
								// The box toggles first, the bean mirrors its new state, and then
								// the listener is told. Reversing this order would report the old
								// state.
								contactSelect.setChecked(!contactSelect.isChecked());
								bn.setChecked(contactSelect.isChecked());
								bn.setCheckType(0x01);
								mListener.onArticleSelected(bn);
							}
						} else {
							if (type == 5) {
								// Ignores a quick second tap so one click starts only one call.
								if(CommonUtils.isDoubleClick()){
									return;
								}	
								CallManager.getInstance().startCall(personInfo, mContext);

							} else // 跳转至详情页面
							{
								// The same double-tap guard keeps one click from opening two
								// detail screens.
								if(CommonUtils.isDoubleClick()){
									return;
								}
								Intent intent = new Intent(mContext, DetailsActivity.class);
								intent.putExtra("orgMembSumInfo", personInfo);
								LogUtil.d("devtag", "orgMembSumInfo==="+personInfo);
								mContext.startActivity(intent);
								CommonUtils.overrideSlideIn(mContext);
							}
						}
					} else // 转发消息
					{
						// 转发为单聊消息
						chatEntity = new ChatEntity();
						List<ChatMsg> chatMsgs = new ArrayList<>();
						for (int i = 0; i < chatMsgList.size(); i++) {
							ChatMsg msg = chatMsgList.get(i);

							// The conversation id is the user's jid, a slash and the contact's
							// jid, e.g. "me@host" and "bob@host" give "me@host/bob@host". The
							// entity fields get the same values on every pass.
							chatEntity
									.setConversationId(GeneralManager
											.getUserJid()
											+ "/" + personInfo.getJid());
							chatEntity.setIconUrl(personInfo.getHeadIconUrl());

							// The fixed jid "sec.y" gets the headline type, and every other
							// contact gets chat. The same choice is applied to each message below.
							if (TextUtils.equals(personInfo.getJid(), "sec.y"))
								chatEntity
										.setConversationType(Message.Type.headline.toString());
							else
								chatEntity.setConversationType(Message.Type.chat
										.toString());
							chatEntity.setName(personInfo.getName());
							chatEntity.setJid(personInfo.getJid());

							msg.setToUser(chatEntity.getJid());

							if (TextUtils.equals(personInfo.getJid(), "sec.y"))
								msg.setMsgType(Message.Type.headline.toString());
							else
								msg.setMsgType(Message.Type.chat.toString());

							msg.setFromUser(GeneralManager.getUserJid());
							msg.setConversationId(chatEntity
									.getConversationId());
							chatMsgs.add(msg);
						}

						// The intent opens ChatActivity with SINGLE_TOP. It is handed to the share
						// dialog together with the retargeted messages.
						Intent intent = new Intent();
						intent.putExtra("type_file", typeFile);
						intent.putExtra("type_chat", 1);
						intent.putExtra("chat_msg",
								(Serializable) chatMsgs);
						intent.putExtra("chat_data", chatEntity);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClass(mContext, ChatActivity.class);

						// Only the first message's type decides between the rich-text dialog and
						// the plain one.
						if (chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
							DialogUtil.shareRichTextMessage(
									personInfo.getName(), chatMsgs,
									mContext, intent);
						} else {
							DialogUtil.shareChatMessages(
									personInfo.getName(), chatMsgs,
									mContext, intent);
						}
					}
				}
			});
		}
		else
		{
			ll_contact_list_item.setOnClickListener(null);
			contactSelect.setChecked(true);
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	
	@Override
	public boolean isEnabled(int position) {
		// In type 8, contacts already in meetingMembers are disabled; every row is enabled in
		// other types. Contacts in selectContact are not checked here.
		SelectContactBean bn = (SelectContactBean) getItem(position);
		return (!SelectActivity.meetingMembers.contains(bn) || type != 8);
	}
	
	
	
}
