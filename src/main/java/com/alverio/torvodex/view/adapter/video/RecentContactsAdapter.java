/*
 * Binds recent contacts into rows with avatar, name and check box for picking call or meeting
 * participants, and draws one-pixel dividers under the rows. Rows whose bean is in the
 * meetingMembers list given to the constructor show as checked and disabled. Every other row takes
 * its checked state from the static SelectActivity.meetingMembers and selectContact lists at each
 * bind. A click on such a row toggles the box, writes the new state into the bean and reports the
 * current position to the registered OnRecyclerViewItemClickListener. The lists are kept by
 * reference, so callers change them and then call the RecyclerView notify methods.
 */
package com.alverio.torvodex.view.adapter.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.video.SelectActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.List;

//最近联系人
public class RecentContactsAdapter extends RecyclerView.Adapter<RecentContactsAdapter.ViewHolder> {

    private ImageLoader imageLoader;
    private Context mContext;
    /**
     * Rows in adapter order; getItemCount is this list's size, and each position reads its bean
     * from here.
     */
    private List<SelectContactBean> recentContactBeans;
    private ArrayList<SelectContactBean> selectContacts;
    /**
     * Beans already in the meeting. contains() on this list decides which rows are locked, so the
     * match depends on SelectContactBean equality.
     */
    private ArrayList<SelectContactBean> meetingMembers;

    public static final int VIEW_TYPES = 0;
    public static final int VIEW_LABEL = 1;
    public static final int VIEW_CONTACTS = 2;

    public RecentContactsAdapter(Context ctx, List<SelectContactBean> recentContactBeans, ArrayList<SelectContactBean> selectContacts, ArrayList<SelectContactBean> meetingMembers) {
        super();

        mContext = ctx;
        imageLoader = ImageLoader.getInstance();
        this.recentContactBeans = recentContactBeans;
        this.selectContacts = selectContacts;
        this.meetingMembers = meetingMembers;
    }

    /**
     * Called on every accepted row click without a null check, so it must be set before any row
     * can be clicked.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView name;
        public CheckBox selected;

        public ViewHolder(View view) {
            super(view);

            this.itemView = view;
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_call_recent, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null bean skips all binding for this position.
        final SelectContactBean bean = recentContactBeans.get(position);

        if (bean != null) {
            final PersonInfo info = bean.getPersonInfo();
            holder.name.setText(info.getName());

            // A missing head icon URL is passed as an empty string, so the loader never gets null.
            String icon = info.getHeadIconUrl() == null ? "" : info.getHeadIconUrl();
            DisplayImageOptions defaultAvatar;
            // Type 1 uses the gender-based default avatar. Any other type uses the group icon
            // options; both are keyed by getSex.
            if (info.getType() == 1) {
                defaultAvatar = CommonUtils.getGenderAvatarOptions(info.getSex());
            } else {
                defaultAvatar = CommonUtils.getGroupIconOptions(info.getSex());
            }
            imageLoader.displayImage(icon, holder.avatar, defaultAvatar);

            // 会议中的成员默认选中
            if (meetingMembers.contains(bean)) {
                holder.selected.setChecked(true);
                holder.itemView.setEnabled(false);
            } else {
                // Recomputed on every bind, so the bean's flag follows the activity's static
                // selection lists even if they changed while the row was off screen.
                bean.setChecked(SelectActivity.meetingMembers.contains(bean) || SelectActivity.selectContact.contains(bean));
                holder.selected.setChecked(bean.isChecked());
                holder.itemView.setEnabled(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocks only new selections once selected plus meeting members reach 31.
                        // For example, 20 selected and 11 members gives 31, so an unchecked row
                        // shows the toast, while a checked row can still be unchecked.
                        if (SelectActivity.selectContact.size() + SelectActivity.meetingMembers.size() >= 31 && !bean.isChecked()) {
                            ToastUtil.getInstance(mContext).show(R.string.join_meeting_count_limit, 300);
                        } else {
                            // The position is read at click time because the bind-time position
                            // can be stale after inserts or removals. -1 (NO_POSITION) means the
                            // holder is no longer bound.
                            int position = holder.getAdapterPosition();
                            if (position == -1) return;
                            // The box flips first and the bean copies it, so both agree before the
                            // listener runs.
                            holder.selected.setChecked(!holder.selected.isChecked());
                            bean.setChecked(holder.selected.isChecked());
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return recentContactBeans.size();
    }

    /**
     * Reserves one pixel under every child in getItemOffsets and fills that gap with a line in
     * onDraw.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        private Paint mPaint;
        private int marginLeft;

        public ItemDecoration(Context context) {
            marginLeft = context.getResources().getDimensionPixelSize(R.dimen.recent_contacts_divider_margin);
            int lineColor = context.getResources().getColor(R.color.line);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(lineColor);
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int dividerLeft, dividerRight, dividerTop;
            int lastIndex;
            int childCount;
            View child;
            RecyclerView.LayoutParams lp;
            //获得分隔线的右边距
            dividerRight = parent.getWidth() - parent.getPaddingRight();
            //获取当前显示的子项数量
            childCount = parent.getChildCount();
            // Index of the last child currently laid out on screen, not the last adapter position.
            lastIndex = childCount - 1;
            for (int index = 0; index < childCount; index ++) {
                child = parent.getChildAt(index);
                lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                dividerLeft = parent.getPaddingLeft() + marginLeft;
                // Lines are indented by marginLeft, except under the visible children at index 2
                // and 3 and the last visible one, which start at the left padding. These indices
                // count on-screen children, so after scrolling they fall on different rows.
                if (index == lastIndex || index == 2 || index == 3) {
                    dividerLeft = dividerLeft - marginLeft;
                }
                // The line starts right below the child plus its bottom margin, inside the gap
                // from getItemOffsets, and is one pixel tall.
                dividerTop = child.getBottom() + lp.bottomMargin;

                //绘制分隔线
                c.drawRect(dividerLeft, dividerTop, dividerRight, dividerTop + 1, mPaint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // One pixel below each item, matching the drawn line height, so the line never
            // overlaps the next row.
            outRect.set(0, 0, 0, 1);
        }
    }
}
