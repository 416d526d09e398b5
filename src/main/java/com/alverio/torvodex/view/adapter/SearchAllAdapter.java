/*
 * Binds a flat list of search results (people, groups and phone contacts) to list rows, and routes
 * a tap on a row to one of three flows chosen by the constructor's type. Each SearchBean's tag
 * picks how its row is bound, and getView compares a row's tag with its neighbours to decide
 * whether to show a section title and a more button, so rows of one tag are expected to sit next
 * to each other; a tag that reappears later gets its title again. setData refills the shared
 * searchBeans list in place and asks the list to redraw. On a row tap, type 1 rewrites the held
 * chat messages for the chosen person or group through setChatMsg or setGroupMsg and hands a
 * ChatActivity intent to a DialogUtil share call, type 3 starts a call or opens a phone contact,
 * and any other type opens a details screen or a group chat. chatEntity is the state shared
 * between the row click handler and those two helpers.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.alverio.torvodex.view.activity.SearchAllDetailsActivity;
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
 * 搜索全部的adapter
 */
public class SearchAllAdapter extends BaseAdapter {
    /**
     * Held as an Activity because row clicks start activities from it, and it is passed to
     * CommonUtils.overrideSlideIn after each start.
     */
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * The rows shown. setData clears and refills this same list object, so a list passed to the
     * constructor is changed by later setData calls.
     */
    List<SearchBean> searchBeans;
    /**
     * Text the user searched for; it highlights names, labels the server-search entry and is
     * passed on to SearchAllDetailsActivity. It stays empty until setData sets it.
     */
    private String searchKey = "";
    /**
     * 1 转发、3 呼叫、其他为默认进入详情或聊天
     */
    private int type;

    /**
     * Messages to forward when type is 1; setChatMsg and setGroupMsg change these objects in place
     * before passing them on.
     */
    private List<ChatMsg> chatMsgList;
    private ImageLoader imageLoader;
    /**
     * Passed through unchanged as the type_file extra when forwarding or opening the more list.
     */
    private int typeFile;
    /**
     * Rebuilt on every row tap, then filled by the click handler or by setChatMsg and setGroupMsg,
     * which read it back to build the intent.
     */
    private ChatEntity chatEntity;

    /**
     * Leaves every field null; getCount then reports 0, while setData and getView rely on the
     * list, inflater and image loader set by the other constructor.
     */
    public SearchAllAdapter() {
        super();
    }

    public SearchAllAdapter(Activity mContext, List<SearchBean> searchBeans, List<ChatMsg> chatMsgList, int type, int typeFile) {
        super();
        this.mContext = mContext;
        this.searchBeans = searchBeans;
        this.inflater = LayoutInflater.from(mContext);
        this.type = type;
        this.chatMsgList = chatMsgList;
        this.imageLoader = ImageLoader.getInstance();
        this.typeFile = typeFile;
    }

    /**
     * A null personList returns without any change, so clearing the rows takes an empty list, not
     * null.
     */
    public void setData(List<SearchBean> personList, String searchKey) {
        if (personList == null) {
            return;
        }
        // Copying first keeps the results when personList is the very list held in searchBeans:
        // clearing that list directly would empty the source before addAll runs.
        List groupList = new ArrayList();

        groupList.addAll(personList);
        if (groupList != null) {
            // The list from the constructor is cleared and refilled in place rather than replaced,
            // so the list shows the new results. searchBeans must not be null
            // here.
            searchBeans.clear();
            searchBeans.addAll(groupList);
        }
        this.searchKey = searchKey;
        // Makes the ListView call getView again for the visible rows, which then read the new
        // items and key.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With the no-argument constructor searchBeans is null and the list shows no rows.
        if (searchBeans == null) {
            return 0;
        }
        return searchBeans.size();
    }

