/*
 * Shows the notices of a NoticeEntity as chat-style rows. Each row has the sender's avatar and
 * name, the subject and content, and a time label. The sender is resolved through the entity's
 * member map. The time label is shown on the first row and after that only when the gap from the
 * previous notice exceeds ThreadPools.timeGapThreshold. The click and long-click listeners passed
 * to the constructor are shared by all rows, and each clickable view is tagged with its
 * ReliableNotice. Recycled row views keep their child views in a NoticeListHolder.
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
import com.alverio.torvodex.entity.NoticeEntity;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.TimeUtils;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;

import java.util.Date;
import java.util.Map;

public class NoticeListAdapter extends BaseAdapter {

    class NoticeListHolder {
        RelativeLayout layout;
        ImageView iconImage;
        TextView dateText;
        TextView contentText;
        TextView nameText;
        TextView subjectText;
    }

    private NoticeEntity noticeEntity;
    private Context context;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    RelativeLayout.LayoutParams params;

    /**
     * The groupChatUser argument is the NoticeEntity whose notice list and member map drive every
     * row.
     */
    public NoticeListAdapter(Context ctx, NoticeEntity groupChatUser, View.OnClickListener l,
            View.OnLongClickListener longL) {
        context = ctx;
        this.noticeEntity = groupChatUser;
        this.clickListener = l;
        this.longClickListener = longL;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null entity or a null notice list both count as an empty list.
        return (noticeEntity != null && noticeEntity.getNotices() != null ? noticeEntity.getNotices().size() : 0);
    }

    @Override
    public Object getItem(int item) {
        return (noticeEntity != null && noticeEntity.getNotices() != null ? noticeEntity.getNotices().get(item) : null);
    }

    @Override
    public long getItemId(int item) {
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        LogUtil.log("", position + "");
        NoticeListHolder holder;
        if (convertView == null) {
            holder = new NoticeListHolder();
            // Inflating with the container but attachToRoot false lets the row's own layout
            // parameters apply without adding it to the list.
            convertView = inflater.inflate(R.layout.notice_item, container, false);

            holder.contentText = (TextView) convertView.findViewById(R.id.notice_item_left_text);
            holder.subjectText = (TextView) convertView.findViewById(R.id.notice_item_left_subject);
            holder.nameText = (TextView) convertView.findViewById(R.id.notice_item_left_name);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.notice_item_left_ico);
            holder.dateText = (TextView) convertView.findViewById(R.id.notice_item_left_time);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.notice_item_left_layout);
        } else
            holder = (NoticeListHolder) convertView.getTag();

        // The tag is set on every call, so a recycled view keeps pointing at the same holder.
        convertView.setTag(holder);

        // This reads the entity directly and assumes the entity and its notice list are non-null,
        // as getCount reported a size above zero.
        ReliableNotice reliableNotice = noticeEntity.getNotices().get(position);

        Map<String, PersonInfo> groupChatMembers = noticeEntity.getMembSumMap();

        // A null notice returns the row as it was recycled, without resetting any of its fields.
        if (reliableNotice == null)
            return convertView;

        // A recycled row may still have an image load pending for an earlier sender, so it is
        // cancelled before the default head is set. This keeps a late download from replacing the
        // new avatar.
        imageLoader.cancelDisplayTask(holder.iconImage);
        holder.iconImage.setImageResource(R.drawable.icon_default_head);
        holder.iconImage.setOnClickListener(null);
        holder.iconImage.setTag(null);
        // The click listener, tag and name are cleared as well, so a row whose sender is not found
        // does not keep the previous sender's data.
        holder.nameText.setText("");

        if (groupChatMembers != null) {
            // The sender is looked up by getFromUser() in the member map. If the map or the entry
            // is missing, the row shows the default icon and no name.
            PersonInfo groupChatMember = groupChatMembers.get(reliableNotice.getFromUser());

            if (groupChatMember != null) {
                // A missing avatar URL is passed as an empty string, and the display options are
                // chosen by the member's sex.
                imageLoader.displayImage(groupChatMember.getHeadIconUrl() == null ? "" : groupChatMember
                        .getHeadIconUrl(),
                        holder.iconImage,
                        CommonUtils.getGroupIconOptions(groupChatMember.getSex()));

                holder.iconImage.setOnClickListener(clickListener);
                holder.iconImage.setTag(reliableNotice);

                holder.nameText.setText(groupChatMember.getName());
            }
        }

        if (position == 0) {
            // The date goes through the thread-local formatter from ThreadPools, and TimeUtils
            // then turns the formatted string into the display text.
            String datetime = reliableNotice.getDate() == null ? null
                    : ThreadPools.dateFormatHolder.get().format(reliableNotice.getDate());
            if (datetime != null) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(TimeUtils.formatDisplayDateTimeString(datetime, context));
            }
        } else {
            Date newdate = reliableNotice.getDate();
            Date olddate = noticeEntity.getNotices().get(position - 1).getDate();

            // The label appears only when both dates exist and the later one is more than
            // timeGapThreshold milliseconds after the previous notice. For example, notices at
            // times t and t + timeGapThreshold + 1 show a label on the second row, while a gap of
            // exactly the threshold hides it.
            if (newdate != null && olddate != null
                    && newdate.getTime() - olddate.getTime() > ThreadPools.timeGapThreshold) {
                String datetime = ThreadPools.dateFormatHolder.get().format(reliableNotice.getDate());
                if (datetime != null) {
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.dateText.setText(TimeUtils.formatDisplayDateTimeString(datetime, context));
                }
            } else
                holder.dateText.setVisibility(View.GONE);
        }

        // The last row gets a 19dp bottom margin and every other row gets none. New params are
        // built each time because recycled rows keep their old margin.
        if (position + 1 == noticeEntity.getNotices().size()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (holder.layout != null) {
                params.setMargins(DensityUtil.dpToPx(0.0F), DensityUtil.dpToPx(0.0F),
                        DensityUtil.dpToPx(0.0F),
                        DensityUtil.dpToPx(19.0F));
                holder.layout.setLayoutParams(params);
            }
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (holder.layout != null) {
                params.setMargins(DensityUtil.dpToPx(0.0F), DensityUtil.dpToPx(0.0F),
                        DensityUtil.dpToPx(0.0F),
                        DensityUtil.dpToPx(0.0F));
                holder.layout.setLayoutParams(params);
            }
        }

        holder.contentText.setVisibility(View.VISIBLE);
        holder.contentText.setText(reliableNotice.getContent());
        holder.subjectText.setText(reliableNotice.getSubject());

        // Both listeners receive the row's ReliableNotice through the layout's tag.
        holder.layout.setOnClickListener(clickListener);
        holder.layout.setOnLongClickListener(longClickListener);
        holder.layout.setTag(reliableNotice);

        return convertView;
    }

}
