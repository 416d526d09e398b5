/*
 * Backs a search-results list that shows either chat messages or notices matching a keyword,
 * chosen once by the type character given at construction. Callers push results through setData or
 * setNoticeData. Each setter copies the results into the adapter's own list, stores the keyword
 * and refreshes. getCount, getItem and getView then read whichever list the type selects. Each row
 * shows an avatar, a name and a content line, and both text fields are highlighted against the
 * keyword and rendered as HTML.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索记录列表
 */
public class SearchAllRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mContext;
	List<SearchChatBean> searchBeans = new ArrayList<SearchChatBean>();
	List<SearchNoticeBean> searchNoticeBeans = new ArrayList<SearchNoticeBean>();
	private ImageLoader imageLoader;
	/**
	 * Keyword from the most recent setter call. Chat and notice modes share it, and getView uses
	 * it to highlight both the name and the content.
	 */
	private String searchKey = "";
	/**
	 * Compared against the character '0'. That character selects chat results. Any other value
	 * selects notices, including the numeric zero that the no-arg constructor leaves here.
	 */
	private char searchType = 0;
	public SearchAllRecordAdapter() {

	}

	/**
	 * type is stored unchanged: pass '0' for chat results and anything else for notices.
	 */
	public SearchAllRecordAdapter(Activity mContext, char type) {
		this.mContext = mContext;
		this.searchType = type;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * A null list is ignored outright, so both the old rows and the old keyword stay. Otherwise
	 * the rows are copied into this adapter's own list, and later changes to the caller's list do
	 * not show until the next call.
	 */
	public void setData(List<SearchChatBean> searchBeans, String searchkey) {
		if (searchBeans == null) {
			return;
		}
		List<SearchChatBean> list = new ArrayList<SearchChatBean>();
		list.addAll(searchBeans);
		if (list != null) {
			this.searchBeans.clear();
			this.searchBeans.addAll(list);
		}
		this.searchKey = searchkey;
		// 通知数据发生了改变
		this.notifyDataSetChanged();
	}

	/**
	 * Same copy-then-replace behaviour as setData, but for the notice list, and it also overwrites
	 * the shared keyword.
	 */
	public void setNoticeData(List<SearchNoticeBean> searchNoticeBeans, String searchkey) {
		if (searchNoticeBeans == null) {
			return;
		}
		List<SearchNoticeBean> list = new ArrayList<SearchNoticeBean>();
		list.addAll(searchNoticeBeans);
		if (list != null) {
			this.searchNoticeBeans.clear();
			this.searchNoticeBeans.addAll(list);
		}
		this.searchKey = searchkey;
		// 通知数据发生了改变
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts only the list the mode selects. The other list may still hold rows from an
		// earlier setter call without affecting the count.
		if(searchType == '0'?null == searchBeans:null == searchNoticeBeans){
			return 0;
		}
		return searchType == '0'?searchBeans.size():searchNoticeBeans.size();
	}

	@Override
	public Object getItem(int position) {
		if(searchType == '0'?null == searchBeans:null == searchNoticeBeans){
			return null;
		}
		return searchType == '0'?searchBeans.get(position):searchNoticeBeans.get(position);
	}

	/**
	 * Ids are just positions, so they change whenever rows are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		// Holder pattern: the three child views are looked up once on inflation, then reused from
		// the tag on recycled rows.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_search_record, parent, false);
			holder.iv_item_search = (ImageView) convertView.findViewById(R.id.iv_item_search);
			holder.tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
			holder.tv_search_nickname = (TextView) convertView.findViewById(R.id.tv_search_nickname);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		Object mObject = getItem(position);
		// When getItem yields null, the recycled row is returned unchanged.
		if(null != mObject){
			String photourl = "",name = "",content = "";
			if(searchType == '0'){ //聊天信息
				SearchChatBean searchBean = (SearchChatBean) mObject;
				PersonInfo personInfo = searchBean.getPersonInfo();
				GroupInfo groupInfo = searchBean.getGroupInfo();
				// Type 0 marks a one-to-one chat, whose row shows the other person. Any other type
				// shows the group's icon and name.
				if(searchBean.getType() == 0){ //单聊
					if(personInfo != null){ //防止数据库没数据
						photourl = personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl();
						// The placeholder options depend on the person's kind. Type 1 uses
						// gender-based avatar options and other types use group-icon options, both
						// keyed on sex.
						imageLoader.displayImage(photourl, holder.iv_item_search, personInfo.getType() == 1 ? CommonUtils.getGenderAvatarOptions(personInfo.getSex()) : CommonUtils.getGroupIconOptions(personInfo.getSex()));
						name = personInfo.getName();
					}
				}else { //群组
					if(groupInfo != null){
						photourl = groupInfo.getIconUrl() == null ? "" : groupInfo.getIconUrl();
						imageLoader.displayImage(photourl, holder.iv_item_search, CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
						name = groupInfo.getName();
					}
				}
				content = searchBean.getChatMsg().getContent();
			}else{
				SearchNoticeBean searchNoticeBean = (SearchNoticeBean) mObject;
				PersonInfo personInfo = searchNoticeBean.getPersonInfo();
				if(personInfo != null){ //防止数据库没数据
					photourl = personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl();
					imageLoader.displayImage(photourl, holder.iv_item_search, CommonUtils.getGroupIconOptions(personInfo.getSex()));
					name = personInfo.getName();
				}
				
				content = searchNoticeBean.getNotice().getContent();
			}
			// Both highlighted strings are passed to Html.fromHtml below, so the output of
			// highlightGreen is treated as HTML markup.
			content = CommonUtils.highlightGreen(content, searchKey);
			name = CommonUtils.highlightGreen(name, searchKey);
			if (!CommonUtils.isBlank(name)) {
				holder.tv_search_name.setText(Html.fromHtml(name));
			} else {
				holder.tv_search_name.setText("");
			}
			// A blank content line is hidden rather than shown empty.
			if (!CommonUtils.isBlank(content)) {
				holder.tv_search_nickname.setText(Html.fromHtml(content));
				holder.tv_search_nickname.setVisibility(View.VISIBLE);
			} else {
				holder.tv_search_nickname.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class GroupHolder {
		ImageView iv_item_search;
		TextView tv_search_name;
		TextView tv_search_nickname;
	}

}
