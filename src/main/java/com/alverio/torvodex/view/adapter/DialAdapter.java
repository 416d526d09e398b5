/*
 * Binds call-log records to swipeable list rows. Each row is a SlideView wrapping the item_dial
 * layout, with a delete area, an avatar, a name, a second text line and a direction icon. The
 * adapter keeps its own copy of the records, and setData replaces that copy and can also store a
 * search key. The search key switches the second line from time to phone and highlights matches in
 * both name and phone. Taps on the row and on the delete area go to one caller-supplied listener,
 * the details icon opens CallDetailsActivity, and the content area hands the record to
 * DialActivity.dialCallPhone.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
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
import com.alverio.torvodex.util.TimeUtils;
import com.alverio.torvodex.view.activity.dial.CallDetailsActivity;
import com.alverio.torvodex.view.activity.dial.DialActivity;
import com.alverio.torvodex.view.view.SlideView;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;

import java.util.ArrayList;
import java.util.List;

public class DialAdapter extends BaseAdapter {

    private Activity context;
    /**
     * The adapter's own list, filled by addAll, so later changes to the caller's list show only
     * after setData is called again.
     */
    private List<CallRecordBean> callRecordBeens = new ArrayList<CallRecordBean>();
    private View.OnClickListener onClickListener;
    private SlideView.OnSlideListener onSlideListener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Search text stored by the two-argument setData. When it is blank or null, the row shows time
     * instead of phone and nothing is highlighted.
     */
    private String searchkey;
    private Resources resources;

    public DialAdapter(Activity context, List<CallRecordBean> callRecordBeans,
            SlideView.OnSlideListener onSlideListener, View.OnClickListener onClickListener) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.callRecordBeens.addAll(callRecordBeans);
        this.imageLoader = ImageLoader.getInstance();
        this.onClickListener = onClickListener;
        this.onSlideListener = onSlideListener;
    }

    /**
     * Copies the given list into the adapter, stores the search key, then refreshes. A null list
     * returns early and leaves both the rows and the search key unchanged.
     */
    public void setData(List<CallRecordBean> callRecordBeans, String searchkey) {
        if (callRecordBeans == null) {
            return;
        }
        List<CallRecordBean> list = new ArrayList<CallRecordBean>();
        list.addAll(callRecordBeans);
        if (list != null) {
            this.callRecordBeens.clear();
            this.callRecordBeens.addAll(list);
        }
        this.searchkey = searchkey;
        notifyDataSetChanged();
    }

    /**
     * Same as the two-argument form, but the current search key is kept, so highlighting survives
     * a data refresh.
     */
    public void setData(List<CallRecordBean> callRecordBeans) {
        if (callRecordBeans == null) {
            return;
        }
        List<CallRecordBean> list = new ArrayList<CallRecordBean>();
        list.addAll(callRecordBeans);
        if (list != null) {
            this.callRecordBeens.clear();
            this.callRecordBeens.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return callRecordBeens == null ? 0 : callRecordBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return callRecordBeens == null ? null : callRecordBeens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a record's id changes when setData reorders or removes
        // records.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        ViewHolder holder = null;

        SlideView slideView = null;
        // Only a SlideView is reused, because the holder lives in its tag. Any other recycled view
        // is discarded and a fresh row is built.
        if (convertView instanceof SlideView) {
            slideView = (SlideView) convertView;
        }
        if (slideView == null) {
            slideView = new SlideView(context);
            slideView.setContentView(inflater.inflate(R.layout.item_dial, null));
            slideView.setOnSlideListener(onSlideListener);
            slideView.setTopHolderHide();
            holder = new ViewHolder();
            holder.name = (TextView) slideView.findViewById(R.id.tv_dial_name);
            holder.phone = (TextView) slideView
                    .findViewById(R.id.tv_dial_phone);
            holder.time = (TextView) slideView.findViewById(R.id.tv_dial_time);
            holder.headUrl = (ImageView) slideView
                    .findViewById(R.id.iv_dial_head);
            holder.in_out = (ImageView) slideView
                    .findViewById(R.id.iv_dial_call);
            holder.iv_details = (ImageView) slideView
                    .findViewById(R.id.iv_details);

            holder.line = slideView.findViewById(R.id.v_line);
            // The divider's inflated paddings are saved once, so a recycled row can get them back
            // after it has been the last row, where they are zeroed.
            holder.linePadLeft = holder.line.getPaddingLeft();
            holder.linePadTop = holder.line.getPaddingTop();
            holder.linePadRight = holder.line.getPaddingRight();
            holder.linePadBottom = holder.line.getPaddingBottom();
            holder.delete = (RelativeLayout) slideView.findViewById(R.id.holder);
            holder.content = (RelativeLayout) slideView.findViewById(R.id.rl_dial_list_item);
            // The delete area and the whole row share the caller's listener. The delete view's tag
            // is set to the current record on every bind, so the listener can tell which record
            // was hit.
            holder.delete.setOnClickListener(onClickListener);

            slideView.setOnClickListener(onClickListener);

            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        final CallRecordBean callRecordBean = (CallRecordBean) getItem(position);
        // Made visible on every bind, including the path below where the item is null.
        slideView.findViewById(R.id.holder).setVisibility(View.VISIBLE);
        if (callRecordBean == null) {
            return slideView;
        }
        // The alike count is shown as a suffix only when above 1, e.g. a name "Ann" with count 3
        // becomes "Ann(3)" in the colored branch.
        int count = callRecordBean.getAlike();
        // Falls back to the phone number when the name is blank.
        String name = CommonUtils.isBlank(callRecordBean.getName())
                ? callRecordBean.getPhone()
                : callRecordBean.getName();
        String phone = callRecordBean.getPhone();
        String time = TimeUtils.formatShortDateTime(callRecordBean.getTime());
        // The phone color is reset to normal first, because the branch below turns it red and rows
        // are recycled.
        holder.phone.setTextColor(resources.getColor(R.color.label_normal));
        // Every occurrence of the key in the name is wrapped in a font tag, which Html.fromHtml
        // renders later. For example, key "12" in "5123" becomes "5", then the tagged "12", then
        // "3".
        if (!CommonUtils.isBlank(searchkey) && !CommonUtils.isBlank(name)) {
            name = name.replace(searchkey, "<font color=" + "#22D0B4"
                    + ">" + searchkey + "</font>");
        }
        // State 1 with zero duration takes the missed-call icon and colors the name, phone and
        // time. Other state 1 records take the outgoing drawable, and state 0 takes the incoming
        // one.
        if (callRecordBean.getState() == 1 && callRecordBean.getDuration() == 0) {
            name = CommonUtils.wrapWithColor("#FF3B30", name + (count > 1 ? "(" + count + ")" : ""));
            holder.phone.setTextColor(resources.getColor(R.color.data_red));
            time = CommonUtils.wrapWithColor("#FF3B30", time);
            holder.in_out.setImageResource(R.drawable.um_call_missed);
        } else if (callRecordBean.getState() == 1) {
            holder.in_out.setImageResource(R.drawable.um_call_exhale);
        } else if (callRecordBean.getState() == 0) {
            holder.in_out.setImageResource(R.drawable.um_call_incoming);
        }
        holder.time.setText(Html.fromHtml(time));
        // With no search key, the second line shows the formatted time and the separate time view
        // is hidden. With a key, it shows the highlighted phone and the time view is made visible.
        if (CommonUtils.isBlank(searchkey)) {
            holder.phone.setText(Html.fromHtml(time));
            holder.time.setVisibility(View.GONE);
        } else {
            if (!CommonUtils.isBlank(phone) && !CommonUtils.isBlank(searchkey)) {
                phone = phone.replace(searchkey, "<font color=" + "#22D0B4"
                        + ">" + searchkey + "</font>");
            }
            holder.phone.setText(Html.fromHtml(phone));
            holder.time.setVisibility(View.VISIBLE);
        }
        holder.name.setText(Html.fromHtml(name));

        // A blank avatar URL becomes an empty string. The display options are chosen from the
        // record's sex.
        String headUrl = CommonUtils.isBlank(callRecordBean.getHeadUrl())
                ? ""
                : callRecordBean.getHeadUrl();
        imageLoader.displayImage(headUrl, holder.headUrl,
                CommonUtils.getGroupIconOptions(callRecordBean.getSex()));
        holder.delete.setTag(callRecordBean);
        // The last row's divider loses its padding, and every other row gets the saved paddings
        // back. The restore matters because a recycled row may have been last before.
        if (callRecordBeens.size() - 1 == position) {
            holder.line.setPadding(0, 0, 0, 0);
        } else {
            holder.line.setPadding(holder.linePadLeft, holder.linePadTop,
                    holder.linePadRight, holder.linePadBottom);
        }
        // A new listener is bound on each call, so it captures this row's record rather than the
        // one the recycled view showed earlier.
        holder.iv_details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CallDetailsActivity.class);
                intent.putExtra("callRecordBean", callRecordBean);
                context.startActivity(intent);

            }
        });
        holder.iv_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CallDetailsActivity.class);
                intent.putExtra("callRecordBean", callRecordBean);
                context.startActivity(intent);
            }
        });
        // Tapping the content area starts a call through DialActivity with this row's record.
        holder.content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialActivity.dialCallPhone(context, callRecordBean);
            }
        });
        // Called on every bind, after all the row's content has been set.
        slideView.shrink();
        return slideView;
    }

    /**
     * Holds the row's child views and the divider's original paddings. It is stored as the
     * SlideView's tag when the row is first built.
     */
    class ViewHolder {
        TextView name;
        TextView phone;
        TextView time;
        ImageView headUrl;
        ImageView in_out;
        ImageView iv_details;
        public RelativeLayout delete, content;
        View line;
        int linePadLeft, linePadTop, linePadRight, linePadBottom;
    }
}
