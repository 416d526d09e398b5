/*
 * A ListView that turns a flat list of NodeResource records into a tree and shows it through an
 * OrganizationAdapter. The constructor styles the list, adds an optional header, builds the roots
 * with buildTree and hands them to setupAdapter. get then returns the nodes the adapter reports as
 * checked.
 */
package com.alverio.torvodex.multistage.tree;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alverio.torvodex.R;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.fragment.OrganizationFragment;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NodeListView extends ListView {
	android.widget.ListView listView = null;
	/**
	 * Set by setupAdapter; get needs it to be non-null.
	 */
	public OrganizationAdapter adapter = null;

	public NodeListView(Activity activity, List<NodeResource> data,
						boolean canSelected,
						OrganizationFragment.OrgOnArticleSelectedListener listener, int chatType,
						List<ChatMsg> members, View view, int sum) {
		super(activity);
		
		this.listView = this;
		this.listView.setFocusable(false);
		// transparent white
		this.listView.setBackgroundColor(0x00FFFFFF);
		listView.setFadingEdgeLength(0);
		listView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.listView.setDrawSelectorOnTop(false);
		this.listView.setCacheColorHint(0x00FFFFFF);
		this.listView.setDivider(null);
		this.listView.setDividerHeight(0);
		this.listView.setFastScrollEnabled(true);
		if (view != null) {
			this.listView.addHeaderView(view);
		}
		this.listView.setVerticalScrollBarEnabled(false);
		List<Node> treeNode = buildTree(data, chatType);
		// 1 is the default level passed on to expandToLevel.
		setupAdapter(activity, treeNode, canSelected, -1, -1, 1, chatType,
				listener, members, sum);
	}
	
	public List<Node> buildTree(List<NodeResource> nodeData, int chatType) {
		List<Node> lists = new ArrayList<Node>();
		List<Node> par = new ArrayList<Node>(); 
		// Keyed by curId in input order; a repeated curId replaces the earlier node but keeps its
		// first position.
		Map<String, Node> map = new LinkedHashMap<String, Node>(); 
		for (int i = 0; i < nodeData.size(); i++) {
			NodeResource nodeRes = nodeData.get(i);
			Node taskNode = new Node(nodeRes.getTitle(), nodeRes.actived,
					nodeRes.getParentId(), nodeRes.getCurId(),
					nodeRes.getIconUrl(),   nodeRes.profileId, nodeRes.JID,
					nodeRes.getOrgId(),   nodeRes.getMembers(),
					nodeRes.getSex(),   nodeRes.isSelect);
			taskNode.setMoosFlag(nodeRes.getMoosFlag());
			// When chatType is nonzero, a leaf node starts checked if
			// SelectContactActivity.selectContact contains a bean carrying its profile id. Leaf
			// profile ids must therefore parse as a long.
			if(chatType != 0 && taskNode.isLeaf()){
				SelectContactBean sel = new SelectContactBean();
				PersonInfo persoinfo = new PersonInfo();
				persoinfo.setProfileId(Long.parseLong(taskNode.getProfileId()));
				sel.setPersonInfo(persoinfo);
				if(SelectContactActivity.selectContact.contains(sel)){
					taskNode.setChecked(true);
				}
			}
			map.put(taskNode.getCurId(), taskNode);// Store Data Resources
		}  
		Set<String> ids = map.keySet();
		for (Node node : map.values()) {
			// A node is a root when its parentId is not the curId of any node here, such as a
			// parent "0" when there is no node "0".
			if (!ids.contains(node.getParentId())) {
				par.add(node);
			}
			lists.add(node);
		}  
		// Compares every pair once, in both directions, because a child may appear before or after
		// its parent in the input. Each node needs a non-null parentId and curId.
		for (int i = 0; i < lists.size(); i++) {
			Node parent = lists.get(i);
			for (int j = i + 1; j < lists.size(); j++) {
				Node child = lists.get(j);
				// Take A with curId "1" and parent "0", and B with curId "-5" and parent "1". B's
				// parentId matches A's curId, so B becomes A's child, and only A is returned.
				if (child.getParentId().equals(parent.getCurId())) {
					parent.addNode(child);
					child.setParent(parent);
				} else if (child.getCurId().equals(parent.getParentId())) {
					child.addNode(parent);
					parent.setParent(child);
				}
			}
		}
		return par;
	}

	public void setupAdapter(Activity activity, List<Node> data,
			boolean canSelected, int imgExpandId, int imgCollapseId,
			int defaultLevel, int chatType,
			OrganizationFragment.OrgOnArticleSelectedListener listener, List<ChatMsg> participants,
			int sum) {

		adapter = new OrganizationAdapter(activity, data, chatType, listener,
				participants, sum);
		adapter.setSelectable(canSelected);

		// -1 stands for the default expand and collapse icons.
		imgExpandId = imgExpandId == -1 ? R.drawable.contact_up : imgExpandId;
		imgCollapseId = imgCollapseId == -1 ? R.drawable.contact_close
				: imgCollapseId;
		adapter.setExpandIcons(imgExpandId, imgCollapseId);
		adapter.expandToLevel(defaultLevel);

		listView.setAdapter(adapter);
	}

	public List<Node> get() {
		return adapter.getCheckedNodes();
	}
}
