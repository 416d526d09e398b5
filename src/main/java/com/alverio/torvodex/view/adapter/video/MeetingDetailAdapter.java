/*
 * Builds a call-history list from MeetingInfo records, one row per meeting with a direction icon,
 * a day header, a start time and a status. Meetings in MStatus.UNLOADING get a red missed-call
 * label. The others get an outgoing or incoming icon, chosen by whether the current user created
 * the meeting, and a duration worked out from start and end times in seconds. The day header reads
 * the today or yesterday label, or the month and day otherwise. It is hidden when the previous row
 * falls on the same month and day, so consecutive meetings share one header.
 */
package com.alverio.torvodex.view.adapter.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.session.MeetingInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeetingDetailAdapter extends RecyclerView.Adapter<MeetingDetailAdapter.ViewHolder>{
    private Activity mContext;
    private List<MeetingInfo> meetingInfos;

    public MeetingDetailAdapter(Activity context, List<MeetingInfo> meetingInfos ) {
        this.mContext = context;
        this.meetingInfos = meetingInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_meeting_detail, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MeetingInfo meetingInfo = this.meetingInfos.get(position);
        if(meetingInfo==null)
            return;

        String status = null;
        int color = 0;
        int mipmap = 0;
        if(meetingInfo.getMstatus() == MeetingSets.MStatus.UNLOADING){
            status = "未接视频";
            color = mContext.getResources().getColor(R.color.red);
            mipmap = R.drawable.ic_video_call_missed;
        }else{
            color = mContext.getResources().getColor(R.color.title_black);
            // Outgoing when the current person's jid equals the meeting creator, incoming
            // otherwise.
            if(TextUtils.equals(MainApplication.currentPerson.getJid(),meetingInfo.getCreater()))
                mipmap = R.drawable.ic_video_call_out;
            else
                mipmap = R.drawable.ic_video_call_in;

            // Times are in seconds. For example, 3725 seconds gives hour 1, min 2 and sec 5, so
            // the status reads 1时2分5秒. Zero parts are left out, so a zero duration yields an empty
            // status.
            int seconds = meetingInfo.getEndTime()-meetingInfo.getStartTime();
            int hour = seconds/3600;
            int min = seconds%3600/60;
            int sec = seconds%60;

            status = (hour>0?hour+"时":"")+(min>0?min+"分":"")+(sec>0?sec+"秒":"");
        }

        holder.flag.setImageResource(mipmap);

        // Set back to visible first, because a recycled holder may have had its header hidden.
        holder.rlDate.setVisibility(View.VISIBLE);
        // The start time is in seconds, so it is widened to long milliseconds before building the
        // Date.
        Date meetingDate = new Date(meetingInfo.getStartTime()*1000l);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Day keys combine year and day of year as year*1000+day, which is unique because a day of
        // year never exceeds 366. Subtracting one day through Calendar rolls back into the
        // previous year on its first day.
        int today = calendar.get(Calendar.YEAR)*1000+calendar.get(Calendar.DAY_OF_YEAR);
        calendar.add(Calendar.DAY_OF_YEAR,-1);
        int yestoday = calendar.get(Calendar.YEAR)*1000+calendar.get(Calendar.DAY_OF_YEAR);
        calendar.clear();
        calendar.setTime(meetingDate);
        int date = calendar.get(Calendar.YEAR)*1000+calendar.get(Calendar.DAY_OF_YEAR);

        SimpleDateFormat formatter1 = new SimpleDateFormat("MM月dd日");
        String curentDate = formatter1.format(meetingDate);

        // The first row always keeps its header. Later rows hide it when the previous meeting
        // formats to the same month-day string.
        if (position>0){
            MeetingInfo preMeeting = this.meetingInfos.get(position - 1);
            Date preDate = new Date(preMeeting.getStartTime()*1000l);
            String preString = formatter1.format(preDate);

            if(curentDate.equals(preString))
                holder.rlDate.setVisibility(View.GONE);
        }

        String day = null;
        if(date ==today)
            day = "今天";
        else if(date == yestoday)
            day = "昨天";
        else
            day =formatter1.format(meetingDate);

        holder.date.setText(day);
        holder.date.setTextColor(color);

        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
        String timeStr = formatter2.format(meetingDate);
        holder.time.setText(timeStr);
        holder.time.setTextColor(color);
        holder.status.setText(status);
        holder.status.setTextColor(color);

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView date;
        public TextView time;
        public TextView status;
        public ImageView flag;
        public RelativeLayout rlDate;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.date = (TextView) itemView.findViewById(R.id.tv_meeting_detail_date);
            this.rlDate = (RelativeLayout) itemView.findViewById(R.id.rl_meeting_detail_date);
            this.flag = (ImageView) itemView.findViewById(R.id.iv_meeting_detail_flag);
            this.time = (TextView) itemView.findViewById(R.id.tv_meeting_detail_time);
            this.status = (TextView) itemView.findViewById(R.id.tv_meeting_detail_status);

        }
    }

    @Override
    public int getItemCount() {
        return this.meetingInfos.size();
    }
}
