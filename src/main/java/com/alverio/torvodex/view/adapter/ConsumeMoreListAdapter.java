/*
 * Fills the rows of a detailed consumption record list, with either call rows or SMS rows
 * depending on the type string fixed at construction. The type decides both which row layout is
 * inflated and which fields are bound, so a recycled row always carries holder fields for that
 * same type. Call rows show the callee's name and avatar and a duration in minutes and seconds.
 * SMS rows show the receiver, a count and a category label. Both show a compact timestamp.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.ConsumerListBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket;

import java.util.ArrayList;

public class ConsumeMoreListAdapter extends BaseAdapter {
	private ArrayList<ConsumerListBean> mData;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader imageLoader;
	View.OnClickListener listener;
	/**
	 * Compared with QueryRecordPacket.TYPE_VOICE and TYPE_SMS to choose both the layout and the
	 * fields bound.
	 */
	private String type;

	public ConsumeMoreListAdapter(Context context, ArrayList data, View.OnClickListener listener,String type) {
		this.mData = data;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.imageLoader = ImageLoader.getInstance();
		this.listener = listener;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null or empty data list both give zero rows.
		if (null == mData || mData.size() == 0) {
			return 0;
		} else {
			return mData.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewMoreHolder holder = null;
		ConsumerListBean consumerListBean = mData.get(position);
		if (convertView == null) {
			holder = new ViewMoreHolder();
			// The layout is picked only when a row is first created. This works because type never
			// changes after construction, so reused rows match.
			if(TextUtils.equals(type, QueryRecordPacket.TYPE_VOICE)){
				convertView = mInflater.inflate(R.layout.listview_item_call_morelist, null);
				holder.iv_call_list_header = (ImageView) convertView.findViewById(R.id.iv_call_list_header);
				holder.tv_call_list_user = (TextView) convertView.findViewById(R.id.tv_call_list_user);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_time_long = (TextView) convertView.findViewById(R.id.tv_time_long);
			}else if(TextUtils.equals(type, QueryRecordPacket.TYPE_SMS)){
				convertView = mInflater.inflate(R.layout.listview_item_sms_morelist, null);
				// The SMS layout's time view has a different id but fills the same tv_time field,
				// so the shared timestamp line below works for both layouts.
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_sms_time);
				holder.tv_sms_count = (TextView) convertView.findViewById(R.id.tv_sms_count);
				holder.iv_sms_list_header = (ImageView) convertView.findViewById(R.id.iv_sms_list_header);
				holder.tv_category_type = (TextView) convertView.findViewById(R.id.tv_category_type);
				holder.tv_sms_list_user = (TextView) convertView.findViewById(R.id.tv_sms_list_user);
			}
			holder.v_bottom_line = convertView.findViewById(R.id.v_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewMoreHolder) convertView.getTag();
		}
		if(TextUtils.equals(type, QueryRecordPacket.TYPE_VOICE)){
			String uname = consumerListBean.getCalledName();
			// Falls back to the called number when the callee name is blank.
			uname = CommonUtils.isBlank(uname) ? consumerListBean.getCalled() : consumerListBean.getCalledName();
			holder.tv_call_list_user.setText(uname);
			long time = consumerListBean.getDuration();
			// The duration is split into minutes and seconds, with the seconds part dropped when
			// it is zero. For example, 125 gives "2分5秒", 120 gives "2分", 45 gives "45秒", and a
			// negative value is shown as its raw number.
			if (time >= 60){
				holder.tv_time_long.setText(time/60 +"分"+(time%60 > 0 ?(time%60)+"秒":""));
			}else if(time >= 0 &&time < 60){
				holder.tv_time_long.setText(time  +"秒");
			}else {
				holder.tv_time_long.setText(time+"");
			}
			// A blank avatar becomes an empty URI, so the options chosen by the callee's sex
			// decide the image shown.
			imageLoader.displayImage(CommonUtils.isBlank(consumerListBean.getCalledAvatar()) ? "" : consumerListBean.getCalledAvatar(),
					holder.iv_call_list_header, CommonUtils.getGroupIconOptions(consumerListBean.getCalledSex()));
		}else if(TextUtils.equals(type, QueryRecordPacket.TYPE_SMS)) {
			holder.tv_sms_list_user.setText(consumerListBean.getReceiverName());
			holder.tv_sms_count.setText(consumerListBean.getCount() + "");
			holder.tv_sms_list_user.setText(consumerListBean.getReceiverName());
			holder.tv_sms_list_user.setText(consumerListBean.getReceiverName());
			imageLoader.displayImage(CommonUtils.isBlank(consumerListBean.getCalledAvatar()) ? "" : consumerListBean.getCalledAvatar(),
					holder.iv_sms_list_header, CommonUtils.getGroupIconOptions(consumerListBean.getCalledSex()));
			// Category 0 shows the SMS label and 1 shows the notice label. Any other value leaves
			// the text a recycled row already had.
			if(consumerListBean.getCategoryType() == 0){
				holder.tv_category_type.setText(mContext.getString(R.string.sms));
			}else if(consumerListBean.getCategoryType() == 1){
				holder.tv_category_type.setText(mContext.getString(R.string.relnotice));
			}

		}
		// Runs for both types, using the time field bound to whichever layout was inflated.
		holder.tv_time.setText(CommonUtils.formatCompactTime(consumerListBean.getTime()));

		return convertView;
	}

	class ViewMoreHolder {
		ImageView iv_call_list_header;
		TextView tv_call_list_user;
		TextView tv_time;
		TextView tv_time_long;
		TextView tv_sms_count;
		ImageView iv_sms_list_header;
		TextView tv_category_type;
		TextView tv_sms_list_user;
		View v_bottom_line;
	}

}
