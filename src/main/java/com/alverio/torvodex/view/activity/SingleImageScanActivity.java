/*
 * Full-screen viewer for one image whose URL arrives as an intent extra. The URL is URL-decoded
 * and loaded into a zoomable PhotoView through the shared ImageLoader. If loading fails, a
 * placeholder chosen by the optional "sex" extra is shown instead. A tap on the image or the back
 * key closes the screen with a slide-left transition, and the analytics session is paused and
 * resumed along with the activity.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SingleImageScanActivity extends Activity implements PhotoViewAttacher.OnViewTapListener {

	private PhotoView imageView;
	ImageLoader imageLoader;
	/**
	 * Callers must put the image URL under this extra key.
	 */
	public static String IMAGE_URL_DATA = "image_url_date";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_single_image_scan);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			CommonUtils.overrideSlideLeft(this);
		}
		imageLoader = ImageLoader.getInstance();
		String url = intent.getStringExtra(IMAGE_URL_DATA);
		
		// -2 is the default when the caller passes no "sex" extra; it selects the generic failure
		// image instead of a group icon style.
		final int sex = intent.getIntExtra("sex", -2);

		// A null or empty URL becomes "", so decode always gets a non-null string and the loader
		// gets an empty URI.
		if (TextUtils.isEmpty(url))
			url = "";

		try {
			// If decoding fails, the error is printed and the undecoded string is kept.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		imageView = (PhotoView) findViewById(R.id.activity_single_scan_image_view);
		// Phoyview使用
		imageView.setOnViewTapListener(this);
		imageLoader.displayImage(url, imageView, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Loading "" makes the loader show the image that the given options set for empty
				// URIs, which serves as the placeholder here.
				if(sex==-2){
					imageLoader.displayImage("", (ImageView)view, MainApplication.loadFailedOptions);
				}else{
					imageLoader.displayImage("",
							(ImageView) view,  CommonUtils.getGroupIconOptions(sex));
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			
					// A URI that does not start with "file:" is first passed through
					// normalizeFileUrl; if that gives a blank result, the same placeholder path as
					// on failure is used.
					if (!imageUri.startsWith("file:")) {
						imageUri = CommonUtils.normalizeFileUrl(imageUri);
						LogUtil.log("icon", imageUri);
					}
					if(CommonUtils.isBlank(imageUri)){
						imageLoader.displayImage("", (ImageView)view, sex==-2?MainApplication.loadFailedOptions:CommonUtils.getGroupIconOptions(sex));
						return ;
					}
					// The bitmap that just loaded is wrapped and used as the loading, failure and
					// empty-URI image of a second load of the normalized URI, so the picture stays
					// on screen while that load runs and also stays if it fails.
					BitmapDrawable drawable=new BitmapDrawable(MainApplication.getAppContext().getResources(), loadedImage);
					imageLoader.displayImage(imageUri == null ? "": imageUri, (ImageView) view, 
							 new DisplayImageOptions.Builder()
				             .showImageForEmptyUri(drawable)
				             .showImageOnFail(drawable)
				             .showImageOnLoading(drawable)
				             .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				             .cacheOnDisk(true).considerExifParams(true)
				             .build()
				             );

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			
			}});
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
		CommonUtils.overrideSlideLeft(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			CommonUtils.overrideSlideLeft(this);
		}
		return false;
	}
}
