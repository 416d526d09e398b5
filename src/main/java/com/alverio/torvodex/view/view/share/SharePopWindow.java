/*
 * Builds a full-screen share panel for a rich-text message (title, URL, icon, abstract) or a chat
 * picture message, and carries out the share the user picks. A constructor stores the message,
 * content type and progress dialog, and most also fill the panel's icon and label list.
 * showPopupWindow then inflates the panel: positions in its horizontal list pick in-app forwarding
 * or a third-party app, and it also has SMS and copy-link rows. Third-party choices check a
 * network flag and whether the client app is installed, then switchTypeShare builds the payload
 * and hands it to the UMeng share API. One constructor skips the panel and starts a WeChat share
 * at once.
 */
package com.alverio.torvodex.view.view.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.ForwardSelectActivity;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.activity.workline.WorklineTransmitActivity;
import com.alverio.torvodex.view.adapter.ShareUmAdapter;
import com.alverio.torvodex.view.share.activity.ShareActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.ShareUmBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享的PopWindow
 */
public class SharePopWindow {

	/**
	 * Values of contentType, which decides how switchTypeShare, share2Wall, share2People and
	 * shareToSMS build their payload; switchTypeShare acts only on WEB, IMAGE and TEXT.
	 */
	public static final int WEB = 0; // 网页类型
	public static final int IMAGE = 1; // 图片类型
	public static final int TEXT = 2; // 纯文本类型
	/**
	 * VIDEO, MUSIC and GIF reach the default branch of switchTypeShare, so a third-party share
	 * with these types sends nothing.
	 */
	public static final int VIDEO = 4; // 视频类型
	public static final int MUSIC = 5; // 音乐类型
	public static final int GIF = 6; // gif类型

	public static final int GET_WXTHUMH_SUCCESS = 0x01;		// 微信缩略图下载成功
	public static final int GET_WBTHUMH_SUCCESS = 0x02;		// 微博缩略图下载成功

	private RecyclerView shareRecyclerView;
	private ShareUmAdapter mAdapter;
	private PopupWindow sharePopupWindow;
	private Context mContext;
	private RichTextMsg richTextMsg; // 富文本工作圈消息
	private TextPicAtMsg textPicAtMsg; // 聊天信息

	// 微信api
	private IWXAPI wxapi;
	private ArrayList<ShareUmBean> datas;
	/**
	 * The order here fixes the list positions handled in MyShareUmAdapter.setOnItemClick:
	 * contacts, work circle, WeChat circle, WeChat friend, QQ friend, QQ zone.
	 */
	private int[] share_images = { R.drawable.share_torvodex_contacts, R.drawable.share_culture_wall, R.drawable.share_weixin_group,
			R.drawable.share_weixin_frends, R.drawable.share_qq_frends, R.drawable.share_qq_qzone };
	// 内容类型
	// 0是网页，1是图片，2是文本
	private int contentType = 0;
	private String wxIconUrl;
	private Bitmap wxThumb;
	private Bitmap wbThumb;
	private String weiboIconUrl;
	private UMShareAPI umShareAPI;
	private Dialog mDialog;
	/**
	 * Path of the picture on the device, used by the IMAGE branch of switchTypeShare and by
	 * share2People; only the TextPicAtMsg constructor sets it.
	 */
	private String localUrl;
	protected ToastUtil mToast;

	/**
	 * Rich-text constructor with an explicit content type; initData must run before
	 * showPopupWindow so the adapter has its rows.
	 */
	public SharePopWindow(Context context, RichTextMsg richTextMsg, int contentType, Dialog mDialog) {
		this.mContext = context;
		mToast = ToastUtil.getInstance(context);
		this.richTextMsg = richTextMsg;
		umShareAPI = UMShareAPI.get(context);
		
		this.mDialog = mDialog;
		this.contentType = contentType;
		initData();
	}

	/**
	 * Same as the constructor above, but with the content type fixed to WEB.
	 */
	public SharePopWindow(Context context, RichTextMsg richTextMsg, Dialog mDialog) {
		this.mContext = context;
		mToast = ToastUtil.getInstance(context);

		this.richTextMsg = richTextMsg;
		umShareAPI = UMShareAPI.get(context);
		this.contentType = 0;
		this.mDialog = mDialog;
		initData();
	}

