/*
 * Binds workline notification messages to list rows, each row showing who commented or liked,
 * when, the comment text, and a preview of the post it refers to. setData copies the caller's list
 * into the adapter's own list and refreshes the view. getView reads each WorklineMsgBean, parses
 * the post's detail string into a WorkLine to pick its first photo and first file, and fills a
 * recycled GroupHolder. Tapping the reply label opens WorkLineDetailActivity in edit_comment mode
 * with circle, sender and comment ids, while tapping the row opens it in show_detail mode with
 * only the circle id. Only the Activity constructor creates the inflater, image loader and backing
 * list that these methods use.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.workline.WorkLineDetailActivity;
import com.alverio.torvodex.view.view.ChatTextView;
import com.alverio.torvodex.view.view.CircleImageView;
import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineDetail;
import com.torvodex.umtv.simplexmpp.protocol.bean.WorklineMsgBean;

import java.util.ArrayList;
import java.util.List;

public class WorkMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Activity mContext;
    /**
     * The adapter owns this list; setData replaces its contents, not the reference, so it stays
     * the same object across updates.
     */
    List<WorklineMsgBean> worklineMsgBeanList;

    /**
     * Leaves the inflater, image loader, context and list null, so getCount reports 0 rows.
     */
    public WorkMessageAdapter() {
        super();
    }

    public WorkMessageAdapter(Activity context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        if (worklineMsgBeanList == null)
            worklineMsgBeanList = new ArrayList<>();
    }

    /**
     * A null argument is ignored and the current rows stay; otherwise the elements are copied into
     * the adapter's list, so later changes to the caller's list don't show until setData is called
     * again.
     */
    public void setData(List<WorklineMsgBean> worklineMsgBeanList) {
        if (worklineMsgBeanList == null) return;
        List<WorklineMsgBean> temp = new ArrayList<>();
        temp.addAll(worklineMsgBeanList);
        if (temp != null) {
            this.worklineMsgBeanList.clear();
            this.worklineMsgBeanList.addAll(temp);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return worklineMsgBeanList == null ? 0 : worklineMsgBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null or empty list; an out-of-range position on a non-empty list
        // throws from List.get.
        return worklineMsgBeanList != null && worklineMsgBeanList.size() != 0 ? worklineMsgBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * If the bean, its circle message or its sender info is null, the row is returned without
     * being bound and keeps whatever the recycled view last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Child views are looked up once per inflated row and kept in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_work_msg, parent, false);
            holder.iv_item_head = (CircleImageView) convertView.findViewById(R.id.iv_item_head);
            holder.iv_work_like = (ImageView) convertView.findViewById(R.id.iv_work_like);
            holder.iv_workline_icon = (ImageView) convertView.findViewById(R.id.iv_workline_icon);
            holder.iv_workline_file_icon = (ImageView) convertView.findViewById(R.id.iv_workline_file_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.tv_comment = (ChatTextView) convertView.findViewById(R.id.tv_comment);
            holder.tv_workline_content = (ChatTextView) convertView.findViewById(R.id.tv_workline_content);
            convertView.setTag(holder);
        } else
            holder = (GroupHolder) convertView.getTag();

        WorklineMsgBean worklineMsgBean = (WorklineMsgBean) getItem(position);
        if (worklineMsgBean != null) {
            PersonInfo fromPersonInfo = worklineMsgBean.getFromPersonInfo();
            PersonInfo workPersonInfo = worklineMsgBean.getWorkPersonInfo();
            final CircleMessage circleMessage = worklineMsgBean.getCircleMessage();
            if (circleMessage != null && fromPersonInfo != null) {
                ///评论者头像
                String headIconUrl = fromPersonInfo.getHeadIconUrl();
                String fromName = fromPersonInfo.getName();
                String time = circleMessage.getMessageTime();
                String comment = CommonUtils.unwrapCData(circleMessage.getContent());
                String workLineText;
                // Both visibilities are reset on every bind because rows are recycled: by default
                // the comment text shows and the like icon is hidden, and type 2 swaps them.
                holder.tv_comment.setVisibility(View.VISIBLE);
                holder.iv_work_like.setVisibility(View.GONE);
                // The flag is checked before the type, so a deleted message shows the grey
                // placeholder text whatever its type.
                if (circleMessage.getFlag() == 0) {//已删除
                    workLineText = CommonUtils.wrapWithColor("#C8C8C8", "该评论已删除");
                    comment = workLineText;
                } else if (circleMessage.getType() == 1) {//回复详情
                    PersonInfo toPersonInfo = worklineMsgBean.getToPersonInfo();
                    // The blue "replied to name:" prefix is added only when the message has a
                    // parent id and a recipient; otherwise the plain comment is shown.
                    if (!CommonUtils.isBlank(circleMessage.getPId()) && toPersonInfo != null) {
                        String color = "#4173AA";
                        comment = "回复了" + CommonUtils.wrapWithColor(color, toPersonInfo.getName() + "：") + comment;
                    }
                } else if (circleMessage.getType() == 2) {
                    holder.tv_comment.setVisibility(View.GONE);
                    holder.iv_work_like.setVisibility(View.VISIBLE);
                }

                // The post travels as a detail string; parsing fills the WorkLine's words, photos
                // and files. A parse failure is only printed, and the null checks below let
                // rendering continue.
                String circleDetail = circleMessage.getCircleDetail();
                WorkLine workLine = new WorkLine();
                workLine.setContent(circleDetail);
                if (!CommonUtils.isBlank(circleDetail))
                    try {
                        workLine.paraserContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                List<WorkLineDetail> photos = workLine.getPhotos();
                List<WorkLineDetail> files = workLine.getFiles();
                // The preview image is the first photo's URL, or the post author's head icon when
                // there is no photo.
                String photo = photos != null && photos.size() > 0 ? photos.get(0).getUrl() : "";
                ///文化墙作者
                if (workPersonInfo == null) workPersonInfo = MainApplication.currentPerson;
                String workName = workPersonInfo.getName();
                photo = CommonUtils.isBlank(photo) ? workPersonInfo.getHeadIconUrl() : photo;
                ///文化墙内容
                String content = CommonUtils.unwrapCData(workLine.getWords());
                String file = "";
                // The file icon is shown only when the first file has a non-blank URL, and each
                // case sets the visibility so a recycled row never keeps a stale icon.
                if (files != null && files.size() > 0) {
                    file = files.get(0).getUrl();
                    holder.iv_workline_file_icon.setVisibility(View.VISIBLE);
                }
                if (CommonUtils.isBlank(file)) {
                    holder.iv_workline_file_icon.setVisibility(View.GONE);
                }
                fromName = CommonUtils.isBlank(fromName) ? "" : fromName;
                holder.tv_name.setText(fromName);
                time = CommonUtils.formatChatTime(time);
                time = CommonUtils.isBlank(time) ? "" : time;
                holder.tv_time.setText(time);
                holder.tv_comment.setSpanRemindText(comment);
                // A blank post text gives "name's culture wall share" in blue; otherwise the blue
                // "name:" prefix is followed by the post text, HTML-escaped so that the text is
                // not read as markup.
                workLineText = CommonUtils.isBlank(content) ? CommonUtils.wrapWithColor("#4173AA", workName + "的文化墙分享") :
                        CommonUtils.wrapWithColor("#4173AA", workName + "：") + CommonUtils.escapeHtml(content);

                holder.tv_workline_content.setSpanRemindText(workLineText);
                //文化墙图片
                imageLoader.displayImage(CommonUtils.isBlank(photo) ? "" : CommonUtils.unwrapCData(photo), holder.iv_workline_icon, CommonUtils.getGroupIconOptions(workPersonInfo.getSex()));
                imageLoader.displayImage(CommonUtils.isBlank(headIconUrl) ? "" : headIconUrl, holder.iv_item_head, CommonUtils.getGroupIconOptions(fromPersonInfo.getSex()));
                // Listeners are set again on every bind and capture this row's circleMessage, so a
                // recycled view opens the item it now shows.
                holder.tv_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WorkLineDetailActivity.class);
                        intent.putExtra("operType", "edit_comment");
                        intent.putExtra("circleId", circleMessage.getCircleId());
                        intent.putExtra("fromJid", circleMessage.getFromJid());
                        intent.putExtra("commentId", circleMessage.getCommentId());
                        mContext.startActivity(intent);
                        CommonUtils.overrideSlideIn(mContext);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WorkLineDetailActivity.class);
                        intent.putExtra("operType", "show_detail");
                        intent.putExtra("circleId", circleMessage.getCircleId());
                        mContext.startActivity(intent);
                        CommonUtils.overrideSlideIn(mContext);

                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Holds a row's child views, found once at inflation and stored as the row's tag.
     */
    class GroupHolder {
        CircleImageView iv_item_head;
        ImageView iv_workline_icon, iv_workline_file_icon, iv_work_like;
        ChatTextView tv_workline_content, tv_comment;
        TextView tv_name, tv_time, tv_reply;
    }
}
