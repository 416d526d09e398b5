/*
 * Shows a group's QR code screen built from the GroupInfo passed in the launching intent, and in
 * one mode lets the current user join that group. initView reads the "flag" extra to pick one of
 * three layouts: flag 2 and every other value show a share button, while flag 3 hides the member
 * count and prompt and shows a join button instead. Because qrCode is set to an empty string, the
 * QR bitmap is generated locally on the base handler from a fixed prefix plus the group JID. The
 * join button goes through addMember, which checks the local group table before asking the group
 * manager to add the user. Sharing goes through HandleRightNavBtn, either to a contact forward
 * screen or to a workline screen.
 */
package com.alverio.torvodex.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.workline.WorklineTransmitActivity;
import com.alverio.torvodex.view.share.activity.ShareActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrcodeDiscussionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used both as the size requested from the encoder and as the bitmap size, so the pixel array
	 * holds 720 * 720 = 518400 entries.
	 */
	private static int QR_WIDTH = 720;
	private static int QR_HEIGHT = 720;
	private GroupInfo groupInfo;
	private GroupChatsManager groupChatsManager;
	private Button bt_apply_for_add_discuss;
	private ImageView myQrcodeHeadIcon;
	private TextView myQrcodeName;
	private TextView myQrcodeNum;
	private ImageView myQrcodeImage;
	private String head;
	private String name;
	private String groupNum;
	private String qrCode;
	private ImageLoader imageLoader;
	/**
	 * Layout mode from the intent extra, 1 when the extra is absent; only 2 and 3 get special
	 * handling.
	 */
	private int flag;
	private TextView tv_qr_prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_discussion);
		MainApplication.addActivity(this);
		imageLoader = ImageLoader.getInstance();
		// Built from the shared connection and the user JID; addMember uses this instance for the
		// join request.
		groupChatsManager = GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(), this, GeneralManager
				.getUserJid());
		initView();
	}

	private void initView() {
		initBaseView();
		flag = getIntent().getIntExtra("flag", 1);
		showLeftTxtBtn(R.drawable.bg_back_selector);
		// The intent must carry this extra; if it is missing, the getIconUrl call on the next line
		// throws a NullPointerException.
		groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
		head = groupInfo.getIconUrl();
		name = groupInfo.getName();
		// Concatenating with an empty string always yields a non-null string, so an empty group
		// still shows a count built from "0".
		groupNum = groupInfo.getMemberCount() + "";
		// qrCode is always empty at this point, so the check further down always takes the local
		// generation branch.
		qrCode = "";
		bt_apply_for_add_discuss = (Button) findViewById(R.id.bt_apply_for_add_discuss);
		myQrcodeHeadIcon = (ImageView) findViewById(R.id.my_qrcode_head_icon);
		myQrcodeName = (TextView) findViewById(R.id.my_qrcode_name);
		myQrcodeNum = (TextView) findViewById(R.id.my_qrcode_num);
		myQrcodeImage = (ImageView) findViewById(R.id.my_qrcode_image);
		tv_qr_prompt = (TextView) findViewById(R.id.tv_qr_prompt);
		if (flag == 2) {
			showRightNavaBtn(R.drawable.share_umhelp_icon);
			titleText.setText(getString(R.string.multi_group_qrcode));
			tv_qr_prompt.setText("用U脉扫一扫二维码图案，申请加入该群");
		}else if (flag == 3) {
			// Join mode: the member count and prompt are hidden and only the join button acts.
			myQrcodeNum.setVisibility(View.GONE);
			bt_apply_for_add_discuss.setVisibility(View.VISIBLE);
			titleText.setText("加入该群");
			tv_qr_prompt.setVisibility(View.GONE);
		} else {
			showRightNavaBtn(R.drawable.share_umhelp_icon);
			titleText.setText(getString(R.string.discussion_group_qrcode));
		}

		// A null icon URL is replaced by an empty string before loading, and the fallback image
		// options depend on the group type.
		String iconUlr = head == null ? "" : head;
		imageLoader.displayImage(iconUlr, myQrcodeHeadIcon,CommonUtils.getHeadOptionsBySex(groupInfo.getType()));
		if (!CommonUtils.isBlank(name)) {
			myQrcodeName.setVisibility(View.VISIBLE);
			myQrcodeName.setText(name);
		} else {
			myQrcodeName.setVisibility(View.GONE);
		}
		if(!CommonUtils.isBlank(groupNum)){
			myQrcodeNum.setText("已有："+groupNum+"人");
		}else{
			myQrcodeNum.setVisibility(View.GONE);
		}
		// The join request carries a one-element list holding only the current person.
		bt_apply_for_add_discuss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<PersonInfo> addPersonInfos = new ArrayList<PersonInfo>();
				PersonInfo personInfo1 = MainApplication.currentPerson;
				addPersonInfos.add(personInfo1);
				addMember(groupChatsManager, addPersonInfos);
			}
		});
				// Only a non-blank URL is loaded through the image loader, with memory and disk
				// caching turned on.
				if (!CommonUtils.isBlank(qrCode)) {
					imageLoader.displayImage(qrCode, myQrcodeImage, new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true).build());
				} else {
					// No QR image URL: generate the group QR code locally
					mBaseHandler.post(new Runnable() {
						@Override
						public void run() {
							// UTF-8 covers any characters in the JID, and a zero margin lets the
							// code fill the whole 720 square.
							Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
							hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
							hints.put(EncodeHintType.MARGIN, 0);

							try {
								// The encoded payload is the fixed prefix followed by the group
								// JID.
								BitMatrix bitMatrix = new QRCodeWriter().encode("UMGroup" + groupInfo.getJid(), BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
								int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
								// Fills the pixels row by row, so pixel (x, y) goes to index y *
								// 720 + x; for example, (3, 2) lands at 1443. Set modules become
								// opaque black and all others opaque white.
								for (int y = 0; y < QR_HEIGHT; y++) {
									for (int x = 0; x < QR_WIDTH; x++) {
										if (bitMatrix.get(x, y)) {
											pixels[y * QR_WIDTH + x] = 0xff000000;
										} else {
											pixels[y * QR_WIDTH + x] = 0xffffffff;
										}
									}
								}
								Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
								bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
								myQrcodeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
								myQrcodeImage.setImageBitmap(bitmap);
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}
					});
				}
	}

	/**
	 * If the local table already holds this group's JID, it shows a toast and returns without any
	 * network call. If the DAO throws a login or account exception, the check is skipped and the
	 * join request is still sent.
	 */
	private void addMember(final GroupChatsManager groupChatsManager, List<PersonInfo> addPersonInfos) {
		try {
			List<GroupInfo> groupInfos = GroupInfoDaoImp.getInstance(mContext).getAllGroupInfos();

			for (GroupInfo groupInfo : groupInfos) {
				if (groupInfo.getJid().equals(this.groupInfo.getJid())) {
					// Both branches show the same toast text.
					if (groupInfo.getJid().startsWith("98")) {
						Toast.makeText(MainApplication.appContext, "已加入，无需重复加入", Toast.LENGTH_SHORT).show();
					} else{
						Toast.makeText(MainApplication.appContext, "已加入，无需重复加入", Toast.LENGTH_SHORT).show();
					}
					return;
				} 
			}
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}

		// The dialog shown here is dismissed inside the callback, which runs once the manager
		// reports a result.
		loadProgressDialog("正在加入！");
		groupChatsManager.inviteMembersByQRcode(GeneralManager.getInstance().getConnection(), addPersonInfos, groupInfo.getJid(),
				new GroupChatsManager.GroupOperateListener() {
					@Override
					public void onGroupOperateResult(boolean result, String errorCode) {
						dismissProgressDialog();
						// Maps the error code to a message: 0020512 means the group is full, with
						// a fixed text for JIDs starting with "98" and a string resource
						// otherwise; 0020513 uses the admin resource; 0020815 gets its own text;
						// anything else is a generic failure. The message is shown only when
						// result is false.
						final String errorTip =
								TextUtils.equals("0020512", errorCode) ? (groupInfo.getJid().startsWith("98") ? "该群人数已满，无法加入" : mContext.getString(R.string.discussion_group_full))
										: TextUtils.equals("0020513", errorCode) ? mContext
												.getString(R.string.discussion_group_admin) : TextUtils.equals("0020815", errorCode) ? "申请处理完成" : "操作失败";
						ToastUtil.getInstance(QrcodeDiscussionActivity.this).showToast(result ? "加入成功" : errorTip);
						// The screen closes after every outcome, success or failure, with a
						// slide-left transition.
						finish();
						CommonUtils.overrideSlideLeft(QrcodeDiscussionActivity.this);
					}
				});

	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	protected void HandleRightNavBtn() {
		// Both share choices wrap the group name, JID, icon URL and app name in CDATA sections
		// before building the message.
		DialogUtil.showShareQrDialog(mContext,  "联系人", "文化墙", new DialogInterface.OnClickListener() {// 转发点击的时候发生

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RichTextMsg resultBean = new RichTextMsg();
						resultBean.setTitle("<![CDATA[" + groupInfo.getName() + "]]>");
						resultBean.setRoomJid("<![CDATA[" + groupInfo.getJid() + "]]>");
						resultBean.setIconUrl("<![CDATA[" + groupInfo.getIconUrl() + "]]>");
						resultBean.setFrom("<![CDATA[" + getString(R.string.app_name) + "]]>");
						resultBean.setAbstractText("");
						// Type 5 is passed both here and as the "type_file" extra, and the forward
						// screen opens only when a message was built.
						ChatMsg chatmsg = ShareActivity.getChatmsg(5, resultBean);
						ArrayList<ChatMsg> chatmsgs = new ArrayList<ChatMsg>();
						if (chatmsg != null) {
							chatmsgs.add(chatmsg);
							Intent intent = new Intent();
							intent.putExtra("type_file", 5);
							intent.setClass(QrcodeDiscussionActivity.this, ForwardSelectActivity.class);
							intent.putExtra("chat_msg_data", chatmsgs);
							startActivity(intent);
							CommonUtils.getStatusBarHeight(mContext);
						}
					}
				}, new DialogInterface.OnClickListener() {// 文化墙转发点击时发生
					@Override
					public void onClick(DialogInterface di, int i) {
						RichTextMsg rtBean = new RichTextMsg();
						rtBean.setAbstractText("");
						rtBean.setTitle("<![CDATA[" + groupInfo.getName() + "]]>");
						rtBean.setRoomJid("<![CDATA[" + groupInfo.getJid() + "]]>");
						rtBean.setIconUrl("<![CDATA[" + groupInfo.getIconUrl() + "]]>");
						rtBean.setFrom("<![CDATA[" + getString(R.string.app_name) + "]]>");
						// The workline path passes the rich-text bean directly, with push type 2.
						Intent mIntent = new Intent(mContext, WorklineTransmitActivity.class);
						mIntent.putExtra("pushType", 2);
						mIntent.putExtra("richTextWorkLink", rtBean);
						mContext.startActivity(mIntent);
						CommonUtils.getStatusBarHeight(mContext);
					}
				});
	}

	@Override
	public void onClick(View v) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with a repeat count of 0, goes to HandleLeftNavBtn; both
		// paths return false without calling the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			HandleLeftNavBtn();
			return false;
			
		}
		return false;
	}
}
