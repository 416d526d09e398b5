/*
 * Shows recent contacts, people or groups, as rows with a name and avatar, and turns a tap on a
 * row into forwarding a prepared list of chat messages to that contact. getView reads each
 * RecentContactBean and picks the jid, icon, name and conversation type by whether it is a person
 * (type 0) or a group, then captures them in a click listener. On click, every ChatMsg in
 * chatMsgList is readdressed in place to that contact and passed, with an Intent for ChatActivity,
 * to a DialogUtil share method chosen by the first message's type.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.RecentContactBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class RecentlyContactListAdapter extends BaseAdapter {

	private Activity mContext = null;
	private ImageLoader imageLoader;
	private List<RecentContactBean> orgMembSumInfos;
	/**
	 * Passed unchanged to ChatActivity as the "type_file" extra; stays -1 only if the caller
	 * passes -1.
	 */
	private int typeFile = -1 ;
	/**
	 * The messages to forward; the click handler changes these same objects, so a later tap on
	 * another row retargets them.
	 */
	private List<ChatMsg> chatMsgList;
	public RecentlyContactListAdapter(Activity mContext, List<ChatMsg> chatMsgList,List<RecentContactBean> orgMembSumInfos,int typeFile) {
		this.mContext = mContext;
		imageLoader = ImageLoader.getInstance();
		this.orgMembSumInfos = orgMembSumInfos;
		this.chatMsgList=chatMsgList;
		this.typeFile=typeFile;
	}

	@Override
	public int getCount() {
		return orgMembSumInfos == null ? 0 : orgMembSumInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return orgMembSumInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ShowToast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 缓存获取
		ViewCache viewCache = null;
		// A recycled row already holds its ViewCache in its tag, so inflation and the cache are
		// created only for new rows.
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_recently_contact, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		}
		else {
			viewCache = (ViewCache) convertView.getTag();
		}
		
		RecentContactBean rb = (RecentContactBean) getItem(position);
		String type = "";
		String jid = "";
		String iconUrl = "";
		String name = "";
		String groupType = "";
		
		if(rb != null){
			
			TextView contact_name = viewCache.getContactName();
			ImageView contact_head = viewCache.getContactHead();

			if(rb.getType() == 0){
				PersonInfo info = rb.getPersonInfo();
				if(info != null){
					name = info.getName();
					iconUrl = info.getHeadIconUrl();
					jid = info.getJid();
					// The contact whose jid equals "sec.y" gets a headline conversation type;
					// every other person gets chat.
					type = TextUtils.equals(info.getJid(), "sec.y") ? Message.Type.headline.toString() : Message.Type.chat.toString();
					
					// A null URL is swapped for an empty string. Persons of type 1 get gender
					// avatar options by sex; other person types get group icon options, also keyed
					// by sex.
					imageLoader.displayImage(iconUrl == null ? "" : iconUrl, contact_head,
							(info.getType() == 1 ? CommonUtils.getGenderAvatarOptions(info.getSex()) : CommonUtils.getGroupIconOptions(info.getSex())));
				}
			}
			else{
				GroupInfo info = rb.getGroupInfo();
				if(info != null){
					name = info.getName();
					iconUrl = info.getIconUrl();
					groupType = info.getType();
					jid = info.getJid();
					type = Message.Type.groupchat.toString();
					
					imageLoader.displayImage(iconUrl == null ? "" : iconUrl, contact_head, CommonUtils.getHeadOptionsBySex(info.getType()));
				}
			}
			// The text is set on both branches so a recycled row never keeps the previous
			// contact's name.
			if(!CommonUtils.isBlank(name)){
				contact_name.setText(name);
			}else{
				contact_name.setText("");
			}
			

			// Final copies let the anonymous listener capture this row's values.
			final String send_jid = jid ;
			final String send_iconUrl = iconUrl;
			final String send_type = type;
			final String send_groupType = groupType;
			final String send_name = name ;
			
			// The listener is replaced on every bind, so a recycled row acts for the contact it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With a null or empty message list a tap does nothing.
					if (chatMsgList != null&&chatMsgList.size()>0) {
						
						List<ChatMsg> list=new ArrayList<ChatMsg>();
						// One entity is shared by the whole loop and gets the same values each
						// pass; e.g. user jid "a@x" and contact "b@x" give conversation id
						// "a@x/b@x".
						ChatEntity entity = new ChatEntity();
						for (int i = 0; i < chatMsgList.size(); i++) {
							ChatMsg chatMsg = chatMsgList.get(i);
							entity.setConversationId(GeneralManager.getUserJid() + "/" +send_jid);
							entity.setIconUrl(send_iconUrl);
							entity.setConversationType(send_type);
							entity.setGroupType(send_groupType);
							entity.setName(send_name);
							entity.setJid(send_jid);
							chatMsg.setMsgType(send_type);
							chatMsg.setToUser(entity.getJid());
							chatMsg.setFromUser(GeneralManager.getUserJid());
							chatMsg.setConversationId(entity.getConversationId());
							list.add(chatMsg);
						}
						Intent intent = new Intent();
						intent.putExtra("type_file", typeFile);
						intent.putExtra("type_chat", 1);
						intent.putExtra("chat_msg", (Serializable) list);//发送的消息
						intent.putExtra("chat_data", entity);
						// SINGLE_TOP reuses a ChatActivity already at the top of the stack instead
						// of stacking another.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClass(mContext, ChatActivity.class);
						// Only the first message's type decides the rich-text share path for the
						// whole list.
						if (chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
							DialogUtil.shareRichTextMessage(send_name, list, mContext, intent);
						}else{
							DialogUtil.shareChatMessages(send_name, list, mContext, intent);
						}
					}					
				}
			});
		}
		return convertView;
	}

	/**
	 * view缓存类
	 */
	public class ViewCache {
		private View baseView;
		private TextView contact_name;
		private ImageView contact_head;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		/** get contact_name */
		public TextView getContactName() {
			// Each view is looked up once, on first request, then kept for later binds of this
			// row.
			if (contact_name == null) {
				contact_name = (TextView) baseView.findViewById(R.id.tv_recently_name);
			}
			return contact_name;
		}

		/** get contact_head */
		public ImageView getContactHead() {
			if (contact_head == null) {
				contact_head = (ImageView) baseView.findViewById(R.id.iv_recently_head);
			}
			return contact_head;
		}

	}

}