    @Override
    public Object getItem(int i) {
        // An empty list gives null, which getView checks for; an index past the end still throws
        // from List.get.
        if (searchBeans == null || searchBeans.size() == 0) {
            return null;
        }
        return searchBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot, not a particular result, across
        // setData calls.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder;
        // View holder pattern: findViewById runs only when a row is first inflated, and a recycled
        // row gets its cached views back from the tag.
        if (view == null) {
            groupHolder = new GroupHolder();
            view = inflater.inflate(R.layout.item_all_search, viewGroup, false);
            groupHolder.iv_item_search = (ImageView) view.findViewById(R.id.iv_item_search);
            groupHolder.tv_search_title = (TextView) view.findViewById(R.id.tv_search_title);
            groupHolder.ll_search_title = (LinearLayout) view.findViewById(R.id.ll_search_title);
            groupHolder.ll_empty_item = (LinearLayout) view.findViewById(R.id.ll_empty_item);
            groupHolder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            groupHolder.tv_search_number = (TextView) view.findViewById(R.id.tv_search_number);
            groupHolder.tv_search_all = (TextView) view.findViewById(R.id.tv_search_all);
            groupHolder.tv_search_name = (TextView) view.findViewById(R.id.tv_search_name);
            groupHolder.tv_search_nickname = (TextView) view.findViewById(R.id.tv_search_nickname);
            groupHolder.btn_search_more = (Button) view.findViewById(R.id.btn_search_more);
            groupHolder.v_line = view.findViewById(R.id.v_line);
            view.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) view.getTag();
        }

