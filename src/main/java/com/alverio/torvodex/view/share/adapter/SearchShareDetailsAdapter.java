/*
 * Backs a list of search hits (people, groups, phone contacts, chat records and notice records)
 * and decides what tapping one does. getView binds each SearchBean by its tag into a recycled
 * GroupHolder. It loads an avatar through ImageLoader and renders the keyword-highlighted name as
 * HTML. On click, the mode given to setType picks the path: mode 1 points the shared ChatMsg list
 * at the tapped person or group and hands it, with a ChatActivity intent, to a DialogUtil dialog;
 * mode 2 starts a call; any other mode opens a details, chat or record-search screen. Without
 * setType, type stays 0 and clicks only navigate.
 */
package com.alverio.torvodex.view.share.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.SearchAllRecordActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class SearchShareDetailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Rows shown. setData clears and refills this same list instance, so it also changes the list
     * the caller passed to the constructor.
     */
    List<SearchBean> searchBeans;
    private ImageLoader imageLoader;
    private Activity mContext;
    /**
     * Keyword passed to highlightMatch for every row and forwarded to SearchAllRecordActivity; it
     * stays empty until setData.
     */
    private String searchKey = "";
    /**
     * Rebuilt on each click, filled by setChatMsg, setGroupMsg or the group branch, then put into
     * the intent as "chat_data".
     */
    private ChatEntity chatEntity;
    /**
     * Forwarded unchanged as the "type_file" extra on the share paths.
     */
    private int typeFile;
    /**
     * Click mode: 1 shares chatMsgList, 2 starts a call, and anything else, including the default
     * 0, navigates.
     */
    private int type;
    /**
     * Messages to share in mode 1. Their ChatMsg objects are modified in place when a target is
     * tapped.
     */
    private List<ChatMsg> chatMsgList;

    /**
     * Leaves every field unset; getCount and getItem tolerate the null list and report no rows.
     */
    public SearchShareDetailsAdapter() {

    }

    public SearchShareDetailsAdapter(Activity context, List<SearchBean> searchBeans, int typeFile) {
        this.mContext = context;
        this.searchBeans = searchBeans;
        this.inflater = LayoutInflater.from(mContext);
        this.imageLoader = ImageLoader.getInstance();
        this.typeFile = typeFile;
    }

    //传入分享的数据
    public void setType(int type, List<ChatMsg> chatMsgList) {
        this.type = type;
        this.chatMsgList = chatMsgList;
    }

    /**
     * 设置listview数据
     *
     * @param datas      数据
     * @param searchKey  匹配关键字
     */
    public void setData(List<SearchBean> datas, String searchKey) {
        if (datas == null) {
            return;
        }
        // The incoming rows are copied before the clear below, so passing this adapter's own list
        // does not empty it before it is re-added.
        List<SearchBean> searchBeans = new ArrayList<>();
        searchBeans.addAll(datas);
        if (searchBeans != null) {
            this.searchBeans.clear();
            this.searchBeans.addAll(searchBeans);
        }
        this.searchKey = searchKey;
        // Redraws so that getView runs again with the new rows and keyword.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (searchBeans == null) return 0;
        return searchBeans.size();
    }

    @Override
    public Object getItem(int position) {
        if (searchBeans == null) {
            return null;
        }
        // Throws IndexOutOfBoundsException for a position outside 0..size-1; the list only asks
        // within getCount.
        return searchBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a row across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_search,parent,false);
            holder.iv_item_search = (ImageView) convertView.findViewById(R.id.iv_item_search);
            holder.tv_search_title = (TextView) convertView.findViewById(R.id.tv_search_title);
            holder.tv_search_number = (TextView) convertView.findViewById(R.id.tv_search_number);
            holder.tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.tv_search_nickname = (TextView) convertView.findViewById(R.id.tv_search_nickname);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        final SearchBean searchBean = (SearchBean) getItem(position);
        // A null entry returns the row as is, with no binding and no click listener.
        if (searchBean == null) {
            return convertView;
        }
        //聊天记录
        final SearchChatBean searchChatBean = searchBean.getSearchChatBean();
        //通知记录
        final SearchNoticeBean searchNoticeBean = searchBean.getSearchNoticeBean();
        //联系人
        final PersonInfo personInfo = searchChatBean == null ? searchNoticeBean.getPersonInfo() : searchChatBean.getPersonInfo();
        //群组
        final GroupInfo groupInfo = searchChatBean == null ? null : searchChatBean.getGroupInfo();
        //手机联系人
        final PhoneContact phoneContact = searchChatBean == null ? null : searchChatBean.getPhoneContact();
        // When a bean has no chat part, the person comes from the notice part, and group and phone
        // contact are null, so tags 1 to 3 expect a chat part.
        String name = "";
        // The tag selects the row kind: 0 person, 1 and 2 group, 3 phone contact. Any other tag
        // leaves name empty, so the name text is not set.
        switch (searchBean.getTag()) {
            case 0: {
                // The section title appears only on the first row. Other rows hide it explicitly
                // because a recycled view may still show it.
                if (position == 0) {
                    holder.tv_search_title.setText(R.string.contact_list);
                    holder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_search_title.setVisibility(View.GONE);
                }
                //头像
                String headUrl = personInfo.getHeadIconUrl() == null ?  "" : personInfo.getHeadIconUrl();
                // People of type 1 get a gender placeholder and the rest get a group-style
                // placeholder; both are chosen by sex.
                com.nostra13.universalimageloader.core.DisplayImageOptions iconRes = personInfo.getType() ==
                        1 ? CommonUtils.getGenderAvatarOptions(personInfo.getSex()) : CommonUtils.getGroupIconOptions(personInfo
                        .getSex());
                imageLoader.displayImage(headUrl, holder.iv_item_search, iconRes);
                //姓名搜索结果  名称 拼音 缩写 关键字
                name = CommonUtils.highlightMatch(personInfo.getName(), personInfo.getNameSortKey1
                        (), personInfo.getNameSortKey2(), searchKey);
                // The member count is only shown for groups, so it is hidden here in case this is
                // a recycled group row.
                holder.tv_search_number.setVisibility(View.GONE);
                break;
            }
            case 1:
            case 2: {
                if (position == 0) {
                    holder.tv_search_title.setText(searchBean.getTag() == 1 ? R.string
                            .group_discussion : R.string.contact_group);
                    holder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_search_title.setVisibility(View.GONE);
                }
                //头像
                String headUrl = groupInfo.getIconUrl() == null ?  "" : groupInfo.getIconUrl();
                // The group placeholder is chosen from the group type through getHeadOptionsBySex.
                com.nostra13.universalimageloader.core.DisplayImageOptions iconRes = CommonUtils.getHeadOptionsBySex(groupInfo.getType());
                imageLoader.displayImage(headUrl, holder.iv_item_search, iconRes);
                //群名搜索结果  名称 拼音 缩写 关键字
                name = CommonUtils.highlightMatch(groupInfo.getName(), groupInfo.getNameSortKey1(),
                        groupInfo.getNameSortKey2(), searchKey);
                //群人数
                int memberCount = groupInfo.getMemberCount();
                holder.tv_search_number.setVisibility(View.VISIBLE);
                // For example, a group with 12 members shows "(12)".
                holder.tv_search_number.setText("(" + memberCount + ")");
                break;
            }
            case 3: {
                if (position == 0) {
                    holder.tv_search_title.setText(R.string.contacts_phone);
                    holder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_search_title.setVisibility(View.GONE);
                }
                //头像
                String headUrl = CommonUtils.isBlank(phoneContact.getAvator()) ?  "" : phoneContact
                        .getAvator();
                // Phone contacts always use the group-icon options built with -1.
                imageLoader.displayImage(headUrl, holder.iv_item_search, CommonUtils.getGroupIconOptions(-1));
                //姓名搜索结果  名称 拼音 缩写 关键字
                name = CommonUtils.highlightMatch(phoneContact.getName(), phoneContact.getNameSortKey1(), phoneContact
                        .getNameSortKey2(), searchKey);
                holder.tv_search_number.setVisibility(View.GONE);
                break;
            }
        }
        // highlightMatch returns markup, so it is parsed with Html.fromHtml. An empty result
        // leaves the row's previous text.
        if (!CommonUtils.isBlank(name)) {
            holder.tv_search_name.setText(Html.fromHtml(name));
        }
        if (!CommonUtils.isBlank("")) {
            holder.tv_search_nickname.setText("");
            holder.tv_search_nickname.setVisibility(View.VISIBLE);
        } else {
            holder.tv_search_nickname.setVisibility(View.GONE);
        }
        //点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts from a fresh entity so that fields from an earlier tap do not
                // carry over.
                chatEntity = new ChatEntity();
                // Share mode acts only on person and group rows, and only when messages were
                // supplied; other tags do nothing here.
                if(type == 1){
                    if(chatMsgList != null){
                        Intent intent = new Intent();
                        switch (searchBean.getTag()) {
                            case 0: {
                                setChatMsg(personInfo, intent);
                                break;
                            }
                            case 1:
                            case 2: {
                                setGroupMsg(groupInfo, intent,"");
                                break;
                            }
                        }
                    }
                }else if(type ==2){
                    // Call mode calls the person whatever the tag; personInfo comes from the chat
                    // part or the notice part.
                    CallManager.getInstance().startCall(personInfo,mContext);
                }else {

                    Intent intent = new Intent();
                    switch (searchBean.getTag()) {
                        case 0: {
                            intent.putExtra("orgMembSumInfo", personInfo);
                            intent.setClass(mContext, DetailsActivity.class);
                            break;
                        }
                        case 1:
                        case 2: {
                            MainApplication.getAppContext();
                            // The conversation id is the user JID, a slash, then the group JID.
                            // For example, "me@h" and "g@h" give "me@h/g@h".
                            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + groupInfo.getJid());
                            chatEntity.setIconUrl(groupInfo.getIconUrl());
                            chatEntity.setJid(groupInfo.getJid());
                            chatEntity.setName(groupInfo.getName());
                            chatEntity.setGroupType(groupInfo.getType());
                            chatEntity.setConversationType(Message.Type.groupchat.toString());
                            // type_chat is 0 here, while the share paths send 1.
                            intent.putExtra("type_chat", 0);
                            intent.putExtra("chat_data", chatEntity);
                            intent.putExtra("groupType", groupInfo.getType());
                            intent.setClass(mContext, ChatActivity.class);
                            break;
                        }
                        case 5: {
                            intent.putExtra("searchKey", searchKey);
                            intent.putExtra("converstationId", searchChatBean.getConversationId());
                            // Char literals store char extras, so the receiver must read them as
                            // chars. '0' is sent for chat-record rows (tag 5) and '1' for notice
                            // rows (tag 4).
                            intent.putExtra("searchType", '0');
                            intent.setClass(mContext, SearchAllRecordActivity.class);
                            break;
                        }
                        case 4: {
                            intent.putExtra("searchKey", searchKey);
                            // For notices, the notice's sender is passed under the same
                            // conversation-id key.
                            intent.putExtra("converstationId", searchNoticeBean.getNotice().getFromUser());
                            intent.putExtra("searchType", '1');
                            intent.setClass(mContext, SearchAllRecordActivity.class);
                            break;
                        }
                        case 3: {
                            intent.putExtra("orgMembSumInfo", phoneContact);
                            intent.setClass(mContext, DetailsActivity.class);
                        }
                    }
                    mContext.startActivity(intent);
                    // The slide-in transition is applied right after the activity is started.
                    CommonUtils.overrideSlideIn(mContext);
                }
            }
        });
        return convertView;
    }

    /**
     * Points every shared message at the person and packs them, with the conversation entity, into
     * a ChatActivity intent that is handed to DialogUtil along with the messages.
     */
    private void setChatMsg(PersonInfo personInfo, Intent intent) {
        List<ChatMsg> chatMsgList1 = new ArrayList<>();
        // The entity setters repeat with the same values on each pass. With an empty list, the
        // entity keeps its defaults and no message is added.
        for(int i= 0;i< chatMsgList.size();i++){
            ChatMsg chatMsg = chatMsgList.get(i);
            chatEntity.setConversationId(GeneralManager
                    .getUserJid() + "/" + personInfo.getJid());
            chatEntity.setIconUrl(personInfo.getHeadIconUrl());
            // That one JID gets the headline conversation type; every other JID gets chat.
            if (TextUtils.equals(personInfo.getJid(), "sec.y")) {
                chatEntity.setConversationType(Message.Type.headline.toString());
            } else {
                chatEntity.setConversationType(Message.Type.chat.toString());
            }
            chatEntity.setName(personInfo.getName());
            chatEntity.setJid(personInfo.getJid());
            chatMsg.setFromUser(GeneralManager.getUserJid());
            chatMsg.setConversationId(chatEntity.getConversationId());
            chatMsg.setMsgType(chatEntity.getConversationType());
            chatMsg.setToUser(chatEntity.getJid());
            // The same objects are added, not copies, so the caller's list is modified too.
            chatMsgList1.add(chatMsg);
        }
        intent.putExtra("type_chat", 1);
        intent.putExtra("type_file", typeFile);
        intent.putExtra("chat_msg", (Serializable) chatMsgList1);
        intent.putExtra("chat_data", chatEntity);
        // SINGLE_TOP reuses a ChatActivity already at the top of the task instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(mContext, ChatActivity.class);
        //弹窗用的msgList
        if(chatMsgList != null && chatMsgList.size() > 0 && chatMsgList.get(0).getType() == 1){
            DialogUtil.shareChatMessages(personInfo.getName(),chatMsgList1,mContext,intent);
        }else if(chatMsgList != null && chatMsgList.size() > 0 && chatMsgList.get(0).getType() == 5){
            DialogUtil.shareRichTextMessage(personInfo.getName(),chatMsgList1,mContext,intent);
        }
    }

    /**
     * Group counterpart of setChatMsg; the name argument is not read.
     */
    private void setGroupMsg(GroupInfo groupInfo, Intent intent,String name) {
        List<ChatMsg> chatMsgList1 = new ArrayList<>();
        for(int i= 0;i< chatMsgList.size();i++){
            ChatMsg chatMsg = chatMsgList.get(i);
            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + groupInfo.getJid());
            chatEntity.setIconUrl(groupInfo.getIconUrl());
            chatEntity.setJid(groupInfo.getJid());
            chatEntity.setName(groupInfo.getName());
            chatEntity.setConversationType(Message.Type.groupchat.toString());
            chatEntity.setGroupType(groupInfo.getType());
            chatMsg.setToUser(chatEntity.getJid());
            chatMsg.setFromUser(GeneralManager.getUserJid());
            // The message type is set to groupchat directly rather than copied from the entity;
            // the value is the same.
            chatMsg.setMsgType(Message.Type.groupchat.toString());
            chatMsg.setConversationId(chatEntity.getConversationId());
            chatMsgList1.add(chatMsg);
        }
        intent.putExtra("type_chat", 1);
        intent.putExtra("type_file", typeFile);
        intent.putExtra("chat_msg", (Serializable) chatMsgList1);
        intent.putExtra("chat_data", chatEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(mContext, ChatActivity.class);
        if(chatMsgList != null && chatMsgList.size() > 0 && chatMsgList.get(0).getType() == 1){
            DialogUtil.shareChatMessages(groupInfo.getName(),chatMsgList1,mContext,intent);
        }else if(chatMsgList != null && chatMsgList.size() > 0 && chatMsgList.get(0).getType() == 5){
            DialogUtil.shareRichTextMessage(groupInfo.getName(),chatMsgList1,mContext,intent);
        }
    }

    // ViewHolder
    class GroupHolder {
        /**
         * The views of one row, looked up once on inflate and cached in the row's tag.
         */
        ImageView iv_item_search;
        TextView tv_search_title;
        TextView tv_search_name;
        TextView tv_search_nickname;
        TextView tv_search_number;
    }
}
