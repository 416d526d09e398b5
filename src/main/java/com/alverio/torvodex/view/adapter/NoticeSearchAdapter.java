/*
 * Shows notices from a NoticeEntity as search results. Each row has a subject in which the search
 * keyword is marked by CommonUtils.highlightGreen, the formatted date, and the sender's display
 * name. setData swaps in a new entity and keyword together and redraws. Rows are reused through a
 * NoticeShowHolder stored in the view tag. The last row swaps its divider for the version without
 * a margin.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.NoticeEntity;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;

import java.util.List;

public class NoticeSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * The holder lives in a field but is reassigned at the start of every getView, so it only
     * means the row currently being bound.
     */
    private NoticeShowHolder holder;
    private LayoutInflater inflater;

    private NoticeEntity noticeEntity;
    private List<ReliableNotice> reliableNotices;

    private String searchKeyword;

    public NoticeSearchAdapter(Context ctx, NoticeEntity noticeEntity) {
        this.context = ctx;
        this.noticeEntity = noticeEntity;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return (noticeEntity != null && noticeEntity.getNotices() != null ? noticeEntity.getNotices().size() : 0);
    }

    @Override
    public Object getItem(int arg0) {
        // Items and ids are not exposed, so callers must read notices from the entity they
        // supplied.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (convertView != null) {
            holder = (NoticeShowHolder) convertView.getTag();
        } else {
            holder = new NoticeShowHolder();
            convertView = inflater.inflate(R.layout.item_notice_show, null);
            holder.view_buttom_line_nomargint = convertView.findViewById(R.id.view_buttom_line_nomargint);
            holder.view_buttom_line = convertView.findViewById(R.id.view_buttom_line);
            holder.noctieName = (TextView) convertView.findViewById(R.id.noctieName);
            holder.noctieTitle = (TextView) convertView.findViewById(R.id.noctieTitle);
            holder.noctieTime = (TextView) convertView.findViewById(R.id.noctieTime);
            convertView.setTag(holder);
        }
        // The subject is wrapped with highlight markup around the keyword and then parsed by
        // Html.fromHtml. Any HTML already in the subject is parsed along with it.
        String content = CommonUtils.highlightGreen(
                noticeEntity.getNotices().get(position).getSubject(), searchKeyword);
        holder.noctieTitle.setText(Html.fromHtml(content));
        holder.noctieTime.setText(
                CommonUtils.formatDate(noticeEntity.getNotices().get(position).getDate()));
        String fromuserName = noticeEntity.getNotices().get(position).getFromUser();
        // The part before the first '@' is the user name passed to getDisplayName; for example
        // "user1@host" gives "user1".
        String showName = fromuserName.substring(0, fromuserName.indexOf("@"));// @前面
        String realName = CommonUtils.getDisplayName(showName, context);

        holder.noctieName.setText(realName);

        if (position + 1 == noticeEntity.getNotices().size()) { // 最后一条显示最后的线
            holder.view_buttom_line.setVisibility(View.GONE);
            holder.view_buttom_line_nomargint.setVisibility(View.VISIBLE);
        } else {
            holder.view_buttom_line.setVisibility(View.VISIBLE);
            holder.view_buttom_line_nomargint.setVisibility(View.GONE);
        }

        return convertView;
    }

    class NoticeShowHolder {
        TextView noctieTitle;
        TextView noctieName;
        TextView noctieTime;
        View view_buttom_line_nomargint;
        View view_buttom_line;
    }

    /**
     * The keyword is stored together with the new entity so that every row redrawn by
     * notifyDataSetChanged uses the same search.
     */
    public void setData(NoticeEntity entity, String searchKeyword) {
        this.noticeEntity = entity;
        this.searchKeyword = searchKeyword;
        notifyDataSetChanged();
    }
}