	/**
	 * Panel-less constructor: it starts a WeChat share at once and never calls initData, so
	 * contentType keeps its default of WEB. umShareListener is already set here, because field
	 * initializers run before a constructor body.
	 */
	public SharePopWindow(Activity context, String type, RichTextMsg richTextMsg, Dialog mDialog) {
		this.mContext = context;
		mToast = ToastUtil.getInstance(context);
		this.richTextMsg = richTextMsg;
		umShareAPI = UMShareAPI.get(context);

		this.mDialog = mDialog;
		// Any type other than these two strings does nothing; when isNet reports no network it
		// returns before sharing.
		if (TextUtils.equals(type, "WECHAT_CIRCLE")) {
			// 朋友圈
			if(isNet()){
				return;
			}
			shareToWeixin(1);
		} else if (TextUtils.equals(type, "WECHAT_CONTACTS")) {
			// 微信好友
			if(isNet()){
				return;
			}
			shareToWeixin(0);
		}

	}

	/**
	 * Chat-message constructor; richTextMsg stays null, so only IMAGE and the textPicAtMsg branch
	 * of copyTorvoDexURL use this message.
	 */
	public SharePopWindow(Context context, TextPicAtMsg textPicAtMsg, int contentType, Dialog mDialog, String localUrl) {
		this.mContext = context;
		mToast = ToastUtil.getInstance(context);
		this.textPicAtMsg = textPicAtMsg;
		umShareAPI = UMShareAPI.get(context);

		this.mDialog = mDialog;
		this.contentType = contentType;
		this.localUrl = localUrl;
		initData();
	}

	public SharePopWindow(Context context, RichTextMsg currentmsg) {
		this.mContext = context;
		mToast = ToastUtil.getInstance(context);
		this.richTextMsg = currentmsg;
		umShareAPI = UMShareAPI.get(context);
		this.contentType = 0;
		// This constructor makes its own progress dialog, which umShareListener shows and closes.
		this.mDialog = CustomProgressDialog.create(mContext);
		initData();
	}

	/**
	 * Pairs each icon in share_images with the label at the same index in the string array, so the
	 * array needs at least as many entries as there are icons.
	 */
	private void initData() {
		String[] strings = mContext.getResources().getStringArray(R.array.share_umhelp_arrays);

		datas = new ArrayList<ShareUmBean>();
		for (int i = 0; i < share_images.length; i++) {
			ShareUmBean bean = new ShareUmBean();
			bean.setShareImage(share_images[i]);
			bean.setShareText(strings[i]);
			datas.add(bean);
		}
	}

	private void initAdapter() {
		mAdapter = new MyShareUmAdapter();
	}

