/*
 * Binds search results to list rows: each SearchBean becomes a row with an avatar, a name with the
 * search key highlighted, and a category header shown only on the first row. Rows can stand for a
 * contact, a group, a phone contact or a member. What a tap does depends on the mode set by
 * setType. Mode 1 forwards the pending chatMsgList to the chosen person or group through a share
 * dialog that is handed a ChatActivity intent. Mode 3 places a call or opens phone contact
 * details. Any other mode opens details, a group chat or a record search. setData refills the list
 * given to the constructor in place, so the caller and the adapter share one list.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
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

/**
 * 详细搜索Adapter
 */
public class SearchDetailsAdapter extends BaseAdapter {
    /**
     * Activity used to inflate rows, to start the target activities, to apply the slide-in
     * transition and as the host for share dialogs.
     */
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * Replaced with a new ChatEntity on every row tap, then filled by the tapped branch or by
     * setChatMsg/setGroupMsg, and sent as the "chat_data" extra.
     */
    private ChatEntity chatEntity;
    /**
     * Selects what a row tap does: 1 forwards messages, 3 calls or shows a phone contact, and any
     * other value (0 by default) opens details or chat.
     */
    private int type;
    /**
     * Messages to forward in mode 1. setChatMsg and setGroupMsg rewrite the sender, receiver, type
     * and conversation id of these same objects in place.
     */
    private List<ChatMsg> chatMsgList;
    /**
     * Passed through unchanged as the "type_file" extra when messages are forwarded.
     */
    private int typeFile;
    /**
     * Key used to highlight matches in names and passed on to the record search. It stays "" until
     * setData supplies one.
     */
    private String searchKey = "";
    private boolean onlyLoction = false;
    private ImageLoader imageLoader;
    private View.OnClickListener listener;
    List<SearchBean> searchBeans;

    /**
     * Leaves every field unset, so getView has no inflater. Only the other constructors give an
     * adapter that can draw rows.
     */
    public SearchDetailsAdapter() {
    }

    /**
     * The list is kept by reference, not copied. Later setData calls clear and refill this same
     * object.
     */
    public SearchDetailsAdapter(Activity mContext, List<SearchBean> searchBeans, int typeFile) {
        this.mContext = mContext;
        this.searchBeans = searchBeans;
        this.inflater = LayoutInflater.from(mContext);
        this.imageLoader = ImageLoader.getInstance();
        this.typeFile = typeFile;
    }
    public SearchDetailsAdapter(Activity mContext, List<SearchBean> searchBeans, int typeFile,View.OnClickListener listener) {
        this.mContext = mContext;
        this.searchBeans = searchBeans;
        this.inflater = LayoutInflater.from(mContext);
        this.imageLoader = ImageLoader.getInstance();
        this.typeFile = typeFile;
        this.listener = listener;
    }
    /**
     * Both values are read when a row is tapped, not when it is bound, so calling this after the
     * rows are shown still changes their click behaviour. Mode 1 does nothing unless chatMsgList
     * is non-null.
     */
    public void setType(int type, List<ChatMsg> chatMsgList) {
        this.type = type;
        this.chatMsgList = chatMsgList;
    }

    /**
     * 是否只匹配位置消息
     */
    public void setOnlyLoction(boolean onlyLoction) {
        this.onlyLoction = onlyLoction;
    }

    /**
     * 数据填充
     */
    public void setData(List<SearchBean> list, String searchKey) {
        // A null list keeps the current rows and skips the refresh.
        if (list == null) {
            return;
        }
        // Copying first matters when the caller passes the adapter's own list: without the copy,
        // clear() would empty the source before addAll read it, and every row would vanish.
        List<SearchBean> temp = new ArrayList<SearchBean>();
        temp.addAll(list);
        if (null != temp) {
            this.searchBeans.clear();
            this.searchBeans.addAll(temp);
        }
        // The key is stored before notifyDataSetChanged so that rebound rows highlight with the
        // new key.
        this.searchKey = searchKey;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        if (searchBeans == null) {
            return 0;
        }
        return searchBeans.size();
    }

