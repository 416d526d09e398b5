/*
 * Shows up to five meeting participants as square avatars with names, loading each avatar through
 * the supplied Universal Image Loader instance. The member vector is held by reference, so the
 * caller's changes are seen whenever the list next asks for its count or views.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.meeting.MemberState;

import java.util.Vector;

/**展示视频会议参会人员adapter*/
public class MembersShowAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater inflater;
    private Vector<MemberState> meetingMembers;
    private ImageLoader imageLoader;
    private LinearLayout.LayoutParams params = null;
    /**
     * Integer cell size: a screenWidth of 1080 and a scaleFactor of 1.5 give 1080 − 249.99 =
     * 830.01, which truncates to 830 and divides by 5 to 166. The static values are read once,
     * when the adapter is created.
     */
    private int width = (int)(MainApplication.screenWidth - 166.66 * MainApplication.scaleFactor)/5;

    public MembersShowAdapter(Context context,Vector<MemberState> members, ImageLoader imageLoader){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        meetingMembers  = members;
        this.imageLoader = imageLoader;
        params = new LinearLayout.LayoutParams(width, width);
    }
    @Override
    public int getCount() {
        if (meetingMembers == null)
            return 0;
        // Caps the list at five cells even when more members are present; later members are not
        // shown.
        if (meetingMembers.size() < 5)
            return meetingMembers.size();
        return 5;
    }

    @Override
    public Object getItem(int i) {
        return meetingMembers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        MemberState memberState = meetingMembers.get(i);
        if(view == null){
            viewHolder = new ViewHolder();
            // Inflated against the parent without attaching, so the layout's own root parameters
            // apply.
            view = inflater.inflate(R.layout.item_meeting_group_adapter, viewGroup, false);
            viewHolder.iv_head = (ImageView) view.findViewById(R.id.iv_group_head);
            viewHolder.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every avatar is forced into the same width-by-width square.
        viewHolder.iv_head.setLayoutParams(params);
        // A null avatar URL is replaced by an empty string before display, leaving the image to
        // the defaultHeadOptions settings.
        String url = memberState.getMember().getAvatarUrl()== null?"":memberState.getMember().getAvatarUrl();

        imageLoader.displayImage(url, viewHolder.iv_head, MainApplication.defaultHeadOptions);

        viewHolder.tv_group_name.setText(memberState.getMember().getName());
        // The tag is set on every bind, which also covers freshly inflated views that were not
        // tagged above.
        view.setTag(viewHolder);
        return view;
    }

    private class ViewHolder{
        ImageView iv_head;
        ImageView iv_admin_avatar;
        TextView tv_group_name;
    }
}
