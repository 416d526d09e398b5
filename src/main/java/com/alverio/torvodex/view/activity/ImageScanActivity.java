/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching intent, with
 * either dot markers or an "n/total" counter for the current page. A save button copies the
 * current image's disk-cache file into the app's storage folder on a background pool. When the
 * activity's StringCallback fires, it opens a share dialog and starts a background QR decode of
 * the current image. A handler message adds a third dialog entry if a code was found, and that
 * entry routes the decoded text by its prefix to profile, organisation, group, web or plain-text
 * screens. The background decode and the UI thread share the isQR and result fields, and imageUrl
 * is shared between the dialog actions.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.barcode.source.QrDecoder;
import com.alverio.torvodex.callback.StringCallback;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.adapter.ImagePagerAdapter;
import com.alverio.torvodex.view.dialog.ImageShareDialog;
import com.alverio.torvodex.view.view.HackyViewPager;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity is handed to ImagePagerAdapter as both the StringCallback and the tap listener, so
 * single taps and callbacks from the pages arrive here.
 */
public class ImageScanActivity extends BaseActivity implements ViewPager.OnPageChangeListener,StringCallback,PhotoViewAttacher.OnViewTapListener{
    public static final String SECLEC_INDEX = "index";
    public static final String DISPALY_TYPE = "display_type";
    /**
     * Values of the DISPALY_TYPE extra: CHAT_TYPE shows a text counter and FRIEND_TYPE shows
     * radio-button dots.
     */
    public static final int CHAT_TYPE = 1;
    public static final int FRIEND_TYPE = 0;
    public static final String IMG_KEY = "posterImgs";
    private ViewPager mViewPager;
    private ImagePagerAdapter ppa;
    /**
     * Image URLs, possibly CDATA-wrapped, indexed by ViewPager position. totalNum caches the
     * array's length.
     */
    private String[] uriArr;
    private RadioGroup radioGroup = null;
    private TextView saveBtn;
    private TextView pageText;
    private int type;
    private int totalNum;
    /**
     * Written by decodeImage on the AsyncTask thread and read on the UI thread by
     * QrAsyncTask.onPostExecute and handleBaseMessage. result holds the decoded code that goIntent
     * reads.
     */
    private boolean isQR;
    private com.google.zxing.Result result;

