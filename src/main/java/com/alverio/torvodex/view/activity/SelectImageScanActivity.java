/*
 * Shows a swipeable full-screen preview of the images passed in the "selected_images" extra, where
 * the user can tick or untick each one and choose whether to send originals. Each tick changes the
 * shared ImageBean, the static SelectImageActivity.selectedImage map, and the counter on the
 * finish button, then posts messages to SelectImageActivity.mHandler so the grid page stays in
 * step. On finish the ticked beans are gathered in list order. For the workline type they are
 * compressed on a pool thread and posted one by one. For the chat type they are bundled to
 * ChatActivity.handler. Back, a photo tap and the left nav button all finish with an "is_compress"
 * result.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ImageFileUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.adapter.ImagePagerAdapter;
import com.alverio.torvodex.view.view.HackyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SelectImageScanActivity extends BaseActivity implements ViewPager.OnPageChangeListener,CompoundButton.OnCheckedChangeListener,PhotoViewAttacher.OnViewTapListener
{
    /**viewPager*/
    private ViewPager mViewPager;

    /**
     * Denominator of the "n/total" title text, read from IMG_SELECTED_TOTAL_KEY.
     */
    private int totals;

    /**
     * Built over the same imageBeans list, so pages show the beans whose checked flags this
     * activity edits.
     */
    private ImagePagerAdapter imagePagerAdapter;

    private TextView finishButton;

    private TextView selectedTextView;

    private CheckBox photoCheckBox;
    
    /**选中的图片**/
    private ArrayList<ImageBean> selectedImgs = new ArrayList<ImageBean>();
    
    /**
     * Beans from the "selected_images" extra; pager positions index straight into this list, and
     * their isChecked flags are the selection state read on finish.
     */
    private List<ImageBean> imageBeans;
    
    public static final String IMG_SELECTED_TOTAL_KEY = "img_selected_total";

    /**
     * Running count of ticked images, started from the same extra as totals and moved by one per
     * toggle; it drives the finish button text and whether the button is clickable.
     */
    private int selectedSize;
    
    public static final String IMG_SELECTED_WORKLINE_IMGNUM = "workline_imgnum";
    
    /**
     * Read from the IMG_SELECTED_WORKLINE_IMGNUM extra, default 0.
     */
    private int workline_imgnum;
    
    /**
     * Either SelectImageActivity.TYPE_WORKLINE (the default when the extra is absent) or
     * TYPE_CHAT; it picks the finish path and whether the size toast may appear.
     */
    private int type;
    
    /**
     * True means send compressed copies; when false on entry, the original-picture box starts
     * ticked.
     */
    private boolean isCompress;
    
    private CheckBox picTransport;
    
    /**
     * Mirrors the last checked state reported to onCheckedChanged; showImgSize only sums sizes
     * while it is true.
     */
    private boolean isSendSourcePic;
    
    /**
     * Byte total of ticked images, reset to 0 by every showImgSize call.
     */
    private long sendImgsSize;
    
    /**
     * Once set, the over-size toast is not shown again for the life of this activity.
     */
    private boolean isShowToast;
    
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final int MAX_PIC_SEND_SIZE = 5 * 1024 * 1024 ;
    
    /** 格式化文件大小 */
    public static final Format numFormat = new DecimalFormat("0.00");
    
    public SelectImageScanActivity()
    {
    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before findViews looks up its views, so findViews has to run
        // after this call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scan_pager);
        ActivityHelper.init(this);
        Intent intent = getIntent();
        if(intent != null) {
            // type and isCompress must be read before findViews, because findViews uses isCompress
            // to set the original-picture box.
            type = intent.getIntExtra("type", SelectImageActivity.TYPE_WORKLINE);
            isCompress = intent.getBooleanExtra("is_compress", false);
        }
        findViews();
        MainApplication.addActivity(this);
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        MainApplication.removeActivity(this);
    }
    
    /**
     * 初始化view
     */
    private void findViews()
    {
        initBaseView();
        mViewPager = (HackyViewPager)findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(this);
        //初始化 imagePagerAdapter
        Intent intent = getIntent();
        // If the list is empty, the checkbox keeps its layout default until a page is selected.
        imageBeans = intent.getParcelableArrayListExtra("selected_images");
        totals = intent.getIntExtra(IMG_SELECTED_TOTAL_KEY, 0);
        selectedSize = intent.getIntExtra(IMG_SELECTED_TOTAL_KEY, 0);
        workline_imgnum = intent.getIntExtra(IMG_SELECTED_WORKLINE_IMGNUM, 0);
        // The adapter gets the same list instance, not a copy made here.
        imagePagerAdapter = new ImagePagerAdapter(imageBeans , SelectImageScanActivity.this);
        mViewPager.setAdapter(imagePagerAdapter);
        photoCheckBox = (CheckBox)findViewById(R.id.friends_photo_pager_check);
        // 初始化选择按钮状态
        
        if(imageBeans.size() > 0) {
            photoCheckBox.setChecked(imageBeans.get(0).isChecked());
        }
        finishButton = (TextView)findViewById(R.id.friends_photo_pager_finish);
        finishButton.setText(SelectImageActivity.getFinishButtonText(selectedSize));
        selectedTextView = (TextView)findViewById(R.id.common_title_middle_text);
        // getCurrentItem is 0 right after setAdapter, so the title starts at "1/total".
        selectedTextView.setText((mViewPager.getCurrentItem() + 1) + "/" + totals);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        picTransport = (CheckBox)findViewById(R.id.pic_transport_check);
        // The listener is attached before setChecked below, so ticking the box here runs
        // onCheckedChanged at once and fills in the size label.
        picTransport.setOnCheckedChangeListener(SelectImageScanActivity.this);
        if(!isCompress) {
            picTransport.setChecked(true);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // isSendSourcePic is set before the id check; only picTransport registers this listener in
        // this class.
        int id = buttonView.getId();
        isSendSourcePic = isChecked;
        if(id == R.id.pic_transport_check) {
            Map<String,String> map = new HashMap<String,String>();
            if(isChecked) {
                map.put("oper", "勾选");
                //获取总图片大小
                showImgSize();
            }else {
                map.put("oper", "取消勾选");
                // Unticking restores the plain label without the size.
                picTransport.setText(R.string.res_pic);
            }
            MobclickAgent.onEvent(mContext, "PreviewImageOriginal", map);
        }
    }
    
    /**
    * @Title: showImgSize
    * @Descripton: 计算图片大小
    */
    private void showImgSize() {
        // With isSendSourcePic false the label is left as it is, and only the total is cleared.
        sendImgsSize = 0;
        if(isSendSourcePic) {
            for(ImageBean img : imageBeans) {
                if(img.isChecked()) {
                    //计算总大小
                    sendImgsSize = sendImgsSize + img.getImgSize();
                }
            }
            // A total of 0 means nothing ticked or no sizes known, so the label falls back to the
            // plain text.
            if(sendImgsSize > 0) {
                picTransport.setText(formatSize(sendImgsSize));
            }else {
                picTransport.setText(R.string.res_pic);
            }
            
        }
    }
    
    /**
     * Any value above 5,242,880 bytes shows the toast, but only once and only for chat. Below 1
     * MiB the value is shown in K, otherwise in M. For example, 512,000 gives "500.00K" and
     * 1,572,864 gives "1.50M", both after the res_pic label and a space.
     */
    private CharSequence formatSize(double s) {
        if(s > MAX_PIC_SEND_SIZE) {
            // 超过最大图片发送大小（5M）时提示一次
            if(!isShowToast && type == SelectImageActivity.TYPE_CHAT) {
                isShowToast = true;
                ToastUtil.getInstance(mContext).showToast(getString(R.string.beyond_max_pic_send_size));
            }
        }
        String result = null;
        String head = getString(R.string.res_pic) + " ";
        if (s < 1024 *1024) {
            s = (s / 1024);
            result = numFormat.format(s);
            result = head + result + "K";
        } else {
            s = (s / (1024 * 1024));
            result = numFormat.format(s);
            result = head + result + "M";
        }

        return result;
    }
    

    
    /**
    * @Title: onClickHandler
    * @Descripton: 图片点击监听
    */
    public void onClickHandler(View view)
    {
        int id = view.getId();
        switch(id) {
            case R.id.friends_photo_pager_check:
                MobclickAgent.onEvent(mContext, "PreviewImageSelected");
                // The bean is looked up by pager position, so that position must match the index
                // in imageBeans.
                int currentItem = mViewPager.getCurrentItem();
                
                ImageBean imageBean = imageBeans.get(currentItem);
                // The box already shows its new state here, so this value is what the user just
                // chose.
                boolean isChecked = photoCheckBox.isChecked();
                imageBean.setChecked(isChecked);
                // Called after setChecked so the new tick is counted in the size label.
                showImgSize();
                if(isChecked) {
                    selectedSize = selectedSize + 1;
                    //添加选中图片
                    SelectImageActivity.selectedImage.put(imageBean.getImageUri(), imageBean);
                }else {
                    selectedSize = selectedSize - 1;
                    SelectImageActivity.selectedImage.remove(imageBean.getImageUri());
                }
                // 更新上部分的文字以及下部分文字
                selectedTextView.setText((currentItem + 1) + "/" + totals);
                // With zero ticked images the finish button stops taking clicks.
                finishButton.setClickable(selectedSize == 0 ? false : true);
                finishButton.setText(SelectImageActivity.getFinishButtonText(selectedSize));
                //通知 选择页面改变状态
                Message msg = Message.obtain();
                // arg1 is the bean's own index, not the pager position, so the grid page can find
                // its cell. arg2 carries the tick as 1 or 0.
                msg.arg1 = imageBean.getIndex();
                msg.arg2 = isChecked ? 1 : 0;
                msg.what = SelectImageActivity.HANDLER_IMG_PAGER_CHECKED;
                SelectImageActivity.mHandler.sendMessage(msg);
                //通知动态图片view ui改变
                SelectImageActivity.mHandler.sendEmptyMessage(SelectImageActivity.HANDLER_IMG_SELECTED_REFRESH);
                break;
            case R.id.friends_photo_pager_finish:
                MobclickAgent.onEvent(mContext, "PreviewImageSend");
                // Rebuilt on every finish so a second press does not add duplicates.
                selectedImgs.clear();
                for(ImageBean img : imageBeans) {
                    if(img.isChecked()) {
                        selectedImgs.add(img);
                    }
                }

                if(type == SelectImageActivity.TYPE_WORKLINE) {
                    // 0 微圈 , 1 聊天。
                    //后台压缩 选中图片
                    //显示加载提示
                    loadProgressDialog(getString(R.string.workline_imgs_uploading));
                    //后台压缩图片
                    BackgroundTask task = new BackgroundTask() {
                        @Override
                        public void run() {
                            
                            // Runs on the ThreadPools executor. The finally block sends IMG_UPLOAD_URL
                            // for every selected image, even when compression throws or returns
                            // null. In that case the image keeps its original path and URI, and
                            // the receiver still gets one message per image.
                            if(selectedImgs != null && selectedImgs.size() > 0) {
                                for(ImageBean imgBean : selectedImgs) {
                                    try {
                                        // A ticked original-picture box skips compression, and
                                        // each bean is sent with its first path.
                                        if(!picTransport.isChecked()) {
                                            File file = ImageFileUtil.compressImage(SelectImageScanActivity.this, imgBean.getImagePath());
                                            // A null result leaves the path and URI unchanged.
                                            if(file != null) {
                                                imgBean.setImagePath(file.getAbsolutePath());
                                                imgBean.setImageUri(Uri.fromFile(file));
                                            }
                                        }
                                        
                                    }
                                    catch(OutOfMemoryError e) {
                                        e.printStackTrace();
                                    }
                                    catch(IOException e) {
                                        e.printStackTrace();
                                    }
                                    finally {
                                        //通知界面上传文件
                                        if(SelectImageActivity.mHandler != null) {
                                            Message msg = new Message();
                                            msg.what = SelectImageActivity.IMG_UPLOAD_URL;
                                            msg.obj = imgBean;

                                            SelectImageActivity.mHandler.sendMessage(msg);
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // After this call the method returns at once. This activity is not closed on
                    // this path, and results arrive at mHandler as IMG_UPLOAD_URL messages.
                    ThreadPools.executor.execute(task);
                }else if(type == SelectImageActivity.TYPE_CHAT) {
                    //通知聊天 发送页面消息
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selected_images", selectedImgs);
                    // Read at send time, so the box state at the moment of finish wins over the
                    // value from the intent.
                    isCompress = !picTransport.isChecked();
                    bundle.putBoolean("is_compress", isCompress);
                    if(ChatActivity.handler != null) {
                        Message chatMsg = new Message();
                        // The chat handler reads the list and flag from the message's data bundle
                        // under the same keys as the intent extras.
                        chatMsg.what = 13;
                        chatMsg.setData(bundle);
                        ChatActivity.handler.sendMessage(chatMsg);
                    }
                    //关闭选择页面
                    if(SelectImageActivity.mHandler != null) {
                        Message closeMsg = new Message();
                        closeMsg.what = SelectImageActivity.HANDLER_CLOSE_VIEW;
                        SelectImageActivity.mHandler.sendMessage(closeMsg);
                    }
                    finish();
                    CommonUtils.refreshPersonNames(mContext);
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    
    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset,
                               int positionOffsetPixels)
    {
    
    }

    @Override
    public void onPageSelected(int position)
    {
        //更新选择文字，和 选择check box 状态
        selectedTextView.setText((position + 1) + "/" + totals);
        // Setting photoCheckBox does not call onCheckedChanged, because only picTransport has that
        // listener, so no size change or analytics event comes from paging.
        ImageBean imageBean = imageBeans.get(position);
        boolean isChecked = imageBean.isChecked();
        photoCheckBox.setChecked(isChecked);
    }

    @Override
    public void onViewTap(View view,
                          float x,
                          float y)
    {
        // Same result as HandleLeftNavBtn: "is_compress" is the opposite of the original-picture
        // box.
        Intent intent = new Intent();
        intent.putExtra("is_compress", !picTransport.isChecked());
        setResult(Activity.RESULT_OK,intent);
        finish();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    protected void HandleLeftNavBtn()
    {
        Intent intent = new Intent();
        intent.putExtra("is_compress", !picTransport.isChecked());
        setResult(Activity.RESULT_OK,intent);
        finish();
        CommonUtils.refreshPersonNames(mContext);
    }
    
    /**
     * Returns false for every key. Only a first, non-repeated back press is routed to
     * HandleLeftNavBtn, so a held key does not run it again.
     */
    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.HandleLeftNavBtn();
        }
        return false;
    }

}
