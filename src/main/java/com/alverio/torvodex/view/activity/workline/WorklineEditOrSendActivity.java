/*
 * Composes and publishes a work-circle post made of text with inline emoji images, a capped grid
 * of images, up to five attachments and an optional audience of departments and contacts. Intent
 * extras seed attachments, shared images and a group audience. Picker activities report back
 * through onActivityResult, and both the static handler and handleBaseMessage apply each change to
 * the backing lists before they refresh the adapters. Attachments begin uploading as soon as they
 * join the list, and sending is refused while any is still uploading or has failed. Draft text is
 * saved to preferences on destroy and restored when the screen is opened with from_type 1.
 */
package com.alverio.torvodex.view.activity.workline;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.transfer.FileTransferManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.EmojiResources;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.WorklineFileUtil;
import com.alverio.torvodex.util.CameraHelper;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.CameraSendActivity;
import com.alverio.torvodex.view.activity.FileManageActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.SelectImageActivity;
import com.alverio.torvodex.view.adapter.ViewPagerAdapter;
import com.alverio.torvodex.view.adapter.WorklineFileContentAdapter;
import com.alverio.torvodex.view.adapter.WorklineImgContentAdapter;
import com.alverio.torvodex.view.view.ExpressionGridView;
import com.alverio.torvodex.view.view.ExpressionView;
import com.alverio.torvodex.view.view.GifImageSpan;
import com.alverio.torvodex.view.view.NoScrollGridView;
import com.alverio.torvodex.view.view.NoScrollListView;
import com.alverio.torvodex.view.view.WorklineScrollView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;
import com.torvodex.umtv.simplexmpp.protocol.conference.response.GroupMembReponse;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.PubWorklinMsgPacket;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WorklineEditOrSendActivity extends BaseActivity implements View.OnClickListener,
		View.OnKeyListener, View.OnLongClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, WorklineScrollView.ScrollViewListener {

	/**
	 * One tile of the image grid: type 0 is a picked image, ADDIMG (-1) is the add tile and -2 is
	 * the second placeholder tile added in initView, whose clicks are ignored. It is Serializable
	 * so whole lists can travel through intent extras and result bundles.
	 */
	public static class ImageViewBean implements Serializable {
		public static int ADDIMG = -1;
		private int type = 0;// 0:正常图片 ；-1:添加图片

		private String locUri;
		private String url;
		private String name;

		public ImageViewBean() {

		}

		public ImageViewBean(int type) {
			this.type = type;
		}

		public String getLocUri() {
			return locUri;
		}

		public void setLocUri(String locUri) {
			this.locUri = locUri;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getType() {
			return type;
		}

	}

	/**
	 * One attachment row. It is built from a CloudFile or LocalFile; its id is the source id plus
	 * CLOUD_TYPE or LOCAL_TYPE, so deletion and the CHOICE_FILE merge can map it back to the
	 * source lists.
	 */
	public static class FileBean implements Serializable {
		public static int CLOUD = 1;
		public static int LOCAL = 0;
		public static String CLOUD_TYPE = "CLOUD";
		public static String LOCAL_TYPE = "LOCAL";

		/**
		 * taskId identifies the upload task and is the key REFRESH_FILE_PROGRESS matches on;
		 * status and progress are overwritten from that message's bundle.
		 */
		private String taskId;
		private String status;
		private int progress;

		private int type;// 本地0 还是云端1

		/**
		 * long存储文件大小
		 */
		private Long size;
		private String name;
		private String id;
		/**
		 * For LOCAL beans this starts as the local path. REFRESH_FILE_PROGRESS replaces it with
		 * the "url" value of a matching progress message, whatever the type.
		 */
		private String url;// 根据type区分为 oss url ; local url

		public String getFileId() {
			return fileId;
		}

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}

		public String getDirType() {
			return dirType;
		}

		public void setDirType(String dirType) {
			this.dirType = dirType;
		}

		/**
		 * In the shown code these two are set only when a bean is built from a CloudFile.
		 */
		private String fileId;// 仅针对云盘文件
		private String dirType;// 文件仓库地址类型,仅针对云盘文件
		private FileManager.Category category;

		public FileManager.Category getCategory() {
			return category;
		}

		public void setCategory(FileManager.Category category) {
			this.category = category;
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Unboxes the Long field, so setSize must have been called with a non-null value before
		 * this is read; both builders in this class set it before the taskId is formed.
		 */
		public long getSize() {
			return size;
		}

		public void setSize(Long size) {
			this.size = size;
		}
	}

	/**
	 * Request codes for startActivityForResult. Get_CAMERA_WITH_DATA is used as a message code
	 * instead, carrying the bean returned from the camera preview.
	 */
	private static final int CAMERA_WITH_DATA = 2225;// 拍照并且预览
	private static final int PHOTO_PICKED_WITH_DATA = 2226;// 图库list
	private static final int Get_CAMERA_WITH_DATA = 2227;// 拍照成功回调
	/**
	 * Message codes shared by the static handler and handleBaseMessage. Both switch on msg.what,
	 * so each value must stay distinct from the private codes below and from any codes the base
	 * class uses.
	 */
	public static final int HANDLER_COMPRESS_FINISH = 2228;
	public static final int CHOICE_FILE = 2229;
	public static final int GET_FILEBEAN = 2230;
	public static final int CHOICE_PERSON = 2231;
	public static final int REFRESH_FILE_PROGRESS = 2232;
	public static final int HANDLER_DATA_CHANGE_FINISH_IMG = 2233;
	public static final int HANDLER_DATA_CHANGE_FINISH_FILE = 2239;
	public static final int WORKLINE_SEND_SUCCEED = 2234;
	public static final int WORKLINE_SEND_FAIL = 2235;
	public static final int WORKLINE_IMAGESHOW = 2238;

	/**
	 * Static flag; while it is true refreshUI_File does nothing. The photo popup's third listener
	 * sets it back to false and refreshes.
	 */
	public static boolean show_photo_from_dialog;

	private static final int SHOW_EXPRESSION = 2222;
	private static final int SHOW_RL_WORKLINE_EXPRESSION = 2223;
	private static final int IMAGEVIEW_ACTION = 2224;// 点击图片操作框
	private static final int SHOW_GROUP_MEMBER_SUCESS = 2236;
	private static final int SHOW_GROUP_ORGMEMBER_SUCESS = 2237;

	public static final String IMAGEVIEWBEENLIST = "imageviewbeenlist";
	public static final String URIARR = "uriarr";
	public static final String IMAGES_SELECTED = "selected_images";
	public static final String SINGLE_IMAGE_SELECTED = "single_image_select";// 点击摄像头得到的key
	public static String CREATE_WORKLINE = "create_workline";

	/**
	 * Public and static, and replaced on each onCreate. It receives send results, list-change
	 * refreshes and the REFRESH_FILE_PROGRESS updates keyed by taskId.
	 */
	public static Handler handler;

	public static int FROM_TYPE_NORMAL = 1;

	/**
	 * Read from the "from_type_normal" extra with -1 as the default; only the value 1 restores the
	 * saved draft text in onCreate.
	 */
	private int from_type;

	/**
	 * Backing list of imgAdapter. Real images are inserted at index 0 so the placeholder tiles
	 * stay at the end; a size of 10 is treated as a full grid.
	 */
	ArrayList<ImageViewBean> imageViewBeenList = new ArrayList<ImageViewBean>();

	private ImageView img_add_workline_file;
	private RelativeLayout rl_add_workline_file;

	private ImageLoader imageLoader;
	private RelativeLayout layout;
	private int statusBarHeight;

	private LinearLayout indicatorLayout;
	private NoScrollGridView gd_workline_img_content;
	private WorklineImgContentAdapter imgAdapter;
	NoScrollListView list_workline_file_content;
	private WorklineFileContentAdapter fileAdapter;

	private ViewPagerAdapter viewPagerAdapter;
	private ArrayList<ExpressionView> views;

	private RelativeLayout rl_workline_expression;

	private RelativeLayout rl_workline_person_choice;

	private RelativeLayout workline_expression;

	private String groupJid = "";
	private ViewPager viewPager;
	private EditText ed_workline_text_content;

	private ImageView img_workline_gif;

	/**
	 * Whether the soft keyboard is showing, as worked out by the global layout listener in
	 * onCreate; several handlers hide the keyboard only when this is true.
	 */
	private boolean isInputOn = false;

	/**
	 * Chosen audience. CHOICE_PERSON replaces both lists, and initorgMembSumInfos refills
	 * departmentIds with the group's department when a group jid is given.
	 */
	private List<SelectContactBean> selectContactBeans = new ArrayList<SelectContactBean>();
	// 部门
	List<SelectDeptBean> departmentIds = new ArrayList<SelectDeptBean>();

	TextView tv_person_numbers;

	/**
	 * Absolute path of the photo file the camera writes, also stored in preferences under
	 * PHOTO_PATH; case 1 of onActivityResult pairs it with cameraImg.
	 */
	private String photoPath;
	private String PHOTO_PATH = "phot_Path";

	private WorklineScrollView scrollview;

	private CloudFile cloudfile;

	private LocalFile localfile;

	/**
	 * URI handed to the camera as the output target: a FileProvider URI on Android N and later, a
	 * file URI before that.
	 */
	private Uri cameraImg;

	private TextView tv_add_workline_file;

	private View view_last;

	public static int CLOUD = 1;
	public static int LOCAL = 0;
	public static String FILE = "file";
	public static String FILE_TYPE = "file_type";

	/**
	 * Cloud and local lists mirror the picker's selection and are passed back to it.
	 * choice_file_workline is the merged list that is shown, uploaded and sent. choice_file_chat
	 * is prepended to it on each CHOICE_FILE result.
	 */
	private ArrayList<CloudFile> choice_file_cloud = new ArrayList<CloudFile>();
	private ArrayList<LocalFile> choice_file_local = new ArrayList<LocalFile>();
	private ArrayList<FileBean> choice_file_chat = new ArrayList<FileBean>();
	private ArrayList<FileBean> choice_file_workline = new ArrayList<FileBean>();

	private List<GroupMember> groupMembers = new ArrayList<GroupMember>();

	/**
	 * 是否选择了全体人员
	 */
	private boolean hasFriends;

	/**
	 * Loaded only while hasFriends is true, meaning the whole audience; it is passed to
	 * pubWorklinMsg together with that flag.
	 */
	private List<DepartmentInfo> departmentInfos;

	/**
	 * 用来管理群成员
	 */
	private GroupChatsManager groupChatsManager;

	/**
	 * Taken in the constructor so deletion and the cancel dialog can remove upload tasks by
	 * taskId.
	 */
	private FileTransferManager fileTransferManager;

	/**
	 * The singleton is fetched before onCreate runs, so it is already set whenever a click handler
	 * needs it.
	 */
	public WorklineEditOrSendActivity() {
		super();
		fileTransferManager = FileTransferManager.getInstance();
	}

	/**
	 * Count finished shared-image uploads in initIntent; both are reset to zero once a batch is
	 * handed to HANDLER_COMPRESS_FINISH.
	 */
	private int uploadOk = 0;
	private int uploadFail = 0;

	/**
	 * Order matters: initView creates the adapters and lists, the handler is created next, and
	 * initIntent runs after it because its shared-image path can call refreshUI_Img, which posts
	 * to handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_workline_editorsend, null);
		setContentView(layout);
		MainApplication.addActivity(this);
		ActivityHelper.init(this);

		initBaseView();
		titleText.setText(R.string.editorsend_workline);
		showLeftTxtBtn(getString(R.string.cancel));
		showRightNavaBtn(getString(R.string.send_workline));
		rightBtn.setTextColor(getResources().getColor(R.color.click_text));
		imageLoader = ImageLoader.getInstance();
		statusBarHeight = CommonUtils.getStatusBarHeight(getApplicationContext());

		layout.setOnTouchListener(this);
		// Runs on every layout pass and infers keyboard visibility from how much of the root view
		// the visible frame leaves uncovered.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				layout.getWindowVisibleDisplayFrame(r);
				int screenHeight = layout.getRootView().getHeight();
				// Example: root height 1920 with a visible frame from 72 to 1920 gives 72, which
				// is not above a 72 status bar, so the keyboard is hidden; a frame bottom of 1100
				// gives 892, so it is showing.
				int heightDifference = screenHeight - (r.bottom - r.top);

				// Only flips the flag on a real change of state, but the message below is sent on
				// every pass.
				if (isInputOn) {
					if (heightDifference <= statusBarHeight) {
						isInputOn = false;
					}
				} else {
					if (heightDifference > statusBarHeight) {
						isInputOn = true;
					}
				}
				// Handled synchronously so the emoji overlay and button icon follow the keyboard
				// state right away.
				Message m = new Message();
				m.what = SHOW_RL_WORKLINE_EXPRESSION;
				handleBaseMessage(m);
			}
		});

		// Must run before initIntent, which reads fileAdapter, list_workline_file_content and
		// imageViewBeenList.
		initView();

		// Default audience is everyone, with all departments loaded; initIntent switches this off
		// when a group jid is given.
		initChoicePerson(true);

		// Handles results on the main looper. Upload and send callbacks post here instead of
		// touching views themselves.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				// Shows a success dialog, then one second later finishes any WorkLineActivity
				// instances and starts a new one before closing this screen.
				case WORKLINE_SEND_SUCCEED:
					dismissProgressDialog();

					loadOkProgressDialog(getString(R.string.send_notice_ok));
					// The lists and text are cleared before finish because onDestroy writes the
					// edit box text as the draft; after the clear it stores an empty string.
					mBaseHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MainApplication.finishActivitiesOfClass(WorkLineActivity.class);
							Intent i = new Intent();
							i.setClass(mContext, WorkLineActivity.class);
							startActivity(i);
							// Clears the edit box and all file and image lists before the draft
							// preference is reset to empty.
							ed_workline_text_content.setText("");
							choice_file_workline.clear();
							choice_file_local.clear();
							choice_file_cloud.clear();
							imageViewBeenList.clear();
							PrefsUtil.putString(mContext,
									"workline_txt_content"
											+ GeneralManager.getUserJid(), "",
									"star_prefsname");
							finish();

							CommonUtils.overrideSlideIn(mContext);
						}
					}, 1000);
					break;
				// Creates the grid adapter on first use; otherwise it tells the existing adapter
				// the new list size before notifying it.
				case HANDLER_DATA_CHANGE_FINISH_IMG:
					// 图片和照片重新设置
					if (imgAdapter == null) {
						imgAdapter = new WorklineImgContentAdapter(mContext,
								imageViewBeenList, WorklineEditOrSendActivity.this);
						gd_workline_img_content.setAdapter(imgAdapter);
					} else {
						LogUtil.d("haodada", "imageViewBeenList.size()=="
								+ imageViewBeenList.size());
						int listSize = imageViewBeenList.size();
						imgAdapter.setViews(listSize);
						imgAdapter.notifyDataSetChanged();
					}
					break;
				// The bundle carries status, progress, taskId and url. Only the first bean with an
				// equal taskId is updated, and an unknown taskId changes nothing except the
				// refresh.
				case REFRESH_FILE_PROGRESS:
					Bundle b = msg.getData();
					String status = b.getString("status");
					int progress = b.getInt("progress");
					String taskId = b.getString("taskId");
					String ossUrl = b.getString("url");
					// TextUtils.equals treats two nulls as equal, so a bean without a taskId would
					// match a message without one.
					for (FileBean f : choice_file_workline) {
						if (TextUtils.equals(f.getTaskId(), taskId)) {
							f.setUrl(ossUrl);
							f.setStatus(status);
							f.setProgress(progress);
							break;
						}
					}

					refreshUI_File();

					break;
				case HANDLER_DATA_CHANGE_FINISH_FILE:

					if (fileAdapter != null) {
						fileAdapter.notifyDataSetChanged();
					} else {
						fileAdapter = new WorklineFileContentAdapter(
								mContext, choice_file_workline,
								WorklineEditOrSendActivity.this, WorklineEditOrSendActivity.this);
						list_workline_file_content.setAdapter(fileAdapter);
					}
					break;
				// Dismisses the progress dialog in every case but shows a toast only when obj is a
				// String; a packet object gives no message.
				case WORKLINE_SEND_FAIL:
					dismissProgressDialog();
					if (msg.obj instanceof String) {
						String errorMsg = (String) msg.obj;
						mToast.show(errorMsg);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Reads the launch extras once the views, adapters and handler exist.
		initIntent();

		// The 100 ms delay lets the layout settle before the keyboard is toggled and the edit box
		// takes focus.
		mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtils.toggleKeyboard(mContext);
				ed_workline_text_content.setFocusable(true);
				ed_workline_text_content.setFocusableInTouchMode(true);
				ed_workline_text_content.requestFocus();
			}
		}, 100);

		// The draft is keyed by "workline_txt_content" plus the user jid in the "star_prefsname"
		// file; the cursor is placed at the end of the restored text.
		if (from_type == 1) {
			String workline_txt_content = PrefsUtil.getString(
					mContext, "workline_txt_content" + GeneralManager.getUserJid(), "",
					"star_prefsname");
			if (!CommonUtils.isBlank(workline_txt_content)) {
				ed_workline_text_content.setText(workline_txt_content);
				ed_workline_text_content.setSelection(workline_txt_content
						.length());
			}
		}

	}

	/**
	 * true selects the whole audience and loads all departments; if the DAO throws,
	 * departmentInfos keeps its previous value. false clears the flag and the department list.
	 */
	private void initChoicePerson(boolean hasFriends) {
		if (hasFriends) {
			this.hasFriends = true;
			try {
				departmentInfos = DepartmentInfoDaoImp.getInstance(mContext)
						.getAll();
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
		} else {
			this.hasFriends = false;
			departmentInfos = null;
		}
	}

	/**
	 * Pulls attachments, a group jid and shared images from the intent, turns the attachments into
	 * FileBeans and starts uploads and image processing.
	 */
	public void initIntent() {
		Intent intent = getIntent();
		from_type = intent.getIntExtra("from_type_normal", -1);

		groupJid = intent.getStringExtra("groupjid");
		// The FILE extra is read as a cloud or local list depending on FILE_TYPE; any other
		// FILE_TYPE, including the default -1, ignores it.
		Serializable serializableExtra = intent.getSerializableExtra(FILE);
		int file_type = intent.getIntExtra(FILE_TYPE, -1);
		if (file_type == CLOUD && serializableExtra != null) {
			choice_file_cloud.addAll((ArrayList) serializableExtra);
		} else if (file_type == LOCAL && serializableExtra != null) {
			choice_file_local.addAll((ArrayList) serializableExtra);
		}

		// Each cloud file becomes a CLOUD bean with status "uploading" and progress 0, carrying
		// its dirType and fileId for the upload.
		if (choice_file_cloud != null && choice_file_cloud.size() > 0) {
			for (int m = 0; m < choice_file_cloud.size(); m++) {
				FileBean file = new FileBean();
				file.setId(choice_file_cloud.get(m).getId()
						+ FileBean.CLOUD_TYPE);
				file.setName(choice_file_cloud.get(m).getFileName());
				file.setSize(choice_file_cloud.get(m).getFileSize());
				// The taskId joins the task type name, id, name and size. Example: cloud id 42,
				// name a.pdf and size 1024 give the id "42CLOUD" followed by "a.pdf" and "1024".
				file.setTaskId(FileManager.TaskType.workline.toString()
						+ file.getId() + file.getName() + file.getSize());
				file.setCategory(FileManager.Category.pri);
				file.setDirType(choice_file_cloud.get(m).getDirType());
				file.setFileId(choice_file_cloud.get(m).getFileId());
				file.setProgress(0);
				file.setStatus(mContext.getString(R.string.uploading));
				file.setType(FileBean.CLOUD);
				choice_file_workline.add(file);
			}
		}

		if (choice_file_local != null && choice_file_local.size() > 0) {
			for (int n = 0; n < choice_file_local.size(); n++) {
				FileBean file = new FileBean();
				file.setId(choice_file_local.get(n).getId().toString()
						+ FileBean.LOCAL_TYPE);
				file.setName(choice_file_local.get(n).getFileName());
				file.setSize(choice_file_local.get(n).getFileSize());
				file.setProgress(0);
				file.setTaskId(FileManager.TaskType.workline.toString()
						+ file.getId() + file.getName() + file.getSize());
				file.setType(FileBean.LOCAL);
				file.setStatus(mContext.getString(R.string.uploading));
				file.setUrl(choice_file_local.get(n).getLoaclPath());
				choice_file_workline.add(file);
			}
		}

		// GET_FILEBEAN refreshes the list and starts the uploads; it is skipped when there are no
		// attachments.
		if (choice_file_workline != null && choice_file_workline.size() > 0) {
			Message m = new Message();
			m.what = GET_FILEBEAN;
			handleBaseMessage(m);
		}

		// A group launch shows the group's members as the audience and turns the everyone mode
		// off.
		if (!CommonUtils.isBlank(groupJid)) {
			// 群聊获取群人员列表
			loadGroupMembers(groupJid);
			initChoicePerson(false);
		}
		// 读取分享的图片
		final ArrayList<ImageViewBean> shareimgs = (ArrayList<ImageViewBean>) intent
				.getSerializableExtra("shareimgs");
		// Shared images are processed as a batch under a progress dialog that
		// HANDLER_COMPRESS_FINISH dismisses.
		if (shareimgs != null) {
			loadProgressDialog("图片处理...");
			for (int i = 0; i < shareimgs.size(); i++) {
				final ImageViewBean b = shareimgs.get(i);
				String filePath = shareimgs.get(i).getLocUri().toString();
				filePath = CommonUtils.unwrapCData(filePath);
				// Addresses that are already remote count as done at once; every other path is
				// uploaded first.
				if (filePath.startsWith("http://")) {
					b.setUrl(filePath);
					uploadOk++;
					if (uploadOk + uploadFail == shareimgs.size()
							|| uploadOk + uploadFail == 9) {
						Message m = new Message();
						m.what = HANDLER_COMPRESS_FINISH;
						m.obj = shareimgs;
						handleBaseMessage(m);
						uploadOk = 0;
						uploadFail = 0;
					}
				} else {
					// A failed upload still counts toward the batch, and its bean stays in the
					// list without a url.
					FileUploader.upload(
							GeneralManager.getFileServer(), filePath,
							FileManager.DirType.workline, "" + MainApplication.currentPerson.getProfileId(), -1, new FileUploader.UploadCallback() {
							@Override
							public void onResult(boolean success,
									String ossUrl, int progress) {
								if (success) {
									uploadOk++;
									b.setUrl(ossUrl);
								} else {
									uploadFail++;
								}
								// A batch ends when successes plus failures reach the number of
								// shared images or reach 9. Example: three shared images with one
								// remote address end after the two uploads report, at a count of
								// 3.
								if (uploadOk + uploadFail == shareimgs.size()
										|| uploadOk + uploadFail == 9) {
									Message m = new Message();
									m.what = HANDLER_COMPRESS_FINISH;
									m.obj = shareimgs;
									handleBaseMessage(m);
									uploadOk = 0;
									uploadFail = 0;
								}
							}
						});
				}
			}
		}
	}

	// 初始化View视图
	private void initView() {
		// Binds the views, seeds the image grid with its placeholder tiles and builds the emoji
		// pager with its page indicator.
		scrollview = (com.alverio.torvodex.view.view.WorklineScrollView) findViewById(R.id.scrollview);
		scrollview.setScrollViewListener(this);

		tv_add_workline_file = (TextView) findViewById(R.id.tv_add_workline_file);
		img_add_workline_file = (ImageView) findViewById(R.id.img_add_workline_file);
		tv_person_numbers = (TextView) findViewById(R.id.tv_person_numbers);

		// The file list adapter shares choice_file_workline directly, so changes to the list show
		// up on the next notifyDataSetChanged.
		list_workline_file_content = (NoScrollListView) findViewById(R.id.list_workline_file_content);
		fileAdapter = new WorklineFileContentAdapter(mContext,
				choice_file_workline, this, WorklineEditOrSendActivity.this);
		list_workline_file_content.setAdapter(fileAdapter);

		gd_workline_img_content = (NoScrollGridView) findViewById(R.id.gd_workline_img_content);

		// Starts with the ADDIMG tile and then the -2 tile; images are inserted ahead of them
		// later.
		imageViewBeenList.add(new ImageViewBean(
				ImageViewBean.ADDIMG));
		// -2: 相册入口
		imageViewBeenList.add(new ImageViewBean(-2));
		imgAdapter = new WorklineImgContentAdapter(mContext, imageViewBeenList, this);
		gd_workline_img_content.setAdapter(imgAdapter);
		gd_workline_img_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Ignores taps on the -2 tile; any other tap goes to IMAGEVIEW_ACTION with
						// the grid position in arg1.
						ImageViewBean bean = imageViewBeenList.get(position);
						if (bean.getType() == -2) {
							return;
						}

						Message m = new Message();
						m.what = IMAGEVIEW_ACTION;
						m.obj = bean;
						m.arg1 = position;
						handleBaseMessage(m);
					}
				});

		rl_workline_expression = (RelativeLayout) findViewById(R.id.rl_workline_expression);
		rl_workline_expression.setOnClickListener(this);
		rl_workline_expression.setVisibility(View.GONE);

		view_last = findViewById(R.id.view_last);

		rl_add_workline_file = (RelativeLayout) findViewById(R.id.rl_add_workline_file);
		rl_add_workline_file.setOnClickListener(this);

		rl_workline_person_choice = (RelativeLayout) findViewById(R.id.rl_workline_person_choice);
		rl_workline_person_choice.setOnClickListener(this);

		indicatorLayout = (LinearLayout) findViewById(R.id.char_expression_indicator);

		workline_expression = (RelativeLayout) findViewById(R.id.workline_expression);
		workline_expression.setVisibility(View.GONE);
		workline_expression.setOnClickListener(this);

		img_workline_gif = (ImageView) findViewById(R.id.img_workline_gif);
		img_workline_gif.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.chat_expression_viewPager);

		ed_workline_text_content = (EditText) findViewById(R.id.ed_workline_text_content);
		ed_workline_text_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Colours the send button from hasContent after each edit; the same rule is
				// applied after file and image refreshes.
				if (hasContent()) {
					rightBtn.setTextColor(getResources().getColor(
							R.color.btn_click_text));
				} else {
					rightBtn.setTextColor(getResources().getColor(
							R.color.click_text));
				}
			}
		});

		// 表情viewPager
		views = new ArrayList<ExpressionView>();
		indicatorLayout.removeAllViews();
		// Indicator dot margin of 2.5 units scaled by the app's scale factor, cast down to whole
		// pixels.
		int margin = (int) (2.5 * MainApplication.scaleFactor);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(margin, margin, margin, margin);
		ExpressionView expressionView;
		// One grid page per emoji page. Each page's delete button sends a DEL key-down to the edit
		// box, which removes the character or span before the cursor.
		for (int i = 0; i < EmojiResources.EXP_PAGE_COUNT; i++) {
			ExpressionGridView girdview = new ExpressionGridView(this,
					EmojiResources.getExpressionPageDrawables(i), this);
			girdview.setGravity(Gravity.CENTER);
			expressionView = new ExpressionView(this, girdview,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ed_workline_text_content != null) {
								KeyEvent event = new KeyEvent(
										KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_DEL);
								ed_workline_text_content.onKeyDown(
										KeyEvent.KEYCODE_DEL, event);
							}
						}
					});

			views.add(expressionView);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(layoutParams);
			// The first dot gets test_othr and the rest test_cur, the same pair onPageSelected
			// uses for the selected page and its neighbours.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.test_othr);
			} else {
				imageView.setBackgroundResource(R.drawable.test_cur);
			}
			indicatorLayout.addView(imageView);
		}
		viewPagerAdapter = new ViewPagerAdapter(this, views);
		viewPager.setAdapter(viewPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Repaints only the selected page's dot and its immediate neighbours; the first
				// and last branches have one neighbour each.
				if (arg0 == 0) {
					indicatorLayout.getChildAt(arg0).setBackgroundResource(
							R.drawable.test_othr);
					indicatorLayout.getChildAt(arg0 + 1).setBackgroundResource(
							R.drawable.test_cur);
				} else if (arg0 == EmojiResources.EXP_PAGE_COUNT - 1) {
					indicatorLayout.getChildAt(arg0).setBackgroundResource(
							R.drawable.test_othr);
					indicatorLayout.getChildAt(arg0 - 1).setBackgroundResource(
							R.drawable.test_cur);
				} else {
					indicatorLayout.getChildAt(arg0).setBackgroundResource(
							R.drawable.test_othr);
					indicatorLayout.getChildAt(arg0 + 1).setBackgroundResource(
							R.drawable.test_cur);
					indicatorLayout.getChildAt(arg0 - 1).setBackgroundResource(
							R.drawable.test_cur);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * True when the text is not blank, any attachment is listed, or WorklineFileUtil finds a local
	 * image in the grid list. It drives the send button colour and the first send check.
	 */
	public boolean hasContent() {
		return !CommonUtils.isBlank(ed_workline_text_content
				.getText().toString()) || choice_file_workline.size() != 0
				|| WorklineFileUtil.hasLocalImage(imageViewBeenList);
	}

	/**
	 * True when at least one department or contact is chosen; a null list counts as empty.
	 */
	public boolean hasPerson() {
		boolean positions = departmentIds != null && departmentIds.size() > 0;
		boolean members = selectContactBeans != null
				&& selectContactBeans.size() > 0;
		return positions || members;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
		// The draft is saved only when there are no attachments and no local images; otherwise the
		// stored draft is left as it was.
		if (!(choice_file_workline.size() > 0) && 
				!WorklineFileUtil.hasLocalImage(imageViewBeenList)) {
			PrefsUtil.putString(mContext,
					"workline_txt_content" + GeneralManager.getUserJid(),
					ed_workline_text_content
							.getText().toString(), "star_prefsname");
		}
	}

	/**
	 * Shows cached members from the database first and then asks the server; each response path
	 * ends in SHOW_GROUP_MEMBER_SUCESS.
	 */
	private void loadGroupMembers(String groupJid) {
		// 因为数据的缓存，这里会去员工表里将数据显示出来，然后再去更新群成员信息
		try {
			// If the DAO throws, groupMembers keeps its previous value, which starts as an empty
			// list.
			groupMembers = GroupMemberDaoImp.getInstance(mContext)
					.getGroupMembById(groupJid);
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		// Cached members are shown at once, even when the list is empty.
		if (groupMembers != null) {
			mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBER_SUCESS);
		}
		// The loading dialog is closed by SHOW_GROUP_MEMBER_SUCESS.
		loadProgressDialog(getString(R.string.xlistview_header_hint_loading),
				true);
		groupChatsManager = GroupChatsManager.getInstance(GeneralManager
				.getInstance().getConnection(), WorklineEditOrSendActivity.this,
				GeneralManager.getUserJid());
		// Neither the success flag nor the response is read; the handler re-reads members from the
		// DAO.
		groupChatsManager.getGroupMembers(GeneralManager.getInstance()
				.getConnection(), groupJid, WorklineEditOrSendActivity.this, false,
				new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object obj) {
						GroupMembReponse resp = (GroupMembReponse) obj;
						mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBER_SUCESS);
					}
				});
	}

	/**
	 * 左边条按钮事件
	 */
	@Override
	protected void HandleLeftNavBtn() {
		// With attachments or local images, asks for confirmation first; confirming removes every
		// attachment's upload task before finishing.
		if (choice_file_workline.size() > 0 ||  WorklineFileUtil.hasLocalImage(imageViewBeenList)) {
			DialogUtil.showCancelDialog(
					getString(R.string.exit_workline_edit_content),
					getString(R.string.exit_workline_edit),
					getString(R.string.exit_workline_edit_fail), 
					mContext,
					new DialogUtil.SureCancelCallback() {
						@Override
						public void sure() {
							
							for (FileBean file : choice_file_workline) {
								WorklineEditOrSendActivity.this.fileTransferManager
										.removeUploadTask(file.getTaskId());
							}
							
							mContext.finish();
							CommonUtils
									.overrideSlideLeft(WorklineEditOrSendActivity.this.mContext);
						}

						@Override
						public void cancel() {

						}
					});
		} else {
			super.HandleLeftNavBtn();
		}
		// Runs after either branch, including right after the dialog is shown and before the user
		// answers it.
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A back press with repeat count 0 goes through the same cancel path as the left title button;
	 * the method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽手机返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Handles file deletion, the emoji toggle, the file and audience pickers and taps on the emoji
	 * overlay.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The delete button's tag holds its FileBean. The bean is removed from the merged list and
		// its source entry is found by id plus suffix in the local or cloud list.
		case R.id.img_delete_file:
			FileBean fileBean = (FileBean) v.getTag();
			if (fileBean != null) {
				String fileID = fileBean.getId();
				choice_file_workline.remove(fileBean);

				// -1 means no match; the suffix keeps equal ids from the two sources apart.
				int delFileIndex = -1;
				int delCloudIndex = -1;
				for (int i = 0; i < choice_file_local.size(); i++) {
					if ((fileID + "").equals(choice_file_local.get(i).getId()
							.toString() + FileBean.LOCAL_TYPE)) {
						delFileIndex = i;
						break;
					}
				}

				for (int i = 0; i < choice_file_cloud.size(); i++) {
					if ((fileID + "").equals(choice_file_cloud.get(i).getId()
							.toString() + FileBean.CLOUD_TYPE)) {
						delCloudIndex = i;
						break;
					}
				}

				if (delFileIndex != -1) {
					choice_file_local.remove(delFileIndex);
				}

				if (delCloudIndex != -1) {
					choice_file_cloud.remove(delCloudIndex);
				}

				refreshUI_File();
				// Re-enables the add-file row once the count drops below 5, which undoes the limit
				// set in GET_FILEBEAN.
				if (choice_file_workline.size() < 5) {
					tv_add_workline_file.setTextColor(getResources().getColor(
							R.color.black));
					rl_add_workline_file.setClickable(true);
				}
				// Cancels the upload so a removed attachment stops transferring.
				fileTransferManager.removeUploadTask(fileBean.getTaskId());
			}
			break;
		case R.id.img_workline_gif:
			onClickExpression();
			break;
		// Sends an analytics event, then opens the file picker with the current cloud and local
		// selections; the result arrives as CHOICE_FILE.
		case R.id.rl_add_workline_file:
			// 添加附件
			MobclickAgent.onEvent(mContext, "WorkCirclePublishAddFile");
			// file_entrance 2 is passed to FileManageActivity as is.
			Intent intent = new Intent();
			intent.putExtra("file_entrance", 2);
			intent.putExtra("choice_file_cloud", choice_file_cloud);
			intent.putExtra("choice_file_local", choice_file_local);
			intent.setClass(mContext, FileManageActivity.class);
			startActivityForResult(intent, CHOICE_FILE);
			CommonUtils.overrideSlideIn(mContext);
			break;
		// Sends an analytics event, then opens the contact picker with the current contacts and
		// departments; the result arrives as CHOICE_PERSON.
		case R.id.rl_workline_person_choice:
			MobclickAgent.onEvent(mContext, "WorkCirclePublishAtPerson");
			Intent i = new Intent();
			i.setClass(this, SelectContactActivity.class);
			i.putExtra("selectContactBeans",
					(Serializable) selectContactBeans);
			i.putExtra("create_type", CREATE_WORKLINE);
			if (departmentIds != null) {
				i.putExtra("departmentIds",
						(Serializable) departmentIds);
			}
			startActivityForResult(i, CHOICE_PERSON);
			CommonUtils.overrideSlideIn(mContext);
			break;
		// A tap on the overlay hides the keyboard if it is up and closes the emoji panel if it is
		// open.
		case R.id.rl_workline_expression:
			if (isInputOn) {
				CommonUtils.hideKeyboard(
						WorklineEditOrSendActivity.this, v);
			}
			if (workline_expression.getVisibility() == View.VISIBLE) {
				rl_workline_expression.setVisibility(View.GONE);
				workline_expression.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * UI刷新
	 */
	private void refreshUI_File() {
		// Does nothing while show_photo_from_dialog is true. The adapter refresh is posted to
		// handler instead of run here, so it happens on a later loop pass.
		if (!show_photo_from_dialog) {
			Message m = new Message();
			m.what = HANDLER_DATA_CHANGE_FINISH_FILE;
			handler.sendMessage(m);

			if (hasContent()) {
				rightBtn.setTextColor(getResources().getColor(
						R.color.btn_click_text));
			} else {
				rightBtn.setTextColor(getResources().getColor(
						R.color.click_text));
			}
		}
	}

	/**
	 * UI刷新
	 */
	private void refreshUI_Img() {
		// Same as refreshUI_File for the grid, with no flag check.
		Message m = new Message();
		m.what = HANDLER_DATA_CHANGE_FINISH_IMG;
		handler.sendMessage(m);

		if (hasContent()) {
			rightBtn.setTextColor(getResources().getColor(
					R.color.btn_click_text));
		} else {
			rightBtn.setTextColor(getResources()
					.getColor(R.color.click_text));
		}
	}

	/**
	 * Dispatches both direct calls from this class and mBaseHandler messages; the base class
	 * handles each message before the switch below.
	 */
	@Override
	protected void handleBaseMessage(Message msg) {

		// Runs the base class's own handling first for every code.
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// Shows the emoji panel and switches the icon to its active state; the overlay and spacer
		// are changed only when the overlay was hidden.
		case SHOW_EXPRESSION:
			workline_expression.setVisibility(View.VISIBLE);
			img_workline_gif.setBackgroundResource(R.drawable.opt_expression_current);
			if (rl_workline_expression.getVisibility() == View.GONE) {
				rl_workline_expression.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Bottom margin of dip2px(400) on view_last; onScrollChanged sets it back to
				// dip2px(19).
				ps.setMargins(0, 0, 0, DensityUtil.dip2px(405 - 5));
				view_last.setLayoutParams(ps);
			}
			break;
		// With the keyboard up the overlay shows and the panel hides. Without it the overlay
		// follows the panel's visibility.
		case SHOW_RL_WORKLINE_EXPRESSION:
			if (isInputOn) {
				rl_workline_expression.setVisibility(View.VISIBLE);
				workline_expression.setVisibility(View.GONE);
				img_workline_gif
						.setBackgroundResource(R.drawable.opt_expression_style);
			} else {
				if (workline_expression.getVisibility() == View.VISIBLE) {
					rl_workline_expression.setVisibility(View.VISIBLE);
					img_workline_gif
							.setBackgroundResource(R.drawable.opt_expression_current);
				} else {
					rl_workline_expression.setVisibility(View.GONE);
					img_workline_gif
							.setBackgroundResource(R.drawable.opt_expression_style);
				}
			}
			break;
		// Refreshes or creates the file adapter, greys out the add row at 5 or more attachments,
		// and starts uploads.
		case GET_FILEBEAN:
			// 添加文件
			if (choice_file_workline != null
					&& choice_file_workline.size() > 0) {
				if (fileAdapter != null) {
					fileAdapter.notifyDataSetChanged();
				} else {
					fileAdapter = new WorklineFileContentAdapter(
							mContext, choice_file_workline,
							WorklineEditOrSendActivity.this, WorklineEditOrSendActivity.this);
					list_workline_file_content.setAdapter(fileAdapter);
				}
			}

			// At 5 attachments the add row stops taking clicks until a deletion brings the count
			// below 5. The whole list is then handed to uploadFileBeans, including beans added
			// earlier.
			if (choice_file_workline.size() >= 5) {
				tv_add_workline_file.setTextColor(getResources().getColor(
						R.color.edit_hint));
				rl_add_workline_file.setClickable(false);
			}

			// 开始上传文件
			WorklineFileUtil.uploadFileBeans(choice_file_workline, this);

			break;
		// Reloads members from the database, whether the message came from the cache path or the
		// server callback.
		case SHOW_GROUP_MEMBER_SUCESS:
			dismissProgressDialog();
			try {
				groupMembers = GroupMemberDaoImp.getInstance(mContext)
						.getGroupMembById(groupJid);
			} catch (UnloginException e) {

				e.printStackTrace();
			} catch (AccountException e) {

				e.printStackTrace();
			}
			initorgMembSumInfos();
			break;

		// ADDIMG opens the camera or gallery popup; a type 0 image opens the full-screen viewer;
		// other types do nothing.
		case IMAGEVIEW_ACTION:
			// 点击操作
			ImageViewBean ivb = (ImageViewBean) msg.obj;
			if (ivb != null) {
				// A list size of 10 means the grid is full, so a toast is shown and no popup
				// opens.
				if (ivb.getType() == ImageViewBean.ADDIMG) {

					if (imageViewBeenList.size() == 10) {
						mToast.show(getString(R.string.img_choice_max));
						return;
					}

					Intent intent = new Intent();
					DialogUtil.showWorklinePopup(mContext,
							"", "", "",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The camera path needs mounted external storage; otherwise a
									// toast is shown and nothing is launched.
									if (Environment.getExternalStorageState()
											.equals(
													Environment.MEDIA_MOUNTED)) {
										// On Android M and later, missing camera or storage
										// permissions are requested with request code 812.
										// onRequestPermissionsResult then retries doTakePhoto.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											String[] mPermissionList = new String[] {
													Manifest.permission.CAMERA,
													Manifest.permission.READ_EXTERNAL_STORAGE,
													Manifest.permission.WRITE_EXTERNAL_STORAGE };
											PermissionsChecker mPermissionsChecker;
											mPermissionsChecker = new PermissionsChecker(
													mContext);
											if (mPermissionsChecker
													.lacksPermissions(mPermissionList)) {
												requestPermissions(
														mPermissionList, 812);
												return;
											}
										}
										doTakePhoto();
									} else {
										mToast.show("没有SD卡");
									}
								}
							},

							/**
							 * 相册
							 */
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The gallery path asks only for the two storage permissions,
									// with request code 817.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										String[] mPermissionList = new String[] {
												Manifest.permission.READ_EXTERNAL_STORAGE,
												Manifest.permission.WRITE_EXTERNAL_STORAGE };
										PermissionsChecker mPermissionsChecker;
										mPermissionsChecker = new PermissionsChecker(
												mContext);
										if (mPermissionsChecker
												.lacksPermissions(mPermissionList)) {
											requestPermissions(
													mPermissionList, 817);
											return;
										}
									}
									doPickPhotoFromGallery();
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The third listener clears show_photo_from_dialog and
									// refreshes the file list only for BUTTON_POSITIVE.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										show_photo_from_dialog = false;
										refreshUI_File();
									}
								}
							});
				} else if (ivb.getType() == 0) {

					Intent intent = new Intent(WorklineEditOrSendActivity.this,
							WorklineImageScanActivity.class);
					List<String> selectedImages = new ArrayList<String>();
					for (ImageViewBean imageViewBean : imageViewBeenList) {
						if (imageViewBean.getType() != ImageViewBean.ADDIMG) {
							if (imageViewBean.getLocUri().startsWith("file://")) {
								selectedImages.add(imageViewBean.getLocUri());
							} else {
								selectedImages.add("file://"+imageViewBean.getLocUri());
							}
						}
					}
					intent.putExtra("posterImgs",
							selectedImages.toArray(new String[] {}));
					// Images sit at the front of the list, so the grid position equals the index
					// in posterImgs.
					intent.putExtra("index", msg.arg1);
					startActivityForResult(intent, WORKLINE_IMAGESHOW);
					CommonUtils
							.overrideSlideIn(mContext);
				}

			}
			break;
		// Sums the people counts of the chosen departments and shows the total followed by "人".
		case SHOW_GROUP_ORGMEMBER_SUCESS:
			int totalPeopleNumber = 0;
			for (SelectDeptBean selectDeptBean : departmentIds) {
				totalPeopleNumber += selectDeptBean.getPeoples();
			}
			tv_person_numbers.setText(totalPeopleNumber + "人");
			break;
		// Puts the photo returned from the camera preview at the front of the grid.
		case Get_CAMERA_WITH_DATA:

			ImageViewBean imageViewBean = (ImageViewBean) msg.obj;

			if (imageViewBean != null) {
				// When WorklineFileUtil.hasSpecialImage reports the list, its last entry is
				// dropped first, so the insert keeps the size unchanged.
				if (imageViewBeenList != null && imageViewBeenList.size() > 0
						&& WorklineFileUtil.hasSpecialImage(imageViewBeenList)) {
					imageViewBeenList.remove(imageViewBeenList.size() - 1);
					imageViewBeenList.add(0, imageViewBean);
				} else {
					imageViewBeenList.add(0, imageViewBean);
				}
				// At 10 entries the ADDIMG tile, searched from the end, is removed, so a full grid
				// no longer offers the add tile.
				if (imageViewBeenList.size() == 10) {
					int deleteIndex = -1;
					for (int i = imageViewBeenList.size() - 1; i >= 0; i--) {
						if (imageViewBeenList.get(i).getType() == ImageViewBean.ADDIMG) {
							deleteIndex = i;
							break;
						}
					}
					if (deleteIndex != -1) {
						imageViewBeenList.remove(deleteIndex);
					}
				}
				LogUtil.d("haodada", "refreshUI_Img()  1161 ");
				refreshUI_Img();
			}
			break;
		// Handles both the gallery result and the shared-image batch from initIntent, and prepends
		// the images in their given order.
		case HANDLER_COMPRESS_FINISH:
			dismissProgressDialog();
			List<ImageViewBean> shareimgs = (ArrayList<ImageViewBean>) msg.obj;
			// As with the camera, the last entry is dropped first when hasSpecialImage reports the
			// list.
			if (shareimgs != null
					&& shareimgs.size() > 0
					&& WorklineFileUtil
							.hasSpecialImage(imageViewBeenList)) {
				imageViewBeenList.remove(imageViewBeenList.size() - 1);
				imageViewBeenList.addAll(0, shareimgs);
			} else {
				imageViewBeenList.addAll(0, shareimgs);
			}
			// 删除 超出9张的图片
			if (imageViewBeenList.size() > 10) {
				// Removes from index 0, which holds the images just added, until 10 remain.
				// Example: 3 entries plus 9 new make 12; two removals leave 10, and the ADDIMG
				// tile is then dropped, leaving 9.
				boolean hasAdd = true;
				while (hasAdd) {
					imageViewBeenList.remove(0);
					if (imageViewBeenList.size() == 10) {
						hasAdd = false;
					}
				}
			}
			// Same full-grid rule as the camera path.
			if (imageViewBeenList.size() == 10) {
				int deleteIndex = -1;
				for (int i = imageViewBeenList.size() - 1; i >= 0; i--) {
					if (imageViewBeenList.get(i).getType() == ImageViewBean.ADDIMG) {
						deleteIndex = i;
						break;
					}
				}
				if (deleteIndex != -1) {
					imageViewBeenList.remove(deleteIndex);
				}
			}
			LogUtil.d("haodada", "refreshUI_Img()  1203 ");
			refreshUI_Img();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds departmentIds as one department for the group, counting its members.
	 */
	private void initorgMembSumInfos() {
		departmentIds.clear();
		// Takes the characters from index 2 up to two before the '@'. Example: "ab1234cd@host"
		// gives "1234". The jid must have '@' at index 4 or later, and the result must parse as a
		// long.
		String deptId = groupJid.substring(2,
				groupJid.indexOf("@") - 2);
		SelectDeptBean selectDeptBean = new SelectDeptBean();
		// No members means no department is added and the count label is left unchanged.
		if (groupMembers != null && groupMembers.size() > 0) {

			selectDeptBean.setDeptId(deptId);

			try {
				DepartmentInfo depInfo = DepartmentInfoDaoImp.getInstance(
						mContext).getDepartmentInfosById(Long.valueOf(deptId));
				if (depInfo != null) {
					selectDeptBean.setOrgId(depInfo.getOrgId() + "");

				}
			} catch (UnloginException e1) {
				e1.printStackTrace();
			} catch (AccountException e1) {
				e1.printStackTrace();
			}
			// The department's people count is the number of group members, and its org id comes
			// from the department table when it is found.
			selectDeptBean.setPeoples(groupMembers.size());
			departmentIds.add(selectDeptBean);
		}
		if (departmentIds != null && departmentIds.size() > 0) {
			mBaseHandler.sendEmptyMessage(SHOW_GROUP_ORGMEMBER_SUCESS);
		}
	}

	/**
	 * take photo
	 */
	protected void doTakePhoto() {
		// Creates the image directory if needed and names the photo with a random UUID, so each
		// capture writes a new file.
		File sRootDir = new File(CommonUtils.getStarDir("/image_files/"));
		sRootDir.mkdirs();
		String filename = UUID.randomUUID() + ".jpg";
		File openFileDescriptor = new File(sRootDir.getAbsolutePath() + "/"
				+ filename);
		// From Android N on, file URIs cannot be shared with other apps, so a FileProvider URI
		// with the package name plus ".fileprovider" as authority is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cameraImg = FileProvider.getUriForFile(mContext, getPackageName()
					+ ".fileprovider", openFileDescriptor);
		} else {
			cameraImg = Uri.fromFile(openFileDescriptor);
		}
		// The path is also stored in preferences under PHOTO_PATH next to the field.
		photoPath = openFileDescriptor.getAbsolutePath();
		PrefsUtil.putString(mContext, PHOTO_PATH, photoPath,
				"star_prefsname");
		// Case 1 of onActivityResult uses cameraImg and photoPath after the capture.
		CameraHelper.launchCamera(this, null, cameraImg);
	}

	/**
	 * 相册
	 */
	protected void doPickPhotoFromGallery() {
		// Opens the image picker; the chosen images arrive as PHOTO_PICKED_WITH_DATA.
		try {
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtra("type", 0);
			// Passes the number of type 0 images already in the grid, as counted by getImgSize.
			intent.putExtra("workline_imgnum", getImgSize());
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			CommonUtils.overrideSlideIn(mContext);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void onClickExpression() {
		// Opening the panel hides the keyboard first and shows the panel 100 ms later through
		// SHOW_EXPRESSION.
		if (workline_expression.getVisibility() == View.GONE) {
			if (isInputOn) {
				CommonUtils.hideKeyboard(mContext,
						ed_workline_text_content);
			}
			mBaseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBaseHandler.sendEmptyMessage(SHOW_EXPRESSION);
				}
			}, 100);
		} else {
			// Closing the panel brings the keyboard back and returns focus to the edit box.
			workline_expression.setVisibility(View.GONE);
			CommonUtils.toggleKeyboard(mContext);
			ed_workline_text_content.setFocusable(true);
			ed_workline_text_content.setFocusableInTouchMode(true);
			ed_workline_text_content.requestFocus();
		}
	}

	/**
	 * 发动态 接口请求
	 */
	@Override
	public void HandleRightNavBtn() {
		// BaseActivity's title button listener has dropped a second tap that comes too soon
		String contentString = ed_workline_text_content
				.getText().toString();
		// Checks run in order: network flag, any content, files with none uploaded, files still
		// uploading, and failed uploads. The first failing check shows a toast and stops the send.
		if (MainApplication.screenFlag == 0) {
			mToast.show(getString(R.string.no_net_notice_false));
			return;
		}
		// Sending needs text, an attachment or a local image.
		if (!hasContent()) {
			mToast.show(getString(R.string.edit_effective_content));
			return;
		}

		// Blank text, a grid holding one entry and attachments that include none uploaded per
		// filterUploadedFiles means there is nothing to post.
		if (CommonUtils.isBlank(contentString)
				&& imageViewBeenList.size() == 1 && choice_file_workline.size() > 0
				&& WorklineFileUtil.filterUploadedFiles(choice_file_workline, mContext).size() == 0) {
			mToast.show(getString(R.string.edit_effective_content));
			return;
		}

		// Any upload still running or failed blocks the send with its own message.
		if (WorklineFileUtil.hasUploadingFile(choice_file_workline, mContext)) {
			mToast.show(getString(R.string.file_uploading));
			return;
		}
		if (WorklineFileUtil.hasFailedUpload(choice_file_workline, mContext)) {
			mToast.show(getString(R.string.file_upload_failed));
			return;
		}
		// The dialog stays open until WORKLINE_SEND_SUCCEED or WORKLINE_SEND_FAIL dismisses it.
		loadProgressDialog();
		// Both hasFriends and departmentInfos are sent, so the everyone mode travels with the
		// chosen lists; the two null arguments are passed as is.
		InteractService.pubWorklinMsg(contentString, imageViewBeenList,
				choice_file_workline, selectContactBeans, departmentIds, null, null, departmentInfos, hasFriends, new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object obj) {
						// A packet counts as success when its text is "OK" or its code equals the
						// literal shown; every other result, packet or not, becomes
						// WORKLINE_SEND_FAIL with obj attached.
						if (obj instanceof PubWorklinMsgPacket) {
							PubWorklinMsgPacket packet = (PubWorklinMsgPacket) obj;
							if (TextUtils.equals(packet.getText(), "OK") || 
									TextUtils.equals(packet.getCode(), "0000000")) {
								Message m = new Message();
								m.what = WORKLINE_SEND_SUCCEED;
								handler.sendMessage(m);
							} else {
								Message m = new Message();
								m.obj = obj;
								m.what = WORKLINE_SEND_FAIL;
								handler.sendMessage(m);
							}
						} else {
							Message m = new Message();
							m.obj = obj;
							m.what = WORKLINE_SEND_FAIL;
							handler.sendMessage(m);
						}
					}
				}, mContext);
	}

	/**
	 * Any result other than RESULT_OK is ignored for every request, so the inner resultCode checks
	 * always pass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_OK) {
			return;
		} else {
			switch (requestCode) {
			// 系统相机拍照返回，进入预览
			case 1:
				// Wraps the captured file into an ImageBean and opens CameraSendActivity for
				// preview; its answer returns as CAMERA_WITH_DATA.
				if (cameraImg != null) {
					Intent intent = new Intent(this, CameraSendActivity.class);
					ImageBean imageBean = new ImageBean(0, 0L, null, cameraImg,
							photoPath, null, 1, true);
					intent.putExtra("image_data", imageBean);
					intent.putExtra("image_data", imageBean);
					intent.putExtra("image_type", "workline");
					startActivityForResult(intent, CAMERA_WITH_DATA);
					CommonUtils.overrideSlideIn(mContext);
				}
				break;

			// 拍照系统回调
			case CAMERA_WITH_DATA:
				// The preview returns the bean inside the "bundle" extra under
				// SINGLE_IMAGE_SELECTED, and it is inserted through Get_CAMERA_WITH_DATA.
				if (resultCode == RESULT_OK) {
					if (data == null)
						return;
					// A result without the "bundle" extra would throw here, since getBundleExtra
					// is dereferenced directly.
					ImageViewBean imageViewBean = (ImageViewBean) data
							.getBundleExtra("bundle").getSerializable(
									SINGLE_IMAGE_SELECTED);
					Message m = new Message();
					m.obj = imageViewBean;
					m.what = Get_CAMERA_WITH_DATA;
					handleBaseMessage(m);
				}
				break;

			// 图库list回调
			case PHOTO_PICKED_WITH_DATA:
				// The picker returns its list under IMAGEVIEWBEENLIST inside "bundle"; a null list
				// is ignored.
				if (resultCode == RESULT_OK) {
					if (data == null)
						return;
					ArrayList<ImageViewBean> shareimgs = (ArrayList<ImageViewBean>) data
							.getBundleExtra("bundle").getSerializable(
									IMAGEVIEWBEENLIST);// 得到传过来的图片list

					if (shareimgs == null)
						return;

					Message m = new Message();
					m.what = HANDLER_COMPRESS_FINISH;
					m.obj = shareimgs;
					handleBaseMessage(m);
				}
				break;
			// Rebuilds the grid from the URIs the viewer kept, in the viewer's order.
			case WORKLINE_IMAGESHOW:
				if (resultCode == RESULT_OK) {
					if (data == null)
						return;
					String[] array = (String[]) data.getBundleExtra("bundle")
							.getSerializable(URIARR);

					List<ImageViewBean> tempImagevieBeen = new ArrayList<WorklineEditOrSendActivity.ImageViewBean>();

					// With 1 to 8 URIs the ADDIMG tile is placed first and stays last, since
					// matched images are inserted before it; with 9 or more no add tile is kept.
					if (array != null && array.length > 0 && array.length < 9) {
						tempImagevieBeen.add(new ImageViewBean(
								ImageViewBean.ADDIMG));
					}
					// When everything was removed, the grid goes back to its initial two
					// placeholder tiles.
					if (array == null || array.length == 0) {
						tempImagevieBeen.add(new ImageViewBean(
								ImageViewBean.ADDIMG));
						tempImagevieBeen.add(new ImageViewBean(-2));
						imageViewBeenList.clear();
						imageViewBeenList.addAll(tempImagevieBeen);
						LogUtil.d("haodada", "refreshUI_Img()  1456 ");
						refreshUI_Img();
						return;
					}
					// Walks the URIs backwards and inserts each match at index 0. Example: [a, b]
					// gives [ADD], then [b, ADD], then [a, b, ADD].
					for (int i = array.length - 1; i >= 0; i--) {
						for (int j = 0; j < imageViewBeenList.size(); j++) {
							if (imageViewBeenList.get(j).getType() != ImageViewBean.ADDIMG) {
								if (TextUtils.equals(imageViewBeenList.get(j)
										.getLocUri(), array[i])
										|| array[i].contains(imageViewBeenList
												.get(j).getLocUri())) {
									tempImagevieBeen.add(0,
											imageViewBeenList.get(j));
									break;
								}
							}
						}
					}
					imageViewBeenList.clear();
					imageViewBeenList.addAll(tempImagevieBeen);
					LogUtil.d("haodada", "refreshUI_Img()  1478 ");
					refreshUI_Img();
				}
				break;
			// Replaces the audience with the picker's departments and contacts and shows the head
			// count.
			case CHOICE_PERSON:
				if (resultCode == RESULT_OK) {
					Bundle b = data.getBundleExtra("bundle");
					if (selectContactBeans != null) {
						selectContactBeans.clear();
					}
					if (departmentIds != null) {
						departmentIds.clear();
					}
					// The lists are cleared before being replaced, so an absent key leaves
					// departmentIds null.
					departmentIds = (ArrayList<SelectDeptBean>) b
							.getSerializable("departmentIds");
					// Example: departments of 5 and 3 people plus 4 contacts give 12, shown as
					// "12人".
					int totalPeopleNumber = 0;
					if (departmentIds != null) {
						for (SelectDeptBean selectDeptBean : departmentIds) {
							totalPeopleNumber += selectDeptBean.getPeoples();
						}
					}
					selectContactBeans = (List<SelectContactBean>) b
							.get("selectContactBeans");
					if (selectContactBeans != null) {
						totalPeopleNumber += selectContactBeans.size();
					}
					// Zero people switches to the everyone mode with the "所有人" label; any other
					// count turns that mode off.
					if (totalPeopleNumber != 0) {
						initChoicePerson(false);
					}
					if (totalPeopleNumber == 0) {
						initChoicePerson(true);
						tv_person_numbers.setText("所有人");
					} else {
						tv_person_numbers.setText(totalPeopleNumber + "人");
					}

					break;
				}
				break;

			// Replaces both source lists with the picker's result, then merges the result into
			// choice_file_workline.
			case CHOICE_FILE:
				if (resultCode == RESULT_OK) {
					if (data == null)
						return;
					// A missing extra becomes an empty list, so later loops never see null.
					choice_file_cloud = (ArrayList<CloudFile>) data
							.getSerializableExtra("choice_file_cloud");
					if (choice_file_cloud == null) {
						choice_file_cloud = new ArrayList<CloudFile>();
					}
					choice_file_local = (ArrayList<LocalFile>) data
							.getSerializableExtra("choice_file_local");
					if (choice_file_local == null) {
						choice_file_local = new ArrayList<LocalFile>();
					}

					// Beans whose source is still selected are kept with their upload state; the
					// rest are dropped from the list.
					ArrayList<FileBean> keepList = new ArrayList<WorklineEditOrSendActivity.FileBean>();
					for (FileBean fileBean : choice_file_workline) {
						boolean keep = false;
						// The labelled block stops at the first match in either list.
						out: {
							if (choice_file_cloud != null
									&& choice_file_cloud.size() > 0) {
								for (CloudFile file : choice_file_cloud) {
									if (TextUtils.equals(file.getId()
											.toString()
											+ FileBean.CLOUD_TYPE, fileBean
											.getId())) {
										keep = true;
										break out;
									}
								}
							}
							if (choice_file_local != null
									&& choice_file_local.size() > 0) {
								for (LocalFile file : choice_file_local) {
									if (TextUtils.equals(file.getId()
											.toString()
											+ FileBean.LOCAL_TYPE, fileBean
											.getId())) {
										keep = true;
										break out;
									}
								}
							}
						}
						if (keep) {
							keepList.add(fileBean);
						}
					}
					// The merged list is rebuilt in place, because the file adapter holds this
					// same list object.
					choice_file_workline.clear();
					choice_file_workline.addAll(keepList);

					// Only files not already in keepList get new beans, built the same way as in
					// initIntent.
					if (choice_file_cloud != null
							&& choice_file_cloud.size() > 0) {
						for (int m = 0; m < choice_file_cloud.size(); m++) {
							if (!WorklineFileUtil.isFileInList(null,
									choice_file_cloud.get(m), keepList)) {
								FileBean file = new FileBean();
								file.setId(choice_file_cloud.get(m).getId()
										.toString()
										+ FileBean.CLOUD_TYPE);
								file.setName(choice_file_cloud.get(m)
										.getFileName());
								file.setSize(choice_file_cloud.get(m)
										.getFileSize());
								file.setTaskId(FileManager.TaskType.workline
										.toString()
										+ file.getId()
										+ file.getName()
										+ file.getSize());
								file.setCategory(FileManager.Category.pri);
								file.setDirType(choice_file_cloud.get(m)
										.getDirType());
								file.setFileId(choice_file_cloud.get(m)
										.getFileId());
								file.setProgress(0);
								file.setStatus(mContext.getString(R.string.uploading));
								file.setType(FileBean.CLOUD);
								choice_file_workline.add(file);
							}
						}
					}

					if (choice_file_local != null
							&& choice_file_local.size() > 0) {
						for (int n = 0; n < choice_file_local.size(); n++) {
							if (!WorklineFileUtil.isFileInList(
									choice_file_local.get(n), null, keepList)) {
								FileBean file = new FileBean();
								file.setId(choice_file_local.get(n).getId()
										.toString()
										+ FileBean.LOCAL_TYPE);
								file.setName(choice_file_local.get(n)
										.getFileName());
								file.setSize(choice_file_local.get(n)
										.getFileSize());
								file.setProgress(0);
								file.setStatus(mContext.getString(R.string.uploading));
								file.setTaskId(FileManager.TaskType.workline
										.toString()
										+ file.getId()
										+ file.getName()
										+ file.getSize());
								file.setType(FileBean.LOCAL);
								file.setUrl(choice_file_local.get(n)
										.getLoaclPath());
								choice_file_workline.add(file);
							}
						}
					}

					// Chat files, when present, go to the front of the list on each merge.
					if (choice_file_chat != null
							&& choice_file_chat.size() > 0) {
						choice_file_workline.addAll(0, choice_file_chat);
					}

					// A non-empty list restarts GET_FILEBEAN, which refreshes the list and starts
					// uploads; an empty list only refreshes the UI.
					if (choice_file_workline != null
							&& choice_file_workline.size() > 0) {
						Message m = new Message();
						m.what = GET_FILEBEAN;
						handleBaseMessage(m);
					} else {
						refreshUI_File();
					}

				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Inserts the tapped emoji at the cursor. The page is found by comparing the clicked grid with
	 * each page's grid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击表情执行
		for (View viewMain : views) {
			// The loop stops after the matching page.
			if (viewMain instanceof ExpressionView) {
				ExpressionView expressionView = (ExpressionView) viewMain;
				if (parent == expressionView.getExpressionGridView()) {
					LogUtil.d("", "点击第 " + views.indexOf(viewMain) + " 表情界面的  "
							+ position + " 表情");
					// The page index selects both the drawable ids and the text codes for that
					// page, and position indexes both arrays.
					int pageIndex = views.indexOf(viewMain);
					int[] Drawables = EmojiResources
							.getExpressionPageDrawables(pageIndex);
					String[] pngDrawables = EmojiResources
							.getExpressionPagePngDrawables(pageIndex);
					if (Drawables != null && pngDrawables != null) {

						// Decodes the emoji drawable and scales it to a dip2px(23.331) square for
						// the inline image.
						Bitmap myBitmap = BitmapFactory.decodeResource(
								getResources(), Drawables[position]);

						myBitmap = Bitmap.createScaledBitmap(myBitmap,
								DensityUtil.dip2px(23.331F),
								DensityUtil.dip2px(23.331F), true);
						// The span covers the emoji's text code, so the edit box text holds the
						// code while the image is shown in its place.
						GifImageSpan gifSpan = new GifImageSpan(mContext,
								myBitmap);
						SpannableString sspan = new SpannableString(
								pngDrawables[position]);
						sspan.setSpan(gifSpan, 0, sspan.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Inserts at the selection start; an existing selection is not replaced.
						ed_workline_text_content.getText().insert(
								ed_workline_text_content.getSelectionStart(),
								sspan);

					} else
						return;

					break;
				}
			}
		}

	}

	/**
	 * Returns false for every view, so long presses keep their default handling.
	 */
	@Override
	public boolean onLongClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.ed_workline_text_content:

			break;
		case R.id.workline_expression:
			break;
		case R.id.char_expression_indicator:
			break;
		}
		return false;
	}

	/**
	 * Hides the keyboard on any touch of the root layout and returns false, so the touch still
	 * reaches other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CommonUtils.hideKeyboard(mContext, v);
		return false;
	}

	/**
	 * Counts only type 0 tiles; the placeholder tiles are excluded.
	 */
	public int getImgSize() {
		int imgNumber = 0;
		for (ImageViewBean bean : imageViewBeenList) {
			if (bean.getType() == 0) {
				imgNumber++;

			}
		}
		return imgNumber;
	}

	/**
	 * Any scroll hides the keyboard and, if the overlay is up, closes the emoji panel and shrinks
	 * the bottom spacer back.
	 */
	@Override
	public void onScrollChanged(WorklineScrollView view, int x, int y, int oldX,
			int oldY) {
		if (isInputOn) {
			CommonUtils.hideKeyboard(mContext,
					ed_workline_text_content);
		}
		if (rl_workline_expression != null && rl_workline_expression.getVisibility() == View.VISIBLE) {
			workline_expression.setVisibility(View.GONE);
			rl_workline_expression.setVisibility(View.GONE);

			LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A margin of dip2px(19), which undoes the larger margin set by SHOW_EXPRESSION.
			ps.setMargins(0, 0, 0, DensityUtil.dip2px(20 - 1));
			view_last.setLayoutParams(ps);
			view_last.setMinimumHeight(1);
		}
	}

	/**
	 * Returns true for an empty array, so callers check the length first.
	 */
	private boolean allGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches the request codes used in the photo popup; other codes go to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {

		// The camera path retries only when every requested permission was granted.
		case 812:
			if (grantResults.length > 0
					&& allGranted(grantResults)) {
				doTakePhoto();
			} else {
				showMissingPermissionDialog("缺少相机或存储权限", false);
			}
			break;

		// The gallery path checks only the first result, which is READ_EXTERNAL_STORAGE in the
		// requested order.
		case 817:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				doPickPhotoFromGallery();
			} else {
				showMissingPermissionDialog("缺少存储权限", false);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}
}
