/*
 * Shows group chats in a list, with a section header above the first row of each kind, and opens
 * or shares into a group when a row is tapped. Rows carry a type string: "0" rows fall under the
 * discussion header, while "1" and "2" rows fall under the group header. A header appears only
 * where the kind differs from the row before. A tap fills the shared ChatEntity from the group. In
 * normal mode the tap opens ChatActivity; after setMsg with type true, it rewrites the given
 * messages for that group and hands them, with a prepared Intent, to a DialogUtil share dialog.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class GroupAdapter extends BaseAdapter {

    private Activity mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * The same list object the constructor received. setData clears and refills it, so the
     * caller's list changes too.
     */
    List<GroupInfo> groupInfos;
    /**
     * One ChatEntity and one Intent serve every row's click handler. Each tap overwrites their
     * fields, and extras put by earlier taps stay on the Intent unless they are overwritten.
     */
    ChatEntity chatEntity = new ChatEntity();
    final Intent intent = new Intent();
    private List<ChatMsg> chatMsgList;
    /**
     * Forwarding state set by setMsg. When type is true, row taps share chatMsgList instead of
     * opening the chat, and typeFile is sent as the type_file extra.
     */
    private int typeFile = -1;
    private boolean type = false;

    /**
     * Leaves the context, inflater, image loader and list unset; only the other constructor
     * prepares the adapter for display.
     */
    public GroupAdapter() {
    }

    public GroupAdapter(Activity context, List<GroupInfo> groupInfos) {
        this.mContext = context;
        this.groupInfos = groupInfos;
        this.inflater = LayoutInflater.from(mContext);
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Changes what a tap does, then refreshes. The message list is held by reference, and its
     * messages are modified in place when a row is tapped.
     */
    public void setMsg(List<ChatMsg> chatMsgList, boolean type, int typeFile) {
        this.chatMsgList = chatMsgList;
        this.type = type;
        this.typeFile = typeFile;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Otherwise the contents are copied before the clear, so passing the
     * adapter's own list back in does not empty it.
     */
    public void setData(List<GroupInfo> groupInfos) {
        if (groupInfos == null) {
            return;
        }
        List<GroupInfo> subscribes = new ArrayList<GroupInfo>();
        subscribes.addAll(groupInfos);
        if (subscribes != null) {
            this.groupInfos.clear();
            this.groupInfos.addAll(subscribes);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupInfos == null ? 0 : groupInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return groupInfos == null ? null : groupInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        View view;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            // Inflated against the parent without attaching, so the row layout's own layout
            // parameters take effect.
            view = inflater.inflate(R.layout.item_group, parent, false);
            groupHolder.headImage = (ImageView) view
                    .findViewById(R.id.iv_group_head);
            groupHolder.ll_group = (RelativeLayout) view.findViewById(R.id.ll_group);
            groupHolder.nameText = (TextView) view
                    .findViewById(R.id.tv_group_name);
            groupHolder.people_num = (TextView) view.findViewById(R.id.tv_group_num);
            groupHolder.groupText = (TextView) view
                    .findViewById(R.id.tv_group_top);
            groupHolder.topLine = view.findViewById(R.id.top_line);
            groupHolder.dividerLine = view.findViewById(R.id.divider_line);

            view.setTag(groupHolder);
        } else {
            view = convertView;
            groupHolder = (GroupHolder) convertView.getTag();
        }
        final GroupInfo groupInfo = (GroupInfo) getItem(position);
        if (groupInfo != null) {
            String headUrl = groupInfo.getIconUrl() == null ? "" : groupInfo.getIconUrl();
            imageLoader.displayImage(headUrl, groupHolder.headImage,
                    CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
            if (!CommonUtils.isBlank(groupInfo.getName())) {
                groupHolder.nameText.setText(groupInfo.getName());
            } else {
                groupHolder.nameText.setText("");
            }
            // Shows the member count in parentheses, e.g. 12 shows as "(12)".
            groupHolder.people_num.setText("(" + groupInfo.getMemberCount() + ")");
            LogUtil.log("zzw", "群组名字=="+groupInfo.getName() +"  群组人数==="+groupInfo.getMemberCount()+"群组属性==="+groupInfo.getType());
            // Headers come from comparing each row's type with the row before. For example, types
            // 0, 0, 1, 2 give a discussion header above row 0 and a group header above row 2 only.
            if (position == 0) {
                groupHolder.topLine.setVisibility(View.VISIBLE);
                groupHolder.groupText.setVisibility(View.VISIBLE);
                // Row 0 always gets a header: the discussion string for type "0", and the group
                // chat string for any other type.
                if ("0".equals(groupInfo.getType())) {
                    groupHolder.groupText
                            .setText(R.string.group_discussion);
                } else {
                    groupHolder.groupText.setText(R.string.group_chat);
                }
            } else if (position > 0
                    && ("2".equals(groupInfo.getType()) || "1".equals(groupInfo.getType()))) {// 群组

                if ("1".equals(groupInfos.get(position - 1).getType())
                        || "2".equals(groupInfos.get(position - 1).getType())) {
                    groupHolder.topLine.setVisibility(View.GONE);
                    groupHolder.groupText.setVisibility(View.GONE);
                } else {
                    groupHolder.topLine.setVisibility(View.VISIBLE);
                    groupHolder.groupText.setVisibility(View.VISIBLE);
                    groupHolder.groupText.setText("群组");
                }
            } else if (position > 0 && "0".equals(groupInfo.getType())) {// 讨论组
                if ("0".equals(groupInfos.get(position - 1).getType())) {
                    groupHolder.topLine.setVisibility(View.GONE);
                    groupHolder.groupText.setVisibility(View.GONE);
                } else {
                    groupHolder.topLine.setVisibility(View.VISIBLE);
                    groupHolder.groupText.setVisibility(View.VISIBLE);
                    groupHolder.groupText.setText(R.string.group_discussion);
                }
            } else {
                // After row 0, any type other than "0", "1" or "2" never gets a header.
                groupHolder.topLine.setVisibility(View.GONE);
                groupHolder.groupText.setVisibility(View.GONE);
            }
            // The divider is hidden and its margins are zeroed on every bind.
            groupHolder.dividerLine.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) groupHolder.dividerLine.getLayoutParams()).setMargins(0, 0, 0, 0);
            groupHolder.ll_group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A second tap that CommonUtils.isDoubleClick reports as a double click is
                    // ignored.
                    if (CommonUtils.isDoubleClick()) {
                        return;
                    }
                    // The conversation id is the user's JID, a slash, then the group JID.
                    chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + groupInfo.getJid());
                    chatEntity.setIconUrl(groupInfo.getIconUrl());
                    chatEntity.setJid(groupInfo.getJid());
                    chatEntity.setName(groupInfo.getName());
                    chatEntity.setConversationType(Message.Type.groupchat.toString());
                    chatEntity.setGroupType(groupInfo.getType());
                    // Forward mode: each message gets this group's recipient, sender, type and
                    // conversation id before the share dialog opens. With a null message list the
                    // tap does nothing.
                    if (type) {
                        List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
                        if (chatMsgList != null) {
                            for (int i = 0; i < chatMsgList.size(); i++) {
                                ChatMsg chatMsg = chatMsgList.get(i);
                                intent.putExtra("type_chat", 1);
                                chatMsg.setToUser(chatEntity.getJid());
                                chatMsg.setFromUser(GeneralManager.getUserJid());
                                chatMsg.setMsgType(Message.Type.groupchat.toString());
                                chatMsg.setConversationId(chatEntity.getConversationId());
                                chatMsgs.add(chatMsg);
                            }
                            intent.putExtra("type_file", typeFile);
                            intent.putExtra("chat_msg", (Serializable) chatMsgs);
                            intent.putExtra("chat_data", chatEntity);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setClass(mContext, ChatActivity.class);
                            // Which share dialog opens depends only on the first message's type.
                            if (chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
                                DialogUtil.shareRichTextMessage(groupInfo.getName(), chatMsgs, mContext, intent);
                            } else {
                                DialogUtil.shareChatMessages(groupInfo.getName(), chatMsgs, mContext, intent);
                            }
                        }
                    } else {
                        // Normal mode starts ChatActivity directly and then applies the slide-in
                        // transition.
                        intent.putExtra("type_chat", 0);
                        intent.putExtra("chat_data", chatEntity);
                        intent.putExtra("groupType", groupInfo.getType());
                        intent.setClass(mContext, ChatActivity.class);
                        mContext.startActivity(intent);
                        CommonUtils.overrideSlideIn(mContext);
                    }

                }
            });
        }
        return view;
    }

    /**
     * Cached child views of one group row, stored in the row's tag.
     */
    class GroupHolder {
        ImageView headImage;
        RelativeLayout ll_group;
        TextView nameText;
        TextView people_num;
        TextView groupText;
        View topLine;
        View dividerLine;
    }

}
