/*
 * Binds meeting participants to rows that show an avatar, a name or masked phone number, a host
 * badge, and camera and microphone controls. The adapter keeps the Vector of MemberState it was
 * given and reads it on each call, so the owner's changes appear once it notifies the adapter. The
 * integer type picks the mode: 2 hides the badge and both controls, while 1 shows them with images
 * chosen from the member's role and its pinned, sharing and selected flags. All camera and mic
 * clicks go to the one listener passed in, which can find the member through the MemberState
 * stored as each control's tag.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.meeting.MemberState;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.torvodex.meetinglib.MeetingSets;

import java.util.Vector;

public class ConnVideoNumAdapter extends BaseAdapter{
	
    private Vector<MemberState> meetingMembers;
    private LayoutInflater mInflater;
    private Context mContext;
    private ImageLoader imageLoader;
    /**
     * Display mode: 2 hides the status, camera and mic icons, and 1 shows them with
     * state-dependent images. For other values those icons keep whatever state a recycled row
     * already had.
     */
    private int type;
    private View.OnClickListener listener;

    public ConnVideoNumAdapter(Context context, Vector<MemberState> meetingMembers, View.OnClickListener listener, int type) {
        this.mContext = context;
        this.meetingMembers = meetingMembers;
        this.mInflater = LayoutInflater.from(mContext);
        this.type = type;
        this.listener = listener;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null or empty Vector both count as zero rows.
        if (null == meetingMembers || meetingMembers.size() == 0) {
            return 0;
        } else {
            return meetingMembers.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return meetingMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// The member is read before the row is built; the position comes from the list view, so it
    	// stays within getCount.
    	final MemberState meetingState = meetingMembers.get(position);
        ViewHolder holder = null;
		if (convertView == null){
        	holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_meeting_member_conn,parent,false);
			holder.img_member_head = (ImageView)convertView.findViewById(R.id.img_member_head);
			holder.tv_member_name = (TextView)convertView.findViewById(R.id.tv_member_name);
			holder.img_member_status = (ImageView)convertView.findViewById(R.id.img_member_status);
			holder.img_member_camera = (ImageView)convertView.findViewById(R.id.img_member_camera);
			// The listener is attached here when the row is created and again below on every bind.
			holder.img_member_camera.setOnClickListener(listener);
			holder.img_member_mic = (ImageView)convertView.findViewById(R.id.img_member_mic);
			holder.img_member_mic.setOnClickListener(listener);
			holder.tv_line = (TextView)convertView.findViewById(R.id.tv_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        // Phone-type members show a masked number with the avatar from the phone options. All
        // other members show their name and avatar URL.
        if(MeetingSets.EType.PHONE.equals(meetingState.getMember().getType())){
        	String phone = MeetingHelper2.maskPhone(meetingState.getMember().getPhone());
        	
        	// An active member turns the name red and adds a status suffix, and an inactive one
        	// turns it back to black. Both branches set the color because rows are reused.
        	if (meetingState.isActive()) {
        		holder.tv_member_name.setTextColor(mContext.getResources().getColor(R.color.red));
        		holder.tv_member_name.setText(phone + "  (接通中)");//名字旁边的状态
        	}else{
            	holder.tv_member_name.setTextColor(mContext.getResources().getColor(R.color.black));
            	holder.tv_member_name.setText(phone);
            }
        	
        	// An empty URI makes the image loader fall back to the images configured in
        	// meetingMemberPhoneOptions.
        	imageLoader.displayImage("", holder.img_member_head,MainApplication.meetingMemberPhoneOptions);
        } else {
        	
        	if (meetingState.isActive()) {
        		holder.tv_member_name.setTextColor(mContext.getResources().getColor(R.color.red));
        		holder.tv_member_name.setText(meetingState.getMember().getName() + "\b\b(接通中)");//名字旁边的状态
        	}else{
            	holder.tv_member_name.setTextColor(mContext.getResources().getColor(R.color.black));
            	holder.tv_member_name.setText(meetingState.getMember().getName());
            }
        	
        	holder.img_member_head.setBackgroundResource(R.drawable.icon_default_head);
			// A null avatar URL is passed as an empty string, so defaultHeadOptions decides the
			// image shown.
			imageLoader.displayImage(meetingState.getMember().getAvatarUrl() == null ? "" : meetingState.getMember().getAvatarUrl(), holder.img_member_head,
					MainApplication.defaultHeadOptions);
        }
        
        
        
        if (type == 2) {
        	holder.img_member_status.setVisibility(View.GONE);
            holder.img_member_camera.setVisibility(View.GONE);
            holder.img_member_mic.setVisibility(View.GONE);
            
        } else if (type == 1) {
        	// The status badge appears only for members whose role equals HOST.
        	if(MeetingSets.Role.HOST.equals(meetingState.getMember().getRole())){
            	holder.img_member_status.setVisibility(View.VISIBLE);
            } else {
            	holder.img_member_status.setVisibility(View.GONE);
            }
        	
            // Camera image by flags: pinned and sharing gives the host open image, pinned but not
            // sharing gives the plain open image, and not pinned gives the closed image whatever
            // the sharing flag is.
            if (meetingState.isPinned()) {
                if (meetingState.isSharing()) {
                	holder.img_member_camera.setBackgroundResource(R.drawable.bg_meeting_camera_open_host);
                } else {
                	holder.img_member_camera.setBackgroundResource(R.drawable.bg_meeting_camera_open);
                }
            } else {
            	holder.img_member_camera.setBackgroundResource(R.drawable.bg_meeting_camera_close);
            }

            // The mic image follows the selected flag: open when selected, closed otherwise.
            if (meetingState.isSelected()) {
            	holder.img_member_mic.setBackgroundResource(R.drawable.bg_meeting_mic_open);
            } else {
            	holder.img_member_mic.setBackgroundResource(R.drawable.bg_meeting_mic_close);
            }
            
        }
        
        holder.img_member_mic.setOnClickListener(listener);
        // Each bind replaces the tag with this position's member, so one shared listener acts on
        // the right member even on a recycled row.
        holder.img_member_mic.setTag(meetingState);
        
        holder.img_member_camera.setOnClickListener(listener);
        holder.img_member_camera.setTag(meetingState);
        
        return convertView;
    }


	class ViewHolder {
		ImageView img_member_head;
		TextView tv_member_name;
		ImageView img_member_status;
		ImageView img_member_camera;
		ImageView img_member_mic;
		TextView tv_line;
	}

}
