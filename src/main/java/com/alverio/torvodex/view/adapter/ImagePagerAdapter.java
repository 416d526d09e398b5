package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alverio.torvodex.callback.StringCallback;
import com.alverio.torvodex.entity.ImageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable full-screen pictures, one page per image address (a URL or a local path). A tap goes to
 * the context when it is a PhotoViewAttacher.OnViewTapListener; a long press hands the page's
 * address to the StringCallback, when one is given.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> uris = new ArrayList<String>();
	private StringCallback longClickCallback;

	public ImagePagerAdapter(String[] uriArr, Context context) {
		this.context = context;
		if (uriArr != null) {
			for (String uri : uriArr) {
				uris.add(uri);
			}
		}
	}

	public ImagePagerAdapter(String[] uriArr, Context context, StringCallback longClickCallback) {
		this(uriArr, context);
		this.longClickCallback = longClickCallback;
	}

	public ImagePagerAdapter(List<ImageBean> imageBeans, Context context) {
		this.context = context;
		if (imageBeans != null) {
			for (ImageBean bean : imageBeans) {
				uris.add(bean.getImagePath());
			}
		}
	}

	@Override
	public int getCount() {
		return uris.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** A plain file path becomes a file:// address for the image loader. */
	private static String loadable(String uri) {
		if (uri != null && uri.startsWith("/")) {
			return "file://" + uri;
		}
		return uri;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		PhotoView photoView = new PhotoView(context);
		if (context instanceof PhotoViewAttacher.OnViewTapListener) {
			photoView.setOnViewTapListener((PhotoViewAttacher.OnViewTapListener) context);
		}
		if (longClickCallback != null) {
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					longClickCallback.onCallBack(uris.get(position));
					return true;
				}
			});
		}
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(loadable(uris.get(position)), photoView);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