    @Override
    public Object getItem(int position) {
        if (searchBeans == null) {
            return null;
        }
        return searchBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        View temp = convertView;
        // A new row is inflated without attaching it to the parent, and its child views are cached
        // in a holder kept as the view's tag. Recycled rows reuse that holder instead of calling
        // findViewById again.
        if (convertView == null) {
            groupHolder = new GroupHolder();
            temp = this.inflater.inflate(R.layout.item_search, parent, false);
            groupHolder.iv_item_search = (ImageView) temp.findViewById(R.id.iv_item_search);
            groupHolder.tv_search_title = (TextView) temp.findViewById(R.id.tv_search_title);
            groupHolder.tv_search_number = (TextView) temp.findViewById(R.id.tv_search_number);
            groupHolder.tv_search_name = (TextView) temp.findViewById(R.id.tv_search_name);
            groupHolder.tv_search_nickname = (TextView) temp.findViewById(R.id.tv_search_nickname);
            groupHolder.v_line = temp.findViewById(R.id.v_line);
            groupHolder.btn_search_more = (Button) temp.findViewById(R.id.btn_search_more);
            temp.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) temp.getTag();
        }
        final SearchBean searchBean = (SearchBean) getItem(position);
        // A null bean returns the row as it is, with whatever the recycled view last showed.
        if (searchBean == null) {
            return temp;
        }
        final String showName;
        String showNickName = "";

        // A SearchBean holds either a chat bean or a notice bean. Without a chat bean, the person
        // comes from the notice and the group and phone contact stay null. The tag decides which
        // of these the switch reads.
        SearchChatBean searchChatBean = searchBean.getSearchChatBean();
        SearchNoticeBean searchNoticeBean = searchBean.getSearchNoticeBean();
        final PersonInfo personInfo = searchChatBean == null ? searchNoticeBean.getPersonInfo() : searchChatBean.getPersonInfo();
        final GroupInfo groupInfo = searchChatBean == null ? null : searchChatBean.getGroupInfo();
        final PhoneContact phoneContact = searchChatBean == null ? null : searchChatBean.getPhoneContact();
        String url = "";
        int numberMember = -1;


