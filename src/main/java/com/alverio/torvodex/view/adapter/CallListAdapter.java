/*
 * Binds ConsumerListBean rows for either a voice-call list or an SMS list, picked by the type
 * string given once at construction. The type decides which layout is inflated, which holder
 * fields are filled and which fields are bound. Rows are grouped by account: a header is shown at
 * the start of a group, a "more" button appears on a row whose entry two places earlier has the
 * same account id, and the bottom divider loses its margins on a row that ends its group without
 * that button. Headers and dividers are decided by comparing each row with its neighbours in
 * mData, so they match the groups only when rows of one account sit next to each other. Rows
 * themselves are disabled; clicks reach the caller only through the "more" button's listener.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.ConsumerListBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket;

import java.util.ArrayList;

/**
 * 通话/短信记录列表adapter
 */
public class CallListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<ConsumerListBean> mData;
    View.OnClickListener listener;
    private ImageLoader imageLoader;
    /**
     * Expected to equal QueryRecordPacket.TYPE_VOICE or TYPE_SMS; any other value leaves
     * convertView null when a row is first created, so the findViewById calls below throw.
     */
    private String type;// 类型，短信或语音


    /**
     * The list is stored as given and read directly by getCount and getView, so it must not be
     * null, and later changes to it show after notifyDataSetChanged.
     */
    public CallListAdapter(Context context, ArrayList datas,
                           View.OnClickListener l, String type) {
        this.mData = datas;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        this.listener = l;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mData.size();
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
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returning false for every position stops the list from treating a tap on the row itself as
     * an item click; the "more" button still gets clicks through its own listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConsumerListBean bean = mData.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Since type never changes after construction, every recycled view was inflated from
            // the same layout, so reusing the holder is safe.
            if (TextUtils.equals(type, QueryRecordPacket.TYPE_VOICE)) {
                convertView = mInflater.inflate(
                        R.layout.listview_item_calllist, null);
                holder.iv_call_list_header = (ImageView) convertView
                        .findViewById(R.id.iv_call_list_header);
                holder.tv_call_list_user = (TextView) convertView
                        .findViewById(R.id.tv_call_list_user);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.tv_time_long = (TextView) convertView
                        .findViewById(R.id.tv_time_long);
            } else if (TextUtils.equals(type, QueryRecordPacket.TYPE_SMS)) {
                convertView = mInflater.inflate(
                        R.layout.listview_item_smslist, null);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_sms_time);
                holder.tv_sms_count = (TextView) convertView
                        .findViewById(R.id.tv_sms_count);
                holder.iv_sms_list_header = (ImageView) convertView
                        .findViewById(R.id.iv_sms_list_header);
                holder.tv_sms_list_user = (TextView) convertView
                        .findViewById(R.id.tv_sms_list_user);
                holder.tv_category_type = (TextView) convertView
                        .findViewById(R.id.tv_category_type);

            }
            // These views are looked up by the same ids in both layouts, so both layouts must
            // contain them.
            holder.tv_search_title = (TextView) convertView
                    .findViewById(R.id.tv_search_title);
            holder.ll_search_title = (LinearLayout) convertView
                    .findViewById(R.id.ll_search_title);
            holder.btn_search_more = (TextView) convertView
                    .findViewById(R.id.btn_search_more);
            holder.v_line = convertView.findViewById(R.id.v_line);
            holder.v_bottom_line = convertView.findViewById(R.id.v_bottom_line);
            // Saves the divider margins from the XML once, so a row that had them zeroed at bind
            // time can get them back when the view is reused.
            RelativeLayout.LayoutParams bottomLineParams = (RelativeLayout.LayoutParams) holder.v_bottom_line.getLayoutParams();
            holder.bottomLineMargins = new int[]{bottomLineParams.leftMargin, bottomLineParams.topMargin,
                    bottomLineParams.rightMargin, bottomLineParams.bottomMargin};
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (TextUtils.equals(type, QueryRecordPacket.TYPE_VOICE)) {
            // Falls back to the called number when the name is blank.
            String called = CommonUtils.isBlank(bean.getCalledName()) ? bean
                    .getCalled() : bean.getCalledName();
            holder.tv_call_list_user.setText(called);
            // 格式化通话时长 如（大于60秒返回 1分42秒，小于60秒返回 30秒，等于0秒返回，0秒）
            long durationTime = bean.getDuration();
            // Whole minutes are followed by the remaining seconds only if they are non-zero: 120
            // gives "2分" and 45 gives "45秒". A negative value is printed the same way as 0–59.
            if (durationTime >= 60) {
                holder.tv_time_long.setText(durationTime / 60 + "分"
                        + (durationTime % 60 > 0 ? durationTime % 60 + "秒" : ""));

            } else if (durationTime >= 0 && durationTime < 60) {
                holder.tv_time_long.setText(durationTime + "秒");

            } else {
                holder.tv_time_long.setText(durationTime + "秒");
            }

            imageLoader.displayImage(CommonUtils.isBlank(bean.getCalledAvatar()) ? ""
                    : bean.getCalledAvatar(), holder.iv_call_list_header, CommonUtils.getGroupIconOptions(bean.getCalledSex()));
        } else if (TextUtils.equals(type, QueryRecordPacket.TYPE_SMS)) {
            holder.tv_sms_list_user.setText(bean.getReceiverName());
            holder.tv_sms_count.setText(bean.getCount()+"");
            holder.tv_sms_list_user.setText(bean.getReceiverName());
            holder.tv_sms_list_user.setText(bean.getReceiverName());

            imageLoader.displayImage(CommonUtils.isBlank(bean.getCalledAvatar()) ? ""
                    : bean.getCalledAvatar(), holder.iv_sms_list_header, CommonUtils.getGroupIconOptions(bean.getCalledSex()));
            // Category 0 shows the SMS label and 1 shows the notice label.
            if (bean.getCategoryType() == 0) {
                holder.tv_category_type.setText(mContext
                        .getString(R.string.sms));

            } else if (bean.getCategoryType() == 1) {
                holder.tv_category_type.setText(mContext
                        .getString(R.string.relnotice));
            }
        }
        // In the SMS layout tv_time holds the view with id tv_sms_time, so this single line fills
        // the time for both layouts.
        holder.tv_time.setText(CommonUtils.formatCompactTime(bean.getTime()));
        // 显示账号分组标题
        if (TextUtils.equals(bean.getAccountType(),
                "private")) {
            // Private-account rows get the personal-account header only at position 0, so every
            // private row after the first shares that single header.
            if (position == 0) {
                holder.ll_search_title.setVisibility(View.VISIBLE);
                holder.tv_search_title
                        .setText(mContext.getString(R.string.personal_account));
            } else {
                holder.ll_search_title.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(bean.getAccountType(),
                "org")) {
            // An org header appears at position 0 and wherever the account id differs from the
            // previous row: for ids A,A,B it shows at positions 0 and 2.
            if (position == 0) {
                holder.ll_search_title.setVisibility(View.VISIBLE);
                holder.tv_search_title.setText(CommonUtils.getOrgName(
                        bean.getAccountId(), mContext));
            } else if (position > 0
                    && !TextUtils.equals(
                    ((ConsumerListBean) getItem(position - 1))
                            .getAccountId(), bean.getAccountId())) {
                holder.ll_search_title.setVisibility(View.VISIBLE);
                holder.tv_search_title.setText(CommonUtils.getOrgName(
                        bean.getAccountId(), mContext));
            } else {
                holder.ll_search_title.setVisibility(View.GONE);
            }
        }

        // Comparing with the row two places back means the button appears from the third row of a
        // run of the same account: for ids A,A,A,A it shows at positions 2 and 3 but not at 0 or
        // 1. The bean is set as the tag so the shared listener can tell which row's button was
        // clicked.
        if (position > 1
                && TextUtils
                .equals(((ConsumerListBean) getItem(position - 2))
                        .getAccountId(), bean.getAccountId())) {
            holder.btn_search_more.setVisibility(View.VISIBLE);
            holder.btn_search_more.setOnClickListener(listener);
            holder.btn_search_more.setTag(bean);
            holder.v_line.setVisibility(View.VISIBLE);
        } else {
            holder.btn_search_more.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }

        // The divider becomes full width when the row ends its group (it is the last row, or the
        // next row has another account id) and the "more" button is hidden. Short-circuiting on
        // the last index keeps get(position + 1) in range. For ids A,B, position 0 gets zero
        // margins.
        if ((mData.size() - 1 == position || !TextUtils.equals(mData.get(position + 1).getAccountId(), bean.getAccountId())) &&
                (position < 2 || (position > 1 && !TextUtils.equals(((ConsumerListBean) getItem(position - 2)).getAccountId(), bean.getAccountId())))) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.v_bottom_line.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.v_bottom_line.setLayoutParams(layoutParams);
        } else {
            // Restoring the saved margins is needed because a recycled view may still carry the
            // zero margins set for an earlier position.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.v_bottom_line.getLayoutParams();
            layoutParams.setMargins(holder.bottomLineMargins[0], holder.bottomLineMargins[1],
                    holder.bottomLineMargins[2], holder.bottomLineMargins[3]);
            holder.v_bottom_line.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    /**
     * Only the fields for the adapter's type are filled; the others stay null for the adapter's
     * lifetime.
     */
    class ViewHolder {
        TextView tv_search_title, btn_search_more;
        LinearLayout ll_search_title;
        ImageView iv_call_list_header;
        TextView tv_call_list_user;
        TextView tv_time;
        TextView tv_sms_count;
        TextView tv_time_long;
        ImageView iv_sms_list_header;
        TextView tv_sms_list_user;
        TextView tv_category_type;
        View v_line;
        View v_bottom_line;
        int[] bottomLineMargins;

    }

}
