/*
 * Shows a centered list dialog of actions for one image, given either as a web URL or as a base64
 * data URI. On creation a background RxJava job fetches or decodes the image, caches it as a JPEG
 * under the storage root, and runs a QR decoder; when a code is found, a third entry is appended
 * to the list. That job writes the fields imageFile and result, and the click handlers read them.
 * Sending and saving therefore have a file to work with only after the cached copy exists, and the
 * QR entry can be clicked only once a result is set. Decoded QR text is routed by its prefix to
 * profile, organization, discussion, web or plain-text screens.
 */
package com.alverio.torvodex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.barcode.source.QrDecoder;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.EducationWebviewActivity;
import com.alverio.torvodex.view.activity.ForwardSelectActivity;
import com.alverio.torvodex.view.activity.JoinDiscussionActivity;
import com.alverio.torvodex.view.activity.JoinOrgActivity;
import com.alverio.torvodex.view.activity.TextScannerActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginUtils;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ImageShareDialog2 extends Dialog {
    private Context mContext;
    /**
     * Local cached copy of the image. getBitmap or savePictureToLocal sets it on the background
     * thread, and saveImage and sendToFriends read it. It stays null when loading failed before a
     * file was named.
     */
    private File imageFile;
    private String imageUrl;
    /**
     * Last output of decodeImage. goIntent reads its text, and that read relies on the menu entry
     * that calls goIntent being added only after a non-null result.
     */
    private Result result;
    private boolean isQR;
    /**
     * Handle to the background decode job, cancelled in onDetachedFromWindow.
     */
    private Subscription subscription;

    /**
     * The content view must be set before createDialog, because initBtnAdapter looks up the list
     * view by id inside it.
     */
    public ImageShareDialog2(Context context, String imageUrl) {
        super(context, R.style.ImageShareDialog);
        this.imageUrl = imageUrl;
        mContext = context;
        setContentView(R.layout.dialog_image_share);
        createDialog();
    }

    /**
     * Sizes the window to its content and centers it, fills the menu, then starts the background
     * decode.
     */
    public void createDialog() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        initViews();

        // Without an Activity context the dialog is raised as a system alert window type; the
        // decode job below starts right after this.
        if (!(mContext instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // 后台解析图片，识别出二维码后追加菜单项
        subscription = Observable.just(imageUrl).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // Runs on an io-scheduler thread because it may open a network connection and
                // write files. The delay then postpones the boolean by 200 ms before observeOn
                // hands it to the main thread.
                return decodeImage(s);
            }
        }).delay(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isQr) {
                        // Appending this entry creates list position 2, which the click handler
                        // maps to goIntent. Errors from the job go to the empty handler below,
                        // which leaves only the two default entries.
                        if (isQr) {
                            btnAdapter.add("识别图中二维码");
                            btnAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribing stops a still-pending decode from appending to the adapter after the
        // dialog has left the window.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public void initViews() {
        initBtnAdapter();
    }

    private ArrayAdapter<String> btnAdapter;

    private void initBtnAdapter() {
        // Entry order defines the positions used by the click switch: 0 is send, 1 is save, and 2
        // is the QR entry appended later.
        btnAdapter = new ArrayAdapter<String>(mContext,
                R.layout.item_image_share);
        btnAdapter.add("发送给朋友");
        btnAdapter.add("保存图片");
        ListView lvDialog = (ListView) findViewById(R.id.lv_dialog);
        lvDialog.setAdapter(btnAdapter);
        lvDialog.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        sendToFriends();
                        break;
                    case 1:
                        saveImage();
                        break;
                    case 2:
                        goIntent();
                        break;
                }
                // Every click closes the dialog, including a click whose action returned early.
                closeDialog();
            }
        });
    }

    private void goIntent() {
        // Dispatch is by prefix, and the order matters. Text that starts with http and also
        // contains the portal host goes to the education web view, because that check comes before
        // the plain http one. String.replace removes every occurrence of the marker, not only the
        // leading one.
        String qrText = result.getText();
        if (qrText.startsWith("Profile")) {// 二维码信息为个人ID
            String ProfileId = qrText.replace("Profile", "");
            //先查本地，再请求服务器；服务器无结果时使用本地结果
            try {
                // The local lookup comes first, using a JID built as id@serviceName. Its result is
                // kept in the searchPerson field so the anonymous listener below can fall back to
                // it. The finally block makes the server request run even if the local lookup
                // threw.
                searchPerson = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByJid(ProfileId + "@" + GeneralManager.getServiceName());
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            } finally {
                try {
                    InteractService.getPersonInfo(GeneralManager.getUserJid(), ProfileId, GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean isSuccess, Object o) {
                            PersonInfo personInfo = null;

                            // Prefers the first entry of the new-person list, then the first
                            // modified entry. A failed or empty response falls back to the local
                            // record.
                            if (isSuccess && o != null) {
                                PersonInfoResponse personInfoResponse = (PersonInfoResponse) o;
                                List<PersonInfo> modifyPersonInfos = personInfoResponse.getModifyPersonInfos();
                                List<PersonInfo> newOrgPersonInfos = personInfoResponse.getNewOrgPersonInfos();
                                if (newOrgPersonInfos != null && newOrgPersonInfos.size() > 0) {
                                    personInfo = newOrgPersonInfos.get(0);
                                } else if (modifyPersonInfos != null && modifyPersonInfos.size() > 0) {
                                    personInfo = modifyPersonInfos.get(0);
                                }
                            }
                            if (personInfo == null)
                                personInfo = searchPerson;

                            if (personInfo != null) {
                                Intent intent = new Intent(mContext, DetailsActivity.class);

                                intent.putExtra("orgMembSumInfo", personInfo);
                                mContext.startActivity(intent);
                                CommonUtils.overrideActivityDown((Activity) mContext);
                            } else {
                                // The not-found toast is posted through a main-thread worker, so
                                // it runs on the UI thread whatever thread delivers the callback.
                                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                                    @Override
                                    public void call() {
                                        ToastUtil.make(mContext).show(R.string.can_not_identify, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    }, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If starting the request throws, the dialog is closed and nothing else is
                    // shown.
                    closeDialog();
                }
            }
        } else if (qrText.startsWith("CloudRoom")) {
            String OrgId = qrText.replace("CloudRoom", "");
            // Refuses to join when the cached organization list already holds
            // ThreadPools.maxOrgCount or more entries. A null list counts as no organizations.
            if (MainApplication.orgList != null
                    && MainApplication.orgList.size() >= ThreadPools.maxOrgCount) {
                ToastUtil.make(mContext).show(QrLoginUtils.getString(R.string.more_org_not_join));
            } else {
                boolean has = false;
                if (MainApplication.orgList != null) {
                    // Linear scan by org id, so an organization that was already joined only gets
                    // a toast instead of a second join request.
                    for (OrgInfo orgInfo : MainApplication.orgList) {
                        if (OrgId.equals(orgInfo.getOrgId())) {
                            has = true;
                            break;
                        }
                    }
                }
                if (!has) {
                    processBarcode(OrgId);

                } else {
                    ToastUtil.make(MainApplication.getAppContext()).show(QrLoginUtils.getString(R.string.has_join_org));
                }
            }
        } else if (qrText.startsWith("UMGroup")) {
            String jid = qrText.replace("UMGroup", "");
            // Discussion codes carry the room JID after the marker, and it is handed to the join
            // screen as roomJid.
            Intent intent = new Intent(mContext, JoinDiscussionActivity.class);
            intent.putExtra("roomJid", jid);
            mContext.startActivity(intent);
            if (mContext instanceof Activity) CommonUtils.overrideActivityDown((Activity) mContext);
        } else if (qrText.contains("school-portal.example")) {

            Intent intent = new Intent();
            intent.setClass(mContext, EducationWebviewActivity.class);
            // Type 1 and url_service tell the education web view to load the scanned text as its
            // URL.
            intent.putExtra("type", 1);
            intent.putExtra("url_service", qrText);
            mContext.startActivity(intent);
            if (mContext instanceof Activity) CommonUtils.overrideActivityDown((Activity) mContext);
        } else if (qrText.startsWith("http")) {
            Intent intent = new Intent();
            WebPageActivity.startActivity(mContext, qrText, -1, false, null);
            if (mContext instanceof Activity) CommonUtils.overrideActivityDown((Activity) mContext);
        } else {
            Intent intent = new Intent();
            // Any other text is shown as it is in the text scanner screen.
            intent.setClass(mContext, TextScannerActivity.class);
            intent.putExtra("text", qrText);
            mContext.startActivity(intent);
            if (mContext instanceof Activity) CommonUtils.overrideActivityDown((Activity) mContext);
        }
    }


    /**
     * Requests the summary for a single organization id on behalf of the current profile. On
     * success the first returned OrgInfo goes to joinOrg. An empty list or a failure ends in a
     * toast, with one specific error-code string mapped to the org-limit message.
     */
    private void processBarcode(String orgId) {
        List<String> strings = new ArrayList<>();
        strings.add(orgId);
        InteractService.getOrgSum(strings, MainApplication.currentPerson.getProfileId() + "", new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object result) {
                if (isSuccess) {
                    OrgSumResponse response = (OrgSumResponse) result;
                    List<OrgInfo> orgInfos = response.getOrgInfos();
                    if (orgInfos != null && orgInfos.size() > 0) {
                        OrgInfo orgInfo = orgInfos.get(0);
                        joinOrg(orgInfo);
                    } else {
                        if (result instanceof String) {
                            String s = (String) result;
                            if ("0070710".equals(s)) {
                                ToastUtil.make(mContext).show(QrLoginUtils.getString(R.string.more_org_not_join));
                            } else {
                                ToastUtil.make(mContext).show("获取组织信息失败");
                            }
                        } else {
                            ToastUtil.make(mContext).show("获取组织信息失败");
                        }
                    }
                } else {
                    ToastUtil.make(mContext).show("获取组织信息失败");
                }
            }
        });
    }

    private void joinOrg(OrgInfo orgInfo) {
        Intent intent = new Intent();
        intent.putExtra("OrgInfo", orgInfo);
        // Agree type 1 opens the join screen so the user can continue there. Every other type
        // sends the join request straight away, with an empty second argument.
        if (orgInfo.getAgreeType() == 1) {
            intent.setClass(mContext, JoinOrgActivity.class);
            mContext.startActivity(intent);
            CommonUtils.overrideActivityDown((Activity) mContext);
        } else {
            InteractService.OnInteractListener listener = new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean isSuccess, Object result) {
                    if (isSuccess) {
                        ToastUtil.make(mContext).show(mContext.getString(R.string.join_result_de));
                    } else {
                        if (result != null) {
                            String error = (String) result;
                            // On failure the result is read as an error-code string. One code maps
                            // to the waiting message; any other string, or null, maps to the
                            // join-failed message.
                            if ("0070709".equals(error)) {
                                ToastUtil.make(mContext).show(mContext.getString(R.string.wait_resulting));
                            } else {
                                ToastUtil.make(mContext).show(mContext.getString(R.string.search_join_fail));
                            }
                        } else {
                            ToastUtil.make(mContext).show(mContext.getString(R.string.search_join_fail));
                        }
                    }
                }
            };
            InteractService.joinOrg(orgInfo.getAgreeType(), "", String.valueOf(orgInfo.getOrgId()), MainApplication.currentPerson.getProfileId() + "", listener, mContext);
        }
    }

    /**
     * Runs on the background thread. It loads the image, keeps the decoder output in result for
     * goIntent, and reports whether a code was found. A null bitmap is passed straight to the
     * decoder.
     */
    private boolean decodeImage(String path) {
        Bitmap bitmap = getBitmap(path);
        result = QrDecoder.decode(bitmap);

        if (result == null) {
            isQR = false;
        } else {
            isQR = true;
        }
        return isQR;
    }

    /**
     * Takes one of two paths. A data:image URI is decoded, written to a new file, then read back
     * through ImageLoader; anything else is fetched as a URL over HTTP GET. Both paths set
     * imageFile as a side effect, and null is returned on any failure.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        if (path.startsWith("data:image")) {
            OutputStream os = null;
            try {
                // Everything after the first comma is the base64 payload, so
                // data:image/png;base64,<payload> gives <payload>. With no comma, indexOf returns
                // -1 and the whole string is decoded.
                String imgStr = path.substring(path.indexOf(",") + 1);
                //解码
                byte[] b = android.util.Base64.decode(imgStr, android.util.Base64.DEFAULT);
                for (int i = 0; i < b.length; ++i) {
                    //调整异常数据
                    if (b[i] < 0) {
                        b[i] += 256;
                    }
                }
                StorageManager fileUtils;
                File imgPathFile;
                fileUtils = StorageManager.getInstance();
                // Seeded with the current time in milliseconds. nextLong gives the file name,
                // which may be negative, for example -4821.jpg.
                Random random = new Random(Calendar.getInstance().getTimeInMillis());
                imgPathFile = new File(fileUtils.getRootPath() + "/star/images/");
                // mkdirs creates the star/images folder under the storage root if it is missing.
                // Its return value is not checked, so a failure surfaces as an IOException when
                // the stream opens.
                imgPathFile.mkdirs();
                imageFile = new File(imgPathFile.getAbsolutePath() + "/" + random.nextLong() + ".jpg");
                os = new FileOutputStream(imageFile);
                os.write(b);
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // imageFile is null here only if no earlier call set it and the write path threw
            // before assigning it; in that case the method ends with null.
            if (imageFile != null) {
                Uri uri = Uri.fromFile(imageFile);
                bitmap = ImageLoader.getInstance().loadImageSync(uri.toString());
                return bitmap;
            }

        } else {
            // 将字符串转换成Bitmap类型
            bitmap = BitmapFactory.decodeByteArray(path.getBytes(), 0, path
                    .getBytes().length);
            try {
                // 创建URL
                URL url = new URL(path);
                // 创建链接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Five-second connect timeout; no read timeout is set.
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                // Only HTTP 200 yields a bitmap. Other codes, and any exception, fall through to
                // return null.
                if (conn.getResponseCode() == 200) {
                    InputStream input = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                    // The fetched image is cached to disk so that save and send have a local file
                    // to work from.
                    if (bitmap != null) savePictureToLocal(bitmap);
                    input.close();
                    conn.disconnect();
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new random-named file in the same folder and
     * points imageFile at it. If the file cannot be opened, the method returns without writing.
     */
    public void savePictureToLocal(Bitmap bitmap) {
        StorageManager fileUtils;
        File imgPathFile;
        fileUtils = StorageManager.getInstance();
        Random random = new Random(Calendar.getInstance().getTimeInMillis());
        imgPathFile = new File(fileUtils.getRootPath() + "/star/images/");
        imgPathFile.mkdirs();
        imageFile = new File(imgPathFile.getAbsolutePath() + "/" + random.nextLong() + ".jpg");


        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        //将位图压缩写入文件
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void saveImage() {
        // Repeated taps inside the double-click window are ignored.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        imageUrl = CommonUtils.unwrapCData(imageUrl);
        imageUrl = CommonUtils.normalizeFileUrl(imageUrl);
        // With no cached file nothing is shown at all; the empty-path toast applies only when a
        // file object exists.
        if (imageFile != null) {
            if (!TextUtils.isEmpty(imageFile.getAbsolutePath())) {
                final File oriFile = new File(imageFile.getAbsolutePath());
                final StorageManager fileUtils;
                File imgPathFile;
                fileUtils = StorageManager.getInstance();
                Random random = new Random(Calendar.getInstance().getTimeInMillis());
                imgPathFile = new File(fileUtils.getRootPath() + "/star/images/");
                imgPathFile.mkdirs();
                final String newFilePath = imgPathFile.getAbsolutePath() + "/" + random.nextLong() + ".jpg";
                // The copy runs on the shared thread pool. The toast with the target path
                // therefore appears before the copy finishes, and it is shown even if the copy
                // fails.
                BackgroundTask task = new BackgroundTask() {
                    @Override
                    public void run() {
                        fileUtils.copyFile(oriFile.getAbsolutePath(), newFilePath);
                    }
                };
                ThreadPools.executor.execute(task);
                ToastUtil.make(mContext).show("保存图片至" + newFilePath);
            } else {
                ToastUtil.make(mContext).show("保存图片失败，没有找到该文件！");
            }
        }
    }

    private void sendToFriends() {
        // Without a cached file, the click only closes the dialog.
        if (imageFile == null) {
            return;
        }
        // imageUrl is replaced by the cached file's file: URI, so the message points at the local
        // copy.
        imageUrl = Uri.fromFile(imageFile).toString();
        Intent intent = new Intent();
        ChatMsg msg = new ChatMsg();
        TextPicAtMsg msgObj = new TextPicAtMsg();
        TextPicAtMsg.Section section = new TextPicAtMsg.Section();
        if (imageUrl.startsWith("file:")) {
            File f = new File(URI.create(imageUrl));
            // If the file no longer exists, the message is forwarded empty but is still flagged
            // with type_file 4.
            if (f.exists()) {
                long size = f.length();
                String dir = f.getParentFile().getName();
                // The ImageBean here is used only to produce the image URI for the section
                // content; section type 1 marks an image.
                ImageBean image = new ImageBean(0, size, Uri.parse(imageUrl), Uri.parse(imageUrl), f.getAbsolutePath(), dir, 1, false);
                section.setType(1);
                section.setContent(image.getImageUri().toString());
                msgObj.addSection(section);
                msg.setSndRcvState(0);
                msg.setShowSndRcvState(1);
                msg.setDate(new Date());
                msg.setSrcType(0);
                msg.setPacketId(CommonUtils.generateUuid());
                msg.setType(1);
                msg.setMsgObject(msgObj);
                // The XML form of the message object becomes the message content, and the image
                // URI is kept as the dispose path. The numeric state values are set as they stand.
                msg.setContent(XmlBeanUtil.bean2Xml(TextPicAtMsg.class, msgObj));
                msg.setDisposePath(section.getContent());
                msg.setDownloadStatus(7);
            }
            intent.putExtra("type_file", 4);
        } else {
            section.setType(1);
            section.setContent("<![CDATA[" + imageUrl + "]]>");
            msgObj.addSection(section);
            msg.setType(1);
            String content = XmlBeanUtil.bean2Xml(TextPicAtMsg.class, msgObj);
            msg.setMsgObject(msgObj);
            msg.setContent(content);
            intent.putExtra("type_file", 5);
        }
        // The forward picker receives the prepared ChatMsg under chat_msg_data.
        intent.setClass(mContext, ForwardSelectActivity.class);
        intent.putExtra("chat_msg_data", msg);
        mContext.startActivity(intent);
        CommonUtils.overrideActivityDown((Activity) mContext);
    }

    /**
     * Returns this so the call can be chained.
     */
    public ImageShareDialog2 closeDialog() {
        dismiss();
        return this;
    }

    /**
     * Local lookup result from goIntent, read by its server callback as the fallback.
     */
    private PersonInfo searchPerson;
}
