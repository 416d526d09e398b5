/*
 * Adapter for the meeting video wall, where each tile is a MeetingItemView built with a shared
 * placeholder bitmap. Callers pass a position and the tile view to the update methods, which check
 * the position against videoItems. Each then posts the change (video frame, error state, mic
 * state, name, or hide) to a main-looper handler, so the methods can be called from any thread
 * while view work runs on the UI thread.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.meeting.VideoItem;
import com.alverio.torvodex.view.view.MeetingItemView;
import com.torvodex.coreum.meeting.video.VideoFrame;

import java.util.Vector;

import org.apache.log4j.Logger;

public class VideoWallAdapter extends BaseAdapter {
	private Logger logger = Logger.getLogger(VideoWallAdapter.class);
	/**
	 * Bound to the main looper, so every posted runnable runs on the UI thread.
	 */
	private Handler handler = new Handler(MainApplication.getAppContext().getMainLooper());
	/**
	 * Package-visible and replaced wholesale by setVideoItems.
	 */
	Vector<VideoItem> videoItems = new Vector<VideoItem>();
	private LayoutInflater inflater;
	private Context context;
	private RelativeLayout.LayoutParams params = null;
	private int width;
	private int height;
	private Bitmap bitmap;
	public VideoWallAdapter(Context context,Bitmap bitmap) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.bitmap = bitmap;
		// A quarter of the screen height after subtracting 66.01 dp; e.g. 1920 px height with
		// dpToPx giving 198 yields (1920 - 198) / 4 = 430 px.
		width = (MainApplication.screenHeight - DensityUtil.dpToPx(66.01f))/4;
		height = DensityUtil.dpToPx(82.33f);
		params = new RelativeLayout.LayoutParams(width, height);
	}
	@Override
	public int getCount() {
		return videoItems.size();
	}

	@Override
	public Object getItem(int position) {
		return videoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every call builds a new tile.
		MeetingItemView itemView = new MeetingItemView(context,bitmap);
		logger.info("meetinglog  getView  getAudioStatus getView position ==  " + position + ")(img_mic_status.show()=="+ itemView.img_mic_status.getVisibility());

		return itemView;
	}



	/**刷新视频数据*/
	public void updateItemByVideoFrame(int refreshItemPostion, View view, final VideoFrame rawFrame) {

		// Rejects only positions greater than the size; with 4 items, 5 is rejected and 4 passes.
		if(refreshItemPostion>videoItems.size()){
			logger.info("meetinglog  error：超出列表范围  refreshItemPostion == " + refreshItemPostion + ")(videoItems.size() == " + videoItems.size());
			return;
		}

			final MeetingItemView mtView = (MeetingItemView)view;

			// A null view is skipped silently; the frame is applied later on the UI thread.
			if(mtView!=null)
			{
				handler.post(new Runnable() {
					@Override
					public void run() {
						mtView.setVideoData(rawFrame);
					}
				});
			}


	}


	/**显示视频错误状态*/
	public void updateItemByErrorVideo(int refreshItemPostion,final View view,final boolean falg) {

		if(refreshItemPostion>videoItems.size()){
			logger.info("meetinglog  error：超出列表范围  refreshItemPostion == " + refreshItemPostion + ")(videoItems.size() == " + videoItems.size());
			return;
		}

		final MeetingItemView mtView = (MeetingItemView)view;

		if(mtView!=null)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					mtView.setErrorVideoData();

					// When falg is true, the GL background is also cleared after the error state
					// is set.
					if(falg){
						mtView.glClearBackColor();
					}
				}
			});
		}


	}


	/** 刷新麦克风状态 */
	public void updateItemByMicStatus(final int refreshItemPostion, View view, final boolean falg) {
		// Uses >=, so with 4 items position 4 is rejected as well.
		if(refreshItemPostion>=videoItems.size()){
			logger.info(" meetinglog error：超出列表范围  refreshItemPostion == " + refreshItemPostion + ")(videoItems.size() == " + videoItems.size());
			return;
		}
		final MeetingItemView mtView = (MeetingItemView)view;
		if(mtView!=null)
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This log line runs on the UI thread when the post executes, not when the update
				// is requested.
				logger.info("meetinglog   getAudioStatus 刷新麦克风 refreshItemPostion ==  " + refreshItemPostion + ")(falg == " + falg);
				mtView.setMicStatus(falg);
			}
		});


	}

	/**刷新用户名 */
	public void updateItemByName(int refreshItemPostion,View view, final String name)
	{
		if(refreshItemPostion>=videoItems.size()){
			logger.info(" meetinglog error：超出列表范围  refreshItemPostion == " + refreshItemPostion + ")(videoItems.size() == " + videoItems.size());
			return;
		}

		final MeetingItemView mtView = (MeetingItemView)view;

		if(mtView!=null)
		{
			logger.info("meetinglog   updateItemByName refreshItemPostion ==  " + refreshItemPostion + ")(name ==  "+ name);
			handler.post(new Runnable() {
				@Override
				public void run() {
					mtView.setName(name);
				}
			});
		}

	}
	
	public void setVideoItems(Vector<VideoItem> videoItems){
		// Swaps in the caller's vector without notifying, so the list only sees the new count
		// after notifyDataSetChanged.
		this.videoItems = videoItems;
	}
	
	public void clearVideoItems(){
		// Clears in place, which empties the caller's vector if one was set through setVideoItems.
		this.videoItems.clear();
	}
	
	/**隐藏当前Item*/
	public void hideItem(int refreshItemPostion,View view)
	{
		if(refreshItemPostion>videoItems.size()){
			logger.info(" meetinglog error：超出列表范围  refreshItemPostion == " + refreshItemPostion + ")(videoItems.size() == " + videoItems.size());
			return;
		}

		final MeetingItemView mtView = (MeetingItemView)view;

		if(mtView!=null)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Removes the tile's child views and then hides the tile, both on the UI
					// thread.
					mtView.removeAllViews();
					mtView.setVisibility(View.GONE);
				}
			});
		}

	}


}