	/**
	 * 分享到微信好友或朋友圈
	 */
	private void shareToWeixin(int which) {
		// ShareAction and isInstall need an Activity, so a plain Context is rejected with a toast.
		if (!(mContext instanceof Activity)) {
			ToastUtil.getInstance(mContext).show("Error: context must be Activity");
			return;
		}
		
		// If WeChat is missing, the panel is closed before the toast so the message is not hidden
		// behind it.
		if (!umShareAPI.isInstall((Activity) mContext, SHARE_MEDIA.WEIXIN)) {
			dismiss();
			ToastUtil.getInstance(mContext).show("尚未安装微信,请先安装微信");
			return;
		}

		// which 0 targets a WeChat friend and 1 the WeChat circle; any other value does nothing.
		if (which == 0){
			switchTypeShare(SHARE_MEDIA.WEIXIN);
		} else if (which == 1) {
			switchTypeShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
	}

	/**
	 * 分享到腾讯QQ好友
	 */
	public void shareToTxqq() {
		// Public entry to a QQ friend share, with the same Activity and install checks as the
		// WeChat path.
		if (!(mContext instanceof Activity)) {
			ToastUtil.getInstance(mContext).show("Error: context must be Activity");
			return;
		}

		if (!umShareAPI.isInstall((Activity) mContext, SHARE_MEDIA.QQ)) {
			dismiss();
			ToastUtil.getInstance(mContext).show("尚未安装QQ,请先安装QQ");
			return;
		}

		switchTypeShare(SHARE_MEDIA.QQ);
	}

	/**
	 * 分享到腾讯QQ空间
	 */
	private void shareToQzone() {
		if (!(mContext instanceof Activity)) {
			ToastUtil.getInstance(mContext).show("Error: context must be Activity");
			return;
		}

		// QQ zone shares go through the QQ client, so the install check looks for QQ, not a
		// separate app.
		if (!umShareAPI.isInstall((Activity) mContext, SHARE_MEDIA.QQ)) {
			sharePopupWindow.dismiss();
			ToastUtil.getInstance(mContext).show("尚未安装QQ,请先安装QQ");
			return;
		}

		switchTypeShare(SHARE_MEDIA.QZONE);
	}

	/**
	 * 分享信息到微博
	 * 
	 * @param hasText
	 *            是否包含文本
	 * @param hasImage
	 *            是否包含图片
	 * @param hasWebpage
	 *            是否包含网页
	 */
	private void sendToWeibo(boolean hasText, boolean hasImage, boolean hasWebpage) {

		// The toast is built on the application context and centred on the screen, not the default
		// bottom position.
		if (!umShareAPI.isInstall((Activity) mContext, SHARE_MEDIA.SINA)) {
			sharePopupWindow.dismiss();
			Toast toast = Toast.makeText(MainApplication.getAppContext(), "尚未安装微博,请先安装微博", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			return;
		}

		switchTypeShare(SHARE_MEDIA.SINA);
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();

		textObject.text = CommonUtils.unwrapCData(richTextMsg.getTitle());

		return textObject;
	}

	/**
	 * 判断QQ客户端是否存在
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isQQClientAvailable(Context context) {
		// Asks the package manager for the QQ package's info; a lookup miss throws
		// NameNotFoundException, which maps to false.
		try {
			context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Builds the payload for the current contentType and starts the share on the given platform;
	 * results come back through umShareListener.
	 */
	public void switchTypeShare(SHARE_MEDIA platform) {
		switch (contentType) {
		case WEB: // 网页类型
			weiboIconUrl = CommonUtils.unwrapCData(richTextMsg.getIconUrl());
			UMImage image = null;
			// With no icon URL, the bundled richtext_img drawable becomes the thumbnail, so the
			// link card always has an image.
			if (weiboIconUrl == null) {
				image = new UMImage(mContext, R.drawable.richtext_img);
			} else {
				image = new UMImage(mContext, weiboIconUrl);
			}
			UMWeb web = new UMWeb(CommonUtils.unwrapCData(richTextMsg.getUrl()));
			web.setTitle(CommonUtils.unwrapCData(richTextMsg.getTitle()));//标题
			web.setThumb(image);  //缩略图
			web.setDescription(CommonUtils.unwrapCData(richTextMsg.getAbstractText()));//描述
			// The text is left empty because title, description and thumbnail travel inside the
			// UMWeb object.
			new ShareAction((Activity) mContext)
					.setPlatform(platform)
					.withText("")
					.withMedia(web)
					.setCallback(umShareListener)
					.share();
			break;
		case IMAGE: // 图片类型
			String filePath = localUrl.replace("file://", "");
			File file = new File(filePath);
			UMImage imageMedia = null;
			if (localUrl.startsWith("http://")) {
				imageMedia = new UMImage(mContext, "");
			} else {
				imageMedia = new UMImage(mContext, file);
			}
			new ShareAction((Activity) mContext)
					.setPlatform(platform)
					.withText("")
					.withMedia(imageMedia)
					.setCallback(umShareListener)
					.share();
			break;
		case TEXT: // 文本类型
			// TEXT sends only the abstract text, with no media object.
			new ShareAction((Activity) mContext)
					.setPlatform(platform)
					.withText(richTextMsg.getAbstractText())
					.setCallback(umShareListener)
					.share();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every share started from switchTypeShare: the dialog is shown when the share
	 * starts and closed on success, error or cancel, each with its own toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
			SocializeUtils.safeShowDialog(mDialog);
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtil.getInstance(mContext).show("发送成功");
			SocializeUtils.safeCloseDialog(mDialog);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			SocializeUtils.safeCloseDialog(mDialog);
			ToastUtil.getInstance(mContext).show("发送失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			SocializeUtils.safeCloseDialog(mDialog);
			ToastUtil.getInstance(mContext).show("发送取消");
		}
	};

	/**
	 * 显示PopupWindow
	 * 
	 * @param view
	 */
	public void showPopupWindow(View view) {

		// A new view and adapter are inflated on each call, so the panel always reflects the
		// current datas.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.share_torvodex_popup, null);

		shareRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		shareRecyclerView.setLayoutManager(linearLayoutManager);

		initAdapter();
		shareRecyclerView.setAdapter(mAdapter);

		// The popup fills the screen; the area above the list (topLayout) acts as the outside tap
		// that closes it.
		sharePopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		sharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		Button btn_dismiss = (Button) contentView.findViewById(R.id.pup_dismiss); 
		LinearLayout topLayout = (LinearLayout) contentView.findViewById(R.id.ll_popupwindow_top);
		LinearLayout messageLayout = (LinearLayout) contentView.findViewById(R.id.ll_message);
		LinearLayout lianjieLayout = (LinearLayout) contentView.findViewById(R.id.ll_lianjie);

		// The SMS entry is hidden for images.
		if(contentType==IMAGE){
			messageLayout.setVisibility(View.GONE);//图片暂时不分享消息
		}else{
			messageLayout.setVisibility(View.VISIBLE);
		}

		topLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Sharing by SMS, then closing the panel, even when shareToSMS sends nothing for the
		// current type.
		messageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToSMS();
				dismiss();
			}
		});
		lianjieLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyTorvoDexURL();
				dismiss();
				Toast toast = Toast.makeText(MainApplication.getAppContext(),"分享链接已复制", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}
		});
	}

	/**
	 * Null-checked because the panel-less constructor can reach dismiss before any popup exists.
	 */
	private void dismiss() {
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
		}
	}

	/**
	 * PopupWindwo中的适配器
	 */
	private class MyShareUmAdapter extends ShareUmAdapter {

		/**
		 * Binds the list built by initData; its indexes match share_images.
		 */
		public MyShareUmAdapter() {
			super(datas);
		}

		/**
		 * ItemView的点击事件
		 * 
		 * @param v 点击的对象
		 * @param position 点击的位置
		 */
		@Override
		public void setOnItemClick(View v, int position) {
			// The two in-app targets skip the network check; every third-party case returns early
			// when isNet is true, which leaves the panel open.
			switch (position) {
			case 0: // 分享给联系人
				share2People();
				dismiss();
				break;
			case 1: // 分享到工作圈
				share2Wall();
				dismiss();
				break;
			case 2:	// 微信朋友圈 
				if(isNet()){
					return;
				}
				shareToWeixin(1);
				dismiss();
				break;
			case 3: // 微信好友
				if(isNet()){
					return;
				}
				shareToWeixin(0);
				dismiss();
				break;
			case 4: // 腾讯QQ好友
				if(isNet()){
					return;
				}
				shareToTxqq();
				// 分享完自己退出
				dismiss();
				break;
			case 5: // 腾讯QQ空间
				if(isNet()){
					return;
				}
				shareToQzone();
				dismiss();
				break;
			case 6: // 新浪微博
				if(isNet()){
					return;
				}
				sendToWeibo(true, false, true);
				dismiss();
				break;
			}
		}
	}

	/**
	 * 获取string.xml中的字符串
	 * 
	 * @param resourceId
	 * @return
	 */
	private String getString(int resourceId) {

		return mContext.getString(resourceId);
	}

	/**
	 * 手机短信分享
	 */
	private void shareToSMS() {
	    
	    // On API 19 (KITKAT) and above, the text path below always runs, whatever the content
	    // type.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            shareToSMSByKITKAT();
            return;
        }
	    
		// Before API 19 only WEB and IMAGE send anything; request codes 1002 and 1003 come back to
		// the host Activity's onActivityResult.
		if (contentType == WEB) {
			String body = "分享来自" + getString(R.string.app_name)+"app: "+ CommonUtils.unwrapCData(richTextMsg.getTitle()) + CommonUtils.unwrapCData(richTextMsg.getUrl());
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
			intent.putExtra("sms_body", body);
			intent.setType("vnd.android-dir/mms-sms");
			((Activity) mContext).startActivityForResult(intent, 1002);
		} else if (contentType == IMAGE) {
			// The icon URL is treated as a local file path here, and the system chooser lets the
			// user pick the receiving app.
			Uri imageUri = Uri.fromFile(new File(richTextMsg.getIconUrl()));
			Intent shareIntent = new Intent();  
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType("image/*");
			((Activity) mContext).startActivityForResult(Intent.createChooser(shareIntent, "分享到"), 1003);
		}
	}
	
	
	/**
	 * Builds "分享来自" + app name + "app: " + title + url; with app name X, title T and URL U the
	 * text reads "分享来自Xapp: TU".
	 */
	@TargetApi(19)
    /**
     * 适配19以上
     */
    private void shareToSMSByKITKAT() {
        String body = "分享来自" + getString(R.string.app_name)+"app: "+ CommonUtils.unwrapCData(richTextMsg.getTitle()) + CommonUtils.unwrapCData(richTextMsg.getUrl());
        // getDefaultSmsPackage may return null when there is no default SMS app; the intent is
        // then left unbound, so any text/plain handler can take it.
        String myPackageName = android.provider.Telephony.Sms.getDefaultSmsPackage(mContext);
        
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (myPackageName != null) {
            sendIntent.setPackage(myPackageName);
        }
        mContext.startActivity(sendIntent);
        
    }
	
	/**
	 * 复制工作圈原文链接到剪切板
	 */
	private void copyTorvoDexURL(){
		// A rich-text message takes precedence and its unwrapped URL is copied; the chat message
		// is used only when richTextMsg is null.
		if (richTextMsg != null) {
			String url=CommonUtils.unwrapCData(richTextMsg.getUrl());
			ClipboardManager mgr = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			mgr.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", url));
		}else if (textPicAtMsg != null) {// 聊天会话
			String textMsg = "";
			List<TextPicAtMsg.Section> sections = textPicAtMsg.getSections();
			// Takes the content of the first section whose type is 1 and ignores any later ones.
			if(sections != null && sections.size() > 0){
				for(TextPicAtMsg.Section section : sections){
					if(section.getType() == 1){
						textMsg = CommonUtils.unwrapCData(section.getContent());
						break;
					}
				}
			}
			// With no type-1 section or blank content nothing is copied, yet the caller still
			// shows its "copied" toast.
			if (CommonUtils.isBlank(textMsg)) {
				return;
			}
			textMsg = CommonUtils.unwrapCData(textMsg);
			ClipboardManager mgr = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			mgr.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", textMsg));
		}
	}
	
	/**
	 * Returns true, after showing the no-network notice, when MainApplication.screenFlag is 0;
	 * callers then abandon the share.
	 */
	private boolean isNet(){
		if( MainApplication.screenFlag == 0){
			mToast.show(getString(R.string.no_net_notice_false));
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 工作圈跳转
	 */
	private void share2Wall(){
		// WEB passes the whole rich-text message with pushType 2; IMAGE builds a one-picture list
		// instead; other types open nothing.
		if (contentType == WEB) {
			Intent intent = new Intent(mContext, WorklineTransmitActivity.class);
			intent.putExtra("pushType", 2);
			intent.putExtra("richTextWorkLink", richTextMsg);
			mContext.startActivity(intent);
			CommonUtils.overrideSlideIn((Activity)mContext);
		}
		if(contentType == IMAGE){
			ChatMsg chatmsg = ShareActivity.getChatmsg(IMAGE, textPicAtMsg);
			Intent intent = new Intent(mContext, WorklineEditOrSendActivity.class);
			ArrayList<WorklineEditOrSendActivity.ImageViewBean> shareimgs = new ArrayList<WorklineEditOrSendActivity.ImageViewBean>();
			WorklineEditOrSendActivity.ImageViewBean imageViewBean = new WorklineEditOrSendActivity.ImageViewBean();
			// The work-circle editor gets a single image whose local URI is the path the ChatMsg
			// built from textPicAtMsg reports.
			imageViewBean.setLocUri(chatmsg.getDisposePath());
			shareimgs.add(imageViewBean);
			intent.putExtra("shareimgs", shareimgs);
			mContext.startActivity(intent);
			CommonUtils.overrideSlideIn((Activity)mContext);
		}
	}
	
	/**
	 * 分享给联系人
	 */
	private void share2People(){
		// IMAGE forwards the picture as a chat message built on its copy on this phone (localUrl),
		// which is uploaded first; textPicAtMsg keeps the page's address (复制链接). Every other type
		// forwards richTextMsg as a type 5 message.
		ArrayList<ChatMsg> temp = new ArrayList<ChatMsg>();
		// The picture is wrapped as a one-section TextPicAtMsg of type 1 so getChatmsg can turn it
		// into a forwardable message.
		if (contentType == IMAGE) {
		    TextPicAtMsg.Section picture = new TextPicAtMsg.Section();
		    picture.setType(1);
		    picture.setContent(localUrl);
		    TextPicAtMsg localMsg = new TextPicAtMsg();
		    localMsg.addSection(picture);
		    temp.add(ShareActivity.getChatmsg(IMAGE, localMsg));
		    Intent itt = new Intent();
		    itt.putExtra("type_file", 5);
		    itt.setClass(mContext, ForwardSelectActivity.class);
		    itt.putExtra("chat_msg_data", temp);
		    mContext.startActivity(itt);
		    CommonUtils.overrideSlideIn((Activity)mContext);
		} else {
		    // The fields of richTextMsg are changed in place, so the caller's object keeps the
		    // CDATA-wrapped values afterwards.
		    String from = getString(R.string.app_name);
		    if (CommonUtils.isBlank(richTextMsg.getFrom())) {
		        richTextMsg.setFrom("<![CDATA[" + from + "]]>");
		    }
		    // Each non-blank field is unwrapped and then wrapped in one CDATA section; blank
		    // fields stay as they are.
		    if (!CommonUtils.isBlank(richTextMsg.getIconUrl())) {
		        richTextMsg.setIconUrl("<![CDATA[" + CommonUtils.unwrapCData(richTextMsg.getIconUrl()) + "]]>");
		    }
		    if (!CommonUtils.isBlank(richTextMsg.getUrl())) {
		        richTextMsg.setUrl("<![CDATA[" + CommonUtils.unwrapCData(richTextMsg.getUrl()) + "]]>");
		    }
		    if (!CommonUtils.isBlank(richTextMsg.getTitle())) {
		        richTextMsg.setTitle("<![CDATA[" + CommonUtils.unwrapCData(richTextMsg.getTitle()) + "]]>");
		    }
		    if (!CommonUtils.isBlank(richTextMsg.getAbstractText())) {
		        richTextMsg.setAbstractText("<![CDATA[" + CommonUtils.unwrapCData(richTextMsg.getAbstractText()) + "]]>");
		    }
		    if (!CommonUtils.isBlank(richTextMsg.getFrom())) {
		        richTextMsg.setFrom("<![CDATA[" + CommonUtils.unwrapCData(richTextMsg.getFrom()) + "]]>");
		    }
		    if (!CommonUtils.isBlank(richTextMsg.getFromUrl())) {
		        richTextMsg.setFromUrl("<![CDATA[" + CommonUtils.unwrapCData(richTextMsg.getFromUrl()) + "]]>");
		    }
		    // The rich-text message becomes a type 5 chat message; if getChatmsg returns null, no
		    // forwarding screen opens.
		    ChatMsg tempChatMsg = ShareActivity.getChatmsg(5, richTextMsg);
		    if (tempChatMsg != null) {
		        temp.add(tempChatMsg);
		        Intent itt = new Intent();
		        itt.putExtra("type_file", 5);
		        itt.setClass(mContext, ForwardSelectActivity.class);
		        itt.putExtra("chat_msg_data", temp);
		        mContext.startActivity(itt);
		        CommonUtils.overrideSlideIn((Activity)mContext);
		    }
		}
	}
	
}
