/*
 * Presents an organization tree of departments and people as a flat Android list, and manages
 * expansion, multi-selection and row taps. Every known node sits in allNodes in parent-first
 * order, and the shown rows in visibleNodes are rebuilt from it by refreshVisibleNodes or
 * expandToLevel. Tapping a collapsed department only remembers it in expandingNode and asks
 * OrganizationFragment's handler (and ShareOrgActivity's, when present) to load it; the later
 * setCurrentNode call merges the loaded children and expands that node. Check state spreads down
 * through setChildrenChecked and up through setNodeChecked, and getCheckedInfo condenses it into
 * whole departments plus a count of loose members. ItemClickListener routes each row tap to
 * selection, a call, or onNodeClick.
 */
package com.alverio.torvodex.multistage.tree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.PersonStateMachine;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.GroupSettingActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.video.SelectActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.OrganizationFragment;
import com.alverio.torvodex.view.share.activity.ShareOrgActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationAdapter extends BaseAdapter {
    /**
     * 存储所有的Node
     */
    public static Map<String, Node> nodesById = new HashMap<String, Node>();
    /**
     * 点击的Node
     */
    public Node expandingNode;
    /**
     * 存储所有可见的Node
     */
    public List<Node> visibleNodes = new ArrayList<Node>();
    /**
     * Every node the adapter knows about, including hidden ones, in parent-first order;
     * visibleNodes is rebuilt from this list, so a node missing here cannot be shown.
     */
    public List<Node> allNodes = new ArrayList<Node>();
    /**
     * Starts empty and is set by setNodeExpanded when a top-level department (parent id "0") is
     * opened; refreshVisibleNodes and getView compare root org ids against it.
     */
    public String orgId;
    boolean selectable;
    private SelectContactBean currentContact;
    private Activity activity;
    private LayoutInflater inflater;
    private List<ChatMsg> chatMsgs = null;
    private int chatType = -1;
    private int expandedIcon = -1;
    private int collapsedIcon = -1;
    private ImageLoader imageLoader;
    /**
     * Mode 2 turns on department checkboxes and check cascading, 5 makes person taps start a call,
     * 8 checks rows against SelectActivity's lists with a 31-member cap, 9 and 2 hide the manage
     * button, and 1, 3 and 6 choose the limit message.
     */
    private int mode = 0;
    private OrganizationFragment.OrgOnArticleSelectedListener listener;
    /**
     * 对外提供选择后的结果集
     */
    List<Node> checkedNodes = new ArrayList<Node>();
    /**
     * Reused by getCheckedInfo on each call, so a map returned earlier is cleared and refilled by
     * the next call.
     */
    Map<String, Object> checkResult = new ArrayMap<String, Object>();
    /**
     * Number of checked people not covered by a checked department, counted in
     * collectCheckedChildren.
     */
    int checkedMemberCount = 0;

    /**
     * Each given node is flattened with its whole subtree into both lists, and addNode does not
     * skip duplicates, so pass only top nodes. Until refreshVisibleNodes or expandToLevel runs,
     * every descendant is visible whatever its expanded flag.
     */
    public OrganizationAdapter(Activity activity, List<Node> nodes, int mode,
                               OrganizationFragment.OrgOnArticleSelectedListener listener, List<ChatMsg> chatMsgs,
                               int chatType) {
        orgId = "";
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.mode = mode;
        this.listener = listener;
        // When non-null, tapping a person forwards these messages to that person instead of
        // opening the details page.
        this.chatMsgs = chatMsgs;
        // Passed on to ChatActivity as the "type_file" extra when messages are forwarded.
        this.chatType = chatType;
        for (int i = 0; i < nodes.size(); i++) {
            addNode(nodes.get(i));
        }
        imageLoader = ImageLoader.getInstance();
    }

    public List<Node> getVisibleNodes() {
        return visibleNodes;
    }

    public List<Node> getAllNodes() {
        return allNodes;
    }

    /**
     * Returns the same list object as getVisibleNodes.
     */
    public List<Node> getDataNodes() {
        return visibleNodes;
    }

    /**
     * 加载后台数据，更新列表显示
     */
    public void setCurrentNode(Node node) {
        if (null != node && node.getChildrens().size() > 0) {
            int position = visibleNodes.indexOf(node);
            if (position != -1) {
                Node nodeFind = visibleNodes.get(position);
                nodeFind.addNodeAll(node.getChildrens());
                nodeFind.setMembers(node.getMembers());
                nodeFind.setTitle(node.getTitle());
                nodeFind.setIconUrl(node.getIconUrl());
                // The map entry points to the incoming node, not to the visible row nodeFind it
                // was merged into.
                nodesById.put(node.getCurId(), node);
                if (nodeFind.isLeaf()) {
                    return;
                }
                for (int i = 0; i < nodeFind.getChildrens().size(); i++) {
                    Node nd = nodeFind.getChildrens().get(i);
                    nd.setParent(nodeFind);
                    // In mode 2 a checked department passes its check to newly loaded children.
                    // Each leaf child also goes into SelectContactActivity.selectContact unless
                    // the list already contains an equal bean, so the outside selection matches
                    // the tree.
                    if (selectable && mode == 2 && nodeFind.isChecked()) {
                        nd.setChecked(nodeFind.isChecked());
                        if (nd.isLeaf()) {
                            SelectContactBean bean = toSelectContactBean(nd, selectable);
                            if (!SelectContactActivity.selectContact.contains(bean)) {
                                SelectContactActivity.selectContact.add(bean);
                            }
                        }
                    }
                    // Each child is inserted at its sibling offset below the row: a department at
                    // row 3 with children A and B puts A at row 4 and B at row 5. addNodeAt also
                    // inserts each child's own subtree.
                    addNodeAt(nd, position + i + 1);
                }
                // allNodes is rebuilt from the tree in parent-first order, so the new children
                // join it and hidden rows stay listed.
                List<Node> tops = new ArrayList<Node>(allNodes);
                allNodes.clear();
                for (Node top : tops) {
                    // A node restarts the walk only if it has no parent or its parent is absent
                    // from the old list. addToAllNodes then lists each subtree under its head, and
                    // its contains check keeps nodes from appearing twice.
                    if (top.getParent() == null || !tops.contains(top.getParent())) {
                        addToAllNodes(top);
                    }
                }
            }
        }
        // Runs even when the loaded node was empty or not visible, so a pending expansion still
        // refreshes the visible rows.
        if (null != expandingNode) {
            setNodeExpanded(expandingNode, true);
        }
    }

    /**
     * 添加数据到列表中
     *
     * @param node
     * @param position
     */
    public void addNodeAt(Node node, int position) {
        if (!visibleNodes.contains(node)) {
            visibleNodes.add(position, node);
        } else {
            visibleNodes.set(visibleNodes.indexOf(node), node);
        }
        nodesById.put(node.getCurId(), node);
        if (node.isLeaf()) {
            return;
        }
        // Children are walked in reverse and each is inserted at position + 1, so each one pushes
        // the previous one down. For node at 4 with C1, C2 and C3, the order of inserts is C3 then
        // C2 then C1, which leaves C1, C2, C3 at rows 5, 6, 7, each followed by its own subtree.
        for (int i = node.getChildrens().size() - 1; i >= 0; i--) {
            Node nd = node.getChildrens().get(i);
            // Only adds checks from a checked department in select mode 2; it never clears an
            // existing child check.
            if (selectable && mode == 2 && node.isChecked()) {
                nd.setChecked(node.isChecked());
            }
            addNodeAt(nd, position + 1);
        }
    }

    /**
     * Appends the node and its descendants depth-first to both lists without a duplicate check.
     */
    public void addNode(Node node) {
        visibleNodes.add(node);
        allNodes.add(node);
        // Keyed by JID here, while addNodeAt and setCurrentNode key the same map by cur id.
        nodesById.put(node.getJID(), node);
        // Only ever sets a check inherited from a checked parent; an unchecked parent leaves the
        // node's own state unchanged.
        if (node.getParent() != null && node.getParent().isChecked()) {
            node.setChecked(true);
        }
        if (node.isLeaf()) {
            return;
        }
        for (int i = 0; i < node.getChildrens().size(); i++) {
            addNode(node.getChildrens().get(i));
        }
    }

    /**
     * Adds the node if it is missing, then recurses into its children in order, which keeps
     * allNodes parent-first.
     */
    private void addToAllNodes(Node node) {
        if (!allNodes.contains(node)) {
            allNodes.add(node);
        }
        if (node.isLeaf()) {
            return;
        }
        for (int i = 0; i < node.getChildrens().size(); i++) {
            addToAllNodes(node.getChildrens().get(i));
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * A value of -1 means unset; getView then leaves the arrow image as it was.
     */
    public void setExpandIcons(int expandedIcon, int collapsedIcon) {
        this.collapsedIcon = collapsedIcon;
        this.expandedIcon = expandedIcon;
    }

    /**
     * Sets the whole subtree below node, not only direct children, to isChecked. Each person found
     * is added to list as a checkType 2 bean unless the list already contains an equal bean.
     * Long.parseLong throws NumberFormatException if a profile id is not numeric.
     */
    public void setChildrenChecked(Node node, boolean isChecked,
                                   List<SelectContactBean> list) {
        for (int i = 0; i < node.getChildrens().size(); i++) {
            Node nd = node.getChildrens().get(i);
            nd.setChecked(isChecked);
            if (nd.isLeaf()) {
                SelectContactBean scb = new SelectContactBean();
                scb.setChecked(isChecked);
                PersonInfo pi = new PersonInfo();
                pi.setHeadIconUrl(nd.getIconUrl());
                pi.setName(nd.getTitle());
                pi.setProfileId(Long.parseLong(nd.getProfileId()));
                pi.setSex(nd.getSex());
                pi.setJid(nd.getJID());
                scb.setPersonInfo(pi);
                scb.setCheckType(2);
                scb.setCurId(nd.getCurId());
                if (!list.contains(scb)) {
                    list.add(scb);
                }
            }
            setChildrenChecked(nd, isChecked, list);
        }
    }

    /**
     * 设置checkbox点击状态
     *
     * @param node
     * @param isChecked
     */
    public void setNodeChecked(Node node, boolean isChecked) {
        node.setChecked(isChecked);
        Node parentNode = node.getParent();
        if (null != parentNode) {
            if (isChecked) {
                if (!parentNode.isChecked()) {
                    boolean isAllChecked = true;
                    for (Node n : parentNode.getChildrens()) {
                        if (!n.isChecked()) {
                            isAllChecked = false;
                            break;
                        }
                    }
                    parentNode.setChecked(isAllChecked);
                } else {
                    // The parent is already checked, so this re-runs the upward walk from the
                    // parent with its unchanged state.
                    setNodeChecked(parentNode, parentNode.isChecked());
                }
            } else {
                if (parentNode.isChecked()) {
                    parentNode.setChecked(isChecked);
                    setNodeChecked(parentNode, parentNode.isChecked());
                } else if (!node.isLeaf()) {
                    setNodeChecked(parentNode, parentNode.isChecked());
                }
            }
        }
    }

    /**
     * 获取所有当前选择的node
     */
    public List<Node> getCheckedNodes() {
        List<Node> list = new ArrayList<Node>();
        for (int i = 0; i < allNodes.size(); i++) {
            Node node = allNodes.get(i);
            if (node.isChecked()) {
                list.add(node);
            }
        }
        return list;
    }

    /**
     * 获取选择后的结果
     */
    public Map<String, Object> getCheckedInfo() {
        checkResult.clear();
        checkedNodes.clear();
        checkedMemberCount = 0;
        for (int i = 0; i < allNodes.size(); i++) {
            Node node = allNodes.get(i);
            if (node.isRoot()) {
                if (!node.isChecked()) {
                    collectCheckedChildren(node);
                } else {
                    // The parent-null test short-circuits, so a checked root with no parent always
                    // goes into "checks".
                    if ((node.getParent() == null || !hasCheckedAncestor(node))) {
                        checkedNodes.add(node);
                    }
                }
            }
        }
        checkResult.put("members", checkedMemberCount);
        checkResult.put("checks", checkedNodes);
        return checkResult;
    }

    /**
     * A checked department is recorded and not entered, because its people are covered by it. An
     * unchecked department is searched deeper, and checked people are counted. Example: an
     * unchecked root holding checked department A (5 people) and one checked person directly under
     * the root gives checks = [A] and members = 1.
     */
    private void collectCheckedChildren(Node node) {
        List<Node> childrens = node.getChildrens();
        if (childrens != null && childrens.size() > 0) {
            for (int i = 0; i < childrens.size(); i++) {
                Node n = childrens.get(i);
                if (!n.isLeaf()) {
                    if (n.isChecked()) {
                        if (n.getParent() == null || !hasCheckedAncestor(n)) {
                            checkedNodes.add(n);
                        }
                    } else {
                        collectCheckedChildren(n);
                    }
                } else {
                    if (n.isChecked() && !hasCheckedAncestor(n)) {
                        checkedMemberCount++;
                    }
                }
            }
        }
    }

    /**
     * The result comes from the direct parent's checked flag when there is a parent, and from the
     * node's own flag otherwise.
     */
    private boolean hasCheckedAncestor(Node node) {
        boolean hasChecked = node.isChecked();
        Node parent = node.getParent();
        if (null != parent) {
            hasChecked = parent.isChecked();
            if (hasChecked) {
                return hasChecked;
            }
            hasCheckedAncestor(parent);
        }

        return hasChecked;
    }

    /**
     * 点击节点
     *
     * @param node
     */
    public void onNodeClick(Node node, boolean checkBox) {
        if (null != node) {
            // Departments toggle open or closed; people either forward chatMsgs or open the
            // details page.
            if (!node.isLeaf()) {
                boolean isExpanded = !node.isExplaned();
                // Opening goes through a load request, while closing happens immediately below
                // with a redraw.
                if (isExpanded) {
                    // 加载数据
                    this.expandingNode = node;
                    DepartmentInfo departmentInfo = null;
                    try {
                        // Reads the department from the local store; a UnloginException or
                        // AccountException is only printed, and then no load request is sent.
                        departmentInfo = DepartmentInfoDaoImp.getInstance(activity).getDeptInfo(node.getOrgId(), node.getCurId());
                        if (OrganizationFragment.handler != null) {
                            // Expanding never happens here directly: the node is remembered in
                            // expandingNode and a load is requested from the fragment's handler;
                            // setCurrentNode later merges the children and expands expandingNode. The
                            // node stays collapsed until that reply arrives.
                            Message message = new Message();
                            // Without local department info, or with a moos flag above 0, a what 6
                            // message carries currentId and parentId so the receiver can load the
                            // department. Otherwise a what 5 message carries the local
                            // DepartmentInfo.
                            if (departmentInfo == null || departmentInfo.getMoosFlag() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("currentId", this.expandingNode.getCurId());
                                bundle.putString("parentId", this.expandingNode.getParentId());
                                message.setData(bundle);
                                message.what = 6;
                            } else {
                                message.obj = departmentInfo;
                                message.what = 5;
                            }
                            OrganizationFragment.handler.sendMessage(message);
                        }
                        if (MainApplication.hasShareOrgActivity() && ShareOrgActivity.handler != null) {
                            // A new Message is built for the second handler because an Android
                            // Message that is already queued cannot be sent again.
                            Message message = new Message();
                            if (departmentInfo == null || departmentInfo.getMoosFlag() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("currentId", this.expandingNode.getCurId());
                                bundle.putString("parentId", this.expandingNode.getParentId());
                                message.setData(bundle);
                                message.what = 6;
                            } else {
                                message.obj = departmentInfo;
                                message.what = 5;
                            }
                            ShareOrgActivity.handler.sendMessage(message);
                        }
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                } else {
                    setNodeExpanded(node, isExpanded);
                    notifyDataSetChanged();
                }
            } else {
                if (!checkBox) {
                    if (chatMsgs != null) {
                        // Each message object is changed in place to be addressed from the current
                        // user to this person. The conversation id is the user's JID, a slash, and
                        // the person's JID, and one ChatEntity describes the target.
                        List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
                        ChatEntity chatEntity = new ChatEntity();
                        for (int i = 0; i < chatMsgs.size(); i++) {
                            ChatMsg chatMsg = chatMsgs.get(i);
                            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + node.getJID());
                            chatEntity.setIconUrl(node.getIconUrl());
                            chatEntity.setConversationType(org.jivesoftware.smack.packet.Message.Type.chat.toString());
                            chatEntity.setName(node.getTitle());
                            chatEntity.setJid(node.getJID());
                            chatMsg.setMsgType(org.jivesoftware.smack.packet.Message.Type.chat.toString());
                            chatMsg.setToUser(chatEntity.getJid());
                            chatMsg.setFromUser(GeneralManager.getUserJid());
                            chatMsg.setConversationId(chatEntity.getConversationId());
                            chatMsgList.add(chatMsg);
                        }
                        Intent intent = new Intent();
                        intent.setClass(activity, ChatActivity.class);
                        intent.putExtra("type_file", chatType);
                        intent.putExtra("type_chat", 1);
                        intent.putExtra("chat_msg", (Serializable) chatMsgList);
                        intent.putExtra("chat_data", chatEntity);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The first message's type alone chooses between the rich-text share
                        // dialog and the plain one, and the intent is handed to that dialog.
                        if (chatMsgList.get(0).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
                            DialogUtil.shareRichTextMessage(node.getTitle(), chatMsgList,
                                    activity, intent);
                        } else {
                            DialogUtil.shareChatMessages(node.getTitle(), chatMsgList,
                                    activity, intent);
                        }
                    } else {
                        // Reports the tapped person to the fragment as a what 7 message with the
                        // profile id and the parent department id as classId, before opening their
                        // details.
                        if (OrganizationFragment.handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("profileId", node.getProfileId());
                            bundle.putString("classId", node.getParentId());
                            message.setData(bundle);
                            message.what = 7;
                            OrganizationFragment.handler.sendMessage(message);
                        }
                        Intent detailsIntent = new Intent(activity,
                                DetailsActivity.class);
                        detailsIntent.putExtra("profileId", node.getProfileId());
                        activity.startActivity(detailsIntent);
                        CommonUtils.overrideSlideIn(activity);
                    }
                }
            }
        }
    }

    /**
     * Expanding a top-level department (parent id "0") makes its org the open one in orgId, which
     * refreshVisibleNodes uses to close other roots. The visible rows are rebuilt, but no redraw
     * happens here.
     */
    private void setNodeExpanded(Node node, boolean isExpanded) {
        if (isExpanded) {
            if ("0".equals(node.getParentId())) {
                // Appending "" turns the org id into the String form kept in orgId.
                orgId = node.getOrgId() + "";
            }
        }
        node.setExplaned(isExpanded);
        refreshVisibleNodes();
    }

    /**
     * 获取某一层级以上的节点
     */
    public void expandToLevel(int level) {
        // Levels below the given level are opened where their children are loaded (a department
        // whose members load on its first tap starts closed), that level is shown collapsed, and
        // deeper nodes are hidden. Nothing is redrawn here.
        visibleNodes.clear();
        // With level 1, a level-0 department with 3 loaded children is opened, those children are
        // listed closed, and their children are not listed. orgId is not consulted here.
        for (int i = 0; i < allNodes.size(); i++) {
            Node node = allNodes.get(i);
            if (node.getLevel() <= level) {
                if (node.getLevel() < level) {
                    node.setExplaned(!node.getChildrens().isEmpty());
                } else {
                    node.setExplaned(false);
                }
                visibleNodes.add(node);
            }
        }
    }

    /**
     * Rebuilds the visible rows in allNodes order, so rows keep parent-first order. Only the flags
     * of root nodes are changed, and the caller must redraw.
     */
    public void refreshVisibleNodes() {
        visibleNodes.clear();
        for (int i = 0; i < allNodes.size(); i++) {
            Node node = allNodes.get(i);
            if (!node.isParentCollapsed() || node.isRoot()) {
                // Only one root organization stays open: every root whose org id differs from
                // orgId is forced collapsed on each refresh. Roots are always listed.
                if (node.isRoot() && !orgId.equals(node.getOrgId())) {
                    node.setExplaned(false);
                }
                // The contains check is a linear search, so this rebuild grows quadratically with
                // the node count.
                if (!visibleNodes.contains(node)) {
                    visibleNodes.add(node);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int i) {
        return visibleNodes.get(i);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        Node node;
        try {
            // An out-of-range position from a stale list is caught, and the passed-in convertView,
            // possibly null, is returned unchanged.
            node = visibleNodes.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }
        if (null != node) {
            // Row views are recycled: the holder is created once per inflated view and stored in
            // its tag, so every field set below must be reset for each node.
            if (view == null) {
                view = inflater.inflate(R.layout.item_organization_item, null);
                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) view
                        .findViewById(R.id.rl_org_item);
                holder.cbPeople = (CheckBox) view
                        .findViewById(R.id.cb_select_people);
                holder.cbGroupPeople = (CheckBox) view
                        .findViewById(R.id.cb_select_group_people);
                holder.ivDownUp = (ImageView) view.findViewById(R.id.iv_down_up);
                holder.ivHead = (ImageView) view.findViewById(R.id.iv_head);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                holder.ivOnlineState = (ImageView) view.findViewById(R.id.img_online_state);
                holder.tvActivation = (TextView) view.findViewById(R.id.tv_mine_activation);
                holder.line = view.findViewById(R.id.v_org_item_line);
                holder.ivManage = (ImageView) view.findViewById(R.id.class_manage);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Reset before branching because a recycled row may still show the state of another
            // node.
            holder.ivOnlineState.setVisibility(View.INVISIBLE);
            holder.tvActivation.setVisibility(View.GONE);

            if (null != node) {
                holder.cbPeople.setChecked(node.isChecked());
                // In mode 8 the person checkbox reflects SelectActivity.selectContact, matched by
                // a JID-only bean with checkType 1, rather than the node's flag.
                if (mode == 8) {
                    SelectContactBean bean = new SelectContactBean();
                    PersonInfo info = new PersonInfo();
                    info.setJid(node.getJID());
                    bean.setCheckType(1);
                    bean.setPersonInfo(info);
                    holder.cbPeople.setChecked(
                            SelectActivity.selectContact.contains(bean));
                }
                if (node.isLeaf()) {
                    holder.ivManage.setVisibility(View.GONE);
                    holder.ivDownUp.setVisibility(View.GONE);
                    holder.ivHead.setVisibility(View.VISIBLE);
                    holder.ivOnlineState.setVisibility(View.INVISIBLE);
                    // Observers (actived 10) get a fixed watch badge and full opacity; everyone
                    // else is shown by presence.
                    if(node.getActived()!=10) {   //判断当前用户是否为观察员
                        String iconUrl = (node.getIconUrl() == null ? "" : node
                                .getIconUrl());
                        imageLoader.displayImage(iconUrl, holder.ivHead,
                                CommonUtils.getGroupIconOptions(node.getSex()));
                        // A person without an entry in MainApplication.personStateMachines is
                        // drawn as offline, at 40% opacity with no badge.
                        PersonStateMachine personStateMachine = MainApplication.personStateMachines.get(node.getJID());
                        if (personStateMachine != null) {
                            PersonStateMachine.PersonStatus personStatus = personStateMachine.getPersonState();
                            //人的状态不是离线都认为是在线
                            if (!PersonStateMachine.PersonStateType.USER_OFFILNE.equals(personStatus.getPersonState())) {
                                holder.ivHead.clearColorFilter();
                                holder.ivHead.setAlpha(1f);
                                //当前终端是Mac
                                if (PersonStateMachine.TerminalType.MAC.equals(personStatus.getTerminalType())) {
                                    PersonStateMachine.TerminalStateType terminalStateType = personStatus.getTerminalState();
                                    //人的状态是在线,认为是Mac在线
                                    if (PersonStateMachine.TerminalStateType.ONLINE.equals(terminalStateType)) {
                                        holder.ivOnlineState.setVisibility(View.VISIBLE);
                                        holder.ivOnlineState.setBackgroundResource(R.drawable.state_mac);
                                    } else if (PersonStateMachine.TerminalStateType.AWAY.equals(terminalStateType)) {
                                        //人的状态是AWAY
                                        holder.ivOnlineState.setVisibility(View.VISIBLE);
                                        holder.ivOnlineState.setBackgroundResource(R.drawable.state_away);
                                    } else if (PersonStateMachine.TerminalStateType.BUSY.equals(terminalStateType)) {
                                        //人的状态是busy
                                        holder.ivOnlineState.setVisibility(View.VISIBLE);
                                        holder.ivOnlineState.setBackgroundResource(R.drawable.state_busy);
                                    }
                                } else if (PersonStateMachine.TerminalType.PC.equals(personStatus.getTerminalType())) {
                                    //当前终端是pc
                                    PersonStateMachine.TerminalStateType pcTerminalStateType = personStatus.getTerminalState();
                                    if (PersonStateMachine.TerminalStateType.AWAY.equals(pcTerminalStateType)) {
                                        holder.ivOnlineState.setVisibility(View.VISIBLE);
                                        holder.ivOnlineState.setBackgroundResource(R.drawable.state_away);
                                    } else if (PersonStateMachine.TerminalStateType.BUSY.equals(pcTerminalStateType)) {
                                        //人的状态是busy
                                        holder.ivOnlineState.setVisibility(View.VISIBLE);
                                        holder.ivOnlineState.setBackgroundResource(R.drawable.state_busy);
                                    }
                                } else if (PersonStateMachine.TerminalType.ADNROID.equals(personStatus.getTerminalType())) {
                                    //当前终端为安卓终端
                                    holder.ivOnlineState.setVisibility(View.VISIBLE);
                                    holder.ivOnlineState.setBackgroundResource(R.drawable.state_android);
                                } else if (PersonStateMachine.TerminalType.IOS.equals(personStatus.getTerminalType())) {
                                    //当前终端为ios终端
                                    holder.ivOnlineState.setVisibility(View.VISIBLE);
                                    holder.ivOnlineState.setBackgroundResource(R.drawable.state_ios);
                                }
                            } else {   //当前状态是离线
                                holder.ivHead.setAlpha(0.4f);
                                holder.ivOnlineState.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            //用户状态机为空，代表用户离线
                            holder.ivOnlineState.setVisibility(View.INVISIBLE);
                            holder.ivHead.setAlpha(0.4f);
                        }
                        // An actived value of 0 shows the not-activated label.
                        if (node.getActived() == 0) {
                            holder.tvActivation.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvActivation.setVisibility(View.GONE);
                        }
                    }else{   //观察员处理
                        holder.ivOnlineState.setVisibility(View.VISIBLE);
                        String iconUrl = (node.getIconUrl() == null ? "" : node
                                .getIconUrl());
                        imageLoader.displayImage(iconUrl, holder.ivHead,
                                CommonUtils.getMsgImageOptions(node.getSex()));
                        holder.ivHead.clearColorFilter();
                        holder.ivHead.setAlpha(1f);
                        holder.ivOnlineState.setBackgroundResource(R.drawable.state_watch);
                    }
                    holder.tvName.setText(node.getTitle());
                } else {
                    holder.ivDownUp.setVisibility(View.VISIBLE);
                    holder.ivHead.setVisibility(View.GONE);
                    holder.ivOnlineState.setVisibility(View.GONE);
                    // A top-level organization with moos flag 1 is drawn with its icon instead of
                    // an expand arrow.
                    if (node.getMoosFlag() == 1 && "0".equals(node.getParentId())) {
                        holder.ivDownUp.setVisibility(View.GONE);
                        holder.ivHead.setAlpha(1f);
                        holder.ivHead.setVisibility(View.VISIBLE);
                        holder.ivManage.setVisibility(View.GONE);
                        imageLoader.displayImage(node.getIconUrl(), holder.ivHead,
                                CommonUtils.getPlaceholderOptions());
                    } else {
                        // For moos flag 2 the current user's member role is looked up; any role
                        // other than "普通成员" shows the manage button, except in modes 9 and 2. Any
                        // exception, such as a missing member record, is printed and the button is
                        // left as it was.
                        if (node.getMoosFlag() == 2) {
                            try {
                                if (MainApplication.currentPerson != null && mode != 9 && mode != 2) {
                                    if (MoosMembInfoDaoImp.getInstance(activity)
                                            .queryMoosMember("" + MainApplication.currentPerson.getProfileId(), node.getCurId())
                                            .getRole().equals("普通成员")) {
                                        holder.ivManage.setVisibility(View.GONE);
                                    } else {
                                        holder.ivManage.setVisibility(View.VISIBLE);
                                        holder.ivManage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String profileId = node.getProfileId();
                                                if (OrganizationFragment.handler != null) {
                                                    Message message = new Message();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("profileId", profileId);
                                                    bundle.putString("classId", node.getCurId());
                                                    message.setData(bundle);
                                                    // The manage tap sends a what 8 message with the
                                                    // node's profile id and its cur id as classId.
                                                    message.what = 8;
                                                    OrganizationFragment.handler.sendMessage(message);
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            holder.ivManage.setVisibility(View.GONE);
                        }
                        //只有当前展开的组织中的节点显示为展开状态
                        if (node.isExplaned() && orgId.equals(node.getOrgId())) {
                            if (expandedIcon != -1) {
                                holder.ivDownUp
                                        .setImageResource(expandedIcon);
                            }
                        } else {
                            // Besides choosing the arrow, this writes the closed state back into
                            // the node, so a department of another organization is closed in the
                            // model once it is drawn.
                            node.setExplaned(false);
                            if (collapsedIcon != -1) {
                                holder.ivDownUp
                                        .setImageResource(collapsedIcon);
                            }
                        }
                    }
                    // The member count is appended in grey through Html.fromHtml unless the count
                    // is -1 or the moos flag is 1.
                    if (node.getMembers() == -1 || node.getMoosFlag() == 1) {
                        holder.tvName.setText(node.getTitle());
                    } else {
                        holder.tvName
                                .setText(Html.fromHtml(node.getTitle()
                                        + "<font color=#8f8f94>&nbsp;&nbsp;("
                                        + node.getMembers() + ")</font>"));
                    }
                }
                // Restored on every bind because the hiding rule below may have hidden this
                // recycled row for an earlier node.
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                // The listener reads the node from the tag at click time, so it always acts on the
                // node currently bound to this row.
                holder.cbGroupPeople.setTag(node);
                if (selectable
                        && mode == 2
                        && !node.isLeaf()) {
                    holder.cbGroupPeople.setVisibility(View.VISIBLE);
                    holder.cbGroupPeople.setChecked(node.isChecked());
                } else {
                    holder.cbGroupPeople.setVisibility(View.GONE);
                }
                holder.cbGroupPeople
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggling a department checks or unchecks its whole subtree, then
                                // pushes the change upward, then hands the listener the beans of
                                // the people below it.
                                List<SelectContactBean> list = new ArrayList<SelectContactBean>();
                                Node tagNode = (Node) v.getTag();
                                tagNode.setChecked(!tagNode.isChecked());
                                setChildrenChecked(tagNode, tagNode.isChecked(),
                                        list);
                                if (null != tagNode.getParent()) {
                                    setNodeChecked(tagNode, tagNode.isChecked());
                                }
                                listener.orgOnArticleSelected(list);
                                notifyDataSetChanged();
                            }
                        });
                if (selectable && node.isLeaf()) {
                    holder.cbPeople.setVisibility(View.VISIBLE);
                    //自己（viewType不为2时）、已在群中的人员和观察员不显示
                    if ((node.getProfileId().equals(String.valueOf(MainApplication.currentPerson.getProfileId())) && (SelectContactActivity.viewType != 2))
                            || GroupSettingActivity.groupPreofiles.contains(node.getProfileId())
                            || node.getActived() == 10) {   //观察员不可选
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.line.setVisibility(View.GONE);
                    }

                    //与已选联系人集合比对，同步选中状态
                    for (int index = 0; index < ContactListFragment.contactBeans.size(); index++) {
                        currentContact = ContactListFragment.contactBeans.get(index);
                        if (currentContact.getPersonInfo().getProfileId() == Long.parseLong(node.getProfileId())) {
                            if ((currentContact.isChecked())
                                    || (node.getParent() != null && node
                                    .getParent().isChecked())) {
                                node.setChecked(true);
                                holder.cbPeople.setChecked(true);
                            }
                        }
                    }
                } else {
                    holder.cbPeople.setVisibility(View.GONE);
                }
                // People already in the meeting show as checked and the row is disabled. The early
                // return skips the click listener and the indent below, so the indent is set here
                // as well.
                if (selectable && mode == 8) {
                    if (node.isLeaf()) {
                        SelectContactBean bean = new SelectContactBean();
                        PersonInfo info = new PersonInfo();
                        info.setJid(node.getJID());
                        bean.setCheckType(1);
                        bean.setPersonInfo(info);
                        if (SelectActivity.meetingMembers.contains(bean)) {
                            holder.cbPeople.setChecked(true);
                            view.setEnabled(false);
                            view.setPadding((int) (MainApplication.scaleFactor.floatValue() * 17.67
                                                    * node.getLevel()), 0, 0, 0);
                            return view;
                        }
                    }
                }
                view.setEnabled(true);
                view.setOnClickListener(new ItemClickListener(node, holder.cbPeople));
                // The indent grows with depth: with a scale factor of 1.5, a level-2 node gets 1.5
                // × 17.67 × 2 = 53.01, cast to 53 px of left padding.
                view.setPadding((int) (MainApplication.scaleFactor.floatValue() * 17.67 * node.getLevel()), 0, 0, 0);
            }
            return view;
        } else {
            return view;
        }
    }

    /**
     * Builds the selection bean for a node with checkType 2 and its cur id and org id. For a
     * person, a mobile number from the local person record is added, falling back to the phone
     * number; lookup errors are only printed.
     */
    private SelectContactBean toSelectContactBean(Node node, boolean isChecked) {
        SelectContactBean scb = new SelectContactBean();
        scb.setChecked(isChecked);
        PersonInfo pi = new PersonInfo();
        pi.setHeadIconUrl(node.getIconUrl());
        pi.setName(node.getTitle());
        pi.setProfileId(Long.parseLong(node.getProfileId()));
        pi.setSex(node.getSex());
        pi.setJid(node.getJID());
        // Observers (actived 10) are marked with type 1 and all others with type 0.
        pi.setType(node.getActived() == 10 ? 1 : 0);    //树节点中actived  == 10 --》观察员
        if (node.isLeaf()) {
            try {
                PersonInfo proPersonInfo = PersonInfoDaoImp.getInstance(activity).getPersonInfoByprofileId(node.getProfileId());
                if (proPersonInfo != null) {
                    if (proPersonInfo.getMobile() != null) {
                        pi.setMobile(proPersonInfo.getMobile());
                    } else if (proPersonInfo.getTel() != null) {
                        pi.setMobile(proPersonInfo.getTel());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        scb.setPersonInfo(pi);
        scb.setCheckType(2);
        scb.setCurId(node.getCurId());
        scb.setOrgId(node.getOrgId());
        return scb;
    }

    @Override
    public long getItemId(int i) {
        // Uses the row position as the id, so ids follow the position and not the node.
        return i;
    }

    /**
     * Caches a row's child views in its tag, so getView calls findViewById only when it inflates a
     * new row.
     */
    public class ViewHolder {
        private ImageView ivHead;
        private TextView tvName;
        private ImageView ivDownUp;
        private CheckBox cbPeople;
        private CheckBox cbGroupPeople;
        private ImageView ivOnlineState;
        private RelativeLayout itemLayout;
        private TextView tvActivation;
        private View line;
        private ImageView ivManage;
    }

    /**
     * Row tap handler bound to one node and that row's person checkbox.
     */
    public class ItemClickListener implements View.OnClickListener {
        private Node node;
        private CheckBox checkBox;

        public ItemClickListener(Node node, CheckBox rb) {
            this.node = node;
            this.checkBox = rb;
        }

        @Override
        public void onClick(View v) {
            try {
                // Every mode except 5 handles selection first and then falls through to
                // onNodeClick; mode 5 starts a call for a person and treats departments as a
                // normal click.
                if (mode != 5) {
                    if (selectable && node.isLeaf()) {
                        // True when the tap would check the person. Unchecking is never blocked by
                        // the limits below.
                        boolean clickCondition = !checkBox.isChecked();
                        // A new check is refused once selected plus already-present people reach
                        // maxSize. For example, with maxSize 50, 45 selected and 5 already present
                        // give 50 ≥ 50, so the limit message is shown instead.
                        if (!(clickCondition
                                && (SelectContactActivity.selectContact.size()
                                + SelectContactActivity.hasSelectPeople >= SelectContactActivity.maxSize))) {
                            if (clickCondition
                                    && mode == 8) {
                                // Meeting selection in mode 8 is also refused when selected people
                                // plus current meeting members reach 31.
                                if (SelectActivity.selectContact.size()
                                        + SelectActivity.meetingMembers.size() >= 31) {
                                    ToastUtil.getInstance(activity).showToast(R.string.join_meeting_count_limit, 300);
                                    return;
                                }
                            }
                            checkBox.setChecked(!checkBox.isChecked());
                            node.setChecked(checkBox.isChecked());
                            SelectContactBean scb = toSelectContactBean(node, checkBox.isChecked());
                            List<SelectContactBean> list = new ArrayList<SelectContactBean>();
                            list.add(scb);
                            // The checkbox, the node and the outgoing bean are updated before the
                            // change is pushed up the tree, so parents see the new state.
                            setNodeChecked(node, node.isChecked());
                            listener.orgOnArticleSelected(list);
                            notifyDataSetChanged();
                        } else {
                            // The limit message depends on the mode: modes 1 and 3 use the group
                            // limit with maxSize when isSelect is true and the "讨论组" text
                            // otherwise, mode 6 uses the other limit text, and any other mode uses
                            // the "群组" text.
                            String message;
                            if (mode == 1
                                    || mode == 3) {
                                if (SelectContactActivity.isSelect) {
                                    message = String.format(activity
                                                    .getString(R.string.select_group_people_num),
                                            SelectContactActivity.maxSize);
                                } else {
                                    message = String
                                            .format(activity
                                                            .getString(R.string.select_start_people_num),
                                                    "讨论组");
                                }
                            } else if (mode == 6) {
                                message = String
                                        .format(activity
                                                        .getString(R.string.select_group_people_num1),
                                                SelectContactActivity.maxSize);
                            } else {
                                message = String
                                        .format(activity
                                                        .getString(R.string.select_start_people_num),
                                                "群组");
                            }
                            DialogUtil.showTopToast(activity, message,
                                    R.drawable.top_toast_image);
                        }
                    }
                } else {
                    if (node.isLeaf() && mode == 5) {
                        PersonInfo pi = null;
                        try {
                            pi = PersonInfoDaoImp.getInstance(activity).getPersonInfoByprofileId(""
                                    + node.getProfileId());
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        // pi stays null if the lookup throws, and it is still passed to startCall.
                        CallManager.getInstance().startCall(pi, activity);
                        return;
                    }
                }
                // Reached after selection handling and also after the limit message, so a
                // department row also toggles open or closed.
                onNodeClick(node, selectable);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
