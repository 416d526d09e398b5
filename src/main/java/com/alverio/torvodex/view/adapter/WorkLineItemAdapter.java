/*
 * Binds a list of WorkLine posts to ListView rows. Each row shows the author's avatar, name and
 * time, the post text, an optional forwarded post, an optional shared rich-text card, photos,
 * attached files, and comment and like counters. getView reuses row views through ViewHolder and
 * clears the author fields first. It then looks the author up in the local person store; if the
 * author is not there, it fetches them through InteractService and applies the result on the UI
 * thread only if the row still shows the same post. Deleting removes the post from the shared
 * mData list once the server confirms, and liking changes the post at once, reports it through
 * ItemUpdateListener and reverts if the request fails.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.RichTextUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ItemUpdateListener;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.activity.ImageScanActivity;
import com.alverio.torvodex.view.activity.QrcodeDiscussionActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.alverio.torvodex.view.activity.workline.WorkLineDetailActivity;
import com.alverio.torvodex.view.activity.workline.WorkLinePersonActivity;
import com.alverio.torvodex.view.activity.workline.WorklineTransmitActivity;
import com.alverio.torvodex.view.view.ChatTextView;
import com.alverio.torvodex.view.view.CircleImageView;
import com.alverio.torvodex.view.view.FlowLayout;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineDetail;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineLikePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows are bound from mData by index, and the click handlers created in getView capture the bound
 * WorkLine and its position, not the row view.
 */
public class WorkLineItemAdapter extends BaseAdapter {


    /**
     * Used as a plain Context for inflating and resources, but cast to Activity for runOnUiThread
     * and CommonUtils.overrideSlideIn, so those paths expect an Activity here.
     */
    private Context mContext;

    private List<WorkLine> mData;  /**要显示在列表上的数据*/

    /**
     * Sent as the "pushType" extra when the forward screen is opened from a row.
     */
    private static final int WORKLINE_FORWARD = 1;

    /**
     * Receives updateItem(workLine, position) right after a like is toggled locally, and again if
     * the server request fails and the toggle is reverted.
     */
    private ItemUpdateListener mClickListener;

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;

    private Handler mHandler;

    /**
     * Local lookup of person records by jid; it stays null when getInstance throws in the
     * constructor, because those exceptions are only printed.
     */
    private PersonInfoDaoImp personInfoDaoImp;

    /**
     * The list is kept by reference, not copied, so the delete handler's removals from mData
     * change the caller's list too.
     */
    public WorkLineItemAdapter(List<WorkLine> data, Context context, ItemUpdateListener listener) {
        this.mData = data;
        this.mContext = context;
        this.mClickListener = listener;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // getInstance can throw UnloginException or AccountException; both are caught and printed,
        // so construction always completes.
        try {
            personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Reads the live list size, so a removal made by the delete handler appears after its
        // notifyDataSetChanged call.
        return mData.size();
    }

    @Override
    public WorkLine getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a post above is removed.
        return position;
    }

