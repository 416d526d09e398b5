/*
 * Backs an image picker grid in which, for the chat and workline display types, each cell shows a
 * checkbox and loads its image URI through the inherited imageLoader. Selection is kept in two
 * places: the ImageBean's own checked flag and the static SelectImageActivity.selectedImage map
 * keyed by image URI. A checkbox click sets checkedSize from the map's size, compares it with
 * maxCount, updates both stores, and posts either a "max reached" or a "refresh" message to the
 * handler supplied by the caller.
 */
package com.alverio.torvodex.view.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.view.activity.SelectImageActivity;
import com.alverio.torvodex.view.view.MyImageView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SelectImageAdapter extends ImageListAdapter implements View.OnClickListener {
	public final static int MAX_PIC_COUNT_FRIEND = 9;
	public final static int MAX_PIC_COUNT_CHAT = 9;
	private List<ImageBean> mImgs;
	/**
	 * Each inflated MyImageView writes its measured size here through its OnMeasureListener, so
	 * this one shared point holds the size of whichever cell was measured last.
	 */
	private Point mPoint = new Point(0, 0);// set the size of image in here

	private Handler handler;

	private int maxCount;
	/**
	 * Set from the selectedImage map's size at the start of every click, so it only reflects the
	 * map during onClick.
	 */
	private int checkedSize = 0;
	private int displayType;

	protected LayoutInflater mInflater;

	/**
	 * mDirPaths is the image list to show; handler receives the selection messages; maxCount caps
	 * how many images can be checked; displayType decides whether cells are bound at all.
	 */
	public SelectImageAdapter(Context context, List<ImageBean> mDirPaths, Handler handler, int maxCount, int displayType) {
		super(context);
		this.mImgs = mDirPaths;
		this.handler = handler;
		this.maxCount = maxCount;
		this.displayType = displayType;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mImgs.size();
	}

	@Override
	public Object getItem(int position) {
		// Position 0 yields null here, while getView still binds mImgs.get(0) for that cell.
		if (position == 0) {
			return null;
		}
		return mImgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_photo_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.select_photo_iv);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.select_photo_list_check);

			// The listener is attached only when a view is first inflated, so recycled views keep
			// the one they already have.
			viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置subview的id
		viewHolder.mImageView.setTag(position);

		// Only these two display types bind the checkbox and image; for any other type the
		// inflated or recycled view is returned as is.
		if ((displayType == SelectImageActivity.TYPE_CHAT) || (displayType == SelectImageActivity.TYPE_WORKLINE)) {
			ImageBean ib = mImgs.get(position);
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
			// The tag carries the bean so onClick can recover which image was toggled.
			viewHolder.mCheckBox.setTag(ib);
			viewHolder.mCheckBox.setOnClickListener(this);
			viewHolder.mCheckBox.setChecked(ib.isChecked());
			Uri imgUri = ib.getImageUri();
			if (imgUri != null) {
				String path = "";
				try {
					// The URI string is URL-decoded before loading, e.g. "%20" becomes a space; if
					// decoding throws, the exception is printed and the load still runs with
					// path's initial value.
					path = URLDecoder.decode(imgUri.toString(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				imageLoader.displayImage(path, viewHolder.mImageView, MainApplication.loadFailedOptions);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox mCheckBox;
	}

	@SuppressLint("NewApi")
	private void addAnimation(View view) {
		// Scale keyframes rise from 0.5 to 1.3 and settle back to 1.0, played on both axes
		// together in 150 ms to give a short pop.
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules), ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}

	public ArrayList<ImageBean> getSelectItems() {
		// Copies the map's values into a new list, so later changes to the list do not touch the
		// shared map.
		return new ArrayList<>(SelectImageActivity.selectedImage.values());
	}
	
	/*   返回已经选择图片个数*/
	public int getSelectedImgSize() {
		return SelectImageActivity.selectedImage.size();
	}
	
	public boolean isMaxSelected() {
		// True only on exact equality, e.g. maxCount 9 and 9 images already in the map.
		return checkedSize == maxCount;
	}

	@Override
	public void onClick(View v) {
		// By the time onClick runs the CheckBox has already toggled itself, so isChecked is the
		// new state the user asked for.
		CheckBox ck = (CheckBox) v;
		ImageBean ib = (ImageBean) ck.getTag();
		boolean isChecked = ck.isChecked();
		checkedSize = getSelectedImgSize();
		// Worked case: maxCount 9, the map holds 9, and the user checks a tenth image; the box is
		// unchecked again and only the MAX message is sent, so the map and bean stay unchanged.
		if (isMaxSelected() && isChecked) {
			ck.setChecked(false);
			handler.sendEmptyMessage(SelectImageActivity.HANDLER_IMG_SELECTED_MAX); // 已达到最大选择数
		} else {
			if (isChecked) {
				checkedSize++;
				// The animation and flag change run only when the bean was not already checked, so
				// a bean that is already marked does not pop again.
				if (!ib.isChecked()) {
					addAnimation(ck);
					ib.setChecked(isChecked);
					
				}
				// Keyed by URI, so checking the same image again replaces its entry instead of
				// adding a second one.
				SelectImageActivity.selectedImage.put(ib.getImageUri(), ib);

			} else {
				ib.setChecked(false);
				// Only a local count; the next click resets it from the map anyway.
				checkedSize--;
				SelectImageActivity.selectedImage.remove(ib.getImageUri());
			}
			handler.sendEmptyMessage(SelectImageActivity.HANDLER_IMG_SELECTED_REFRESH);// 选择数量已变化
		}
	}
}
