/*
 * Shows image URIs from the starting intent in a swipeable pager, with the title as
 * position/total, and deletes the current image when the right nav button is pressed. index holds
 * the 1-based position and is kept in step by onPageSelected; a delete rebuilds the array without
 * that entry and sets a new adapter. Leaving returns the remaining array, or null after the last
 * image was deleted, under "uriarr" in the bundle extra "bundle".
 */
package com.alverio.torvodex.view.activity.workline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.ImagePagerAdapter;
import com.alverio.torvodex.view.view.HackyViewPager;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WorklineImageScanActivity extends BaseActivity implements

        ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener {
    public static final String IMG_KEY = "posterImgs";
    public static final String SECLEC_INDEX = "index";

    private String[] uriArr;
    private ViewPager mViewPager;
    private ImagePagerAdapter ppa;
    /**
     * 1-based position of the shown image, used for the title and for deletion.
     */
    int index = 0;;
    private int totalNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_gallery_workline);
        MainApplication.addActivity(this);
        initBaseView();
        showRightNavaBtn(R.drawable.workline_delete_img);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        ActivityHelper.init(this);
        initView();
        initData();
    }

    public void initData() {
        Bundle bundle = getIntent().getExtras();
        index = bundle.getInt(SECLEC_INDEX);
        // The extra is 0-based: index 0 becomes 1, giving the title "1/n" and pager item 0.
        index++;
        uriArr = bundle.getStringArray(IMG_KEY);
        if (uriArr != null) {
            totalNum = uriArr.length;
            titleText.setText(index + "/" + totalNum);
            ppa = new ImagePagerAdapter(uriArr, this);
            mViewPager = (HackyViewPager) findViewById(R.id.img_scan_view_pager);
            mViewPager.setAdapter(ppa);
            mViewPager.setCurrentItem(index - 1);
            mViewPager.setOnPageChangeListener(this);
        }

    }

    @Override
    public void HandleRightNavBtn() {

        try {
            // Presses that isDoubleClick reports are ignored.
            if (!CommonUtils.isDoubleClick()) {

                // Deleting the first image keeps index 1, so the next image takes its place on
                // screen.
                if (index == 1) {
                    if (uriArr.length == 1) {
                        // 删除了最后一张图片，直接返回
                        uriArr = null;
                        HandleLeftNavBtn();
                        return;
                    }
                    uriArr = initUriArr(index);
                    ppa = new ImagePagerAdapter(uriArr, WorklineImageScanActivity.this);
                    mViewPager.setAdapter(ppa);
                    mViewPager.setCurrentItem(index - 1);
                    titleText.setText(index + "/" + uriArr.length);
                } else {
                    // Deleting at a later position shows the image before it: with 3 images and
                    // index 3, the array shrinks to 2, index becomes 2, pager item 1 is shown and
                    // the title reads "2/2".
                    uriArr = initUriArr(index);
                    ppa = new ImagePagerAdapter(uriArr, WorklineImageScanActivity.this);
                    mViewPager.setAdapter(ppa);
                    index--;
                    mViewPager.setCurrentItem(index - 1);
                    titleText.setText(index + "/" + uriArr.length);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The parameter is 1-based and hides the field. Entries before it keep their slot and later
     * ones move down one: [a, b, c] with index 2 gives [a, c]. The result is also stored in the
     * field.
     */
    public String[] initUriArr(int index) {

        String[] s = new String[uriArr.length - 1];
        if (uriArr != null && uriArr.length > 0) {
            for (int i = 0; i < uriArr.length; i++) {
                if (i != index - 1) {
                    if (i < index - 1) {
                        s[i] = uriArr[i];
                    } else {
                        s[i - 1] = uriArr[i];
                    }
                }
            }
            uriArr = s;
        }
        return uriArr;
    }

    public void initView() {
        mViewPager = (HackyViewPager) findViewById(R.id.img_scan_view_pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Pager positions are 0-based; the title and deletion use 1-based.
        index = arg0 + 1;
        titleText.setText(index + "/" + uriArr.length);
    }

    @Override
    public void onViewTap(View view, float x, float y) {

    }

    @Override
    public void HandleLeftNavBtn() {
        Intent data = new Intent();

        Bundle bundle = new Bundle();
        // A String array is Serializable, so the whole array goes into the bundle as one value.
        bundle.putSerializable("uriarr", uriArr);
        data.putExtra("bundle", bundle);

        setResult(RESULT_OK, data);
        finish();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}
