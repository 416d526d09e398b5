package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.meeting.YuvFrameRender;
import com.torvodex.coreum.meeting.video.VideoFrame;

/**
 * One tile of the meeting video wall: the member's video (drawn by a YuvFrameRender, the given
 * bitmap while there is no video), the member's name and a closed-microphone mark.
 */
public class MeetingItemView extends RelativeLayout {

	public ImageView img_mic_status;
	private final TextView tv_name;
	private final GLSurfaceView glSurfaceView;
	private final YuvFrameRender frameRender;

	public MeetingItemView(Context context, Bitmap bitmap) {
		super(context);
		glSurfaceView = new GLSurfaceView(context);
		glSurfaceView.setEGLContextClientVersion(2);
		frameRender = new YuvFrameRender(glSurfaceView, bitmap);
		addView(glSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tv_name = new TextView(context);
		tv_name.setTextColor(Color.WHITE);
		LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.addRule(ALIGN_PARENT_BOTTOM);
		nameParams.addRule(ALIGN_PARENT_LEFT);
		addView(tv_name, nameParams);

		img_mic_status = new ImageView(context);
		img_mic_status.setImageResource(R.drawable.bg_meeting_mic_close);
		img_mic_status.setVisibility(View.GONE);
		LayoutParams micParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		micParams.addRule(ALIGN_PARENT_BOTTOM);
		micParams.addRule(ALIGN_PARENT_RIGHT);
		addView(img_mic_status, micParams);
	}

	public void setVideoData(VideoFrame frame) {
		if (frame != null && frame.getData() != null) {
			frameRender.render(frame.getData(), frame.w, frame.h);
		}
	}

	/** No video from the member: the placeholder picture is shown again. */
	public void setErrorVideoData() {
		frameRender.clearBackColor();
	}

	public void glClearBackColor() {
		frameRender.clearBackColor();
	}

	/** open false shows the closed-microphone mark. */
	public void setMicStatus(boolean open) {
		img_mic_status.setVisibility(open ? View.GONE : View.VISIBLE);
	}

	public void setName(String name) {
		tv_name.setText(name);
	}
}
