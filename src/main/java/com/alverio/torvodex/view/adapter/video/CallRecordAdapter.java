/*
 * Lists call records with an avatar, a subject that gains highlighting when a search keyword is
 * set, a direction or missed icon, a repeat count and a relative start time. The adapter works on
 * the list passed in, not a copy. Clicks go to an optional listener with the position from bind
 * time. The nested ItemDecoration reserves and draws a 1px line under each row.
 */
package com.alverio.torvodex.view.adapter.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.entity.VideoRecord;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.meetinglib.MeetingSets;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordAdapter.ViewHolder> {

    /**
     * The caller's own list; changes to it must be followed by notify calls made elsewhere.
     */
    private List<VideoRecord> videoRecords;
    private ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;
    private Activity mContext;
    private String searchKeyWord;

    public CallRecordAdapter(Activity activity, List<VideoRecord> videoRecords) {
        this.mContext = activity;
        this.videoRecords = videoRecords;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        VideoRecord videoRecord = videoRecords.get(position);
        // A null record binds nothing, so a recycled holder keeps whatever it showed before.
        if(videoRecord == null){
            return;
        }
        boolean isP2P = videoRecord.isP2P();
        int defaultAvatarImg = isP2P ? R.drawable.icon_default_head : R.drawable.video_default;//头像默认图片

        //头像加载
        imageLoader.displayImage(videoRecord.getIcon(), holder.avatar, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultAvatarImg)
                .showImageOnFail(defaultAvatarImg)
                .showImageOnLoading(defaultAvatarImg)
                .displayer(new RoundedBitmapDisplayer(ThreadPools.cornerRadius))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build());


        int textColor;
        int resId = 0;
        // A record whose status equals UNLOADING is shown as missed in red. Any other record is
        // outgoing when the current person's jid equals the creator, and incoming otherwise.
        if(videoRecord.getStatus() == MeetingSets.MStatus.UNLOADING.getValue() ){//未加载是未接
            textColor = mContext.getResources().getColor(R.color.red);
            resId = R.drawable.ic_video_call_missed;
        } else {
            textColor = mContext.getResources().getColor(R.color.title_black);
            if(TextUtils.equals(MainApplication.currentPerson.getJid(), videoRecord.getCreator())){//自己创建的指呼
                resId = R.drawable.ic_video_call_out;
            } else{
                resId = R.drawable.ic_video_call_in;
            }
        }

        holder.flag.setImageResource(resId);
        String subject = videoRecord.getSubject();

        // Stored sort keys are used when present, and pinyin initials are computed from the
        // subject when they are empty. highlightMatch returns markup that Html.fromHtml renders
        // below.
        if(!TextUtils.isEmpty(searchKeyWord)){
            String sortKey1 = videoRecord.getSubjectSortKey1();
            String sortKey2 = videoRecord.getSubjectSortKey2();
            if(TextUtils.isEmpty(sortKey1)){
                sortKey1 = CommonUtils.getPinyinInitials(subject, "1");
            }
            if(TextUtils.isEmpty(sortKey2)){
                sortKey2 = CommonUtils.getPinyinInitials(subject, "0");
            }
            subject = CommonUtils.highlightMatch(subject,sortKey1, sortKey2, searchKeyWord);
        }

        holder.name.setTextColor(textColor);
        // The subject is parsed as HTML even without a search, so any markup characters in it are
        // interpreted.
        holder.name.setText(Html.fromHtml(subject));

        // The count only appears for more than one meeting, e.g. 3 meetings show "(3)"; the text
        // is still cleared and hidden otherwise because holders are reused.
        int count = videoRecord.getMeetingInfos().size();
        if(count > 1){//若记录超过1条,显示次数
            holder.count.setText("("+ count +")");
            holder.count.setTextColor(textColor);
            holder.count.setVisibility(View.VISIBLE);
        } else{
            holder.count.setText("");
            holder.count.setTextColor(textColor);
            holder.count.setVisibility(View.GONE);
        }

        //时间
        long milliseconds = videoRecord.getStartTime() * 1000L;
        Date date = new Date(milliseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        //今天
        int todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int todayYear = calendar.get(Calendar.YEAR);

        //昨天
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        int yesterdayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int yesterdayYear = calendar.get(Calendar.YEAR);

        //记录日期
        calendar.clear();
        calendar.setTime(date);
        int dateOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int dateYear = calendar.get(Calendar.YEAR);

        SimpleDateFormat simpleDate = new SimpleDateFormat("MM月dd日");
        String dateStr = "";
        // Today shows only the time, e.g. "14:05"; yesterday gets the yesterday prefix before the
        // time, and older records get a month-day date before the time.
        if (dateOfYear == todayOfYear && dateYear == todayYear) {
            dateStr = "";
        } else if (dateOfYear == yesterdayOfYear && dateYear == yesterdayYear) {
            dateStr = "昨天 ";
        } else {
            dateStr = simpleDate.format(date) + " ";
        }

        SimpleDateFormat timeDate = new SimpleDateFormat("HH:mm");
        String timeStr = timeDate.format(new Date(milliseconds));
        String content = dateStr + timeStr;
        holder.time.setTextColor(textColor);
        holder.time.setText(content);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Only affects rows bound afterwards; no refresh is triggered here.
     */
    public void setSearchKeyWord(String searchKeyWord) {
        this.searchKeyWord = searchKeyWord;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return videoRecords.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView name;
        public ImageView flag;
        public TextView time;
        public TextView count;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            avatar = (ImageView) itemView.findViewById(R.id.iv_record_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_record_name);
            flag = (ImageView) itemView.findViewById(R.id.iv_record_flag);
            time = (TextView) itemView.findViewById(R.id.tv_record_time);
            count = (TextView) itemView.findViewById(R.id.tv_record_count);
        }
    }

    /**
     * Each item gets a 1px bottom offset, and onDraw fills that gap with a line. The line is
     * indented by marginLeft except under the last visible child, which gets a line from the left
     * padding.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {

        private int marginLeft;
        private Paint mPaint;

        public ItemDecoration(Context context) {
            marginLeft = context.getResources().getDimensionPixelSize(R.dimen.recent_contacts_divider_margin);

            int color = context.getResources().getColor(R.color.line);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int startX = left+marginLeft;
                // The last attached child, not the last record in the adapter.
                if (i == childCount - 1) {
                    startX = startX - marginLeft;
                }

                // The line starts just below the child and its bottom margin, inside the 1px gap
                // from getItemOffsets.
                int startY = child.getBottom() + params.bottomMargin;
                c.drawRect(startX, startY, right, startY + 1, mPaint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 1);
        }
    }
}
