/*
 * Lists phone contacts that match a search: a header above the first row, an avatar, and a
 * highlighted name. setData copies the results, refills the list handed to the constructor, then
 * refreshes. Tapping a row opens DetailsActivity for that contact and applies a slide-in
 * transition.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人列表
 */
public class SearchContactAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mContext;
	List<PhoneContact> searchBeans;
	private ImageLoader imageLoader;
	private String searchKey = "";

	public SearchContactAdapter() {
	}

	public SearchContactAdapter(Activity mContext, List<PhoneContact> list) {
		this.mContext = mContext;
		// Kept by reference; setData clears and refills this same list.
		this.searchBeans = list;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Null input is ignored. Copying first keeps the data intact even when the adapter's own list
	 * is passed back in.
	 */
	public void setData(List<PhoneContact> list, String searchkey) {
		if (list == null) {
			return;
		}
		List<PhoneContact> searchBeans = new ArrayList<PhoneContact>();
		searchBeans.addAll(list);
		if (searchBeans != null) {
			this.searchBeans.clear();
			this.searchBeans.addAll(searchBeans);
		}
		this.searchKey = searchkey;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (searchBeans == null) {
			return 0;
		}
		return searchBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list is not special-cased here, so any position on an empty list throws from
		// List.get.
		if (searchBeans == null)
			return null;
		return searchBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_search, parent, false);
			holder.iv_item_search = (ImageView) convertView.findViewById(R.id.iv_item_search);
			holder.tv_search_title = (TextView) convertView.findViewById(R.id.tv_search_title);
			holder.tv_search_number = (TextView) convertView.findViewById(R.id.tv_search_number);
			holder.tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
			holder.tv_search_nickname = (TextView) convertView.findViewById(R.id.tv_search_nickname);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		final PhoneContact searchBean = (PhoneContact) getItem(position);
		if (searchBean != null) {
			// The title acts as a section header: it is shown only on row 0 and hidden on every
			// other row, so a recycled first-row view does not carry it down.
			if (position == 0) {
				holder.tv_search_title.setText(R.string.contact_list);
				holder.tv_search_title.setVisibility(View.VISIBLE);
			} else {
				holder.tv_search_title.setVisibility(View.GONE);
			}
			String photourl = searchBean.getAvator() == null ? "" : searchBean.getAvator();
			// Placeholder options are requested with a fixed argument of -1 rather than a
			// per-contact value.
			imageLoader.displayImage(photourl, holder.iv_item_search, CommonUtils.getGroupIconOptions(-1));
			// highlightMatch receives the name, both sort keys and the search key, and its result
			// is rendered through Html.fromHtml.
			String name = CommonUtils.highlightMatch(searchBean.getName(), searchBean.getNameSortKey1(), searchBean.getNameSortKey2(), searchKey);
			if (!CommonUtils.isBlank(name)) {
				holder.tv_search_name.setText(Html.fromHtml(name));
			} else {
				holder.tv_search_name.setText("");
			}
			// The number line is hidden in every contact row.
			holder.tv_search_number.setVisibility(View.GONE);
			if (!CommonUtils.isBlank("")) {
				holder.tv_search_nickname.setText("");
				holder.tv_search_nickname.setVisibility(View.VISIBLE);
			} else {
				holder.tv_search_nickname.setVisibility(View.GONE);
			}

			// The listener is replaced on each bind and captures the final searchBean, so a
			// recycled row opens the contact it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
                public void onClick(View v) {
					Intent intent = new Intent(mContext, DetailsActivity.class);
					// putExtra accepts the contact object directly, so PhoneContact must be
					// Serializable or Parcelable for this call to compile.
					intent.putExtra("orgMembSumInfo", searchBean);
					mContext.startActivity(intent);
					CommonUtils.overrideSlideIn(mContext);
                }
			});
		}
		return convertView;
	}

	class GroupHolder {
		ImageView iv_item_search;
		TextView tv_search_title;
		TextView tv_search_name;
		TextView tv_search_number;
		TextView tv_search_nickname;
	}
}
