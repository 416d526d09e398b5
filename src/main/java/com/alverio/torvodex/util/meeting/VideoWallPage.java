/*
 * Builds one page of the video wall: an inflated layout holding a grid view backed by a
 * VideoWallAdapter. setPagingItems stores the page's entries and sizes the grid as a single row
 * with one fixed-width cell per entry. It then rebuilds videoItems in the same order and hands
 * them to the adapter. A tap on a cell takes the item at that position, locks the main-video mode
 * and makes that camera the main video.
 */
package com.alverio.torvodex.util.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.MyGridView;
import com.alverio.torvodex.view.adapter.VideoWallAdapter;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.meetinglib.utils.VideoEntry;
import com.torvodex.meetinglib.video.VideoModuleDefault;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class VideoWallPage {


    private Logger logger = Logger.getLogger(VideoWallPage.class);

    private MyGridView gridView;

    private View view;

    private VideoWallAdapter adapter;

    //分页成员数据
    private Vector<VideoEntry> pagingItems = new Vector<VideoEntry>();

    private LinearLayout.LayoutParams layoutParams;
    //单元格宽度跟高度
    private int cellWidth = (MainApplication.screenHeight - DensityUtil.dpToPx(66.01f)) / 4;
    private int cellHeight = DensityUtil.dpToPx(82.33f);


    /**
     * Only setContext assigns this; the constructor's context serves just for inflation and the
     * adapter.
     */
    private Context context;

    /**
     * 务必保证和pagingItems 映射一致
     */
    private Vector<VideoItem> videoItems = new Vector<VideoItem>();

    public VideoWallPage(Context context, final SessionModuleDefault sessionModule,final VideoModuleDefault videoModule) {

        view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_meeting, null);
        gridView = (MyGridView) view.findViewById(R.id.gdv_video_wall);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes videoItems directly, which matches the cell only because
                // applyLayout fills the list in the same order it gives the adapter.
                VideoItem videoItem = videoItems.get(position);

                // A camera that MeetingHelper2.isRecentDuplicate flags is ignored, so the main
                // video is not set again.
                if (MeetingHelper2.isRecentDuplicate(videoItem.getCameraId())) {
                    return;
                }
                // The main-video mode is locked before the new main video is set.
                sessionModule.setMainVedioMode(MeetingSets.MainVideoMode.VMANAGER_LOCK);
                videoModule.setMainVideo(videoItem.getCameraId());
                Toast.makeText(MainApplication.appContext, MainApplication.appContext.getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
            }
        });

        // The adapter starts without items; applyLayout supplies them.
        adapter = new VideoWallAdapter(context, null);
        gridView.setAdapter(adapter);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public View getView() {
        return view;
    }

    public MyGridView getGridView() {
        return gridView;
    }

    public VideoWallAdapter getAdapter() {
        return adapter;
    }


    public void setPagingItems(Vector<VideoEntry> pagingItems) {
        this.pagingItems = pagingItems;
        this.applyLayout();
    }

    private void applyLayout() {

        // A null or empty list returns early, keeping the previous layout and items.
        if (pagingItems == null || pagingItems.size() <= 0) {
            return;
        }

        // 间距用dp
        layoutParams = new LinearLayout.LayoutParams(pagingItems.size() * cellWidth + DensityUtil.dpToPx((pagingItems.size() - 1) * 18.67f), LinearLayout.LayoutParams.MATCH_PARENT);
        // The grid width is n cells plus n - 1 gaps of 18.67 dp; with no stretching and n columns
        // all entries sit in one row. Example: 4 entries of 430 px and 56.01 dp of gaps at 3 px
        // per dp give 1720 + 168 = 1888 px.
        gridView.setLayoutParams(layoutParams);
        gridView.setColumnWidth(cellWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(pagingItems.size());

        //成员jid集合
        Set<String> uris = new HashSet<String>();
        // The field is cleared and refilled rather than replaced, so the click listener, which
        // reads it, sees the new entries.
        videoItems.clear();
        for (VideoEntry pagingItem : pagingItems) {
            VideoItem video = new VideoItem();
            video.setCameraId(pagingItem.getCamera());
            video.setNickname(pagingItem.getName());
            video.setJid(pagingItem.getJid());

            videoItems.add(video);
            uris.add(pagingItem.getJid());

        }
        adapter.setVideoItems(videoItems);

        adapter.notifyDataSetChanged();
    }

    public Vector<VideoItem> getVideoItems() {
        return videoItems;
    }

    @Override
    public String toString() {
        String content = "{";
        for (VideoEntry vi : pagingItems) {
            content += "(" + vi.getCamera() + ")";
        }
        return content + "}";
    }


}