        // getItem returns null only for an empty list, and then the view is returned without
        // binding.
        final SearchBean searchBean = (SearchBean) getItem(i);
        if (searchBean != null) {
            final SearchChatBean chatBean = searchBean.getSearchChatBean();
            SearchNoticeBean noticeBean = searchBean.getSearchNoticeBean();
            // A bean without a chat part must carry a notice part, because its PersonInfo is then
            // read from noticeBean with no null check. Group and phone contact data come only from
            // the chat part.
            PersonInfo personInfo = chatBean == null ? noticeBean.getPersonInfo() : chatBean.getPersonInfo();
            final GroupInfo groupInfo = chatBean == null ? null : chatBean.getGroupInfo();
            final PhoneContact phoneContact = chatBean == null ? null : chatBean.getPhoneContact();
            //以上为所有数据

            //以下为设置数据和显示设置
            String name = "";
            // Reset before the switch because a recycled row may still show the server-search
            // entry from an earlier tag-0 placeholder row.
            groupHolder.ll_empty_item.setVisibility(View.GONE);
            // Tags 6 and 0 bind a PersonInfo, 1 and 2 a GroupInfo, 3 a PhoneContact; each case
            // breaks early when its data object is null.
            switch (searchBean.getTag()) {
                case 6:
                    if (personInfo == null) {
                        break;
                    }
                    //如果上一个不是同一类则显示标题，否则隐藏
                    if (i == 0 || ((SearchBean) getItem(i - 1)).getTag() != searchBean.getTag()) {
                        groupHolder.tv_search_title.setText("慕校成员");
                        groupHolder.ll_search_title.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.ll_search_title.setVisibility(View.GONE);
                    }
                    String headUrl = personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl();
                    // The placeholder options depend on the person's type: type 1 uses gender
                    // avatar options from the sex value, any other type uses group icon options.
                    imageLoader.displayImage(headUrl, groupHolder.iv_item_search, personInfo.getType() == 1 ? CommonUtils.getGenderAvatarOptions(personInfo.getSex()) : CommonUtils.getGroupIconOptions(personInfo.getSex()));
                    name = CommonUtils.highlightMatch(personInfo.getName(), personInfo.getNameSortKey1(), personInfo.getNameSortKey2(), searchKey);
                    groupHolder.tv_search_number.setVisibility(View.GONE);
                    groupHolder.rl_item.setVisibility(View.VISIBLE);
                    groupHolder.ll_empty_item.setVisibility(View.GONE);
                    // Each tag-6 row past index 3 whose row three back is also tag 6 hides its
                    // content and shows only the more button and divider. Example: six tag-6 rows
                    // at 0 to 5 show rows 0 to 3 normally, and rows 4 and 5 become more rows.
                    if (i > 3 && ((SearchBean) getItem(i - 3)).getTag() == searchBean.getTag()) {
                        groupHolder.rl_item.setVisibility(View.GONE);
                        groupHolder.btn_search_more.setVisibility(View.VISIBLE);
                        groupHolder.v_line.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.rl_item.setVisibility(View.VISIBLE);
                        groupHolder.btn_search_more.setVisibility(View.GONE);
                        groupHolder.v_line.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    if (personInfo == null) {
                        break;
                    }

                    // Unlike the other cases, this title does not compare with the previous row's
                    // tag; it shows only when a tag-0 row is at index 0.
                    if (i == 0) {
                        //第一个展示联系人
                        groupHolder.tv_search_title.setText(R.string.contact_list);
                        groupHolder.ll_search_title.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.ll_search_title.setVisibility(View.GONE);
                    }
                    // The jid sec.y is exempt, so it binds as an ordinary row even with profileId
                    // 0. This branch hides the content, more button and divider and breaks before
                    // any avatar or name is set.
                    if (personInfo.getProfileId() == 0 && !TextUtils.equals(personInfo.getJid(), "sec.y")) {
                        //没有本地结果时显示到服务器搜索的入口
                        groupHolder.rl_item.setVisibility(View.GONE);
                        groupHolder.btn_search_more.setVisibility(View.GONE);
                        groupHolder.v_line.setVisibility(View.GONE);
                        groupHolder.ll_empty_item.setVisibility(View.VISIBLE);

                        String searchKeyWord = searchKey;
                        // Keys over 8 characters are cut for the label: "abcdefghijk" (11
                        // characters) becomes "abcdefgh..." inside the underlined text.
                        if (searchKey.length() > 8) {
                            searchKeyWord = searchKey.substring(0, 8) + "...";
                        }
                        groupHolder.tv_search_all.setText(Html.fromHtml("<u>到服务器搜索“" + searchKeyWord + "”</u>"));
                        break;
                    }
                    String head = personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl();
                    imageLoader.displayImage(head, groupHolder.iv_item_search, personInfo.getType() == 1 ? CommonUtils.getGenderAvatarOptions(personInfo.getSex()) : CommonUtils.getGroupIconOptions(personInfo.getSex()));
                    name = CommonUtils.highlightMatch(personInfo.getName(), personInfo.getNameSortKey1(), personInfo.getNameSortKey2(), searchKey);
                    groupHolder.tv_search_number.setVisibility(View.GONE);
                    groupHolder.rl_item.setVisibility(View.VISIBLE);
                    groupHolder.ll_empty_item.setVisibility(View.GONE);
                    //只有同类的最后一项显示更多
                    if (i != searchBeans.size() - 1 && ((SearchBean) getItem(i + 1)).getTag() == 0) {
                        groupHolder.btn_search_more.setVisibility(View.GONE);
                        groupHolder.v_line.setVisibility(View.GONE);
                    } else {
                        groupHolder.btn_search_more.setVisibility(View.VISIBLE);
                        groupHolder.v_line.setVisibility(View.VISIBLE);
                    }
                    break;
                // Cases 1 and 2 bind the same way; the tag only picks the title string, 1 giving
                // group_discussion and any other tag contact_group.
                case 1:
                    if (groupInfo == null) {
                        break;
                    }
                    if (i > 0) {
                        //如果上一个不是同一类则显示标题，否则隐藏
                        if (((SearchBean) getItem(i - 1)).getTag() != searchBean.getTag()) {
                            groupHolder.tv_search_title.setText(searchBean.getTag() == 1 ? R.string.group_discussion : R.string.contact_group);
                            groupHolder.ll_search_title.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.ll_search_title.setVisibility(View.GONE);
                        }
                    } else {
                        //第一个的话
                        groupHolder.tv_search_title.setText(searchBean.getTag() == 1 ? R.string.group_discussion : R.string.contact_group);
                        groupHolder.ll_search_title.setVisibility(View.VISIBLE);
                    }
                    imageLoader.displayImage(groupInfo.getIconUrl() == null ? "" : groupInfo.getIconUrl(), groupHolder.iv_item_search, CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
                    name = CommonUtils.highlightMatch(groupInfo.getName(), groupInfo.getNameSortKey1(), groupInfo.getNameSortKey2(), searchKey);
                    int memeberSum = groupInfo.getMemberCount();
                    groupHolder.tv_search_number.setVisibility(View.VISIBLE);
                    // The member count is shown in brackets, for example 12 becomes "(12)".
                    // tv_search_number is made visible here because the person rows hide it.
                    groupHolder.tv_search_number.setText("(" + memeberSum + ")");
                    groupHolder.rl_item.setVisibility(View.VISIBLE);

                    // The more button shows on each row whose row two back has the same tag, so it
                    // appears from the third row of a run onward. Example: tags 0, 1, 1, 1 show it
                    // only at row 3. Unlike tag 6, the row's content stays visible.
                    if (i > 1 && ((SearchBean) getItem(i - 2)).getTag() == searchBean.getTag()) {
                        groupHolder.v_line.setVisibility(View.VISIBLE);
                        groupHolder.btn_search_more.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.btn_search_more.setVisibility(View.GONE);
                        groupHolder.v_line.setVisibility(View.GONE);
                    }
                    break;

                // Binds exactly as case 1 does, including the title choice and the two-back rule
                // for the more button.
                case 2:
                    if (groupInfo == null) {
                        break;
                    }
                    if (i > 0) {
                        //如果上一个不是同一类则显示标题，否则隐藏
                        if (((SearchBean) getItem(i - 1)).getTag() != searchBean.getTag()) {
                            groupHolder.tv_search_title.setText(searchBean.getTag() == 1 ? R.string.group_discussion : R.string.contact_group);
                            groupHolder.ll_search_title.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.ll_search_title.setVisibility(View.GONE);
                        }
                    } else {
                        //第一个的话
                        groupHolder.tv_search_title.setText(searchBean.getTag() == 1 ? R.string.group_discussion : R.string.contact_group);
                        groupHolder.ll_search_title.setVisibility(View.VISIBLE);
                    }
                    imageLoader.displayImage(groupInfo.getIconUrl() == null ? "" : groupInfo.getIconUrl(), groupHolder.iv_item_search, CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
                    name = CommonUtils.highlightMatch(groupInfo.getName(), groupInfo.getNameSortKey1(), groupInfo.getNameSortKey2(), searchKey);
                    int memberCount = groupInfo.getMemberCount();
                    groupHolder.tv_search_number.setVisibility(View.VISIBLE);
                    groupHolder.tv_search_number.setText("(" + memberCount + ")");
                    groupHolder.rl_item.setVisibility(View.VISIBLE);
                    if (i > 1 && ((SearchBean) getItem(i - 2)).getTag() == searchBean.getTag()) {
                        groupHolder.v_line.setVisibility(View.VISIBLE);
                        groupHolder.btn_search_more.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.btn_search_more.setVisibility(View.GONE);
                        groupHolder.v_line.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (phoneContact == null) {
                        break;
                    }
                    if (i > 0) {
                        //如果上一个不是同一类则显示标题，否则隐藏
                        if (((SearchBean) getItem(i - 1)).getTag() != 3) {
                            groupHolder.tv_search_title.setText(R.string.contacts_phone);
                            groupHolder.ll_search_title.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.ll_search_title.setVisibility(View.GONE);
                        }
                    } else {
                        //第一个的话
                        groupHolder.tv_search_title.setText(R.string.contacts_phone);
                        groupHolder.ll_search_title.setVisibility(View.VISIBLE);
                    }
                    // A blank avatar path is passed to the loader as an empty string, with group
                    // icon options for -1 as the placeholder.
                    imageLoader.displayImage(CommonUtils.isBlank(phoneContact.getAvator()) ? "" : phoneContact.getAvator(), groupHolder.iv_item_search, CommonUtils.getGroupIconOptions(-1));
                    name = CommonUtils.highlightMatch(phoneContact.getName(), phoneContact.getNameSortKey1(), phoneContact.getNameSortKey2(), searchKey);
                    groupHolder.tv_search_number.setVisibility(View.GONE);
                    groupHolder.rl_item.setVisibility(View.VISIBLE);

                    // The row stays visible and gets the button when the row two back is also a
                    // phone contact. The i >= 2 bound keeps the lookup inside the list.
                    if (i >= 2 && ((SearchBean) getItem(i - 2)).getTag() == 3) {
                        groupHolder.btn_search_more.setVisibility(View.VISIBLE);
                        groupHolder.v_line.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.btn_search_more.setVisibility(View.GONE);
                        groupHolder.v_line.setVisibility(View.GONE);
                    }
                    break;
            }
            //以上为设置数据和显示设置

            if (!CommonUtils.isBlank(name)) {
                groupHolder.tv_search_name.setText(Html.fromHtml(name));
            }
            String pad = "";
            if (!CommonUtils.isBlank(pad)) {
                groupHolder.tv_search_nickname.setText(pad);
                groupHolder.tv_search_nickname.setVisibility(View.VISIBLE);
            } else {
                groupHolder.tv_search_nickname.setVisibility(View.GONE);
            }

            //以下为监听事件
            //展开更多，listview
            groupHolder.btn_search_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SearchAllDetailsActivity.class);
                    // The detail screen gets the tag to search within and the current key. For
                    // forwarding (type 1) it also gets the messages, which the cast requires to
                    // implement Serializable, and type_file; for calling (type 3) only the type.
                    intent.putExtra("tag", searchBean.getTag());
                    if (type == 1) {
                        intent.putExtra("type", type);
                        intent.putExtra("chatMsg", (Serializable) chatMsgList);
                        intent.putExtra("type_file", typeFile);
                    } else if (type == 3) {
                        intent.putExtra("type", type);
                    }
                    intent.putExtra("searchKey", searchKey);
                    mContext.startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
            });
            //展开更多，listview
            groupHolder.tv_search_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SearchAllDetailsActivity.class);
                    intent.putExtra("tag", searchBean.getTag());
                    if (type == 1) {
                        intent.putExtra("type", type);
                        intent.putExtra("chatMsg", (Serializable) chatMsgList);
                    }
                    intent.putExtra("searchKey", searchKey);
                    mContext.startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
            });

            // Copied to a final local so the anonymous listener can capture it.
            final PersonInfo person = personInfo;
            groupHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh entity per tap keeps values from an earlier tap out of this one.
                    chatEntity = new ChatEntity();
                    if (type == 1) {
                        // With no messages to forward a tap does nothing. The forwarding helpers
                        // do not start the intent; they hand it to a DialogUtil share call.
                        if (chatMsgList != null) {
                            MainApplication.getAppContext();
                            MainApplication.getAppContext();
                            Intent intent = new Intent();
                            switch (searchBean.getTag()) {
                                case 6://慕校成员
                                case 0: //联系人
                                    //转发消息
                                    setChatMsg(person, intent);

                                    break;
                                case 2: //群组
                                case 1: //讨论组
                                    //转发消息
                                    setGroupMsg(groupInfo, intent, "");
                                    break;
                                // In forwarding mode a tap on a phone contact does nothing.
                                case 3: //手机通讯录
                                    break;
                            }
                        }
                    } else if (type == 3) {
                        // Only contacts (tag 0) and phone contacts (tag 3) react in calling mode;
                        // taps on tags 6, 1 and 2 do nothing.
                        switch (searchBean.getTag()) {
                            case 0: //联系人
                                CallManager.getInstance().startCall(person, mContext);
                                break;
                            case 3: //手机通讯录
                                //打开联系人详情呼叫手机联系人
                                Intent phoneIntent = new Intent();
                                phoneIntent.setClass(mContext, PContactDetailsActivity.class);
                                // Read from the bean again rather than the captured phoneContact
                                // local; both come from the same chat bean.
                                phoneIntent.putExtra("phoneContact", searchBean.getSearchChatBean().getPhoneContact());
                                mContext.startActivity(phoneIntent);
                                CommonUtils.overrideSlideIn(mContext);
                                break;
                        }
                    } else {
                        //普通进入聊天场景
                        Intent intentDetails = new Intent();
                        switch (searchBean.getTag()) {

                            case 6:   //慕校成员
                            case 0: //联系人
                                // DetailsActivity receives the whole PersonInfo under the key
                                // orgMembSumInfo, for both tag 6 and tag 0.
                                intentDetails.putExtra("orgMembSumInfo", person);
                                intentDetails.setClass(mContext, DetailsActivity.class);
                                break;
                            case 2: //群组
                            case 1: //讨论组
                                MainApplication.getAppContext();
                                // The conversation id joins the user's jid and the group jid with
                                // a slash: user jid a and group jid g give "a/g". type_chat is 0
                                // here, while the forwarding helpers put 1.
                                chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + groupInfo.getJid());
                                chatEntity.setIconUrl(groupInfo.getIconUrl());
                                chatEntity.setJid(groupInfo.getJid());
                                chatEntity.setName(groupInfo.getName());
                                chatEntity.setConversationType(Message.Type.groupchat.toString());
                                chatEntity.setGroupType(groupInfo.getType());
                                intentDetails.putExtra("type_chat", 0);
                                intentDetails.putExtra("chat_data", chatEntity);
                                intentDetails.putExtra("groupType", groupInfo.getType());
                                intentDetails.setClass(mContext, ChatActivity.class);
                                break;
                            case 3: //手机通讯录
                                //打开联系人详情呼叫手机联系人
                                intentDetails.setClass(mContext, PContactDetailsActivity.class);
                                intentDetails.putExtra("phoneContact", phoneContact);
                                break;
                        }
                        // Started once after the switch, so each case fills in only the target
                        // class and extras.
                        mContext.startActivity(intentDetails);
                        CommonUtils.overrideSlideIn(mContext);
                    }
                }
            });
            //以上为监听事件

        }
        return view;
    }

    /**
     * 设置要转发的个人消息内容
     */
    private void setChatMsg(PersonInfo person, Intent intent) {
        // Each message from chatMsgList is changed in place and the same objects are collected, so
        // chatMsgList itself ends up with the new sender, recipient and conversation.
        List<ChatMsg> forwardMsgs = new ArrayList();
        for (int i = 0; i < chatMsgList.size(); i++) {
            ChatMsg chatMsg_ = chatMsgList.get(i);
            // The entity gets the same values on every pass; with an empty chatMsgList the loop
            // never runs, chat_data carries an unfilled entity, and no dialog opens below.
            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + person.getJid());
            chatEntity.setIconUrl(person.getHeadIconUrl());
            // The jid sec.y gets the headline type instead of chat, and each message copies that
            // type as its message type.
            if (TextUtils.equals(person.getJid(), "sec.y")) {
                //通知类型
                chatEntity.setConversationType(Message.Type.headline.toString());
            } else {
                chatEntity.setConversationType(Message.Type.chat.toString());
            }
            chatEntity.setName(person.getName());
            chatEntity.setJid(person.getJid());
            chatMsg_.setFromUser(GeneralManager.getUserJid());
            chatMsg_.setConversationId(chatEntity.getConversationId());
            chatMsg_.setMsgType(chatEntity.getConversationType());
            chatMsg_.setToUser(chatEntity.getJid());
            forwardMsgs.add(chatMsg_);
        }
        intent.putExtra("type_chat", 1);
        intent.putExtra("type_file", typeFile);
        intent.putExtra("chat_msg", (Serializable) forwardMsgs);
        intent.putExtra("chat_data", chatEntity);
        // FLAG_ACTIVITY_SINGLE_TOP reuses a ChatActivity already on top of the task instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(mContext, ChatActivity.class);
        //转发弹出框
        if (chatMsgList != null && chatMsgList.size() > 0 && (chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_TEXT_PIC_AT || chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_FILE)) {
            DialogUtil.shareChatMessages(person.getName(), forwardMsgs, mContext, intent);
        } else if (chatMsgList != null && chatMsgList.size() > 0 && chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
            DialogUtil.shareRichTextMessage(person.getName(), forwardMsgs, mContext, intent);
        }
    }

    /**
     * 设置要转发的群组消息内容
     */
    private void setGroupMsg(GroupInfo groupInfo, Intent intent, String path) {
        // Same flow as setChatMsg, with every message typed groupchat, addressed to the group jid,
        // and given the conversation id of user jid, slash, group jid.
        List<ChatMsg> chatMsgs_ = new ArrayList();
        for (int i = 0; i < chatMsgList.size(); i++) {
            ChatMsg chatMsg_ = chatMsgList.get(i);
            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + groupInfo.getJid());
            chatEntity.setIconUrl(groupInfo.getIconUrl());
            chatEntity.setJid(groupInfo.getJid());
            chatEntity.setName(groupInfo.getName());
            chatEntity.setConversationType(Message.Type.groupchat.toString());
            chatEntity.setGroupType(groupInfo.getType());
            chatMsg_.setToUser(chatEntity.getJid());
            chatMsg_.setFromUser(GeneralManager.getUserJid());
            chatMsg_.setMsgType(Message.Type.groupchat.toString());
            chatMsg_.setConversationId(chatEntity.getConversationId());
            chatMsgs_.add(chatMsg_);
        }
        intent.putExtra("type_chat", 1);
        intent.putExtra("type_file", typeFile);
        intent.putExtra("chat_msg", (Serializable) chatMsgs_);
        intent.putExtra("chat_data", chatEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(mContext, ChatActivity.class);
        // The choice of dialog follows the first message's type, as in setChatMsg; other types
        // open nothing.
        if (chatMsgList != null && chatMsgList.size() > 0 && (chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_TEXT_PIC_AT || chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_FILE)) {
            DialogUtil.shareChatMessages(groupInfo.getName(), chatMsgs_, mContext, intent);
        } else if (chatMsgList != null && chatMsgList.size() > 0 && chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
            DialogUtil.shareRichTextMessage(groupInfo.getName(), chatMsgs_, mContext, intent);
        }
    }

    /**
     * Holder stored in each row's tag; getView fills its fields once, when the row is inflated,
     * and reads them back on recycle.
     */
    class GroupHolder {
        ImageView iv_item_search;
        TextView tv_search_name, tv_search_nickname;
        TextView tv_search_number;
        TextView tv_search_title;
        TextView tv_search_all;
        Button btn_search_more;
        LinearLayout ll_search_title, ll_empty_item;
        View v_line;
        RelativeLayout rl_item;
    }


}