    private ImageShareDialog imageShareDialog;
    private ArrayAdapter<String> btnAdapter;
    /**
     * URL of the page that was current when the share dialog opened. saveImage overwrites it with
     * its unwrapped, normalised form.
     */
    private String imageUrl;
    private File imageFile;
    /**
     * Local database lookup for a "Profile" QR code, used as the fallback when the remote profile
     * request returns nothing.
     */
    PersonInfo searchPerson;
    private GoogleApiClient client;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_gallery);
        ActivityHelper.init(this);
        // The extras are read without a null check, so the activity expects to be started with
        // IMG_KEY and, usually, SECLEC_INDEX and DISPALY_TYPE.
        Bundle extra = getIntent().getExtras();
        uriArr = extra.getStringArray(IMG_KEY);
        int selected = extra.getInt(SECLEC_INDEX);
        type= extra.getInt(DISPALY_TYPE);
        if (uriArr !=null ){
            // If IMG_KEY is missing, totalNum stays 0.
            totalNum = uriArr.length;
        }
        ppa = new ImagePagerAdapter(uriArr,this,this);
        mViewPager =  (HackyViewPager) findViewById(R.id.img_scan_view_pager);
        mViewPager.setAdapter(ppa);
        mViewPager.setCurrentItem(selected);
        mViewPager.addOnPageChangeListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.app_intro_gallery_mark);
        saveBtn= (TextView)findViewById(R.id.pic_gallery_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDoubleClick drops rapid repeat taps, so a double tap does not queue two
                // copies.
                if(!CommonUtils.isDoubleClick()) {
                    ImageLoader myImageLoader = ImageLoader.getInstance();
                    // Array entries may carry CDATA wrapping and non-normalised file URLs. Both
                    // are removed so the string matches the key the image loader used for its disk
                    // cache.
                    String path = CommonUtils.unwrapCData(uriArr[mViewPager.getCurrentItem()]);
                    path=CommonUtils.normalizeFileUrl(path);
                    // findInCache returns null when the image has not been cached yet, and the
                    // click then does nothing and shows no message.
                    final  File file = DiskCacheUtils.findInCache(path, myImageLoader.getDiskCache());
                    if(file!=null) {
                        String oriFileStr = file.getAbsolutePath();
                        if (!TextUtils.isEmpty(oriFileStr)) {
                            final File oriFile = new File(oriFileStr);
                            final StorageManager fileUtils = StorageManager.getInstance();
                            // The generator is seeded with the current time and nextLong can be
                            // negative, so file names look like "-4821…jpg" or "7310…jpg".
                            Random random = new Random(Calendar.getInstance().getTimeInMillis());
                            File folderFile = new File(fileUtils.getRootPath() + "/star/images/");
                            folderFile.mkdirs();
                            // mkdirs above has no effect when the folder already exists, and it
                            // creates the missing parent folders otherwise.
                            final String newFilePath = folderFile.getAbsolutePath() + "/" + random.nextLong() + ".jpg";

                            BackgroundTask task = new BackgroundTask() {
                                @Override
                                public void run() {
                                    fileUtils.copyFile(oriFile.getAbsolutePath(), newFilePath);
                                }
                            };
                            // The copy runs on the shared thread pool, and the toast below appears
                            // as soon as it is queued, not when the copy has finished.
                            ThreadPools.executor.execute(task);
                            mToast.show("保存图片至" + newFilePath);
                        } else {
                            mToast.show("保存图片失败，没有找到该文件！");
                        }
                    }
                }
            }
        });
        pageText = (TextView)findViewById(R.id.chat_image_mark);
        if (type == FRIEND_TYPE){
            radioGroup.setVisibility(View.VISIBLE);
            pageText.setVisibility(View.GONE);
            // Each button's id equals its page index, so RadioGroup.check(index) highlights the
            // dot for that page.
            for (int i = 0; i < uriArr.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setId(i);
                radioButton.setButtonDrawable(R.drawable.adv_gallery_mark_selector);
                radioButton.setClickable(false);
                radioGroup.addView(radioButton);
            }
            // The modulo keeps the id inside the button range. For example, with 5 images and
            // selected 7, dot 2 is checked.
            radioGroup.check(selected % uriArr.length);
        } else if (type == CHAT_TYPE){
            radioGroup.setVisibility(View.GONE);
            pageText.setVisibility(View.VISIBLE);
            // The addition runs before the string concatenation, so selected 2 with totalNum 5
            // shows "3/5".
            pageText.setText(selected+1+"/"+totalNum);
        }

        MainApplication.addActivity(this);

        // The client is built here but only connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }
    public void onPageScrollStateChanged(int arg0) {}
    public void onPageScrolled(int arg0, float arg1, int arg2) {}
    /**
     * Keeps the dot or the counter in step with the page shown, using the same rules as onCreate.
     */
    public void onPageSelected(int position) {
        if (type == FRIEND_TYPE){
            radioGroup.check(position % uriArr.length);
        } else {
            pageText.setText(position+1+"/"+totalNum);
        }

    }

    /**
     * Loads the full bitmap through the content resolver. On any exception it logs the message and
     * the URI, then returns null.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            return bitmap;
        } catch (Exception e) {
            LogUtil.error("[Android]", e.getMessage());
            LogUtil.error("[Android]", "目录为：" + uri);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        // The base class handles its own messages first, then this switch handles the activity's
        // own codes.
        super.handleBaseMessage(msg);
        switch (msg.what) {
            // QR code found in the current image
            case 4216:
                if (isQR) {
                    btnAdapter.add("识别图中二维码");
                }
                btnAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public void onViewTap(View view, float x, float y) {
        // A single tap on a picture closes the gallery, and the transition is overridden right
        // after finish() so the slide-left animation is used.
        finish();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press is handled. The method always returns false,
        // which leaves the key event unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    public void onCallBack(String url) {
        // The url argument is ignored, and the current page's entry is used instead.
        imageUrl = uriArr[mViewPager.getCurrentItem()];
        try {
            // Percent-encoded characters are decoded so that file: URIs and loader cache keys line
            // up. UTF-8 is always supported, so the catch is not expected to run.
            imageUrl = URLDecoder.decode(imageUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.debug("QRCODE",imageUrl);
        // The decode runs in the background while the dialog opens at once with only the two base
        // entries.
        new QrAsyncTask().execute(imageUrl);
        showDialog();

    }

    private void initBtnAdapter() {
        // A fresh adapter is built for each dialog, so a QR entry from an earlier image does not
        // carry over.
        btnAdapter = new ArrayAdapter<String>(this, R.layout.item_image_share);
        btnAdapter.add("发送给朋友");
        btnAdapter.add("保存图片");
    }

    private void showDialog() {
        initBtnAdapter();
        imageShareDialog = new ImageShareDialog(ImageScanActivity.this) {
            @Override
            public void initViews (){
                ListView listView = (ListView) findViewById(R.id.lv_dialog);
                listView.setAdapter(btnAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the order in which entries were added: send (0), save
                        // (1), and the QR entry (2), which exists only after message 4216.
                        switch (position) {
                            case 0:
                                sendToFriends();
                                closeDialog();
                                break;
                            case 1:
                                saveImage();
                                closeDialog();
                                break;
                            case 2:
                                goIntent();
                                closeDialog();
                                break;
                            default:
                                closeDialog();
                                break;
                        }
                    }
                });
            }
        };

        imageShareDialog.show();
    }

    private void sendToFriends(){
        Intent intent= new Intent();
        ChatMsg chatMsg = new ChatMsg();
        TextPicAtMsg atMsg = new TextPicAtMsg();
        TextPicAtMsg.Section section = new TextPicAtMsg.Section();
        // file: URLs become a local image message with full send-state fields. Other URLs are sent
        // as a CDATA-wrapped remote reference. The two cases are told apart by type_file 4 or 5.
        if (imageUrl.startsWith("file:")){
            // URI.create then new File(URI) requires an absolute, hierarchical file URI. Otherwise
            // either call throws.
            URI uri = URI.create(imageUrl);
            File file = new File(uri);
            if (file.exists()){
                long imgSize = file.length();
                String title = file.getParentFile().getName();
                // The same Uri is passed for both image Uri arguments, and only getImageUri() is
                // read back into the section content.
                ImageBean bean = new ImageBean(0, imgSize, Uri.parse(imageUrl), Uri.parse(imageUrl), file.getAbsolutePath(), title, 1, false);
                 section.setContent(bean.getImageUri().toString());

            } else {
                // When the local file is gone, the image loader's disk cache copy stored under
                // the normalised cache key of imageUrl is used instead.
                ImageLoader myImageLoader = ImageLoader.getInstance();
                File cacheFile= DiskCacheUtils.findInCache(CommonUtils.normalizeFileUrl(CommonUtils.unwrapCData(imageUrl)), myImageLoader.getDiskCache());
                long imgSize = cacheFile.length();
                String title = cacheFile.getParentFile().getName();
                ImageBean bean = new ImageBean(0, imgSize, Uri.fromFile(cacheFile), Uri.fromFile(cacheFile), file.getAbsolutePath(), title, 1, false);
                section.setContent(bean.getImageUri().toString());
            }
            section.setType(1);
            atMsg.addSection(section);
            chatMsg.setSndRcvState(0);
            chatMsg.setShowSndRcvState(1);
            chatMsg.setDate(new Date());
            chatMsg.setSrcType(0);
            // A new stanza id gives the forwarded copy its own packet id, separate from the
            // message it came from.
            chatMsg.setPacketId(StanzaIdUtil.newStanzaId());
            chatMsg.setType(1);
            chatMsg.setMsgObject(atMsg);
            // The XML form of the sections is stored as the content next to the object itself, and
            // the dispose path points at the image URI.
            chatMsg.setContent(XmlBeanUtil.bean2Xml(TextPicAtMsg.class, atMsg));
            chatMsg.setDisposePath(section.getContent());
            chatMsg.setDownloadStatus(7);
            intent.putExtra("type_file", 4);
        } else {
            section.setType(1);
            section.setContent("<![CDATA[" + imageUrl + "]]>");
            atMsg.addSection(section);
            chatMsg.setType(1);
            String content = XmlBeanUtil.bean2Xml(TextPicAtMsg.class, atMsg);
            chatMsg.setMsgObject(atMsg);
            chatMsg.setContent(content);
            intent.putExtra("type_file", 5);
        }
        intent.setClass(ImageScanActivity.this,ForwardSelectActivity.class);
        // ChatMsg travels as an intent extra, so it must be Parcelable or Serializable.
        // ForwardSelectActivity picks the recipients.
        intent.putExtra("chat_msg_data", chatMsg);
        startActivity(intent);
        CommonUtils.overrideSlideIn(mContext);
    }
    private void goIntent(){
        // result is set by decodeImage, and this method is reached only through the QR entry that
        // appears when isQR was true.
        String text = result.getText();

        if(text.startsWith("Profile")){ //人员二维码处理
            // replace removes every occurrence, not only the prefix. For example, "Profile12345"
            // gives "12345", which becomes "12345@" plus the service name for the local lookup.
            final String ramdon = text.replace("Profile", "");
            try {
                searchPerson = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByJid(ramdon + "@" + GeneralManager.getServiceName());
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }finally {
                try {
                    // The remote request sits in finally, so it runs even when the local lookup
                    // threw and searchPerson stayed unset.
                    InteractService.getPersonInfo(GeneralManager.getUserJid(), ramdon, GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean success, Object bean) {
                            PersonInfo personInfo = null;
                            if (success && bean != null) {
                                PersonInfoResponse personInfoResponse = (PersonInfoResponse) bean;
                                final List<PersonInfo> modifyPersonInfos = personInfoResponse.getModifyPersonInfos();
                                final List<PersonInfo> newPersonInfos = personInfoResponse.getNewOrgPersonInfos();
                                // Entries in the new-persons list take priority over modified
                                // ones, and the first match wins. If the response is empty or
                                // failed, the local record is used.
                                if (newPersonInfos != null && newPersonInfos.size() > 0) {
                                    personInfo = newPersonInfos.get(0);
                                } else if (modifyPersonInfos != null && modifyPersonInfos.size() > 0) {
                                    personInfo = modifyPersonInfos.get(0);
                                }
                            }
                            if (personInfo == null) {
                                personInfo = searchPerson;
                            }
                            if (personInfo != null) {
                                Intent intent1 = new Intent(mContext, DetailsActivity.class);
                                intent1.putExtra("orgMembSumInfo", personInfo);
                                mContext.startActivity(intent1);
                                CommonUtils.overrideSlideIn(mContext);
                            } else {
                                // Only the toast is posted to the UI thread, because the listener
                                // may not run on it.
                                ImageScanActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getInstance(mContext).showRes(R.string.can_not_identify, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    }, mContext);
                }catch (Exception e){
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }

        }else if (text.startsWith("CloudRoom")) {
            String orgId = text.replace("CloudRoom", "");
            // A joined-organisation count that has reached ThreadPools.maxOrgCount blocks scanning
            // before any request is made. A null list skips both checks.
            if (MainApplication.orgList != null && MainApplication.orgList.size() >= ThreadPools.maxOrgCount) {
                ToastUtil.getInstance(mContext).show(getString(R.string.more_org_not_join));
                return;
            }
            boolean joinFlag = false;
            if (MainApplication.orgList != null) {
                // Organisations the user already belongs to are rejected locally, so
                // processBarcode is not called for them.
                for (OrgInfo org : MainApplication.orgList) {
                    if (orgId.equals(org.getOrgId())) {
                        joinFlag = true;
                        break;
                    }
                }
            } 
            if (!joinFlag) {
                processBarcode(orgId);
            } else {
                ToastUtil.getInstance(MainApplication.getAppContext()).show(getString(R.string.has_join_org));
            }

        }else if (text.startsWith("UMGroup")) {
            String jid = text.replace("UMGroup", "");
            Intent intent = new Intent(this, JoinDiscussionActivity.class);
            intent.putExtra("roomJid", jid);
            mContext.startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        } else if(text.contains("eduportal.example")){
            Intent intent = new Intent();
            intent.setClass(mContext, EducationWebviewActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("url_service", text);
            this.startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }  else if(text.startsWith("http")){
            WebPageActivity.startActivity(mContext, text, -1, false, null);
            CommonUtils.overrideSlideIn(mContext);
        }else {
            Intent intent = new Intent();
            intent.setClass(mContext, TextScannerActivity.class);
            intent.putExtra("text", text);
            this.startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }
    }
    private void processBarcode(String ramdon) {
        List<String> idList = new ArrayList<>();
        idList.add(ramdon);
        // Asks for the summary of a single organisation id. Only the first returned item is used.
        InteractService.getOrgSum(
                idList,MainApplication.currentPerson.getProfileId()+"", new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object bean) {
                        dismissProgressDialog();
                        if (success){
                            // bean is either an OrgSumResponse or an error-code String. The
                            // instanceof checks let both shapes pass without a cast exception.
                            OrgSumResponse orgSumResponse = bean instanceof OrgSumResponse ? (OrgSumResponse) bean : null;
                            List<OrgInfo> items = orgSumResponse != null ? orgSumResponse.getOrgInfos() : null;
                            if (items != null && items.size() > 0) {
                                OrgInfo org = items.get(0);
                                joinOrg(org);

                            } else {
                                if (bean instanceof String) {
                                    String errorCode = (String) bean;
                                    // This error code shows the same message as the local
                                    // organisation-limit check in goIntent.
                                    if ("0070710".equals(errorCode)) {
                                        ToastUtil.getInstance(mContext).show(getString(R.string.more_org_not_join));
                                    } else {
                                        ToastUtil.getInstance(mContext).show("获取组织信息失败");
                                    }

                                } else {
                                    ToastUtil.getInstance(mContext).show("获取组织信息失败");
                                }
                            }
                        }else {
                            ToastUtil.getInstance(mContext).show("获取组织信息失败");
                        }
                    }
                });

    }

    private void joinOrg(OrgInfo org){
        Intent intent = new Intent();
        intent.putExtra("OrgInfo", org);
        // Agree type 1 opens JoinOrgActivity with the organisation. Any other type sends the join
        // request straight away, with an empty string as the second argument.
        if (org.getAgreeType() == 1) {
            intent.setClass(mContext, JoinOrgActivity.class);
            mContext.startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        } else {
            InteractService.joinOrg(org.getAgreeType(), "", String.valueOf(org.getOrgId()), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object bean) {
                    if (success) {
                        ToastUtil.getInstance(mContext).show(mContext.getString(R.string.join_result_de));
                    } else {
                        // On failure, bean is cast to String. One specific code shows the waiting
                        // message, and any other code, or null, shows the join-failed message.
                        String errorCode = (String) bean;
                        if (errorCode != null) {
                            if ("0070709".equals(errorCode)) {
                                ToastUtil.getInstance(mContext).show(mContext.getString(R.string.wait_resulting));
                            } else {
                                ToastUtil.getInstance(mContext).show(mContext.getString(R.string.search_join_fail));
                            }
                        } else {
                            ToastUtil.getInstance(mContext).show(mContext.getString(R.string.search_join_fail));
                        }
                    }
                }
            },mContext);
        }
    }

    private void saveImage(){
        // Returns early on a repeated tap, the same guard the save button uses.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        // imageUrl is rewritten in place, so later dialog actions see the unwrapped, normalised
        // value.
        imageUrl = CommonUtils.unwrapCData(imageUrl);
        imageUrl=CommonUtils.normalizeFileUrl(imageUrl);
        ImageLoader myImageLoader = ImageLoader.getInstance();
        // The result is kept in the imageFile field. A null result ends the method without a
        // toast.
        imageFile = DiskCacheUtils.findInCache(imageUrl, myImageLoader.getDiskCache());
        if (imageFile != null) {
            String oriFileStr = imageFile.getAbsolutePath();
            if (!TextUtils.isEmpty(oriFileStr)) {
                final File oriFile = new File(oriFileStr);
                final StorageManager fileUtils = StorageManager.getInstance();
                Random random = new Random(Calendar.getInstance().getTimeInMillis());
                File folderFile = new File(fileUtils.getRootPath() + "/star/images/");
                folderFile.mkdirs();
                final String newFilePath = folderFile.getAbsolutePath() + "/" + random.nextLong() + ".jpg";

                BackgroundTask task = new BackgroundTask() {
                    @Override
                    public void run() {
                        fileUtils.copyFile(oriFile.getAbsolutePath(), newFilePath);
                    }
                };
                ThreadPools.executor.execute(task);
                mToast.show("保存图片至" + newFilePath);
            } else {
                mToast.show("保存图片失败，没有找到该文件！");
            }
        }
    }
    /**
     * Runs decodeImage off the UI thread. The String result is always null, and the outcome is
     * passed on through the isQR field.
     */
    class QrAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            decodeImage(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isQR) {
                // Sent only on success, so handleBaseMessage's check of isQR confirms it again on
                // the UI thread.
                mBaseHandler.sendEmptyMessage(4216);
            }
        }

    }

    /**
     * loadImageSync blocks until the image is loaded, which is why this runs inside QrAsyncTask. A
     * null bitmap or a failed decode both give isQR false, and result keeps the decoder's return
     * value.
     */
    private boolean decodeImage(String url){
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap bitmap = loader.loadImageSync(url);

        if(bitmap == null){
            isQR = false;
            return isQR;
        }

        result = QrDecoder.decode(bitmap);
        if (result == null) {
            isQR = false;
        } else {
            isQR = true;
        }
        return isQR;
    }

    public Bitmap getBitmap(String url){
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection)u.openConnection();
            // The connect timeout is 5 000 ms. Reading has no timeout set here.
            conn.setConnectTimeout(5 * 1000);//设置超时时间
            conn.setRequestMethod("GET");//设置请求方法为GET
            // Only HTTP 200 is decoded and saved. Other status codes, and any exception, end in
            // the null return below.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();//通过输入流获得图片数据
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                savePictureToLocal(bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and the connection are released in finally on every path, including the
            // successful return.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Uses the same folder and random naming as the save paths, writes a JPEG at quality 100, and
     * stores the target in the imageFile field.
     */
    public void savePictureToLocal(Bitmap bitmap){
        StorageManager fileUtils = StorageManager.getInstance();
        Random random = new Random(Calendar.getInstance().getTimeInMillis());
        File folderFile = new File(fileUtils.getRootPath() + "/star/images/");
        folderFile.mkdirs();
        imageFile = new File(folderFile.getAbsolutePath() + "/" + random.nextLong() + ".jpg");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        try {
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ImageScan Page") // TODO: Define a title for the content shown.
                // TODO: Make sure this auto-generated URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        // Describes a completed view of this page for Google App Indexing. It is built again for
        // each start and end call.
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the start call, and in onStop the end call comes before
        // disconnect, so the indexing call always has a connection.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
