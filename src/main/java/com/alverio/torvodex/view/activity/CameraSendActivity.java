/*
 * Previews one captured image and returns it to the calling screen in one of two modes, picked by
 * the IMAGE_TYPE extra. In workline mode the send button compresses the image and uploads it. When
 * mBaseHandler receives IMG_GET_URL, the local path, remote URL and folder name are wrapped into a
 * result for WorklineEditOrSendActivity. In any other mode the image goes straight back to
 * ChatActivity as the result, compressed unless the original checkbox is ticked. The ImageBean
 * passed in is the shared state: compression rewrites its path and Uri, and a successful upload
 * replaces its Uri with the returned URL.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ImageFileUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;

import java.io.File;
import java.io.IOException;

public class CameraSendActivity extends BaseActivity implements View.OnClickListener {

    
    
    /**
     * Intent extra key for the parcelable ImageBean to preview and send; onCreate reads it, and
     * when it is absent bean stays null.
     */
    public static final String IMAGE_DATA = "image_data";
    
    public static final String IMAGE_TYPE = "image_type";
    
    /**
     * Only WORKLINE is compared against the type extra, so CHAT, any other value or a missing
     * extra all take the chat path in onClick.
     */
    public static final String CHAT = "chat";
    
    public static final String WORKLINE = "workline";
    
    /**
     * Message code that mBaseHandler receives after a workline upload ends: with the bean when it
     * succeeds, without one when it fails. handleBaseMessage handles it.
     */
    public static final int IMG_GET_URL = 6;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageView displayImage;
    
    /**
     * Send-original option: when ticked in chat mode the bean is returned without compression; it
     * is hidden in workline mode.
     */
    private CheckBox isOri;
    
    /**
     * Image being sent; compression and the upload callback change it in place, so after a send it
     * may point at a compressed file or at a remote URL.
     */
    private ImageBean bean;
    
    private TextView sendBtn;
    
    private TextView cancelBtn;
    
    private String imageType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_send);
        init();
        Intent intent = getIntent();
        if (intent != null) {
            bean = (ImageBean) intent.getParcelableExtra(IMAGE_DATA);
            imageType = intent.getStringExtra(IMAGE_TYPE);
            // Workline mode relabels the send button and hides the original checkbox, since that
            // path tries compression whatever the checkbox says.
            if (imageType != null && TextUtils.equals(imageType, WORKLINE)) {
                sendBtn.setText(getString(R.string.img_camera_finish));
                isOri.setVisibility(View.GONE);
            }
        }
        // Passes an empty string rather than null to the loader when the bean has no Uri.
        if (bean != null) imageLoader.displayImage(bean.getImageUri() == null ? "" : bean.getImageUri().toString(),
                displayImage, MainApplication.loadFailedOptions);
        // Registered with MainApplication here and removed in onDestroy, so the two calls must
        // stay paired.
        MainApplication.addActivity(this);
    }
    
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case IMG_GET_URL:
                dismissProgressDialog();
                ImageBean imageBean = (ImageBean) msg.obj;
                if (imageBean != null) {
                    // imageBean is the same bean the upload callback updated, so getImagePath is
                    // the compressed local file when compression succeeded and getImageUri is the
                    // uploaded URL.
                    WorklineEditOrSendActivity.ImageViewBean bean = new WorklineEditOrSendActivity.ImageViewBean();
                    bean.setLocUri(imageBean.getImagePath());
                    bean.setUrl(imageBean.getImageUri().toString());
                    bean.setName(imageBean.getFolderName());
                    Bundle bundle = new Bundle();// 创建Bundle对象
                    Intent intent = new Intent(this, WorklineEditOrSendActivity.class);
                    // The result nests the view bean in a Bundle stored under "bundle", with the
                    // bean under "single_image_select"; the receiving screen must read both keys.
                    bundle.putSerializable("single_image_select", bean);
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    CommonUtils.overrideSlideLeft(mContext);
                } else {
                    mToast.show(getString(R.string.upload_fail));
                }
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }
    
    private void init() {
        isOri = (CheckBox) findViewById(R.id.activity_camera_send_check);
        sendBtn = (TextView) findViewById(R.id.activity_camera_send_send);
        cancelBtn = (TextView) findViewById(R.id.activity_camera_send_cancel);
        sendBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        displayImage = (ImageView) findViewById(R.id.activity_camera_send_image);
    }
    
    @Override
    public void onClick(View v) {
        // Repeated quick taps are dropped so that one tap cannot start two uploads or finish the
        // screen twice.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_camera_send_cancel:
                finish();
                CommonUtils.overrideSlideLeft(mContext);
                break;
            case R.id.activity_camera_send_send:
                if (TextUtils.equals(imageType, WORKLINE)) {
                    // The progress dialog is dismissed in the IMG_GET_URL case, which is sent when
                    // the upload ends, whether it succeeds or fails.
                    loadProgressDialog(getString(R.string.workline_imgs_uploading));
                    try {
                        // Compression failures are only logged; when no file comes back the bean
                        // keeps its original path and Uri.
                        File comFile = ImageFileUtil.compressImage(this, bean.getImagePath());
                        if (comFile != null) {
                            bean.setImagePath(comFile.getAbsolutePath());
                            bean.setImageUri(Uri.fromFile(comFile));
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // 压缩成功与否都上传图片
                        if (bean != null) {
                            // On success the returned URL replaces the local Uri. The bean then
                            // goes through mBaseHandler instead of the callback touching the UI.
                            // On failure the message goes without the bean.
                            FileUploader.uploadFile(GeneralManager.getFileServer(), bean.getImageUri().toString(),
                                    FileManager.DirType.workline, MainApplication.currentPerson.getProfileId() + "", -1, new FileUploader.UploadCallback() {
                                        @Override
                                        public void onResult(boolean success, String url, int code) {
                                            if (success) {
                                                bean.setImageUri(Uri.parse(url));
                                                Message msg = new Message();
                                                msg.what = IMG_GET_URL;
                                                msg.obj = bean;
                                                mBaseHandler.sendMessage(msg);
                                            } else {
                                                mBaseHandler.sendEmptyMessage(IMG_GET_URL);
                                            }
                                        }
                                    });
                        }
                        
                    }
                } else {
                    // Ticked: the untouched original bean is returned without compression.
                    if (isOri.isChecked()) {
                        if (bean == null) {
                            return;
                        }
                        {
                            Intent intent = new Intent(this, ChatActivity.class);
                            intent.putExtra("single_image_select", bean);
                            setResult(RESULT_OK, intent);
                            finish();
                            CommonUtils.overrideSlideLeft(mContext);
                        }
                    } else {
                        // 这里对图片进行压缩
                        try {
                            File comFile = ImageFileUtil.compressImage(this, bean.getImagePath());
                            if (comFile != null) {
                                bean.setImagePath(comFile.getAbsolutePath());
                                bean.setImageUri(Uri.fromFile(comFile));
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs in finally, so the chat screen gets the bean whether
                            // compression succeeded, returned null or threw; in the last two cases
                            // it carries the original image.
                            Intent intent = new Intent(this, ChatActivity.class);
                            intent.putExtra("single_image_select", bean);
                            setResult(RESULT_OK, intent);
                            finish();
                            CommonUtils.overrideSlideLeft(mContext);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats are ignored, so holding the back key triggers the navigation only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}