        // Tag 0 is a contact, 1 and 2 are groups (only the header text differs), 3 is a phone
        // contact and 6 is a member. Each case shows its header only on row 0 and hides it on
        // every other row, because a recycled view may still have it visible.
        switch (searchBean.getTag()) {
            case 0:
                if (position == 0) {
                    groupHolder.tv_search_title.setText(R.string.contact_list);
                    groupHolder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.tv_search_title.setVisibility(View.GONE);
                }
                // A null icon URL becomes "" before it is handed to the image loader.
                url = personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl();
                // A person of type 1 gets gender avatar options chosen by sex. Any other person
                // type gets group icon options keyed by the same sex value.
                this.imageLoader.displayImage(url, groupHolder.iv_item_search,personInfo.getType()==1?CommonUtils.getGenderAvatarOptions(personInfo.getSex()):CommonUtils.getGroupIconOptions(personInfo.getSex()));
                // highlightMatch returns markup rather than plain text. It is rendered with
                // Html.fromHtml further down.
                showName = CommonUtils.highlightMatch(personInfo.getName(), personInfo.getNameSortKey1(),
                        personInfo.getNameSortKey2(), this.searchKey);
                groupHolder.tv_search_number.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                if (position == 0) {
                    groupHolder.tv_search_title.setText(searchBean.getTag() == 1
                            ? R.string.group_discussion : R.string.contact_group);
                    groupHolder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.tv_search_title.setVisibility(View.GONE);
                }
                url = groupInfo.getIconUrl() == null ? "" : groupInfo.getIconUrl();
                this.imageLoader.displayImage(url, groupHolder.iv_item_search,CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
                showName = CommonUtils.highlightMatch(groupInfo.getName(), groupInfo.getNameSortKey1(),
                        groupInfo.getNameSortKey2(), this.searchKey);
                // The member count is shown in parentheses, for example 12 becomes "(12)".
                numberMember = groupInfo.getMemberCount();
                groupHolder.tv_search_number.setVisibility(View.VISIBLE);
                groupHolder.tv_search_number.setText("(" + numberMember + ")");
                break;
            case 3:
                if (position == 0) {
                    groupHolder.tv_search_title.setText(R.string.contacts_phone);
                    groupHolder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.tv_search_title.setVisibility(View.GONE);
                }
                // A blank avatar is replaced with "" before it reaches the image loader.
                url = CommonUtils.isBlank(phoneContact.getAvator()) ? "" : phoneContact
                        .getAvator();

                this.imageLoader.displayImage(url, groupHolder.iv_item_search,CommonUtils.getGroupIconOptions(-1));
                showName = CommonUtils.highlightMatch(phoneContact.getName(), phoneContact.getNameSortKey1(),
                        phoneContact.getNameSortKey2(), this.searchKey);
                groupHolder.tv_search_number.setVisibility(View.GONE);
                break;
            case 6:
                if (position == 0) {
                    groupHolder.tv_search_title.setText(R.string.moos_member);
                    groupHolder.tv_search_title.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.tv_search_title.setVisibility(View.GONE);
                }
                url = personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl();

                this.imageLoader.displayImage(url, groupHolder.iv_item_search,personInfo.getType()==1?CommonUtils.getGenderAvatarOptions(personInfo.getSex()):CommonUtils.getGroupIconOptions(personInfo.getSex()));
                showName = CommonUtils.highlightMatch(personInfo.getName(), personInfo.getNameSortKey1(),
                        personInfo.getNameSortKey2(), this.searchKey);
                groupHolder.tv_search_number.setVisibility(View.GONE);
                break;
            // Tags with no case, such as 4 and 5, leave showName empty. Their header, avatar and
            // count are not touched here.
            default:
                showName = "";
                break;
        }
        // The name text is set only when a non-blank name was built.
        if (!CommonUtils.isBlank(showName)) {
            groupHolder.tv_search_name.setText(Html.fromHtml(showName));
        }
        // showNickName is still "" at this point, so this branch hides the nickname view.
        if (!CommonUtils.isBlank(showNickName)) {
            groupHolder.tv_search_nickname.setText("");
            groupHolder.tv_search_nickname.setVisibility(View.VISIBLE);
        } else {
            groupHolder.tv_search_nickname.setVisibility(View.GONE);
        }

        final PersonInfo finalPersonInfo = personInfo;
        final GroupInfo finalGroupInfo = groupInfo;
        final PhoneContact finalPhoneContact = phoneContact;

        // The listener is set again on every bind, replacing the one a recycled view carried. This
        // way a tap acts on this position's bean.
        temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatEntity = new ChatEntity();
                Intent chatIntent;
                // Forward mode: tags 0 and 6 forward to a person, tags 1 and 2 to a group, and
                // other tags do nothing. No activity is started here. The prepared intent goes to
                // the share dialog.
                if (type == 1) {
                    if (chatMsgList != null) {
                        chatIntent = new Intent();
                        switch (searchBean.getTag()) {
                            case 0:
                            case 6:
                                setChatMsg(finalPersonInfo, chatIntent);
                                break;
                            case 1:
                            case 2:
                                setGroupMsg(finalGroupInfo, chatIntent,"");
                                break;
                        }
                    }
                } else if (type == 3) {
                    // Call mode: tag 0 places a call to the person, tag 3 opens the phone
                    // contact's details, and other tags do nothing.
                    switch (searchBean.getTag()) {
                        case 0:
                            CallManager.getInstance().call(finalPersonInfo, mContext);
                            break;
                        case 3:
                            Intent pIntent = new Intent();
                            pIntent.setClass(mContext, PContactDetailsActivity.class);
                            pIntent.putExtra("phoneContact", searchBean.getSearchChatBean()
                                    .getPhoneContact());
                            mContext.startActivity(pIntent);
                            CommonUtils.overrideSlideIn(mContext);
                            break;
                    }
                } else {
                    // Default mode: the intent is built according to the tag and then started with
                    // the slide-in transition.
                    chatIntent = new Intent();
                    switch (searchBean.getTag()) {
                        case 0:
                        case 6:
                            chatIntent.putExtra("orgMembSumInfo", finalPersonInfo);
                            chatIntent.setClass(mContext, DetailsActivity.class);
                            break;
                        case 3:
                            chatIntent.setClass(mContext, DetailsActivity.class);
                            chatIntent.putExtra("orgMembSumInfo", finalPhoneContact);
                            break;
                        case 1:
                        case 2:
                            // Open chat screens are closed before the group chat opens. The
                            // conversation id joins the user JID and the group JID with "/", for
                            // example "me@x" and "g1@y" give "me@x/g1@y".
                            MainApplication.finishChatActivities();
                            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + finalGroupInfo.getJid());
                            chatEntity.setIconUrl(finalGroupInfo.getIconUrl());
                            chatEntity.setJid(finalGroupInfo.getJid());
                            chatEntity.setName(finalGroupInfo.getName());
                            chatEntity.setGroupType(finalGroupInfo.getType());
                            chatEntity.setConversationType(Message.Type.groupchat.toString());
                            chatIntent.putExtra("type_chat", 0);
                            chatIntent.putExtra("chat_data", chatEntity);
                            chatIntent.putExtra("groupType", finalGroupInfo.getType());
                            chatIntent.setClass(mContext, ChatActivity.class);
                            break;
                        case 5:
                            chatIntent.putExtra("orgMembSumInfo", finalPhoneContact);
                            chatIntent.setClass(mContext, DetailsActivity.class);
                            break;
                        // The notice sender becomes the conversation id to search. searchType is
                        // put as the char '1', so it must be read back as a char extra.
                        case 4:
                            chatIntent.putExtra("searchKey", searchKey);
                            chatIntent.putExtra("converstationId", searchNoticeBean.getNotice().getFromUser());
                            chatIntent.putExtra("searchType", '1');
                            chatIntent.setClass(mContext, SearchAllRecordActivity.class);
                            break;
                    }

                    mContext.startActivity(chatIntent);
                    CommonUtils.overrideSlideIn(mContext);
                }
            }
        });
        return temp;
    }

    /**
     * 发送聊天消息
     */
    private void setChatMsg(PersonInfo personInfo, Intent intent) {
        // 转发的消息
        List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
        // Each pass writes the same person data into chatEntity and retargets one message at that
        // person. The list ends up holding the same message objects, now modified. A "sec.y" JID
        // gets the headline type; any other JID gets chat.
        for (int i = 0; i < chatMsgList.size(); i++) {
            ChatMsg chatMsg = chatMsgList.get(i);
            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + personInfo.getJid());
            chatEntity.setIconUrl(personInfo.getHeadIconUrl());
            if (TextUtils.equals(personInfo.getJid(), "sec.y")) {
                chatEntity.setConversationType(Message.Type.headline.toString());
            }else{
                chatEntity.setConversationType(Message.Type.chat.toString());
            }
            chatEntity.setName(personInfo.getName());
            chatEntity.setJid(personInfo.getJid());
            chatMsg.setFromUser(GeneralManager.getUserJid());
            chatMsg.setConversationId(chatEntity.getConversationId());
            chatMsg.setMsgType(chatEntity.getConversationType());
            chatMsg.setToUser(chatEntity.getJid());
            chatMsgs.add(chatMsg);
        }
        // type_chat 1 marks the intent as a forward. SINGLE_TOP makes an existing ChatActivity on
        // top of the stack receive it instead of a new copy being created.
        intent.putExtra("type_chat", 1);
        intent.putExtra("type_file", this.typeFile);
        intent.putExtra("chat_msg", (Serializable) chatMsgs);
        intent.putExtra("chat_data", chatEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(this.mContext, ChatActivity.class);
        // Only the first message's type picks the dialog: text/picture/@ or file uses
        // shareChatMessages, and rich text uses shareRichTextMessage. For any other type, or an
        // empty list, no dialog is shown and the intent is not used.
        if (chatMsgList != null && chatMsgList.size() > 0
                && (chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_TEXT_PIC_AT || chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_FILE)) {
            DialogUtil.shareChatMessages(personInfo.getName(), chatMsgs, mContext, intent);
        } else if (chatMsgList != null && chatMsgList.size() > 0 && chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
            DialogUtil.shareRichTextMessage(personInfo.getName(), chatMsgs, mContext, intent);
        }
    }

    /**
     * 发送群聊消息
     */
    private void setGroupMsg(GroupInfo gaInfo, Intent intent, String sendType) {
        // Works like setChatMsg but targets a group: the type is always groupchat, and the group
        // type is stored on the entity.
        List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
        for (int i = 0; i < chatMsgList.size(); i++) {
            ChatMsg chatMsg = chatMsgList.get(i);
            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + gaInfo.getJid());
            chatEntity.setIconUrl(gaInfo.getIconUrl());
            chatEntity.setJid(gaInfo.getJid());
            chatEntity.setName(gaInfo.getName());
            chatEntity.setConversationType(Message.Type.groupchat.toString());
            chatEntity.setGroupType(gaInfo.getType());
            chatMsg.setToUser(chatEntity.getJid());
            chatMsg.setFromUser(GeneralManager.getUserJid());
            chatMsg.setMsgType(Message.Type.groupchat.toString());
            chatMsg.setConversationId(chatEntity.getConversationId());
            chatMsgs.add(chatMsg);

        }
        intent.putExtra("type_chat", 1);
        intent.putExtra("type_file", this.typeFile);
        intent.putExtra("chat_msg", (Serializable) chatMsgs);
        intent.putExtra("chat_data", chatEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(this.mContext, ChatActivity.class);
        // The same first-message rule as in setChatMsg decides which share dialog gets the group
        // intent.
        if (chatMsgList != null && chatMsgList.size() > 0
                && (chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_TEXT_PIC_AT || chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_FILE)) {
            DialogUtil.shareChatMessages(gaInfo.getName(), chatMsgs, mContext, intent);
        } else if (chatMsgList != null && chatMsgList.size() > 0 && chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
            DialogUtil.shareRichTextMessage(gaInfo.getName(), chatMsgs, mContext, intent);
        }
    }

    /**
     * Caches the child views of one item_search row so that recycled rows skip findViewById.
     */
    class GroupHolder {
        ImageView iv_item_search;
        TextView tv_search_title;
        TextView tv_search_name;
        TextView tv_search_number;
        TextView tv_search_nickname;
        View v_line;
        Button btn_search_more;
    }

}
