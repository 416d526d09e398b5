/*
 * Lets the user pick JPEG and PNG images from the device media store, grouped by parent folder,
 * then either hands them straight back to a chat screen or compresses and uploads them for the
 * workline screen before returning the uploaded URLs. onCreate reads the mode and limit, clears
 * the collections, builds the views and the static Handler, then scans the media store on a pool
 * thread, which posts HANDLER_SCAN_ALL back to show the grid. The Handler is the hub: the adapter,
 * the background tasks and the upload callback all post message codes to it. An upload runs in
 * three steps: goToSend compresses on a pool thread and posts IMG_UPLOAD_URL per image, the
 * Handler starts the upload, and each result posts IMG_GET_URL until successes plus failures equal
 * the selection count. The static handlerType and maxCount are also read by the static button-text
 * helpers.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ImageFileUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.adapter.SelectImageAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 选择相册图片
 *
 */
public class SelectImageActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SelectPhotoListActivity";
    /**
     * Static and set in onCreate, so getFinishButtonText reports the limit of the most recently
     * created instance; the default is 9.
     */
    private static int maxCount;
    private GridView photoScanGrid;
    private TextView previewBt;
    /**
     * Static so the static getFinishButtonText can read it; it is overwritten on every onCreate
     * that has an intent.
     */
    public static int handlerType = SelectImageActivity.TYPE_WORKLINE;
    public static final String SELECTED_IMAGES = "selected_images";
    public static final String IS_COMPRESS = "is_compress";
    public static final String TYPE_HANDLER = "type";
    /**
     * Values for Message.what handled in initViews; each code below picks one branch of the
     * Handler callback.
     */
    private static final int HANDLER_SCAN_ALL = 0;                                                      // 扫描所有
    public static final int HANDLER_SCAN_GROUP = 1;
    public static final int HANDLER_IMG_SELECTED_REFRESH = 2;
    public static final int HANDLER_IMG_SELECTED_MAX = 3;
    public static final int HANDLER_IMG_PAGER_CHECKED = 4;
    public static final int HANDLER_CLOSE_VIEW = 5;
    public static final int IMG_GET_URL = 6;
    public static final int IMG_UPLOAD_URL = 7;
    public static final int TYPE_WORKLINE = 0;// 选择图片用在工作圈
    public static final int TYPE_CHAT = 1;// 选择图片用在聊天
    public static final int TYPE_SELECT = 2;// 选择图片用在精品课程
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; formatSize compares the summed selection size against it,
     * and only in chat mode.
     */
    public static final int MAX_PIC_SEND_SIZE = 5 * 1024 * 1024;
    public static final Map<Uri, ImageBean> selectedImage = new HashMap<Uri, ImageBean>();
    /**
     * Two fixed decimals, e.g. 1536 bytes / 1024 gives "1.50".
     */
    public static final Format numFormat = new DecimalFormat("0.00");
    private SelectImageAdapter photoAdapter;
    /**
     * Insertion order matters: getImages puts the all-images entry first, then folders in the
     * order first met in the date-descending query, so subGroupOfImage yields the all-images group
     * at index 0.
     */
    private LinkedHashMap<String, List<ImageBean>> imgGruopMap = new LinkedHashMap<String, List<ImageBean>>();
    private TextView sendBt;
    private int selectedSize;
    /**
     * Images already attached on the calling screen; the adapter's limit is maxCount minus this,
     * e.g. 9 - 3 leaves 6 picks.
     */
    private int workline_imgnum = 0;
    private int index = 0;
    /**
     * One summary bean per group from subGroupOfImage; HANDLER_SCAN_GROUP indexes it with
     * msg.arg1.
     */
    private ArrayList<ImageBean> imgsIndex = new ArrayList<ImageBean>();
    /**
     * The same list instance is passed to the adapter, so clearing or refilling it and then
     * calling notifyDataSetChanged changes what the grid shows.
     */
    private List<ImageBean> currShowImgs = new ArrayList<ImageBean>();
    /**
     * Flat list in query order; each bean's position equals its index here, which
     * HANDLER_IMG_PAGER_CHECKED relies on.
     */
    private List<ImageBean> allImgs = new ArrayList<ImageBean>();
    private TextView photoGroupTitle;
    private TextView photoGroupTv;
    private ProgressDialog mProgressDialog;
    private boolean isOnBackSendView;
    private String photoPath;
    private int totalImgSize;
    private CheckBox picTransport;
    /**
     * Mirrors the original-picture checkbox and gates showImgSize.
     */
    private boolean isSendSourcePic;
    private long sendImgsSize;
    private String allImg;
    /**
     * Makes the over-size toast in formatSize appear at most once per instance.
     */
    private boolean isShowToast;
    /**
     * Collects one entry per successful upload and is returned to the caller in the result bundle.
     */
    ArrayList<WorklineEditOrSendActivity.ImageViewBean> imageViewBeenList = new ArrayList<WorklineEditOrSendActivity.ImageViewBean>();
    /**
     * Upload counters, reset at the start of each multi-image send and compared against the
     * selection size in IMG_GET_URL.
     */
    private int uploadOk = 0;
    private int uploadFail = 0;

    @SuppressLint("HandlerLeak")
    public static Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        ActivityHelper.initActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Chat mode is fixed at 9 images; other modes default to 9 and may be overridden by
            // the max_size extra.
            handlerType = intent.getIntExtra(TYPE_HANDLER, TYPE_WORKLINE);
            if (handlerType == TYPE_CHAT) {//聊天
                maxCount = 9;
            } else {//工作圈
                workline_imgnum = intent.getIntExtra("workline_imgnum", 0);
                maxCount = 9;
                if (intent.hasExtra("max_size")) {
                    maxCount = intent.getIntExtra("max_size", 0);
                }
                logger.info(maxCount);
            }
        }

        // Clearing first matters because selectedImage is static and would otherwise keep entries
        // from an earlier instance.
        clearImgs();
        // initViews must run before getImages because the scan task posts to mHandler when it
        // finishes.
        initViews();
        getImages();
        MainApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    @SuppressLint("HandlerLeak")
    private void initViews() {
        allImg = getText(R.string.all_imgs).toString();
        // The Handler is built on the thread running onCreate, so background tasks use it to get
        // back onto that thread before touching views.
        mHandler = new Handler(new Handler.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SCAN_ALL:
                        // The adapter is attached only now, after the worker thread has filled
                        // currShowImgs; the progress dialog was created in getImages before the
                        // task started.
                        mProgressDialog.dismiss();
                        photoScanGrid.setAdapter(photoAdapter);
                        // 默认选择全部照片
                        break;
                    // msg.arg1 picks a group summary; its folder name is the map key, and the
                    // all-images summary is keyed by allImg, so index 0 shows every image.
                    case HANDLER_SCAN_GROUP:
                        currShowImgs.clear();
                        index = msg.arg1;
                        ImageBean imageBean = imgsIndex.get(index);
                        currShowImgs.addAll(imgGruopMap.get(((ImageBean) imageBean).getFolderName()));
                        totalImgSize = currShowImgs.size();
                        photoGroupTitle.setText(imageBean.getFolderName());
                        int size = imgsIndex.size();
                        // Marks only the chosen summary as checked, e.g. index 2 sets the third
                        // true and all others false.
                        for (int i = 0; i < size; i++) {
                            ImageBean imageBean1 = imgsIndex.get(i);
                            if (i == index) {
                                imageBean1.setChecked(true);
                            } else {
                                imageBean1.setChecked(false);
                            }
                        }
                        photoAdapter.notifyDataSetChanged();
                        break;

                    case HANDLER_IMG_SELECTED_REFRESH:    // 所选图片变化时,刷新
                        selectedSize = photoAdapter.getSelectedImgSize();                     // 所选图片数量
                        sendBt.setText(getFinishButtonText(selectedSize));
                        previewBt.setText(getPreviewButtonText(selectedSize));
                        // Send and preview accept clicks only while at least one image is
                        // selected.
                        if (selectedSize == 0) {
                            previewBt.setClickable(false);
                            sendBt.setClickable(false);
                        } else {
                            previewBt.setClickable(true);
                            sendBt.setClickable(true);
                        }
                        showImgSize();
                        break;
                    case HANDLER_IMG_SELECTED_MAX:
                        String numText = "你最多只能选择" + maxCount + "张图片";
                        mToast.showToast(numText);
                        break;
                    // arg1 is an index into allImgs and a non-zero arg2 means checked.
                    case HANDLER_IMG_PAGER_CHECKED:
                        ImageBean imgBean1 = allImgs.get(msg.arg1);
                        imgBean1.setChecked((msg.arg2 != 0));
                        photoAdapter.notifyDataSetChanged();
                        showImgSize();
                        break;
                    case HANDLER_CLOSE_VIEW:
                        finish();
                        CommonUtils.overrideSlideLeft(mContext);
                        break;
                    case IMG_GET_URL:
                        // Only workline mode acts on upload results; total is the adapter's
                        // current selection size.
                        if (handlerType == TYPE_WORKLINE) {
                            List<ImageBean> imgentitys = photoAdapter.getSelectItems();
                            final ImageBean bean = (ImageBean) msg.obj;
                            final int total = imgentitys.size();
                            int count = uploadOk + uploadFail;
                            // Finishes once every started upload has reported, e.g. 3 selected
                            // with 2 successes and 1 failure reaches count 3 and returns the 2
                            // successful entries; if all fail the screen stays open with a toast.
                            if (count == total) {
                                dismissProgressDialog();
                                //附件应该都上传完成了， 关闭界面 - 如果成功的 为0个，则 提示失败
                                if (uploadOk > 0) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("imageviewbeenlist", imageViewBeenList);
                                    intent.putExtra("bundle", bundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    MainApplication.finishSelectImageScanActivities();
                                    CommonUtils.overrideSlideLeft(SelectImageActivity.this);
                                } else {
                                    mToast.showToast("上传图片失败，请检测网络状态");
                                }
                            }
                        }
                        break;
                    // The uploaded URI is the compressed file if compression succeeded, otherwise
                    // the original file.
                    case IMG_UPLOAD_URL: {
                        final ImageBean bean = (ImageBean) msg.obj;
                        if (bean != null) {
                            String uri = bean.getImageUri().toString();
                            FileUploader.uploadFile(GeneralManager.getFileServer(), uri, FileManager.DirType.workline, "" + MainApplication.currentPerson.getProfileId(), -1, new FileUploader.UploadCallback() {
                                @Override
                                public void onResult(boolean success, String url, int code) {
                                    Message msg = new Message();
                                    if (success) {
                                        uploadOk++;
                                        bean.setImageUri(Uri.parse(url));
                                        msg.obj = bean;
                                        if (bean != null) {
                                            WorklineEditOrSendActivity.ImageViewBean viewBean = new WorklineEditOrSendActivity.ImageViewBean();
                                            viewBean.setName(bean.getFolderName());
                                            viewBean.setUrl(bean.getImageUri().toString());
                                            viewBean.setLocUri(bean.getImagePath());
                                            imageViewBeenList.add(viewBean);
                                        }
                                    } else {
                                        uploadFail++;
                                    }
                                    msg.what = SelectImageActivity.IMG_GET_URL;
                                    mHandler.sendMessage(msg);
                                }
                            });
                        }
                        break;
                    }
                }
                return true;
            }
        });
        // The adapter receives the remaining capacity, not maxCount itself.
        photoAdapter = new SelectImageAdapter(this, currShowImgs, mHandler, maxCount - workline_imgnum, handlerType);
        sendBt = (TextView) findViewById(R.id.activity_select_photo_send);
        // Both buttons start unclickable until HANDLER_IMG_SELECTED_REFRESH sees a selection.
        sendBt.setClickable(false);
        sendBt.setText(getFinishButtonText(photoAdapter.getSelectedImgSize()));
        previewBt = (TextView) findViewById(R.id.activity_select_preview_bt);
        previewBt.setText(getPreviewButtonText(photoAdapter.getSelectedImgSize()));
        previewBt.setClickable(false);
        photoScanGrid = (GridView) findViewById(R.id.app_img_grid);
        photoGroupTv = (TextView) findViewById(R.id.photo_group_text);
        photoGroupTitle = (TextView) findViewById(R.id.activity_select_image_text);
        photoGroupTitle.setText(getString(R.string.all_imgs));
        totalImgSize = currShowImgs.size();
        picTransport = (CheckBox) findViewById(R.id.pic_transport_check);
        picTransport.setOnCheckedChangeListener(this);
    }

    /**
     * 点击
     *
     * @param v 被点击的控件
     */
    public void onClickHandler(View v) {
        // Ignores rapid repeat taps, so one tap cannot start two sends or two screens.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_select_cancel:
                MobclickAgent.onEvent(mContext, "SelectImageCancle");
                finish();
                CommonUtils.overrideSlideLeft(mContext);
                break;
            case R.id.activity_select_photo_send:                                     // 发送
                MobclickAgent.onEvent(mContext, "SelectImageSend");
                goToSend();
                break;
            case R.id.activity_select_preview_bt:                                     // 预览
                MobclickAgent.onEvent(mContext, "SelectImagePreview");
                goToPhotoScan();
                break;
            case R.id.photo_group_text:
                goToGroupScan();
                break;
        }
    }


    private void goToSend() {
        final ArrayList<ImageBean> selectedImgs = photoAdapter.getSelectItems();
        if (handlerType == TYPE_WORKLINE) {
            // The progress dialog is shown for every workline send, including the single-image
            // path below.
            loadProgressDialog(getString(R.string.workline_imgs_uploading), 300);
            // Single-pick mode returns the first selected local path under "data" without
            // compressing or uploading.
            if (maxCount == 1) {
                if (selectedImgs != null && selectedImgs.size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", selectedImgs.get(0).getImagePath());
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // 每次发送重新计数上传结果
                uploadOk = 0;
                uploadFail = 0;
                // Compression runs off the main thread; uploads are started from the Handler once
                // each image is posted.
                BackgroundTask task = new BackgroundTask() {
                    @Override
                    public void run() {
                        //需要压缩，并且传到文件服务器
                        if (selectedImgs != null && selectedImgs.size() > 0) {
                            for (ImageBean imageBean : selectedImgs) {
                                try {
                                    // Compresses unless the original-picture box is checked; if
                                    // compression returns null or throws, the original path is
                                    // kept.
                                    if (!picTransport.isChecked()) {
                                        File compressImage = ImageFileUtil.compressImage(SelectImageActivity.this, imageBean.getImagePath());
                                        if (compressImage != null) {
                                            imageBean.setImagePath(compressImage.getAbsolutePath());
                                            imageBean.setImageUri(Uri.fromFile(compressImage));
                                        }
                                    }
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Posting from finally means every selected image reaches the
                                    // upload step, even one whose compression failed.
                                    if (mHandler != null) {
                                        Message msg = new Message();
                                        msg.what = IMG_UPLOAD_URL;
                                        msg.obj = imageBean;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }
                };
                ThreadPools.executor.execute(task);
            }
        } else if (handlerType == TYPE_CHAT) {
            // Chat mode does no upload here; it returns the beans plus a compress flag that is the
            // inverse of the original-picture box.
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putParcelableArrayListExtra(SELECTED_IMAGES, selectedImgs);
            intent.putExtra(IS_COMPRESS, !(picTransport.isChecked()));
            setResult(RESULT_OK, intent);
            finish();
            CommonUtils.overrideSlideLeft(mContext);
        }
    }

    private void goToPhotoScan() {
        ArrayList<ImageBean> dataList = photoAdapter.getSelectItems();
        // Request code 32 is matched in onActivityResult to read back the compress choice made in
        // the preview screen.
        Intent intent = new Intent(SelectImageActivity.this, SelectImageScanActivity.class);
        intent.putParcelableArrayListExtra(SelectImageActivity.SELECTED_IMAGES, dataList);
        intent.putExtra("img_selected_total", selectedSize);
        intent.putExtra("type", handlerType);
        intent.putExtra(IS_COMPRESS, !(picTransport.isChecked()));
        startActivityForResult(intent, 32);
        CommonUtils.overrideSlideIn(mContext);
    }

    private void goToGroupScan() {
        Intent intent = new Intent(SelectImageActivity.this, SelectGroupActivity.class);
        intent.putParcelableArrayListExtra("SELECT_PIC_KEY", imgsIndex);
        // Started without a result, so nothing is read back from the group screen here.
        startActivity(intent);
        CommonUtils.overrideSlideIn(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Syncs the checkbox with the preview screen: a false or missing IS_COMPRESS extra checks
        // the original-picture box, true unchecks it.
        if (resultCode == RESULT_OK && requestCode == 32) {
            if (!data.getBooleanExtra(IS_COMPRESS, false)) {
                picTransport.setChecked(true);
            } else {
                picTransport.setChecked(false);
            }
        }
    }

    private void getImages() {
        // 判断SD卡是否可用
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            mToast.showToast("暂无外部存储");
            return;
        }
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
        // 获得图片
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;// 图片;EXTERNAL_CONTENT_URI
                ContentResolver mContentResolver = getContentResolver();
                // Only JPEG and PNG rows, newest modification first, so groups and the all list
                // keep that order.
                Cursor cursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{
                        "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                List<ImageBean> allImgArr = new ArrayList<ImageBean>();
                // Inserted before any folder so this group is first in the LinkedHashMap.
                imgGruopMap.put(allImg, allImgArr);// 放入全部
                int position = 0;
                while (cursor.moveToNext()) {

                    // 获得图片路径
                    File fileTmp = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

                    // 获得图片大小
                    int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    // SIZE is the file size in bytes; showImgSize later sums these.
                    long imgSize = cursor.getInt(sizeColumn);

                    // 获取所属文件夹
                    String parentFileName = fileTmp.getParentFile().getName();
                    Uri uri = Uri.fromFile(fileTmp);

                    ImageBean imageBean;

                    // 存入所有图片集合
                    if (!imgGruopMap.containsKey(parentFileName)) {// 文件夹所包含
                        List<ImageBean> parentImgSetList = new ArrayList<ImageBean>();
                        imageBean = new ImageBean(position, imgSize, uri, Uri.fromFile(fileTmp), fileTmp.getAbsolutePath(), parentFileName, 1, false);
                        parentImgSetList.add(imageBean);
                        imgGruopMap.put(parentFileName, parentImgSetList);
                    } else {
                        List<ImageBean> parentImgList = imgGruopMap.get(parentFileName);
                        imageBean = new ImageBean(position, imgSize, null, Uri.fromFile(fileTmp), fileTmp.getAbsolutePath(), parentFileName, 0, false);
                        parentImgList.add(imageBean);
                    }
                    // Position counts rows, so it equals the bean's index in allImgs.
                    position++;
                    allImgArr.add(imageBean);
                }
                cursor.close();
                // 显示全部图片
                currShowImgs.addAll(allImgArr);
                allImgs.addAll(allImgArr);
                // 获取图片名集合
                imgsIndex = subGroupOfImage(imgGruopMap);
                mHandler.sendEmptyMessage(HANDLER_SCAN_ALL);
            }
        };

        ThreadPools.executor.execute(task);
    }

    /**
     * Resets every collection, including the static selectedImage map shared across instances.
     */
    private void clearImgs() {
        allImgs.clear();
        selectedImage.clear();
        imgGruopMap.clear();
        currShowImgs.clear();
        imgsIndex.clear();
    }

    /**
     * 组装分组界面GridView的数据源,因为我们扫描手机的时候将图片信息放在HashMap中,所以需要遍历HashMap将数据组装成List
     */
    private ArrayList<ImageBean> subGroupOfImage(HashMap<String, List<ImageBean>> mGruopMap) {
        // getImages always inserts the all-images entry first, so this null return does not occur
        // from that caller.
        if (mGruopMap.size() == 0) {
            return null;
        }
        ArrayList<ImageBean> list = new ArrayList<ImageBean>();

        Iterator<Entry<String, List<ImageBean>>> it = mGruopMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, List<ImageBean>> entry = it.next();
            ImageBean mImageBean = new ImageBean();
            String key = entry.getKey();
            List<ImageBean> value = entry.getValue();
            mImageBean.setFolderName(key);
            int valuesSize = value.size();
            mImageBean.setImageCounts(value.size());
            // Groups with no images get no summary; only the all-images list can be empty, e.g.
            // when the query finds nothing.
            if (valuesSize > 0) {
                ImageBean imgBean = value.get(0);
                mImageBean.setTopImagePath(imgBean.getTopImagePath());// 获取该组的第一张图片
                list.add(mImageBean);
            }

        }
        // Checks the first summary, which is the all-images group, matching the initial title set
        // in initViews.
        if (list.size() > 0) {
            list.get(0).setChecked(true);
        }
        return list;
    }

    /**
     * E.g. workline with 3 selected gives "完成(3)", chat with 3 and maxCount 9 gives "发送(3/9)"; any
     * other type gives an empty string.
     */
    public static String getFinishButtonText(int num) {
        if (handlerType == TYPE_WORKLINE || handlerType == TYPE_SELECT) {//工作圈
            if (num == 0) {
                return "完成";
            } else {
                return "完成" + "(" + num + ")";
            }
        } else if (handlerType == TYPE_CHAT) {//聊天
            if (num == 0) {
                return "发送";
            } else {
                return "发送" + "(" + num + "/" + maxCount + ")";
            }
        }
        return "";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored before the id check so showImgSize sees the new state.
        isSendSourcePic = isChecked;
        switch (buttonView.getId()) {
            case R.id.pic_transport_check:
                Map<String, String> map = new HashMap<String, String>();
                if (isChecked) {
                    // Checking shows the current selection size; unchecking restores the plain
                    // label.
                    map.put("oper", "勾选");
                    showImgSize();
                } else {
                    map.put("oper", "取消勾选");
                    picTransport.setText(R.string.res_pic);
                }
                MobclickAgent.onEvent(mContext, "SelectImageOriginal", map);
                break;
        }
    }

    // 显示图片的大小
    private void showImgSize() {
        // Recomputed from scratch on each call; nothing changes unless the original-picture box is
        // checked.
        sendImgsSize = 0;
        if (isSendSourcePic) {
            List<ImageBean> selectList = photoAdapter.getSelectItems();
            for (ImageBean imageBean : selectList) {
                sendImgsSize += imageBean.getImgSize();
            }
            // A zero total, such as an empty selection, falls back to the plain label.
            if (sendImgsSize > 0) {
                picTransport.setText(formatSize(sendImgsSize));
            } else {
                picTransport.setText(R.string.res_pic);
            }
        }
    }

    private CharSequence formatSize(double size) {
        // The warning fires only in chat mode and only the first time the total passes 5 MiB.
        if (size > MAX_PIC_SEND_SIZE && handlerType == TYPE_CHAT) {
            if (!isShowToast) {
                isShowToast = true;
                mToast.showToast(getString(R.string.beyond_max_pic_send_size));
            }
        }
        String formatSize = getString(R.string.res_pic) + " ";
        // E.g. 512000 bytes gives "500.00K" and 1572864 bytes gives "1.50M".
        if (size < 1024 * 1024) {
            formatSize += numFormat.format(size / 1024) + "K";
        } else {
            formatSize += numFormat.format(size / (1024 * 1024)) + "M";
        }
        return formatSize;
    }

    /**
     * Returns the same label whatever the count.
     */
    public static String getPreviewButtonText(int num) {
        return "预览";
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Adds the slide-out animation after the base navigation handling.
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs default handling with the slide animation unless isOnBackSendView is set, in
        // which case it sends and clears the flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isOnBackSendView) {
                CommonUtils.overrideSlideLeft(mContext);
                return super.onKeyDown(keyCode, event);
            } else {
                goToSend();
                isOnBackSendView = false;
            }
        }
        // Any key other than back is consumed here and does not reach the default handling.
        return true;
    }
}
