/*
 * Adapts a list of OrgInfo entries for an organisation-switch popup, one row per entry with logo,
 * name and divider. A check mark appears on the entry equal to the current one. Each row's option
 * area carries its OrgInfo as its tag and uses the single click listener passed in, so that
 * listener reads the chosen organisation from the clicked view's tag. setData replaces the list
 * contents and refreshes the rows.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面机构切换pop
 */
public class ReChangeOrgAdapter extends BaseAdapter {

	private LayoutInflater inflater;// 填充布局
	private View.OnClickListener onClickListener;// 按钮监听器
	private List<OrgInfo> orgInfos;// 机构列表集合
	private OrgInfo cutInfo;
	private ImageLoader imageLoader;// 图片加载器
	
	/**
	 * Leaves all fields null; getCount then reports 0.
	 */
	public ReChangeOrgAdapter() {}
	
	public ReChangeOrgAdapter(Activity activity,
			List<OrgInfo> orgInfos, View.OnClickListener onClickListener,OrgInfo mOrgInfo) {
		this.orgInfos = orgInfos;
		this.onClickListener = onClickListener;
		this.inflater = LayoutInflater.from(activity);
		// cutInfo is the currently selected organisation; getView calls equals on it, so it must
		// not be null when rows are bound.
		this.cutInfo = mOrgInfo;
		imageLoader = ImageLoader.getInstance();
	}

	public void setData(List<OrgInfo> mlist) {
		// Copies mlist before clearing, so passing the very list this adapter holds does not empty
		// it. The list given to the constructor is cleared and refilled in place, so its owner
		// sees the change too.
		List<OrgInfo> child = new ArrayList <OrgInfo> ();
		child.addAll(mlist);
		if(mlist != null) {
			orgInfos.clear();
			orgInfos.addAll(child);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orgInfos == null ? 0 : orgInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return orgInfos == null ? null : orgInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class RechangeOrgHolder {
		RelativeLayout rel_pop_window_org_options;
		ImageView iv_pop_window_org_icon;
		ImageView iv_pop_window_org_right;
		TextView tv_pop_window_org_name;
		View tv_pop_window_org_line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RechangeOrgHolder holder;
		if (convertView == null) {
			holder = new RechangeOrgHolder();
			convertView = inflater.inflate(R.layout.item_pop_org, parent, false);
			holder.rel_pop_window_org_options = (RelativeLayout) convertView.findViewById(R.id.rel_pop_window_org_options);
			holder.iv_pop_window_org_icon = (ImageView) convertView.findViewById(R.id.iv_pop_window_org_icon);
			holder.iv_pop_window_org_right = (ImageView) convertView.findViewById(R.id.iv_pop_window_org_right);
			holder.tv_pop_window_org_name = (TextView) convertView.findViewById(R.id.tv_pop_window_org_name);
			holder.tv_pop_window_org_line = convertView.findViewById(R.id.tv_pop_window_org_line);
			convertView.setTag(holder);
		} else {
			// A tag that is not a RechangeOrgHolder leaves holder null, and the row is returned
			// without being rebound.
			holder = null;
			try {
				holder = (RechangeOrgHolder) convertView.getTag();
			} catch (Exception e) {
				e.printStackTrace();
				holder = null;
			}
		}
		final OrgInfo info = orgInfos.get(position);

		if (orgInfos != null && holder != null) {
			imageLoader.displayImage(info.getLogo(), holder.iv_pop_window_org_icon, MainApplication.orgIconOptions);
			holder.tv_pop_window_org_name.setText(info.getName());
			// The last row hides its divider, and every other row shows it, which also resets
			// recycled rows.
			if(position == orgInfos.size() -1) {
				holder.tv_pop_window_org_line.setVisibility(View.GONE);
			} else {
				holder.tv_pop_window_org_line.setVisibility(View.VISIBLE);
			}
			// Which row gets the check mark depends on how OrgInfo.equals defines equality.
			if(cutInfo .equals(info)) {
				holder.iv_pop_window_org_right.setVisibility(View.VISIBLE);
			}else {
				holder.iv_pop_window_org_right.setVisibility(View.GONE);
			}
			// The row's OrgInfo is stored as the tag so the shared listener can tell which
			// organisation was tapped.
			holder.rel_pop_window_org_options.setTag(info);
			holder.rel_pop_window_org_options.setOnClickListener(onClickListener);
		}
		return convertView;
	}
}
