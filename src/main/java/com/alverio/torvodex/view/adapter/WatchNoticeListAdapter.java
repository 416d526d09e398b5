/*
 * Binds a list of system notice messages, held in the SystemMsgEntity given at construction, to
 * item_watchnotic rows that show message content and, when due, a send time. getCount and getItem
 * fall back to 0 and null when the entity or its message list is absent, so getView only runs
 * while that list exists. Each row's container carries the click and long-click listeners passed
 * to the constructor and is tagged with its SystemMsg, so those listeners can read the message
 * from the tapped view. A time label appears on the first row and wherever a message follows the
 * previous one by more than ThreadPools.timeGapThreshold.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.SystemMsgEntity;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.TimeUtils;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;

import java.util.Date;

/**
 * 监督提至列表适配器
 */
public class WatchNoticeListAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private SystemMsgEntity systemMsgEntity;
    private LayoutInflater inflater;
    RelativeLayout.LayoutParams params;

    public WatchNoticeListAdapter(Context context,
                                  SystemMsgEntity systemMsgEntity,
                                  View.OnClickListener clickListener,
                                  View.OnLongClickListener longClickListener) {

        this.context = context;
        this.systemMsgEntity = systemMsgEntity;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public int getCount() {
        // Both the entity and its list are checked, so a missing list yields an empty view rather
        // than an exception.
        if (systemMsgEntity != null && systemMsgEntity.getSystemMsgs() != null) {
            return systemMsgEntity.getSystemMsgs().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (systemMsgEntity != null && systemMsgEntity.getSystemMsgs() != null) {
            return systemMsgEntity.getSystemMsgs().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        WatchNoticeListHolder holder;

        LogUtil.print("", position + "");

        // A recycled row already carries its holder as its tag; a new row looks up its three views
        // once, and its holder is attached as the tag a few steps below.
        if (convertView != null) {
            view = convertView;
            holder = (WatchNoticeListHolder) view.getTag();
        } else {
            holder = new WatchNoticeListHolder();
            view = inflater.inflate(R.layout.item_watchnotic, parent, false);
            holder.watchnotice_text_content = (TextView) view.findViewById(R.id.watchnotice_text_content);
            holder.watchnotice_text_date = (TextView) view.findViewById(R.id.watchnotice_text_date);
            holder.watchnotice_rl_content = (RelativeLayout) view.findViewById(R.id.watchnotice_rl_content);
        }

        // The list needs no null check here because a non-zero count, which getView depends on,
        // already implies that the entity and its list exist.
        SystemMsg item = systemMsgEntity.getSystemMsgs().get(position);
        holder.watchnotice_rl_content.setOnClickListener(this.clickListener);
        holder.watchnotice_rl_content.setOnLongClickListener(this.longClickListener);
        // Tagging the container with the message lets the shared listeners tell which message was
        // tapped, and it is reset on every bind so a recycled row never points at an old message.
        holder.watchnotice_rl_content.setTag(item);

        view.setTag(holder);

        // A null entry still returns a row, blank and without a time, so the list keeps one row
        // per position.
        if (item == null) {
            holder.watchnotice_text_content.setText("");
            holder.watchnotice_text_date.setVisibility(View.GONE);
            return view;
        }

        // The time shows only after a pause: with messages at 10:00:00 and 10:05:00 the gap is
        // 300000 ms, and the label appears only if that exceeds the threshold; if either date is
        // missing the label is hidden.
        if (position != 0) {
            Date firstDate = item.getDate();
            SystemMsg previous = systemMsgEntity.getSystemMsgs().get(position - 1);
            Date secondDate = previous != null ? previous.getDate() : null;
            if (firstDate != null && secondDate != null) {
                // 当前两条消息的发送时间超过阈值，正常显示发送时间
                long gap = firstDate.getTime() - secondDate.getTime();
                if (gap > ThreadPools.timeGapThreshold) {
                    // The Date is first formatted to a string, and TimeUtils then rewrites that
                    // string for display using the context.
                    String timeStr = ThreadPools.dateFormatHolder.get().format(item.getDate());
                    if (timeStr != null) {
                        holder.watchnotice_text_date.setVisibility(View.VISIBLE);
                        holder.watchnotice_text_date.setText(TimeUtils.formatDisplayDateTimeString(timeStr, context));
                    }
                }
                // 当前两条消息发送的时间没有超过阈值，不显示发送时间
                else {
                    holder.watchnotice_text_date.setVisibility(View.GONE);
                }
            } else {
                holder.watchnotice_text_date.setVisibility(View.GONE);
            }
        } else {// 第一条消息，显示发送时间
            // The first row shows its time when it has one.
            String timeStr = item.getDate() != null ? ThreadPools.dateFormatHolder.get().format(item.getDate()) : null;
            if (timeStr != null) {
                holder.watchnotice_text_date.setVisibility(View.VISIBLE);
                holder.watchnotice_text_date.setText(TimeUtils.formatDisplayDateTimeString(timeStr, context));
            } else {
                holder.watchnotice_text_date.setVisibility(View.GONE);
            }
        }

        holder.watchnotice_text_content.setVisibility(View.VISIBLE);
        holder.watchnotice_text_content.setText(item.getContent());
        return view;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class WatchNoticeListHolder {
        TextView watchnotice_text_date, watchnotice_text_content;
        RelativeLayout watchnotice_rl_content;
    }
}
