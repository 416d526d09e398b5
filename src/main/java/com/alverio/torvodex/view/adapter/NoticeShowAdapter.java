/*
 * Lists the notices of a NoticeEntity, with subject, formatted date and sender display name per
 * row. It shares the row layout item_notice_show and the holder shape with the search adapter, but
 * shows the subject as plain text. Rows are reused through a NoticeShowHolder kept in the view
 * tag. The last row swaps its divider for the version without a margin.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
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

public class NoticeShowAdapter extends BaseAdapter {

    private Context context;
    private NoticeShowHolder holder;
    private LayoutInflater inflater;

    private NoticeEntity noticeEntity;
    private List<ReliableNotice> reliableNotices;

    /**
     * The entity is fixed here, and no method replaces it later.
     */
    public NoticeShowAdapter(Context ctx, NoticeEntity noticeEntity) {
        this.context = ctx;
        this.noticeEntity = noticeEntity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null entity or a null notice list counts as zero rows, but getView itself reads the
        // entity without these checks.
        return (noticeEntity != null && noticeEntity.getNotices() != null ? noticeEntity.getNotices().size() : 0);
    }

    @Override
    public Object getItem(int arg0) {
        // No item or id is exposed, so click handlers must look up the notice in the entity by
        // position.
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

        holder.noctieTitle.setText(noticeEntity.getNotices().get(position).getSubject());// 设置content主题
        holder.noctieTime.setText(
                CommonUtils.formatDate(noticeEntity.getNotices().get(position).getDate()));
        String fromuserName = noticeEntity.getNotices().get(position).getFromUser();
        String showName = fromuserName.substring(0, fromuserName.indexOf("@"));// @前面
        // The user part of the sender address is turned into a readable name by
        // CommonUtils.getDisplayName using this context.
        String realName = CommonUtils.getDisplayName(showName, context);
        holder.noctieName.setText(realName);
        if (position + 1 == noticeEntity.getNotices().size()) { // 最后一条显示最后的线
            // Each branch sets both divider views, because a recycled row may have been the last
            // row before.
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
}