    /**
     * Builds or reuses one row: it resets the fields a recycled view could still hold, then fills
     * each section of the row and wires its click handlers to the post at this position.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //声明控件对象
        final ViewHolder holder;

        //如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            //根据自定义的Item布局加载布局
            convertView = mInflater.inflate(R.layout.listview_item_workline, parent, false);

            // Views are looked up once per inflated row and cached in the holder stored as the
            // view's tag; reused rows read the holder back instead of calling findViewById again.
            holder = new ViewHolder();

            holder.worklineItemAvatar = (CircleImageView)convertView.findViewById(R.id.workline_item_avatar);
            holder.worklineItemName = (TextView)convertView.findViewById(R.id.workline_item_name);
            holder.worklineItemTime = (TextView)convertView.findViewById(R.id.workline_item_time);
            holder.workLineItemForwardLayout = (LinearLayout) convertView.findViewById(R.id.workline_item_forward_layout);
            holder.workline_item_name_time = (LinearLayout)convertView.findViewById(R.id.workline_item_name_time);
            holder.workLineItemForwardSubject = (ChatTextView) convertView.findViewById(R.id.workline_item_forwoard_subject);
            holder.worklineItemSubject = (ChatTextView)convertView.findViewById(R.id.workline_item_subject);
            holder.worklineItemPhotos = (FlowLayout)convertView.findViewById(R.id.workline_item_photos);
            holder.worklineItemPhoto = (ImageView)convertView.findViewById(R.id.workline_item_photo);
            holder.worklineItemFiles = (LinearLayout)convertView.findViewById(R.id.workline_item_files);
            holder.worklineItemForward = (TextView)convertView.findViewById(R.id.workline_item_forward);
            holder.worklineItemComment = (TextView)convertView.findViewById(R.id.workline_item_comment);
            holder.worklineItemDelete = (ImageView)convertView.findViewById(R.id.workline_item_delete);
            holder.worklineItemLike = (TextView)convertView.findViewById(R.id.workline_item_like);
            // 分享富文本消息布局
            holder.ll_workline_item_share_richtext = (LinearLayout) convertView.findViewById(R.id.ll_workline_item_share_richtext);
            holder.img_workine_share_richtext_icon = (ImageView) convertView.findViewById(R.id.img_workine_share_richtext_icon);
            holder.tv_workline_share_richtext_title = (TextView) convertView.findViewById(R.id.tv_workline_share_richtext_title);
            holder.tv_workline_share_richtext_description =(TextView) convertView.findViewById(R.id.tv_workline_share_richtext_description);

            //为view设置标签
            convertView.setTag(holder);
        } else {
            //取出holder
            holder = (ViewHolder) convertView.getTag();
        }


        // The post is captured as final so the asynchronous lookups and the click handlers below
        // act on this post even after the row is recycled.
        final WorkLine workLine = mData.get(position);

        //重置名字和头像,避免listview复用出现问题

        holder.worklineItemName.setText("");
        // Clearing the name and showing the default avatar first keeps a recycled row from showing
        // the previous post's author while the lookup below is pending.
        holder.worklineItemAvatar.setImageResource(R.drawable.workline_avatar_default);
        // The name view's tag records which post the row currently shows; both remote lookup
        // callbacks compare against it to drop results for a row that has since been rebound.
        holder.worklineItemName.setTag(workLine);
        // Local lookup by the author's jid; a hit fills the row at once, and a miss falls through
        // to the remote request.
        PersonInfo personInfo = personInfoDaoImp.getPersonInfoByJid(workLine.getPublicjid());
        if(personInfo != null){
            String recordFilePrefixTemp = personInfo.getHeadIconUrl();
            // A blank head-icon URL is replaced by "" before it is passed to the image loader.
            String headIcon = CommonUtils.isBlank(recordFilePrefixTemp) ? "" : recordFilePrefixTemp;
            imageLoader.displayImage(headIcon,holder.worklineItemAvatar, CommonUtils.getChatAvatarOptions(personInfo.getSex()));
            holder.worklineItemName.setText(personInfo.getName());
            // Caching the person on the post lets clickItemAvatar pass it to the person screen
            // without another lookup.
            workLine.setPersonInfo(personInfo);
        }else {
            // The query id is the jid with "@" plus the service name removed, e.g. "u1@srv" with
            // service name "srv" becomes "u1"; the result arrives later through onResult.
            InteractService.getPersonInfo(GeneralManager.getUserJid(),workLine.getPublicjid().replaceAll(("@" + GeneralManager.getServiceName()), ""),GeneralManager.getServiceGroup(),new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object resultObj) {
                    if(success && resultObj != null){
                        PersonInfoResponse workLinePersonInfoResponse = (PersonInfoResponse)resultObj;
                        List<PersonInfo> modifyInfos =  workLinePersonInfoResponse.getModifyPersonInfos();//不是新增
                        List<PersonInfo> newInfos =  workLinePersonInfoResponse.getNewOrgPersonInfos();//是新增
                        PersonInfo person = null;
                        // The first entry of the new-org list is preferred; the first modified
                        // entry is used only when that list is null or empty.
                        if(newInfos != null && newInfos.size() > 0){
                            person = newInfos.get(0);
                        }else if(modifyInfos != null && modifyInfos.size() > 0){
                            person = modifyInfos.get(0);
                        }
                        if(person != null){
                            // The person is stored on the post before the row check, so later
                            // avatar clicks carry it even if this row has been reused.
                            workLine.setPersonInfo(person);
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the row has been rebound to another post since the
                                    // request began, the result is not drawn into it.
                                    if (holder.worklineItemName.getTag() != workLine) {
                                        return;
                                    }
                                    String recordFilePrefixTemp = workLine.getPersonInfo().getHeadIconUrl();
                                    String headIcon = CommonUtils.isBlank(recordFilePrefixTemp) ? "" : recordFilePrefixTemp;
                                    imageLoader.displayImage(headIcon,holder.worklineItemAvatar,CommonUtils.getChatAvatarOptions(workLine.getPersonInfo().getSex()));
                                    holder.worklineItemName.setText(workLine.getPersonInfo().getName());
                                }
                            });
                        }
                    }
                }
            },mContext);
        }


        //设置动态时间
        String strTime = CommonUtils.formatChatTime(workLine.getCreateime());
        // The creation time is formatted by CommonUtils.formatChatTime before display.
        holder.worklineItemTime.setText(strTime);

        //设置删除按钮
        CommonUtils.ensureCurrentAccount(mContext);
        // MainApplication.currentPerson is read right after CommonUtils.ensureCurrentAccount; the
        // delete icon appears only when that jid equals the author's jid.
        if (MainApplication.currentPerson.getJid().equals(workLine.getPublicjid())) {
            holder.worklineItemDelete.setVisibility(View.VISIBLE);
        } else {
            holder.worklineItemDelete.setVisibility(View.GONE);
        }

        // A fresh listener is set on every bind, so a recycled avatar view always acts on the
        // current post.
        holder.worklineItemAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击“文化墙列表”中员工的“头像”进入“员工文化墙”
                clickItemAvatar(workLine);
            }
        });

        //动态内容（主题）
        String workLineWords = CommonUtils.unwrapCData(workLine.getWords());
        // The text is unwrapped from CDATA before the blank check, so a wrapper with no content
        // still hides the subject view.
        if (!CommonUtils.isBlank(workLineWords)) {
            holder.worklineItemSubject.setVisibility(View.VISIBLE);
            //设置文本文字（动态内容）
            holder.worklineItemSubject.setSpanRemindText(CommonUtils.escapeHtml(workLineWords));
        } else {
            holder.worklineItemSubject.setVisibility(View.GONE);
        }

        // A non-blank transmit id marks a forwarded post; the forwarded text goes into the inner
        // layout, and the outer subject is rewritten with the forwarder's name.
        if (!CommonUtils.isBlank(workLine.getTransmitId())) {
            //转发的动态
            holder.workLineItemForwardLayout.setVisibility(View.VISIBLE);

            //转发人主题
            holder.workLineItemForwardSubject.setSpanRemindText(CommonUtils.escapeHtml(CommonUtils.unwrapCData(workLine.getTransmitContent())));
            //转发人的publicjid不为null
            if(null != workLine.getTransmitPublicJid()){
                //转发人
                PersonInfo transferPersonInfo = personInfoDaoImp.getPersonInfoByJid(workLine.getTransmitPublicJid());
                // With the forwarder known locally, the subject becomes a gray name prefix plus
                // the escaped words, e.g. name "Li" and words "ok" give "<font
                // color='#C8C8C8'>Li：</font>ok"; only the words pass through escapeHtml.
                if(transferPersonInfo != null){
                    String commentUrl = "";
                    if(!CommonUtils.isBlank(CommonUtils.unwrapCData(workLine.getWords()))){
                        commentUrl = "<font color='#C8C8C8'>"+transferPersonInfo.getName()+"：</font>" + CommonUtils.escapeHtml(CommonUtils.unwrapCData(workLine.getWords()));
                    }else {
                        commentUrl = "<font color='#C8C8C8'>"+transferPersonInfo.getName()+"：</font>";
                    }
                    // The subject is made visible even when the words are blank, because the name
                    // prefix alone is still shown.
                    holder.worklineItemSubject.setVisibility(View.VISIBLE);
                    holder.worklineItemSubject.setSpanRemindText(CommonUtils.unwrapCData(commentUrl));
                    workLine.setTransferPersonInfo(transferPersonInfo);
                }else {
                    // Same remote fetch as for the author, but the result is stored as the
                    // transfer person and written into the subject view.
                    InteractService.getPersonInfo(GeneralManager.getUserJid(),workLine.getTransmitPublicJid().replaceAll(("@" + GeneralManager.getServiceName()), ""),GeneralManager.getServiceGroup(),new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean success, Object resultObj) {
                            if(success && resultObj != null){
                                PersonInfoResponse workLinePersonInfoResponse = (PersonInfoResponse)resultObj;
                                List<PersonInfo> modifyInfos =  workLinePersonInfoResponse.getModifyPersonInfos();//不是新增
                                List<PersonInfo> newInfos =  workLinePersonInfoResponse.getNewOrgPersonInfos();//是新增
                                PersonInfo person = null;
                                if(newInfos != null && newInfos.size() > 0){
                                    person = newInfos.get(0);
                                }else if(modifyInfos != null && modifyInfos.size() > 0){
                                    person = modifyInfos.get(0);
                                }
                                if(person != null){
                                    workLine.setTransferPersonInfo(person);
                                    ((Activity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The check uses the name view's tag set earlier in
                                            // this bind, since that is the row's single record of
                                            // which post it shows.
                                            if (holder.worklineItemName.getTag() != workLine) {
                                                return;
                                            }
                                            String commentUrl = "";
                                            if(!CommonUtils.isBlank(CommonUtils.unwrapCData(workLine.getWords()))){
                                                commentUrl = "<font color='#C8C8C8'>"+workLine.getTransferPersonInfo().getName()+"：</font>" + CommonUtils.escapeHtml(CommonUtils.unwrapCData(workLine.getWords()));
                                            }else {
                                                commentUrl = "<font color='#C8C8C8'>"+workLine.getTransferPersonInfo().getName()+"：</font>";
                                            }
                                            holder.worklineItemSubject.setVisibility(View.VISIBLE);
                                            holder.worklineItemSubject.setSpanRemindText(CommonUtils.unwrapCData(commentUrl));
                                        }
                                    });
                                }
                            }
                        }
                    },mContext);
                }
            }


        } else {
            holder.workLineItemForwardLayout.setVisibility(View.GONE);

        }

        //分享富文本消息
        workLine.paraserContent();
        // A null list hides the card; when the list is present, only its first message is shown.
        final List<RichTextMsg> richTextMsgs = workLine.getRichTextMsgs();
        if (richTextMsgs != null) {
            final RichTextMsg richTextMsg = richTextMsgs.get(0);
            holder.ll_workline_item_share_richtext.setVisibility(View.VISIBLE);
            holder.ll_workline_item_share_richtext.setOnClickListener(new View.OnClickListener() {//点击富文本消息打开网页
                @Override
                public void onClick(View view) {
                    // A room jid that is not blank and not the literal string "null" marks a
                    // shared group; the click opens QrcodeDiscussionActivity with flag 3 and
                    // returns, so no web page opens.
                    if (!CommonUtils.isBlank(richTextMsg.getRoomJid()) && !"null".equals(richTextMsg.getRoomJid())) {
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.setName(CommonUtils.unwrapCData(richTextMsg.getTitle()));
                        groupInfo.setJid(CommonUtils.unwrapCData(richTextMsg.getRoomJid()));
                        groupInfo.setIconUrl(CommonUtils.unwrapCData(richTextMsg.getIconUrl()));
                        Intent intent = new Intent(mContext, QrcodeDiscussionActivity.class);
                        intent.putExtra("groupInfo", groupInfo);
                        intent.putExtra("flag", 3);
                        mContext.startActivity(intent);
                        return;
                    }

                    // Without a room jid, share URLs go through RichTextUtil.openRichText and all
                    // other messages open WebPageActivity with the message URL.
                    if (RichTextUtil.isShareUrl(richTextMsg)) {//分享的url
                        RichTextUtil.openRichText(mContext, richTextMsg);
                    } else {
                        WebPageActivity.startActivity(mContext, richTextMsg.getUrl(), Integer.valueOf(-1), false, richTextMsg);
                    }
                }
            });

            holder.tv_workline_share_richtext_title.setText(richTextMsg.getTitle());
            // The card is drawn in two ways: a link card shows its abstract with
            // workCircleLoadOptions, and a group card shows a fixed group description with
            // groupIconOptions.
            if (CommonUtils.isBlank(CommonUtils.unwrapCData(richTextMsg.getRoomJid()))) {
                holder.tv_workline_share_richtext_description.setText(richTextMsg.getAbstractText());
                String avatarUrlTemp = richTextMsg.getIconUrl();
                String avatarUrl = CommonUtils.isBlank(avatarUrlTemp) ? "" : avatarUrlTemp;
                imageLoader.displayImage(avatarUrl, holder.img_workine_share_richtext_icon, MainApplication.workCircleLoadOptions);
            } else {
                // The background is cleared only on the group path, before the group icon is
                // loaded.
                holder.img_workine_share_richtext_icon.setBackground(null);
                String avatarUrlStr = richTextMsg.getIconUrl();
                String avatarUrl = CommonUtils.isBlank(avatarUrlStr) ? "" : avatarUrlStr;
                imageLoader.displayImage(avatarUrl, holder.img_workine_share_richtext_icon, MainApplication.groupIconOptions);

                holder.tv_workline_share_richtext_description.setText(mContext.getString(R.string.share_group_abstract));
            }

        } else {
            holder.ll_workline_item_share_richtext.setVisibility(View.GONE);
        }


        //照片
        holder.worklineItemPhotos.removeAllViews();
        if (workLine.getPhotos() != null) {
            int photoCount = workLine.getPhotos().size();

            // URLs are collected in display order, so an image's tag index matches its place in
            // the array sent to ImageScanActivity.
            final List<String> picLists = new ArrayList<String>();
            // Exactly one photo uses the single ImageView with tag 0; any other count, including
            // an empty list, takes the grid branch.
            if (photoCount == 1) {
                //一张图
                holder.worklineItemPhotos.setVisibility(View.GONE);
                holder.worklineItemPhoto.setVisibility(View.VISIBLE);
                WorkLineDetail detail = workLine.getPhotos().get(0);
                String imgPath = CommonUtils.unwrapCData(detail.getUrl());
                picLists.add(imgPath);
                imageLoader.displayImage(imgPath, holder.worklineItemPhoto, CommonUtils.getEmptyOptions());
                holder.worklineItemPhoto.setTag(0);
                holder.worklineItemPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext,
                                ImageScanActivity.class);
                        intent.putExtra("posterImgs", picLists.toArray(new String[0]));
                        intent.putExtra("index", ((Integer) view.getTag()).intValue());
                        intent.putExtra("display_type", 1);
                        mContext.startActivity(intent);
                        CommonUtils.overrideSlideIn((Activity) mContext);
                    }
                });
            } else {
                //更多照片
                holder.worklineItemPhoto.setVisibility(View.GONE);
                holder.worklineItemPhotos.setVisibility(View.VISIBLE);

                // Grid cells are 107.67dp with 4.33dp margins, shrunk to fit three across; at
                // density 2 a cell is 215px, and a 400px screen gives (400-74)/3 = 108px, which
                // replaces it.
                int imgFixSize = (int) (107.67f * mContext.getResources().getDisplayMetrics().density);
                int imgFixMargin = (int) (4.33f * mContext.getResources().getDisplayMetrics().density);
                // When screenWidth is 0 or less, the fixed dp size is kept without the
                // three-across fit.
                if (MainApplication.screenWidth > 0) {
                    int subtractWidth = (int) (37.33f * mContext.getResources().getDisplayMetrics().density);
                    int justWidth = (MainApplication.screenWidth - subtractWidth) / 3;
                    if (justWidth < imgFixSize) {
                        imgFixSize = justWidth;
                    }
                }

                for (int i = 0; i < photoCount; i++) {
                    ImageView imgView = new ImageView(mContext);
                    // The loop index is stored as the tag, so a click opens the viewer at that
                    // photo.
                    imgView.setTag(i);
                    // Each thumbnail gets top and left margins only, so the cells are spaced
                    // inside the FlowLayout.
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(imgFixSize, imgFixSize);
                    marginLayoutParams.setMargins(imgFixMargin, imgFixMargin, 0, 0);
                    imgView.setLayoutParams(marginLayoutParams);
                    //设置ScaleType
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    WorkLineDetail detail = workLine.getPhotos().get(i);

                    String imgPath = CommonUtils.unwrapCData(detail.getUrl());
                    picLists.add(imgPath);

                    imageLoader.displayImage(imgPath, imgView, CommonUtils.getEmptyOptions());
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext,
                                    ImageScanActivity.class);
                            intent.putExtra("posterImgs", picLists.toArray(new String[0]));
                            intent.putExtra("index", ((Integer) view.getTag()).intValue());
                            intent.putExtra("display_type", 1);
                            mContext.startActivity(intent);
                            CommonUtils.overrideSlideIn((Activity) mContext);
                        }
                    });
                    holder.worklineItemPhotos.addView(imgView);
                }
            }
        }else{
            // With no photo list, both the single view and the grid are hidden.
            holder.worklineItemPhoto.setVisibility(View.GONE);
            holder.worklineItemPhotos.setVisibility(View.GONE);
        }

        //附件
        holder.worklineItemFiles.removeAllViews();
        if (workLine.getFiles() != null) {
            int fileCount = workLine.getFiles().size();


            for (int i = 0; i < fileCount; i++) {
                final WorkLineDetail detail = workLine.getFiles().get(i);
                // Each file row is inflated without a parent and then added to the files
                // container.
                View view = mInflater.inflate(R.layout.listview_item_workline_file, null);
                ImageView icon = (ImageView) view.findViewById(R.id.workline_item_files_icon);
                TextView name = (TextView) view.findViewById(R.id.workline_item_files_name);
                TextView size = (TextView) view.findViewById(R.id.workline_item_files_size);

                name.setSingleLine();
                // Middle ellipsis keeps both the start and the end of a long file name, so the
                // extension stays visible.
                name.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
                name.setText(detail.getFileName());
                // The raw size passes through StorageManager.formatFileSize, and the icon is
                // chosen from the file name.
                size.setText(StorageManager.formatFileSize(detail.getFileSize()));
                icon.setImageResource(CommonUtils.getFileIconRes(detail.getFileName()));
                holder.worklineItemFiles.addView(view);
            }
        }

        // Deleting asks for confirmation first; the list changes only after the server reports
        // success.
        holder.worklineItemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,String> premap = new HashMap<>();
                premap.put("tag", "文化墙列表");
                MobclickAgent.onEvent(mContext, "WorkCircleDelete", premap);
                DialogUtil.showStandardDialog2("确定删除吗？","删除",mContext,new DialogUtil.ButtonCallback() {
                    @Override
                    public void sure() {
                        //文化墙上点击“删除”：“确定删除吗?”点击“确定”删除，点击“取消”不删除
                        if (MainApplication.screenFlag == 0) {
                            ToastUtil.getInstance(mContext).showToast(mContext.getString(R.string.no_net_notice_false));
                            return;
                        }
                        InteractService.delWorkLine(workLine.getCircleId(), mContext, new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean success, Object resultObj) {
                                if (success) {

                                    // After a confirmed delete, the first entry with the same
                                    // circle id is removed from the shared list. The removal and
                                    // redraw run on the UI thread, since this callback may run
                                    // elsewhere.
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Entries are matched by circle id rather than by
                                            // reference, and the loop stops after the first match,
                                            // so at most one entry is removed.
                                            Iterator<WorkLine> iterator = mData.iterator();
                                            while (iterator.hasNext()) {
                                                WorkLine workline1 = iterator.next();
                                                if (workLine.getCircleId()== workline1.getCircleId()) {
                                                    mData.remove(workline1);
                                                    break;
                                                }
                                            }
                                            // The redraw makes getCount and the visible rows
                                            // follow the shortened list.
                                            notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    // On failure only a toast is shown, and the list is left as it
                                    // was.
                                    ToastUtil.getInstance(mContext).showToast("删除文化墙失败！");
                                }
                            }
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });

        // Counts above 99 show as "99+", and 0 or less shows the comment label instead of a
        // number.
        int commentsCount = workLine.getCommentNum();
        if (commentsCount > 0) {
            holder.worklineItemComment.setText((commentsCount > 99) ? "99+" : (commentsCount + ""));
        } else {
            holder.worklineItemComment.setText(mContext.getResources().getString(R.string.comment));
        }

        // A value of 1 means the current user has commented: the icon and text turn green; any
        // other value gives the gray style.
        if (workLine.getMycomment() == 1) {
            Drawable left = mContext.getResources().getDrawable(R.drawable.workline_has_comment);
            // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to
            // the intrinsic minimum size first.
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            holder.worklineItemComment.setCompoundDrawables(left, null, null, null);
            holder.worklineItemComment.setTextColor(mContext.getResources().getColor(R.color.theme_green));
        } else {
            Drawable left = mContext.getResources().getDrawable(R.drawable.workline_comment);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            holder.worklineItemComment.setCompoundDrawables(left, null, null, null);
            holder.worklineItemComment.setTextColor(mContext.getResources().getColor(R.color.theme_gray));
        }

        int likeCount = workLine.getLikeNum();
        // Same display rule as comments: for example, 150 gives "99+", 7 gives "7", and 0 gives
        // the like label.
        String likeCountStr = likeCount > 0 ? ((likeCount > 99) ? "99+" : (likeCount + "")) : mContext.getResources().getString(R.string.like);
        Drawable drawable;
        TextView likeView = holder.worklineItemLike;
        // flag first holds the drawable id and is then reused for the text color id, which the
        // setTextColor call below reads.
        int flag;
        if (workLine.getMylike() == 1) {
            flag = R.drawable.workline_has_like;
            drawable = mContext.getResources().getDrawable(flag);
            //textColor
            flag = R.color.theme_green;
        } else {
            flag = R.drawable.workline_like;
            drawable = mContext.getResources().getDrawable(flag);
            //textColor
            flag = R.color.theme_gray;
        }
        likeView.setText(likeCountStr);
        likeView.setTextColor(mContext.getResources().getColor(flag));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.worklineItemLike.setCompoundDrawables(drawable, null, null, null);

        // The whole post goes to the forward screen as the "workline" extra, together with
        // pushType WORKLINE_FORWARD.
        holder.worklineItemForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,String> premap = new HashMap<>();
                premap.put("tag", "文化墙列表");
                MobclickAgent.onEvent(mContext, "WorkCircleForward", premap);
                Intent intent = new Intent(mContext, WorklineTransmitActivity.class);
                intent.putExtra("pushType",WORKLINE_FORWARD);
                intent.putExtra("workline",workLine);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn((Activity)mContext);
            }
        });

        // Liking is optimistic: the post changes and the listener is told before the server
        // answers, and a failure rolls the change back.
        holder.worklineItemLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,String> premap = new HashMap<>();
                // The analytics event records whether this click is a like or an unlike, based on
                // the state before the toggle.
                premap.put("oper", workLine.getMylike() == 1?"取消点赞":"点赞");
                premap.put("tag", "文化墙列表");
                MobclickAgent.onEvent(mContext, "WorkCircleLike", premap);
                final String oper;
                // The operation follows the current state: 1 means already liked, so the click
                // unlikes; any other value likes.
                if (workLine.getMylike() == 1) {
                    oper = "dellike";
                } else {
                    oper = "publike";
                }

                // For example, an unliked post with 5 likes becomes liked with 6, and a liked post
                // with 5 becomes unliked with 4; an unlike never goes below 0.
                int likeCount = workLine.getLikeNum();
                if ("publike".equals(oper)) {
                    workLine.setMylike(1);
                    workLine.setLikeNum(likeCount + 1);
                } else {
                    if ("dellike".equals(oper)) {
                        workLine.setMylike(0);
                        likeCount -= 1;
                        likeCount = likeCount <= 0      ? 0 : likeCount;

                        workLine.setLikeNum(likeCount);
                    } else {
                        return;
                    }
                }

                // The listener is called before the request, so the row reflects the toggle right
                // away.
                mClickListener.updateItem(workLine, position);

                InteractService.operWorkLineLike(oper, workLine.getCircleId(), new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object resultObj) {

                        // Success requires both the flag and a WorkLineLikePacket result; anything
                        // else reverts the toggle.
                        if (success && resultObj instanceof WorkLineLikePacket) {

                        } else {
                            //操作失败，恢复点赞状态
                            ToastUtil.getInstance(mContext).showToast("操作失败");
                            // The rollback starts from the current count: a failed like subtracts
                            // 1 (floored at 0) and a failed unlike adds 1, so an unlike that was
                            // floored at 0 comes back as 1.
                            int likeCount = workLine.getLikeNum();
                            if ("publike".equals(oper)) {
                                workLine.setMylike(0);
                                likeCount -= 1;
                                likeCount = likeCount <= 0 ? 0 : likeCount;

                                workLine.setLikeNum(likeCount);
                            } else if ("dellike".equals(oper)) {
                                workLine.setMylike(1);
                                likeCount += 1;
                                workLine.setLikeNum(likeCount);
                            } else {
                                return;
                            }
                            // The listener is called again so the row shows the restored state.
                            mClickListener.updateItem(workLine, position);
                        }
                    }
                },mContext);
            }
        });

        // Opens the detail screen with operType "edit_comment"; the name and time block below
        // opens the same screen with "show_detail".
        holder.worklineItemComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "WorkCircleComment");
                Intent intent = new Intent(mContext, WorkLineDetailActivity.class);
                intent.putExtra("operType", "edit_comment");
                intent.putExtra("workline", workLine);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn((Activity) mContext);
            }
        });
        holder.workline_item_name_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WorkLineDetailActivity.class);
                intent.putExtra("operType", "show_detail");
                intent.putExtra("workline", workLine);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn((Activity) mContext);
            }
        });

        return convertView;
    }

    /**
     * Repaints only the like counter of an existing row from the post at position; a null view is
     * ignored, and the view's tag must be a ViewHolder.
     */
    public void updateView(View view, int position) {

        if (view == null) {
            return;
        }
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final WorkLine workLine = mData.get(position);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int likeCount = workLine.getLikeNum();
                int flag = workLine.getMylike();
                // Uses the same "99+" cap and like label as getView, so a partial refresh matches
                // a full bind.
                if (likeCount > 0) {
                    viewHolder.worklineItemLike.setText((likeCount > 99) ? "99+" : (likeCount + ""));
                } else {
                    viewHolder.worklineItemLike.setText(mContext.getResources().getString(R.string.like));
                }
                Drawable drawable;
                if (1 == flag) {
                    drawable = mContext.getResources().getDrawable(R.drawable.workline_has_like);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolder.worklineItemLike.setCompoundDrawables(drawable, null, null, null);
                    viewHolder.worklineItemLike.setTextColor(mContext.getResources().getColor(R.color.theme_green));
                } else {
                    drawable = mContext.getResources().getDrawable(R.drawable.workline_like);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolder.worklineItemLike.setCompoundDrawables(drawable, null, null, null);
                    viewHolder.worklineItemLike.setTextColor(mContext.getResources().getColor(R.color.theme_gray));
                }
            }
        });

    }

    /**
     * 记录每个item中的view，目的是优化ListView 的性能。
     */
    public class ViewHolder {
        /**
         * Filled once when a row is inflated and reused on every later bind of that row.
         */
        public CircleImageView worklineItemAvatar;
        public TextView worklineItemName;
        public TextView worklineItemTime;
        public ImageView worklineItemDelete;
        public LinearLayout workline_item_name_time;
        public LinearLayout workLineItemForwardLayout;   //整个forward内容的layout，转发动态时显示
        public ChatTextView workLineItemForwardSubject;
        public ChatTextView worklineItemSubject;
        public FlowLayout worklineItemPhotos;
        public ImageView worklineItemPhoto;
        public LinearLayout worklineItemFiles;
        public TextView worklineItemForward;
        public TextView worklineItemComment;
        public TextView worklineItemLike;
        public LinearLayout ll_workline_item_share_richtext; //分享连接的layout
        public TextView tv_workline_share_richtext_title, tv_workline_share_richtext_description;
        public ImageView img_workine_share_richtext_icon;

    }


    /**
     * On the person screen the avatar opens the post detail; anywhere else it opens the author's
     * person screen with the jid and any person info cached on the post, which may still be null.
     */
    private void clickItemAvatar(WorkLine workLine) {
        if (mContext instanceof WorkLinePersonActivity) {
            Intent intent = new Intent(mContext, WorkLineDetailActivity.class);
            intent.putExtra("operType", "show_detail");
            intent.putExtra("workline", workLine);
            mContext.startActivity(intent);
            CommonUtils.overrideSlideIn((Activity) mContext);
        } else {
            Intent intent = new Intent(mContext, WorkLinePersonActivity.class);
            intent.putExtra("jid", workLine.getPublicjid());
            intent.putExtra("personInfo", workLine.getPersonInfo());
            mContext.startActivity(intent);

            CommonUtils.overrideSlideIn((Activity) mContext);
        }
    }


}
