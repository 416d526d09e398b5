/*
 * Shows call records grouped into rows: each row takes one inner list, shows the date of that
 * list's first record, then adds one inflated sub-row per record with an icon and a time and
 * duration text chosen from the record's state and duration. The adapter works directly on the
 * list passed to the constructor, so the clear and addAll in setData change that same caller-owned
 * list. Each getView call rebuilds a row's sub-rows from scratch.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.TimeUtils;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话详情adapter
 */
public class CallDetailAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (MainApplication.scaleFactor * 23.67));
    private ImageLoader imageLoader;
    private List<List<CallRecordBean>> callRecordBeens = new ArrayList<>();
    private Resources resources;

    public CallDetailAdapter(Context context,List<List<CallRecordBean>> callRecordBeans) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callRecordBeens = callRecordBeans;
        imageLoader = ImageLoader.getInstance();
        resources = context.getResources();
    }

    /**
     * Copies the input into a temporary list before clearing, so passing the very list the adapter
     * already holds still works; clearing first would empty the source before addAll. A null
     * argument is ignored and no refresh is sent.
     */
    public void setData(List<List<CallRecordBean>> callRecordBeans){
        if(callRecordBeans == null){
            return;
        }
        List<List<CallRecordBean>> newLIst = new ArrayList<>();
        newLIst.addAll(callRecordBeans);
        if(newLIst != null){
            this.callRecordBeens.clear();
            this.callRecordBeens.addAll(newLIst);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return this.callRecordBeens == null ? 0 : this.callRecordBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return this.callRecordBeens == null ? null : this.callRecordBeens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call_detail, null);
            holder= new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // Each adapter item is a whole group of records, not a single record.
        List<CallRecordBean> beens = (List<CallRecordBean>) getItem(position);
        if(beens != null && beens.size() > 0){
            String dateText = TimeUtils.formatShortDateTime(beens.get(0).getTime());
            holder.time.setText(dateText);
            // A recycled convertView still holds the sub-rows of the position it showed before;
            // without this they would pile up on every rebind.
            holder.ll_item.removeAllViews();
            for(CallRecordBean bean : beens){
                View itemView = inflater.inflate(R.layout.item_call_detail_item, null);
                ImageView iv = (ImageView) itemView.findViewById(R.id.iv_call_detail_item);
                TextView time = (TextView) itemView.findViewById(R.id.tv_call_detail_time);
                TextView duration = (TextView) itemView.findViewById(R.id.tv_call_detail_duration);
                String black = "";
                try {
                    // Characters at index 8–9 and 10–11 of the time string are joined with a
                    // colon; a string whose characters from index 8 are "1425" gives "14:25". A
                    // null or too-short string prints the stack trace and leaves the time text
                    // empty.
                    black = bean.getTime().substring(8, 10) + ":" + bean.getTime().substring(10, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String orange = TimeUtils.formatDuration(bean.getDuration());

                time.setTextColor(resources.getColor(R.color.label_normal));
                // State 1 with zero duration is tested before plain state 1, so a record with
                // state 1 and 0 seconds gets the missed icon and colour, not the outgoing one;
                // swapping the branches would hide missed calls.
                if (bean.getState() == 1&&bean.getDuration()==0) {
                    iv.setImageResource(R.drawable.um_call_missed);
                    black = CommonUtils.wrapWithColor("#FF3B30",black);
                    orange = CommonUtils.wrapWithColor("#FF3B30","未接电话");
                } else if (bean.getState() == 1) {
                    iv.setImageResource(R.drawable.um_call_exhale);
                } else if (bean.getState() == 0) {
                    // For state 0, zero duration replaces the formatted duration with a fixed
                    // text, while the incoming icon is still set.
                    if(bean.getDuration()==0){
                        orange = "已取消";
                    }
                    iv.setImageResource(R.drawable.um_call_incoming);
                }
                // Both texts go through Html.fromHtml because the missed branch replaces them with
                // the result of wrapWithColor.
                time.setText(Html.fromHtml(black));
                duration.setText(Html.fromHtml(orange));
                holder.ll_item.addView(itemView);
            }
        }
        return convertView;
    }

    /**
     * Caches the header time view and the container that the per-record sub-rows are added to.
     */
    class ViewHolder{
        TextView time;
        LinearLayout ll_item;
    }
}
