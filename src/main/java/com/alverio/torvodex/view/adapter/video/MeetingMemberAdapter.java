/*
 * Shows the members of a meeting as rows, each with a name and a rounded avatar. Phone members
 * show their jid and a stock icon and are not clickable. Other members show their name, have their
 * alias loaded as the avatar image and forward taps through onItemClick.
 */
package com.alverio.torvodex.view.adapter.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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

import java.util.List;

public class MeetingMemberAdapter extends BaseAdapter<MeetingMemberAdapter.ViewHolder>{
    private Activity mContext;
    private List<MeetingMember> meetingMembers;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public MeetingMemberAdapter(Activity context, List<MeetingMember> meetingMembers ) {
        this.mContext = context;
        this.meetingMembers = meetingMembers;
        this.imageLoader = ImageLoader.getInstance();
        // Built once here and reused for every row's image load.
        this.displayImageOptions = CommonUtils.getRoundHeadOptions(-1,6.0F);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_meeting_member, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final MeetingMember meetingMember = this.meetingMembers.get(position);
        if(meetingMember==null)
            return;

        boolean fromPhone = meetingMember.getType() == MeetingSets.EType.PHONE;
        if(fromPhone){
            holder.name.setText(meetingMember.getJid());
            holder.avatar.setImageResource(R.drawable.icon_default_phone_contact);
            // Clears any listener a recycled holder kept from a non-phone member, so phone rows do
            // not respond to taps.
            holder.itemView.setOnClickListener(null);
        }else{
            holder.name.setText(meetingMember.getName());
            // The alias string is handed to the image loader as the image source.
            imageLoader.displayImage(meetingMember.getAlias(),holder.avatar,displayImageOptions);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when the row was bound, not a lookup at tap
                    // time.
                    onItemClick(v,position);
                }
            });
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView name;
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before members arrive.
        if (meetingMembers == null) {
            return 0;
        }else{
            return meetingMembers.size();
        }
    }
}
