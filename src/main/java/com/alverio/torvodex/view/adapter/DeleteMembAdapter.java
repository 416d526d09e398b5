/*
 * Lists group members in swipeable SlideView rows, each with delete controls. getView wraps a
 * freshly inflated row in a SlideView only when the recycled view is not one. The delete holder,
 * icon and icon layout all get the shared onClickListener, and swipes go to onSlideListener. On
 * each bind the row collapses and is retagged: the delete holder carries the PersonInfo and both
 * icon views carry their SlideView, so the shared handler can tell which member or row was tapped.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.view.SlideView;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.List;

public class DeleteMembAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PersonInfo> memberBeans;
	private ImageLoader imageLoader;
	private View.OnClickListener onClickListener;
	private SlideView.OnSlideListener onSlideListener;
	private int flag = -1;
	private String groupJid;

	public void setFlagAndGrougJid(int flag, String groupJid) {
		this.flag = flag;
		this.groupJid = groupJid;
	}

	/**
	 * The list is kept by reference, not copied, so the caller's changes show once the list view
	 * is refreshed.
	 */
	public DeleteMembAdapter(Context context,
			List<PersonInfo> personInfoList,
			SlideView.OnSlideListener onSlideListener,
			View.OnClickListener onClickListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.onClickListener = onClickListener;
		this.onSlideListener = onSlideListener;
		this.memberBeans = personInfoList;
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {

		return memberBeans == null ? 0 : memberBeans.size();
	}

	@Override
	public Object getItem(int i) {

		// Returns null while no list is set; otherwise a position outside the list throws.
		return memberBeans == null ? null : memberBeans.get(i);

	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		SlideView slideView = null;
		// Only a SlideView can be reused. Any other view, or null, leads to a new row below.
		if (view instanceof SlideView) {
			slideView = (SlideView) view;
		}

		if (slideView == null) {
			slideView = new SlideView(context);
			View itemView = inflater.inflate(R.layout.list_delete_member, null);
			slideView.setContentView(itemView);
			 slideView.setOnSlideListener(onSlideListener);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) slideView.findViewById(R.id.list_delete_member_icon);
			holder.name = (TextView) slideView.findViewById(R.id.list_delete_member_name);
			holder.delete = (RelativeLayout) slideView.findViewById(R.id.holder);
			holder.deleteIcon = (ImageView) slideView.findViewById(R.id.list_delete_member_delete_icon);
			holder.deleteIconLayout = (RelativeLayout) slideView.findViewById(R.id.list_delete_member_delete_icon_layout);
			holder.delete.setOnClickListener(onClickListener);
			holder.deleteIcon.setOnClickListener(onClickListener);
			holder.deleteIconLayout.setOnClickListener(onClickListener);
			slideView.setTopHolderHide();
			slideView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) slideView.getTag();

		PersonInfo personInfo = memberBeans.get(i);
		
		holder.name.setText(personInfo.getName());
		holder.deleteIcon.setVisibility(View.VISIBLE);
		
		// Set again on every bind, with the same listener already attached when the row was
		// created.
		holder.deleteIconLayout.setOnClickListener(onClickListener);
		
		imageLoader.displayImage((personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl()),
				holder.icon,
				CommonUtils.getGroupIconOptions(personInfo.getSex()));
		


		// Collapses any swipe left open by the member this recycled row showed before.
		slideView.shrink();
		// Tags are refreshed on each bind because recycled rows move between members.
		holder.delete.setTag(memberBeans.get(i));
		holder.deleteIcon.setTag(slideView);
		holder.deleteIconLayout.setTag(slideView);
		
		View viewCentent = (View) slideView.findViewById(R.id.view_content);
		viewCentent.setBackgroundDrawable(null);
		return slideView;
	}
	
	private class ViewHolder {
		ImageView icon;
		TextView name;
		RelativeLayout delete;
		ImageView deleteIcon;
		RelativeLayout deleteIconLayout;
	}

}
