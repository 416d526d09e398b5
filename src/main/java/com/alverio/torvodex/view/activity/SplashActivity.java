/*
 * Five-page welcome pager with a row of dot indicators. Each page is a view inflated once with a
 * background from splashBgArray, and the adapter adds and removes those same view instances. A
 * page listener lights the dot for the selected page and tracks the current position. Only on the
 * last page are touches fed to a gesture detector, where a leftward fling of more than 100 pixels
 * records the first-start flag as false and opens LoginActivity. The ImageLoader singleton is also
 * initialized here with default settings.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.PrefsUtil;

/**
 * 欢迎页面
 */
public class SplashActivity extends Activity {

	private static final int SPLASH_LENGTH = 5;

	private ViewPager vpSplash;
	private LinearLayout llTips;

	private View[] splashViews;
	private LayoutInflater mInflater;

	private ImageView[] tips;

	private Activity mContext;

	private GestureDetector gestureDetector;
	/**
	 * The length of this array sets both the number of dots and the number of pages.
	 */
	private int[] splashBgArray = { R.drawable.splash_bg1,
			R.drawable.splash_bg2, R.drawable.splash_bg3, R.drawable.splash_bg4,
			R.drawable.splash_bg5 };

	/**
	 * Set from onPageScrolled to the leftmost visible page position; the touch listener compares
	 * it with 4, the last index of the five pages.
	 */
	private int currentPageIndex = 0;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		mContext = this;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mInflater = LayoutInflater.from(SplashActivity.this);
		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					// Keeps the last down event so onFling can use it when the framework passes a
					// null first event.
					MotionEvent downEvent;

					@Override
					public boolean onDown(MotionEvent e) {
						downEvent = e;
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e1 == null) {
							e1 = downEvent;
						}

						if (e1 == null || e2 == null) {
							return false;
						}

						float x1 = e2.getX() - e1.getX();
						float y1 = e2.getY() - e1.getY();

						// A negative x1 means the finger moved left: a down at x=500 and an up at
						// x=350 give -150, which opens login, while -80 does nothing. The vertical
						// distance is not checked.
						if (x1 < -100.0f) {
							PrefsUtil.putBoolean(mContext, "jkey_first_start_app", false, "star_prefsname");
							Intent intent = new Intent(SplashActivity.this,
									LoginActivity.class);
							startActivity(intent);
							CommonUtils.overrideSlideIn(mContext);
							finish();
							return true;
						}

						return false;
					}
				});
		initView();
	}

	 private void initView() {
	
	 vpSplash = (ViewPager) findViewById(R.id.vp_splash);
	
	 llTips = (LinearLayout) findViewById(R.id.ll_tips);
	 tips = new ImageView[splashBgArray.length];
	 for (int i = 0; i < tips.length; i++) {
	 ImageView imageView = new ImageView(this);
	 // These 10x10 params are replaced by the WRAP_CONTENT params given to addView below, so each
	 // dot takes its background's size with 10 px margins on each side.
	 ViewGroup.LayoutParams temp = new ViewGroup.LayoutParams(10, 10);
	 imageView.setLayoutParams(temp);
	 tips[i] = imageView;
	 // The pager opens on page 0, so only the first dot starts lit.
	 if (i == 0) {
	 tips[i].setBackgroundResource(R.drawable.splash_tip_on);
	 } else {
	 tips[i].setBackgroundResource(R.drawable.splash_tip_off);
	 }
	
	 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	 new ViewGroup.LayoutParams(
	 ViewGroup.LayoutParams.WRAP_CONTENT,
	 ViewGroup.LayoutParams.WRAP_CONTENT));
	 params.leftMargin = 10;
	 params.rightMargin = 10;
	 llTips.addView(imageView, params);
	 }
	
	 splashViews = new View[splashBgArray.length];
	 for (int m = 0; m < splashViews.length; m++) {
	 // Each page is inflated once with a null parent and reused every time the adapter adds it.
	 View view = mInflater.inflate(R.layout.splash_content, null);
	 splashViews[m] = view;
	 view.setBackgroundResource(splashBgArray[m]);
	
	 }
	
	 vpSplash.setAdapter(new SplashPagerAdapter());
	 vpSplash.addOnPageChangeListener(new OnPageChangeListener() {
	
	 @Override
	 public void onPageSelected(int vp_lenth) {
	 setImageBackground(vp_lenth);
	 }
	
	 @Override
	 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	 currentPageIndex = position;
	 }
	
	 @Override
	 public void onPageScrollStateChanged(int arg0) {
	
	 }
	 });
	 vpSplash.setOnTouchListener(new OnTouchListener() {
	
	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
	 // The hard-coded 4 has to match the last index of splashBgArray; on other pages the listener
	 // returns false and the pager handles the swipe as usual.
	 if (currentPageIndex == 4)
	 return gestureDetector.onTouchEvent(event);
	 else
	 return false;
	 }
	 });
	 vpSplash.setCurrentItem(0);
	 }

	/**
	 * 设置tip背景
	 * 
	 * @param vp_index
	 */
	private void setImageBackground(int vp_index) {
		// Lights only the dot at vp_index and turns every other dot off; an index out of range
		// leaves all dots off.
		for (int i = 0; i < tips.length; i++) {
			if (i == vp_index) {
				tips[i].setBackgroundResource(R.drawable.splash_tip_on);
			} else {
				tips[i].setBackgroundResource(R.drawable.splash_tip_off);
			}
		}
	}

	class SplashPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return splashViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view serves as its own key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Because getCount equals the array length, positions are always in range and the
			// modulo leaves them unchanged, for example 3 % 5 = 3.
			vpSplash.removeView(splashViews[position % splashViews.length]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			vpSplash.addView(splashViews[position % splashViews.length]);
			return splashViews[position % splashViews.length];

		}
	}

}
