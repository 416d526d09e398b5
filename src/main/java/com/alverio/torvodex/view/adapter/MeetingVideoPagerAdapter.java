/*
 * Pages through a vector of video-wall pages, each page supplying one prebuilt view that is
 * attached to the pager when instantiated and detached when destroyed. The view itself serves as
 * the page key, so isViewFromObject is an identity check.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alverio.torvodex.util.meeting.VideoWallPage;

import java.util.Vector;

/**视频会议视频墙pager adapter*/
public class MeetingVideoPagerAdapter extends PagerAdapter {

    private Vector<VideoWallPage> viewPagerItems;
    private Context context;
    private LayoutInflater inflater;

    public MeetingVideoPagerAdapter(Context context, Vector<VideoWallPage> videoWallPages){
        this.context = context;
        inflater = LayoutInflater.from(context);
        viewPagerItems = videoWallPages;
    }

    @Override
    public int getCount() {
        return viewPagerItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
       // getView is called twice here, and both calls must return the same view for the returned
       // key to match the attached child.
       container.addView(viewPagerItems.get(position).getView());
       return viewPagerItems.get(position).getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The passed object is the page view that was added, even if a different vector has
        // been set since.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Only swaps the backing vector; the pager picks up the new count after the caller invokes
     * notifyDataSetChanged.
     */
    public void setViews(Vector<VideoWallPage> videoWallPages) {
        viewPagerItems = videoWallPages;
    }
}
