/*
 * Shows meeting members in a RecyclerView, optionally preceded by an "add" tile at position 0 that
 * reports taps to an OnAddMemberListener. Callers supply the member list, then may turn the tile
 * on with showAddButton and register the listener. While the tile is on, getItemCount and
 * onBindViewHolder both shift indices by one. Phone members get a stock icon and a name that falls
 * back to the jid; other members have their avatar loaded through the shared ImageLoader.
 */
package com.alverio.torvodex.view.adapter.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.session.MeetingMember;

import java.util.ArrayList;

public class DetailMemberAdapter extends BaseAdapter<DetailMemberAdapter.ViewHolder>{
    private Activity mContext;
    private ArrayList<MeetingMember> meetingMembers;
    private ImageLoader imageLoader;
    private OnAddMemberListener onAddMemberListener;
    /**
     * Read by getItemCount and onBindViewHolder. Changing it through showAddButton does not
     * refresh the list, so the caller has to notify the adapter itself.
     */
    private boolean showAdd = false;

    public DetailMemberAdapter(Activity context, ArrayList<MeetingMember> meetingMembers ) {
        this.mContext = context;
        this.imageLoader = ImageLoader.getInstance();
        this.meetingMembers = meetingMembers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_confirm, parent, false);
        DetailMemberAdapter.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stops binding when the list is null or empty, the cases where getItemCount reports zero.
        if(getItemCount()==0)
            return;

        if(showAdd && position==0){
            holder.name.setText(R.string.add);
            holder.avatar.setImageResource(R.drawable.video_call_member_add);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddMemberListener != null) onAddMemberListener.addMember(v,position);
                }
            });
        }else {
            // Clears any listener this recycled holder kept from showing the add tile. With the
            // tile on, position 3 reads member index 2.
            holder.avatar.setOnClickListener(null);
            final MeetingMember meetingMember = meetingMembers.get(position-(showAdd?1:0));
            if(meetingMember==null)
                return;

            boolean fromPhone = meetingMember.getType() == MeetingSets.EType.PHONE;
            if(fromPhone){
                String name = meetingMember.getName();
                // Phone members without a name show their jid instead.
                name = TextUtils.isEmpty(name) ? meetingMember.getJid() : name;
                holder.name.setText(name);
                holder.avatar.setImageResource(R.drawable.icon_default_phone_contact);
            }else{
                holder.name.setText(meetingMember.getName());
                DisplayImageOptions options = CommonUtils.getGroupIconOptions(-1);
                imageLoader.displayImage(meetingMember.getAlias(),holder.avatar,options);
            }
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView name;
        public ImageView delete;
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.avatar = (ImageView) this.itemView.findViewById(R.id.iv_avatar);
            this.name = (TextView) this.itemView.findViewById(R.id.tv_name);
            this.delete = (ImageView) this.itemView.findViewById(R.id.iv_delete);
        }
    }

    public void setOnAddMemberListener( OnAddMemberListener onAddMemberListener) {
        this.onAddMemberListener = onAddMemberListener;
    }

    public void showAddButton(boolean isShow) {
        this.showAdd = isShow;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows even when showAdd is set, so the add tile never
        // appears on its own. Otherwise 4 members with the tile give 5 rows.
        if (meetingMembers == null||meetingMembers.size()==0) {
            return 0;
        }else{
            return meetingMembers.size()+(showAdd?1:0);
        }
    }


    public interface OnAddMemberListener {
        public void addMember(View view, int position);
    }
}
