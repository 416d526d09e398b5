/*
 * Drives the screen that finishes a phone-number registration: the user enters a name, password
 * and sex, may add a cropped avatar from the camera or gallery, and on confirm the account is
 * registered, looked up, logged in, given its avatar and profile, and the home screen is opened.
 * Each network step answers in a callback that posts a message code to mBaseHandler, and
 * handleBaseMessage chooses the next step from that code. The steps share personInfo, which is
 * filled in gradually, and imageUri, which is set only when a crop is requested and decides
 * whether an avatar is uploaded. The progress dialog shown at confirm stays up until the chain
 * ends in failure, a missing account, or the home screen.
 */
package com.alverio.torvodex.view.captcha.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.imp.AccountLoginManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CameraHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.AccountResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PerfectInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for mBaseHandler. Each callback in the registration chain sends one of them,
     * and handleBaseMessage switches on them, so each value must stay distinct.
     */
    private static final int HANDLER_MSG_GET_ACCOUNT = 1;
    private static final int HANDLE_MSG_LOGIN_FAIL = 2;

    private static final int HANDLE_MSG_LOGIN_SUCCESS = 4;
    private static final int HANDLE_MSG_PERFECT_DATA = 5;
    /**
     * Both codes lead to the same path in handleBaseMessage, which opens the home screen whether
     * or not the profile save worked.
     */
    private static final int PERFECT_DATA_SUCCESS = 20;
    private static final int PERFECT_DATA_FAIL = 30;

    private RelativeLayout rlAvatar;
    private ImageView ivAvatar;
    private LinearLayout llAvatar;
    private EditText etName;
    private Button btnConfirm;
    private EditText etPassword;
    private CheckBox cbEye;
    private TextView tvAgree1;
    private TextView tvAgree2;
    private RadioGroup rgSex;
    private TextWatcher mTextWatcher;

    /**
     * Holds the bitmap decoded from the cropped image file. setPicToView writes it to disk.
     */
    private Bitmap head;// 头像Bitmap
    private String fileName = null;
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, and
     * REQUEST_CODE_CROP is a char that widens to the int 3025 when passed.
     */
    private static final int CAMERA_WITH_DATA = 3023;        // 拍照回调ID
    private static final char REQUEST_CODE_CROP = 3025;            // 裁剪图片
    private static final int PHOTO_PICKED_WITH_DATA = 3021; // 从相册选择图片回调ID
    public static final int Head_WITH_DATA = 3080;
    /**
     * Both fields are set only by getCropImageIntent to a new timestamped file. A non-null
     * imageUri is what makes toUploadAvatar upload an avatar.
     */
    private String image_file_location = "";
    Uri imageUri = null;

    private ImageLoader imageLoader;
    private PersonInfoDaoImp personInfoDaoImp;

    /**
     * Filled in stages: mobile, sex and name in register, profileId after the account lookup, and
     * headIconUrl after a successful avatar upload.
     */
    private PersonInfo personInfo;
    /**
     * Comes from the "phone" intent extra. register does nothing while it is blank.
     */
    private String phone;
    /**
     * Requested crop output width and height in pixels, so the avatar comes back as 480 by 480.
     */
    private int crop = 480;

    /**
     * Finds the views and wires the click listeners. The text watcher is attached to the password
     * field only, so the confirm button's enabled state is recomputed when the password text
     * changes.
     */
    private void initView() {
        initBaseView();
        titleText.setText(R.string.register_data);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        rlAvatar = (RelativeLayout) findViewById(R.id.rl_perfect_info_avatar);
        llAvatar = (LinearLayout) findViewById(R.id.ll_perfect_info_avatar);
        ivAvatar = (ImageView) findViewById(R.id.iv_perfect_info_avatar);
        mTextWatcher = new MyTextWatcher();
        cbEye = (CheckBox) findViewById(R.id.cb_perfect_info_eye);
        tvAgree1 = (TextView) findViewById(R.id.tv_perfect_info_agree1);
        tvAgree2 = (TextView) findViewById(R.id.tv_perfect_info_agree2);
        rlAvatar.setOnClickListener(this);
        tvAgree1.setOnClickListener(this);
        tvAgree2.setOnClickListener(this);
        etPassword = (EditText) findViewById(R.id.et_perfect_info_password);

        etName = (EditText) findViewById(R.id.et_perfect_info_name);
        etPassword.addTextChangedListener(mTextWatcher);
        btnConfirm = (Button) findViewById(R.id.btn_perfect_info_confirm);
        rgSex = (RadioGroup) findViewById(R.id.rg_perfect_info_sex);
        btnConfirm.setOnClickListener(this);
        // Checked shows the password as plain text and unchecked masks it again.
        cbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the current text.
                etPassword.setSelection(etPassword.getText().toString().length());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        ActivityHelper.initActivity(this);
        Intent intent = getIntent();
        if (intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone");
        }
        // On a fresh create the field is still null, so this makes the empty record that register
        // and the later steps fill in.
        if (personInfo == null) {
            personInfo = new PersonInfo();
        }
        imageLoader = ImageLoader.getInstance();
        initView();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_perfect_info_confirm:
                register();
                break;
            case R.id.rl_perfect_info_avatar:
                // The dialog callback treats which 1 as the camera entry and which 2 as the
                // gallery entry, matching the order of the two labels passed in.
                DialogUtil.showAvatarDialog(mContext, "拍照", "从相册中选择图片", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            // The camera writes its photo to a file in the app's external
                            // directory, so without mounted storage only a toast is shown.
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    String[] permessions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                    PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
                                    // If any permission is missing, they are requested under code
                                    // 812 and no photo is taken in this call. The gallery branch
                                    // uses 817 in the same way.
                                    if (mPermissionsChecker.lacksPermissions(permessions)) {
                                        requestPermissions(permessions, 812);
                                    } else {
                                        doTakePhoto();//调用相机
                                    }
                                } else {
                                    doTakePhoto();//调用相机
                                }
                            } else {
                                mToast.show("没有SD卡");
                            }

                        } else if (which == 2) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String[] permessions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
                                if (mPermissionsChecker.lacksPermissions(permessions)) {
                                    requestPermissions(permessions, 817);
                                } else {
                                    doPickPhotoFromGallery();
                                }
                            } else {
                                doPickPhotoFromGallery();
                            }
                        }
                    }
                });
                break;
            case R.id.tv_perfect_info_agree1:
                // Opens web page 0 for the first agreement link, and the next case opens page 1
                // for the second.
                WebPageActivity.startActivity(mContext, null, 0, false, null);
                CommonUtils.getStatusBarHeight(mContext);

                break;
            case R.id.tv_perfect_info_agree2:
                WebPageActivity.startActivity(mContext, null, 1, false, null);
                CommonUtils.getStatusBarHeight(mContext);

                break;
            default:
                break;
        }
    }

    /**
     * Validates input in a fixed order and then starts the remote chain. For example, password
     * "abc12" fails the length check, "abc_1234" fails the letters-and-digits pattern, and a
     * one-character name fails the name check. Each failure only shows a toast.
     */
    private void register() {
        // Guards against a second tap starting a duplicate registration.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        if (CommonUtils.isBlank(phone)) {
            return;
        }
        personInfo.setMobile(phone);
        // Sex is 1 only when the "men" button is checked and 0 otherwise, including when no button
        // is checked.
        int sex = 0;
        if (rgSex.getCheckedRadioButtonId() == R.id.rb_perfect_info_men) {
            sex = 1;
        }
        personInfo.setSex(sex);
        final String password = etPassword.getText().toString();

        final String name = etName.getText().toString();
        personInfo.setName(name);
        if (password.isEmpty()) {
            mToast.show(getString(R.string.login_password_no));
        } else if (password.length() < 6 || !password.matches("[0-9a-zA-Z]*")) {
            mToast.show(getString(R.string.update_paw_wrong));
        } else {
            if (name.length() < 2) {
                mToast.show(getString(R.string.msg_name_ed_fail));
            } else if (!CommonUtils.isBlank(phone)) {
                // This dialog is dismissed only further down the chain, on register failure, login
                // failure, a missing account, or the final profile messages.
                loadProgressDialog("请稍候…");
                InteractService.register(phone, password, sex, name, "", new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        if (isSuccess) {
                            mToast.show(getString(R.string.register_success));
                            // Registration only creates the account, so the same phone and
                            // password are passed on to look it up and log in.
                            initAccount(phone, password);
                        } else {
                            dismissProgressDialog();
                            mToast.show(getString(R.string.register_fail));
                        }
                    }
                });
            } else {
                mToast.show(getString(R.string.update_paw_fail));
            }
        }

    }

    /**
     * Sends HANDLE_MSG_PERFECT_DATA straight away when no crop target was ever set. Otherwise it
     * uploads the cropped file, named by the profile id, to the file server. Whether the upload
     * succeeds or not, it continues with updataMsg.
     */
    private void toUploadAvatar(final String id) {
        if (imageUri == null || CommonUtils.isBlank(imageUri.toString())) {
            //头像为空就 进行下一步， 设置  PersonInfo、 设置信息字段是否完整标志
            mBaseHandler.sendEmptyMessage(HANDLE_MSG_PERFECT_DATA);
            return;
        }

        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                String FileServer = GeneralManager.getFileServer();

                // imageUri is read again inside the runnable because it runs later, after this
                // method has returned.
                FileUploader.uploadFile(FileServer, imageUri == null ? "" : imageUri.toString(), FileManager.DirType.im, "" + id, -1, new FileUploader.UploadCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String filepath, int errCode) {
                        if (isSuccess) {
                            // The returned path is stored on both the local record and the
                            // application's current person, so the later profile calls carry it.
                            personInfo.setHeadIconUrl(filepath);
                            MainApplication.currentPerson.setHeadIconUrl(filepath);
                        }
                        updataMsg();
                    }
                });

            }
        });

    }

    /**
     * 上传头像后更新PersonInfo对象
     */
    private void updataMsg() {
        // Pushes personInfo, now possibly with the avatar URL, as member info under the current
        // user's jid, service group and the current person's profile id. Both branches send the
        // same message, so a failed bind never stops the chain.
        InteractService.setOrgMembInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), personInfo, null, String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object data) {
                if (isSuccess && data != null && !(data.toString().equals("falied!"))) {
                    //设置  PersonInfo、 设置信息字段是否完整标志
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_PERFECT_DATA);
                } else {
                    //绑定头像失败，直接做下一步
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_PERFECT_DATA);
                }
            }
        });
    }

    /**
     * Saves the collected profile, then refreshes the account's org sub info. It ends with
     * PERFECT_DATA_SUCCESS or PERFECT_DATA_FAIL, and both lead to the home screen.
     */
    private void perfectData() {
        //保存个人信息 并设置信息是否完整
        InteractService.perfectPersonInfo(personInfo, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object data) {
                if (isSuccess) {
                    try {
                        // Needs a current account. If getCurrentAccount throws, the exception is
                        // only printed and no message is sent.
                        AccountLoginManager.getOrgSubInfo(AccountInfoDaoImpl.getInstance(mContext).getCurrentAccount(),
                                new InteractService.OnInteractListener() {
                                    @Override
                                    public void onResult(boolean isSuccess, Object data) {
                                        if (isSuccess) {
                                            mBaseHandler.sendEmptyMessage(PERFECT_DATA_SUCCESS);
                                        } else {
                                            mBaseHandler.sendEmptyMessage(PERFECT_DATA_FAIL);
                                        }
                                    }
                                },
                                mContext);
                    } catch (AccountException e) {
                        e.printStackTrace();
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    }
                } else {
                    mBaseHandler.sendEmptyMessage(PERFECT_DATA_FAIL);
                }
            }
        }, mContext);
    }

    /**
     * Looks up the account created for this phone and reports to the handler in one message. arg1
     * is 1 when an account came back and 0 otherwise. obj is a list in the fixed order userName,
     * password, mobile, which handleBaseMessage reads by index.
     */
    private void initAccount(final String mobile, final String pwd) {
        InteractService.getAccountByPhone(mobile, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object data) {
                Message message = new Message();
                message.what = HANDLER_MSG_GET_ACCOUNT;
                if (isSuccess) {
                    // A successful call that returns no data means the account was not found, and
                    // it is treated the same as a failed call.
                    if (data == null) {
                        //查询不到该账户
                        message.arg1 = 0;
                    } else {
                        message.arg1 = 1;
                        AccountResponse accountResponse = (AccountResponse) data;
                        List<String> params = new ArrayList<String>();
                        params.add(accountResponse.getUserName());
                        params.add(pwd);
                        params.add(mobile);
                        message.obj = params;
                    }
                } else {
                    message.arg1 = 0;
                }
                mBaseHandler.sendMessage(message);
            }
        }, this);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLER_MSG_GET_ACCOUNT: {
                if (msg.arg1 == 0)// 查询不到该账户
                {
                    // With no account found, the chain stops, the user is sent to the login
                    // screen, and this screen finishes.
                    dismissProgressDialog();
                    mToast.show(getString(R.string.login_fail));
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    CommonUtils.getStatusBarHeight(mContext);

                    return;
                }
                //开始登录
                List<String> params = (List<String>) msg.obj;
                final String name = params.get(0);
                final String pwd = params.get(1);
                // The account's user name at index 0 is what gets parsed into the numeric profile
                // id stored on personInfo.
                String id = params.get(0);

                String phone = params.get(2);
                personInfo.setProfileId(DateUtil.parseProfileId(id));
                // Logs in with the phone at index 2 and the password at index 1 of the list built
                // in initAccount.
                GeneralManager.getInstance().login(this, phone, pwd, new GeneralManager.LoginListner() {
                    @Override
                    public void onLoginResult(boolean isSuccess, String obj) {
                        if (isSuccess) {
                            // 获取聊天列表
                            InteractService.getChatListEntity("negotiate", "0004", "", MainApplication.appContext);
                            GeneralManager.getInstance().sendAvailable(false);
                            try {
                                AccountLoginManager.getOrgSubInfo(AccountInfoDaoImpl.getInstance(mContext).getCurrentAccount(),
                                        new InteractService.OnInteractListener() {
                                            @Override
                                            public void onResult(boolean isSuccess, Object data) {
                                                if (isSuccess) {
                                                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_LOGIN_SUCCESS);
                                                } else {
                                                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_LOGIN_FAIL);
                                                }
                                            }
                                        },
                                        mContext);
                            } catch (AccountException e) {
                                e.printStackTrace();
                            } catch (UnloginException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mBaseHandler.sendEmptyMessage(HANDLE_MSG_LOGIN_FAIL);
                        }

                    }
                });


            }
            break;
            case HANDLE_MSG_LOGIN_SUCCESS://登陆成功
                //上传 头像
                toUploadAvatar("" + personInfo.getProfileId());
                break;
            case HANDLE_MSG_PERFECT_DATA://设置信息字段是否完整
                // The DAO is fetched lazily, and getInstance can throw. If it stays null, the
                // local update is skipped, but perfectData still runs.
                if (personInfoDaoImp == null) {

                    try {
                        personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }

                }
                if (personInfoDaoImp != null) {
                    personInfoDaoImp.updateDepartmentInfo(personInfo);
                }
                perfectData();
                break;
            case HANDLE_MSG_LOGIN_FAIL://登陆失败
                // A failed login only removes the dialog, so the user stays on this screen with
                // the input kept and can tap confirm again.
                dismissProgressDialog();
                break;
            case PERFECT_DATA_SUCCESS:
            case PERFECT_DATA_FAIL:
                dismissProgressDialog();
                // Closes the login-flow activities, starts the chat notification service, opens
                // the home screen and finishes this one, whether or not the profile save
                // succeeded.
                MainApplication.finishLoginActivities();
                Intent intentN = new Intent(mContext, IndexActivity.class);
                //跳转到主页
                startService(new Intent(this, ChatNotificationManager.class));
                startActivity(intentN);
                finish();
                CommonUtils.getStatusBarHeight(mContext);

                break;
            default:
                break;
        }
    }

    /**
     * Shows the eye toggle only while the trimmed password is non-empty. Enables confirm only when
     * checkInputFinish passes.
     */
    class MyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (etPassword.getText().toString().trim().length() > 0) {
                cbEye.setVisibility(View.VISIBLE);
            } else {
                cbEye.setVisibility(View.INVISIBLE);
            }
            if (checkInputFinish()) {
                btnConfirm.setEnabled(true);
            } else {
                btnConfirm.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }

    /**
     * Note that nameCheck is true when the name is blank. For example, name "Li" with password ""
     * gives false, and name "Li" with password "a" gives true. Length and character rules are
     * enforced later, in register.
     */
    private boolean checkInputFinish() {
        boolean nameCheck = CommonUtils.isBlank(etName.getText().toString());
        boolean passwordCheck = !CommonUtils.isBlank(etPassword.getText()
                .toString());
        return !nameCheck && passwordCheck;
    }

    /**
     * 拍照
     */
    protected void doTakePhoto() {
        // The camera writes to the fixed file starNewHead.jpg, and the CAMERA_WITH_DATA branch of
        // onActivityResult rebuilds this same path, so both must stay in sync.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后的照片存储的路径
        File file = new File(CommonUtils.getStarDir("/image_files/"), "starNewHead.jpg");
        Uri uri;
        // From Android N on, file URIs cannot be handed to other apps, so a FileProvider content
        // URI under the package's ".fileprovider" authority is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAMERA_WITH_DATA);
        CameraHelper.showCameraTipIfFirst(this);
    }

    /**
     * Starts the crop step. Calling getCropImageIntent also replaces imageUri with a new target
     * file.
     */
    protected void doCropPhoto(Uri f) {
        startActivityForResult(getCropImageIntent(f), REQUEST_CODE_CROP);
    }

    /**
     * Builds a square crop request with 1:1 aspect and 480 by 480 output. The read grant lets the
     * crop app open FileProvider URIs. With return-data false, the result is read from the output
     * file instead of the intent extras.
     */
    public Intent getCropImageIntent(Uri sourcePath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(sourcePath, "image/*");
        intent.putExtra("crop", "true");// 发送裁剪信号
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", crop);
        intent.putExtra("outputY", crop);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        // Uses the current time in the file name, so each crop request gets a new output file, and
        // imageUri always points at the latest one.
        image_file_location = "file:///sdcard/" + System.currentTimeMillis() + ".jpg";
        imageUri = Uri.parse(image_file_location);
        // 将剪切的图片保存到目标 Uri中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        return intent;
    }

    /**
     * 执行选择图片操作
     */
    protected void doPickPhotoFromGallery() {
        try {
            final Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the URI cannot be opened or the stream does not decode as an image. The
     * stream is closed in every case.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to image_files/starNewHead.jpg. This is the same
     * file the camera writes to, so it overwrites any earlier photo. A null bitmap makes compress
     * throw, which the catch prints.
     */
    private void setPicToView(Bitmap bitmap) {
        // 状态是否可用
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            mToast.show("请插入SD卡!");
            return;
        }
        FileOutputStream fos = null;
        // 将会展示的图片文件缓存至文件夹 以便上传
        File f = new File(CommonUtils.getStarDir("/image_files/"));
        // Creates the directory chain first, so createNewFile below does not fail on a missing
        // parent.
        f.mkdirs();
        fileName = "starNewHead.jpg";
        File file = new File(f, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the avatar with corners rounded by 5 dp converted to pixels, cached in memory and on
     * disk, and rotated by its EXIF data.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(DensityUtil.dipToPx(this, 5.0F))).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {// 未返回成功
            return;
        }
        // When screenFlag is 0, every result is dropped with a toast, including crop results.
        if (MainApplication.screenFlag == 0) {
            mToast.show(getString(R.string.net_exception_modify_fail));
            return;
        }
        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA: {// 调用Gallery返回的
                // The gallery result URI goes straight to the crop step.
                doCropPhoto(data.getData());
                break;
            }
            case CAMERA_WITH_DATA: {// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
                if (!CommonUtils.isExternalStorageMounted()) {
                    mToast.show("请插入SD卡!");
                    break;
                }
                // 结果码不等于取消时候
                File file = new File(CommonUtils.getStarDir("/image_files/"), "starNewHead.jpg");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                // Rebuilds the camera's output URI the same way doTakePhoto did and hands it to
                // the crop step.
                if (uri != null) {
                    doCropPhoto(uri);
                }
                break;
            }
            case REQUEST_CODE_CROP: {
                // imageUri was set when the crop request was built, and the crop app writes its
                // result there.
                if (imageUri != null) {
                    LogUtil.debug("fill", "imageUri-->" + imageUri.toString());
                    head = decodeUriAsBitmap(imageUri);
                    setPicToView(head);
                    // Hides the placeholder layout and shows the cropped avatar in its place.
                    llAvatar.setVisibility(View.GONE);
                    ivAvatar.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(imageUri.toString(), ivAvatar, getDisplayImageOptions());
                }
                break;
            }
            default:
                break;
        }
    }
}
